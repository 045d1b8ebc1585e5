package drl.arch.hybrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.cytetor.quavovo.appbuilder.JSBridgeProvider;
import com.ralberen.FoundationSetup;
import com.ralberen.remote.RetrofitCompat;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.Arrays;

/**
 * The web tests' steps: the app's registration of the page APIs, and a page's calls with the answers it gets.
 */
final class HybridSetup {

    private HybridSetup() {
    }

    /** The app's registration of the page APIs (InitTask at start). */
    static void registerApis() {
        JSBridgeProvider.registerApi();
    }

    /** Sends the call by prompt() and returns the page's answer for its port. */
    static JSONObject prompt(WebView webView, String call) throws Exception {
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        if (!shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), call, "", result)) {
            throw new AssertionError("prompt not taken");
        }
        return answer(webView, call);
    }

    /** Sends the call by navigation and returns the page's answer for its port. */
    static JSONObject navigate(WebView webView, String call) throws Exception {
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, call)) {
            throw new AssertionError("navigation not taken");
        }
        return answer(webView, call);
    }

    /** The next answer the page gets for the call's port. */
    static JSONObject answer(final WebView webView, String call) throws Exception {
        final String port = String.valueOf(Uri.parse(call).getPort());
        final JSONObject[] found = new JSONObject[1];
        FoundationSetup.waitFor(() -> {
            found[0] = lastMessage(webView);
            return found[0] != null && port.equals(found[0].getString("responseId"));
        });
        return found[0].getJSONObject("responseData");
    }

    /** The last message native code sent to the page, or null. */
    static JSONObject lastMessage(WebView webView) {
        String js = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:JSBridge._handleMessageFromNative(";
        if (js == null || !js.startsWith(prefix)) {
            return null;
        }
        return JSON.parseObject(js.substring(prefix.length(), js.length() - 2));
    }

    /** A second of 8 kHz 8-bit mono WAV: a sawtooth, so most bytes are no valid UTF-8. */
    static byte[] wav() {
        byte[] data = new byte[8000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 8);
        }
        byte[] header = {'R', 'I', 'F', 'F', 0x64, 0x1f, 0, 0, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0,
                0x40, 0x1f, 0, 0, 0x40, 0x1f, 0, 0, 1, 0, 8, 0, 'd', 'a', 't', 'a', 0x40, 0x1f, 0, 0};
        byte[] wav = Arrays.copyOf(header, header.length + data.length);
        System.arraycopy(data, 0, wav, header.length, data.length);
        return wav;
    }

    /** Puts wav() on the stand-in server under url, as the audio the pages then fetch. */
    static void putWav(String url) throws Exception {
        try (Response r = RetrofitCompat.buildOKHttpClient().newCall(new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("audio/wav"), wav())).build()).execute()) {
            assertEquals(200, r.code());
        }
    }
}
