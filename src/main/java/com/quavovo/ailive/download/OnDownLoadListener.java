/*
 * Callback through which a finished DownLoadTask reports to its owner.
 */
package com.quavovo.ailive.download;

interface OnDownLoadListener {
    void onDownloadTaskComplete(DownLoadTask task);
}
