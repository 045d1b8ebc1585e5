/*
 * Runs device commands from web pages under the name "device". sendCommd reads a "type" field, and
 * parseCommd dispatches on it to record, stop recording, play back, stop playback, report
 * notification state, open settings, or release the recorder. One DeviceMedia held in a static
 * field serves all calls; type "1" creates it, and type "7" or the activity's disposal releases
 * it. Every reply is built by buildData and carries the code, the type, any file path and whether
 * notifications are enabled.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.common.media.audio.AudioControlListener;
import com.ralberen.common.media.audio.Playable;
import com.ralberen.kernel.logger.LogEventCompat;
import com.ralberen.kernel.util.SettingsCompat;
import com.quavovo.analytics.ALSCompat;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.media.DeviceMedia;
import drl.arch.hybrid.ui.CordovaActivity;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;
import org.prisavex.framework.disposable.Disposable;
import org.prisavex.framework.util.StringCompat;

/**
 * The type Device api.
 */
public class DeviceApi implements JsPlugin {

    /**
     * The constant RegisterName.
     */
    public static String RegisterName = "device";

    /**
     * Null means no recorder exists; types 2, 3 and 4 act on it only when it is non-null.
     */
    private static DeviceMedia mDeviceMedia;
    private static JSCallback mJSCallback;

    /**
     * Send commd.
     *
     * @param hybrid   the hybrid
     * @param param    the param
     * @param callback the callback
     */
    public static void sendCommd(HybridInterface hybrid, String param, JSCallback callback) {
        mJSCallback = callback;
        Activity activity = hybrid.getActivity();
        if (!TextUtils.isEmpty(param)) {
            JSONObject jsonObject = JSON.parseObject(param);
            if (jsonObject.containsKey("type")) {
                String type = jsonObject.getString("type");
                // The host activity is cast to CordovaActivity, so this path requires the page to
                // run inside one; a missing parameter or type field produces no reply at all.
                parseCommd((CordovaActivity) activity, type, callback);
            }
        }
    }

    private static void parseCommd(final CordovaActivity activity, final String type, JSCallback callback) {
        // Notification state is read fresh on each command and included in every reply.
        NotificationManagerCompat manager = NotificationManagerCompat.from(CoreKit.getContext());
        boolean areNotificationsEnabled = manager.areNotificationsEnabled();
        if (TextUtils.equals(type, "1")) {
            if (mDeviceMedia == null) {
                mDeviceMedia = new DeviceMedia();
                // Registered only when the recorder is created, this hook releases and clears it
                // when the activity disposes, so a later type "1" builds a fresh one.
                activity.addDisposable(new Disposable() {
                    @Override
                    public void dispose() {
                        if (mDeviceMedia != null) {
                            mDeviceMedia.dispose();
                            mDeviceMedia = null;
                        }
                    }
                });
            }
            boolean startRecord = mDeviceMedia.startRecord();
            // Code 200 when recording started and 0 otherwise; the record file path is included
            // either way.
            int code = startRecord ? 200 : 0;
            callback.applySuccess(buildData(code, type, mDeviceMedia.recordFile(), areNotificationsEnabled));
        } else if (TextUtils.equals(type, "2")) {
            String path = null;
            if (mDeviceMedia != null) {
                // Type "2" answers 200 even without a recorder, in which case the reply has no
                // file.
                mDeviceMedia.stopRecord();
                path = mDeviceMedia.recordFile();
            }
            callback.applySuccess(buildData(200, type, path, areNotificationsEnabled));
        } else if (TextUtils.equals(type, "3")) {
            if (mDeviceMedia != null) {
                final String fileName = mDeviceMedia.recordFile();
                // Type "3" sends no immediate reply; the only answer comes when playback ends
                // (code 200) or fails (code 0), and both are sent as type "4" with the file path
                // captured before playback started.
                mDeviceMedia.startRecordAudio(new AudioControlListener() {
                    @Override
                    public void onPrepared() {
                    }

                    @Override
                    public void updatePlayingProgress(Playable p, long currentPosition, long duration) {
                    }

                    @Override
                    public void onEndPlay(Playable p) {
                        if (callback != null) {
                            callback.applySuccess(buildData(200, "4", fileName, areNotificationsEnabled));
                        }
                    }

                    @Override
                    public void onErrorPlay(Playable p, String errorCode) {
                        if (callback != null) {
                            callback.applySuccess(buildData(0, "4", fileName, areNotificationsEnabled));
                        }
                        if (p != null) {
                            // Playback errors are also sent to analytics with the player path and
                            // error code.
                            ALSCompat.reportEvent(LogEventCompat.buildLogger("DeviceApi", StringCompat.string("DeviceApi-startRecordAudio player error url=", p.getPath(), ",error=", errorCode), null));
                        }
                    }

                    @Override
                    public void onInfoPlay(int infoCode) {
                    }

                    @Override
                    public void onPause() {
                    }

                    @Override
                    public void onAudioControllerReady(Playable p) {
                    }
                });
            } else {
                callback.applySuccess(buildData(0, type, null, areNotificationsEnabled));
            }
        } else if (TextUtils.equals(type, "4")) {
            if (mDeviceMedia != null) {
                String recordFile = mDeviceMedia.recordFile();
                mDeviceMedia.stopRecordAudio();
                callback.applySuccess(buildData(200, type, recordFile, areNotificationsEnabled));
            } else {
                callback.applySuccess(buildData(0, type, null, areNotificationsEnabled));
            }
        } else if (TextUtils.equals(type, "5")) {
            // Type "5" only reports the notification state.
            callback.applySuccess(buildData(200, type, null, areNotificationsEnabled));
        } else if (TextUtils.equals(type, "6")) {
            // Type "6" opens settings through SettingsCompat and then replies 200.
            SettingsCompat.openSettings(CoreKit.getContext());
            callback.applySuccess(buildData(200, type, null, areNotificationsEnabled));
        } else if (TextUtils.equals(type, "7")) {
            if (mDeviceMedia != null) {
                // An explicit release, the same as the activity's dispose hook; an unknown type
                // falls through every branch and gets no reply.
                mDeviceMedia.dispose();
                mDeviceMedia = null;
            }
            callback.applySuccess(buildData(200, type, null, areNotificationsEnabled));
        }
    }

    private static JSONObject buildData(int code, String type, String data, boolean areEnabled) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        // Optional fields are added only when present. "os" is written only alongside a file path.
        // For example, buildData(200,"2",null,true) gives
        // {"code":200,"type":"2","notification":"1"}.
        if (type != null) {
            jsonObject.put("type", type);
        }
        if (data != null) {
            jsonObject.put("file", data);
        }
        if (data != null) {
            jsonObject.put("os", "android");
        }
        if (areEnabled) {
            jsonObject.put("notification", "1");
        } else {
            jsonObject.put("notification", "0");
        }
        return jsonObject;
    }

}
