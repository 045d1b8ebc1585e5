/*
 * Shows tags as a grid of selectable text views and lets the user select at most three of them.
 * onBindViewHolder stores each TagEntity on its view and sets the selected look from mSelectViews,
 * and onClick reads the entity back to add or remove it, so selections survive view recycling. The
 * data list is held by reference, so the caller can change it and call notifyDataSetChanged.
 * cntitle chooses which text field is shown, and getSelects hands out a copy of the selection.
 */
package com.cytetor.quavovo.evaluate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cytetor.quavovo.R;
import com.ralberen.okface.entity.TagEntity;

import java.util.ArrayList;
import java.util.List;

public  class RecyclerTagAdapter extends RecyclerView.Adapter<RecyclerTagAdapter.ViewHolder>
    implements View.OnClickListener {
    Context mContext;
    private List<TagEntity> mdata;
    LayoutInflater inflater;
    /**
     * Checked in onClick before a new selection is added.
     */
    final int MAX_SELECT = 3;
    /**
     * Read only in onBindViewHolder, so changing it affects rows only when they are bound again.
     */
    private boolean cntitle = true;
    /**
     * One Toast is reused, so repeated over-limit taps update a single message instead of queueing
     * new ones.
     */
    Toast mToast ;
    /**
     * Selected entities, matched with contains/remove and so by TagEntity's equals.
     */
    List<TagEntity> mSelectViews = new ArrayList<>();


    public RecyclerTagAdapter(Context ctx, List<TagEntity> data){
        mContext = ctx;
        mdata = data;
        inflater = LayoutInflater.from(mContext);
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View tagView = inflater.inflate(R.layout.recycler_tag_textview, null);
        ViewHolder vh = new ViewHolder(tagView);

        return vh;
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {
        TagEntity entity = mdata.get(position);
        if (cntitle) {
            holder.tv_tag.setText(entity.getCntitle());
        }else{
            holder.tv_tag.setText(entity.getTag_name());
        }

        // Keeps the entity on the view so onClick can find it without a position lookup.
        holder.tv_tag.setTag(entity);

        // The state comes from mSelectViews, not the view, because a recycled view still carries
        // the selected flag of its previous row.
        if (mSelectViews.contains(entity)) {
            holder.tv_tag.setSelected(true);
        } else {
            holder.tv_tag.setSelected(false);
        }
        holder.tv_tag.setOnClickListener(this);
    }


    @Override public int getItemCount() {
        return mdata.size();
    }

    /**
     * 清除被选择的标签信息
     */
    public void clearSelectViews(){
        // Does not notify the adapter, so rows already on screen keep their selected look until
        // they are rebound.
        mSelectViews.clear();
    }


    @Override public void onClick(View v) {
        TextView tv = (TextView) v;
        TagEntity tag = (TagEntity) tv.getTag();

        // Only a fourth new pick is blocked: with three selected, tapping an unselected tag shows
        // the toast, while tapping one of the three goes on to deselect it.
        if (mSelectViews.size() >= MAX_SELECT && !tv.isSelected()
                && !mSelectViews.contains(tag)) {
            mToast.setText(R.string.tag_select_max);
            mToast.show();
            return;
        }

        boolean select = !tv.isSelected();
        tv.setSelected(select);

        if (tv.isSelected()) {
            if (!mSelectViews.contains(tag)) {
                mSelectViews.add(tag);
            }
        }else{
            if(mSelectViews.contains(tag)){
                mSelectViews.remove(tag);
            }
        }
    }



    /**
     * A copy, so changes made by the caller don't alter the adapter's selection.
     */
    public List<TagEntity> getSelects() {
        List<TagEntity> selects = new ArrayList<>();
        selects.addAll(mSelectViews);
        return selects;
    }

    public boolean isCntitle() {
        return cntitle;
    }

    public void setCntitle(boolean cntitle) {
        this.cntitle = cntitle;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_tag;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
        }
    }
}
