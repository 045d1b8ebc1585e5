/*
 * Single result callback for an upload carrying message, code, URL and key. The codes include 200
 * for OK.
 */
package org.prisavex.framework.cloud;

/**
 * 上传回调
 *
 */
public interface OnUploadListener {
    int ERROR_CODE = 1;
    int ERROR_CODE_NO_TOKEN = 2;
    int ERROR_CODE_NO_ACCOUNT = 3;
    int ERROR_CODE_OK = 200;

    public void onUploadResult(String message, int errorCode,String url,String key);
}
