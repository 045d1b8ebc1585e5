/*
 * Hosts a live audio/video session screen and hands its lifecycle to a MediaPresenter named in the
 * launching intent, or to LivePresenter. Static flags coordinate launches across instances.
 * openSession and incomingSession clear needFinish before starting the activity, onCreate finishes
 * at once if it is still set, and finish or destroyState put all four flags back to idle. The
 * presenter reports connection and UI state back through the State callbacks. A session counter
 * lets onDestroy of an older instance skip the shared teardown once a newer instance exists.
 */
package com.cytetor.live.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cytetor.live.IMFactoryCompat;
import com.cytetor.live.R;
import com.cytetor.live.listener.HeadSetPlugReceiver;
import com.cytetor.live.listener.LivePhoneStateListener;
import com.cytetor.live.module.State;
import com.cytetor.live.presenter.LivePresenter;
import com.cytetor.live.presenter.MediaPresenter;
import com.cytetor.live.quick.pad.TipsEventManager;
import com.cytetor.live.state.LiveStateCompat;
import com.cytetor.live.util.LiveCompat;
import com.cytetor.rtc.SoundPlayer;
import com.cytetor.rtc.compat.BluetoothCompat;
import com.ralberen.CoreKit;
import com.ralberen.common.base.BaseFragmentActivity;
import com.ralberen.kernel.action.CoreAction;
import com.ralberen.kernel.clean.PresenterCompat;
import com.ralberen.kernel.compat.ClearDiskTask;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.permission.PermissionLiveCompat;
import com.ralberen.kernel.util.L;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.analytics.event.impl.LessonEvent;
import com.quavovo.dialog.VolumeDialog;

import java.util.List;

import me.weyye.hipermission.PermissionItem;

import org.prisavex.framework.Lite;
import org.prisavex.framework.push.Push;
import org.prisavex.framework.rtm.RTSDataInfo;
import org.prisavex.framework.util.StringCompat;

public class EngineActivity extends BaseFragmentActivity implements State {
    public static final String KEY_RTS_DATA = "KEY_RTS_DATA";
    public static final String KEY_SOURCE = "KEY_SOURCE";
    public static final String KEY_INCOMING = "KEY_INCOMING";
    public static final String KEY_PRESENTER = "KEY_UI_PRESENTER";//定义页面中控管理类型
    public static final String KEY_UID = "KEY_UID";
    public static final String KEY_CLASS_ROOM = "KEY_CLASS_ROOM";
    public static final String KEY_CHANNEL_ID = "KEY_CHANNEL_ID";
    /**
     * Values for the source argument of incomingSession, stored under KEY_SOURCE; FROM_INTERNAL
     * evaluates to 1.
     */
    public static final int FROM_BROADCAST_RECEIVER = 0;
    public static final int FROM_INTERNAL = FROM_BROADCAST_RECEIVER + 1;

    /**
     * True means the activity was not launched through openSession or incomingSession, and
     * onCreate finishes it immediately. finish and destroyState set it back to true, so every
     * launch has to clear it again.
     */
    private static boolean needFinish = true;
    private static boolean RTS_CREATE_UI = false;
    /**
     * True from onCreate until finish or destroyState. While it is set, incomingSession ignores
     * new sessions and onStop posts the ongoing notification.
     */
    private static boolean isBusy = false;
    private static boolean RTS_CONNECTED = false;
    /**
     * Each onCreate stores the next counter value in mSessionId. For example, a second instance
     * created before the first is destroyed gets 2, so the first one's onDestroy compares 1 with 2
     * and leaves the static flags and shared modules alone. An instance that finishes early in
     * onCreate keeps -1, which never matches.
     */
    private static int sSessionId = 0;
    private int mSessionId = -1;

	String TAG = "EngineActivity";
    private AudioManager localAudioManager;
    /**
     * Set only after registerReceiver succeeds, so destroyReceiver never unregisters a receiver
     * that was not registered.
     */
    boolean mReceiverTag = false;
    private VolumeDialog volumeDialog;
    private boolean finishFlag = false;
    private HeadSetPlugReceiver mHeadSet = null;

    private State state;
    private MediaPresenter mBasePresenter;
    private LivePhoneStateListener livePhoneStateListener;
    private String mLessonId;
    /**
     * Limits onEndLesson to one report per instance; onDestroy resets it.
     */
    private int endLessonCount = 0;
    /**
     * 0 before the first permission check and 2 after it, so only the first checkPermission call
     * can build the list with the video type 1.
     */
    private int checkVideoPermissionCount = 0;

