/*
 * Defines the process-wide speech evaluation engine: a singleton that holds the application
 * context, an audio folder path and an init flag, plus abstract start and stop operations for
 * microphone sessions and fed-audio sessions. Callers run init(Context) first, which fills the
 * context and recordPath, and then initEngine, whose implementation marks the flag through setInit
 * once its engine exists. destroy calls the instance's onDestroy and drops the reference, so the
 * next getInstance builds a new instance.
 */
package drl.arch.voice;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lanvatia.aiengine.RetValue;
import com.ralberen.common.util.file.FileUtil;
import com.ralberen.common.util.storage.StorageType;
import com.ralberen.common.util.storage.StorageUtil;
import com.ralberen.kernel.util.L;

import drl.arch.voice.impl.LanvaTiaEngine;

import java.io.File;

import org.prisavex.framework.Lite;

public abstract class VoiceEngine {

    /**
     * Declared volatile so that the unsynchronized first null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile VoiceEngine instance;

    /**
     * Only LanvaTiaEngine is ever created here, and it is created lazily on first call.
     */
    public static VoiceEngine getInstance() {
        if (instance == null) {
            synchronized (VoiceEngine.class) {
                if (instance == null) {
                    instance = new LanvaTiaEngine();
                }
            }
        }
        return instance;
    }

    //销毁
    public static void destroy() {
        if (instance != null) {
            instance.onDestroy();
            instance = null;
        }
    }

    protected String TAG = "VoiceEngine";

    private Context mContext;

    /**
     * Stores the application context rather than the given one; context must be non-null.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();

        String baseDir = StorageUtil.getDirectoryByDirType(StorageType.TYPE_AUDIO);

        File file = new File(baseDir);
        if (!file.exists()) {
            // mkdir creates only the last level of the path, and its result is ignored.
            file.mkdir();
        }
        recordPath = file.toString();
        L.i(TAG, "recordPath->" + recordPath);
        // Deletion of recordPath is queued on Lite.task rather than run inline, and it is skipped
        // when Lite.task is null.
        if (Lite.task != null) {
            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    FileUtil.forceDelete(recordPath);
                    L.i(TAG, "forceDelete->", recordPath);
                }
            });
        }
    }

    protected Context getContext() {
        return mContext;
    }

    // init engine
    public abstract void initEngine();

    public void onDestroy() {
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    private boolean init = false;

    private String recordPath;

    public String getRecordPath() {
        return recordPath;
    }

    // 通常录音,通常录音, 自动上传到chivox
    public abstract void recordStart(String coreType, String refText, JSONObject params, OnVoiceListener onVoiceListener);

    // stop
    public abstract void recordStop();

    public abstract void recordStartFeed(String coreType, String refText, JSONObject params, OnVoiceListener onVoiceListener);

    public abstract RetValue recordFeed(byte[] data, int size);

    public abstract RetValue recordStopFeed();
}
