/*
 * Runs one batch download on whatever thread executes it. It hands a private copy of the URL list
 * to MultiDownloader.downloadImageListTask along with itself and the limit, then tells the
 * listener. Afterwards it drops the downloader, listener and list, so each task is single-use.
 */
package com.quavovo.ailive.download;

import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.List;

class DownLoadTask implements Runnable {
    private String TAG = "DownLoadTask";
    private MultiDownloader multiDownloader;
    private List<String> downList = new ArrayList<>();
    private boolean running = false;
    private int maxCount;

    private OnDownLoadListener onDownLoadListener;

    public DownLoadTask(MultiDownloader multiDownloader, List<String> downList, int maxCount) {
        this.multiDownloader = multiDownloader;
        // Copies the list so later changes by the caller don't affect the batch; null becomes an
        // empty batch.
        if (null != downList) {
            this.downList.addAll(downList);
        }
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void quit() {
        // Only clears the flag that isRunning reports.
        running = false;
        L.i(TAG, "quit->running=", running);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // An empty batch reports not running from the start.
        running = !this.downList.isEmpty();

        L.i(TAG, "running=", running, " size=", this.downList.size());
        runTask();
        running = false;
        //列表清空
        onDownLoadListener = null;
        multiDownloader = null;
        if (null != downList) {
            downList.clear();
        }
        // After this, a second call to run would fail at downList.isEmpty().
        downList = null;
        L.i(TAG, "running=", running);
    }

    private void runTask() {
        try {
            if (null != multiDownloader)
                multiDownloader.downloadImageListTask(this, downList, maxCount);
            // The listener is notified only if the download call returns without throwing.
            if (null != onDownLoadListener)
                onDownLoadListener.onDownloadTaskComplete(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnDownLoadListener(OnDownLoadListener onDownLoadListener) {
        this.onDownLoadListener = onDownLoadListener;
    }
}
