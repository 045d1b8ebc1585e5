// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): callback interface.
package com.zego.zegoliveroom.callback.im;

public interface IZegoRoomMessageCallback {
    void onSendRoomMessage(int errorCode, String roomID, long messageID);
}
