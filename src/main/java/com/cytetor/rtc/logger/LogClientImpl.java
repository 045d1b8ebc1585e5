/*
 * Keeps a list of log file paths registered through addFilterFile, alongside the parent's own
 * bookkeeping, and turns each report into an object key under the account. Each upload runs as a
 * queued task. The task fetches a fresh token with LogTokenTask, then puts the whole file
 * synchronously through the upload manager. dispose clears the local list after the parent has
 * disposed.
 */
package com.cytetor.rtc.logger;

import android.text.TextUtils;

import com.cytetor.rtc.task.LogTokenTask;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.logger.LogFileClient;
import com.ralberen.kernel.util.L;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import drl.arch.hybrid.share.WxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

/**
 * Uploads log files to the log bucket, with a token from the app's server. Each file goes under
 * the account it belongs to.
 */
public class LogClientImpl extends LogFileClient {
    private final String TAG = "LogClientImpl";
    private final List<String> mFiles = new ArrayList<>();

    @Override
    public void reportFile(String filepath, String account) {
        // The key is account/name; for example, account a1 and /x/log.txt give a1/log.txt.
        upload(filepath, account, StringCompat.string(account, "/", new File(filepath).getName()));
    }

    @Override
    public void reportFile(String account, String filepath, String channel, long startTime, long endTime) {
        // Example: account a1, channel c, times 10 and 20, and file /x/log.txt give
        // a1/c_10_20_log.txt. In this form the account is the first parameter, unlike in the
        // two-argument form.
        upload(filepath, account, StringCompat.string(account, "/", channel, "_", startTime, "_", endTime, "_", new File(filepath).getName()));
    }

    /**
     * Uploads every log file added with addFilterFile, under the account it was bound to.
     */
    @Override
    public void updateAsync() {
        // Iterates over a copy, so add or remove calls made during the loop cannot break the
        // iteration. Files stay in the list after upload, so a later call uploads them again.
        for (String path : new ArrayList<>(mFiles)) {
            // The current account is passed as the second argument for each file.
            String account = readFileBindAccount(path, AccountCompat.getAccount());
            reportFile(path, account);
        }
    }

    @Override
    public void addFilterFile(String filePath) {
        super.addFilterFile(filePath);
        // Empty paths and duplicates are kept out of the local list, though the parent still
        // receives them.
        if (!TextUtils.isEmpty(filePath) && !mFiles.contains(filePath)) {
            mFiles.add(filePath);
        }
    }

    @Override
    public void removeFilterFile(String filePath) {
        super.removeFilterFile(filePath);
        mFiles.remove(filePath);
    }

    private void upload(final String filepath, final String account, final String key) {
        // A missing path, a missing account, or a path that is not a regular file drops the report
        // before any task is queued.
        if (TextUtils.isEmpty(filepath) || TextUtils.isEmpty(account) || !new File(filepath).isFile()) {
            return;
        }
        Lite.task.queueTask(new Runnable() {
            @Override
            public void run() {
                LogTokenTask tokenTask = new LogTokenTask();
                tokenTask.runTask();
                // Without a token, this file is skipped and is not retried.
                if (tokenTask.getUptoken() == null) {
                    return;
                }
                Configuration config = new Configuration.Builder().useHttps(true).zone(FixedZone.zone2).build();
                ResponseInfo res = new UploadManager(config).syncPut(WxUtil.readFromFile(filepath, 0, -1), key, tokenTask.getUptoken(), null);
                L.i(TAG, StringCompat.string("upload ", key, " ok=", res != null && res.isOK()));
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();
        mFiles.clear();
    }
}
