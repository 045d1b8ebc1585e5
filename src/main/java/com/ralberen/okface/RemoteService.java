/*
 * Holds the base URLs for the app's backend services plus one switchable main server URL.
 * serverUrl() returns the current main server, which starts as the SEDU address.
 * newNextBuildServerUrl toggles it between the SEDU and CI addresses and rebuilds the
 * teacher-comment URL from it, and isDebug reports true only while the CI address is active.
 */
package com.ralberen.okface;

import android.text.TextUtils;

public class RemoteService {

    private static final String SEDU_SERVER_URL = "http://sedu.learnhub.example";
    private static final String CI_SERVER_URL = "http://ci.learnhub.example";

    public static final String SERVER_ATTACHMENT_URL = "http://edu.learnhub.example/attachment";

    public static final String SERVER_AUDIO_URL = "http://edu.learnhub.example/attachment/";

    public static final String SERVER_URL_RTS = "http://tm.learnhub.example";

    /**
     * APK
     */
    public static final String SERVER_URL_APK = "http://apk.learnhub.example";

    /**
     * Media 面部捕捉
     */
    public static final String SERVER_URL_MEDIA = "http://media-center.learnhub.example";

    private static String SERVER_URL = SEDU_SERVER_URL;


    public static boolean isDebug(){
        return TextUtils.equals(SERVER_URL, CI_SERVER_URL);
    }

    public static final String serverUrl(){
        return SERVER_URL;
    }
    
    public static void newNextBuildServerUrl(){
        if(TextUtils.equals(SERVER_URL, SEDU_SERVER_URL)){
            SERVER_URL = CI_SERVER_URL;
        }else if(TextUtils.equals(SERVER_URL, CI_SERVER_URL)){
            SERVER_URL = SEDU_SERVER_URL;
        }
        // Recomputed here because the field initializer below captured SERVER_URL only once, when
        // the class was loaded.
        SERVER_TEACHER_COMMENT_URL = SERVER_URL + "/mobile/comment/teacher_comment/?id=";
    }

    /**
     * Static fields initialize in declaration order, and SERVER_URL is declared above, so this
     * starts as the SEDU base followed by the comment path.
     */
    public static String SERVER_TEACHER_COMMENT_URL = SERVER_URL + "/mobile/comment/teacher_comment/?id=";
}
