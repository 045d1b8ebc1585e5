/*
 * Chrome client that routes JavaScript prompt calls to native plugins; prompt messages go to
 * PluginManager.callJava and its string result becomes the prompt's answer.
 */
package drl.arch.hybrid.cordova.smtt;

import com.ralberen.kernel.util.L;

import drl.arch.hybrid.cordova.PluginManager;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.engine.TTChromeClient;

public class X5ChromeClient extends TTChromeClient {

    public X5ChromeClient(HybridInterface hybridInterface) {
        super(hybridInterface);
    }

    @Override
    public String promptOnJsPrompt(String url, String message, String defaultValue) {
        // Starts as an empty string, so a failing plugin call still returns an empty answer to the
        // page instead of throwing into the WebView.
        String result = "";
        try {
            result = PluginManager.callJava(hybridInterface, message, false);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, e);
        }
        return result;
    }

}
