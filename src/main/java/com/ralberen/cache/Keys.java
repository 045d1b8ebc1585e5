/*
 * Holds cache key names; the sign-in key is derived from the server address rather than fixed.
 */
package com.ralberen.cache;

import org.prisavex.framework.util.StringCompat;
import com.ralberen.common.util.string.MD5;
import com.ralberen.okface.RemoteService;

public class Keys  {
    public static String KEY_TITLE = "key_title";
    public static String KEY_ACCOUNT =  "account";//學生
    public static String KEY_STUDENTDETAILS =  "studentdetails";
    public static String KEY_STUDENTACCOUNT =  "StudentAccount";
    public static String KEY_STUDENTINFO =  "StudentInfo";
    private static String KEY_SIGN_IN = "sigin";
    /**
     * Built from KEY_SIGN_IN, an underscore and the MD5 of RemoteService.serverUrl(), so each
     * server address maps to its own key.
     */
    public static final String keySignIn() {

        String _url = RemoteService.serverUrl();

        String _serverKey = MD5.getStringMD5(_url);
        String _key = StringCompat.string(KEY_SIGN_IN, "_", _serverKey);
        return _key;
    }



}
