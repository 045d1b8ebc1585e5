/*
 * Shows hour cells from a caller-supplied list; clicks update a shared selects list and, when a
 * TextView is set, a text summary of the choice. Single mode keeps one entry and formats its
 * weekday and hour. Multi mode keeps up to muiteCount entries and joins them with commas, or shows
 * a prompt string when none remain. Entries given to addShowSelect are matched by equals to enable
 * cells, and osWeeks picks which weekday array and indexing apply. Each click ends with
 * notifyDataSetChanged, so cells are redrawn from selects.
 */
package com.cytetor.quavovo.make.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytetor.quavovo.R;
import com.cytetor.quavovo.make.entity.HourEntity;

import java.util.ArrayList;
import java.util.List;

public class TimeHourAdapter extends RecyclerView.Adapter<TimeHourAdapter.HourHolder> implements View.OnClickListener {
    private List<HourEntity> mDatas = new ArrayList<HourEntity>();
    Context mContext;
    /**
     * weeks is indexed by getWeek() minus one, and osweeks by getWeek() itself; see osWeeks.
     */
    String[] weeks, osweeks;
    LayoutInflater inflater;
    String format_choose_class_time;
    private TextView tv_time;

    public TextView getTv_time() {
        return tv_time;
    }

    public void setTv_time(TextView tv_time) {
        this.tv_time = tv_time;
    }

    public TimeHourAdapter(Context context, List<HourEntity> _data) {
        this.mDatas = _data;
        this.mContext = context;
        Resources _res = mContext.getResources();
        this.weeks = _res.getStringArray(R.array.array_weeks);
        this.osweeks = _res.getStringArray(R.array.array_os_weeks);
        this.format_choose_class_time = mContext.getString(R.string.format_choose_class_time);
        this.inflater = LayoutInflater.from(mContext);
    }

    public final static int MODE_ONE = 1;
    public final static int MODE_MUITE = 2;// at most muiteCount selections
    private int selectMode = MODE_ONE;

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    List<HourEntity> selects = new ArrayList<HourEntity>();
    /**
     * Filled only by addShowSelect; its entries decide which cells are enabled.
     */
    List<HourEntity> enabledList = new ArrayList<HourEntity>();


    public void addShowSelect(List<HourEntity> _list) {
        this.enabledList.clear();
        this.enabledList.addAll(_list);
    }

    @Override
    public HourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View _view = inflater.inflate(R.layout.item_time_hour_adapter, parent, false);
        return new HourHolder(_view);
    }

    /**
     * When true, week 2 reads osweeks[2]; when false, it reads weeks[1].
     */
    private boolean osWeeks = false;

    public void setOsWeeks(boolean osWeeks) {
        this.osWeeks = osWeeks;
    }

    @Override
    public void onBindViewHolder(HourHolder holder, int position) {
        HourEntity _entity = mDatas.get(position);
        holder.tv.setText(_entity.getHour());
        holder.tv.setTag(_entity);
        if (selects.contains(_entity)) {
            holder.tv.setSelected(true);
        } else {
            holder.tv.setSelected(false);
        }

        List<HourEntity> _copy = new ArrayList<HourEntity>(enabledList);


        // With no enabled entries given, enabled state is left untouched, so the cell keeps
        // whatever its view last had.
        if (_copy.size() > 0) {
            boolean _contains = _copy.contains(_entity);
            if (!_contains) {
                holder.tv.setEnabled(false);
            } else {
                int _index = _copy.indexOf(_entity);
                if (_index != -1) {
                    // The check value comes from the first equal entry in enabledList, not from
                    // the bound entity; only check 1 enables the cell.
                    HourEntity _contains_entity = _copy.get(_index);
                    if (_contains_entity.getCheck() == 1) {
                        holder.tv.setEnabled(true);
                    } else {
                        holder.tv.setEnabled(false);
                    }
                }
            }
        }
        holder.tv.setOnClickListener(this);
    }

    /**
     * Clears selects without notifying, so cells keep showing their old selection until the caller
     * refreshes the adapter.
     */
    public void clearSelectHour() {
        selects.clear();
    }

    public List<HourEntity> getSelectHour() {
        return new ArrayList<HourEntity>(selects);
    }

    /**
     * Limit for multi mode. Each added entry beyond it drops only the oldest one, so lowering the
     * limit later trims one entry per add. With 0 and an empty list, each add is removed at once.
     */
    private int muiteCount = 2;

    public int getMuiteCount() {
        return muiteCount;
    }

    public void setMuiteCount(int muiteCount) {
        this.muiteCount = muiteCount;
    }

    @Override
    public void onClick(View v) {
        HourEntity _entity = (HourEntity) v.getTag();
        v.setSelected(!v.isSelected());

        if (selectMode == MODE_ONE) {
            // Single mode changes selects only when the tapped cell becomes selected and is not
            // already chosen, replacing any earlier choice.
            if (v.isSelected() && !selects.contains(_entity)) {
                selects.clear();
                selects.add(_entity);
                if (tv_time != null) {
                    int _week = _entity.getWeek();
                    String _weekString = "";
                    // An out-of-range week throws inside the try and leaves the label empty; for
                    // example, week 0 without osWeeks reads weeks[-1].
                    try {
                        if (osWeeks) {
                            _weekString = osweeks[_week];
                        } else {
                            _weekString = weeks[_week - 1];
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    tv_time.setText(String.format(format_choose_class_time, _weekString, _entity.getHour()));
                }
            }
        } else if (selectMode == MODE_MUITE) {
            if (v.isSelected()) {
                if (!selects.contains(_entity)) {
                    selects.add(_entity);
                    // With muiteCount 2, choosing A, B, then C gives [A, B, C], and removing index
                    // 0 leaves [B, C].
                    if (selects.size() > muiteCount) {
                        selects.remove(0);
                    }
                }
            } else {
                if (selects.contains(_entity)) {
                    selects.remove(_entity);
                }
            }

            if (tv_time != null) {
                List<HourEntity> _copy = new ArrayList<HourEntity>(selects);
                StringBuffer _buf = new StringBuffer();
                int _size = _copy.size();
                for (int i = 0; i < _size; i++) {
                    HourEntity _hour = _copy.get(i);
                    int _week = _hour.getWeek();
                    String _weekString = "";
                    try {
                        if (osWeeks) {
                            _weekString = osweeks[_week];
                        } else {
                            _weekString = weeks[_week - 1];
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    _buf.append(_weekString).append(_hour.getHour());
                    if (i + 1 < _size) {
                        _buf.append(",");
                    }
                }
                String _text = _buf.toString();
                // An empty selection shows the choose_class_time prompt instead of a blank line.
                if (TextUtils.isEmpty(_text)) {
                    tv_time.setText(R.string.choose_class_time);
                } else {
                    tv_time.setText(_buf.toString());
                }
            }
        }
        // Rebinds every cell so selected and enabled states match selects and enabledList.
        notifyDataSetChanged();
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
