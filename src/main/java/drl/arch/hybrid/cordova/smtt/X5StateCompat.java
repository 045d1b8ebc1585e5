/*
 * Static helpers that show the bundled error page and send page lifecycle events ("onPageStop",
 * "onPageResume", "onPageBack", "onPageEvent", "refResh") to JavaScript. Overloads that take a
 * bare WebView wrap it in a new X5SCallProxy and JSCallback on each call with "2000". The others
 * reuse the caller's JSCallback. Null WebViews and callbacks are skipped, though some overloads
 * use the callback unchecked. The pause overloads send their event before pausing the WebView, and
 * the resume overloads resume it first.
 */
package drl.arch.hybrid.cordova.smtt;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.compat.DarkThemeCompat;
import com.ralberen.kernel.util.L;
import com.lufficc.stateLayout.StateLayout;
import com.tencent.smtt.sdk.WebView;

import drl.arch.hybrid.cordova.JSCallback;

import org.prisavex.framework.cordova.ExposedJsApi;
import org.prisavex.framework.cordova.engine.WebViewEngine;
import org.prisavex.framework.util.StringCompat;

public class X5StateCompat {
    /**
     * True when the current URL contains "www/loaderror.html", the page showError loads; a null
     * engine or an empty URL gives false.
     */
    public static boolean isErrroBack(WebViewEngine webView) {
        if (webView != null) {
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url) && url.contains("www/loaderror.html")) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    public static boolean isErrroBack(WebView webView) {
        if (webView != null) {
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url) && url.contains("www/loaderror.html")) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Loads url only when the current page starts with the error page URL built through
     * DarkThemeCompat. A prefix match lets query or fragment suffixes still match, and any other
     * page is left alone.
     */
    public static void onNetworkChange(WebViewEngine webView, String url) {
        if (webView != null) {
            String weburl = StringCompat.string("file:///android_asset/", DarkThemeCompat.buildUrl("www/loaderror.html"));
            String pagerurl = webView.getUrl();
            if (!TextUtils.isEmpty(pagerurl)) {
                if (pagerurl.startsWith(weburl)) {
                    webView.loadUrl(url);
                }
            }
        }
    }

    /**
     * Both arguments are optional; the error page path goes through DarkThemeCompat.buildUrl.
     */
    public static void showError(StateLayout stateLayout,WebViewEngine webView) {
        if (stateLayout != null) {
            stateLayout.showErrorView();
        }
        if (webView != null) {
            String url = StringCompat.string("file:///android_asset/", DarkThemeCompat.buildUrl("www/loaderror.html"));
            webView.loadUrl(url);
        }
    }

    /**
     * Unlike the engine overload, this path is not passed through DarkThemeCompat.buildUrl.
     */
    public static void showError(StateLayout stateLayout,WebView webView) {
        if (stateLayout != null) {
            stateLayout.showErrorView();
        }
        if (webView != null) {
            String url = StringCompat.string("file:///android_asset/", "www/loaderror.html");
            webView.loadUrl(url);
        }
    }


    public static void callJS(WebView webView, String handlerName, JSONObject json) {
        if (webView != null) {
            L.i("WebStateCompat", "callJS");
            ExposedJsApi jsApi = new X5SCallProxy(webView);
            JSCallback jsCallback = new JSCallback("2000",jsApi);
            jsCallback.applyHandlerNameJSON(handlerName, json);
        }
    }

    /**
     * webView only gates the call; jsCallback is used unchecked, so it must be non-null whenever
     * webView is.
     */
    public static void callJS(WebView webView, String handlerName, JSONObject json,JSCallback jsCallback) {
        if (webView != null) {
            L.i("WebStateCompat", "callJS");
            jsCallback.applyHandlerNameJSON(handlerName, json);
        }
    }

    /**
     * Sends only the JS event; the WebView itself keeps running.
     */
    public static void onPause(WebView webView) {
        if (webView != null) {
            L.i("WebStateCompat", "onPause");
            ExposedJsApi jsApi = new X5SCallProxy(webView);
            JSCallback jsCallback = new JSCallback("2000",jsApi);
            jsCallback.applyHandlerName("onPageStop", null);
        }
    }

    public static void onPause(JSCallback jsCallback) {
        if (jsCallback != null) {
            L.i("WebStateCompat", "onPause");
            jsCallback.applyHandlerName("onPageStop", null);
        }
    }

    /**
     * The event is sent before webView.onPause(), so the page receives it while still active.
     */
    public static void onPause(WebView webView, boolean pause) {
        if (webView != null) {
            L.i("WebStateCompat", "onPause");
            ExposedJsApi jsApi = new X5SCallProxy(webView);
            JSCallback jsCallback = new JSCallback("2000",jsApi);
            jsCallback.applyHandlerName("onPageStop", null);
            if (pause) {
                webView.onPause();
            }
        }
    }

