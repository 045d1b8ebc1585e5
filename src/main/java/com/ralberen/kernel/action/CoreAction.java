/*
 * Holds the action strings for app-wide local broadcasts (logout, end of course, close app,
 * activity exit, exit dialog) and sends intents carrying them through BroadcastCompat. Each action
 * starts as a bare suffix, and init rebuilds it with StringCompat.string from the application's
 * package name. Receivers read the strings through the getters and senders use the same fields, so
 * init has to run before either side. Otherwise a receiver registered early would listen for the
 * suffix-only value while later sends use the rebuilt one.
 */
package com.ralberen.kernel.action;

import android.content.Context;
import android.content.Intent;

import com.ralberen.kernel.compat.BroadcastCompat;

import org.prisavex.framework.util.StringCompat;

public class CoreAction {

    /**
     * The fields are not final so that init can replace them; until init runs, each holds only its
     * suffix.
     */
    private static String ACTION_ACCOUNT_LOGOUT = "_ACTION_ACCOUNT_LOGOUT";
    //课程结束
    private static String ACTION_END_LESSION = "_ACTION_END_OF_COURSE";
    //关闭app
    private static String ACTION_CLOSE_APP = "_ACTION_CLOSE_APP";

    //活动退出
    private static String ACTION_ACTIVITY_EXIT = "_ACTION_ACTIVITY_EXIT";
    //活动退出弹窗
    private static String ACTION_ACTIVITY_EXIT_DIALOG = "_ACTION_ACTIVITY_EXIT_DIALOG";


    /**
     * Rewrites all five action fields from the same package name, so every action built here
     * shares that package name as its first part.
     */
    public static void init(Context context) {
        ACTION_ACCOUNT_LOGOUT = StringCompat.string(new String[]{context.getPackageName(), "_ACTION_ACCOUNT_LOGOUT"});
        ACTION_END_LESSION = StringCompat.string(new String[]{context.getPackageName(), "_ACTION_END_OF_COURSE"});
        ACTION_CLOSE_APP = StringCompat.string(new String[]{context.getPackageName(), "_ACTION_CLOSE_APP"});
        ACTION_ACTIVITY_EXIT = StringCompat.string(new String[]{context.getPackageName(), "_ACTION_ACTIVITY_EXIT"});
        ACTION_ACTIVITY_EXIT_DIALOG = StringCompat.string(new String[]{context.getPackageName(),
                "_ACTION_ACTIVITY_EXIT_DIALOG"});
    }

    public static String getActionActivityExit() {
        return ACTION_ACTIVITY_EXIT;
    }

    public static String getActionCloseApp() {
        return ACTION_CLOSE_APP;
    }

    public static String getActionActivityExitDialog() {
        return ACTION_ACTIVITY_EXIT_DIALOG;
    }

    public static void sendActivityExit() {
        sendBroadcastSync(ACTION_ACTIVITY_EXIT);
    }

    public static void sendCloseApp() {
        sendBroadcastSync(ACTION_CLOSE_APP);
    }

    public static void sendActivityExitDialog() {
        sendBroadcastSync(ACTION_ACTIVITY_EXIT_DIALOG);
    }

    public static final String getActionAccountLogout() {
        return ACTION_ACCOUNT_LOGOUT;
    }

    /**
     * Sends the same intent that sendBroadcastSync(ACTION_ACCOUNT_LOGOUT) would.
     */
    public static void sendLogoutAction() {
        BroadcastCompat.sendLocalBroadcastSync(new Intent(ACTION_ACCOUNT_LOGOUT));
    }


    /**
     * Uses BroadcastCompat.sendLocalBroadcastSync; the send* helpers above all go through this
     * path.
     */
    public static void sendBroadcastSync(String action) {
        BroadcastCompat.sendLocalBroadcastSync(new Intent(action));
    }

    /**
     * Uses BroadcastCompat.sendLocalBroadcast instead of the Sync variant; nothing else in this
     * class calls it.
     */
    public static void sendBroadcast(String action) {
        BroadcastCompat.sendLocalBroadcast(new Intent(action));
    }


    /**
     * This class has no dedicated sender for the end-of-course action; callers pass this value to
     * sendBroadcastSync or sendBroadcast.
     */
    public static String getActionEndLession() {
        return ACTION_END_LESSION;
    }
}
