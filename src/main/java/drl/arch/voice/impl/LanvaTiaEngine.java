/*
 * Implements VoiceEngine on top of the aiengine Engine. initEngine builds a creation config from
 * Config and extracted resource files, then creates the Engine asynchronously; on success it
 * stores the Engine and sets the init flag. Each session, whether microphone (recordStart) or
 * caller-fed PCM (recordStartFeed), disposes the previous listener, stores the new one, sets
 * record and starts the Engine with a per-request JSON config, passing itself as result listener.
 * Engine callbacks clear record and forward to the stored listener, start failures take the same
 * route, and a nested audio-focus helper stops a microphone session when focus is lost.
 */
package drl.arch.voice.impl;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.lanvatia.aiengine.AudioSrc;
import com.lanvatia.aiengine.Engine;
import com.lanvatia.aiengine.EvalResult;
import com.lanvatia.aiengine.EvalResultListener;
import com.lanvatia.aiengine.RetValue;
import com.ralberen.CoreKit;
import com.ralberen.kernel.account.AccountCompat;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.util.L;

import drl.arch.voice.Config;
import drl.arch.voice.OnVoiceListener;
import drl.arch.voice.VoiceEngine;
import drl.arch.voice.util.AIEngineHelper;
import drl.arch.voice.util.ProvisionCompat;
import drl.arch.voice.util.SpeechTime;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.prisavex.framework.push.Push;
import org.prisavex.framework.util.StringCompat;

/**
 * Lanvatia implementation. Only one OnVoiceListener is active at a time, and record tracks whether a
 * session is running.
 */
public class LanvaTiaEngine extends VoiceEngine implements EvalResultListener {

    /**
     * Null until Engine.create's success callback runs, and null again after onDestroy; the
     * record, feed and stop methods dereference it without a check, so isInit should be true
     * before they are called.
     */
    private Engine engine = null;

    /**
     * Maximum recording length in seconds for each coreType; recordStart multiplies it by 1000 to
     * get milliseconds.
     */
    private Map<String, Integer> maxDuration = new HashMap<>();

    /**
     * Set true by both start methods and cleared by the stop methods, by onError and by
     * onEvalResult; recordFeed and the focus helper both read it.
     */
    private AtomicBoolean record = new AtomicBoolean(false);

    private AudioFocusHelper mAudioFocusHelper;

    public LanvaTiaEngine() {
        mAudioFocusHelper = new AudioFocusHelper(this);

        maxDuration.put("en.word.score", 20);
        maxDuration.put("en.word.pron", 20);
        maxDuration.put("en.sent.score", 40);
        maxDuration.put("en.sent.pron", 40);
        maxDuration.put("en.pred.exam", 180);//3分钟
        maxDuration.put("en.sent.rec", 40);
        maxDuration.put("en.sent.recscore", 40);
        maxDuration.put("en.scne.exam", 120);
        maxDuration.put("en.prtl.exam", 120);
        maxDuration.put("en.asr.rec", 60);

        maxDuration.put("cn.word.raw", 20);
        maxDuration.put("cn.sent.raw", 40);
        maxDuration.put("cn.pred.raw", 300);//5分钟
        maxDuration.put("cn.rec.raw", 40);
        maxDuration.put("cn.recscore.raw", 40);
        maxDuration.put("cn.word.score", 20);
        maxDuration.put("cn.sent.score", 40);
        maxDuration.put("cn.pred.score", 300);//5分钟
        maxDuration.put("cn.sent.rec", 40);
        maxDuration.put("cn.sent.recscore", 40);
    }

    @Override
    public void initEngine() {
        initEngineAsynImpl();
    }

