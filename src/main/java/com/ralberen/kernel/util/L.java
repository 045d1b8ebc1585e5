/*
 * Static logging front end: when LogKit.getInstance() returns an instance, most calls are
 * forwarded to it without checking the level switches; otherwise messages go to Android Logcat,
 * each level gated by its own static switch. All switches start true, and build() replaces them
 * together.
 */
package com.ralberen.kernel.util;

import android.text.TextUtils;
import android.util.Log;

import com.ralberen.kernel.logger.LogKit;

import org.prisavex.framework.util.StringCompat;

/**
 * @描述 日志管理器
 */
public class L {

    private static boolean info = true;

    private static boolean debug = true;

    private static boolean error = true;

    /**
     * @描述 设置各级别日志开关
     */
    public static void build(boolean info, boolean debug, boolean error) {
        // These switches only gate Logcat output; calls routed to LogKit ignore them.
        L.info = info;
        L.debug = debug;
        L.error = error;
    }

    public static final void audio(String message){
        i("AudioRecorder" , message);
    }


    /**
     * @描述 输出
     */
    public static void i(String tag, String message) {
        // LogKit is looked up on every call, so output falls back to Logcat whenever no instance
        // exists at that moment.
        if(LogKit.getInstance() != null){
            LogKit.getInstance().log(tag , message);
        }else{
            if (info)
                Log.i(tag, message);
        }
    }

    public static void i(String tag, String... msg) {
        if(LogKit.getInstance() != null){
            LogKit.getInstance().log(tag , StringCompat.string(msg));
        }else{
            if (info)
                Log.i(tag, StringCompat.string(msg));
        }
    }

    public static void i(String tag, Object... msg) {
        if(LogKit.getInstance() != null){
            LogKit.getInstance().log(tag , StringCompat.string(msg));
        }else{
            if (info)
                Log.i(tag, StringCompat.string(msg));
        }
    }

    /**
     * Unlike i, nothing reaches Logcat when LogKit is absent; the message is dropped.
     */
    public static void ii(String tag , String message){
        if(LogKit.getInstance() != null){
            LogKit.getInstance().log(tag , message);
        }
    }




    /**
     * @描述 直接输出
     */
    public static void i2(String tag, String message) {
        // Bypasses LogKit and writes to Logcat whenever info is on.
        if (info)
            Log.i(tag, message);
    }

    public static void i2(String tag, Object... msg) {
        if (info)
            Log.i(tag, StringCompat.string(msg));
    }

    /**
     * @描述 调试输出
     */
    public static void d(String tag, String message) {
        // Debug output never reaches LogKit; it goes only to Logcat.
        if (debug)
            Log.d(tag, message);
    }

    /**
     * @描述 错误输出
     */
    public static void e(String tag, String message) {
        if(LogKit.getInstance() != null){
            // With LogKit present, errors go through i and land in LogKit.log like info messages.
            i(tag , message);
        }else{
            if (error) {
                // Log.e receives the text "null" when the message is null or empty.
                if (TextUtils.isEmpty(message)) {
                    Log.e(tag, "null");
                } else
                    Log.e(tag, message);
            }
        }
    }

    /**
     * @描述 错误输出
     */
    public static void e(String tag, String message,
                                      Throwable cause) {

        if(LogKit.getInstance() != null){
            i(tag, StringCompat.exceptionString(message, cause));
        }else{
            if (error) {
                // Logcat gets the throwable with an empty message string; message reaches only
                // LogKit, through exceptionString.
                Log.e(tag, "", cause);

            }
        }
    }

    /**
     * @描述 异常输出
     */
    public static void e(String tag, Throwable cause) {

        if(LogKit.getInstance() != null){
            i(tag , StringCompat.exceptionString(cause));
        }else{
            if (error) {
                Log.e(tag,"", cause);

            }
        }
    }

    /**
     * @描述 Sys输出
     */
    public static void sys(String tag, String message) {
        // Prints to standard output regardless of switches and LogKit.
        String string = StringCompat.string(new String[]{"[ ", tag, " ] ", message});
        System.out.println(string);
    }

    public static void pingAsyn(){
        // Does nothing when no LogKit instance exists.
        if(LogKit.getInstance() != null){
            LogKit.getInstance().pingAsync();
        }
    }

}
