/*
 * WebView subclass that keeps a destroyed flag. After destroy(), calls to load, clear-cache,
 * clear-history and canGoBack stop reaching the superclass, and a second destroy() does not call
 * super.destroy() again. reset() clears the flag. The class also records whether the view was last
 * resumed or paused, so callers can query lifecycle state.
 */
package org.prisavex.framework.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.ralberen.kernel.util.L;

import java.util.Map;

/**
 * 不能重复 destroy.
 */
public class CoreWebView extends WebView {
    private String TAG = "CoreWebView";

    public CoreWebView(Context context) {
        super(context);
    }

    public CoreWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoreWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts as resumed. onResume and onPause always set both flags together, so exactly one of
     * them is true.
     */
    private boolean resume = true;
    private boolean pause = false;

    @Override
    public void onResume() {
        super.onResume();
        resume = true;
        pause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        pause = true;
        resume = false;
    }

    /**
     * Set by destroy() and cleared only by reset().
     */
    private boolean mDestroy = Boolean.FALSE; //防止被释放引起的错误

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        if (!mDestroy) {
            super.loadData(data, mimeType, encoding);
        }
        // The log line is written even when the load was skipped.
        L.i(TAG, "loadData");
    }

    @Override
    public void loadUrl(String url) {
        if (!mDestroy) {
            super.loadUrl(url);
        }
        L.i(TAG, "loadUrl");
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data,
                                    String mimeType, String encoding, String failUrl) {
        if (!mDestroy) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, failUrl);

        }
        L.i(TAG, "loadDataWithBaseURL");
    }

    @Override
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        if (!mDestroy) {
            super.loadUrl(url, extraHeaders);

        }
        L.i(TAG, "loadUrl-map");
    }

    @Override
    public void destroy() {
        if (!mDestroy) {
            super.destroy();
        }
        // The flag is set after the super call, so only the first destroy() reaches the
        // superclass.
        mDestroy = Boolean.TRUE;
        L.i(TAG, "destroy");
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        if (!mDestroy) {
            super.clearCache(includeDiskFiles);
        }
        L.i(TAG, "clearCache");
    }

    @Override
    public boolean canGoBack() {
        if (mDestroy) {
            // Returns false without consulting the view once destroyed, and skips the log line.
            return Boolean.FALSE;
        }
        L.i(TAG, "canGoBack");
        return super.canGoBack();
    }

    @Override
    public void clearHistory() {
        if (!mDestroy) {
            super.clearHistory();
        }
        L.i(TAG, "clearHistory");
    }

    /**
     * Only clears the flag and does not recreate anything. Later calls go to the superclass again
     * even though its destroy has already run.
     */
    public void reset() {
        if (mDestroy) {
            mDestroy = Boolean.FALSE;
        }
        L.i(TAG, "reset");
    }

    public boolean isDestroy() {
        return mDestroy;
    }

    public boolean isResume() {
        return resume;
    }

    public boolean isPause() {
        return pause;
    }
}
