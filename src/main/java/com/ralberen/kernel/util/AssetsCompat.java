/*
 * Lists an assets folder, creates the destination folder, and streams each listed entry into a
 * file of the same name there, collecting absolute paths in listing order. The assets come from
 * CoreKit's context.
 */
package com.ralberen.kernel.util;

import android.content.res.AssetManager;

import com.ralberen.CoreKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies an assets folder (files only) into a folder on storage.
 */
public class AssetsCompat {

    /**
     * Returns the paths of the copied files, or null when the folder can't be read.
     */
    public static List<String> copyFilesFromAssets(String assetDir, String destDir) {
        AssetManager assets = CoreKit.getContext().getAssets();
        try {
            String[] names = assets.list(assetDir);
            // An empty listing gives an empty list, not null.
            if (names == null) {
                return null;
            }
            File dest = new File(destDir);
            // The result of mkdirs is not checked; if the folder can't be made, opening the output
            // throws and the method returns null.
            dest.mkdirs();
            List<String> files = new ArrayList<>();
            for (String name : names) {
                File target = new File(dest, name);
                // Any exception on an entry stops the copy and returns null; files already written
                // stay on disk.
                InputStream in = assets.open(assetDir + "/" + name);
                // FileOutputStream truncates an existing file of the same name.
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int len;
                // Copies 8 KB at a time until read returns -1 at the end of the asset.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
                files.add(target.getAbsolutePath());
            }
            return files;
        } catch (Exception e) {
            return null;
        }
    }
}
