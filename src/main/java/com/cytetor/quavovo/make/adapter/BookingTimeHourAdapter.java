/*
 * Shows a grid of hour cells from a caller-supplied list and tracks which entries the user picks.
 * Clicks land in onClick, which flips the tapped view and updates the shared selects list
 * according to selectMode. When a TextView has been set, onClick also writes the chosen weekday
 * and hour into it. Entries passed to addShowSelect decide which cells are enabled, because
 * onBindViewHolder looks each cell up by its day-hour key. Every click ends with
 * notifyDataSetChanged, so each cell's selected state is then redrawn from selects.
 */
package com.cytetor.quavovo.make.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytetor.core.util.DataUtil;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.make.entity.HourEntity;
import com.prolificinteractive.materialcalendarview.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BookingTimeHourAdapter extends RecyclerView.Adapter<BookingTimeHourAdapter.HourHolder> implements View.OnClickListener {
    private List<HourEntity> mDatas = new ArrayList<HourEntity>();
    Context mContext;
    /**
     * Weekday labels loaded once: weeks is indexed by getWeek() minus one, and os_weeks by a
     * parsed date's day-of-week minus one.
     */
    String[] weeks, os_weeks;
    LayoutInflater inflater;
    String format_choose_class_time;
    /**
     * Optional target for the chosen-time text; while it is null, clicks still change selects but
     * no text is written.
     */
    private TextView tv_time;

    public TextView getTv_time() {
        return tv_time;
    }

    public void setTv_time(TextView tv_time) {
        this.tv_time = tv_time;
    }

    public BookingTimeHourAdapter(Context context, List<HourEntity> _data) {
        this.mDatas = _data;
        this.mContext = context;
        Resources _res = mContext.getResources();
        this.weeks = _res.getStringArray(R.array.array_weeks);
        this.os_weeks = _res.getStringArray(R.array.array_os_weeks);
        this.format_choose_class_time = mContext.getString(R.string.format_choose_class_time);
        this.inflater = LayoutInflater.from(mContext);
    }

    public final static int MODE_ONE = 1;
    public final static int MODE_MUITE = 2;//最大选择两个
    private int selectMode = MODE_ONE;

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * selects keeps chosen entries in click order; enabledList and mapHourEntity change only
     * through addShowSelect.
     */
    List<HourEntity> selects = new ArrayList<HourEntity>();
    List<HourEntity> enabledList = new ArrayList<HourEntity>();
    HashMap<String, HourEntity> mapHourEntity = new HashMap<String, HourEntity>();

    /**
     * Builds the lookup key as day, a dash, then hour, so day D with hour H gives "D-H"; entries
     * with the same key share one map slot, and the later one put wins.
     */
    String formatKey(HourEntity _entity) {
        StringBuffer _buf = new StringBuffer();
        _buf.append(_entity.getDay()).append("-");
        _buf.append(_entity.getHour());
        return _buf.toString();
    }

    /**
     * Replaces enabledList and rebuilds mapHourEntity from it, so only keys from the latest
     * call count as enabled when cells are bound.
     */
    public void addShowSelect(List<HourEntity> _list) {
        enabledList.clear();
        mapHourEntity.clear();
        enabledList.addAll(_list);
        for (HourEntity _hour : enabledList) {
            mapHourEntity.put(formatKey(_hour), _hour);
        }
    }

    @Override
    public HourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View _view = inflater.inflate(R.layout.item_time_hour_adapter, parent, false);
        return new HourHolder(_view);
    }

    @Override
    public void onBindViewHolder(HourHolder holder, int position) {
        HourEntity _entity = mDatas.get(position);
        holder.tv.setText(_entity.getHour());
        holder.tv.setTag(_entity);
        // Selected state comes from selects by equals, not from the view, so a recycled holder
        // does not keep a previous cell's selection.
        if (selects.contains(_entity)) {
            holder.tv.setSelected(true);
        } else {
            holder.tv.setSelected(false);
        }

        List<HourEntity> _copy = new ArrayList<HourEntity>(enabledList);

        // With no enabled entries given, enabled state is left untouched, so the cell keeps
        // whatever its view last had.
        if (_copy.size() > 0) {
            // key is day + "-" + hour
            String _curKey = formatKey(_entity);
            boolean _contains = mapHourEntity.containsKey(_curKey);
            if (!_contains) {
                holder.tv.setEnabled(false);
            } else {
                HourEntity _curHour = mapHourEntity.get(_curKey);
                // A cell is enabled only when its key is present and the stored entry has check 1;
                // any other check value, such as 0, disables it.
                if (_curHour.getCheck() == 1) {
                    holder.tv.setEnabled(true);
                } else {
                    holder.tv.setEnabled(false);
                }
            }
        }
        // The adapter is the one listener for every cell; onClick recovers the entity from the tag
        // set above.
        holder.tv.setOnClickListener(this);
    }

    public List<HourEntity> getSelectHour() {
        return new ArrayList<HourEntity>(selects);
    }

    @Override
    public void onClick(View v) {
        HourEntity _entity = (HourEntity) v.getTag();
        // The view's new state drives the branches below, though the rebind at the end overwrites
        // it from selects.
        v.setSelected(!v.isSelected());

        if (selectMode == MODE_ONE) {
            // Single mode changes selects only when the tapped cell becomes selected and is not
            // already chosen; the previous choice is dropped.
            if (v.isSelected() && !selects.contains(_entity)) {
                selects.clear();
                selects.add(_entity);

                if (tv_time != null) {
                    String _day = _entity.getDay();
                    int _week = _entity.getWeek();
                    String _weekString = "";
                    // A missing or one-character day falls back to getWeek(): week 3 gives
                    // weeks[2]. Otherwise the day is parsed as a date and its day-of-week picks
                    // from os_weeks. A bad index or a parse failure is caught and leaves the label
                    // empty.
                    if (_day == null || _day.length() <= 1) {
                        int _index = _week - 1;
                        if (_index >= 0) {
                            try {
                                _weekString = weeks[_index];
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            Date _newDate = DataUtil.toDate(_day);
                            Calendar _newCalendar = CalendarUtils.getInstance(_newDate);
                            int _newDayOfWeek = CalendarUtils.getDayOfWeek(_newCalendar);
                            int _index = _newDayOfWeek - 1;
                            if (_index >= 0) {
                                _weekString = os_weeks[_index];
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    tv_time.setText(String.format(format_choose_class_time, _weekString, _entity.getHour()));
                }
            }
        } else if (selectMode == MODE_MUITE) {
            if (v.isSelected()) {
                if (!selects.contains(_entity)) {
                    selects.add(_entity);
                    // Oldest entry drops first: choosing A, B, then C gives [A, B, C], and
                    // removing index 0 leaves [B, C].
                    if (selects.size() > 2) {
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
                // Joins each selection as weekday label plus hour, separated by commas; an empty
                // selection writes an empty string.
                for (int i = 0; i < _size; i++) {
                    HourEntity _hour = _copy.get(i);
                    int _week = _hour.getWeek();
                    String _weekString = "";
                    try {
                        _weekString = weeks[_week - 1];
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    _buf.append(_weekString).append(_hour.getHour());
                    if (i + 1 < _size) {
                        _buf.append(",");
                    }
                }
                tv_time.setText(_buf.toString());
            }
        }
        // Rebinds every cell so selected and enabled states match selects and the enabled map.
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
