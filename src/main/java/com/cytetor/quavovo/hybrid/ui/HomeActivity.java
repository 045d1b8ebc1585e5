package com.cytetor.quavovo.hybrid.ui;

import android.Manifest;
import android.graphics.Color;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cytetor.live.util.LiveCompat;
import com.cytetor.record.UploadCompat;
import com.cytetor.quavovo.appbuilder.InitTask;
import com.cytetor.quavovo.appbuilder.JSBridgeProvider;
import com.cytetor.quavovo.hybrid.presenter.HomePresenter;
import com.cytetor.quavovo.queue.BatteryAlert;
import com.cytetor.quavovo.queue.ContactAlert;
import com.cytetor.quavovo.queue.NotificationAlert;
import com.cytetor.quavovo.queue.SysWinAlert;
import com.cytetor.quavovo.queue.TodoAlert;
import com.cytetor.quavovo.queue.VersionAlert;
import com.ralberen.CoreKit;
import com.ralberen.common.base.BaseFragmentActivity;
import com.ralberen.common.network.NetworkStatus;
import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.common.util.sys.NetworkUtil;
import com.ralberen.core.h5app.HybridAppManager;
import com.ralberen.core.util.HomeCompat;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.clean.PresenterCompat;
import com.ralberen.kernel.clean.UserPresenter;
import com.ralberen.kernel.dialog.queue.DialogListManager;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.permission.OnFinishListener;
import com.ralberen.kernel.permission.PermissionCompat;
import com.ralberen.kernel.task.ErrorNetTask;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.ALSCompat;

import drl.arch.hybrid.cordova.WebSettingsCompat;
import drl.arch.voice.util.VoiceTask;

import java.io.File;
import java.util.List;

import me.weyye.hipermission.PermissionItem;

import org.prisavex.framework.Lite;
import org.prisavex.framework.nano.FileNano;
import org.prisavex.framework.push.Push;
import org.prisavex.framework.util.SystemUtil;

public class HomeActivity extends BaseFragmentActivity implements NetworkStatus.NStatusListener, OnFinishListener {

    private String TAG = "HomeActivity";
    /**
     * Ensures the debug FileNano is created at most once per activity instance, and only if its
     * constructor does not throw.
     */
    private boolean startFileNano = false;

    protected UserPresenter basePresenter;

    private DialogListManager mDialogPresenter;

    /**
     * Task
     **/
    private ErrorNetTask errorNetTask;

    boolean startUITask = Boolean.FALSE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        L.i(TAG, "onCreate savedInstanceState:", savedInstanceState);

        //5.0设置状态栏与页面颜色一致的方法
        Window window = getWindow();
        // From Lollipop on, content is laid out behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        /**
         * 正式搭建 P 层，基于 presenter.getLayoutId 搭建Activity
         */
        if (basePresenter == null) {
            // The presenter is built first, because its getLayoutId decides the content view.
            basePresenter = new HomePresenter(this);
        }

        // 设置APP内容显示View
        setContentView(basePresenter.getLayoutId());

        // H5 APP 加载器启动
        HybridAppManager.install();
        // These steps run only when the activity is recreated from saved state.
        if (savedInstanceState != null) {
            JSBridgeProvider.registerApi();
            //清理常驻通知栏
            LiveCompat.clearNotification(this);
            HybridAppManager.getInstance().runAsynTime();
            Lite.task.ui(new InitTask(true));
        }
        HomeCompat.setHome(Boolean.TRUE);

        buildToolbar();
        getToolbarHelper().hideBack();
        getToolbarHelper().hide();

        mDialogPresenter = new DialogListManager();
        // 处理各 P 层逻辑 - 创建 P 层
        basePresenter.create(savedInstanceState);

        NetworkStatus.getInstance().addNStatusListener(this);

        L.i(TAG, "onCreate");

