/*
 * Adapts the Zego live-room SDK to the AiMediaEngine contract and routes SDK callbacks to the
 * listeners and AiModule supplied by the base class. initEngine applies the global settings,
 * creates the ZegoLiveRoom and requests initialisation; onInitSDK, on code 0, sets up audio
 * processing, recording and every callback that this engine registers in its success path.
 * loginRoom leads to onLoginCompletion, which sets the shared mLoginRoomed flag, plays the
 * remembered stream and retries failed logins. Outgoing room messages go through SendTask, with
 * onSendRoomMessage doing the actual send and retrying. Many callbacks re-post work to the UI
 * thread through Lite.task, and dispose tears all of this down.
 */
package com.quavovo.ailive.engine.impl;

import android.app.Service;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.account.AccountItem;
import com.ralberen.kernel.env.EnvMode;
import com.ralberen.kernel.util.L;
import com.quavovo.ailive.engine.AiMediaEngine;
import com.quavovo.ailive.engine.SendTask;
import com.quavovo.ailive.engine.ZegoMsg;
import com.quavovo.ailive.engine.listener.OnPlayStateListener;
import com.quavovo.ailive.engine.listener.OnZegoRoomUserListener;
import com.quavovo.ailive.engine.listener.ZegoPhoneStateListener;
import com.quavovo.ailive.hybrid.listener.OnAudioFrameListener;
import com.quavovo.ailive.hybrid.listener.OnAudioRecordListener;
import com.quavovo.ailive.hybrid.listener.OnRoomMessageListener;
import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiError;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.task.AudioFrameTask;
import com.zego.zegoavkit2.mediaside.ZegoMediaSideInfo;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoCustomCommandCallback;
import com.zego.zegoliveroom.callback.im.IZegoRoomMessageCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoAudioFrame;
import com.zego.zegoliveroom.entity.ZegoAudioRecordConfig;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoExtPrepSet;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.prisavex.framework.Lite;
import org.prisavex.framework.rtm.MediaUid;

public class ZeGoEngineImpl extends AiMediaEngine {

    /**
     * Created in initEngine and installed through the static ZegoLiveRoom.setSDKContext; dispose
     * disposes it and sets both it and the static context back to null.
     */
    private SDKContextExImpl sdkContextEx;
    private ZegoLiveRoom mSDKEngine;
    /**
     * True only between an onLoginCompletion with code 0 and the next logoutRoom or failed login.
     * isLoginRoom, enableSendRoomMessage and startPlayingStream all read it.
     */
    private AtomicBoolean mLoginRoomed;
    /**
     * Null until buildSendTask succeeds. While it is set, sendRoomMessage queues through it and
     * failed sends are re-queued on it. dispose nulls it, so retries from late send callbacks are
     * dropped.
     */
    private SendTask mSendTask;
    /**
     * Counts loginRoom calls since the last logoutRoom, and onLoginCompletion retries only while
     * it is below 3. Trace: first call makes it 1, then retries make it 2 and 3, and a third
     * failure stops, so there are three attempts per round.
     */
    private int mLoginRoomCount;
    /**
     * Built in onInitSDK as unencoded 16000 Hz mono. Its rate and channel count also fill the
     * audio record config.
     */
    private ZegoExtPrepSet mZegoExtPrepSet;
    /**
     * Set at the start of dispose. The login retry checks it both before posting and inside the
     * posted Runnable, so a retry queued before dispose and run after it does nothing.
     */
    private boolean mDispose;
    /**
     * Created in onInitSDK with this engine as its callback; dispose detaches the callback and
     * drops it.
     */
    ZegoMediaSideInfo mZegoMediaSideInfo;
    /**
     * Shared instance from ZegoSoundLevelMonitor.getInstance. Its callback is set in onInitSDK and
     * cleared in dispose.
     */
    private ZegoSoundLevelMonitor mZegoSoundLevelMonitor;

    /**
     * Set by startPlayingStream or, on login, to the last stream in the room's list.
     * setRemoteVolume and onVideoSizeChangedTo compare against it.
     */
    private String playingStreamID;
    /**
     * View passed with startPlayingStream. It is used again when onLoginCompletion starts playback
     * and is cleared in dispose.
     */
    private Object playingStreamView;
    /**
     * Set when startCamera publishes, so that stopCamera calls stopPublishing only after a publish
     * was started.
     */
    private boolean mStartPublishing;
    private ZegoPhoneStateListener mPhoneStateListener;

