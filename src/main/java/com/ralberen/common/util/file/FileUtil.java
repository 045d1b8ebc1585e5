/*
 * Static helpers for local files. downloadFile streams an HTTP response into a temporary file
 * beside the target and then renames it into place. The delete helpers return false or do nothing
 * on empty input, and the name and size helpers work on strings only. No helper says why it
 * failed: false or null is all the caller gets, and every call blocks the calling thread.
 */
package com.ralberen.common.util.file;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * File helpers: blocking download, delete, names and sizes.
 */
public class FileUtil {

    public enum SizeUnit {
        Byte, KB, MB, GB, TB, Auto
    }

    /**
     * Downloads url into dir/name on the calling thread; returns the file path, or null on failure.
     */
    public static String downloadFile(String url, String dir, String name) {
        // Any empty argument returns null before the disk or network is touched.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File target = new File(folder, name);
        // Writing to name.tmp first means the target path is filled only by the rename, after the
        // whole body is written.
        File temp = new File(folder, name + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 30 seconds to connect and 60 seconds for each read to wait.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            // Any status other than 200 returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            // A file already at the target is deleted so that the rename can take its place; a
            // failed rename returns null.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                return null;
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            // On an I/O failure the partial temp file is removed; the target stays as it was
            // unless it had already been deleted.
            temp.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static boolean hasFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean hasFile(File file) {
        return file != null && file.exists();
    }

    public static boolean createNewFile(String path) {
        try {
            File file = new File(path);
            // Parent folders are made first; createNewFile returns false when the file already
            // exists, so false means either that or an I/O error.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static void newFiles(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    public static boolean delFile(String path) {
        return !TextUtils.isEmpty(path) && delFile(new File(path));
    }

    public static boolean delFile(File file) {
        // Returns false for a missing file, so absence is never reported as a delete.
        return file != null && file.exists() && file.delete();
    }

    /**
     * Deletes a file or a folder with everything in it.
     */
    public static void forceDelete(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        forceDelete(new File(path));
    }

    public static void forceDelete(File file) {
        // Children go first because a folder can only be deleted once it is empty; when listFiles
        // returns null, only the folder itself is tried.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    forceDelete(f);
                }
            }
        }
        file.delete();
    }

    /**
     * Text after the last dot, "" when there is none.
     */
    public static String getExtensionName(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            // Example: "a.tar.gz" gives "gz", while "name." and "name" both give "".
            if (dot > -1 && dot < filename.length() - 1) {
                return filename.substring(dot + 1);
            }
        }
        return "";
    }

    public static String getFileNameNoEx(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            // Example: "a.tar.gz" gives "a.tar"; a name without a dot, null or "" comes back
            // unchanged.
            if (dot > -1) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    public static String formatFileSize(long size, SizeUnit unit) {
        // Negative sizes print as "0B".
        if (size < 0) {
            return "0B";
        }
        final double KB = 1024;
        final double MB = KB * 1024;
        final double GB = MB * 1024;
        final double TB = GB * 1024;
        // Auto picks the largest unit that does not exceed the size; for example, 1536 bytes is at
        // least KB and below MB, so it prints 1536 / 1024 as "1.50KB".
        if (unit == SizeUnit.Auto) {
            if (size < KB) {
                unit = SizeUnit.Byte;
            } else if (size < MB) {
                unit = SizeUnit.KB;
            } else if (size < GB) {
                unit = SizeUnit.MB;
            } else if (size < TB) {
                unit = SizeUnit.GB;
            } else {
                unit = SizeUnit.TB;
            }
        }
        // DecimalFormat built this way uses the default locale, so the decimal separator can be a
        // comma.
        DecimalFormat format = new DecimalFormat("0.00");
        switch (unit) {
            case Byte:
                // Bytes print as a whole number without decimals.
                return size + "B";
            case KB:
                return format.format(size / KB) + "KB";
            case MB:
                return format.format(size / MB) + "MB";
            case GB:
                return format.format(size / GB) + "GB";
            default:
                return format.format(size / TB) + "TB";
        }
    }
}
