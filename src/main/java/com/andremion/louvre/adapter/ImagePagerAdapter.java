package com.andremion.louvre.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.andremion.louvre.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Pager adapter to instantiate the images' views
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Activity mActivity;
    private final LayoutInflater mInflater;
    private int mCurrentPosition = -1;

    List<String> urls;

    /**
     * The adapter constructor
     *
     * @param activity The parent activity
     * @param urls     List of image URLs (ordered by page index)
     */
    public ImagePagerAdapter(Activity activity, List<String> urls) {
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
        // A null list is treated as an empty pager instead of throwing.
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
        // The URL at this position is bound before the view is attached, so the holder is complete
        // when the pager gets it.
        onViewBound(holder, position, urls.get(position));

        container.addView(holder.itemView);

        // The holder, not the view, is the page key; isViewFromObject and destroyItem rely on this
        // and cast it back.
        return holder;
    }

    private void onViewBound(ViewHolder holder, int position, String url) {
        // The URL is used as the transition name of the image
        String transitionName = holder.imageView.getContext().getString(R.string.activity_gallery_image_transition, url.toString());
        ViewCompat.setTransitionName(holder.imageView, transitionName);

        // Skipping the memory cache makes each page load decode again from disk or network rather
        // than reuse memory.
        RequestOptions requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .fitCenter();

        Glide.with(mActivity)
                .load(url)
                .apply(requestOptions)
                .into(holder.imageView);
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
        // Matches a page view to its key by identity of the inflated item view.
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

        ViewHolder(View itemView) {
            this.itemView = itemView;
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
