/*
 * Process-wide holder for one log file uploader subclass, plus helpers that tie log files to the
 * signed-in account. install creates the subclass by reflection once, and unInstance disposes it
 * and clears the slot so install can run again. Account binding stores the account under the MD5
 * of the file name in Lite.kvCache. addFilterFile both binds the account and adds the path to an
 * in-memory list that isFilter checks.
 */
package com.ralberen.kernel.logger;

import android.text.TextUtils;

import com.ralberen.common.util.string.MD5;
import com.ralberen.kernel.account.AccountCompat;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.disposable.Disposable;

public abstract class LogFileClient implements Disposable {


    private static LogFileClient INSTANCE;
    /**
     * Paths are kept without duplicates and emptied by dispose.
     */
    private List<String> mFilterList = new ArrayList<>();

    public static final LogFileClient getInstance() {
        return INSTANCE;
    }

    public static final void unInstance() {
        if (INSTANCE != null) {
            INSTANCE.dispose();
            INSTANCE = null;
        }
    }

    /**
     * Does nothing if an instance already exists. Reflection failures are printed and leave
     * getInstance returning null.
     */
    public static final void install(Class<? extends LogFileClient> cls) {
        synchronized (LogFileClient.class) {
            if (INSTANCE == null) {
                synchronized (LogFileClient.class) {
                    try {
                        INSTANCE = cls.newInstance();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public abstract void reportFile(String filepath, String account);

    public abstract void reportFile(String filepath, String fileid, String filename, long filesize, long createTime);

    public abstract void updateAsync();

    public static final String readFileBindAccount(String filename, String filepath) {

        // Looks up the entry that bindAccountLoggerFile wrote for the same name.
        return Lite.kvCache.read(MD5.getStringMD5(filename), filepath);
    }

    public static final void bindAccountLoggerFile(String filename) {
        // With no account nothing is stored, so any earlier binding for this name is kept.
        String account = AccountCompat.getAccount();
        if (!TextUtils.isEmpty(account)) {
            Lite.kvCache.save(MD5.getStringMD5(filename), account);
        }
    }


    public static final void unbindAccountLoggerFile(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            Lite.kvCache.del(MD5.getStringMD5(filename));
        }
    }


    public void addFilterFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // The path itself is the name that gets hashed for the binding.
        bindAccountLoggerFile(filePath);

        if (!mFilterList.contains(filePath)) {
            mFilterList.add(filePath);
        }
    }

    public void removeFilterFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        mFilterList.remove(filePath);
    }

    public boolean isFilter(String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return mFilterList.contains(filePath);
    }

    @Override
    public void dispose() {
        mFilterList.clear();
    }
}
