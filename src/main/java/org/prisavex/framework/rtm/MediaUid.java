package org.prisavex.framework.rtm;

import com.ralberen.kernel.account.AccountCompat;

/**
 * Media (RTC) user ids: this student's id is the account uid; in a lesson channel every other
 * user is the teacher.
 */
public class MediaUid {

    public static String mediaUID() {
        String uid = AccountCompat.getAccountUid();
        return uid == null ? "" : uid;
    }

    public static int mediaIntUID() {
        try {
            return Integer.parseInt(mediaUID());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isTeacherUid(int uid) {
        return uid != 0 && uid != mediaIntUID();
    }
}
