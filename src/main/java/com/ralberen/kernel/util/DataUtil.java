/*
 * Static helpers that turn millisecond and second timestamps into display strings and back, using
 * SimpleDateFormat in the default time zone and locale. Several parsers share one rule: a numeric
 * string exactly 10 characters long is read as seconds and widened to milliseconds by appending
 * three zeros, and any other length is parsed as milliseconds already. No state is kept, since
 * each call builds its own formatter and Calendar.
 */
package com.ralberen.kernel.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DataUtil {
    /**
     * Converts a duration in milliseconds to a clock string, truncating leftover milliseconds.
     * Example: 3725000 ms is 3725 s, giving hour 1, minute 125 / 60 = 2 and second 5, so
     * "01:02:05"; 125000 ms has zero hours and gives "02:05" with no hour field.
     */
    public static String foramtTime(long backing) {
        long hour = 0;
        long minute = 0;
        long second = 0;
        backing = backing / 1000;

        hour = backing / 60 / 60;
        minute = (backing % (60 * 60)) / 60;
        second = backing % 60;
        if (hour != 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * Underscores are the only separators, so the result has no spaces or colons and can sit
     * inside a file name.
     */
    public static final String fileName(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date currentTime = new Date(timeMillis);
        return format.format(currentTime);
    }

    public static final String makeTime() {
        Calendar calendar = Calendar.getInstance();
        Date currentTime = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }

    public static final String makeTimeHour(long timeMillis) {
        Date currentTime = new Date(timeMillis);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(currentTime);
    }

    public static final String logTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    public static final String makeTime(long timeMillis) {
        Date currentTime = new Date(timeMillis);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }

    public static final String makeTimeDay() {
        Date currentTime = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(currentTime);
    }

    /**
     * 通过时间判断是否是白天 6点到18点
     */
    public static boolean isDay(Date time) {
        // A null date counts as not daytime; otherwise true only for HOUR_OF_DAY 6 to 17
        // inclusive, that is 06:00 through 17:59.
        if (null == time) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 6 && hour <= 17) {
            return true;
        }
        return false;
    }
    /**
     * True for HOUR_OF_DAY below 6 or above 18, so 19:00 through 05:59; every hour from 6 to 18
     * gives false.
     */
    public static boolean isNight(Date time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 6 || hour > 18) {
            return true;
        }
        return false;
    }

    /**
     * Null or empty input gives null. A 10-character value is read as seconds, so "1234567890"
     * becomes 1234567890000 ms; non-numeric text makes Long.parseLong throw NumberFormatException,
     * which is not caught here.
     */
    public static Date toDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(time);
        // 秒级时间戳补成毫秒
        if (time.length() == 10) {
            buffer.append("000");
        }
        return new Date(Long.parseLong(buffer.toString()));
    }

    /**
     * Widens the value like toDate, then adds local milliseconds; wrapping the sum in a Date and
     * calling getTime() returns that same sum. Empty input gives 0.
     */
    public static long toTime(String time, long local) {
        if (TextUtils.isEmpty(time)) {
            return 0L;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(time);
        if (time.length() == 10) {
            buffer.append("000");
        }
        long foramt = Long.parseLong(buffer.toString());
        return new Date(foramt + local).getTime();
    }

    /**
     * Same widening, but a parse failure gives 0 instead of an exception, as does empty input.
     */
    public static long foramtPHPTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(time);
        if (time.length() == 10) {
            buffer.append("000");
        }
        try {
            return Long.parseLong(buffer.toString());
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Pattern and time zone come from the caller's format. Empty input gives null; unparseable
     * text throws.
     */
    public static String formatDataPHP(String time, SimpleDateFormat format) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(time);
        if (time.length() == 10) {
            buffer.append("000");
        }
        long foramt = Long.parseLong(buffer.toString());
        return format.format(new Date(foramt));
    }

    /**
     * Shifts the instant by localoffs before formatting, so 3600000 shows the time one hour later.
     */
    public static String formatDataTimeOutPHP(String time, SimpleDateFormat format, long localoffs) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(time);
        if (time.length() == 10) {
            buffer.append("000");
        }
        long foramt = Long.parseLong(buffer.toString());

        return format.format(new Date(foramt + localoffs));
    }

    public static long formatTimePHP(long time) {
        long format = time;
        String timeStr = String.valueOf(time);
        // String.valueOf never returns an empty string, so this branch always runs; a value with
        // 10 decimal characters gains three zeros, so 1234567890 becomes 1234567890000, and any
        // other value comes back unchanged.
        if (!TextUtils.isEmpty(timeStr)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(time);
            if (timeStr.length() == 10) {
                buffer.append("000");
            }
            format = new Date(Long.parseLong(buffer.toString())).getTime();
        }
        return format;
    }

    public static List<String> mondayToSunday() {
        Date now = new Date();
        Date date = new Date(now.getYear(), now.getMonth(), now.getDate());

        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cd = Calendar.getInstance();
        cd.setTime(date);
        // Calendar numbers SUNDAY 1 and MONDAY 2, so on a Sunday the step below would move forward
        // to the next Monday; backing up to Saturday (7) gives 2 - 7 = -5 and lands on the Monday
        // before.
        if (Calendar.SUNDAY == cd.get(Calendar.DAY_OF_WEEK)) {
            cd.add(Calendar.DAY_OF_MONTH, -1);
            // 周日算作本周的最后一天
        }
        // 想周几， 这里就传几Calendar.MONDAY（TUESDAY...）
        cd.setFirstDayOfWeek(Calendar.MONDAY);
        // For a Wednesday DAY_OF_WEEK is 4, so the step is 2 - 4 = -2, reaching that week's
        // Monday.
        int day_of_week = cd.get(Calendar.DAY_OF_WEEK);
        // 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
        cd.add(Calendar.DATE, cd.getFirstDayOfWeek() - day_of_week);
        cd.set(Calendar.HOUR, 0);
        cd.set(Calendar.MINUTE, 0);
        cd.set(Calendar.SECOND, 0);
        String monday = dateFormater.format(cd.getTime());// 周一的日期
        Date monDate = cd.getTime();
        cd.add(Calendar.DATE, 6);
        cd.set(Calendar.HOUR, 23);
        cd.set(Calendar.MINUTE, 59);
        cd.set(Calendar.SECOND, 59);
        String sunday = dateFormater.format(cd.getTime());// 周日的日期
        Date sunDate = cd.getTime();

        SimpleDateFormat dateFormater2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cd1 = Calendar.getInstance();
        cd1.setTime(monDate);
        String[] dayOfWeek = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        // 从周一开始
        List<String> data = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
            // dayOfWeek, whose slot 0 is Sunday; Monday gives index 1.
            int w = (cd1.get(Calendar.DAY_OF_WEEK) - 1);
            StringBuffer buffer = new StringBuffer();
            // Each entry is the "MM-dd" date, a newline, then the weekday name; seven steps from
            // Monday end the list on Sunday.
            data.add(buffer.append(format.format(cd1.getTime())).append("\n").append(dayOfWeek[w]).toString());
            cd1.add(Calendar.DAY_OF_WEEK, 1);
        }
        return data;
    }

    public static List<String> mondayToSunday(boolean onlyDate) {
        Date now = new Date();
        Date date = new Date(now.getYear(), now.getMonth(), now.getDate());

        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cd = Calendar.getInstance();
        cd.setTime(date);
        if (Calendar.SUNDAY == cd.get(Calendar.DAY_OF_WEEK)) {
            cd.add(Calendar.DAY_OF_MONTH, -1);
            // 周日算作本周的最后一天
        }
        // 想周几， 这里就传几Calendar.MONDAY（TUESDAY...）
        cd.setFirstDayOfWeek(Calendar.MONDAY);
        int day_of_week = cd.get(Calendar.DAY_OF_WEEK);
        // 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
        cd.add(Calendar.DATE, cd.getFirstDayOfWeek() - day_of_week);
        cd.set(Calendar.HOUR, 0);
        cd.set(Calendar.MINUTE, 0);
        cd.set(Calendar.SECOND, 0);
        String monday = dateFormater.format(cd.getTime());// 周一的日期
        Date monDate = cd.getTime();
        cd.add(Calendar.DATE, 6);
        cd.set(Calendar.HOUR, 23);
        cd.set(Calendar.MINUTE, 59);
        cd.set(Calendar.SECOND, 59);
        String sunday = dateFormater.format(cd.getTime());// 周日的日期
        Date sunDate = cd.getTime();

        SimpleDateFormat dateFormater2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cd1 = Calendar.getInstance();
        cd1.setTime(monDate);
        String[] dayOfWeek = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        // 从周一开始
        List<String> data = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            int w = (cd1.get(Calendar.DAY_OF_WEEK) - 1);
            StringBuffer buffer = new StringBuffer();
            // When onlyDate is true the date and newline are skipped, leaving just the weekday
            // name; false gives the same text as mondayToSunday().
            if (!onlyDate) {
                buffer.append(format.format(cd1.getTime()));
                buffer.append("\n");
            }

            data.add(buffer.append(dayOfWeek[w]).toString());
            cd1.add(Calendar.DAY_OF_WEEK, 1);
        }
        return data;
    }
}
