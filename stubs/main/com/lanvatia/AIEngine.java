// Stand-in for the Lanvatia speech SDK's native library (JNI com.lanvatia.AIEngine); without the vendor's licence it refuses.
package com.lanvatia;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;

public class AIEngine {
    public static final int AIENGINE_OPT_GET_SERIAL_NUMBER = 6;
    public static final int AIENGINE_OPT_SET_VERSION_WRAP = 8;

    public interface aiengine_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    private static String sVersionWrap = "";
    private static int sLastErrId = 0;
    private static String sLastError = "";

    public static synchronized int aiengine_opt(long handle, int opt, byte[] buf, int size) {
        if (opt == AIENGINE_OPT_SET_VERSION_WRAP) {
            sVersionWrap = new String(buf, 0, size, Charset.forName("UTF-8"));
            return 0;
        }
        // The serial number is issued by the vendor's licence server, which refuses here.
        return fail(70001, "serial number refused: no licence");
    }

    public static int aiengine_get_device_id(byte[] buf, Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null)
            return -1;
        byte[] b = id.getBytes(Charset.forName("UTF-8"));
        int n = Math.min(b.length, buf.length - 1);
        System.arraycopy(b, 0, buf, 0, n);
        buf[n] = 0;
        return 0;
    }

    /**
     * Checks the config the way the engine does before any evaluation: app keys and the provision
     * file. The provision is the vendor's licence and can't be verified here, so creation fails.
     */
    public static synchronized long aiengine_new(String cfg, Context context) {
        // Every path below ends in refuse, so this stub never returns a handle and callers always
        // get 0, even with valid keys and a provision file; the vendor's engine returns a usable
        // handle once its licence checks pass.
        try {
            JSONObject json = new JSONObject(cfg);
            String appKey = json.optString("appKey");
            String provision = json.optString("provision");
            if (appKey.isEmpty() || json.optString("secretKey").isEmpty())
                return refuse(70002, "appKey or secretKey missing");
            if (provision.isEmpty() || !new File(provision).isFile() || new File(provision).length() == 0)
                return refuse(70003, "provision file missing: " + provision);
            return refuse(70004, "provision not valid for appKey " + appKey);
        } catch (JSONException e) {
            return refuse(70000, "bad config: " + e.getMessage());
        }
    }

    /**
     * The handle is never looked at: because this stub never issues one, this call and the ones
     * below always fail with error 70005.
     */
    public static int aiengine_delete(long handle) {
        return fail(70005, "bad handle");
    }

    public static int aiengine_start(long handle, String param, byte[] id, aiengine_callback callback, Context context) {
        return fail(70005, "bad handle");
    }

    public static int aiengine_feed(long handle, byte[] data, int size) {
        return fail(70005, "bad handle");
    }

    public static int aiengine_stop(long handle) {
        return fail(70005, "bad handle");
    }

    public static int aiengine_cancel(long handle) {
        return fail(70005, "bad handle");
    }

    public static synchronized int aiengine_last_errid() {
        return sLastErrId;
    }

    public static synchronized String aiengine_last_error() {
        return sLastError;
    }

    private static long refuse(int errId, String error) {
        fail(errId, error);
        return 0;
    }

    private static synchronized int fail(int errId, String error) {
        sLastErrId = errId;
        sLastError = error;
        Log.e("lanvatia", "aiengine " + sVersionWrap + ": " + error);
        return -1;
    }
}
