/*
 * Carries out page-level requests from script: each public static method takes the host
 * HybridInterface, a JSON string and a JSCallback. It parses the JSON with fastjson, acts on the
 * host Activity, and reports through the callback, using code 200 for success and 0 for empty
 * input, or applySuccess/applyFail. The classes of the screens it opens come from a static
 * key-to-class registry, which must be filled through setRegisterActivity before openWebView,
 * exitWebView or openNewPage run. openWebView and exitWebView both build a PageOption with
 * PageOption.readPageData and hand it to openWebViewImpl, which turns it into an Intent via
 * buildIntent. Video panel and in-place web view requests are passed on to the host when it is a
 * CordovaActivity.
 */
package drl.arch.hybrid.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralberen.CoreKit;
import com.ralberen.common.util.sys.ActivityUtil;
import com.ralberen.kernel.action.CoreAction;
import com.ralberen.kernel.cache.Keys;
import com.ralberen.kernel.util.L;
import com.ralberen.remote.entity.AttendClassEntity;
import com.ralberen.view.ToolbarHelper;
import com.jaeger.library.StatusBarUtil;

import drl.arch.hybrid.R;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.event.EventManager;
import drl.arch.hybrid.ui.CordovaActivity;

import java.util.HashMap;
import java.util.Map;

import org.prisavex.framework.cordova.ExposedJsApi;
import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;
import org.prisavex.framework.rtm.IRtmClient;

public class PageApi implements JsPlugin {
    /**
     * Passed as the log tag to L.i at the start of most methods.
     */
    public static String RegisterName = "page";

    /**
     * Static registry shared by every caller of this class, with an initial capacity of 10;
     * registering a key again replaces the earlier class.
     */
    private static Map<String, Class<?>> registerActivity = new HashMap<String, Class<?>>(10);
    /**
     * Registry keys: WEB is used for portrait and default web pages, WEB_H for landscape ones, and
     * PPT and ABOUT by openNewPage.
     */
    public static final String KEY_ACTIVITY_WEB   = "__key_web_activity";
    public static final String KEY_ACTIVITY_WEB_H = "__key_web_h_activity";
    public static final String KEY_ACTIVITY_HOME  = "__key_home_activity";
    public static final String KEY_ACTIVITY_PPT   = "__key_ppt_activity";
    public static final String KEY_ACTIVITY_ABOUT = "__key_about_activity";

    public static void setRegisterActivity(String key, Class<?> clazz) {
        registerActivity.put(key, clazz);
    }

    /**
     * Returns null for a key that was never registered, and that null goes straight into the
     * Intent built from it.
     */
    private static Class<?> getActivity(String key) {
        return registerActivity.get(key);
    }

    public static final int EXIT_ACTIVITY_CODE = 505;
    /**
     * Request code that openWebViewImpl passes to startActivityForResult, so the opener can tell
     * this result apart in onActivityResult.
     */
    public static final int REQUEST_CODE_EXIT_ACTIVITY = 550;

    /**
     * Expects {"orientation":"landscape"} or {"orientation":"portrait"}; the callback is invoked
     * only for those two values, and any other value leaves the orientation unchanged.
     */
    public static void setOrientation(HybridInterface iface, String action, JSCallback jsCallback) {
        L.i(RegisterName, new String[]{"setOrientation->", action});
        if (!TextUtils.isEmpty(action)) {
            JSONObject object = JSON.parseObject(action);
            String ori = object.getString("orientation");
            if (TextUtils.equals(ori, "landscape")) {
                iface.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                JSCallback.call(jsCallback, 200, null);
            } else if (TextUtils.equals(ori, "portrait")) {
                iface.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                JSCallback.call(jsCallback, 200, null);
            }
        } else {
            // An empty or null action string is reported as code 0 without parsing.
            JSCallback.call(jsCallback, 0, null);
        }
    }

    public static void closeApp(HybridInterface iface, String action, JSCallback jsCallback) {
        L.i(RegisterName, new String[]{"closeApp->", action});
        // Only forwards to CoreAction.sendCloseApp; the callback is not invoked.
        CoreAction.sendCloseApp();
    }

