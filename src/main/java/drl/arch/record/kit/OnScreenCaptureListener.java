/*
 * Screen-recording callback that reports a start with a MODE_* value, or a failure with a negative
 * SCREEN_ERROR_* code.
 */
package drl.arch.record.kit;

public interface OnScreenCaptureListener {
    /**
     * 录制出错
     */
                int SCREEN_ERROR_SYSTEM_UNSUPPORTED=-1;

    /**
     * 用户拒绝录屏
     */
    int SCREEN_ERROR_PERMISSION_DENIED = -2;

    /**
     * 使用手机系统自带的录屏
     */
    int MODE_SYSTEM_RECORD = 1;

    /**
     * 使用AudioRecord和ImageReader直接录制
     */
    int MODE_VIEW_RECORD = 2;

    void onStarted(int mode);

    void onError(int errorCode);
}
