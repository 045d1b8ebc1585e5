/*
 * Holds the custom permission names this app declares, as string constants for code that checks or
 * requests them.
 */
package com.cytetor.quavovo;

public final class Manifest {
    /**
     * Each name is the application package followed by ".permission." and the permission's own
     * name.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.cytetor.quavovo.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE="com.cytetor.quavovo.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG="com.cytetor.quavovo.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER="com.cytetor.quavovo.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER="com.cytetor.quavovo.permission.PUSH_WRITE_PROVIDER";
    }
}
