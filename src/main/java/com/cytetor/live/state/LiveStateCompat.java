/*
 * Static wrappers over the LiveStateManager singleton: install creates it and destroy disposes it.
 * attach, setState and unattach forward to it only while an instance exists, so calls made before
 * install or after destroy do nothing.
 */
package com.cytetor.live.state;

public class LiveStateCompat {

    /** 直播状态变化的通告 */
    public static void attach(OnLiveStateListener listener) {
        if (LiveStateManager.getInstance() != null)
            LiveStateManager.getInstance().addListener(listener);
    }

    public static void setState(int state) {
        if (LiveStateManager.getInstance() != null)
            LiveStateManager.getInstance().setState(state);
    }

    public static void unattach(OnLiveStateListener listener) {
        if (LiveStateManager.getInstance() != null)
            LiveStateManager.getInstance().removeListener(listener);
    }

    public static void install() {
        LiveStateManager.install();
    }

    public static void destroy(){
        LiveStateManager.destroy();
    }

}
