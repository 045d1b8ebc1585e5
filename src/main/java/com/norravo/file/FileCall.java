/*
 * Upload callback: progress as a percent, failure with ERROR_CODE or ERROR_CODE_NO_TOKEN, and
 * success with the remote name and bucket.
 */
package com.norravo.file;

public interface FileCall {
    static final int ERROR_CODE=0x01;
    static final int ERROR_CODE_NO_TOKEN=0x02;
    public void progress(String localPath, double percent);//上传进度
    public void error(String localPath, int errorCode);
    public void ok(String localPath, String remoteFileName, String bucket);//上传成功
}
