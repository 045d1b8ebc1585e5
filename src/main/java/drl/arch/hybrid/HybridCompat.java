/*
 * Configures the TBS (X5) web core at startup when a remote switch allows it, picking the web core
 * type from a load flag kept in the key-value cache. It also keeps one static list of codes shared
 * by all callers: create adds codes, stop removes them, and isSaveHybrid checks that list.
 * isSaveHybrid's answer therefore depends on which create and stop calls have already run.
 */
package drl.arch.hybrid;

import android.text.TextUtils;

import com.ralberen.CoreKit;
import com.ralberen.kernel.apollo.ApolloCompat;
import com.ralberen.kernel.util.L;
import com.tencent.smtt.sdk.QbSdk;

import drl.arch.hybrid.cordova.smtt.PreInitCallbackImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.prisavex.framework.Lite;

/**
 * The type Hybrid compat.
 */
public class HybridCompat {

    /**
     * The constant KEY_TBS_LOAD_OK.
     */
    public static final String KEY_TBS_LOAD_OK = "_key_tbs_load_ok";

    /**
     * Shared static state for the whole process; each create call appends, so the same code can
     * appear more than once.
     */
    private static List<String> mOpenList = new ArrayList<>(5);

    /**
     * Fix web view load boolean.
     *
     * @return the boolean
     */
    public static Boolean fixWebViewLoad() {

        final String ua = CoreKit.getUserAgent();
        // True only when the user agent equals "utalkhybrid" exactly; a null or any other value
        // gives false.
        if (TextUtils.equals(ua, "utalkhybrid")) {
            return true;
        }

        return false;
    }

    /**
     * Init.
     */
    public static void init() {
        // The remote switch defaults to false; when it is off, nothing below runs and the web core
        // type is left unchanged.
        boolean enable = ApolloCompat.enable("app_tbs_core", false);
        L.i("HybridCompat", new Object[]{"init++++", " enable=", enable});
        if (enable) {
            String enableTbs = Lite.kvCache.read(KEY_TBS_LOAD_OK, "0");
            // A stored "1" selects core type 1; a missing key reads as the default "0", and any
            // other value also selects type 0.
            if (!TextUtils.equals(enableTbs, "1")) {
                CoreKit.setWebCoreType(0);
            } else {
                CoreKit.setWebCoreType(1);
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("use_speedy_classloader", true);
            map.put("use_dexloader_service", true);
            map.put("use_private_classloader", true);
            // These settings are handed to QbSdk before initX5Environment is called.
            QbSdk.initTbsSettings(map);
            QbSdk.initX5Environment(CoreKit.getContext(), new PreInitCallbackImpl());
            L.i("HybridCompat", "initX5Environment");
        }
        L.i("HybridCompat", "init-----");
    }

    /**
     * Is save hybrid boolean.
     *
     * @return the boolean
     */
    public static boolean isSaveHybrid() {
        L.i("HybridCompat", mOpenList.toString());
        // Loops over a copy so the shared list itself is not iterated while create or stop may be
        // adding or removing entries.
        List<String> copy = new ArrayList<>(mOpenList);
        for (String code : copy) {
            if (TextUtils.equals(code, "10000200")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Create.
     *
     * @param code the code
     */
    public static void create(String code) {
        // Null or empty codes are ignored, so they never enter the list.
        if (!TextUtils.isEmpty(code)) {
            mOpenList.add(code);
        }
    }

    /**
     * Stop.
     *
     * @param code the code
     */
    public static void stop(String code) {
        if (!TextUtils.isEmpty(code)) {
            // List.remove drops only the first equal entry, so a code added twice needs two stop
            // calls before isSaveHybrid stops seeing it.
            mOpenList.remove(code);
        }
    }


}
