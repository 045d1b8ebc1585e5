/*
 * Sends every log call to logcat and, when a log file is set, also appends a timestamped line to
 * that file. The file is static state guarded by the class lock, so setting the file and writing
 * lines from different threads do not interleave.
 */
package com.lanvatia.aiengine.inner;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SDK 内部日志：输出到 logcat，设置了日志文件时同时追加到文件
 */
public final class AILog {
    private static File sLogFile = null;

    private AILog() {
    }

    public static synchronized boolean setLogFile(File file) {
        if (file != null) {
            File parent = file.getParentFile();
            // If mkdirs fails, the previous file stays in use and false is returned; a null file
            // turns file logging off.
            if (parent != null && !parent.exists() && !parent.mkdirs())
                return false;
        }
        sLogFile = file;
        return true;
    }

    public static synchronized File getLogFile() {
        return sLogFile;
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (sLogFile == null)
            return;
        // Each line is a local-time stamp with milliseconds, then level/tag: message, ended by a
        // newline.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())
                + " " + level + "/" + tag + ": " + msg + "\n";
        FileOutputStream out = null;
        try {
            // The file is reopened in append mode for each line and closed right after, so no
            // stream is held between calls; write errors are dropped without affecting the logcat
            // copy.
            out = new FileOutputStream(sLogFile, true);
            out.write(line.getBytes(FUN.UTF8_CHARSET));
        } catch (IOException ignored) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