    /**
     * 从外部打开连麦
     *
     * @param act
     */
    public static void openSession(final Activity act) {
        // Relaunches only while a connection is active; otherwise nothing starts and needFinish
        // keeps its value.
        final boolean connecting = EngineActivity.isRTS_CONNECTED();
        if (connecting) {
            needFinish = false;
            Intent intent = new Intent(act, EngineActivity.class);
            act.startActivity(intent);
        }
        L.i("EngineActivity", "openSession");
    }

    /**
     * 推送拉起连麦页
     *
     * @param activity
     * @param source
     * @param clazz
     */
    public static void incomingSession(Context activity, RTSDataInfo info,
                                       int source, Class<?> clazz) {
        if (isBusy) {
            L.i("EngineActivity", "close session");
            return;
        }
        // Must be cleared before startActivity, or the new instance's onCreate would finish
        // immediately.
        needFinish = false;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.setClass(activity, EngineActivity.class);
        // NEW_TASK lets a non-activity context start the screen. SINGLE_TOP sends a repeat launch
        // to onNewIntent, which only calls super and leaves getIntent() unchanged.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_RTS_DATA, info);
        intent.putExtra(KEY_INCOMING, true);
        intent.putExtra(KEY_SOURCE, source);
        if (clazz != null) {
            intent.putExtra(KEY_PRESENTER, clazz.getName());
        }
        activity.startActivity(intent);
        L.i("EngineActivity", "startEngineActivity");
    }

    public synchronized static boolean isRtsCreateUI() {
        return RTS_CREATE_UI;
    }

    public final static boolean isRTS_CONNECTED() {
        if (RTS_CONNECTED) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needFinish) {
            L.i("EngineActivity", "onCreate->finish");
            finish();
            return;
        }
        L.i(TAG, "onCreate+++");
        // Counter and flags are claimed only after the needFinish gate, so a rejected launch does
        // not mark the app busy.
        mSessionId = ++sSessionId;
        RTS_CREATE_UI = true;
        isBusy = true;
        state = this;
        localAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Pausing other audio needs localAudioManager, which is why it is assigned just above.
        pauseAudio();
        BluetoothCompat.disableBluetooth();

        boolean speakphone = localAudioManager.isSpeakerphoneOn();
        boolean wiredHeadSet = localAudioManager.isWiredHeadsetOn();
        L.i(TAG, StringCompat.string("isWiredHeadsetOn=", wiredHeadSet, ",isSpeakerphoneOn=", speakphone, ",appInfo=",
                CoreKit.getVersionName(), "/", CoreKit.getVersionCode()));

