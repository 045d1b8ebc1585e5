// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): callback interface.
package com.zego.zegoliveroom.callback;

public interface IZegoInitSDKCompletionCallback {
    void onInitSDK(int errorCode);
}
