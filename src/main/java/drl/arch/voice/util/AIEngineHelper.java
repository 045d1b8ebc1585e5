/*
 * Returns the absolute path of an engine resource in the app's files directory. When the file is
 * missing, or force is set, it first copies the resource out of assets through FileHelper.
 */
package drl.arch.voice.util;

import android.content.Context;

import java.io.File;

/**
 * 引擎资源在 files 目录里的路径，第一次用时从 assets 拷出
 */
public class AIEngineHelper {

    /**
     * force: copy again even when the file is there. Returns null when there is no such file.
     */
    public static String extractResourceOnce(Context context, String name, boolean force) {
        File file = new File(FileHelper.getFilesDir(context), name);
        if (force || !file.exists()) {
            FileHelper.extractProvisionOnce(context, name);
        }
        // The file is checked again after the copy because FileHelper logs and swallows IO errors.
        // A missing asset leaves no file, so null means no copy was ever made.
        return file.exists() ? file.getAbsolutePath() : null;
    }
}
