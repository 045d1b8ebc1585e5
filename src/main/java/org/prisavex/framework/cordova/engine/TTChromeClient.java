/*
 * X5 counterpart of SystemChromeClient: it answers prompt() bridge calls and opens file pickers
 * through the host activity. It holds two pending callbacks. uploadMessage serves the single-URI
 * openFileChooser path and uploadMessageAboveL serves onShowFileChooser. choose launches both with
 * FILE_CHOOSER_REQUEST, and the host must forward the result to the matching method,
 * onActivityResult or onActivityResultAboveL.
 */
package org.prisavex.framework.cordova.engine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ralberen.kernel.util.L;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.prisavex.framework.cordova.HybridInterface;

/**
 * X5 WebView的WebChromeClient: prompt() 的JS桥和文件选择
 */
public class TTChromeClient extends WebChromeClient {
    /**
     * This value differs from SystemChromeClient's request code, so results from the two clients
     * can be told apart.
     */
    public static final int FILE_CHOOSER_REQUEST = 0x1011;
    protected final String TAG = getClass().getSimpleName();
    protected HybridInterface hybridInterface;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    public TTChromeClient(HybridInterface hybridInterface) {
        this.hybridInterface = hybridInterface;
    }

    public HybridInterface getHybridInterface() {
        return hybridInterface;
    }

    public String promptOnJsPrompt(String url, String message, String defaultValue) {
        return null;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Every prompt is confirmed with the bridge result and claimed, so X5 never shows a prompt
        // dialog.
        result.confirm(promptOnJsPrompt(url, message, defaultValue));
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        uploadMessage = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        // The callback is dropped when no picker could be started, so a later result can't reach
        // it.
        if (!choose(intent)) {
            uploadMessage = null;
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A chooser that is still pending is answered with null before it is replaced.
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
        }
        uploadMessageAboveL = callback;
        if (!choose(params.createIntent())) {
            uploadMessageAboveL = null;
            return false;
        }
        return true;
    }

    private boolean choose(Intent intent) {
        Activity activity = hybridInterface != null ? hybridInterface.getActivity() : null;
        // With no host activity there is no picker. The method reports false and each caller
        // clears its callback.
        if (activity == null) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST);
            return true;
        } catch (ActivityNotFoundException e) {
            L.e(TAG, e);
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && uploadMessage != null) {
            // A URI is returned only for an OK result that carries data. A cancel, or a result
            // with no data, answers null.
            uploadMessage.onReceiveValue(data == null || resultCode != Activity.RESULT_OK ? null : data.getData());
            uploadMessage = null;
        }
    }

    public void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && uploadMessageAboveL != null) {
            // parseResult maps a cancel or a missing intent to null and otherwise returns the
            // chosen URIs. The callback is then cleared.
            uploadMessageAboveL.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            uploadMessageAboveL = null;
        }
    }
}