    /**
     * Both keys are optional: "title" is applied only when non-empty, and "visibility" is acted on
     * only for "show" or "hide". A missing toolbar helper skips both, but the result is still 200.
     */
    public static void setTitle(HybridInterface iface, String action, JSCallback jsCallback) {
        L.i(RegisterName, new String[]{"setTitle->", action});
        if (!TextUtils.isEmpty(action)) {
            JSONObject object = JSON.parseObject(action);
            ToolbarHelper toolBarHelper = iface.getToolBarHelper();

            if (object.containsKey("title")) {
                String title = object.getString("title");
                if (!TextUtils.isEmpty(title)) {
                    if (toolBarHelper != null) {
                        toolBarHelper.setTitle(title);
                    }
                }
            }

            if (object.containsKey("visibility")) {
                String visibility = object.getString("visibility");
                if (!TextUtils.isEmpty(visibility)) {
                    if (toolBarHelper != null) {
                        if (TextUtils.equals(visibility, "show")) {
                            toolBarHelper.show();
                        } else if (TextUtils.equals(visibility, "hide")) {
                            toolBarHelper.hide();
                        }
                    }
                }
            }
            JSCallback.call(jsCallback, 200, null);
        } else {
            JSCallback.call(jsCallback, 0, null);
        }
    }

    /**
     * Acts only when both "color" and "theme" are present. The color value is checked for
     * emptiness but never applied. The system dark mode forces dark mode whatever theme is asked
     * for. For example, {"color":"#fff","theme":"light"} in light system mode gives setLightMode,
     * and "theme":"dark" gives setDarkMode.
     */
    public static void setStatusBar(HybridInterface iface, String action, JSCallback jsCallback) {
        L.i(RegisterName, new String[]{"setStatusBar->", action});
        if (!TextUtils.isEmpty(action)) {
            final Activity activity = iface.getActivity();
            JSONObject object = JSON.parseObject(action);

            if (object.containsKey("color") && object.containsKey("theme")) {
                String color = object.getString("color");
                String theme = object.getString("theme");

                if (!TextUtils.isEmpty(theme) && !TextUtils.isEmpty(color)) {
                    if (ActivityUtil.isDarkModeStatus(CoreKit.getContext())) {
                        StatusBarUtil.setDarkMode(activity);
                    } else if (TextUtils.equals(theme, "light")) {
                        StatusBarUtil.setLightMode(activity);
                    } else {
                        StatusBarUtil.setDarkMode(activity);
                    }
                } else {
                    // Reached when color is empty but theme is not. Here any non-empty theme, even
                    // "dark", gives light mode unless the system is in dark mode; an empty theme
                    // changes nothing.
                    if (!TextUtils.isEmpty(theme)) {
                        if (ActivityUtil.isDarkModeStatus(CoreKit.getContext())) {
                            StatusBarUtil.setDarkMode(activity);
                        } else {
                            StatusBarUtil.setLightMode(activity);
                        }
                    }
                }
            }

            JSCallback.call(jsCallback, 200, null);
        } else {
            JSCallback.call(jsCallback, 0, null);
        }
    }

    public static void openVideoPanel(HybridInterface iface, String action, JSCallback jsCallback) {
        Activity activity = iface.getActivity();
        L.i(RegisterName, new String[]{"openVideoPanel->", action});

        if (activity instanceof CordovaActivity) {
            CordovaActivity cordova = (CordovaActivity) activity;
            JSONObject object = JSON.parseObject(action);
            PageOption option = new PageOption();

            //default
            option.screen = "portrait";
            // Defaults for a video panel: portrait, full screen, no title bar, controls on, no
            // loop.
            option.enableScreen = "none";
            option.hideTitleBar = true;
            option.fullScreen = true;
            option.enable = "enable";
            option.loop = "none";

            // readPageData overwrites only the keys present in the JSON, so the defaults set above
            // survive for missing keys.
            PageOption.readPageData(object, option);
            // Maps the string flags to booleans. For example, {"loop":"enable"} gives auto = true,
            // and since enable defaults to "enable", control stays true unless the JSON sends
            // another value.
            boolean auto = TextUtils.equals(option.loop, "enable");
            boolean control = TextUtils.equals(option.enable, "enable");

            cordova.openVideoPanel(option.url, option.screen, option.enableScreen,
                                   option.title, option.titleBarColor, option.statusbarColor,
                                   option.hideTitleBar, option.fullScreen, control, auto, option.playStyle);
            JSCallback.call(jsCallback, 200, null);
        } else {
            // A host that is not a CordovaActivity opens nothing but still gets 200.
            JSCallback.call(jsCallback, 200, null);
        }
    }

