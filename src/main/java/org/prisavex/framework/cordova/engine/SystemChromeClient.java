/*
 * Chrome client for the platform WebView. It answers every JS prompt() with promptOnJsPrompt's
 * result and runs the page's file picker through the host activity. onShowFileChooser keeps one
 * pending callback and launches the picker with FILE_CHOOSER_REQUEST. The host must forward its
 * onActivityResult here so that callback gets the chosen URIs.
 */
package org.prisavex.framework.cordova.engine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralberen.kernel.util.L;

import org.prisavex.framework.cordova.HybridInterface;

/**
 * 系统WebView的WebChromeClient: prompt() 的JS桥和文件选择
 */
public class SystemChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER_REQUEST = 0x1010;
    protected final String TAG = getClass().getSimpleName();
    protected HybridInterface hybridInterface;
    private ValueCallback<Uri[]> filePathCallback;

    public SystemChromeClient(HybridInterface hybridInterface) {
        this.hybridInterface = hybridInterface;
    }

    public HybridInterface getHybridInterface() {
        return hybridInterface;
    }

    /**
     * A bridge call sent by prompt(); the result goes back to the prompt.
     */
    public String promptOnJsPrompt(String origin, String message, String defaultValue) {
        // Subclasses override this. The base returns null, and onJsPrompt confirms the page's
        // prompt with that null.
        return null;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Confirming and returning true every time means the platform never shows its own prompt
        // dialog, so each prompt() is used up as a bridge call.
        result.confirm(promptOnJsPrompt(url, message, defaultValue));
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        Activity activity = hybridInterface != null ? hybridInterface.getActivity() : null;
        if (activity == null) {
            return false;
        }
        // A chooser that is still pending is answered with null before it is replaced, so no
        // earlier callback is left without an answer.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
        } catch (ActivityNotFoundException e) {
            L.e(TAG, e);
            // Cleared so that a later result with this request code can't reach a callback for
            // which false already told the WebView that no picker was shown.
            filePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && filePathCallback != null) {
            // parseResult gives null when the picker was cancelled or returned no data, and gives
            // the chosen URIs otherwise.
            filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            // Nulled after delivery, so a repeated result with the same request code is ignored.
            filePathCallback = null;
        }
    }
}
