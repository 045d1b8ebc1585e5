/*
 * Carries the settings for opening a web page or a video panel. A caller creates one, may preset
 * defaults or the activity, and then fills it from a script-supplied JSON object with
 * readPageData. readPageData writes a field only when its key is present, except url, which it
 * always writes. Field initializers and caller presets therefore survive for missing keys. PageApi
 * then turns the result into Intent extras or a video panel call.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.cache.Keys;

public class PageOption {
    /**
     * Never read from JSON; the caller sets it, and buildIntent uses it as the Intent context.
     */
    public Activity activity;
    public String url;
    public String title = null;
    /**
     * Packed ARGB ints from Color.parseColor; for titleBarColor, 0 means unset.
     */
    public int titleBarColor   = 0;
    public int statusbarColor  = 0;
    public boolean fullScreen  = false;
    public boolean hideTitleBar= false;
    public boolean canGoBack   = false;
    public boolean swipeBack   = true;
    public boolean pageBack    = false;

    public String h5appId      = null;
    public String h5appPath    = null;
    public String h5appIndex   = null;
    public String h5parameter  = null;

    /**
     * The empty default selects the portrait web screen in openWebViewImpl.
     */
    public String screen        = "";
    public boolean hybrid   = true;
    public boolean liveGo   = true;
    public boolean disableBack   = false;
    public String anim           = "none";

    //视频播放
    public String enableScreen;
    /**
     * Read only by the video panel path; together with enableScreen they stay null unless the
     * caller or the JSON sets them.
     */
    public String enable;
    public String loop;

    public String playStyle;


    public static void readPageData(JSONObject object, PageOption option) {
        // Always overwritten, so a missing key leaves url null, which openWebViewImpl rejects.
        option.url = object.getString(Keys.KEY_URL);

        if (object.containsKey("titlebarColor")) {
            String titlebarColor = object.getString("titlebarColor");
            if (!TextUtils.isEmpty(titlebarColor)) {
                // Accepts "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives 0xFFFF0000. An unknown
                // format makes parseColor throw IllegalArgumentException, which propagates to the
                // caller.
                option.titleBarColor = Color.parseColor(titlebarColor);
            }
        }

        if (object.containsKey("title")) {
            option.title = object.getString("title");
        }

        if (object.containsKey("statusbarColor")) {
            String statusbarColor = object.getString("statusbarColor");
            if (!TextUtils.isEmpty(statusbarColor)) {
                option.statusbarColor = Color.parseColor(statusbarColor);
            }
        }

        if (object.containsKey("hideTitleBar")) {
            // fastjson's getBooleanValue returns false for a null value.
            option.hideTitleBar = object.getBooleanValue("hideTitleBar");
        }

        if (object.containsKey("canGoBack")) {
            option.canGoBack = object.getBooleanValue("canGoBack");
        }

        if (object.containsKey("swipeBack")) {
            option.swipeBack = object.getBooleanValue("swipeBack");
        }

        if (object.containsKey("pageBack")) {
            option.pageBack = object.getBooleanValue("pageBack");
        }

        if (object.containsKey("screen")) {
            option.screen = object.getString("screen");
        }

        if (object.containsKey("hybrid")) {
            option.hybrid = object.getBooleanValue("hybrid");
        }

        // The JSON keys are all lowercase ("h5appid", "h5appindex", "h5apppath") and differ from
        // the field names.
        if (object.containsKey("h5appid")) {
            option.h5appId = object.getString("h5appid");
        }

        if (object.containsKey("h5appindex")) {
            option.h5appIndex = object.getString("h5appindex");
        }

        if (object.containsKey("h5apppath")) {
            option.h5appPath = object.getString("h5apppath");
        }

        if (object.containsKey("h5parameter")) {
            option.h5parameter = object.getString("h5parameter");
        }

        // "full" gives true, "true" or "false" gives that boolean, and any other text, such as
        // "yes", gives false. A thrown exception is swallowed and leaves the earlier value.
        if (object.containsKey("fullScreen")) {
            try {
                String full = object.getString("fullScreen");
                if (TextUtils.equals(full, "full")) {
                    option.fullScreen = true;
                } else if (TextUtils.equals(full, "true") || TextUtils.equals(full, "false")){
                    option.fullScreen = object.getBooleanValue("fullScreen");
                } else {
                    option.fullScreen = false;
                }
            } catch (Exception e) {
            }
        }

        if (object.containsKey("enableScreen")) {
            option.enableScreen = object.getString("enableScreen");
        }

        if (object.containsKey("enable")) {
            option.enable = object.getString("enable");
        }

        if (object.containsKey("loop")) {
            option.loop = object.getString("loop");
        }

        if (object.containsKey("disableBack")) {
            option.disableBack = object.getBooleanValue("disableBack");
        }

        if (object.containsKey("anim")) {
            option.anim = object.getString("anim");
        }

        if (object.containsKey("playStyle")) {
            option.playStyle = object.getString("playStyle");
        }
    }
}
