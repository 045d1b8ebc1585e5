package com.andremion.louvre.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.andremion.louvre.R;
import com.andremion.louvre.util.ProgressBarTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Pager adapter to instantiate the images' views
 */
public class ZommPagerAdapter extends PagerAdapter {

    private final Activity mActivity;
    private final LayoutInflater mInflater;
    private int mCurrentPosition = -1;
    /**
     * Resource id for the error drawable; 0 until setError is called.
     */
    private int error;

    private int placeholder;

    /**
     * Picks the progress-bar target in onViewBound; read only when a page is bound, so changes
     * affect only pages created afterwards.
     */
    private boolean showProgress = Boolean.FALSE;

    public int getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
    }

    List<String> urls;

    /**
     * The adapter constructor
     *
     * @param activity The parent activity
     * @param urls     List of image URLs (ordered by page index)
     */
    public ZommPagerAdapter(Activity activity, List<String> urls) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        this.urls = urls;
    }

    /**
     * Gets the number of items available.
     *
     * @return The number of available items
     */
    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    /**
     * Create the required {@link ImageView}.
     *
     * @param container The containing {@link android.view.View}
     * @param position  The position where the {@link ImageView} should be inserted
     * @return A {@link ViewHolder}
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mInflater.inflate(R.layout.page_item_imageview, container, false);
        ViewHolder holder = new ViewHolder(itemView);
        // Binding reads error and showProgress as they are now, so setters should run before pages
        // are instantiated.
        onViewBound(holder, position, urls.get(position));

        container.addView(holder.itemView);

        return holder;
    }

    private void onViewBound(ViewHolder holder, int position, String url) {
        // The URL is used as the transition name of the image
        String transitionName = holder.imageView.getContext().getString(R.string.activity_gallery_image_transition, url.toString());
        ViewCompat.setTransitionName(holder.imageView, transitionName);

        // Unlike ImagePagerAdapter, the memory cache is used; the placeholder field is never
        // applied to the request.
        RequestOptions requestOptions = new RequestOptions().fitCenter().error(error);
        if (showProgress) {
            // ProgressBarTarget gets the progress bar as well, so it can be updated as the load
            // runs.
            Glide.with(mActivity)
                    .load(url)
                    .apply(requestOptions)
                    .listener(new ErrorRequestListener())
                    .into(new ProgressBarTarget(holder.imageView, holder.progressBar));
        } else {
            Glide.with(mActivity)
                    .load(url)
                    .apply(requestOptions)
                    .listener(new ErrorRequestListener())
                    .into(holder.imageView);
        }
    }

    /**
     * Set the given group position as the current item.
     *
     * @param container The containing {@link android.view.View} of the item
     * @param position  The position of the item
     * @param object    The {@link ViewHolder} instantiated as an item
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof ViewHolder) {
            // Only holders made by this adapter update the tracked position; it starts at -1
            // before any page is primary.
            mCurrentPosition = position;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (object instanceof ViewHolder) && view.equals(((ViewHolder) object).itemView);
    }

    /**
     * Destroys the given item.
     *
     * @param container The containing View
     * @param position  The {@link ViewHolder} position
     * @param object    The {@link ViewHolder} to destroy
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the object came from instantiateItem; any other type throws
        // ClassCastException.
        container.removeView(((ViewHolder) object).itemView);
    }

    private static class ViewHolder {
        final View itemView;
        final ImageView imageView;
        final ProgressBar progressBar;

        ViewHolder(View itemView) {
            this.itemView = itemView;
            imageView = itemView.findViewById(R.id.image);
            // Null if the layout has no progressBar view; only the progress path passes it on.
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Takes effect only for pages bound after the call; existing pages keep their old request.
     */
    public void setError(int error) {
        this.error = error;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
