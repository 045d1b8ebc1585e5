/*
 * String command codes held as interface constants. They cover chat, system and command messages,
 * lesson end, stars, dialog webviews, start tips, speaker and volume, sound-level reporting,
 * sound-effect preload, play, stop and download, music, video and SVGA playback, plus notices that
 * a download or room login has completed.
 */
package com.quavovo.ailive.module;

public interface RouterState {
    public final static String CMD_SEND_MESSAGE_CHAT="1";
    public final static String CMD_SEND_MESSAGE_SYSTEM="2";
    public final static String CMD_SEND_MESSAGE_COMMAND="110";
    /**
     * "100" names all message types and "110" command messages, separate from the single-digit
     * chat and system codes.
     */
    public final static String CMD_SEND_MESSAGE_ALLTYPE="100";
    public final static String CMD_END_LESSION="3";
    public final static String CMD_ADD_STARS="11";
    public final static String CMD_OPEN_DIALOG_WEBVIEW="12";
    public final static String CMD_CLOSE_DIALOG_WEBVIEW="20";
    public final static String CMD_SHOW_START_TIPS="10";
    public final static String CMD_CLOSE_START_TIPS="21";
    public final static String CMD_ENABLE_SPEAKER="9";
    public final static String CMD_SET_PLAY_VOLUME="8";


    public final static String CMD_CHIVO_AUDIO_START="14";

    public final static String CMD_SOUND_LEVEL_START="15";
    public final static String CMD_SOUND_LEVEL_STOP="16";

    /**
     * Codes 30 to 34 form the sound-effect group: preload, unpreload, play, stop and download.
     */
    public final static String CMD_SOUND_PRELOAD="30";
    public final static String CMD_SOUND_UNPRELOAD="31";
    public final static String CMD_SOUND_PLAY="32";
    public final static String CMD_SOUND_STOP="33";
    public final static String CMD_SOUND_DOWNLOAD="34";

    public final static String CMD_MUSIC_PLAY="35";
    public final static String CMD_MUSIC_STOP="36";

    public final static String CMD_VIDEO_PLAY="37";
    public final static String CMD_VIDEO_STOP="38";

    public final static String CMD_SVGA_PLAY="40";
    public final static String CMD_SVGA_STOP="41";


    /**
     * The completion notices use 200 and 201, apart from the 1 to 41 range of the other commands.
     */
    public final static String CMD_DOWNLOAD_COMPLETE="200";
    public final static String CMD_LOGIN_ROOM_COMPLETE="201";

}
