/*
 * A full-screen, transparent popup that lets the user pick a date range, either by choosing a
 * range on a MaterialCalendarView or by tapping a preset button for today, 7, 14 or 30 days. Two
 * calendar listeners keep mMinDay and mMaxDay in step with the widget. The range listener stores
 * the first and last day of a selection, and the item listener clears both when one date or none
 * is selected. onClick checks or computes the range, passes it through formatInputTime to the
 * DateCall, then dismisses the popup. Callers set the DateCall before the user acts and open the
 * popup with show(anchor).
 */
package com.cytetor.quavovo.integral.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytetor.core.util.L;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.home.decorators.SelectorDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarUtils;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnItemCalendarChangedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePopupWindow extends PopupWindow implements View.OnClickListener {
    View mView;
    LayoutInflater inflater;
    Context activity;
    String TAG = "DatePopupWindow";
    TextView btn_ok;
    TextView btn_cancal;
    TextView tv_day;
    TextView tv_week;
    TextView tv_two_week;
    TextView tv_month;

    MaterialCalendarView mMaterialCalendarView;
    /**
     * Both ends are null until a full range exists. The OK button checks only mMinDay, because
     * every path that sets one end also sets the other.
     */
    private CalendarDay mMinDay = null;
    private CalendarDay mMaxDay = null;
    SelectorDecorator mSelectorDecorator;

    /**
     * Receives the first and last day of the chosen range. For the "today" preset both arguments
     * are the same day.
     */
    public interface DateCall {
        void onSelecterDates(CalendarDay _min, CalendarDay _max);
    }

    private DateCall dateCall;

    /**
     * If this is never called, formatInputTime finds a null callback and the selection is dropped
     * without any error.
     */
    public void setDateCall(DateCall dateCall) {
        this.dateCall = dateCall;
    }

    public DatePopupWindow(Context aty) {
        super(aty);
        activity = aty;
        inflater = LayoutInflater.from(aty);
        mView = inflater.inflate(R.layout.pop_windows_date_time, null);
        mMaterialCalendarView = (MaterialCalendarView) mView.findViewById(R.id.datePicker);
        btn_cancal = (TextView) mView.findViewById(R.id.btn_cancel);
        btn_ok = (TextView) mView.findViewById(R.id.btn_ok);
        tv_day = (TextView) mView.findViewById(R.id.tv_day);
        tv_week = (TextView) mView.findViewById(R.id.tv_week);
        tv_two_week = (TextView) mView.findViewById(R.id.tv_two_week);
        tv_month = (TextView) mView.findViewById(R.id.tv_month);
        // All six controls share this object as their listener, so onClick tells them apart by
        // view id.
        btn_cancal.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        tv_day.setOnClickListener(this);
        tv_week.setOnClickListener(this);
        tv_two_week.setOnClickListener(this);
        tv_month.setOnClickListener(this);
        //设置弹出窗体的View
        this.setContentView(mView);
        //设置弹出窗体的宽
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可获得焦点
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //点击弹出框以外的区域时关闭弹出框
        mView.setOnTouchListener(new View.OnTouchListener() {

            // The listener is on the root view, which fills the screen. A touch counts as outside
            // the visible panel when its y lies above the top of pop_layout. For example, if
            // pop_layout's top is 400, releasing at y=250 dismisses the popup and releasing at
            // y=600 does not.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = mView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true also consumes ACTION_DOWN, which is what lets the later ACTION_UP
                // of the same gesture reach this listener.
                return true;
            }
        });

        mSelectorDecorator = new SelectorDecorator(activity);
        mMaterialCalendarView.setDateTextAppearance(R.style.DateBlack);
        mMaterialCalendarView.setSelectionColor(ContextCompat.getColor(aty, R.color.colorPrimary));
        // Range mode makes the widget report a whole span of days to onRangeSelected instead of
        // single days.
        mMaterialCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        mMaterialCalendarView.addDecorator(mSelectorDecorator);
        mMaterialCalendarView.setOnItemCalendarChangedListener(new OnItemCalendarChangedListener() {
            @Override
            public void onItemCalenderView(View item, boolean select, CalendarDay date) {
                if (null != date) {
                    L.i(TAG, "onItemCalenderView--->select=" + select + "," + date.toString());
                }
                // When one date or none is selected, the user has started a new range or cleared
                // the old one. Forgetting the stored ends makes OK show the error toast instead of
                // reusing the previous range.
                if (mMaterialCalendarView.getSelectedDates().size() <= 1) {
                    mMinDay = null;
                    mMaxDay = null;
                }
            }
        });
        mMaterialCalendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
                L.i(TAG, "onRangeSelected--->" + dates.size());
                // The copy's element 0 becomes the start and its last element the end. A one-day
                // list gives the same day for both.
                List<CalendarDay> _copy = new ArrayList<>(dates);
                for (CalendarDay _day : _copy) {
                    L.i(TAG, "onRangeSelected->Day-> " + _day.toString());
                }
                // The formatter is used only to build the two log messages below.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                CalendarDay _daymin = _copy.get(0);
                CalendarDay _daymax = _copy.get(_copy.size() - 1);
                L.i(TAG, "onRangeSelected->min-> " + simpleDateFormat.format(_daymin.getDate()));
                L.i(TAG, "onRangeSelected->max-> " + simpleDateFormat.format(_daymax.getDate()));
                mMinDay = _daymin;
                mMaxDay = _daymax;
            }
        });

    }

    @Override
    public void onClick(View v) {
        int _id = v.getId();
        // OK accepts only a range already stored by the range listener. Without one it shows a
        // toast and leaves the popup open.
        if (_id == R.id.btn_ok) {
            if (null == mMinDay) {
                Toast.makeText(activity, R.string.error_no_selecter_date_range, Toast.LENGTH_SHORT).show();
            } else {
                formatInputTime(mMinDay, mMaxDay);
                dismiss();
            }
        } else if (_id == R.id.btn_cancel) {
            dismiss();
        } else if (_id == R.id.tv_day) {
            // Both ends come from separate CalendarUtils instances, so start and end are the same
            // day, today.
            mMinDay = CalendarDay.from(CalendarUtils.getInstance());
            mMaxDay = CalendarDay.from(CalendarUtils.getInstance());
            formatInputTime(mMinDay, mMaxDay);
            dismiss();
        } else if (_id == R.id.tv_week) {
            mMaxDay = CalendarDay.from(CalendarUtils.getInstance());
            Calendar curr = Calendar.getInstance();
            // Calendar is lenient, so a day-of-month below 1 rolls back into the previous month.
            // On the 3rd after a 31-day month, 3 - 6 = -3 resolves to the 28th, giving 28th to
            // 3rd, which is 7 days inclusive.
            curr.set(Calendar.DAY_OF_MONTH, curr.get(Calendar.DAY_OF_MONTH) - 6);
            Date date = curr.getTime();
            mMinDay = CalendarDay.from(date);
            formatInputTime(mMinDay, mMaxDay);
            dismiss();
        } else if (_id == R.id.tv_two_week) {
            mMaxDay = CalendarDay.from(CalendarUtils.getInstance());
            Calendar curr = Calendar.getInstance();
            // Subtracting 13 gives a 14-day inclusive span that ends today, rolling into the
            // previous month the same way as the week preset.
            curr.set(Calendar.DAY_OF_MONTH, curr.get(Calendar.DAY_OF_MONTH) - 13);
            Date date = curr.getTime();
            mMinDay = CalendarDay.from(date);
            formatInputTime(mMinDay, mMaxDay);
            dismiss();
        } else if (_id == R.id.tv_month) {
            Calendar curr = Calendar.getInstance();
            // Subtracting 29 gives a 30-day inclusive span that ends today.
            curr.set(Calendar.DAY_OF_MONTH, curr.get(Calendar.DAY_OF_MONTH) - 29);
            Date date = curr.getTime();
            mMaxDay = CalendarDay.from(CalendarUtils.getInstance());
            mMinDay = CalendarDay.from(date);
            formatInputTime(mMinDay, mMaxDay);
            dismiss();
        }
    }


    /**
     * Forwards the range only. The caller dismisses the popup afterwards.
     */
    void formatInputTime(CalendarDay _minDay, CalendarDay _maxDay) {
        if (null != dateCall) {
            dateCall.onSelecterDates(_minDay, _maxDay);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * The popup is anchored below rootView. Because the window is MATCH_PARENT in both directions,
     * the touch test above decides which area closes it.
     */
    public void show(View rootView) {
        showAsDropDown(rootView);
    }

}
