/*
 * Rejects every name that begins with a dot and accepts all others, for files and folders alike.
 */
package org.prisavex.framework.nano;

import java.io.File;
import java.io.FilenameFilter;

public class NanoFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File file, String name) {
        if (name.startsWith(".")) {//过滤.开头的文件和文件夹
            return false;
        } else {
            return true;
        }
    }
}
