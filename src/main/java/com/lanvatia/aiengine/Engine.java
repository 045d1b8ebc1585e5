/*
 * Wraps a native audio-evaluation engine behind a small call sequence. create builds the instance
 * on a new thread and answers through CreateCallback; after that, start, feed, stop, cancel and
 * destroy drive one evaluation at a time through the shared _curEval, all serialized on the
 * instance monitor. Each public step is appended to the LogUpper singleton, whose app key and
 * device ID are preset once per process. Static helpers read the device ID and obtain a serial
 * number through a native option call, caching it in a per-appKey file.
 */
package com.lanvatia.aiengine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.lanvatia.AIEngine;
import com.lanvatia.aiengine.inner.AILog;
import com.lanvatia.aiengine.inner.CommonSdk;
import com.lanvatia.aiengine.inner.ErrIdException;
import com.lanvatia.aiengine.inner.FUN;
import com.lanvatia.aiengine.inner.LogUpper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个 engine 实例仅支持同时做一路测评
 */
public final class Engine {
    /* Constants ************************************************************************************/
    /* 日志标识 */
    public static final String LOG_TAG = "lanvatia";

    /* SDK 信息 */
    public static final SdkInfo sdkInfo = SdkInfo.singleton();

    /* Interfaces ***********************************************************************************/
    public interface CreateCallback {
        /**
         * 创建 engine 成功回调
         *
         * @param obj {engine 对象}
         */
        void onSuccess(Engine obj);

        /**
         * 创建 engine 失败回调
         *
         * @param ret 失败原因
         * @see #create
         */
        void onFail(RetValue ret);
    }

    /* Static Members *******************************************************************************/
    private static boolean _LogUpperDidPreset = false;
    /**
     * Guards _LogUpperDidPreset, so that concurrent create calls preset LogUpper at most once.
     */
    private static final Object _LogUpperPresetLock = new Object();

    /* members **************************************************************************************/
    private final CommonSdk mInnerEgn = new CommonSdk();
    /**
     * Set by destroy so that a second destroy, including the one from finalize, skips the native
     * delete.
     */
    private boolean mDestroyed = false;

    /**
     * 当前在用的唯一的 eval 对象
     */
    Eval _curEval = null;

    /* interface ************************************************************************************/
    /**
     * new engine 对象
     */
    private Engine(Context context, String cfg) throws ErrIdException {
        // Only create calls this, on its worker thread. A null cfg passed to create arrives here
        // as null text and ends in onFail, and these checks keep null arguments away from the
        // native call.
        if (context == null)
            throw ErrIdException.e(900002, "the argument 'context' is null");
        if (cfg == null)
            throw ErrIdException.e(900002, "the argument 'cfg' is null");

        mInnerEgn.aiengine_new(cfg, context);
    }

