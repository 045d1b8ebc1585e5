/*
 * Static helpers that load images into ImageViews with Glide. Each builds one request from a URL
 * string, a Uri or a resource id, and the helpers differ in placeholder, error image, decode
 * format, caching, crop shape or scale type. Most get the request manager from
 * imageView.getContext(), which ties the load to that context's lifecycle. Several Uri overloads
 * that take a placeholder id replace a null Uri with the result of UriCompat.buildDrawable for
 * that id. download fetches without a view, and clearDiskCache wipes Glide's disk cache.
 */
package com.ralberen.kernel.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;
import com.ralberen.kernel.util.UriCompat;

import org.prisavex.framework.util.StringCompat;

public class GlideCompat {



    /**
     * Tag passed to every L.i call in this class.
     */
    private static String TAG = "GlideCompat";


    /**
     * 标准路径模式
     * @param url
     * @return
     */
    public static String formatAssets(String url){
        // Prefixes paths with the assets scheme. An empty input gives null; a url that already has
        // the prefix is returned as it is.
        if(!TextUtils.isEmpty(url) && !url.startsWith("file:///android_asset/")){
            return StringCompat.string(new String[]{"file:///android_asset/", url});
        }
        return TextUtils.isEmpty(url) ? null : url;
    }

    /**
     * Uses Glide's default options for the Uri, with no placeholder, error image or caching
     * change.
     */
    public static void showImage(ImageView imageView, Uri uri) {
        L.i(TAG, "showImageIcon->", uri);
        Glide.with(imageView.getContext()).load(uri).into(imageView);
    }

