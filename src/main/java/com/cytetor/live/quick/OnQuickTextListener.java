package com.cytetor.live.quick;

/**
 * Callback for a phrase picked from the quick panel.
 */
public interface OnQuickTextListener {
    /**
     * 选择文本的监听
     * @param text 文本信息
     */
    void onQuickSelectText(String text);
}