    public static void loadWebView(HybridInterface iface, String action, JSCallback jsCallback) {
        Activity activity = iface.getActivity();
        L.i(RegisterName, new String[]{"loadWebView->", action});
        // Success is reported before the JSON is parsed and before the host loads anything, so
        // script is told 200 even when nothing is loaded.
        JSCallback.call(jsCallback, 200, null);

        if (activity instanceof CordovaActivity) {
            CordovaActivity cordova = (CordovaActivity)activity;
            JSONObject object = JSON.parseObject(action);
            PageOption option = new PageOption();
            PageOption.readPageData(object, option);

            cordova.loadWebView(option);
        }
    }

    /**
     * Forwards the "event" name and the optional "data" object to EventManager. The event is
     * tagged with the web view id from the ExposedJsApi, or null when the host has none.
     */
    public static void onAppEvent(HybridInterface iface, String action, JSCallback jsCallback) {
        L.i(RegisterName, new String[]{"onAppEvent->", action});
        JSONObject object = JSON.parseObject(action);
        String eventName = object.getString("event");
        JSONObject data = null;

        if (object.containsKey("data")) {
            data = object.getJSONObject("data");
        }

        ExposedJsApi api = iface.getExposedJsApi();
        String webViewId = null;

        if (api != null) {
            webViewId = api.getWebViewId();
        }

        EventManager.getInstance().postEvent(eventName, webViewId, data);
        JSCallback.call(jsCallback, 200, null);
    }

    /**
     * Refuses with code 0 and a message while a session or a UI session is alive. Otherwise it
     * reports 200 first, then starts the session with the raw action string. When getInstance
     * returns null, nothing is called.
     */
    public static void openAiRoom(HybridInterface iface, String action, JSCallback jsCallback) {
        L.i(RegisterName, new String[]{"openAiRoom->", action});
        IRtmClient client = IRtmClient.getInstance();

        if(client != null) {
            if (client.isAliveSession()) {
                JSCallback.call(jsCallback, 0, "正在上课中");
            } else if (client.isAliveUISession()) {
                JSCallback.call(jsCallback, 0, "呼叫页面显示中");
            } else {
                JSCallback.call(jsCallback, 200, null);
                IRtmClient.getInstance().startAiSession(action);
            }
        }
    }

    public static void openWebView(HybridInterface iface, String action, JSCallback jsCallback) {
        Activity activity = iface.getActivity();
        L.i(RegisterName, new String[]{"openWebView->", action});
        JSONObject object = JSON.parseObject(action);
        PageOption option = new PageOption();
        // Set before buildIntent runs, because buildIntent uses option.activity as the Intent's
        // context.
        option.activity = activity;

        PageOption.readPageData(object, option);
        openWebViewImpl(jsCallback, activity, option);
    }