        //非深色模式下的三星设备将导航栏设为黑色
        boolean navEnable = ActivityUtil.isDarkModeStatus(CoreKit.getContext());
        String phone = SystemUtil.getDeviceName();
        if (Boolean.FALSE == navEnable && phone.indexOf("samsung") > -1) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        if (CoreKit.isDebug() && !startFileNano) {
            try {
                new FileNano();
                startFileNano = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UploadCompat.makeRecordScreenCache(40L);
        L.i("Env", CoreKit.buildAppAgent());
        L.i("userAgent", CoreKit.getUserAgent());
        // Passes this activity, which implements OnFinishListener, so the permission flow can call
        // onCallFinish.
        sendCheckPermissions(this);
    }

    @Override
    protected List<PermissionItem> buildCheckPermissions() {
        return PermissionCompat.check(CoreKit.getContext());
    }

    @Override
    public void logoutAccount() {
        L.i(TAG, "logoutAccount");
        WebSettingsCompat.synUserCookies();
        if (null != basePresenter) {
            basePresenter.logout();
        }
        if (mDialogPresenter != null && startUITask) {
            mDialogPresenter.addTask(new TodoAlert(this, true));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i(TAG, "onPause");
        if (null != basePresenter) {
            basePresenter.pause();
        }
        if (mDialogPresenter != null) {
            mDialogPresenter.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i(TAG, "onResume->", HomeCompat.isTodoChange());
        if (mDialogPresenter != null) {
            if (HomeCompat.isTodoChange()) {
                HomeCompat.setTodoChange(Boolean.FALSE);
                if (startUITask && AccountCompat.isLogin()) {
                    mDialogPresenter.addTask(new TodoAlert(this, false));
                }
            }
            mDialogPresenter.resume();
        }
        // When offline, the network error is shown and the presenter is not resumed. When online,
        // push is bound to the account if push is initialised, not yet bound, and the account is
        // non-empty.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showNetwrokError(Boolean.FALSE, Boolean.TRUE);
        } else {
            if (Push.checkInit()) {
                if (!Push.getInstance().isBindAccount() && !TextUtils.isEmpty(AccountCompat.getAccount())) {
                    Push.getInstance().bindAccount(AccountCompat.getAccount());
                }
            }
            if (null != basePresenter) {
                basePresenter.resume();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key moves the task to the background, so the activity and its web page are kept
        // rather than finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        L.i(TAG, "onSaveInstanceState");
        // The presenter writes into a new Bundle, and that Bundle is what goes to the superclass.
        Bundle presenterBundle = new Bundle();
        if (null != basePresenter) {
            basePresenter.onSaveInstanceState(presenterBundle);
        }
        super.onSaveInstanceState(presenterBundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        L.i(TAG, "onDestroy");

        // The field is cleared after destroy, so null checks in later callbacks such as
        // logoutAccount skip it.
        PresenterCompat.destroy(basePresenter);
        basePresenter = null;

        //NStatusListener.removeNStatusListener
        NetworkStatus.getInstance().removeNStatusListener(this);
    }

    /**
     * Debounces network changes. Each call removes the pending ErrorNetTask and schedules it again
     * 2500 ms later, so three changes within one second give a single run 2.5 s after the last
     * one.
     */
    @Override
    public void onNetworkStatus() {
        if (Lite.task != null) {
            if (errorNetTask != null) {
                Lite.task.uiRemove(errorNetTask);
            } else {
                errorNetTask = new ErrorNetTask(this);
            }
            Lite.task.uiTime(2500, errorNetTask);
        }
    }

    @Override
    public void clearDialogList() {
        super.clearDialogList();
        if (mDialogPresenter != null) {
            mDialogPresenter.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mDialogPresenter != null) {
            mDialogPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected boolean isDarkRefreshDialog() {
        return false;
    }

    /**
     * The startUITask guard makes the body run only on the first call that finds a dialog manager.
     */
    @Override
    public void onCallFinish() {
        //启动UI 相关的队列任务
        if (null != mDialogPresenter && !startUITask) {
            L.i(TAG, "uiModer start");
            //有写入权限时安装 HTTP 响应缓存
            try {
                // Installs an HTTP response cache only with write-storage permission and only if
                // none is installed. The limit is 512 * 1024 * 1024 = 536,870,912 bytes. Failures
                // are printed and do not stop the queue setup.
                if (SystemUtil.checkPermission(CoreKit.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (null == HttpResponseCache.getInstalled()) {
                        HttpResponseCache.install(
                                new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_HCACHE)),
                                512 * 1024 * 1024);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            startUITask = Boolean.TRUE;
            //添加版本更新检测
            mDialogPresenter.addFirstTask(new VersionAlert(this));
            //添加联系人备份
            mDialogPresenter.addTask(new ContactAlert(this));
            //启动应用需要申请权限的队列-待办
            if (AccountCompat.isLogin()) {
                mDialogPresenter.addTask(new TodoAlert(this, false));
            }
            //启动应用需要申请权限的队列-消息通知提醒
            mDialogPresenter.addTask(new NotificationAlert(this));
            //启动应用需要申请权限的队列-省电模式
            mDialogPresenter.addTask(new BatteryAlert(this));
            //启动应用需要申请权限的队列-系统权限
            mDialogPresenter.addTask(new SysWinAlert(this));
            //队列启动
            mDialogPresenter.startTask();

            //首页整体界面初始化事件
            HybridAppManager.getInstance().runAsynTime();
            //检测语音命令
            Lite.task.queueTask(new VoiceTask());
            // The permission event is reported only when an account item exists.
            if (AccountCompat.getAccountItem() != null) {
                ALSCompat.reportEvent(LogEventCompat.buildLogger("permission", null, LogEventCompat.buildPermission()));
            }
        }
    }
}
