/*
 * Reports that a calendar day view was checked or unchecked.
 */
package com.prolificinteractive.materialcalendarview;

import android.view.View;

/**
 * 日期选中事件
 */
public interface OnItemCalendarChangedListener {

    void onItemCalenderView(View calendarView, boolean beChecked, CalendarDay dayItem);
}