    /**
     * An empty url fails at once and starts nothing. "landscape" selects the WEB_H class and turns
     * off swipe-back. Every other screen value, including the default "" and "portrait", selects
     * the WEB class. Both values of option.hybrid lead to the same choice.
     */
    private static void openWebViewImpl(JSCallback jsCallback, Activity activity, PageOption option) {
        if (TextUtils.isEmpty(option.url)) {
            jsCallback.applyFail("page.openWebView-->url=参数缺失!!!");
        } else {
            Intent intent = null;
            if (option.hybrid) {
                if (TextUtils.equals(option.screen, "portrait")) {
                    intent = buildIntent(option, getActivity(KEY_ACTIVITY_WEB));
                } else if (TextUtils.equals(option.screen, "landscape")) {
                    // Cleared here so that buildIntent writes KEY_SWIPE_BACK false for landscape
                    // pages.
                    option.swipeBack = false;
                    intent = buildIntent(option, getActivity(KEY_ACTIVITY_WEB_H));
                } else {
                    intent = buildIntent(option, getActivity(KEY_ACTIVITY_WEB));
                }
            } else {
                if (TextUtils.equals(option.screen, "portrait")) {
                    intent = buildIntent(option, getActivity(KEY_ACTIVITY_WEB));
                } else if (TextUtils.equals(option.screen, "landscape")) {
                    option.swipeBack = false;
                    intent = buildIntent(option, getActivity(KEY_ACTIVITY_WEB_H));
                } else {
                    intent = buildIntent(option, getActivity(KEY_ACTIVITY_WEB));
                }
            }

            if (jsCallback != null) {
                // Success goes to script before the Activity is started.
                JSCallback.call(jsCallback, 200, null);
            }

            if (intent != null) {
                // overridePendingTransition has to come right after the start call to replace that
                // transition's animation, so the flag is read first and applied after.
                boolean bottom2top = TextUtils.equals(option.anim, "bottom_to_top");
                activity.startActivityForResult(intent, REQUEST_CODE_EXIT_ACTIVITY);
                if (bottom2top) {
                    if (Build.VERSION.SDK_INT == 26) {
                        activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                    } else {
                        activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                    }
                }
            }
        }
    }

    /**
     * Copies the option fields into extras under the Keys constants. KEY_SWIPE_BACK is false when
     * disableBack is set or anim is "bottom_to_top"; otherwise it is option.swipeBack. For
     * example, swipeBack = true with anim "bottom_to_top" gives false.
     */
    public static Intent buildIntent(PageOption option, Class<?> clazz) {
        Intent intent = new Intent(option.activity, clazz);
        intent.putExtra(Keys.KEY_URL, option.url);
        intent.putExtra(Keys.KEY_TITLE, option.title);
        intent.putExtra(Keys.KEY_STATUS_BAR_COLOR, option.statusbarColor);
        intent.putExtra(Keys.KEY_HIDE_TITLEBAR,    option.hideTitleBar);
        intent.putExtra(Keys.KEY_FULLSCREEN,       option.fullScreen);
        intent.putExtra(Keys.KEY_CAN_GOBACK,       option.canGoBack);

        intent.putExtra(Keys.KEY_H5_APPID,      option.h5appId);
        intent.putExtra(Keys.KEY_H5_INDEX,      option.h5appIndex);
        intent.putExtra(Keys.KEY_H5_PATH,       option.h5appPath);
        intent.putExtra(Keys.KEY_H5_PARAMETER,  option.h5parameter);

        if (option.disableBack) {
            intent.putExtra(Keys.KEY_SWIPE_BACK,    false);
        } else {
            if (TextUtils.equals(option.anim, "bottom_to_top")) {
                intent.putExtra(Keys.KEY_SWIPE_BACK,    false);
            } else {
                intent.putExtra(Keys.KEY_SWIPE_BACK,    option.swipeBack);
            }
        }

        intent.putExtra(Keys.KEY_PAGE_BACK,     option.pageBack);
        intent.putExtra(Keys.KEY_DISABLE_BACK, option.disableBack);
        intent.putExtra(Keys.KEY_ANIM,      option.anim);

        // A title bar color of 0 is treated as unset and left out. Color.parseColor("#00000000")
        // also yields 0, so fully transparent black is omitted too.
        if (option.titleBarColor != 0) {
            intent.putExtra(Keys.KEY_TITLE_BAR_COLOR, option.titleBarColor);
        }

        intent.putExtra(Keys.KEY_LIVE_GO,     option.liveGo);
        return intent;
    }

