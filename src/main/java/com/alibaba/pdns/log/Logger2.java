/*
 * Level-gated static logging: each level method first checks the shared currentLevel against its
 * own constant, then the compile-time DEBUG_ENABLED flag, then hands the message to
 * printIfEnabled. The tag argument is never part of the output.
 */
package com.alibaba.pdns.log;

public class Logger2 {
    /**
     * Shared threshold for every method: a call at level L passes its first check when
     * currentLevel <= L. It defaults to 0, which passes every level's check.
     */
    public static int currentLevel;

    public static int VERBOSE = 1;
    public static int DEBUG = 2;
    public static int INFO = 3;
    public static int WARN = 4;
    public static int ERROR = 5;

    public static void verbose(String tag, String msg) {
        if (currentLevel <= Logger2.VERBOSE) {
            if (DEBUG_ENABLED) {
                printIfEnabled(msg);
            }
        }
    }

    public static void debug(String tag, String msg) {
        if (currentLevel <= Logger2.DEBUG) {
            if (DEBUG_ENABLED) {
                printIfEnabled(msg);
            }
        }
    }

    public static void info(String tag, String msg) {
        if (currentLevel <= Logger2.INFO) {
            if (DEBUG_ENABLED) {
                printIfEnabled(msg);
            }
        }
    }

    public static void warn(String tag, String msg) {
        if (currentLevel <= Logger2.WARN) {
            if (DEBUG_ENABLED) {
                printIfEnabled(msg);
            }
        }
    }

    public static void error(String tag, String msg) {
        if (currentLevel <= Logger2.ERROR) {
            if (DEBUG_ENABLED) {
                printIfEnabled(msg);
            }
        }
    }

    // 为 false 时各级别日志方法均不输出
    public final static boolean DEBUG_ENABLED = false;

    /**
     * Prints only when currentLevel is above INFO (3). For example, with currentLevel 4 and
     * DEBUG_ENABLED letting calls through, warn and error reach here and print, while verbose,
     * debug and info stop at their own level check.
     */
    public static void printIfEnabled(String msg) {
        if (currentLevel > Logger2.INFO) {
            System.out.println(msg);
        }
    }

}
