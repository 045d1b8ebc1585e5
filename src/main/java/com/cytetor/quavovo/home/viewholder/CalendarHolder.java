/*
 * Builds a tree-node view that shows one month of lesson data in a calendar widget, marks the days
 * that have lessons, and shows a tooltip when a marked day is tapped. createNodeView takes the
 * month from the item's date and walks every day of that month. Each day found in the item's map,
 * which is keyed by two-digit day of month, goes to one of three decorators chosen by the type of
 * its first lesson. It then inflates the layout, limits the calendar to that month and wires the
 * listeners. Tile clicks go to actionItemClickV2, which uses formatKey and formatShowText to build
 * the tooltip text and records the day whose tooltip is open in showPopCalendarDay.
 */
package com.cytetor.quavovo.home.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytetor.core.util.AutoSize;
import com.cytetor.core.util.Value;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.home.decorators.PersonalityDecorator;
import com.ralberen.okface.result.CalendarLessonInfo;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarUtils;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnItemCalendarChangedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.unnamed.b.atv.model.TreeNode;
import com.quavovo.tips.ToolTip;
import com.quavovo.tips.ToolTipsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarHolder extends TreeNode.BaseNodeViewHolder<CalendarHolder.CalendarItem> {
    MaterialCalendarView mCalendarView;
    TextView mTooltipView;
    /**
     * Every day that has a map entry is appended here during createNodeView, whatever its lesson
     * type.
     */
    List<CalendarDay> selectedDays=new ArrayList<>();
    /**
     * The three decorators are fields, so days added in createNodeView stay in them across later
     * calls on the same holder.
     */
    PersonalityDecorator mPersonalityDecorator;
    PersonalityDecorator num2PersonalityDecorator;
    PersonalityDecorator vacationPersonalityDecorator;

    /**
     * Bounds of the displayed month; the constructor sets them to the current month and
     * createNodeView replaces them with the item's month.
     */
    Calendar minCalendar;
    Calendar maxCalendar;
    /**
     * Day whose tooltip is open, or null; a second click on that same day closes the tooltip
     * instead of reopening it.
     */
    CalendarDay showPopCalendarDay=null;
    ToolTipsManager mToolTipsManager = new ToolTipsManager();
    /**
     * Labels indexed by the numeric lesson type string and appended to the tooltip text in
     * formatShowText.
     */
    String[] lessontype;


    public static final int COLOR_DEFAULT=Color.parseColor("#60c4f0");
    public static final int COLOR_SYNCH_COURSE=Color.parseColor("#24cfd7");
    public static final int COLOR_PERSONALITY_CURRICULUM=Color.parseColor("#9381ed");
    public static final int COLOR_VACATION=Color.parseColor("#bfbfbf");


    int screenWidth;
    int dayViewSize;
    public CalendarHolder(Context context) {
        super(context);
        Resources res = context.getResources();
        // Tile width and height are both set from the width of this scaled 130 by 130 size, so day
        // tiles are square.
        AutoSize.Size s=AutoSize.autoSize(context, 130, 130);
        dayViewSize=s.width;
        lessontype = res.getStringArray(R.array.lessontype);
        setContainerStyle(R.style.HomeTreeNodeStyle);

        mPersonalityDecorator=new PersonalityDecorator(context);
        num2PersonalityDecorator = new PersonalityDecorator(context,context.getDrawable(R.drawable.shape_calendar_num2));
        vacationPersonalityDecorator = new PersonalityDecorator(context,context.getDrawable(R.drawable.shape_calendar_vacation));
        DisplayMetrics dm = res.getDisplayMetrics();
        if (dm!=null){
            screenWidth=dm.widthPixels;
        }
        minCalendar=Calendar.getInstance();
        minCalendar.add(Calendar.MONTH,0);
        minCalendar.set(Calendar.DAY_OF_MONTH,1);

        maxCalendar=Calendar.getInstance();
        maxCalendar.set(Calendar.DAY_OF_MONTH, maxCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Left-pads a one-character key with '0' to match the map's two-digit day keys, e.g. "7"
     * becomes "07" while "15" stays "15".
     */
    String formatKey(String key){
        StringBuffer res=new StringBuffer();
        if (key.length()==1){
            res.append('0');
            res.append(key);
        }else{
            res.append(key);
        }
        return  res.toString();
    }
    @Override
    public View createNodeView(final TreeNode node, final CalendarItem value) {
        Date dataDate=value.mDate;
        // Both bounds come from the item's date: the first and last day of its month, e.g. a date
        // in February of a non-leap year gives day 1 to day 28.
        minCalendar= CalendarUtils.getInstance(dataDate);
        CalendarUtils.setToFirstDay(minCalendar);
        maxCalendar = CalendarUtils.getInstance(dataDate);
        maxCalendar.set(Calendar.DAY_OF_MONTH, maxCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        // curCalendar walks forward one day at a time from the first of the month, while curDay
        // and maxDay hold day-of-month numbers.
        long minTime=minCalendar.getTimeInMillis();
        Calendar curCalendar=Calendar.getInstance();
        curCalendar.setTimeInMillis(minTime);
        int curDay= CalendarUtils.getDay(minCalendar);
        int maxDay=CalendarUtils.getDay(maxCalendar);
        HashMap<String,List<CalendarLessonInfo>> map=value.datamap;
        int curMonth;
        int month= CalendarUtils.getMonth(minCalendar);
        // An empty map skips the walk, so no new days are decorated or recorded.
        if (map.size()>0){
            while (curDay<=maxDay){
                // The day number is padded so that day 5 looks up key "05".
                String mapKey=formatKey(String.valueOf(curDay));
                if (map.containsKey(mapKey)){
                    List<CalendarLessonInfo> copyList=map.get(mapKey);
                    String type=null;
                    // Only the first lesson of a day decides its marker; a null or empty list
                    // leaves type null, so the day gets no decorator but is still recorded in
                    // selectedDays.
                    if (copyList!=null && copyList.size()>0){
                        CalendarLessonInfo newInfo=copyList.get(0);
                        type=newInfo.getLessontype();
                    }
                    CalendarDay day=CalendarDay.from(curCalendar);
                    // Types "0", "2", "4" and "5" share the default decorator, "1" and "6" each
                    // have their own, and any other type is left undecorated.
                    if (TextUtils.equals(type,"0")||TextUtils.equals(type,"2")
                            ||TextUtils.equals(type,"4")||TextUtils.equals(type,"5")){
                        mPersonalityDecorator.addCalendarDay(day);
                    }else if (TextUtils.equals(type,"1")){
                        num2PersonalityDecorator.addCalendarDay(day);
                    }else if (TextUtils.equals(type,"6")){
                        vacationPersonalityDecorator.addCalendarDay(day);
                    }
                    selectedDays.add(day);
                }
                curCalendar.add(Calendar.DAY_OF_MONTH,1);
                curDay= CalendarUtils.getDay(curCalendar);
                // After the last day of the month the next day is 1, which still satisfies curDay
                // <= maxDay, so only this month comparison ends the loop.
                curMonth=CalendarUtils.getMonth(curCalendar);
                // stop once the walk leaves the displayed month
                if (curMonth!=month){
                    break;
                }
            }
        }
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.layout_calendar_node, null, false);
        mCalendarView = (MaterialCalendarView)view.findViewById(R.id.calendarView);
        RelativeLayout calendar_layout=(RelativeLayout)view.findViewById(R.id.calendar_layout);
        // With the top bar hidden and the minimum and maximum dates set to one month, the calendar
        // covers a single month.
        mCalendarView.setTopbarVisible(false);
        mTooltipView = (TextView)view.findViewById(R.id.data_toast);
        mCalendarView.setTileWidth(dayViewSize);
        mCalendarView.setTileHeight(dayViewSize);
        mCalendarView.addDecorators(mPersonalityDecorator,num2PersonalityDecorator,vacationPersonalityDecorator);
        mCalendarView.state().edit()
                .setMinimumDate(minCalendar)
                .setMaximumDate(maxCalendar)
                .setFirstDayOfWeek(Calendar.MONDAY)
                .commit();

        mCalendarView.setOnItemCalendarChangedListener(new OnItemCalendarChangedListener() {
            @Override
            public void onItemCalenderView(View itemView, boolean isClick, CalendarDay day) {
                actionItemClickV2(calendar_layout,itemView,isClick,day,value);
            }
        });
        mCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // Redraws the decorators whenever a date is selected or deselected.
                widget.invalidateDecorators();
            }
        });
        mCalendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // The null check is needed because mTooltipView is only assigned when
                // createNodeView runs.
                if (mTooltipView!=null)
                    mTooltipView.setVisibility(View.GONE);
            }
        });
        return view;
    }
    /**
     * Tooltip text and lesson type; both fields start empty, so a day without lessons yields empty
     * strings rather than null.
     */
    static class BodyInfo{
        public  String body="";
        public String type="";
    }

    /**
     * Builds the tooltip text from the first lesson of the day: its time followed by the
     * lessontype label at the parsed type number, e.g. type "6" appends lessontype[6]; a type that
     * fails to parse falls back to index 0.
     */
    BodyInfo formatShowText(String key,HashMap<String,List<CalendarLessonInfo>> map){

        List<CalendarLessonInfo> newList=map.get(key);
        BodyInfo newBodyInfo=new BodyInfo();
        StringBuffer buf=new StringBuffer();
        if (newList!=null&&newList.size()>0){
            CalendarLessonInfo one=newList.get(0);
            if (one!=null){
                newBodyInfo.type=one.getLessontype();
                int index=0;
                buf.append(one.getTime());
                try{
                    index=Integer.parseInt(one.getLessontype());
                }catch (Exception e){
                }
                buf.append(lessontype[index]);
            }
        }
        newBodyInfo.body=buf.toString();
        return newBodyInfo;
    }

    /**
     * Only click events do anything: a marked day either closes its open tooltip or opens a new
     * one, and an unmarked day dismisses any tooltip on that tile.
     */
    void actionItemClickV2(RelativeLayout mRootLayout,View itemView, boolean isClick,CalendarDay day,CalendarItem value){
        if (itemView==null||day==null){return ;}
        Calendar oldCalendar= day.getCalendar();
        HashMap<String,List<CalendarLessonInfo>> map=value.datamap;
        int week= CalendarUtils.getDayOfWeek(oldCalendar);
        if (isClick){
            String dayKey=formatKey(String.valueOf(day.getDay()));
            if (map.containsKey(dayKey)){
                if (day==showPopCalendarDay){
                    mToolTipsManager.findAndDismiss(itemView);
                    showPopCalendarDay=null;
                    return ;
                }else{
                    BodyInfo bodyInfo= formatShowText(dayKey,map);
                    // Clears any tooltip on this tile before the new one is built and shown.
                    mToolTipsManager.findAndDismiss(itemView);

                    ToolTip.Builder builder = new ToolTip.Builder(context, itemView, mRootLayout, bodyInfo.body, 1);
                    builder.setGravity(0);
                    // The colour follows bodyInfo.type: "1" and "2" share the personality colour,
                    // "6" uses the vacation colour, and "0" and every other type use the synch
                    // course colour.
                    if (TextUtils.equals(bodyInfo.type,"0")){
                        builder.setBackgroundColor(COLOR_SYNCH_COURSE);
                    }else if(TextUtils.equals(bodyInfo.type,"1")){
                        builder.setBackgroundColor(COLOR_PERSONALITY_CURRICULUM);
                    }else if(TextUtils.equals(bodyInfo.type,"2")){
                        builder.setBackgroundColor(COLOR_PERSONALITY_CURRICULUM);
                    }else if(TextUtils.equals(bodyInfo.type,"6")){
                        builder.setBackgroundColor(COLOR_VACATION);
                    }else{
                        builder.setBackgroundColor(COLOR_SYNCH_COURSE);
                    }
                    AutoSize.Size s=AutoSize.autoSize(context,22,22);
                    // The negative offset lifts the tooltip by the scaled 22-unit height.
                    builder.setOffsetY(-s.height);
                    builder.setTextSize(12);
                    // Because the week starts on Monday, Monday tiles sit in the first column and
                    // Sunday tiles in the last, so only these edge columns get their own alignment
                    // value.
                    switch (week){
                        case Calendar.SUNDAY:
                            builder.setAlign(2);
                            break;
                        case Calendar.MONDAY:
                            builder.setAlign(1);
                            break;
                        default:
                            break;
                    }

                    mToolTipsManager.show(builder.build());
                    // Recorded so that the next click on this same CalendarDay object closes the
                    // tooltip.
                    showPopCalendarDay=day;
                }
            }else {
                mToolTipsManager.findAndDismiss(itemView);
            }
        }
    }


    @Override
    public void toggle(boolean active) {
        super.toggle(active);
    }

    /**
     * Item for one month: datamap maps two-digit day-of-month keys to that day's lessons, and
     * mDate, parsed from the date string by Value.dateToStamp, selects the month shown.
     */
    public static class CalendarItem {
        Date mDate;
        HashMap<String,List<CalendarLessonInfo>> datamap;
        public CalendarItem(HashMap<String,List<CalendarLessonInfo>> map,String date){
            mDate=Calendar.getInstance().getTime();
            datamap=map;
            mDate= Value.dateToStamp(date);
        }
    }
}