    /**
     * Only resets state; no SDK object exists until initEngine runs, and every method that touches
     * mSDKEngine needs that call first.
     */
    public ZeGoEngineImpl() {
        this.mLoginRoomed = new AtomicBoolean(false);
        this.sdkContextEx = null;
        this.mSendTask = null;
        this.mLoginRoomCount = 0;
        this.mDispose = false;
    }

    /**
     * Static ZegoLiveRoom settings (context, environment, user, audio device mode) are applied
     * before the instance is created and initSDK is called. initSDK returns at once; its outcome
     * arrives in onInitSDK.
     */
    @Override
    public void initEngine(AiData data) {
        L.i("MediaEngine", "initEngine");
        sdkContextEx = new SDKContextExImpl();
        ZegoLiveRoom.setSDKContext(sdkContextEx);
        // When the mode is neither test nor production, setTestEnv is not called and the SDK keeps
        // its own default.
        if (EnvMode.isEnvTest()) {
            ZegoLiveRoom.setTestEnv(true);
            L.i("MediaEngine", "setTestEnv=true");
        } else if (EnvMode.isEnvProduction()) {
            ZegoLiveRoom.setTestEnv(false);
            L.i("MediaEngine", "setTestEnv=false");
        }
        String userID = MediaUid.mediaUID();
        AccountItem account = AccountCompat.getAccountItem();
        // With no account item the nickname falls back to the media user ID, so setUser always
        // gets a name.
        String nickName = account != null ? account.getNickname() : userID;
        ZegoLiveRoom.setUser(userID, nickName);
        ZegoLiveRoom.setAudioDeviceMode(4);
        mSDKEngine = new ZegoLiveRoom();
        // appID stays 0 when zogoAppId is null or not a number (for example "abc" throws
        // NumberFormatException, which is caught). signKey stays null when zegoAppSign is absent,
        // and initSDK still runs with these values.
        long appID = 0;
        byte[] signKey = null;
        if (data.zogoAppId != null) {
            try {
                appID = Long.parseLong(data.zogoAppId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (data.zegoAppSign != null) {
            signKey = data.zegoAppSign;
        }
        mSDKEngine.initSDK(appID, signKey, this);
        // The phone listener and the send task are set up straight after the init request, without
        // waiting for onInitSDK.
        regisgerPhoneCallingListener();
        buildSendTask();
    }

    /**
     * Builds the task only when none exists, so repeated calls keep the first one. Any Exception
     * or OutOfMemoryError is swallowed, and if construction fails mSendTask stays null and
     * sendRoomMessage sends directly.
     */
    private void buildSendTask() {
        L.i("MediaEngine", "buildSendTask");
        try {
            if (mSendTask == null) {
                mSendTask = new SendTask();
                mSendTask.setOnSendMessageListener(this);
                mSendTask.start();
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
    }

    /**
     * The listener wraps mSDKEngine, so this must run after the engine is created, as it does in
     * initEngine. It subscribes to call-state changes only.
     */
    private void regisgerPhoneCallingListener() {
        mPhoneStateListener = new ZegoPhoneStateListener(mSDKEngine);
        TelephonyManager tmMgr = (TelephonyManager) CoreKit.getContext().getSystemService(Service.TELEPHONY_SERVICE);
        tmMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Stops call-state updates with LISTEN_NONE, then disposes the wrapper and drops the
     * reference.
     */
    private void unregisgerPhoneCallingListener() {
        TelephonyManager tmMgr = (TelephonyManager) CoreKit.getContext().getSystemService(Service.TELEPHONY_SERVICE);
        tmMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mPhoneStateListener != null) {
            mPhoneStateListener.dispose();
        }
        mPhoneStateListener = null;
    }

    /**
     * Sets up the preview on the given view at a fixed ROTATION_90 app orientation. With
     * publishStream it starts publishing under getStreamID() and records that in mStartPublishing.
     * Encode and capture resolution are both 480x360, applied before startPreview, and the
     * publisher callback is registered last.
     */
    @Override
    public void startCamera(Object previewTextureView, boolean publishStream) {
        L.i("MediaEngine", "startCamera");
        ZegoAvConfig config = new ZegoAvConfig(5);
        mSDKEngine.setPreviewView(previewTextureView);
        mSDKEngine.setPreviewViewMode(1);
        mSDKEngine.setAppOrientation(Surface.ROTATION_90);
        if (publishStream) {
            mSDKEngine.startPublishing(getStreamID(), "title", 0);
            mStartPublishing = true;
        }

        config.setVideoEncodeResolution(480, 360);
        config.setVideoCaptureResolution(480, 360);
        mSDKEngine.setAVConfig(config);
        mSDKEngine.startPreview();
        mSDKEngine.setZegoLivePublisherCallback(this);
    }

    /**
     * Does nothing when initEngine never created the engine. Otherwise it stops publishing only if
     * startCamera published, then stops the preview.
     */
    @Override
    public void stopCamera() {
        L.i("MediaEngine", "stopCamera");
        if (mSDKEngine != null) {
            if (mStartPublishing) {
                mSDKEngine.stopPublishing();
            }
            mSDKEngine.stopPreview();
        }
    }

    /**
     * Reports the flag set by onLoginCompletion; it reads false while a login is still pending.
     */
    @Override
    public boolean isLoginRoom() {
        return mLoginRoomed.get();
    }

    /**
     * Sending is allowed exactly when the room login has succeeded, using the same flag as
     * isLoginRoom.
     */
    @Override
    public boolean enableSendRoomMessage() {
        return mLoginRoomed.get();
    }

    /**
     * The counter is raised before every attempt, including retries from onLoginCompletion. The
     * result comes back through onLoginCompletion.
     */
    @Override
    public void loginRoom() {
        L.i("MediaEngine", "loginRoom");
        ++mLoginRoomCount;
        mSDKEngine.loginRoom(getRoomId(), 1, this);
    }

    /**
     * Resets the attempt counter so the next loginRoom gets a fresh three tries. It clears the
     * login flag at once rather than waiting for any callback.
     */
    @Override
    public void logoutRoom() {
        L.i("MediaEngine", "logoutRoom");
        mLoginRoomCount = 0;
        mSDKEngine.logoutRoom();
        mLoginRoomed.set(false);
    }

    /**
     * Performs the SDK send for a queued ZegoMsg. sendCount is raised first, and a failure
     * re-queues the message on either path: a false result from sendRoomMessage or a non-zero
     * error code in its callback. Both paths require sendCount below 5. Trace: attempts make the
     * count 1 to 5, and at 5 the check 5 < 5 fails, so there are at most five attempts.
     */
    @Override
    public void onSendRoomMessage(final ZegoMsg msg) {
        L.i("MediaEngine", "onSendRoomMessage->t=", msg.msgType, ",c=", msg.msgCategory, ",content=", msg.content);
        ++msg.sendCount;
        boolean result = mSDKEngine.sendRoomMessage(msg.msgType, msg.msgCategory, msg.content, new IZegoRoomMessageCallback() {
            @Override
            public void onSendRoomMessage(int errorCode, String roomID, long messageID) {
                L.i("MediaEngine", "onSendRoomMessage->errorCode=", errorCode, ",roomID=", roomID, ",messageID=",
                                messageID);
                // The null check drops the retry once dispose has quit and cleared the task.
                if (errorCode != 0 && msg.sendCount < 5 && mSendTask != null) {
                    mSendTask.postMessage(msg);
                }
            }
        });
        if (!result && msg.sendCount < 5) {
            if (mSendTask != null) {
                mSendTask.postMessage(msg);
            }
        }
        L.i("MediaEngine", "onSendRoomMessage-result>", result);
    }

    /**
     * Queues through SendTask when it exists, which gives retry. Otherwise it sends once directly,
     * and the callback only logs the outcome.
     */
    @Override
    public void sendRoomMessage(final int msgType, final int msgCategory, final String content) {
        L.i("MediaEngine", "sendRoomMessage->t=", msgType, ",c=", msgCategory, ",content=", content);
        if (mSendTask != null) {
            mSendTask.postMessage(msgType, msgCategory, content);
        } else {
            boolean result = mSDKEngine.sendRoomMessage(msgType, msgCategory, content, new IZegoRoomMessageCallback() {
                @Override
                public void onSendRoomMessage(int errorCode, String roomID, long messageID) {
                    L.i("MediaEngine", "onSendRoomMessage->errorCode=", errorCode, ",roomID=", roomID, ",messageID=",
                                    messageID);
                }
            });
            L.i("MediaEngine", "sendRoomMessage-result->", result);
        }

    }

    /**
     * Sends one custom command to the given users; the result is only logged and there is no
     * retry.
     */
    @Override
    public void sendCustomCommand(ZegoUser[] userList, String content) {
        L.i("MediaEngine", new String[]{"sendCustomCommand->", Arrays.toString(userList), ",content=", content});
        mSDKEngine.sendCustomCommand(userList, content, new IZegoCustomCommandCallback() {
            @Override
            public void onSendCustomCommand(int errorCode, String roomID) {
                L.i("MediaEngine", "onSendCustomCommand->code=", errorCode, ",roomId=", roomID);
            }
        });
    }

    /**
     * Always remembers the stream and view. Playback starts now only when already logged in;
     * otherwise onLoginCompletion starts it with the same view mode after a successful login.
     */
    @Override
    public void startPlayingStream(String streamID, Object streamView) {
        L.i("MediaEngine", "startPlayingStream");
        this.playingStreamID = streamID;
        this.playingStreamView = streamView;
        if (mLoginRoomed.get()) {
            mSDKEngine.startPlayingStream(playingStreamID, playingStreamView);
            mSDKEngine.setViewMode(2, playingStreamID);
        }
    }

    /**
     * Passes through to the SDK and returns its result.
     */
    @Override
    public boolean enableSpeaker(boolean open) {
        L.i("MediaEngine", "enableSpeaker->", open);
        return mSDKEngine.enableSpeaker(open);
    }

    /**
     * Sets the overall play volume through the SDK and returns its result. setRemoteVolume instead
     * targets only the remembered stream.
     */
    @Override
    public boolean setPlayVolume(int volume) {
        L.i("MediaEngine", "setPlayVolume->", volume);
        return mSDKEngine.setPlayVolume(volume);
    }

    /**
     * Applies only to the remembered stream and is skipped when none is set. It returns true in
     * every case, without the SDK's result.
     */
    @Override
    public boolean setRemoteVolume(final int volume) {
        L.i("MediaEngine", "setRemoteVolume");
        if (!TextUtils.isEmpty(playingStreamID)) {
            mSDKEngine.setPlayVolume(volume, playingStreamID);
        }
        return true;
    }


    /**
     * Every login result, including 0, is passed to module.error.onCallError first. On success the
     * loop overwrites playingStreamID per stream, so the last one wins: streams A then B leaves B.
     * A null list keeps any ID from startPlayingStream. Playback then uses playingStreamView,
     * which is null if startPlayingStream never ran. A JSON command with type "201" is posted to
     * module.route and the heartbeat starts.
     */
    @Override
    public void onLoginCompletion(int errorCode, ZegoStreamInfo[] listStream) {
        AiModule module = getAiModule();
        module.error.onCallError(errorCode);
        if (errorCode == 0) {
            mLoginRoomed.set(true);
            L.i("MediaEngine", new String[]{"onLoginCompletion->login room ok roomId:", getRoomId()});
            if (listStream != null) {
                for (ZegoStreamInfo info : listStream) {
                    L.i("MediaEngine", "onLoginCompletion->Info streamID=", info.streamID, ",userID=",
                            info.userID, ",userName", info.userName, ",streamNID=", info.streamNID);
                    playingStreamID = info.streamID;
                }
            }
            if (!TextUtils.isEmpty(playingStreamID)) {
                mSDKEngine.startPlayingStream(playingStreamID, playingStreamView);
                mSDKEngine.setViewMode(2, playingStreamID);
            }
            JSONObject msg = new JSONObject();
            msg.put("type", "201");
            module.route.postCallReceiveCommand(msg);
            startHeartbeat();
        } else {
            // On failure a retry is posted to the UI thread, within the three-attempt limit of
            // mLoginRoomCount and only while not disposed.
            mLoginRoomed.set(false);
            L.i("MediaEngine", "onLoginCompletion->login room error, stateCode : ", errorCode);
            if (!mDispose && mLoginRoomCount < 3) {
                Lite.task.ui(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDispose) {
                            loginRoom();
                        }
                    }
                });
            }
        }
    }


    /**
     * Teardown order: mark as disposed, log out, turn off audio frames and unregister the phone
     * listener. Then, if the engine exists, stop camera and publishing, detach the side-info and
     * sound-level callbacks, clear the IM, room and publisher callbacks and call unInitSDK before
     * stopping the send task. The static SDK context is cleared last, and any exception from that
     * is swallowed.
     */
    @Override
    public void dispose() {
        super.dispose();
        mDispose = true;
        logoutRoom();
        setEnableAudioFrame(false);
        L.i("MediaEngine", "dispose");
        unregisgerPhoneCallingListener();
        if (mSDKEngine != null) {
            stopCamera();
            if (mZegoMediaSideInfo != null) {
                mZegoMediaSideInfo.setZegoMediaSideCallback(null);
                mZegoMediaSideInfo = null;
            }
            if (mZegoSoundLevelMonitor != null) {
                mZegoSoundLevelMonitor.setCallback(null);
                mZegoSoundLevelMonitor = null;
            }
            mSDKEngine.setZegoIMCallback(null);
            mSDKEngine.setZegoRoomCallback(null);
            mSDKEngine.setZegoLivePublisherCallback(null);
            mSDKEngine.unInitSDK();
            // Clearing the listener before quit stops the task from calling back into this engine.
            if (mSendTask != null) {
                mSendTask.setOnSendMessageListener(null);
                mSendTask.quit();
                mSendTask = null;
            }
            playingStreamView = null;
        }
        if (sdkContextEx != null) {
            sdkContextEx.dispose();
        }
        sdkContextEx = null;
        try {
            ZegoLiveRoom.setSDKContext(null);
        } catch (Exception e) {
        }
    }

    /**
     * On code 0 it marks the engine as initialised and configures the room and AEC, AGC and noise
     * suppression. It then builds the prep format, enables selected audio recording and registers
     * this engine as record, player, IM, room, audio-prep, side-info and sound-level callback
     * before initialising module audio. A non-zero code only clears the inited flag. Either way
     * the code is passed to error.onInitSDK when module and error exist.
     */
    @Override
    public void onInitSDK(int errorCode) {
        L.i("MediaEngine", "onInitSDK->", errorCode);
        if (errorCode == 0) {
            setZegoInited(true);
            mSDKEngine.setRoomConfig(true, true);
            mSDKEngine.enableAEC(true);
            mSDKEngine.enableAGC(true);
            mSDKEngine.setNoiseSuppressMode(1);
            mSDKEngine.enableAECWhenHeadsetDetected(true);

            mZegoExtPrepSet = new ZegoExtPrepSet();
            mZegoExtPrepSet.encode = false;
            mZegoExtPrepSet.sampleRate = 16000;
            mZegoExtPrepSet.channel = 1;
            mZegoExtPrepSet.samples = 0;

            ZegoAudioRecordConfig config = new ZegoAudioRecordConfig();
            config.sampleRate = mZegoExtPrepSet.sampleRate;
            config.channels = mZegoExtPrepSet.channel;
            config.mask = 4;
            mSDKEngine.enableSelectedAudioRecord(config);
            mSDKEngine.setZegoAudioRecordCallback(this);

            mSDKEngine.setZegoLivePlayerCallback(this);
            mSDKEngine.setZegoIMCallback(this);
            mSDKEngine.setZegoRoomCallback(this);
            // Frames in mZegoExtPrepSet's format arrive in onAudioPrep.
            mSDKEngine.setAudioPrepCallback(this, mZegoExtPrepSet);

            mZegoMediaSideInfo = new ZegoMediaSideInfo();
            mZegoMediaSideInfo.setZegoMediaSideCallback(this);

            mZegoSoundLevelMonitor = ZegoSoundLevelMonitor.getInstance();
            mZegoSoundLevelMonitor.setCallback(this);
            getAiModule().audio.init();
        } else {
            setZegoInited(false);
        }
        if (getAiModule() != null) {
            AiError err = getAiModule().error;
            if (err != null) {
                err.onInitSDK(errorCode);
            }
        }
    }

    /**
     * Passes every play state code to the module's error handler, with no filtering.
     */
    @Override
    public void onPlayStateUpdate(int stateCode, String streamID) {
        L.i("MediaEngine", "onPlayStateUpdate stateCode=", stateCode, " streamID=", streamID);
        getAiModule().error.onCallError(stateCode);
    }

    /**
     * Only quality value 3 reports poor network; other values are just logged.
     */
    @Override
    public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality streamQuality) {
        L.i2("MediaEngine", "onPlayQualityUpdate->streamID=", streamID, ",quality=", streamQuality.quality, ",pktLostRate=",
                streamQuality.pktLostRate);
        AiModule aiModule = getAiModule();
        if (aiModule != null && streamQuality.quality == 3) {
            aiModule.error.onPoorNetwork();
        }
    }

    /**
     * After a 1000 ms delay on the UI thread it reports the remote play state as false. This
     * happens only if the stream still matches playingStreamID when the Runnable runs, since the
     * ID is read then; TextUtils.equals also accepts nulls.
     */
    @Override
    public void onVideoSizeChangedTo(final String streamID, int width, int height) {
        L.i("MediaEngine", "onVideoSizeChangedTo streamID=", streamID, ",width=", width, ",height=", height);
        Lite.task.uiTime(1000, new Runnable() {
            @Override
            public void run() {
                OnPlayStateListener listener = getOnPlayStateListener();
                if (listener != null) {
                    if (TextUtils.equals(streamID, playingStreamID)) {
                        listener.onRemotePlayStateUpdate(false);
                    }
                }
            }
        });
    }


    /**
     * The type comes from getIntFrom. Types 1001 and 1002 are decoded with getStringFrom and sent
     * to onRecvMediaSideInfo and onRecvMixStreamUserData. Any other type skips the first 5 bytes
     * and decodes the rest in the platform default charset. Example: dataLen 12 gives 7 bytes,
     * indexes 5 to 11. Reads use absolute indexes, so the buffer position is ignored. With no
     * listener the payload is not decoded.
     */
    @Override
    public void onRecvMediaSideInfo(String streamID, ByteBuffer data, int dataLen) {
        L.i("MediaEngine", "onRecvMediaSideInfo streamID=", streamID, ",dataLen=", dataLen);
        int type = getIntFrom(data, dataLen);
        OnRoomMessageListener listener = getOnRoomMessageListener();
        if (listener != null) {
            if (1001 == type) {
                String msg = getStringFrom(data, dataLen);
                listener.onRecvMediaSideInfo(streamID, msg);
                L.i("MediaEngine", new String[]{"onRecvMediaSideInfo data=", msg});
            } else if (1002 == type) {
                String msg = getStringFrom(data, dataLen);
                listener.onRecvMixStreamUserData(streamID, msg);
                L.i("MediaEngine", new String[]{"onRecvMediaSideInfo data=", msg});
            } else {
                int newLen = dataLen - 5;
                byte[] b = new byte[newLen];
                for (int i = 0; i < newLen; i++) {
                    b[i] = data.get(i + 5);
                }
                String msg = new String(b);
                listener.onRecvMediaSideInfo(streamID, msg);
                L.i("MediaEngine", new String[]{"onRecvMediaSideInfo data=", msg});
            }
        }
    }

    /**
     * Big-room messages are only logged and are not forwarded.
     */
    @Override
    public void onRecvBigRoomMessage(String roomId, ZegoBigRoomMessage[] list) {
        L.i("MediaEngine", new String[]{"onRecvBigRoomMessage->roomId=", roomId});
    }

    /**
     * The listener is taken on the callback thread and called later on the UI thread. If none is
     * set when messages arrive, they are dropped.
     */
    @Override
    public void onRecvRoomMessage(final String roomID, final ZegoRoomMessage[] listMsg) {
        L.i("MediaEngine", new String[]{"onRecvRoomMessage->roomId=", roomID});
        final OnRoomMessageListener call = getOnRoomMessageListener();
        if (call != null) {
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    call.onNewMessage(roomID, listMsg);
                }
            });
        }
    }


    /**
     * Only logs the room session ID and room ID.
     */
    @Override
    public void onRoomInfoUpdated(ZegoRoomInfo roomInfo, String roomID) {
        L.i("MediaEngine", "onRoomInfoUpdated->roomId=", roomInfo.roomSessionID, " roomID=", roomID);
    }

    /**
     * Forwarded right away on the callback thread, unlike room messages, which go to the UI
     * thread.
     */
    @Override
    public void onUpdateOnlineCount(String roomID, int count) {
        L.i("MediaEngine", "onUpdateOnlineCount->roomId=", roomID, " onlineCount=", count);
        OnZegoRoomUserListener call = getOnZegoRoomUserListener();
        if (call != null) {
            call.onUpdateOnlineCount(roomID, count);
        }
    }

    /**
     * Forwards the user list and update type right away on the callback thread.
     */
    @Override
    public void onUserUpdate(ZegoUserState[] listUser, int updateType) {
        L.i("MediaEngine", "onUserUpdate->updateType=", updateType, ",list=", Arrays.toString(listUser));
        OnZegoRoomUserListener call = getOnZegoRoomUserListener();
        if (call != null) {
            call.onUserUpdate(listUser, updateType);
        }
    }

    /**
     * Kick-outs are only logged; login state is not changed here.
     */
    @Override
    public void onKickOut(int reason, String roomID, String customReason) {
        L.i("MediaEngine", "onKickOut");
    }

    /**
     * Only logged; mLoginRoomed is left unchanged.
     */
    @Override
    public void onDisconnect(int errorCode, String roomID) {
        L.i("MediaEngine", "onDisconnect");
    }

    /**
     * Hides the connection error shown by onTempBroken.
     */
    @Override
    public void onReconnect(int errorCode, String roomID) {
        L.i("MediaEngine", "onReconnect");
        AiModule module = getAiModule();
        if (module != null) {
            module.error.dismissConnectError();
        }
    }

    /**
     * Only error code 50001010 shows the connection error; other codes are just logged.
     */
    @Override
    public void onTempBroken(int errorCode, String roomID) {
        L.i("MediaEngine", "onTempBroken->roomID=", roomID, ",errorCode=", errorCode);
        AiModule module = getAiModule();
        if (module != null) {
            if (errorCode == 50001010) {
                module.error.showConnectError();
            }
        }
    }

    @Override
    public void onStreamUpdated(int type, ZegoStreamInfo[] listStream, String roomId) {
        L.i("MediaEngine", "onStreamUpdated");
    }

    @Override
    public void onStreamExtraInfoUpdated(ZegoStreamInfo[] listStream, String roomId) {
        L.i("MediaEngine", "onStreamExtraInfoUpdated");
    }

    /**
     * Delivered on the UI thread, with the listener taken when the command arrives.
     */
    @Override
    public void onRecvCustomCommand(final String userID, final String userName, final String content, String roomId) {
        L.i("MediaEngine", "onRecvCustomCommand");
        final OnRoomMessageListener call = getOnRoomMessageListener();
        if (call != null) {
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    call.onNewCommandMessage(userID, userName, content);
                }
            });
        }
    }


    /**
     * Always returns the SDK's frame unchanged, so these listeners observe audio but do not alter
     * it. While audio frames are enabled, a copy goes to both listeners only if a frame listener
     * exists. While disabled, it goes to the record listener alone. Each copy carries the frame
     * fields and a duplicate() of the buffer, so the SDK's buffer position is not moved. bufLen
     * bytes are converted to an array before posting AudioFrameTask to the UI thread.
     */
    @Override
    public ZegoAudioFrame onAudioPrep(ZegoAudioFrame zegoAudioFrame) {
        if (isEnableAudioFrame()) {
            OnAudioFrameListener audioFrameListener = getOnAudioFrameListener();
            OnAudioRecordListener audioRecordListener = getOnAudioRecordListener();
            if (audioFrameListener != null) {
                ZegoAudioFrame frame = new ZegoAudioFrame();
                frame.frameType = zegoAudioFrame.frameType;
                frame.samples = zegoAudioFrame.samples;
                frame.bytesPerSample = zegoAudioFrame.bytesPerSample;
                frame.channels = zegoAudioFrame.channels;
                frame.sampleRate = zegoAudioFrame.sampleRate;
                frame.timeStamp = zegoAudioFrame.timeStamp;
                frame.configLen = zegoAudioFrame.configLen;
                frame.bufLen = zegoAudioFrame.bufLen;
                frame.buffer = zegoAudioFrame.buffer.duplicate();
                byte[] data = AiMediaEngine.toByte(frame.buffer, zegoAudioFrame.bufLen);
                Lite.task.ui(new AudioFrameTask(audioFrameListener, audioRecordListener, frame.sampleRate, frame.channels, frame.bytesPerSample, data));
            }
        } else {

            OnAudioRecordListener audioRecordListener = getOnAudioRecordListener();
            if (audioRecordListener != null) {
                ZegoAudioFrame frame = new ZegoAudioFrame();
                frame.frameType = zegoAudioFrame.frameType;
                frame.samples = zegoAudioFrame.samples;
                frame.bytesPerSample = zegoAudioFrame.bytesPerSample;
                frame.channels = zegoAudioFrame.channels;
                frame.sampleRate = zegoAudioFrame.sampleRate;
                frame.timeStamp = zegoAudioFrame.timeStamp;
                frame.configLen = zegoAudioFrame.configLen;
                frame.bufLen = zegoAudioFrame.bufLen;
                frame.buffer = zegoAudioFrame.buffer.duplicate();
                byte[] data = AiMediaEngine.toByte(frame.buffer, zegoAudioFrame.bufLen);
                Lite.task.ui(new AudioFrameTask(null, audioRecordListener, frame.sampleRate, frame.channels, frame.bytesPerSample, data));
            }

        }
        return zegoAudioFrame;
    }

    /**
     * Per-stream sound levels are ignored.
     */
    @Override
    public void onSoundLevelUpdate(ZegoSoundLevelInfo[] zegoSoundLevelInfo) {

    }

    /**
     * Forwards the capture sound level on the callback thread when a frame listener is set.
     */
    @Override
    public void onCaptureSoundLevelUpdate(ZegoSoundLevelInfo zegoSoundLevelInfo) {
        L.i2("MediaEngine", "onCaptureSoundLevelUpdate");
        OnAudioFrameListener audioFrameListener = getOnAudioFrameListener();
        if (audioFrameListener != null) {
            audioFrameListener.onSoundLevel(zegoSoundLevelInfo);
        }
    }


    /**
     * Publish state changes are only logged.
     */
    @Override
    public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo) {
        L.i("MediaEngine", "onPublishStateUpdate");
    }

    @Override
    public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
        L.i("MediaEngine", "onJoinLiveRequest");
    }

    /**
     * Publish quality is only logged.
     */
    @Override
    public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality) {
        L.i("MediaEngine", "onPublishQualityUpdate");
    }

    /**
     * After a 1000 ms delay on the UI thread it reports the local play state as false, with no
     * check on size values.
     */
    @Override
    public void onCaptureVideoSizeChangedTo(int width, int height) {
        L.i("MediaEngine", "onCaptureVideoSizeChangedTo->width=", width, ",height=", height);
        Lite.task.uiTime(1000, new Runnable() {
            @Override
            public void run() {
                OnPlayStateListener listener = getOnPlayStateListener();
                if (listener != null) {
                    listener.onLocalPlayStateUpdate(false);
                }
            }
        });
    }

    @Override
    public void onCaptureVideoFirstFrame() {
        L.i("MediaEngine", "onCaptureVideoFirstFrame");
    }

    @Override
    public void onCaptureAudioFirstFrame() {
        L.i("MediaEngine", "onCaptureAudioFirstFrame");
    }


    /**
     * Forwards recorded audio on the callback thread. The type argument is not passed on.
     */
    @Override
    public void onAudioRecordCallback(byte[] data, int sampleRate, int channelCount, int bytesPerSample, int type) {
        OnAudioRecordListener listener = getOnAudioRecordListener();
        if (listener != null) {
            listener.onAudioRecordFrame(data, sampleRate, channelCount, bytesPerSample);
        }
    }


    /**
     * Invitations to join live are ignored.
     */
    @Override
    public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {

    }

    @Override
    public void onRecvEndJoinLiveCommand(String fromUserID, String fromUserName, String roomID) {

    }

    /**
     * Network quality reports are ignored.
     */
    @Override
    public void onNetworkQuality(String userID, int txQuality, int rxQuality) {
    }

}
