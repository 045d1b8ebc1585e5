package com.cytetor.live.quick.pad;

/**
 * 显示信息栏位变化的监听
 */
public interface OnTipsEventListener {
    /**
     * 变化时调用
     */
    void onPadMsgChange();
}
