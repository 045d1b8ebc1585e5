/*
 * Date and time helpers. isDay and isNight classify a Date by its hour of day, and toDate and
 * formatDataPHP turn a numeric timestamp string into a Date or formatted text. Both mondayToSunday
 * overloads find the Monday of the current week and walk seven days from it to build display
 * labels. They repeat the same week calculation and differ only in whether each label carries the
 * MM-dd date. All calendar work uses the default time zone and locale picked up by
 * Calendar.getInstance and SimpleDateFormat.
 */
package com.cytetor.core.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DataUtil {
    /**
     * 是否是白天
     */
    public static boolean isDay(Date date) {
        boolean result=false;
        // A null date returns false, and hours 6 through 17 inclusive count as day.
        if(date!=null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int _hour = cal.get(cal.HOUR_OF_DAY);
            if (_hour >= 6 && _hour <= 17) {
                result=true;

            }
        }
        return result;
    }

    /**
     * Unlike isDay, this needs a non-null date. Hours 0-5 and 19-23 count as night, so hour 18 is
     * neither day nor night.
     */
    public static boolean isNight(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int _hour = cal.get(cal.HOUR_OF_DAY);
        boolean result = false;
        if (_hour < 6 || _hour > 18) {
            result = true;
        }
        return result;
    }

    public static Date toDate(String time) {
        Date date;
        if (TextUtils.isEmpty(time)) {
            date = null;
        } else {
            StringBuffer _buf = new StringBuffer();
            _buf.append(time);
            // A 10-digit value is read as seconds and padded to milliseconds, so "1500000000"
            // becomes 1500000000000; any other length is taken as milliseconds. Non-numeric text
            // makes Long.parseLong throw NumberFormatException.
            if(time.length() == 10) {
                _buf.append("000");
            }
            date = new Date(Long.parseLong(_buf.toString()));
        }
        return date;
    }

    /**
     * Php转格式化时间
     * @param time
     * @param format
     * @return
     */
    public static String formatDataPHP(String time, SimpleDateFormat format) {
        String result;
        if(!TextUtils.isEmpty(time)) {
            StringBuffer _buf = new StringBuffer();
            _buf.append(time);
            // Uses the same seconds-or-milliseconds rule as toDate; format must be non-null
            // whenever time is non-empty.
            if(time.length() == 10) {
                _buf.append("000");
            }
            Date _date = new Date(Long.parseLong(_buf.toString()));
            result = format.format(_date);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * 获得当前周周一到周日每天的日期和星期文字
     * @return
     */
    public static List<String> mondayToSunday(){

        Date now = new Date();
        int year = now.getYear();
        int month = now.getMonth();
        int date = now.getDate();
        // The deprecated Date fields rebuild today at local midnight, and the 1900 offset from
        // getYear cancels out because the constructor expects the same offset.
        Date time = new Date(year,month,date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String imptimeBegin;
        String imptimeEnd;
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        // For example, on a Wednesday DAY_OF_WEEK is 4, so the later add moves 2 - 4 = -2 days to
        // Monday. On a Sunday the step back gives Saturday (7), and 2 - 7 = -5 reaches the Monday
        // six days before that Sunday.
        int dayWeek=cal.get(Calendar.DAY_OF_WEEK);
        //用java中的calendar java每星期是从周日开始,依次为1,2,3....，周日为1
        if(1==dayWeek){
            //周日时先退一天，归入本周
            cal.add(Calendar.DAY_OF_MONTH,-1);
        }
       //设定一个星期的第一天为周一，java中默认星期日（西欧的定义）
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        //得到当前日期是一个星期中的第几天
        int day = cal.get(Calendar.DAY_OF_WEEK);
        //可以用当前日期减去它是一个星期中的第几天得到星期一的日期
        cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day);
        cal.set(Calendar.HOUR,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        imptimeBegin = sdf.format(cal.getTime());
        Date mondayDate = cal.getTime();
        cal.add(Calendar.DATE, 6);
        cal.set(Calendar.HOUR,23);
        cal.set(Calendar.MINUTE,59);
        cal.set(Calendar.SECOND,59);
        imptimeEnd = sdf.format(cal.getTime());

        Date sundayDate=cal.getTime();
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar _mCalendar=Calendar.getInstance();
        // The labels start from Monday's date in a separate calendar, so the later changes to cal
        // don't move them.
        _mCalendar.setTime(mondayDate);

        String weekText[] = {"周日","周一","周二","周三","周四","周五","周六"};
        SimpleDateFormat weekTimeFormat=new SimpleDateFormat("MM-dd");

        int week = 0;//0周日
        List<String> _weeklist = new ArrayList<>();

        for(int i = 0;i < 7;i ++) {
            // DAY_OF_WEEK stays Sunday = 1 through Saturday = 7 whatever the first-day setting, so
            // subtracting 1 indexes weekText with Sunday at 0; the first pass is Monday, index 1,
            // "周一".
            week = _mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
            StringBuffer _buf = new StringBuffer();
            _buf.append(weekTimeFormat.format(_mCalendar.getTime()));
            _buf.append("\n").append(weekText[week]);
            _weeklist.add(_buf.toString());

            // Calendar.add rolls over into the next month or year, so a week that crosses a month
            // end still gives seven consecutive dates.
            _mCalendar.add(Calendar.DAY_OF_WEEK, 1);
        }
        // Always returns seven entries, each an "MM-dd" date, a newline and then the weekday text,
        // for example "03-04\n周一".
        return _weeklist;
    }

    /**
     * 获得当前周周一到周日每天的星期文字，week 为 false 时前面加上日期
     * @return
     */
    public static List<String> mondayToSunday(boolean week){

        Date now = new Date();
        int year = now.getYear();
        int month = now.getMonth();
        int date = now.getDate();
        Date time = new Date(year,month,date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String imptimeBegin;
        String imptimeEnd;
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        // Same Monday calculation as the overload with no arguments.
        int dayWeek=cal.get(Calendar.DAY_OF_WEEK);
        //用java中的calendar java每星期是从周日开始,依次为1,2,3....，周日为1
        if(1==dayWeek){
            //周日时先退一天，归入本周
            cal.add(Calendar.DAY_OF_MONTH,-1);
        }
        //设定一个星期的第一天为周一，java中默认星期日（西欧的定义）
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        //得到当前日期是一个星期中的第几天
        int day = cal.get(Calendar.DAY_OF_WEEK);
        //可以用当前日期减去它是一个星期中的第几天得到星期一的日期
        cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day);
        cal.set(Calendar.HOUR,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        imptimeBegin = sdf.format(cal.getTime());
        Date mondayDate = cal.getTime();
        cal.add(Calendar.DATE, 6);
        cal.set(Calendar.HOUR,23);
        cal.set(Calendar.MINUTE,59);
        cal.set(Calendar.SECOND,59);
        imptimeEnd = sdf.format(cal.getTime());

        Date sundayDate=cal.getTime();
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar _mCalendar=Calendar.getInstance();
        _mCalendar.setTime(mondayDate);

        String weekText[] = {"周日","周一","周二","周三","周四","周五","周六"};
        SimpleDateFormat weekTimeFormat=new SimpleDateFormat("MM-dd");

        int week1 = 0;//0周日
        List<String> _weeklist = new ArrayList<>();

        for(int i = 0;i < 7;i ++) {
            week1 = _mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
            StringBuffer _buf = new StringBuffer();
            // With week true each entry is just the weekday text, such as "周一"; with false it
            // matches the output of the overload with no arguments.
            if(!week){
                _buf.append(weekTimeFormat.format(_mCalendar.getTime()));
                _buf.append("\n");

            }
            _buf.append(weekText[week1]);
            _weeklist.add(_buf.toString());
            _mCalendar.add(Calendar.DAY_OF_WEEK, 1);
        }
        return _weeklist;
    }
}
