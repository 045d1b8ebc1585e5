/*
 * Shows hour cells from a caller-supplied list and lets the user toggle any number of them.
 * onClick keeps the shared selects list in step with each cell's selected state, and
 * onBindViewHolder restores that state from selects when a holder is reused. No limit, text output
 * or enabled handling applies here.
 */
package com.cytetor.quavovo.make.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytetor.quavovo.R;
import com.cytetor.quavovo.make.entity.HourEntity;

import java.util.ArrayList;
import java.util.List;

public class HourAdapter extends RecyclerView.Adapter<HourAdapter.HourHolder> implements View.OnClickListener {
    private List<HourEntity> mDatas = new ArrayList<HourEntity>();
    Context mContext;
    LayoutInflater inflater;

    public HourAdapter(Context context, List<HourEntity> _data) {
        this.mDatas = _data;
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
    }

    List<HourEntity> selects = new ArrayList<HourEntity>();

    @Override
    public HourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View _view = inflater.inflate(R.layout.item_hour_adapter, parent, false);
        return new HourHolder(_view);
    }

    @Override
    public void onBindViewHolder(HourHolder holder, int position) {
        HourEntity _entity = mDatas.get(position);
        holder.tv.setText(_entity.getHour());
        holder.tv.setTag(_entity);
        // State comes from selects by equals, so a recycled holder does not keep a previous cell's
        // selection.
        if (selects.contains(_entity)) {
            holder.tv.setSelected(true);
        } else {
            holder.tv.setSelected(false);
        }
        holder.tv.setOnClickListener(this);
    }

    public List<HourEntity> getSelectHour() {
        // Returns a copy, so changes made by the caller do not reach selects.
        return new ArrayList<HourEntity>(selects);
    }

    @Override
    public void onClick(View v) {
        HourEntity _entity = (HourEntity) v.getTag();
        // The view is flipped first and selects follows it; only the tapped view is updated here,
        // and other cells are not rebound.
        v.setSelected(!v.isSelected());
        if (v.isSelected()) {
            if (!selects.contains(_entity)) {
                selects.add(_entity);
            }
        } else {
            if (selects.contains(_entity)) {
                selects.remove(_entity);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public static class HourHolder extends RecyclerView.ViewHolder {
        private TextView tv;

        public HourHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv_hour_time);
        }
    }
}
