// Stand-in for update_app's UpdateAppManager (com.vector.update_app, not served by a registry): checks through the
// app's HttpManager, shows the update dialog and downloads the APK through HttpManager.download.
package com.vector.update_app;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.vector.update_app.listener.IUpdateDialogFragmentListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateAppManager {
    private Activity mActivity;
    private HttpManager mHttpManager;
    private String mUpdateUrl;
    private int mThemeColor;
    private int mTopPic;
    private boolean mDismissNotificationProgress;
    private IUpdateDialogFragmentListener mListener;
    private UpdateAppBean mUpdateApp;

    private UpdateAppManager(Builder builder) {
        mActivity = builder.activity;
        mHttpManager = builder.httpManager;
        mUpdateUrl = builder.updateUrl;
        mThemeColor = builder.themeColor;
        mTopPic = builder.topPic;
        // This stub stores the flag but never reads it, unlike update_app, which uses it to hide
        // the download progress notification.
        mDismissNotificationProgress = builder.dismissNotificationProgress;
        mListener = builder.listener;
    }

    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        if (UpdateDialogFragment.isShow) {
            callback.onAfter();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("appKey", mActivity.getPackageName());
        mHttpManager.asyncGet(mUpdateUrl, params, new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                if (result != null) {
                    processData(result, callback);
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp(error);
            }
        });
    }

    private void processData(String result, UpdateCallback callback) {
        try {
            mUpdateApp = callback.parseJson(result);
            if (mUpdateApp.isUpdate()) {
                callback.hasNewApp(mUpdateApp, this);
            } else {
                callback.noNewApp("没有新版本");
            }
        } catch (Exception e) {
            callback.noNewApp(String.format("解析自定义更新配置消息出错[%s]", e.getMessage()));
        }
    }

    public void showDialogFragment() {
        if (mActivity == null || mActivity.isFinishing() || mUpdateApp == null) {
            return;
        }
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        fragment.setup(mUpdateApp, mHttpManager, targetPath(), mThemeColor, mTopPic, mListener);
        fragment.show(((FragmentActivity) mActivity).getSupportFragmentManager(), "dialog");
    }

    String targetPath() {
        File dir = mActivity.getExternalCacheDir();
        if (dir == null) {
            dir = mActivity.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private int themeColor;
        private int topPic;
        private boolean dismissNotificationProgress;
        private IUpdateDialogFragmentListener listener;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder setTopPic(int topPic) {
            this.topPic = topPic;
            return this;
        }

        public Builder dismissNotificationProgress() {
            this.dismissNotificationProgress = true;
            return this;
        }

        public Builder setUpdateDialogFragmentListener(IUpdateDialogFragmentListener listener) {
            this.listener = listener;
            return this;
        }

        public UpdateAppManager build() {
            if (activity == null || httpManager == null || updateUrl == null) {
                throw new NullPointerException("必要参数不能为空");
            }
            return new UpdateAppManager(this);
        }
    }
}
