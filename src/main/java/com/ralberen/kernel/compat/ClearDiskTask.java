/*
 * Runnable that clears Glide's disk cache for CoreKit's context. Glide requires that call to run
 * off the main thread.
 */
package com.ralberen.kernel.compat;

import com.ralberen.CoreKit;

public class ClearDiskTask implements Runnable {
    @Override
    public void run() {
        GlideCompat.clearDiskCache(CoreKit.getContext());
    }
}
