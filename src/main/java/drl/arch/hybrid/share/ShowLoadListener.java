/*
 * Single callback that ShareWxDialog fires after WxUtil reports a successful share.
 */
package drl.arch.hybrid.share;

/**
 * 通知 显示加载窗口
 */
public interface ShowLoadListener {

    void showLoadDialog();
}