    /**
     * dontAnimate makes Glide show animated images such as GIFs as a still frame.
     */
    public static void showImage(ImageView imageView, String url) {
        Glide.with(imageView.getContext())
                .load(url)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Only the branch with a placeholder also asks for ARGB_8888 decoding. The null branch sets
     * neither a placeholder nor a decode format.
     */
    public static void showImage(ImageView imageView, String url, Drawable drawable) {
        if (drawable != null) {
            Glide.with(imageView.getContext())
                    .load(url)
                    .apply(new RequestOptions().placeholder(drawable).format(DecodeFormat.PREFER_ARGB_8888))
                    .into(imageView);
        } else {
            Glide.with(imageView.getContext())
                    .load(url)
                    .into(imageView);
        }
    }

    /**
     * Asks for ARGB_8888 decoding and disables animated images, with no placeholder.
     */
    public static void showImageIcon(ImageView imageView, String url) {
        L.i(TAG, new String[]{"showImageIcon->", url});
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).dontAnimate())
                .into(imageView);
    }

    /**
     * Unlike the two-argument overload, neither branch calls dontAnimate, so animated images can
     * play here.
     */
    public static void showImageIcon(ImageView imageView, String url, Drawable drawable) {
        L.i(TAG, new String[]{"showImageIcon->", url});
        if (drawable != null) {
            Glide.with(imageView.getContext())
                    .load(url)
                    .apply(new RequestOptions().placeholder(drawable).format(DecodeFormat.PREFER_ARGB_8888))
                    .into(imageView);
        } else {
            Glide.with(imageView.getContext())
                    .load(url)
                    .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                    .into(imageView);
        }
    }

    /**
     * resId is shown while the URL loads. No separate error image is set.
     */
    public static void showImage(ImageView imageView, String url, int resId) {
        L.i(TAG, new String[]{"showImage->", url});
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().placeholder(resId))
                .into(imageView);
    }


    /**
     * DiskCacheStrategy.NONE keeps the result off disk, so each call fetches the URL again unless
     * Glide's memory cache still holds it.
     */
    public static void showImageAi(ImageView imageView, String url, int resId) {
        L.i(TAG, new String[]{"showImageAi->", url});
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(resId))
                .into(imageView);
    }

    /**
     * Glide requires this to be called off the main thread; ClearDiskTask wraps it as a Runnable
     * for that.
     */
    public static void clearDiskCache(Context context) {
        L.i(TAG, "clearDiskCache");
        Glide.get(context).clearDiskCache();
    }


    public static void showImage(ImageView imageView, Uri uri, int placedId) {
        uri = uri==null ? UriCompat.buildDrawable(CoreKit.getContext(),placedId) : uri;
        Glide.with(imageView.getContext())
                .load(uri)
                .apply(new RequestOptions().placeholder(placedId))
                .into(imageView);
    }


    /**
     * Unlike the three-argument overload, a null uri is passed to Glide as it is. errorId is shown
     * if the load fails.
     */
    public static void showImage(ImageView imageView, Uri uri, int placedId,int errorId) {
        Glide.with(imageView.getContext())
                .load(uri)
                .apply(new RequestOptions().placeholder(placedId).error(errorId))
                .into(imageView);
    }


    /**
     * Loads a drawable resource id directly, with default options.
     */
    public static void showImage(ImageView imageView, int resId) {
        Glide.with(imageView.getContext())
                .load(resId)
                .into(imageView);
    }

    /**
     * The scale type switches to FIT_CENTER only once the image is ready, so a failed load leaves
     * the view's scale type as it was. Returning false from both callbacks lets Glide still put
     * the image or error on the view itself.
     */
    public static void showImageScaleTypeFitCenter(final ImageView imageView, String url) {
        Glide.with(imageView.getContext())
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Same as the method above, but stretches to FIT_XY, filling both dimensions regardless of
     * aspect ratio.
     */
    public static void showImageScaleTypeXY(final ImageView imageView, String url) {
        Glide.with(imageView.getContext())
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * CircleCrop crops the decoded bitmap to a circle; resId is shown while loading and is not
     * cropped.
     */
    public static void showImageCircle(ImageView imageView, String iconUrl, int resId) {
        Glide.with(imageView.getContext())
                .load(iconUrl)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(resId))
                .into(imageView);

    }


    /**
     * The thumbnail request loads resId through the same CircleCrop, so a circular copy of the
     * placeholder shows until the main image arrives. A null imageView is only logged and starts
     * no request.
     */
    public static void showImageCircle(ImageView imageView, Uri uri, int resId) {
        if (imageView != null) {
            RequestBuilder<Drawable> thumbnail = Glide.with(imageView.getContext()).
                    load(resId).apply(RequestOptions.bitmapTransform(new CircleCrop()));
            uri = uri==null ? UriCompat.buildDrawable(CoreKit.getContext(),resId) : uri;
            Glide.with(imageView.getContext())
                    .load(uri)
                    .thumbnail(thumbnail)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(resId))
                    .into(imageView);
        } else {
            L.i(TAG, "imageView=NULL");
        }
    }

    /**
     * Works like the Uri overload of showImageCircle but has no null check on imageView, so a null
     * view throws.
     */
    public static void showImageHeadCircle(ImageView imageView, Uri uri, int placeholder) {
        RequestBuilder<Drawable> thumbnail = Glide.with(imageView.getContext()).
                load(placeholder).apply(RequestOptions.bitmapTransform(new CircleCrop()));
        uri = uri==null? UriCompat.buildDrawable(CoreKit.getContext(),placeholder) : uri;
        Glide.with(imageView.getContext())
                .load(uri)
                .thumbnail(thumbnail)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(placeholder))
                .into(imageView);

    }

    /**
     * No placeholder is set, and a null uri is not replaced.
     */
    public static void showImageHeadCircleStroke(ImageView imageView, Uri uri) {
        Glide.with(imageView.getContext())
                .load(uri)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageView);
    }

    /**
     * override fixes the decoded size at width by height pixels before the circle crop.
     * placeholder is also shown when the load fails.
     */
    public static void showImageHeadCircleStroke(ImageView imageView, Uri uri, int placeholder, int width, int height) {
        uri = uri==null? UriCompat.buildDrawable(CoreKit.getContext(),placeholder) : uri;
        Glide.with(imageView.getContext())
                .load(uri)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(placeholder).error(placeholder)
                        .override(width, height))
                .into(imageView);
    }

    /**
     * Clearing first cancels any request still pending for this view and drops its current image
     * before the new load. DiskCacheStrategy.ALL keeps both the source data and the decoded result
     * on disk.
     */
    public static void showImagePPT(ImageView imageView, Uri uri) {
        Glide.with(imageView).clear(imageView);
        Glide.with(imageView.getContext())
                .load(uri)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    /**
     * Each apply merges its options into the request, so the result skips both the disk and memory
     * caches, shows resId while loading and crops to a circle.
     */
    public static void showImageCircleNotCache(ImageView imageView, String iconUrl, int resId) {
        Glide.with(imageView.getContext())
                .load(iconUrl)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .apply(new RequestOptions().skipMemoryCache(true))
                .apply(new RequestOptions().placeholder(resId))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageView);
    }

    /**
     * The RoundedCorners radius is in pixels and is applied to the decoded bitmap. After that, the
     * listener switches the view to FIT_XY once the image is ready.
     */
    public static void showImageRoundScaleTypeXY(final ImageView imageView, String url, int resId, int radius) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                .apply(new RequestOptions().placeholder(resId))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * resId serves as both the loading placeholder and the error image.
     */
    public static void showImageRound(ImageView imageView, String url, int resId, int radius) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)).placeholder(resId).error(resId))
                .into(imageView);
    }

    /**
     * Unlike the String overload, this sets no error image, and a null uri is not replaced.
     */
    public static void showImageRound(ImageView imageView, Uri uri, int drawableId, int radius) {
        Glide.with(imageView.getContext())
                .load(uri)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)).placeholder(drawableId))
                .into(imageView);
    }

    /**
     * 圆角图片
     * @param imageView
     * @param uri
     * @param radius
     */
    public static void showImageChatRound(ImageView imageView, Uri uri, int radius) {
        // Rounds the corners by radius pixels, with no placeholder or error image.
        Glide.with(imageView.getContext())
                .load(uri)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                .into(imageView);
    }

    /**
     * Starts the load into Glide's caches; the listener, if any, is told the result.
     */
    public static void download(Context context, String url, RequestListener listener){
        // submit loads at the original size with no view. The returned future is not kept, so
        // nothing here waits for the load or cancels it.
        L.i(TAG, StringCompat.string(new String[]{"download->url:",url}));
        if(listener!=null){
            Glide.with(context)
                    .load(url)
                    .listener(listener)
                    .submit();
        }else{
            Glide.with(context)
                    .load(url)
                    .submit();
        }
    }

    public static void preload(Context context, String url){
        L.i(TAG, StringCompat.string(new String[]{"preload->url:",url}));
    }

}
