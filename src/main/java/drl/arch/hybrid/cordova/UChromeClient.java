/*
 * Routes JavaScript prompt calls to native plugins: the prompt message goes to
 * PluginManager.callJava and its result is returned to the page.
 */
package drl.arch.hybrid.cordova;

import com.ralberen.kernel.util.L;

import org.prisavex.framework.cordova.HybridInterface;
import org.prisavex.framework.cordova.engine.SystemChromeClient;

public class UChromeClient extends SystemChromeClient
{
    public UChromeClient(HybridInterface hybridInterface)
    {
        super(hybridInterface);
    }

    @Override
    public String promptOnJsPrompt(String origin, String message, String defaultValue)
    {
        String data = "";
        try
        {
            // Any exception is logged and the empty string returned, so a failing call never
            // propagates to the WebView.
            data = PluginManager.callJava(getHybridInterface(), message, Boolean.FALSE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            L.e(TAG, e);
        }
        return data;
    }
}
