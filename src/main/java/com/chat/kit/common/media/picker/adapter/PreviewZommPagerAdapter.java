/*
 * Pages full-size local photos in a swipeable preview, one zoomable Fresco view per page, reusing
 * view holders through RecyclePagerAdapter. Binding turns each PhotoInfo's absolute path into a
 * file URI and attaches a new controller; recycling detaches it. When a page becomes primary, its
 * position is passed to the activity given to the constructor, so that activity must be a
 * PickerAlbumPreviewActivity. A null list is replaced with an empty one, giving zero pages.
 */
package com.chat.kit.common.media.picker.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chat.kit.common.media.picker.activity.PickerAlbumPreviewActivity;
import com.chat.kit.common.media.picker.model.PhotoInfo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.zoomable.DoubleTapGestureListener;
import com.facebook.zoomable.ZoomableDraweeView;
import com.facebook.zoomable.adapter.RecyclePagerAdapter;
import com.cytetor.core.base.UI;

import droidninja.filepicker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewZommPagerAdapter extends RecyclePagerAdapter<PreviewZommPagerAdapter.ViewHolder>
{
    private List<PhotoInfo> mList;
    private UI mActivity;

    static class ViewHolder extends RecyclePagerAdapter.ViewHolder {
        public final ZoomableDraweeView image;
        public ViewHolder(View view) {
            super(view);
            // The zoomable view is looked up once per holder and reused on every bind.
            image=(ZoomableDraweeView)view.findViewById(R.id.zoomableView);
        }
    }

    public PreviewZommPagerAdapter(Context ctx, List<PhotoInfo> list, UI activity) {
        this.mList=list;
        this.mActivity=activity;
        inflater= LayoutInflater.from(ctx);
        if(mList==null){
            mList=new ArrayList<>();
        }
    }

    /**
     * Read only in onBindViewHolder, so changing it affects pages bound afterwards, not ones
     * already showing.
     */
    private boolean mAllowSwipingWhileZoomed = true;

    private LayoutInflater inflater;
    public void setAllowSwipingWhileZoomed(boolean allowSwipingWhileZoomed)
    {
        mAllowSwipingWhileZoomed = allowSwipingWhileZoomed;
    }

    public boolean allowsSwipingWhileZoomed()
    {
        return mAllowSwipingWhileZoomed;
    }

    public void toggleAllowSwipingWhileZoomed()
    {
        mAllowSwipingWhileZoomed = !mAllowSwipingWhileZoomed;
    }

    @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup container) {
        // Inflated with no parent, so the layout's root gets no layout params from the container.
        View _viewItem = inflater.inflate(droidninja.filepicker.R.layout.zoomable_image, null);
        ViewHolder holder = new ViewHolder(_viewItem);
        return holder;
    }


    @Override
    public void onRecycleViewHolder(@NonNull ViewHolder holder) {
        super.onRecycleViewHolder(holder);
        // This keeps us from retaining a reference of the ZoomableDraweeView
        holder.image.setController(null);
    }

    @Override public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // When true, the pager may take touch events while the image is zoomed, allowing swipes to
        // the next page.
        holder.image.setAllowTouchInterceptionWhileZoomed(mAllowSwipingWhileZoomed);

        // Long press is turned off, and taps go to a DoubleTapGestureListener bound to the same
        // view.
        holder.image.setIsLongpressEnabled(false);
        holder.image.setTapListener(new DoubleTapGestureListener(holder.image));
        // this is enough to load the big image without thumbnail
        Uri _uri = Uri.fromFile(new File(mList.get(position).getAbsolutePath()));
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(_uri)
                .build();

        holder.image.setController(controller);

        holder.itemView.requestLayout();
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        ((PickerAlbumPreviewActivity)mActivity).updateCurrentImageView(position);
    }

    @Override public int getCount() {
        // Page count follows the list size; it is zero for a null or empty list.
        return mList.size();
    }
}
