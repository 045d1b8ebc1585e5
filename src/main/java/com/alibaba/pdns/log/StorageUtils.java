/*
 * Helpers for external storage and line-based text files: checking that storage is mounted with
 * enough free space, returning the storage root path, appending one line to a file, and trimming a
 * file that has grown past a size by dropping its leading lines. File errors are swallowed, so
 * callers get no signal of failure.
 */
package com.alibaba.pdns.log;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class StorageUtils {
    /**
     * 判断sdcard是否已挂载且可用空间不少于10MB
     */
    public static boolean isExternalStorageMounted() {
        boolean sdCardExist = false;
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            // 判断sdcard上的空间
            long availaleSize = 0;
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Block size and block count are each widened to long before multiplying, so the
            // product cannot overflow int. For example, 4096-byte blocks times 3000 free blocks is
            // 12,288,000 bytes, which passes the 10,485,760-byte minimum.
            availaleSize = (long) sf.getBlockSize()
                    * (long) sf.getAvailableBlocks();
            if (availaleSize >= (10 * 1024 * 1024))// 不小于10MB
            {
                sdCardExist = true;
            }
        } else {
            sdCardExist = false;
        }
        return sdCardExist;
    }

    public static String getExternalStoragePath(){
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static void appendLine(File file, boolean append, String line) {
        FileWriter fw = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // With append false the writer truncates the file, so the line replaces the previous
            // contents. The platform line separator is added after the line.
            fw = new FileWriter(file, append);
            fw.write(line + System.getProperty("line.separator"));
        } catch (IOException ex) {

        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns without change when the file is null, absent or shorter than threshold bytes.
     * Otherwise every line is read into memory and the file is rewritten from index (int)(size *
     * keepRatio). For example, 10 lines with keepRatio 0.3 give 3, so seven lines remain;
     * keepRatio is the share removed from the head, and 1 or more leaves the file empty.
     */
    public static void trimFileLines(File file, int threshold, float keepRatio) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.length() < threshold) {
            return;
        }

        CopyOnWriteArrayList<String> lines = new CopyOnWriteArrayList();
        String line = null;
        BufferedReader reader = null;
        FileWriter writer = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            // Delete and recreate run only after the whole file has been read, so every line is
            // already in memory before the content is truncated.
            file.delete();
            file.createNewFile();
            writer = new FileWriter(file, true);
            String separator = System.getProperty("line.separator");
            int size = lines.size();
            // 丢弃开头的 size * keepRatio 行，只写回其后的内容
            int splice = (int) (size * keepRatio);
            for (int i = splice; i < size; i++) {
                writer.write(lines.get(i) + separator);
            }
        } catch (Exception ex) {
            // Any failure during the read or rewrite deletes the file entirely, so a partly
            // rewritten file is not left behind.
            if (file.exists()) {
                file.delete();
            }
        } finally {
            try {
                // reader or writer may still be null here if opening failed, so each is checked
                // before closing.
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
