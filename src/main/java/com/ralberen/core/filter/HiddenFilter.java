/*
 * Filters directory listings by rejecting names that begin with a dot and, when one was given, the
 * single name passed to the constructor; everything else is accepted.
 */
package com.ralberen.core.filter;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public class HiddenFilter implements FilenameFilter {

    private  String  endTaskFile;

    public HiddenFilter() {
    }

    public HiddenFilter(String endTaskFile) {
        this.endTaskFile = endTaskFile;
    }

    @Override
    public boolean accept(File dir, String name) {
        //以.开头的隐藏文件不接受
        if (!TextUtils.isEmpty(name) && name.startsWith(".")) {
            return false;
        }
        
        // The match is exact and case-sensitive; with the no-arg constructor endTaskFile stays
        // null and this check is skipped.
        if (!TextUtils.isEmpty(endTaskFile) && TextUtils.equals(name, endTaskFile)) {
            return false;
        }
        return true;
    }
}