    private void initEngineAsynImpl() {
        JSONObject engineConf = buildConfig();
        // buildConfig and the provision check both use getContext(), so init(Context) must run
        // before initEngine.
        ProvisionCompat.checkProvision(getContext());
        L.i(TAG, "initEngine->" + engineConf.toString());
        Engine.create(getContext(), engineConf, new Engine.CreateCallback() {
            @Override
            public void onSuccess(Engine engine) {
                LanvaTiaEngine.this.engine = engine;
                setInit(true);
                L.i(TAG, "initEngine->create-onSuccess,info=", Engine.sdkInfo.toString());
            }

            @Override
            public void onFail(RetValue error) {
                // On failure the callback only clears the flag and logs errId and error; no retry
                // is made here.
                setInit(false);
                L.i(TAG, "initEngine->create-onFail->",
                        error.errId, ", ", error.error, " info=", Engine.sdkInfo.toString());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i(TAG, "onDestroy");
        // Each reference is nulled after it is released, so a repeated onDestroy skips each step.
        if (this.engine != null) {
            this.engine.destroy();
            this.engine = null;
            setInit(false);
        }

        if (mAudioFocusHelper != null) {
            mAudioFocusHelper.abandon();
            mAudioFocusHelper = null;
        }

        if (onVoiceListener != null) {
            onVoiceListener.dispose();
            onVoiceListener = null;
        }
    }

    /**
     * 构建引擎初始化配置
     */
    private JSONObject buildConfig() {
        Context mContext = getContext();
        JSONObject engineConfObj = new JSONObject();
        String provisionPath = AIEngineHelper.extractResourceOnce(mContext,
                "aiengine.provision", false);
        L.i(TAG, "provisionPath:" + provisionPath);
        //------------------配置参数----------------------
        String vadPath = AIEngineHelper.extractResourceOnce(
                mContext, "vad.0.12.20160802.bin", false);
        L.i(TAG, "vadPath:" + vadPath);
        // Any exception here is swallowed, and the partly filled object is still returned.
        try {
            engineConfObj.put("appKey", Config.APP_KEY);
            engineConfObj.put("secretKey", Config.APP_SECERT_KEY);
            engineConfObj.put("provision", provisionPath.toString());

            JSONObject vad = new JSONObject();
            vad.put("enable", 1);
            vad.put("res", vadPath);
            engineConfObj.put("vad", vad);

            JSONObject cloud = new JSONObject();
            cloud.put("enable", 1);
            engineConfObj.put("cloud", cloud);

        } catch (Exception localException) {
        }
        return engineConfObj;
    }

    /**
     * Builds the per-session start config: cloud evaluation, VAD with refDuration 100, a userId,
     * the audio format and the request block. Exceptions are printed, and the partial config is
     * returned.
     */
    private JSONObject buildVoiceConfig(String coreType, String refText, com.alibaba.fastjson.JSONObject param,
                                        int sampleRate, boolean isSaveTrace) {
        JSONObject voiceConfig = new JSONObject();
        try {
            /********* 设置输出接口 ********/
            voiceConfig.put("coreProvideType", "cloud"); // 使用云端评测

            /*************  vad参数  ************/
            JSONObject vad = new JSONObject();
            vad.put("vadEnable", 1);
            vad.put("refDuration", 100);
            voiceConfig.put("vad", vad);

            /*************  app信息  ************/
            String accountUid = AccountCompat.getAccountUid();
            // The device id is looked up only when Push reports that it is initialised; otherwise
            // null goes to StringCompat.string along with the account uid.
            String uuid = Push.checkInit() ? Push.getInstance().getDeviceId() : null;
            String userId = StringCompat.string(uuid, accountUid);
            JSONObject app = new JSONObject();
            app.put("userId", userId);
            voiceConfig.put("app", app);

            /************  录音数据音频信息  ***********/
            JSONObject audio = new JSONObject();
            // recordStart passes true, which fixes the format at 16000 Hz to match its
            // InnerRecorder; recordStartFeed passes false, and the sampleRate argument then
            // describes the fed PCM.
            if (isSaveTrace) {
                audio.put("audioType", "wav"); // 录音格式为wav
                audio.put("channel", 1); // 单声道
                audio.put("sampleBytes", 2); // 2 bytes
                audio.put("sampleRate", 16000); // 16k采样率
            } else {
                audio.put("audioType", "wav"); // 录音格式为wav
                audio.put("channel", 1); // 单声道
                audio.put("sampleBytes", 2);
                audio.put("sampleRate", sampleRate);
            }
            voiceConfig.put("audio", audio);

            /************  request请求 *************/
            JSONObject request = new JSONObject();
            request.put("coreType", coreType);
            request.put("accent", 1);
            request.put("refText", refText);
            request.put("rank", 100); // 满分是100
            request.put("attachAudioUrl", 1); // 是否返回录音存储url
            // Caller params are copied after the defaults, so a key such as coreType or rank in
            // param overrides them; each value is read with getString, and pairs with an empty key
            // or value are skipped.
            if (null != param) {
                for (String key : param.keySet()) {
                    String value = param.getString(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        request.put(key, value);
                    }
                }
            }
            voiceConfig.put("request", request);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return voiceConfig;
    }

    /*** 开始录音,参数(string coretype ,要测评的文本或者是参照文本(RefText)，相关参数params）*/
    @Override
    public void recordStart(String coreType, String refText, com.alibaba.fastjson.JSONObject param,
                            OnVoiceListener onVoiceListener) {

        L.i(TAG, "recordStart->old state=", record.get());
        // The earlier listener is disposed before the new one is stored, so a replaced caller gets
        // no later callbacks.
        disposeListener();

        this.onVoiceListener = onVoiceListener;

        // record goes true before the engine starts, so an immediate start failure routed through
        // onStartError sets it back to false.
        this.record.set(true);

        //请求音频焦点
        mAudioFocusHelper.request();

        JSONObject voiceConfig = buildVoiceConfig(coreType, refText, param, 16000, true);

        StringBuilder tokenIdBuilder = new StringBuilder();
        L.i(TAG, "recordStart->tokenId=", tokenIdBuilder,
                " new state=", record.get());


        // Duration in ms is the text estimate or, when that is 0 or less, the coreType maximum. An
        // estimate of 2000 ms or less gets app_vox_time seconds added (1 is the fallback
        // argument), and the sum is capped at the maximum. Example for en.sent.score (40 s): an
        // estimate of 3 s gives min(3000, 40000) = 3000; an estimate of 1 s gives 1000 + 1000 =
        // 2000; an estimate of 0 gives 40000.
        int maxTimeSec = getMaxDuration(coreType);
        // The cast applies to textTime's result before the multiplication by 1000, so any
        // fractional part is dropped.
        int timeSec = (int) SpeechTime.textTime(refText) * 1000;
        if (timeSec <= 0) {
            timeSec = maxTimeSec > 0 ? maxTimeSec * 1000 : maxTimeSec;
        }

        maxTimeSec = maxTimeSec > 0 ? maxTimeSec * 1000 : maxTimeSec;

        int delayTimeSec = timeSec > 2000 ? 0 : ApolloCompat.readConfInt("app_vox_time", 1) * 1000;
        timeSec += delayTimeSec;
        timeSec = Math.min(timeSec, maxTimeSec);

        AudioSrc.InnerRecorder recorder = new AudioSrc.InnerRecorder();
        recorder.recordParam.sampleBytes = 2;
        recorder.recordParam.sampleRate = 16000;
        recorder.recordParam.duration = timeSec; // record duration, unit is ms
        // Each session writes its trace to a new file in recordPath named by System.nanoTime(), so
        // successive starts do not overwrite each other.
        recorder.recordParam.saveFile = new File(getRecordPath(), String.valueOf(System.nanoTime())); // save trace file

        L.i(TAG, "recordStart-textDuration->" + timeSec + ",maxDuration=" + maxTimeSec);
        // Passing this as the listener routes results to onEvalResult and onError below; a nonzero
        // errId becomes an onError call right away.
        RetValue startResult = engine.start(getContext(), recorder, tokenIdBuilder, voiceConfig, this);
        L.i(TAG, "recordStart->error=" + startResult.toString());
        if (startResult.errId != 0) {
            onStartError(startResult);


        }
    }

    /**
     * Called by AudioFocusHelper when focus is lost; it has the same effect as recordStop.
     */
    private void stopAiEngine() {
        L.i(TAG, "stopAiEngine");
        RetValue result = engine.stop();
        L.i(TAG, "stopAiEngine->result=" + result.toString());
        this.record.set(false);
    }

    @Override
    public void recordStop() {
        L.i(TAG, "recordStop-> state=", record.get());
        // record is cleared whatever the RetValue says, and the RetValue is only logged.
        RetValue result = engine.stop();
        this.record.set(false);
        L.i(TAG, "recordStop->result=" + result.toString(),
                " state=", record.get());
    }

    private OnVoiceListener onVoiceListener;

    private void disposeListener() {
        if (onVoiceListener != null) {
            onVoiceListener.dispose();
            onVoiceListener = null;
        }
    }

    // feed
    @Override
    public void recordStartFeed(String coreType, String refText, com.alibaba.fastjson.JSONObject param,
                                OnVoiceListener onVoiceListener) {
        // Feed session: the caller pushes PCM through recordFeed and ends the session with
        // recordStopFeed; no audio focus is requested and no trace file is set.
        L.i(TAG, "recordStartFeed->state=", record.get());

        disposeListener();

        this.onVoiceListener = onVoiceListener;

        this.record.set(true);

        JSONObject voiceConfig = buildVoiceConfig(coreType, refText, param, 16000, false);

        StringBuilder tokenIdBuilder = new StringBuilder();
        L.i(TAG, "recordStartFeed->tokenId", tokenIdBuilder,
                " new state=", record.get());

        // With OuterFeed as the source, audio reaches the Engine only through recordFeed's
        // engine.feed calls.
        AudioSrc.OuterFeed outerFeed = new AudioSrc.OuterFeed();
        RetValue result = engine.start(getContext(), outerFeed, tokenIdBuilder, voiceConfig, this);
        if (result.errId != 0) {
            onStartError(result);

        }
    }

    /**
     * A failed start ends the session as onError does, with the error as the result text.
     */
    private void onStartError(RetValue result) {
        JSONObject error = new JSONObject();
        try {
            error.put("errId", result.errId);
            error.put("error", result.error);
        } catch (Exception localException) {
        }
        onError(null, new EvalResult(EvalResult.TYPE_JSON, error.toString().getBytes()));
    }

    @Override
    public RetValue recordStopFeed() {
        // Returns the Engine's stop status to the caller, and clears record even when stop reports
        // an error.
        RetValue result = this.engine.stop();
        this.record.set(false);
        return result;
    }

    @Override
    public RetValue recordFeed(byte[] buffer, int size) {
        // Returns null without touching the Engine when no session is active, including after a
        // result or error has arrived, so callers must handle a null RetValue.
        if (!this.record.get()) {
            return null;
        }
        L.i2(TAG, "recordFeed++", size);
        RetValue result = this.engine.feed(buffer, size);
        L.i2(TAG, "recordFeed--", result.errId);
        return result;
    }


    /**
     * Binary results, sound intensity and other events are only logged and are not forwarded to
     * the OnVoiceListener.
     */
    @Override
    public void onBinResult(String tokenId, EvalResult binResult) {
        L.i2(TAG, "onBinResult->", binResult);
    }

    @Override
    public void onSoundIntensity(String tokenId, EvalResult result) {
        L.i2(TAG, "onSoundIntensity->", result);
    }

    @Override
    public void onError(String tokenId, EvalResult evResult) {
        // record is cleared before forwarding, so any later recordFeed call is dropped;
        // onEvalResult below ends the session the same way.
        record.set(false);
        L.i(TAG, "onError->", evResult);

        if (onVoiceListener != null) {
            onVoiceListener.onError(tokenId, evResult);
        }
    }

    @Override
    public void onEvalResult(String tokenId, EvalResult result) {
        record.set(false);
        L.i2(TAG, "onEvalResult->", result.text());
        if (onVoiceListener != null) {
            onVoiceListener.onEvalResult(tokenId, result);
        }
    }

    /**
     * VAD events are ignored.
     */
    @Override
    public void onVad(String tokenId, EvalResult evResult) {
    }

    @Override
    public void onOther(String tokenId, EvalResult evResult) {
        L.i(TAG, "onOther->", evResult);
    }


    /**
     * Requests GAIN on STREAM_MUSIC when a microphone session starts, and stops that session when
     * focus is lost permanently or transiently.
     */
    private final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
        private LanvaTiaEngine lanvaTiaEngine;
        private AudioManager audio;
        private boolean mAudioFocus;

        public AudioFocusHelper(LanvaTiaEngine lanvaTiaEngine) {
            this.lanvaTiaEngine = lanvaTiaEngine;
            this.audio = (AudioManager) CoreKit.getContext().getSystemService(Context.AUDIO_SERVICE);
        }

        public boolean request() {
            mAudioFocus = audio.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            return mAudioFocus;
        }

        /**
         * Clears both references after giving up focus, so later focus callbacks fail the null
         * check and cannot stop a session.
         */
        public void abandon() {
            if (audio != null) {
                audio.abandonAudioFocus(this);
            }

            audio = null;
            lanvaTiaEngine = null;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK 播放短暂性新闻时压低背景音
            // AUDIOFOCUS_LOSS_TRANSIENT 暂时失去AudioFocus，并会很快再次获得
            L.i(TAG, StringCompat.string("onAudioFocusChange-->", focusChange));
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Only a running session is stopped, and a loss while idle changes nothing;
                    // CAN_DUCK falls through with no action, so the session keeps running.
                    if (lanvaTiaEngine != null && lanvaTiaEngine.record !=null && lanvaTiaEngine.record.get()) {
                        lanvaTiaEngine.stopAiEngine();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
            }
        }
    }

    /**
     * Returns the seconds configured for coreType, or -1 when coreType is null, empty or not in
     * the map.
     */
    private int getMaxDuration(String coreType) {
        if (TextUtils.isEmpty(coreType)) {
            return -1;
        }

        Integer time = maxDuration.get(coreType);
        if (null == time) {
            return -1;
        }

        return time;
    }
}