        String Presenter = getIntent().getStringExtra(KEY_PRESENTER);
        Class<?> clazz = null;
        try {
            // no presenter name given: fall back to LivePresenter below
            if (Presenter != null) {
                clazz = Class.forName(Presenter);
                L.i(TAG, StringCompat.string("Presenter=", clazz.getName()));
            }
        } catch (ClassNotFoundException e) {
        }
        // If the named class cannot be instantiated, mBasePresenter stays null and init() below
        // throws a NullPointerException. An unknown class name, by contrast, leaves clazz null and
        // falls back to LivePresenter.
        if (mBasePresenter == null) {
            if (clazz != null) {
                try {
                    mBasePresenter = (MediaPresenter) clazz.newInstance();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            } else {
                mBasePresenter = new LivePresenter();
            }
            // The presenter gets this activity as its State callback before create runs, and
            // LiveStateCompat.install is placed between those two calls.
            mBasePresenter.init(this, state);
        }
        LiveStateCompat.install();
        mBasePresenter.create(savedInstanceState);
        try {
            mHeadSet = new HeadSetPlugReceiver();
            IntentFilter headFilter = new IntentFilter();
            headFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            // Bluetooth headset connection changes arrive alongside wired plug events, so the same
            // receiver sees both.
            headFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            //监听手机耳机插入拔出和蓝牙耳机接入广播
            registerReceiver(mHeadSet, headFilter);
            mReceiverTag = true;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        livePhoneStateListener = new LivePhoneStateListener();
        LiveCompat.clearTipsNotification();
        Push push = Push.getInstance();
        // The push channel stays closed for the whole session; destroyModular reopens it, but only
        // for the current session.
        if (push != null) {
            push.turnClosePushChannel();
            push.clearNotifications();
        }
        // Runs last because it asks the presenter created above whether video is in use.
        checkPermission();
        L.i(TAG, "onCreate---");
    }

    @Override
    protected boolean enableUiModeNight() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mBasePresenter != null) {
            mBasePresenter.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Push push = Push.getInstance();
        if (push != null) {
            push.clearNotifications();
        }
        LiveCompat.clearNotification(this);
        // Relies on onCreate having created the presenter.
        mBasePresenter.resume();
    	ALSCompat.reportEvent(LogEventCompat.buildLogger("permission", null, LogEventCompat.buildPermission()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isBusy) {
            if (!finishFlag) {
                // While a session is busy, leaving the screen posts a notification that leads back
                // to this activity.
                LiveCompat.showNotification(this, EngineActivity.class);
            }

        }
        mBasePresenter.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBasePresenter.pause();
    }

    @Override
    public void finish() {
        // Resets the static flags here as well as in onDestroy, so isBusy stops blocking
        // incomingSession as soon as finishing starts.
        if (mBasePresenter != null) {
            mBasePresenter.onActivityFinish();
        }
        RTS_CREATE_UI = false;
        RTS_CONNECTED = false;
        needFinish = true;
        isBusy = false;
        super.finish();
    }

	@Override
	public void onEndLesson(int onType) {
		if (endLessonCount > 0) return;
		endLessonCount++;
		LessonEvent ev = null;
		// The event code depends on the link state when the lesson ends. For example, an end with
		// onType 1 while connected builds LessonEvent(2, 1), and the same end while disconnected
		// builds (3, 1).
		if (RTS_CONNECTED) {
			ev = LessonEvent.build(2, onType);
		}else{
			ev = LessonEvent.build(3, onType);
		}
		ev.setLid(getLessonId());
		ALSCompat.reportEvent(LogEventCompat.buildLogger("lesson", null, ev.toJSONObject()));
	}

    void destroyPresenter() {
        L.i(TAG, StringCompat.string("destroyPresenter"));
        PresenterCompat.destroy(mBasePresenter);
        // Nulling the field makes the guarded callbacks, such as onConfigurationChanged and
        // onActivityResult, skip the presenter after teardown.
        mBasePresenter = null;
    }

    void destroyListener() {
        L.i(TAG, StringCompat.string("destroyListener"));
        if (livePhoneStateListener != null) {
            livePhoneStateListener.dispose();
            livePhoneStateListener = null;
        }
    }

    /**
     * Exceptions from unregistering are swallowed. mReceiverTag is cleared only when
     * unregisterReceiver returns normally.
     */
    void destroyReceiver() {
        L.i(TAG, StringCompat.string("destroyReceiver"));
        //解注册广播
        if (mReceiverTag) {
        	try {
				unregisterReceiver(mHeadSet);
                mReceiverTag = false;
                if (mHeadSet != null) mHeadSet.dispose();
                mHeadSet = null;
			} catch (Exception e) {
			}
        }
    }

    void destroyState() {
        L.i(TAG, StringCompat.string("destroyState"));
        RTS_CREATE_UI = false;
        RTS_CONNECTED = false;
        needFinish = true;
        isBusy = false;
    }

    void destroyModular() {
        L.i(TAG, StringCompat.string("destroyModular"));
        LiveCompat.clearNotification(this);
        Push push = Push.getInstance();
        if (push != null) {
            push.turnOpenPushChannel();
        }
        TipsEventManager.release();
        LiveStateCompat.destroy();
        localAudioManager = null;
        if (volumeDialog != null) {
            if (volumeDialog.isShowing()) {
                volumeDialog.dismiss();
            }
            volumeDialog = null;
        }
        // Does nothing unless IMFactoryCompat.initFactory has completed.
        IMFactoryCompat.unInitUI();
        state = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.i(TAG, "onDestroy++");
        try {
            if (isShowVolume()) {
                volumeDialog.dismiss();
            }
            if (volumeDialog != null) {
                volumeDialog = null;
            }
            // Only the most recently created instance resets static state and shared modules, so a
            // newer session is not torn down by an older one.
            boolean current = mSessionId == sSessionId;
            if (current) {
                destroyState();
            }
            destroyPresenter();
            destroyListener();
            destroyReceiver();
            if (current) {
                destroyModular();
                SoundPlayer.destroy();
            }
            // The end-lesson broadcast is sent on every destroy, whether or not this instance was
            // the current session.
            endLessonCount = 0;
            CoreAction.sendBroadcastSync(CoreAction.getActionEndLession());
            // Replacing the content with an empty View drops this activity's references to the old
            // view hierarchy.
            View view = new View(CoreKit.getContext());
            setContentView(view);
            Lite.task.post(new ClearDiskTask());
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.i(TAG, "onDestroy--");
        System.gc();
    }

    @Override
    public void logoutAccount() {
        // The presenter logs out before the base class handles the account logout.
        mBasePresenter.logout();
        super.logoutAccount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBasePresenter != null) {
            mBasePresenter.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mBasePresenter != null) {
            mBasePresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called by the presenter through State. The value feeds isRTS_CONNECTED, which openSession
     * and onEndLesson read.
     */
    @Override
    public void updateRtcState(boolean connected) {
        RTS_CONNECTED = connected;
    }

    @Override
    public void updateUiState(boolean state) {
        RTS_CREATE_UI = state;
    }

    @Override
    public void setLessonId(String lessonId) {
        mLessonId = lessonId;
    }

    @Override
    public String getLessonId() {
        return mLessonId;
    }

    private List<PermissionItem> checkPermissionList = null;

    /**
     * The RECORD_AUDIO check is only logged; the permissions actually requested come from the list
     * built here. For example, a video presenter on the first call moves the counter 0→1 and
     * builds the list with type 1, while any other case uses type 0. The counter is then set to 2.
     */
    void checkPermission() {
        Context act = CoreKit.getContext();
        int checkblock = ContextCompat.checkSelfPermission(act, Manifest.permission.RECORD_AUDIO);
        if (checkblock == PackageManager.PERMISSION_GRANTED) {
            L.i(TAG, "Permission-RecordAudio:OK");
        } else {
            L.i(TAG, "Permission-RecordAudio:FAIL");
        }
        int check_type = 0;
        if (mBasePresenter != null) {
            boolean enable = mBasePresenter.isVideo();
            if (enable && checkVideoPermissionCount == 0) {
                checkVideoPermissionCount = 1;
                check_type = checkVideoPermissionCount;
            }
        }
        checkPermissionList = PermissionLiveCompat.build(act, check_type);
        checkVideoPermissionCount = 2;
        sendCheckPermissions(null);
    }

    @Override
    protected List<PermissionItem> buildCheckPermissions() {
        // Returns the list stored by checkPermission, or null before that call.
        return checkPermissionList;
    }

	/**
	 * Broadcasts a pause command to music players and then requests audio focus. The null listener
	 * means later focus changes are not reported back.
	 */
	void pauseAudio() {
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		sendBroadcast(intent);
        //请求音频焦点
		localAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

    private boolean isShowVolume() {
        if (volumeDialog != null && volumeDialog.isShowing()) {
            return true;
        }

        return false;
    }

    /**
     * Back and Menu are consumed, so the hardware keys cannot leave the session screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs for both key-down and key-up, so one press of a volume key shows the dialog on down
        // and calls update on up. Mute is consumed so the system does not act on it.
        int KeyCode = event.getKeyCode();
        switch (KeyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!isShowVolume()) {
                    volumeDialog = new VolumeDialog(this);
                    volumeDialog.setAnimationEnable(true);
                    volumeDialog.setCancelable(true);
                    volumeDialog.setNegativeText(R.string.ok);
                    volumeDialog.show();
                } else {
                    if (volumeDialog != null) {
                        volumeDialog.update();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!isShowVolume()) {
                    volumeDialog = new VolumeDialog(this);
                    volumeDialog.setAnimationEnable(true);
                    volumeDialog.setCancelable(true);
                    volumeDialog.setNegativeText(R.string.ok);
                    volumeDialog.show();
                } else {
                    if (volumeDialog != null) {
                        volumeDialog.update();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return true;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

	@Override
	protected boolean isPauseClearToast() {
		return false;
	}

    @Override
    protected boolean onUiModeNightNo() {
        return true;
    }

    @Override
    protected boolean onUiModeNightYes() {
        return true;
    }
}
