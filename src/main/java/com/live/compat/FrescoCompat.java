/*
 * Starts an asynchronous Fresco fetch that stores the url's image in the disk cache; the returned
 * data source is not kept, so nothing reports when it completes.
 */
package com.live.compat;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Loads an image into Fresco's disk cache before it is shown.
 */
public class FrescoCompat {

    public static void download(Context context, String url) {
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(Uri.parse(url)), context);
    }
}
