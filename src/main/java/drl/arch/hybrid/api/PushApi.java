/*
 * Lets script clear every shown push notification: clearNotifications runs only when
 * Push.checkInit() is true, and the callback receives code 200 either way.
 */
package drl.arch.hybrid.api;

import com.ralberen.kernel.util.L;

import drl.arch.hybrid.cordova.JSCallback;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.JsPlugin;
import org.prisavex.framework.push.Push;

public class PushApi implements JsPlugin {
    public static String RegisterName = "push";

    public static void clearAllPush(HybridInterface iface, String action, JSCallback jsCallback) {
        L.i(RegisterName, new String[]{"clearAllPush->", action});
        if(Push.checkInit()) {
            Push.getInstance().clearNotifications();
        }
        JSCallback.call(jsCallback, 200, null);
    }
}
