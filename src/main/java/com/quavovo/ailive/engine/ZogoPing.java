/*
 * Self-rescheduling heartbeat for an AiMediaEngine. startPing schedules the first run after 1 s
 * through Lite.task.uiTime, and each run schedules the next one 20 s later while enabled. A run
 * sends a JSON ping with the lesson number, app agent, time and device name through
 * sendRoomMessage, but only when the engine is logged in. If the engine has been collected or is
 * not initialized, the run schedules nothing further and the chain ends. dispose disables
 * rescheduling and removes the pending run.
 */
package com.quavovo.ailive.engine;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.kernel.util.DataUtil;
import com.ralberen.kernel.util.L;

import java.lang.ref.WeakReference;

import org.prisavex.framework.Lite;
import org.prisavex.framework.disposable.Disposable;
import org.prisavex.framework.util.SystemUtil;

public class ZogoPing implements Runnable, Disposable {
    private final long TIME_HEARTBEAT = 20 * 1000;
    /**
     * Held weakly so that a pending run does not keep the engine from being collected.
     */
    private WeakReference<AiMediaEngine> reference;
    private boolean enable = true;

    public ZogoPing(AiMediaEngine engine) {
        this.reference = new WeakReference<>(engine);
    }

    String TAG = "ZogoPing";

    public void startPing() {
        L.i(this.TAG, "startPing");
        Lite.task.uiTime(1000L, this);
    }

    @Override
    public void run() {
        L.i(this.TAG, "run++");
        AiMediaEngine engine = reference.get();
        if (engine != null && engine.isZegoInited()) {
            if (engine.isLoginRoom()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", "ping");
                jsonObject.put("os", "android");
                jsonObject.put("lessonNo", engine.getLessonNo());
                jsonObject.put("appAgent", CoreKit.getAppAgent());
                jsonObject.put("appTime", DataUtil.makeTime());
                String name = SystemUtil.getDeviceName();
                jsonObject.put("deviceName", name);
                engine.sendRoomMessage(1, 2, jsonObject.toJSONString());
            } else {
                L.i(this.TAG, "loginRoom=false");
            }
            // Rescheduling continues even while logged out, so pings resume once login succeeds.
            if (enable) {
                Lite.task.uiTime(TIME_HEARTBEAT, this);
            }
        }
    }

    @Override
    public void dispose() {
        L.i(this.TAG, "dispose");
        this.enable = false;
        this.reference.clear();
        this.reference = null;
        // Removing the pending run matters because run calls reference.get() and the reference is
        // now null.
        Lite.task.uiRemove(this);
    }
}
