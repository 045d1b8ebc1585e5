/*
 * Holds a static default-avatar resource ID, set and read by callers; zero until set.
 */
package com.chat.kit;

public class ChatResKit {
    private static int resIdAvatarDefault;

    public static void setResIdAvatarDefault(int resID) {
        resIdAvatarDefault = resID;
    }

    public static int getResIdAvatarDefault() {
        return resIdAvatarDefault;
    }
}
