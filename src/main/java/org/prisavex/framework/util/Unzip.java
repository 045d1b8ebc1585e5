package org.prisavex.framework.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips a package into folderPath/dirName; with endTask set it only writes the done-marker
 * file endTaskName into that folder (when the unzip left files there) and, if deleteZip, deletes
 * the zip.
 */
public class Unzip {

    public static boolean upZipFile(File zipFile, String folderPath, String dirName, Boolean endTask,
                                    String endTaskName, boolean deleteZip) {
        File dir = new File(folderPath, dirName);
        try {
            if (Boolean.TRUE.equals(endTask)) {
                String[] names = dir.list();
                if (names == null || names.length == 0) {
                    return false;
                }
                new File(dir, endTaskName).createNewFile();
                if (deleteZip) {
                    zipFile.delete();
                }
                return true;
            }
            if (zipFile == null || !zipFile.exists()) {
                return false;
            }
            ZipFile zf = new ZipFile(zipFile);
            try {
                Enumeration<? extends ZipEntry> entries = zf.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File target = new File(dir, entry.getName());
                    if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    target.getParentFile().mkdirs();
                    InputStream in = zf.getInputStream(entry);
                    OutputStream out = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                }
            } finally {
                zf.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
