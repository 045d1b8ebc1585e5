/*
 * Callback that ConfigManager invokes after each config sync attempt.
 */
package com.ralberen.kernel.apollo;

public interface OnConfigChangeListener {

    /**
     * 配置变化时回调
     */
    public void onConfigChange();
}
