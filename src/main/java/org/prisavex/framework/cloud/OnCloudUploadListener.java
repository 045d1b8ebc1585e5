/*
 * Callbacks for one cloud upload: success with the resulting URL and key, error with a code, and
 * progress.
 */
package org.prisavex.framework.cloud;

/**
 * 上传回调
 *
 */
public interface OnCloudUploadListener {
    int ERROR_CODE = 1;
    int ERROR_CODE_NO_TOKEN = 2;
    public void OnCloudSuccess(String url, String filePath, String fileKey);

    public void OnCloudError(String message, int errorCode);

    public void OnCloudProgress(String filePath, double percent);
}