    /**
     * The event is sent at once, and the WebView pause is posted to run millis later. Exceptions
     * in that delayed step are printed and ignored.
     */
    public static void onPause(WebView webView, boolean pause, int millis) {
        if (webView != null) {
            L.i("WebStateCompat", "onPause");
            ExposedJsApi jsApi = new X5SCallProxy(webView);
            JSCallback jsCallback = new JSCallback("2000",jsApi);
            jsCallback.applyHandlerName("onPageStop", null);
            if (pause) {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (webView != null) {
                                webView.onPause();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, millis);
            }
        }
    }

    /**
     * Same delayed pause, but with the caller's callback, which must be non-null when webView is.
     */
    public static void onPause(WebView webView, boolean pause, int millis, JSCallback jsCallback) {
        if (webView != null) {
            L.i("WebStateCompat", "onPause");
            jsCallback.applyHandlerName("onPageStop", null);

            if (pause) {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (webView != null) {
                                webView.onPause();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, millis);
            }
        }
    }

    /**
     * Sends only the JS resume event without calling webView.onResume().
     */
    public static void onResume(WebView webView) {
        if (webView != null) {
            L.i("WebStateCompat", "onResume");
            ExposedJsApi jsApi = new X5SCallProxy(webView);
            JSCallback jsCallback = new JSCallback("2000",jsApi);
            jsCallback.applyHandlerName("onPageResume", null);
        }
    }

    public static void onResume(JSCallback jsCallback) {
        if (jsCallback != null) {
            L.i("WebStateCompat", "onResume");
            jsCallback.applyHandlerName("onPageResume", null);
        }
    }

    /**
     * The JSON is sent as text; a null jsonObject sends nothing.
     */
    public static void onRefreshHome(WebView webView,JSONObject jsonObject) {
        if (webView != null) {
            L.i("WebStateCompat", "onRefreshHome");
            ExposedJsApi jsApi = new X5SCallProxy(webView);
            JSCallback jsCallback = new JSCallback("2000",jsApi);
            if(jsonObject != null){
                jsCallback.applyHandlerName("refResh", jsonObject.toJSONString());
            }
        }
    }

    public static void onPageBack(WebView webView) {
        if (webView != null) {
            L.i("WebStateCompat", "onPageBack");
            ExposedJsApi jsApi = new X5SCallProxy(webView);
            JSCallback jsCallback = new JSCallback("2000",jsApi);
            jsCallback.applyHandlerName("onPageBack", null);
        }
    }

    public static void onPageBack(JSCallback jsCallback) {
        if (jsCallback != null) {
            L.i("WebStateCompat", "onPageBack");
            jsCallback.applyHandlerName("onPageBack", null);
        }
    }

    /**
     * When resume is true the WebView is resumed before the event is sent, the reverse of the
     * pause overloads.
     */
    public static void onResume(WebView webView, boolean resume) {
        if (webView != null) {
            L.i("WebStateCompat", "onResume");
            if (resume) {
                webView.onResume();
            }
            if (webView != null) {
                ExposedJsApi jsApi = new X5SCallProxy(webView);
                JSCallback jsCallback = new JSCallback("2000",jsApi);
                jsCallback.applyHandlerName("onPageResume", null);
            }
        }
    }

    /**
     * jsCallback is used unchecked and must be non-null when webView is.
     */
    public static void onResume(WebView webView, boolean resume, JSCallback jsCallback) {
        if (webView != null) {
            L.i("WebStateCompat", "onResume");
            if (resume) {
                webView.onResume();
            }
            if (webView != null) {
                jsCallback.applyHandlerName("onPageResume", null);
            }
        }
    }

    /**
     * Wraps the event in an object under "event"; example: event "show" sends {"event":"show"} to
     * the "onPageEvent" handler.
     */
    public static void onPageEvent(WebView webView, String event) {
        if (webView != null) {
            L.i("WebStateCompat", "onPageEvent");
            if (webView != null) {
                ExposedJsApi jsApi = new X5SCallProxy(webView);
                JSCallback jsCallback = new JSCallback("2000",jsApi);
                JSONObject json = new JSONObject();
                json.put("event", event);
                jsCallback.applyHandlerNameJSON("onPageEvent", json);
            }
        }
    }

    public static void onPageEvent(WebView webView, String event, JSCallback jsCallback) {
        if (webView != null) {
            L.i("WebStateCompat", "onPageEvent");
            if (webView != null) {
                JSONObject json = new JSONObject();
                json.put("event", event);
                jsCallback.applyHandlerNameJSON("onPageEvent", json);
            }
        }
    }

    /**
     * Only resumes the WebView; no JS event is sent.
     */
    public static void onTabResume(WebView webView) {
        if (webView != null) {
            L.i("WebStateCompat", "onTabResume");
            webView.onResume();
        }
    }

}
