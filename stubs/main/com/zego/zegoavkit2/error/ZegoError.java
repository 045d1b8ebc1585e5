// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): error texts of the codes the stand-in reports.
package com.zego.zegoavkit2.error;

import com.zego.zegoavkit2.ZegoMediaPlayer;
import com.zego.zegoavkit2.audioplayer.ZegoAudioPlayer;
import com.zego.zegoliveroom.ZegoLiveRoom;

public class ZegoError {

    public static String getErrorMsg(int error) {
        switch (error) {
            case 0:
                return "success";
            case ZegoLiveRoom.ERROR_APP_SIGN:
                return "app id or app sign rejected";
            case ZegoLiveRoom.ERROR_ROOM_NOT_EXIST:
                return "room not exist";
            case ZegoLiveRoom.ERROR_STREAM_NOT_EXIST:
                return "stream not exist";
            case ZegoMediaPlayer.ERROR_FILE:
            case ZegoAudioPlayer.ERROR_FILE:
                return "file not readable";
            // Any other code gets a generic text, while the SDK names far more codes.
            default:
                return "unknown error " + error;
        }
    }
}
