/*
 * init sets one static root path that every other method builds on, so init must run first; until
 * then sRoot is null. Folders are made both at init, one for every StorageType, and again whenever
 * a directory is asked for. Paths are joined as strings, which is why both the root and each type
 * end in "/".
 */
package com.ralberen.common.util.storage;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

/**
 * Storage root (external app files dir, else internal) and its typed sub folders; every
 * directory returned ends in "/".
 */
public class StorageUtil {

    private static String sRoot;

    public static void init(Context context, String rootPath) {
        if (TextUtils.isEmpty(rootPath)) {
            // getExternalFilesDir returns null when shared storage is not available, and the
            // internal files dir is used then.
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            rootPath = dir.getAbsolutePath();
        }
        // Example: "/data/x" becomes "/data/x/", so sRoot + "log/" gives "/data/x/log/".
        if (!rootPath.endsWith("/")) {
            rootPath = rootPath + "/";
        }
        sRoot = rootPath;
        // init ignores the result; a caller that needs to know must call checkValid itself.
        checkValid();
    }

    public static String getPath() {
        return sRoot;
    }

    public static boolean checkValid() {
        boolean valid = sRoot != null;
        for (StorageType type : StorageType.values()) {
            File dir = new File(sRoot, type.getStoragePath());
            // The loop keeps going after a failure so that every other folder is still tried; one
            // failure makes the result false.
            if (!dir.exists() && !dir.mkdirs()) {
                valid = false;
            }
        }
        return valid;
    }

    public static String getDirectoryByDirType(StorageType fileType) {
        File dir = new File(sRoot, fileType.getStoragePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The path string is returned even when mkdirs failed, and callers learn of that only when
        // they write.
        return sRoot + fileType.getStoragePath();
    }

    public static String getWritePath(String fileName) {
        return getWritePath(fileName, StorageType.TYPE_TEMP);
    }

    public static String getWritePath(String fileName, StorageType fileType) {
        // Example: getWritePath("a.jpg") gives root + "temp/a.jpg" and makes the temp folder if
        // needed.
        return getDirectoryByDirType(fileType) + fileName;
    }

    /**
     * Free space of the storage root, in MB when inMB, else in bytes.
     */
    public static long getAvailableExternalSize(boolean inMB) {
        StatFs stat = new StatFs(sRoot);
        long size = stat.getAvailableBytes();
        // Integer division rounds the MB figure down, so 1.9 MB of free space reads as 1.
        return inMB ? size / (1024 * 1024) : size;
    }
}
