/*
 * Contract for a media prefetcher: set it up with setUrl and setOnProgressListener, begin with
 * start or downloadAsyn, halt with stop, then read local copies through the convert, list, search
 * and request-intercept methods.
 */
package com.quavovo.ailive.download;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quavovo.ailive.download.result.AiMediaResult;
import com.quavovo.ailive.download.result.SoundItem;

import java.util.List;

public interface Downloader {

    void destroy();

    void setOnProgressListener(OnProgressListener onProgressListener);

    void setUrl(String url);

    String convertCache(String url);

    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

    /**
     * Same cache answer for the other WebView SDK's types.
     */
    com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView view, com.tencent.smtt.export.external.interfaces.WebResourceRequest request);
    void start();

    void downloadAsyn(AiMediaResult aiMediaResult);


    void stop();

    String convertSound(int sid);

    List<SoundItem> getSoundList();

    SoundItem searchItem(int sid);
}
