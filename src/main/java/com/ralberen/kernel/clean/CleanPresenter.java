package com.ralberen.kernel.clean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lifecycle and callback contract that a hosting Activity forwards to its presenter.
 */
public interface CleanPresenter extends Presenter {
    /**
     * 获取Activity
     * @return
     */
    Activity getActivity();

    /**
     * 获取布局ID
     * @return
     */
    int getLayoutId();

    /**
     * 设备目标，配置更新事件
     */
    void onConfigurationChanged();

    /**
     * 设备权限请求
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * 保存实例数据
     * @param outState
     */
    void onSaveInstanceState(Bundle outState);

    /**
     * Activity返回结果
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
     boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
