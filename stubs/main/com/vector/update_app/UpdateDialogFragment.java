// Stand-in for update_app's UpdateDialogFragment (com.vector.update_app, not served by a registry): the update
// offer; "update" downloads the APK through HttpManager.download with progress, then opens the installer.
package com.vector.update_app;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.vector.update_app.listener.IUpdateDialogFragmentListener;

import java.io.File;

public class UpdateDialogFragment extends DialogFragment {
    static boolean isShow = false;

    private UpdateAppBean mUpdateApp;
    private HttpManager mHttpManager;
    private String mTargetPath;
    private int mThemeColor;
    private int mTopPic;
    private IUpdateDialogFragmentListener mListener;
    private Button mUpdateButton;
    private ProgressBar mProgressBar;
    private File mApkFile;

    void setup(UpdateAppBean updateApp, HttpManager httpManager, String targetPath, int themeColor, int topPic,
               IUpdateDialogFragmentListener listener) {
        mUpdateApp = updateApp;
        mHttpManager = httpManager;
        mTargetPath = targetPath;
        mThemeColor = themeColor;
        mTopPic = topPic;
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShow = true;
        setCancelable(false);
    }

    /**
     * Builds its views in code in this stub, while the library inflates its own dialog layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(32, 32, 32, 32);
        if (mTopPic != 0) {
            ImageView top = new ImageView(getActivity());
            top.setImageResource(mTopPic);
            root.addView(top);
        }
        TextView title = new TextView(getActivity());
        title.setText(String.format("是否升级到%s版本？", mUpdateApp.getNewVersion()));
        root.addView(title);
        TextView size = new TextView(getActivity());
        size.setText(String.format("新版本大小：%s", mUpdateApp.getTargetSize()));
        root.addView(size);
        TextView log = new TextView(getActivity());
        log.setText(mUpdateApp.getUpdateLog());
        root.addView(log);
        mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(View.GONE);
        root.addView(mProgressBar);
        mUpdateButton = new Button(getActivity());
        mUpdateButton.setText("立即升级");
        if (mThemeColor != 0) {
            mUpdateButton.setBackgroundColor(mThemeColor);
        }
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApkFile != null) {
                    installApp(mApkFile);
                } else {
                    download();
                }
            }
        });
        root.addView(mUpdateButton);
        if (!mUpdateApp.isConstraint()) {
            Button close = new Button(getActivity());
            close.setText("关闭");
            close.setGravity(Gravity.CENTER);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onUpdateNotifyDialogCancel(mUpdateApp);
                    }
                    dismiss();
                }
            });
            root.addView(close);
        }
        return root;
    }

    /**
     * Calls HttpManager.download straight from the fragment in this stub, while the library runs
     * the download through its own download service.
     */
    void download() {
        String url = mUpdateApp.getApkFileUrl();
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        mUpdateButton.setEnabled(false);
        mHttpManager.download(url, mTargetPath, fileName, new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(0);
            }

            @Override
            public void onProgress(float progress, long total) {
                mProgressBar.setProgress(Math.round(progress * 100));
            }

            @Override
            public void onError(String error) {
                mUpdateButton.setEnabled(true);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(File file) {
                mApkFile = file;
                mUpdateButton.setEnabled(true);
                mUpdateButton.setText("安装");
                installApp(file);
            }
        });
    }

    void installApp(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        isShow = false;
        super.onDestroy();
    }
}
