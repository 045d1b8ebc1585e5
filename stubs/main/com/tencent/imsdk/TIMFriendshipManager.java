// Stand-in for Tencent IM SDK (com.tencent.imsdk.TIMFriendshipManager): the profile of the logged-in user.
package com.tencent.imsdk;

import java.util.HashMap;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void modifySelfProfile(HashMap<String, Object> profile, TIMCallBack callBack) {
        TIMCloud.modifyProfile(TIMManager.getInstance(), profile, callBack);
    }
}
