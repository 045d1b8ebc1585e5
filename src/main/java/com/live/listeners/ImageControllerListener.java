/*
 * A Fresco controller listener that reacts only to failed image loads; every other callback keeps
 * the empty body of BaseControllerListener.
 */
package com.live.listeners;

import android.app.Activity;
import android.util.Log;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Logs the slides that fail to load on the classroom board.
 */
public class ImageControllerListener extends BaseControllerListener<ImageInfo> {

    private static final String TAG = "ImageController";

    public ImageControllerListener(Activity activity) {
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        // The throwable goes in as the third argument, so its stack trace is logged together with
        // the id.
        Log.e(TAG, "onFailure " + id, throwable);
    }
}
