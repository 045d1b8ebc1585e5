/*
 * Reports each failed Glide image load as an error event, while leaving Glide's own handling of
 * both failure and success unchanged.
 */
package com.andremion.louvre.adapter;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralberen.kernel.logger.LogEventCompat;

import org.prisavex.framework.Lite;
import org.prisavex.framework.util.StringCompat;

public class ErrorRequestListener implements RequestListener {
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        // The event detail joins the requested model and the exception's text with a single space.
        Lite.reportEvent(LogEventCompat.buildError("GlideError", StringCompat.string(model, " ", StringCompat.exceptionString(e))));
        // Returning false lets Glide go on to show any error drawable on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide set the loaded resource on the target as usual.
        return false;
    }
}
