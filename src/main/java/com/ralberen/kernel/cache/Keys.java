/*
 * Holds string keys as static fields, most of them public, plus two accessors. One accessor
 * returns a private key. The other builds a key by putting the app version name in front of a
 * caller's suffix.
 */
package com.ralberen.kernel.cache;

import com.ralberen.CoreKit;

public class Keys {
    public static final String KEY_LOGIN_ACCESS = "_KEY_APP_ACCESS";
    public static final String KEY_ENV_APITYPE = "_KENV_APITYPE";
    public static final String KEY_LOGIN_UID = "_KEY_UID";
    public static final String KEY_CACHE_PHRASE_TIME = "key_cache_phrase_time";
    public static final String KEY_CACHE_PHRASE = "key_cache_phrase";
    public static final String KEY_UNIACID = "_KEY_UNIACID";
    public static final String KEY_ENV = "_KENV";

    public static final String KEY_APP_CRASH = "KEY_APP_CRASH";
    /**
     * Unlike the constants above, this field and most fields below are not final. Any code can
     * reassign them, and later readers see the new value.
     */
    public static String KEY_APP_AGREE = "APP_AGREE_V2";

    public static String KEY_ANIM = "key_anim";

    /**
     * 账号
     */
    public static String KEY_ACCOUNT = "account";

    public static String KEY_LAST_ACCOUNT = "last_account";
    public static String KEY_PHP_ACCOUNT = "_php_account";
    public static String KEY_HYBRID_VERSION = "_HYBRID_VERSION";

    public static String KEY_TITLE_BAR_COLOR = "key_title_bar_color";

    /**
     * 状态栏的颜色
     */
    public static String KEY_STATUS_BAR_COLOR = "key_status_bar_color";

    private static String KEY_SIGN_IN = "sigin";

    /**
     * Returns the current value of the private, non-final KEY_SIGN_IN. Nothing in this class
     * reassigns it.
     */
    public static final String keySignIn(){
        return KEY_SIGN_IN;
    }

    public static String KEY_TITLE = "key_title";
    public static String KEY_HIDE_TITLEBAR = "hideTitleBar";
    public static String KEY_URL = "url";
    public static String KEY_PLAY_STYLE = "play_style";
    public static String KEY_LOOP = "loop";
    public static String KEY_ENABLE = "enable";

    public static String KEY_FULLSCREEN = "key_fullscreen";
    public static String KEY_SCREEN = "screen";

    public static String KEY_SWIPE_BACK = "key_swipeBack";
    public static String KEY_ENABLE_SCREEN = "enableScreen";
    public static String KEY_CAN_GOBACK = "canGoBack";

    public static String KEY_DISABLE_BACK = "key_disableBack";
    public static String KEY_PAGE_BACK = "key_pageBack";

    /**
     * Puts whatever CoreKit.getVersionName() returns in front of append. For example, version name
     * "2.1" with append "_tab" gives "2.1_tab", so a key built this way differs for each app
     * version.
     */
    public static final String keySettings(String append){
        return CoreKit.getVersionName() + append;
    }

    public static String KEY_H5_APPID = "key_h5_appid";
    public static String KEY_H5_PATH = "key_h5_path";
    public static String KEY_H5_INDEX = "key_h5_index";
    public static String KEY_H5_PARAMETER = "key_h5parameter";
    public static String KEY_LIVE_GO = "_live_go";
}