    /**
     * create a new Engine
     *
     * @param context  {Android 的 Context}
     * @param cfg      {配置 JSON}
     * @param callback {异步创建回调}
     */
    public static void create(final Context context, final JSONObject cfg, final CreateCallback callback) {
        // A null cfg becomes null text and is logged as the literal "null".
        final String cfgText = cfg != null ? cfg.toString() : null;
        AILog.i(LOG_TAG, "Engine.create(): " + cfgText);

        // Runs on the caller's thread before the worker starts. Only the first create in the
        // process sets the LogUpper app key and device ID.
        _LogUpperPresetOnce(context, cfg);
        LogUpper.singleton().append("Engine.create", cfgText == null ? "null" : cfgText);

        /* 设置 SDK 版本信息 */
        {
            // The version is set globally with handle 0 before the worker starts, so it is in
            // place before aiengine_new runs.
            byte[] buf = sdkInfo.version.getBytes(Charset.forName("UTF-8"));
            AIEngine.aiengine_opt(0, AIEngine.AIENGINE_OPT_SET_VERSION_WRAP, buf, buf.length);
        }

        /* new engine */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both callbacks run on this new thread, not on the thread that called create.
                try {
                    byte[] buf = new byte[128];
                    AIEngine.aiengine_get_device_id(buf, context);
                    // The 128-byte buffer is decoded only up to the length FUN.strLen reports. The
                    // ID is only logged here.
                    String deviceId = new String(buf, 0, FUN.strLen(buf, buf.length), FUN.UTF8_CHARSET);
                    LogUpper.singleton().append("Before Engine.create", "deviceid :" + deviceId);

                    Engine egn = new Engine(context, cfgText);
                    AILog.i(LOG_TAG, "create engine success <" + egn.hashCode() + ">");

                    LogUpper.singleton().append("Engine.create_cb", "ok");

                    // The buffer from the first read is reused for a second read after the engine
                    // exists. Its first byte is cleared beforehand, and the result is logged under
                    // the same "Before Engine.create" label.
                    buf[0] = 0;
                    AIEngine.aiengine_get_device_id(buf, context);
                    deviceId = new String(buf, 0, FUN.strLen(buf, buf.length), FUN.UTF8_CHARSET);
                    LogUpper.singleton().append("Before Engine.create", "deviceid :" + deviceId);

                    if (callback != null)
                        callback.onSuccess(egn);
                } catch (ErrIdException err) {
                    // Only ErrIdException is turned into an onFail result, carrying its errId,
                    // message and cause.
                    RetValue ret = RetValue.err(err.errId, err.error, err.getCause());
                    AILog.e(LOG_TAG, "create engine fail: " + ret.toString());
                    LogUpper.singleton().append("Engine.create_cb", ret.toString());

                    if (callback != null)
                        callback.onFail(ret);
                }
            }
        }).start();
    }

    /**
     * The preset happens once per process. Because the flag is set even when cfg has no appKey, a
     * later create that does carry one won't update LogUpper.
     */
    private static void _LogUpperPresetOnce(Context context, JSONObject cfg) {
        LogUpper upper = LogUpper.singleton();
        synchronized (_LogUpperPresetLock) {
            if (!_LogUpperDidPreset) {
                try {
                    // A missing appKey leaves the app key unset. A non-string value throws
                    // JSONException, which is swallowed with the same result.
                    if (cfg != null && cfg.has("appKey"))
                        upper.setAppKey(cfg.getString("appKey"));
                } catch (JSONException ignored) {
                }

                // getDeviceId returns null when the native call fails, and that null is passed on
                // unchanged.
                upper.setDeviceId(getDeviceId(context));

                _LogUpperDidPreset = true;
            }
        }
    }

    /**
     * start engine
     *
     * @param appContext     {android.content.Context}
     * @param audioSrc       {音频源输入控制对象。默认：AudioSrc.OuterFeed}
     * @param outErr         {用于接收错误原因的缓冲区}
     * @param reqParam       {请求参数描述JSON}
     * @param evalResultLisn {用于接收引擎测评结果的监听器}
     * @return 错误符，errId 为 0 表示成功
     */
    public RetValue start(
            final Context appContext,
            AudioSrc audioSrc,
            StringBuilder outErr,
            JSONObject reqParam,
            final EvalResultListener evalResultLisn) {
        AILog.i(LOG_TAG, "Engine.start()");

        String reqParamText = reqParam != null ? reqParam.toString() : null;
        LogUpper.singleton().append("Engine.start", reqParamText == null ? "null" : reqParamText);

        synchronized (this) {
            // A new start is refused only while the current eval is neither stopped nor
            // terminated. So start, stop, start works without cancel, but two starts in a row
            // return an error.
            if (_curEval != null && !_curEval.isStopped() && !_curEval.isTerminated()) {
                RetValue ret = RetValue.err(900005, "don't call 'start' repeatedly");
                LogUpper.singleton().append("Engine.start_ret", ret.toString());
                return ret;
            }

            // Without an audio source the caller must push audio with feed; an InnerRecorder
            // source instead records on its own.
            if (audioSrc == null)
                audioSrc = new AudioSrc.OuterFeed();
            Eval eval;
            if (audioSrc instanceof AudioSrc.OuterFeed) {
                eval = new EvalByFeed(this);

            } else if (audioSrc instanceof AudioSrc.InnerRecorder) {
                eval = new EvalByRecord(this, (AudioSrc.InnerRecorder) audioSrc);

            } else {
                RetValue ret = RetValue.err(900002, "the argument 'audioSrc' is in invalid type");
                LogUpper.singleton().append("Engine.start_ret", ret.toString());
                return ret;
            }

            // The new eval starts before it is stored. On failure _curEval keeps its previous
            // value, which may be null.
            RetValue ret = eval.start(appContext, outErr, reqParam, evalResultLisn);
            if (ret.errId != 0) {
                LogUpper.singleton().append("Engine.start_ret", ret.toString());
                return ret;
            }

            // Only an eval that started successfully becomes current, and feed, stop and cancel
            // then act on it.
            _curEval = eval;

            // outErr may be null here; it is then logged as "null".
            LogUpper.singleton().append("Engine.start_ret", "ok " + outErr);
            return ret;
        }
    }

    /**
     * feed audio data to engine
     *
     * @param buf  {音频数据}
     * @param size (buf 的有效数据长度)
     * @return 错误符，errId 为 0 表示成功
     */
    public RetValue feed(byte[] buf, int size) {
        // Unlike the other calls, feed writes only to AILog and not to LogUpper.
        AILog.i(LOG_TAG, "Engine.feed()");

        synchronized (this) {
            // Before any successful start this returns an error. After stop, _curEval is still
            // set, so data goes to the stopped eval and that eval decides the result.
            if (_curEval == null) {
                return RetValue.err(900005, "don't call 'feed' before start ok");
            }

            // Holding the monitor keeps feed from interleaving with stop, cancel or destroy on the
            // same eval.
            return _curEval.feed(buf, size);
        }
    }

    /**
     * stop
     *
     * @return 错误符，errId 为 0 表示成功
     */
    public RetValue stop() {
        AILog.i(LOG_TAG, "Engine.stop()");
        LogUpper.singleton().append("Engine.stop", null);

        synchronized (this) {
            // stop before any successful start returns an error without touching the native
            // engine.
            if (_curEval == null) {
                RetValue ret = RetValue.err(900005, "don't call 'stop' before start ok");
                LogUpper.singleton().append("Engine.stop_ret", ret.toString());
                return ret;
            }

            // stop leaves _curEval in place. A later start is still allowed because it checks
            // isStopped.
            RetValue ret = _curEval.stop();
            if (ret.errId != 0) {
                LogUpper.singleton().append("Engine.stop_ret", ret.toString());
                return ret;
            }

            LogUpper.singleton().append("Engine.stop_ret", "ok");
            return ret;
        }
    }

    /**
     * cancel all tasks
     */
    public void cancel() {
        AILog.i(LOG_TAG, "Engine.cancel()");
        LogUpper.singleton().append("Engine.cancel", null);

        synchronized (this) {
            // With a current eval only that eval is cancelled, and clearing it makes feed and stop
            // fail until the next successful start. Without one, every task of the native engine
            // is cancelled.
            if (_curEval != null) {
                _curEval.cancel();
                _curEval = null;

            } else {
                mInnerEgn.aiengine_cancel_all();
            }

            LogUpper.singleton().append("Engine.cancel_ret", null);
        }
    }

    /**
     * dispose the engine
     */
    public void destroy() {
        AILog.i(LOG_TAG, "Engine.destroy()");
        LogUpper.singleton().append("Engine.destroy", null);

        synchronized (this) {
            // Running the body once prevents a double native delete. The logging and flush below
            // still run on every call.
            if (!mDestroyed) {
                AILog.i(LOG_TAG, "destroy engine <" + hashCode() + ">");
                // The current eval is cancelled and dropped before the native engine it was
                // created for is deleted.
                if (_curEval != null) {
                    _curEval.cancel();
                    _curEval = null;
                }

                mInnerEgn.aiengine_delete();

                mDestroyed = true;
            }

            LogUpper.singleton().append("Engine.destroy_ret", null);
            // Flushing here writes out the log entries collected up to and including destroy.
            LogUpper.singleton().flush();
        }
    }

    /* properties ***********************************************************************************/
    boolean isDestroyed() {
        return mDestroyed;
    }

    CommonSdk innerEgn() {
        return mInnerEgn;
    }

    /* Override Methods *****************************************************************************/

    @Override
    protected void finalize() throws Throwable {
        // Garbage collection of an unreleased engine destroys it. On an engine that is already
        // destroyed, this only logs and flushes again.
        destroy();

        super.finalize();
    }

    /* SDK SYSTEM ***********************************************************************************/

    /**
     * 设置 SDK 内部日志的输出文件
     *
     * @param file {日志文件}
     * @return 是否设置成功
     */
    public static boolean setLogFile(File file) {
        return AILog.setLogFile(file);
    }

    /**
     * 返回用 {@link #setLogFile} 接口设置的日志文件
     *
     * @return 设置的日志文件
     */
    public static File getLogFile() {
        return AILog.getLogFile();
    }

    /**
     * 返回设备的唯一标识字符串。获取失败时返回 null
     *
     * @param appCtx 上下文对象
     * @return 设备唯一标识字符串
     */
    public static String getDeviceId(Context appCtx) {
        int rc;

        byte[] buf = new byte[128];
        // The zeroed 128-byte buffer receives the ID, and decoding stops at the length FUN.strLen
        // reports.
        Arrays.fill(buf, (byte) 0);

        rc = AIEngine.aiengine_get_device_id(buf, appCtx);
        // Any non-zero native return code is treated as failure and yields null.
        if (rc != 0) {
            AILog.e(LOG_TAG, "getDeviceId: aiengine_get_device_id() rc: " + rc);
            return null;
        }

        String retval = new String(buf, 0, FUN.strLen(buf, buf.length), FUN.UTF8_CHARSET);

        AILog.i(LOG_TAG, "getDeviceId: " + retval);

        return retval;
    }

    /**
     * 获取设备序列号
     *
     * @param appCtx 上下文对象
     * @param input  输入 JSON OBJECT，{"appKey":"appkey字符串"}
     * @return 输出 JSON
     */
    public static JSONObject getSerialNumber(Context appCtx, JSONObject input) {

        // Output keys: "error" on failure, "serialNumber" for a cached value. A native result is
        // returned as parsed, with whatever keys it has.
        final String OUTPUT_ERROR = "error";

        final String OUTPUT_SERIAL_NUMBER = "serialNumber";

        final String INPUT_APPKEY = "appKey";

        LogUpper.singleton().append("Engine.getSerialNumber", input == null ? "null" : input.toString());

        // This runs before the null-input check, so even a null input triggers the device-ID read
        // when permission allows.
        forceCommonSdkPreGetDeviceId(appCtx);

        JSONObject output = new JSONObject();
        int rc;

        // On failure an {"error": ...} object is returned. null comes back only if putting that
        // key itself throws.
        if (input == null) {
            AILog.e(LOG_TAG, "getSerialNumber: error, the 'input' is null");
            try {
                output.put(OUTPUT_ERROR, "the 'input' is null");
                LogUpper.singleton().append("Engine.getSerialNumber_ret", output.toString() == null ? "null" : output.toString());
            } catch (JSONException ignored) {
                LogUpper.singleton().append("Engine.getSerialNumber_ret", output.toString() == null ? "null" : output.toString());
                return null;
            }
            return output;
        }

        // A missing appKey leaves this null, which makes both the cache read and the later save
        // find no file.
        String appKey = null;
        try {
            appKey = input.getString(INPUT_APPKEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String saved = _readSavedSerialNumber(appCtx, appKey);
        // A non-empty cached value skips the native call entirely. An empty or unreadable file
        // falls through to the native query.
        if (saved != null && !saved.isEmpty()) {
            try {
                output.put(OUTPUT_SERIAL_NUMBER, saved);
                AILog.i(LOG_TAG, "getSerialNumber: " + output.toString());
                LogUpper.singleton().append("Engine.getSerialNumber_ret", output.toString() == null ? "null" : output.toString());
            } catch (JSONException e) {
                AILog.e(LOG_TAG, "getSerialNumber: JSONException " + e.getMessage());
                LogUpper.singleton().append("Engine.getSerialNumber_ret", output.toString() == null ? "null" : output.toString());
                output = null;
            }
            return output;
        }

        String inputJSONText = null;
        try {
            // The input is serialized with an indent of 2.
            inputJSONText = input.toString(2);
        } catch (JSONException ignored) {
        }
        if (inputJSONText == null) {
            AILog.e(LOG_TAG, "getSerialNumber: error, encode 'input' to string fail");
            try {
                output.put(OUTPUT_ERROR, "encode 'input' to string fail");
                LogUpper.singleton().append("Engine.getSerialNumber_ret", output.toString() == null ? "null" : output.toString());
            } catch (JSONException ignored) {
                LogUpper.singleton().append("Engine.getSerialNumber_ret", output.toString() == null ? "null" : output.toString());
                return null;
            }
            return output;
        }
        byte[] buf = inputJSONText.getBytes(FUN.UTF8_CHARSET);

        {
            // The buffer has at least 4096 bytes and at least one more than the input, so a zero
            // byte always follows the copied text. For example, 100 input bytes give 4096 and 5000
            // give 5001. The native call writes its output into this same buffer.
            final byte[] _tmp = new byte[Math.max(4096, buf.length + 1)];
            Arrays.fill(_tmp, (byte) 0);
            System.arraycopy(buf, 0, _tmp, 0, buf.length);
            buf = _tmp;
        }

        // The return code is used as the output length, and a value of zero or below is treated as
        // failure.
        rc = AIEngine.aiengine_opt(0, AIEngine.AIENGINE_OPT_GET_SERIAL_NUMBER, buf, buf.length);
        // The logged text is bounded by both rc and FUN.strLen. Math.max(0, ...) keeps a negative
        // rc from producing a negative length.
        String opt_output = new String(buf, 0, Math.max(0, Math.min(rc, FUN.strLen(buf, buf.length))), FUN.UTF8_CHARSET);
        LogUpper.singleton().append("aiengine_opt_ret", opt_output);

        if (rc <= 0) {
            AILog.e(LOG_TAG, "getSerialNumber: error, aiengine_opt() rc: " + rc);
            try {
                output.put(OUTPUT_ERROR, "aiengine_opt() rc: " + rc);
                LogUpper.singleton().append("Engine.getSerialNumber_ret", output.toString() == null ? "null" : output.toString());
            } catch (JSONException ignored) {
                LogUpper.singleton().append("Engine.getSerialNumber_ret", output.toString() == null ? "null" : output.toString());
                return null;
            }
            return output;
        }

        // For example, with rc 40 and FUN.strLen returning 35, 35 bytes are decoded and then
        // trimmed. Text that is blank after trimming counts as an empty output.
        final String jstr = new String(buf, 0, Math.min(rc, FUN.strLen(buf, buf.length)), FUN.UTF8_CHARSET).trim();
        if (jstr.isEmpty()) {
            AILog.e(LOG_TAG, "getSerialNumber: error, aiengine_opt() output empty");
            try {
                output.put(OUTPUT_ERROR, "aiengine_opt() output empty");
                LogUpper.singleton().append("Engine.getSerialNumber_ret", output.toString() == null ? "null" : output.toString());
            } catch (JSONException ignored) {
                LogUpper.singleton().append("Engine.getSerialNumber_ret", output.toString() == null ? "null" : output.toString());
                return null;
            }
            return output;
        }

        try {
            // On success the native JSON object replaces output and is returned as is, even if it
            // has no serialNumber key.
            output = new JSONObject(jstr);

        } catch (JSONException e) {

            AILog.e(LOG_TAG, "getSerialNumber: error, aiengine_opt() output invalid json: " + jstr);
            try {
                output.put(OUTPUT_ERROR, "aiengine_opt() output invalid json");
                LogUpper.singleton().append("Engine.getSerialNumber_ret", output.toString() == null ? "null" : output.toString());
            } catch (JSONException ignored) {
                LogUpper.singleton().append("Engine.getSerialNumber_ret", output.toString() == null ? "null" : output.toString());
                return null;
            }
            return output;
        }

        // Only a present serialNumber is considered for saving. A save failure is logged only, and
        // the output is returned either way.
        try {
            if (output.has(OUTPUT_SERIAL_NUMBER)) {
                String sn = output.getString(OUTPUT_SERIAL_NUMBER);
                // this fixed serial number is never saved to file
                if (sn != null && !sn.equals("59e9-e290-2ee6-0048-4ba0")) {
                    // The file is null when appKey is null or blank, so nothing is cached in that
                    // case.
                    File file = _getSerialNumberSaveFile(appCtx, appKey);
                    if (file != null) {
                        try {
                            FUN.saveStringFile(file, sn);
                        } catch (IOException e) {
                            AILog.e(LOG_TAG, "save serialNumber fail: " + e.getMessage());
                        }
                    } else
                        AILog.e(LOG_TAG, "save serialNumber fail: file is null");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AILog.i(LOG_TAG, "getSerialNumber: " + output.toString());
        LogUpper.singleton().append("Engine.getSerialNumber_ret", output.toString() == null ? "null" : output.toString());

        return output;
    }

    private static void forceCommonSdkPreGetDeviceId(Context appCtx) {
        // Before Android M, dangerous permissions are granted at install, so the runtime check
        // only applies from M on.
        boolean alreadyGrantedReadPhoneState =
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        appCtx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (!alreadyGrantedReadPhoneState)
            return;

        // The device-ID buffer and return code are discarded; the call runs only when the
        // permission condition holds.
        byte[] buf = new byte[128];
        AIEngine.aiengine_get_device_id(buf, appCtx);
    }

    public static boolean clearSavedSerialNumber(Context appCtx, String appKey) {
        AILog.i(LOG_TAG, "clearSavedSerialNumber of appKey: " + appKey);

        File file = _getSerialNumberSaveFile(appCtx, appKey);
        // With no usable appKey or no saved file there is nothing to clear, and true is returned.
        // Otherwise the result of the file delete is returned.
        if (file == null || !file.exists())
            return true;

        return file.delete();
    }

    /**
     * Returns null for a null or blank appKey. External app storage is preferred when mounted,
     * otherwise internal storage is used. Example: appKey " k1 " gives
     * lanvatia_serial_number_k1.txt.
     */
    private static File _getSerialNumberSaveFile(Context appCtx, String appKey) {
        File saveFile = null;

        if (appKey != null) {
            appKey = appKey.trim();
            if (!appKey.isEmpty()) {
                File folder = null;
                // getExternalFilesDir can return null even when storage is mounted, so the null
                // check below also covers that case.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    folder = appCtx.getExternalFilesDir(null);
                if (folder == null)
                    folder = appCtx.getFilesDir();
                if (folder != null) {
                    String filename = "lanvatia_serial_number_" + appKey + ".txt";
                    saveFile = new File(folder, filename);
                }
            }
        }

        AILog.i(LOG_TAG, "serialNumber file: " + (saveFile == null ? null : saveFile.getAbsolutePath()));

        return saveFile;
    }

    private static String _readSavedSerialNumber(Context appCtx, String appKey) {
        String rst = null;

        File file = _getSerialNumberSaveFile(appCtx, appKey);
        // A read failure is logged and yields null, which makes getSerialNumber query the native
        // engine instead.
        if (file != null && file.exists()) {
            try {
                rst = FUN.readStringFile(file);
            } catch (IOException e) {
                AILog.e(LOG_TAG, "_readSavedSerialNumber fail: " + e.getMessage());
            }
        }

        AILog.i(LOG_TAG, "saved serialNumber: " + rst);

        return rst;
    }

    /**
     * 重新获取设备授权
     *
     * @param appCtx 上下文对象
     * @param para   传入 JSON 对象
     * @return 同接口 getSerialNumber
     * @see #getSerialNumber
     */
    public static JSONObject getProvision(Context appCtx, JSONObject para) {

        // This uses the same native option as getSerialNumber, but skips the cached file, the
        // LogUpper entries and saving, and returns the parsed native output.
        forceCommonSdkPreGetDeviceId(appCtx);

        final String OUTPUT_ERROR = "error";

        JSONObject output = new JSONObject();
        int rc;

        if (para == null) {
            AILog.e(LOG_TAG, "reProvision: error, the 'input' is null");
            try {
                output.put(OUTPUT_ERROR, "the 'input' is null");
            } catch (JSONException ignored) {
                return null;
            }
            return output;
        }

        String jstr;
        try {
            jstr = para.toString(2);
        } catch (JSONException e1) {
            jstr = null;
        }
        if (jstr == null) {
            AILog.e(LOG_TAG, "reProvision: error, encode 'input' to string fail");
            try {
                output.put(OUTPUT_ERROR, "encode 'input' to string fail");
            } catch (JSONException ignored) {
                return null;
            }
            return output;
        }
        byte[] buf = jstr.getBytes(FUN.UTF8_CHARSET);

        {
            // The input is copied into a zeroed buffer of at least 4096 bytes, which the native
            // call also uses for its output.
            final byte[] _tmp = new byte[Math.max(4096, buf.length)];
            Arrays.fill(_tmp, (byte) 0);
            System.arraycopy(buf, 0, _tmp, 0, buf.length);
            buf = _tmp;
        }

        rc = AIEngine.aiengine_opt(0, AIEngine.AIENGINE_OPT_GET_SERIAL_NUMBER, buf, buf.length);

        if (rc <= 0) {
            AILog.e(LOG_TAG, "reProvision: error, aiengine_opt() rc: " + rc);
            try {
                output.put(OUTPUT_ERROR, "aiengine_opt() rc: " + rc);
            } catch (JSONException ignored) {
                return null;
            }
            return output;
        }

        // Decoding uses rc bounded by the buffer size. trim also removes trailing zero bytes
        // because they are at or below U+0020.
        jstr = new String(buf, 0, Math.min(rc, buf.length), FUN.UTF8_CHARSET).trim();
        if (jstr.isEmpty()) {
            AILog.e(LOG_TAG, "reProvision: error, aiengine_opt() output empty");
            try {
                output.put(OUTPUT_ERROR, "aiengine_opt() output empty");
            } catch (JSONException ignored) {
                return null;
            }
            return output;
        }

        try {
            output = new JSONObject(jstr);

        } catch (JSONException e) {

            AILog.e(LOG_TAG, "reProvision: error, aiengine_opt() output invalid json: " + jstr);
            try {
                output.put(OUTPUT_ERROR, "aiengine_opt() output invalid json");
            } catch (JSONException ignored) {
                return null;
            }
            return output;
        }

        return output;
    }

}
