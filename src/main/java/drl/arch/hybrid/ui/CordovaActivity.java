/*
 * Base activity for hybrid web screens that ties a list of disposable resources and an optional
 * media controller to the Android lifecycle. Registered disposables are stopped in onStop (UI ones
 * only) and disposed and cleared in onDestroy. The media controller exists only after a subclass
 * calls onCreateHybridMediaController, so every lifecycle callback checks it for null before
 * forwarding start, resume, pause, stop or destroy. onResume also checks connectivity and shows a
 * network error instead of resuming media when offline.
 */
package drl.arch.hybrid.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralberen.common.base.BaseFragmentActivity;
import com.ralberen.common.util.sys.NetworkUtil;
import com.ralberen.kernel.account.AccountManager;

import drl.arch.hybrid.api.PageOption;
import drl.arch.hybrid.media.HybridMediaController;
import drl.arch.hybrid.media.impl.HybridMediaControllerV2Impl;
import drl.arch.hybrid.video.HybridVideoActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.disposable.Disposable;
import org.prisavex.framework.disposable.UiDisposable;

public abstract class CordovaActivity extends BaseFragmentActivity
{

    // 资源管理
    private List<Disposable> disposableList = new ArrayList<>();
    /**
     * Duplicates are not rejected, so the same disposable added twice is disposed twice in
     * onDisposable.
     */
    public void addDisposable(Disposable disposable)
    {
        disposableList.add(disposable);
    }

    public void removeDisposable(Disposable disposable)
    {
        // A null argument is ignored, and List.remove drops only the first matching entry.
        if (disposableList == null || disposable == null)
            return;
        disposableList.remove(disposable);
    }

    protected void onDisposable()
    {
        // Any exception ends the loop and is swallowed; because the list was cleared first,
        // entries after the failing one are dropped without being disposed.
        try
        {
            // Iterating over a copy, with the live list already cleared, lets a dispose call add
            // or remove disposables without breaking the loop.
            List<Disposable> tempDisList = new ArrayList<>(disposableList);
            disposableList.clear();
            for (Disposable disposable:tempDisList)
            {
                disposable.dispose();
            }
        }catch (Exception e){

        }
    }

    protected void onDisposableStop()
    {
        try
        {
            // Unlike onDisposable, the list is not cleared here, so entries survive onStop and are
            // still disposed in onDestroy.
            List<Disposable> tempDisList = new ArrayList<>(disposableList);
            for (Disposable disposable:tempDisList)
            {
                // Only UiDisposable entries react to stop; other disposables are left alone until
                // destroy.
                if(disposable instanceof UiDisposable)
                {
                    UiDisposable uiDisposable = (UiDisposable)disposable;
                    uiDisposable.stopDisposable();
                }
            }
        }catch (Exception e)
        {

        }
    }

    private HybridMediaController mHybridMediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Until this runs, the media controller is null and the lifecycle methods skip forwarding.
     */
    protected void onCreateHybridMediaController(View contentView, String url, String oss_test, String videoId,
                                                 String videoReportUrl) {
        mHybridMediaController = new HybridMediaControllerV2Impl(this, contentView, url, oss_test, videoId,
                videoReportUrl);
    }

    public HybridMediaController webMediaController() {
        return mHybridMediaController;
    }

    protected final void hideMediaController() {
        if (mHybridMediaController != null)
            mHybridMediaController.hideUI();
    }

    public void openVideoPanel(String url, String startTime, String videoId, String videoType, int courseId, int courseLevel, boolean isFull, boolean isAuto, boolean isLoop, boolean hangUp, String callbackId) {
        // videoId becomes a flag that is true only for the exact text "enable"; "abc" or null
        // gives false.
        HybridVideoActivity.start(this , url , startTime , TextUtils.equals(videoId, "enable") , videoType , courseId , courseLevel , isFull , isAuto , isLoop , hangUp , callbackId);
    }

    /**
     * Empty hook for subclasses that load pages.
     */
    public void loadWebView(PageOption option) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mHybridMediaController != null)
            mHybridMediaController.onStart();
    }

    /**
     * 检查是否存在有导航栏的机型
     */
    protected boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        try {
            Resources rs = context.getResources();
            // An id of 0 means the framework resource was not found, so the result stays false.
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            }
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                // The system property overrides the resource: "1" gives false, "0" gives true, and
                // any other value keeps the resource result. If this lookup fails, the resource
                // result is kept; a failure in the outer block returns false.
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                if ("1".equals(navBarOverride)) {
                    hasNavigationBar = false;
                } else if ("0".equals(navBarOverride)) {
                    hasNavigationBar = true;
                }
            } catch (Exception e) {

            }
        } catch (Exception e) {
            return false;
        }
        return hasNavigationBar;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mHybridMediaController != null)
            mHybridMediaController.onStop();
        onDisposableStop();
    }

    /**
     * Subclasses override this to choose the first flag passed to showNetwrokError in onResume.
     */
    protected boolean isShowNetworkErrorExit()
    {
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (!NetworkUtil.isNetworkConnected(this)) {
            // When offline, the account sync and the media resume are both skipped.
            showNetwrokError(isShowNetworkErrorExit(), Boolean.TRUE);
        } else {
            AccountManager.getInstance().autoAsync();
            if (mHybridMediaController != null)
                mHybridMediaController.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHybridMediaController != null)
            mHybridMediaController.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposables are released first, then the controller is hidden, destroyed and nulled so
        // that later null checks skip it.
        onDisposable();
        hideMediaController();
        if (mHybridMediaController != null) {
            mHybridMediaController.onDestroy();
            mHybridMediaController = null;
        }
    }

}
