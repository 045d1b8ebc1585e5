package drl.arch.hybrid.cordova;

import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.ralberen.kernel.compat.DarkThemeCompat;
import com.ralberen.kernel.util.L;
import com.lufficc.stateLayout.StateLayout;

import org.prisavex.framework.cordova.JSCallProxyImpl;
import org.prisavex.framework.cordova.engine.MultipleWebViewEngine;
import org.prisavex.framework.cordova.engine.WebViewEngine;
import org.prisavex.framework.util.StringCompat;

/**
 * <h1>自定义事件,处理webview事件</h1>
 */

public class WebStateCompat {


    public static boolean isErrroBack(WebViewEngine webView) {
        if (webView != null) {
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                // Matches by substring, so any URL containing www/loaderror.html counts, whatever
                // prefix or theme path comes before it.
                if (url.contains("www/loaderror.html")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isErrroBack(WebView webView) {
        // Same check for a plain WebView: a null view or an empty URL gives false.
        if (webView != null) {
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                if (url.contains("www/loaderror.html")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 如果当前是无网络界面并且切换了网络环境
     */
    public static void onNetworkChange(WebViewEngine webView,String url) {
       if(webView!=null){
           // Unlike isErrroBack, this builds the exact themed asset URL and requires cur to start
           // with it. Only then is url loaded, so a normal page is never replaced when the network
           // changes.
           String error = StringCompat.string("file:///android_asset/", DarkThemeCompat.buildUrl("www/loaderror.html"));
            String cur=webView.getUrl();
            if(!TextUtils.isEmpty(cur)&& cur.startsWith(error)){
                webView.loadUrl(url);
            }
       }
    }

    public static void showError(StateLayout stateLayout, WebViewEngine webView) {
        if (stateLayout != null) {
            // Both the StateLayout error view and the bundled error page are shown, and either
            // argument may be null.
            stateLayout.showErrorView();
        }
        if (webView != null) {
            // The engine overloads pass the page path through DarkThemeCompat.buildUrl.
            webView.loadUrl(StringCompat.string("file:///android_asset/", DarkThemeCompat.buildUrl("www/loaderror.html")));
        }
    }

    public static void showError(StateLayout stateLayout, MultipleWebViewEngine webView) {
        if (stateLayout != null) {
            stateLayout.showErrorView();
        }
        if (webView != null) {
            webView.loadUrl(StringCompat.string("file:///android_asset/", DarkThemeCompat.buildUrl("www/loaderror.html")));
        }
    }

    public static void showError(StateLayout stateLayout, WebView webView) {
        if (stateLayout != null) {
            stateLayout.showErrorView();
        }
        if (webView != null) {
            // This plain WebView overload loads the path without DarkThemeCompat.buildUrl.
            webView.loadUrl(StringCompat.string("file:///android_asset/", "www/loaderror.html"));
        }
    }


    public static void callJS(WebView webView, String code, JSONObject json) {
        if (webView != null) {
            L.i("WebStateCompat","callJS");
            // A new proxy and callback are built for each call, so nothing is kept between calls.
            JSCallProxyImpl proxy = new JSCallProxyImpl(webView);
            new JSCallback("2000", proxy)
                    .applyHandlerNameJSON(code, json);
        }
    }

    public static void callJS(WebView webView, String code, JSONObject json, JSCallback jsCallback) {
        if (webView != null) {
            L.i("WebStateCompat","callJS");
            // Only webView is checked, so the caller must pass a non-null jsCallback.
            jsCallback.applyHandlerNameJSON(code, json);
        }
    }

    /**
     * onPause-stop,onResume-resume
     */
    public static void onPause(WebView webView) {
        if (webView != null) {
            L.i("WebStateCompat","onPause");
            JSCallProxyImpl proxy = new JSCallProxyImpl(webView);
            new JSCallback("2000", proxy)
                    .applyHandlerName("onPageStop", null);
        }
    }

    public static void onPause(JSCallback jsCallback) {
        // A null callback, as after UWebViewEngine.disposeWebView, makes this a no-op.
        if (jsCallback != null) {
            L.i("WebStateCompat","onPause");
            jsCallback.applyHandlerName("onPageStop", null);
        }
    }

    public static void onPause(WebView webView, boolean isFreeWebView) {
        if (webView != null) {
            L.i("WebStateCompat","onPause");
            JSCallProxyImpl proxy = new JSCallProxyImpl(webView);
            new JSCallback("2000", proxy)
                    .applyHandlerName("onPageStop", null);
            // The page receives onPageStop first; when isFreeWebView is true, the WebView's own
            // onPause follows right away.
            if (isFreeWebView) {
                webView.onPause();
            }
        }
    }

    public static void onPause(final WebView webView, boolean isFreeWebView,int time) {
        if (webView != null) {
            L.i("WebStateCompat","onPause");
            JSCallProxyImpl proxy = new JSCallProxyImpl(webView);
            new JSCallback("2000", proxy)
                    .applyHandlerName("onPageStop", null);
            if (isFreeWebView) {
                // The WebView pause is posted to run after time milliseconds, so onPageStop is
                // dispatched before the view pauses. An exception in the delayed run is printed
                // and dropped.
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
                },time);
            }
        }
    }


    public static void onPause(final WebView webView, boolean isFreeWebView,int time,JSCallback jsCallback) {
        if (webView != null) {
            L.i("WebStateCompat","onPause");
            // Same as the overload above, but reusing the caller's jsCallback, which must be
            // non-null because only webView is checked.
            jsCallback.applyHandlerName("onPageStop", null);
            if (isFreeWebView) {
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
                },time);
            }
        }
    }



    public static void onResume(WebView webView) {
        if (webView != null) {
            L.i("WebStateCompat","onResume");
            JSCallProxyImpl proxy = new JSCallProxyImpl(webView);
            new JSCallback("2000", proxy)
                    .applyHandlerName("onPageResume", null);
        }
    }

    public static void onResume(JSCallback jsCallback) {
        if (jsCallback != null) {
            L.i("WebStateCompat","onResume");
            jsCallback.applyHandlerName("onPageResume", null);
        }
    }

    //协议refresh
    public static void onRefreshHome(WebView webView, JSONObject js) {
        if (webView != null) {
            L.i("WebStateCompat","onRefreshHome");
            JSCallProxyImpl proxy = new JSCallProxyImpl(webView);
            JSCallback jsCallback = new JSCallback("2000", proxy);
            // Nothing is sent when js is null; otherwise the JSON is serialized to a string and
            // sent to the "refResh" handler.
            if (js != null) {
                jsCallback.applyHandlerName("refResh"
                        , js.toJSONString());
            }
        }
    }

    public static void onPageBack(WebView webView) {
        if (webView != null) {
            L.i("WebStateCompat","onPageBack");
            JSCallProxyImpl proxy = new JSCallProxyImpl(webView);
            new JSCallback("2000", proxy)
                    .applyHandlerName("onPageBack", null);
        }
    }

    public static void onPageBack(JSCallback jsCallback) {
        if (jsCallback != null) {
            L.i("WebStateCompat","onPageBack");
            jsCallback.applyHandlerName("onPageBack", null);
        }
    }

    public static void onResume(WebView webView, boolean isFree) {
        if (webView != null) {
            L.i("WebStateCompat","onResume");
            // When isFree is true, the WebView is resumed before the page receives onPageResume,
            // the reverse of the pause order.
            if (isFree)
                webView.onResume();
            if (webView != null) {
                JSCallProxyImpl proxy = new JSCallProxyImpl(webView);
                new JSCallback("2000", proxy)
                        .applyHandlerName("onPageResume", null);
            }
        }
    }


    public static void onResume(WebView webView, boolean isFree,JSCallback jsCallback) {
        if (webView != null) {
            L.i("WebStateCompat","onResume");
            if (isFree)
                webView.onResume();
            if (webView != null) {
                // jsCallback must be non-null here, because only webView is checked.
                jsCallback.applyHandlerName("onPageResume", null);
            }
        }
    }

    public static void onPageEvent(WebView webView, String e) {
        if (webView != null) {
            L.i("WebStateCompat","onPageEvent");
            if (webView != null) {
                JSCallProxyImpl proxy = new JSCallProxyImpl(webView);
                JSCallback jsCallback = new JSCallback("2000", proxy);
                JSONObject js = new JSONObject();
                // The event name is wrapped as {"event": e} and sent to the "onPageEvent" handler.
                js.put("event", e);
                jsCallback.applyHandlerNameJSON("onPageEvent", js);
            }
        }
    }


    public static void onPageEvent(WebView webView, String e,JSCallback jsCallback) {
        if (webView != null) {
            L.i("WebStateCompat","onPageEvent");
            if (webView != null) {
                JSONObject js = new JSONObject();
                js.put("event", e);
                // Same payload as above, sent through the caller's jsCallback, which must be
                // non-null.
                jsCallback.applyHandlerNameJSON("onPageEvent", js);
            }
        }
    }

    public static void onTabResume(WebView webView) {
        if (webView != null) {
            L.i("WebStateCompat","onTabResume");
            // Resumes only the WebView itself, and unlike onResume the page receives no JS event.
            webView.onResume();
        }
    }
}
