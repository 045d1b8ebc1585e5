package com.cytetor.live.hybrid;

import android.net.Uri;
import android.text.TextUtils;

import com.cytetor.live.hybrid.api.LiveRtcApi;

import drl.arch.hybrid.api.AuthApi;
import drl.arch.hybrid.api.CacheApi;
import drl.arch.hybrid.api.HttpApi;
import drl.arch.hybrid.api.PageApi;
import drl.arch.hybrid.api.RuntimeApi;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.cordova.PluginManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.prisavex.framework.cordova.ExposedJsApi;
import org.prisavex.framework.cordova.HybridInterface;

public final class JSBridgeLive {
    /**
     * The outer key is the API name and the inner key is the method name; the map is shared
     * process-wide.
     */
    private static Map<String, HashMap<String, Method>> exposedMethods = new HashMap();

    /**
     * Registers six API classes. A name already present is skipped, so calling this again keeps
     * the first class bound to each name.
     */
    public static final void registerFrmApi() {
        register(LiveRtcApi.RegisterName, LiveRtcApi.class);
        register(PageApi.RegisterName, PageApi.class);
        register(CacheApi.RegisterName, CacheApi.class);
        register(HttpApi.RegisterName, HttpApi.class);
        register(AuthApi.RegisterName, AuthApi.class);
        register(RuntimeApi.RegisterName, RuntimeApi.class);
    }

    /**
     * Returns true for any URL PluginManager treats as a hybrid route, even when the call fails;
     * the result message is dropped and the call counts as internal.
     */
    public static boolean handleJSBridge(String url, HybridInterface hybridInterface) {
        if (PluginManager.isHybridRoute(url)) {
            callJava(hybridInterface, url, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The first registration wins, so rebinding a name needs unregister first. A reflection error
     * is printed and leaves the name unregistered.
     */
    public static void register(String apiName, Class<?> exposedMethodsClass) {
        try {
            if (!exposedMethods.containsKey(apiName)) {
                exposedMethods.put(apiName, getAllMethod(exposedMethodsClass));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removing a name that is not present does nothing.
     */
    public static void unregister(String apiName) {
        try {
            if (exposedMethods.containsKey(apiName)) {
                exposedMethods.remove(apiName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void clear() {
        exposedMethods.clear();
    }

    public static boolean isRegister(String apiName) {
        return exposedMethods.containsKey(apiName);
    }

    /**
     * Keeps only methods whose parameters are exactly (HybridInterface, String, JSCallback);
     * getDeclaredMethods skips inherited methods.
     */
    private static HashMap<String, Method> getAllMethod(Class exposedMethodsClass) throws Exception {
        HashMap<String, Method> hashMap = new HashMap();
        Method[] methods = exposedMethodsClass.getDeclaredMethods();
        Method[] methodList = methods;
        int count = methods.length;

        for(int index = 0; index < count; ++index) {
            Method method = methodList[index];
            // only public static methods (modifiers == 9)
            if (method.getModifiers() == 9) {
                String name = method.getName();
                if (name != null) {
                    Class<?>[] c = method.getParameterTypes();
                    if (c != null && c.length == 3 && c[0] == HybridInterface.class && c[1] == String.class && c[2] == JSCallback.class) {
                        hashMap.put(name, method);
                    }
                }
            }
        }

        return hashMap;
    }

    public static String callJava(HybridInterface hybridInterface, String url, boolean isExternal) {
        if (hybridInterface == null) {
            return "hybrid is null";
        } else {
            ExposedJsApi jsApi = hybridInterface.getExposedJsApi();
            boolean isRun = false;
            String message = null;
            String apiName = null;
            String port = null;
            String methodName = null;
            String args = null;
            JSCallback callback = null;

            do {
                if (isRun) {
                    break;
                }

                // '#' is rejected before parsing, so a fragment never reaches Uri.
                if (url.contains("#")) {
                    message = "url不能包涵特殊字符'#'";
                    break;
                }

                // Only the exact "QuickHybridJSBridge" prefix or its all-lowercase form passes;
                // "QUICKHYBRIDJSBRIDGE" fails.
                if (!url.startsWith("QuickHybridJSBridge") && !url.startsWith("QuickHybridJSBridge".toLowerCase())) {
                    message = "scheme错误";
                    break;
                }

                if (TextUtils.isEmpty(url)) {
                    message = "url不能为空";
                    break;
                }

                Uri uri = Uri.parse(url);
                if (uri == null) {
                    message = "url解析失败";
                    break;
                }

                apiName = uri.getHost();
                if (TextUtils.isEmpty(apiName)) {
                    message = "API_Nam为空";
                    break;
                }

                // getPort gives -1 when no port is given, so port becomes "-1" and this check
                // never fails.
                port = uri.getPort() + "";
                if (TextUtils.isEmpty(port)) {
                    message = "port为空";
                    break;
                }

                callback = new JSCallback(port, jsApi);
                // Every slash is removed, so a path of "/a/b" becomes method "ab".
                methodName = uri.getPath().replace("/", "");
                if (TextUtils.isEmpty(methodName)) {
                    message = "方法名为空";
                    break;
                }

                args = uri.getQuery();
                if (TextUtils.isEmpty(args)) {
                    args = "{}";
                }

                isRun = true;
            } while(!isRun);

            // Failures before the callback exists go through a temporary JSCallback on "3000" with
            // applyNativeError and the URL; later failures go through applyFail on the real
            // callback.
            if (!isRun) {
                if (callback == null) {
                    JSCallback tem = new JSCallback("3000", jsApi);
                    tem.applyNativeError(url, message);
                } else {
                    callback.applyFail(message);
                }

                return message;
            } else {
                if (exposedMethods.containsKey(apiName)) {
                    if (chechConfig(callback, isExternal, apiName, methodName)) {
                        HashMap<String, Method> methods = exposedMethods.get(apiName);
                        Method method = null;
                        if (methods == null || methods.size() == 0 || !methods.containsKey(methodName)) {
                            message = apiName + "." + methodName + "未找到";
                            callback.applyFail(message);
                            return message;
                        }

                        method = methods.get(methodName);
                        if (method != null) {
                            try {
                                Object obj = null;
                                // A null receiver works because only static methods were stored.
                                // Errors thrown by the target arrive wrapped, so e.toString()
                                // names the wrapper.
                                method.invoke(obj, hybridInterface, args, callback);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.applyFail(e.toString());
                            }
                        }
                    }
                } else {
                    message = apiName + "未注册";
                    callback.applyFail(message);
                    return message;
                }

                // Null also covers invocations that threw or were refused by chechConfig, since
                // the callback has already received the failure.
                return null;
            }

        }
    }

    /**
     * External calls always pass. Internal calls pass when apiName is registered, or when the
     * method name contains getQuickVersion or getAppVersion; a refusal is sent through the
     * callback with a no-permission message.
     */
    private static boolean chechConfig(JSCallback callback, boolean isExternal, String apiName, String methodName) {
        boolean rcode = false;
        if (isExternal) {
            rcode = true;
        } else {
            boolean permit = false;
            if (JSBridgeLive.isRegister(apiName)) {
                permit = true;
            } else if (methodName.contains("getQuickVersion")) {
                permit = true;
            } else if (methodName.contains("getAppVersion")) {
                permit = true;
            }

            if (!permit) {
                String message = "没有权限";
                callback.applyFail(message);
                rcode = false;
            } else {
                rcode = true;
            }
        }

        return rcode;
    }
}
