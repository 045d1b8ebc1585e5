package com.quavovo.ailive.download;

/**
 * 进度回调
 */
public interface OnProgressListener {
    /**
     * 开始下载
     */
    void onDownloadStart();

    /**
     * 下载进度
     */
    void onDownloadProgress(int progress,int percentage,int maxProgress);

    /**
     * 下载完成
     */
    void onDownloadComplete();

    //true,虚拟静态需要动态加载效果，false，真实动态进度
    void onDownloadType(boolean virtual);
}
