/*
 * Stores a key-to-path entry stamped with the current time in FilesTable, running the write
 * through Lite.task.ui. Nothing happens when Lite.task is null or when either string is null or
 * empty.
 */
package com.ralberen.kernel.compat;

import android.text.TextUtils;

import org.prisavex.framework.Lite;
import org.prisavex.framework.dao.FilesTable;

public class CacheCompat {
    /**
     * 更新文件缓存
     *
     * @param key
     * @param path
     */
    public static void updateFileCache(String key, String path) {
        if (Lite.task != null && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(key))
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    FilesTable.getInstance().writeItem(key, path, System.currentTimeMillis());
                }
            });
    }
}
