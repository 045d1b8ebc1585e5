/*
 * Pages through a list of image URIs, inflating one preview page per position and loading its
 * image into a PhotoView with Glide. instantiateItem returns a ViewHolder as the page key.
 * isViewFromObject and destroyItem both unwrap that holder's root view, so all three must agree on
 * the key type. toImageUri turns an image message into a URI for such a list.
 */
package com.chat.kit.session.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chat.kit.R;
import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.attachment.ImageAttachment;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: PreviewPagerAdapter
 */
public class PreviewPagerAdapter extends PagerAdapter {

    private List<Uri> mList;

    private Activity mActivity;

    private LayoutInflater inflater;

    private final LayoutInflater mInflater;

    public PreviewPagerAdapter(Context context, List<Uri> list, Activity activity) {
        mList = list;
        mActivity = activity;
        mInflater = LayoutInflater.from(context);

        // A null list becomes empty, so getCount and getData never dereference null. A non-null
        // list is kept by reference, not copied.
        if (null == mList) {
            mList = new ArrayList<>();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.page_item_preview, container, false);
        final ViewHolder holder = new ViewHolder(view);
        onViewBound(holder, position, getData(position));
        container.addView(holder.itemView);
        return holder;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof ViewHolder && view.equals(((ViewHolder) object).itemView);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((ViewHolder) object).itemView);
    }

    /**
     * Prefers the attachment's url over its path. For whichever is used, an existing local file
     * becomes a file URI and any other string is parsed as it stands. It returns null when there
     * is no attachment or both strings are empty. The cast means a non-image attachment throws
     * ClassCastException.
     */
    public static final Uri toImageUri(IMMessage message) {
        ImageAttachment ia = null;
        if (message.getAttachment() != null) {
            ia = (ImageAttachment) message.getAttachment();
        }
        if (ia != null) {
            if (!TextUtils.isEmpty(ia.getUrl())) {
                File f = new File(ia.getUrl());
                if (f.exists()) {
                    return Uri.fromFile(f);
                } else {
                    return Uri.parse(ia.getUrl());
                }
            }else if (!TextUtils.isEmpty(ia.getPath())) {
                File f = new File(ia.getPath());
                if (f.exists()) {
                    return Uri.fromFile(f);
                } else {
                    return Uri.parse(ia.getPath());
                }
            }
        }
        return null;
    }

    Uri getData(int position) {
        return mList.get(position);
    }

    /**
     * 页面创建完毕，这时对 View 进行填充
     *
     * @param vh       视图
     * @param position 位置
     */
    private void onViewBound(final ViewHolder vh, final int position, Uri uri) {

        // Formats the URI into the transition-name resource, so each page's image gets a
        // shared-element name unique to its URI.
        ViewCompat.setTransitionName(vh.imageView, vh.imageView.getContext().getString(R.string.activity_gallery_image_transition, uri.toString()));
        RequestOptions options = new RequestOptions().fitCenter();
        // Binding Glide to the activity ties the load to that activity's lifecycle, and fitCenter
        // scales the whole image to fit inside the view.
        Glide.with(mActivity)
                .load(uri)
                .apply(options)
                .into(vh.imageView);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    private static class ViewHolder {
        final View itemView;
        final PhotoView imageView;

        ViewHolder(View view) {
            itemView = view;
            imageView = view.findViewById(R.id.image);
        }
    }
}