    /**
     * Parses the optional "canGoBackRefresh" flag, puts it into the result Intent and sets the
     * result. It then reports success, may open another page from a nested "openWebView" object,
     * and finally finishes the activity. A JSON parse error is printed, and the defaults stay in
     * place.
     */
    public static void exitWebView(HybridInterface iface, String action, JSCallback jsCallback) {
        L.i(RegisterName, new String[]{"exitWebView-->", action});

        if (iface != null) {
            boolean canGoBackRefresh = false;
            JSONObject object = new JSONObject();

            if (!TextUtils.isEmpty(action)) {
                try {
                    object = JSON.parseObject(action);
                    if (object != null) {
                        if (object.containsKey("canGoBackRefresh")) {
                            // Only 1 maps to true. For example, 0 or 2 gives false.
                            int refresh = object.getIntValue("canGoBackRefresh");
                            canGoBackRefresh = refresh == 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (iface.getActivity() != null) {
                Activity activity = iface.getActivity();

                if (ActivityUtil.isDestroyed(activity)) {
                    // An already destroyed activity returns here, before any result is set or any
                    // callback is invoked.
                    return;
                }

                // The result data is built and set before finish(), so the opener's
                // onActivityResult receives canGoBackRefresh.
                Intent data = new Intent();
                data.putExtra("canGoBackRefresh", canGoBackRefresh);

                String classType = "";

                if (!TextUtils.isEmpty(classType)) {
                    if (TextUtils.equals(classType, "100")) {
                        activity.setResult(Activity.RESULT_OK,  data);
                    } else if (TextUtils.equals(classType, "110")) {
                        activity.setResult(Activity.RESULT_OK,  data);
                    } else {
                        activity.setResult(Activity.RESULT_CANCELED,  data);
                    }
                } else {
                    activity.setResult(Activity.RESULT_CANCELED,  data);
                }

                jsCallback.applySuccess();
                // The follow-up page is started before finish() runs. liveGo is cleared when the
                // host's simple class name is "EngineActivity". Any exception while reading it,
                // such as a bad color string from Color.parseColor, is printed, and finish() still
                // runs.
                if (object.containsKey("openWebView")) {
                    JSONObject webView = object.getJSONObject("openWebView");

                    try {
                        PageOption option = new PageOption();
                        option.activity = activity;
                        PageOption.readPageData(webView, option);

                        if (TextUtils.equals(activity.getClass().getSimpleName(), "EngineActivity")) {
                            option.liveGo = false;
                        }

                        openWebViewImpl(jsCallback, activity, option);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                activity.finish();
            }
        }
    }

    public static void refreshHome(HybridInterface iface, String action, JSCallback jsCallback) {
        // Only reports success.
        jsCallback.applySuccess();
    }

    /**
     * "app_ui_showing_ppt" opens the PPT screen, passing the "data" object converted to an
     * AttendClassEntity extra. "app_ui_about" opens the ABOUT screen. Any other pageCode starts
     * nothing. Title and title bar color extras are added only when non-empty.
     */
    public static void openNewPage(HybridInterface iface, String action, JSCallback jsCallback) {
        L.i(RegisterName, new String[]{"openNewPage->", action});
        if(iface != null && iface.getActivity() != null) {
            Activity activity = iface.getActivity();
            JSONObject object = JSON.parseObject(action);
            String pageCode = object.getString("pageCode");
            String title    = object.getString("title");
            String color    = object.getString("titlebarColor");
            Intent intent = null;

            if (TextUtils.equals(pageCode, "app_ui_showing_ppt")) {
                AttendClassEntity entity = object.getJSONObject("data").toJavaObject(AttendClassEntity.class);
                intent = new Intent(activity, getActivity(KEY_ACTIVITY_PPT));
                intent.putExtra("AttendClassEntity", entity);
            } else if (TextUtils.equals(pageCode, "app_ui_about")) {
                intent = new Intent(activity, getActivity(KEY_ACTIVITY_ABOUT));
            }

            if (intent != null) {
                // CLEAR_TOP means that if the target is already in the task, the activities above
                // it are removed rather than a second copy stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra(Keys.KEY_TITLE, title);
                }
                if (!TextUtils.isEmpty(color)) {
                    intent.putExtra(Keys.KEY_TITLE_BAR_COLOR, Color.parseColor(color));
                }
                activity.startActivity(intent);
            }
        }
        // Success is reported whether or not a screen was started, including when iface or its
        // activity is null.
        jsCallback.applySuccess();
    }
}
