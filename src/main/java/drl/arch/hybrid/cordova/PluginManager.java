/*
 * Routes bridge URLs from a web page to Java. register scans a class for public static methods
 * taking (HybridInterface, String, JSCallback) and files them under an API name. callJava parses a
 * URL, takes the host as the API and the path as the method, and invokes that method with the
 * query as argument text and a JSCallback bound to the URL's port. Every failure is also reported
 * to the page through a JSCallback. The static map is shared, and each access to it holds its
 * lock.
 */
package drl.arch.hybrid.cordova;

import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.prisavex.framework.cordova.ExposedJsApi;
import org.prisavex.framework.cordova.HybridInterface;

/**
 * JS桥: 页面发来 QuickHybridJSBridge://api:port/method?json ，调用注册的API类的
 * public static void method(HybridInterface, String, JSCallback)
 */
public final class PluginManager {
    public static final String SCHEME = "QuickHybridJSBridge";
    /**
     * Maps an API name to its method names and Methods, and only register fills it.
     */
    private static final Map<String, HashMap<String, Method>> exposedMethods = new HashMap<>();

    public static void register(String apiName, Class<?> exposedMethodsClass) {
        synchronized (exposedMethods) {
            // The first class registered under a name wins; later calls for that name change
            // nothing.
            if (!exposedMethods.containsKey(apiName)) {
                exposedMethods.put(apiName, getAllMethod(exposedMethodsClass));
            }
        }
    }

    public static boolean hasApiMethod(String apiName, String methodName) {
        synchronized (exposedMethods) {
            HashMap<String, Method> methods = exposedMethods.get(apiName);
            return methods != null && methods.containsKey(methodName);
        }
    }

    /**
     * The scheme reaches shouldOverrideUrlLoading lower-cased, so both forms count.
     */
    public static boolean isHybridRoute(String url) {
        return url != null && (url.startsWith(SCHEME) || url.startsWith(SCHEME.toLowerCase()));
    }

    /**
     * Navigation path: true when the url was a bridge call (it is then not loaded).
     */
    public static boolean handleJSBridge(String url, HybridInterface hybridInterface) {
        if (isHybridRoute(url)) {
            // The returned error text is ignored here because callJava has already reported it to
            // the page.
            callJava(hybridInterface, url, false);
            return true;
        }
        return false;
    }

    private static HashMap<String, Method> getAllMethod(Class<?> exposedMethodsClass) {
        HashMap<String, Method> hashMap = new HashMap<>();
        for (Method method : exposedMethodsClass.getDeclaredMethods()) {
            if (method.getModifiers() == (Modifier.PUBLIC | Modifier.STATIC)) {
                Class<?>[] c = method.getParameterTypes();
                if (c.length == 3 && c[0] == HybridInterface.class && c[1] == String.class && c[2] == JSCallback.class) {
                    hashMap.put(method.getName(), method);
                }
            }
        }
        return hashMap;
    }

    /**
     * Prompt path: runs the call and returns null, or the reason it did not run.
     */
    public static String callJava(HybridInterface hybridInterface, String url, boolean isExternal) {
        if (hybridInterface == null) {
            return "hybrid is null";
        }
        ExposedJsApi jsApi = hybridInterface.getExposedJsApi();
        String message = null;
        String apiName = null;
        String methodName = null;
        String args = null;
        JSCallback callback = null;
        // The checks run in order, and the first failure sets the message.
        if (TextUtils.isEmpty(url)) {
            message = "url不能为空";
        } else if (url.contains("#")) {
            // A '#' would start a URI fragment and cut off the query, so it is refused before
            // parsing.
            message = "url不能包涵特殊字符'#'";
        } else if (!isHybridRoute(url)) {
            message = "scheme错误";
        } else {
            Uri uri = Uri.parse(url);
            apiName = uri.getHost();
            if (TextUtils.isEmpty(apiName)) {
                message = "API_Nam为空";
            } else {
                // From here on the callback exists, so later failures answer the caller's port; a
                // URL without a port makes getPort() return -1, which gives the port "-1".
                callback = new JSCallback(String.valueOf(uri.getPort()), jsApi);
                // Every slash is removed: the path "/toast" gives "toast", and "/a/b" gives "ab".
                methodName = uri.getPath() == null ? null : uri.getPath().replace("/", "");
                if (TextUtils.isEmpty(methodName)) {
                    message = "方法名为空";
                } else {
                    args = uri.getQuery();
                    if (TextUtils.isEmpty(args)) {
                        // With no query, the argument text is an empty JSON object.
                        args = "{}";
                    }
                }
            }
        }
        if (message != null) {
            // Failures that happen before the host is known have no port, so they go to the fixed
            // port "3000" with the URL attached.
            if (callback == null) {
                new JSCallback("3000", jsApi).applyNativeError(url, message);
            } else {
                callback.applyFail(message);
            }
            return message;
        }
        // callback is non-null from here on, since message stays null only when the branch that
        // creates the callback ran.
        Method method;
        synchronized (exposedMethods) {
            HashMap<String, Method> methods = exposedMethods.get(apiName);
            if (methods == null) {
                message = apiName + "未注册";
                callback.applyFail(message);
                return message;
            }
            method = methods.get(methodName);
        }
        if (method == null) {
            message = apiName + "." + methodName + "未找到";
            callback.applyFail(message);
            return message;
        }
        try {
            // The methods are static, so the receiver is null.
            method.invoke(null, hybridInterface, args, callback);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure of the invocation, including one thrown inside the API method, is sent
            // back as the text of e.toString().
            callback.applyFail(e.toString());
        }
        // null means the call ran, not that it succeeded; the method itself answers through the
        // callback.
        return null;
    }
}
