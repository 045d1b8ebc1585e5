/*
 * Keeps the app's lesson schedule in the device calendar through the CalendarContract provider.
 * writeCalendar first deletes every event that has the app's schedule title. It then turns each
 * lesson with a parsable date and time into one event with a reminder. Events go into a calendar
 * under the app's own local account, which is created on first use if no calendar with that
 * account name and type exists. Writing and deleting both require the WRITE_CALENDAR permission
 * and return silently without it. Account names come from string resources and are loaded by init.
 */
package com.cytetor.quavovo.queue;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.cytetor.quavovo.R;
import com.ralberen.CoreKit;
import com.ralberen.remote.result.CalendarLessonInfo;
import com.ralberen.remote.result.CalendarLessonItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.prisavex.framework.util.StringCompat;
import org.prisavex.framework.util.SystemUtil;

public class CalendarCompat {

    /**
     * These are the content URIs of the calendars, events and reminders tables, written as literal
     * strings.
     */
    private String CALENDER_URL = "content://com.android.calendar/calendars";
    private String CALENDER_EVENT_URL = "content://com.android.calendar/events";
    private String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";

    /**
     * These literals are only initial values; init overwrites the name, account name and display
     * name from string resources.
     */
    private String CALENDARS_NAME = "quavovo";
    private String CALENDARS_ACCOUNT_NAME = "calendar@mail.example";
    private String CALENDARS_ACCOUNT_TYPE = "com.cytetor.quavovo";
    private String CALENDARS_DISPLAY_NAME = "utalk账户";

    public CalendarCompat() {
        init(CoreKit.getContext());
    }

    /**
     * Removes every event whose title is app name plus schedule title, which is the same title
     * that writeCalendar uses.
     */
    public void deleteCalendar() {
        int result = ContextCompat.checkSelfPermission(CoreKit.getContext(), Manifest.permission.WRITE_CALENDAR);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Context context = CoreKit.getContext();
        String calendarTitle = StringCompat.string(context.getString(R.string.app_name), context.getString(R.string.title_schedule_alarm));
        deleteCalendarEvent(context, calendarTitle);
    }

    /**
     * Replaces rather than appends: old events with the shared title are deleted first, so calling
     * it twice does not duplicate events. The loop runs over a copy of the caller's list.
     */
    public void writeCalendar(List<CalendarLessonItem> dates) {
        if (dates == null) {
            return;
        }
        int result = ContextCompat.checkSelfPermission(CoreKit.getContext(), Manifest.permission.WRITE_CALENDAR);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Context context = CoreKit.getContext();
        // Reloads the account strings from resources before any account lookup or insert.
        init(context);
        String calendarTitle = StringCompat.string(context.getString(R.string.app_name), context.getString(R.string.title_schedule_alarm));
        deleteCalendarEvent(context, calendarTitle);
        String[] lessontypes = context.getResources().getStringArray(R.array.lessontype);
        List<CalendarLessonItem> list = new ArrayList<>(dates);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            checkLessionItem(context, calendarTitle, list.get(i), lessontypes);
        }
    }

    /**
     * Builds each lesson's start instant as item date + "_" + lesson time and parses it as
     * "yyyy-MM-dd_HH:mm" in the device's default time zone. A parse failure leaves time at 0, and
     * the event is skipped.
     */
    void checkLessionItem(Context context, String title, CalendarLessonItem item, String[] lessontypes) {
        String format = "yyyy-MM-dd_HH:mm";
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        if (item != null) {
            List<CalendarLessonInfo> lessonlist = item.getList();
            if (lessonlist != null) {
                List<CalendarLessonInfo> itemList = new ArrayList<>(lessonlist);
                for (CalendarLessonInfo info : itemList) {
                    String lessontype = formatLessionType(info.getLessontype());
                    long time = 0;
                    // Types 0, 2, 4 and 5 share one branch and type 1 has an identical one. Type 6
                    // and any unmapped type keep time 0 and so never produce an event.
                    if (TextUtils.equals(lessontype, "0") || TextUtils.equals(lessontype, "2") || TextUtils.equals(lessontype, "4") || TextUtils.equals(lessontype, "5")) {
                        String date = StringCompat.string(item.getDate(), "_", info.getTime());
                        try {
                            Date date1 = formatter.parse(date);
                            time = date1.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.equals(lessontype, "1")) {
                        String date = StringCompat.string(item.getDate(), "_", info.getTime());
                        try {
                            Date date1 = formatter.parse(date);
                            time = date1.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.equals(lessontype, "6")) {

                    }
                    if (time != 0) {
                        String desc = formatShowText(info, lessontypes);
                        // A reminder of 0 minutes fires at the event's own start, which is set 15
                        // minutes before the lesson.
                        addCalendarEvent(context, title, desc, time, 0);
                    }
                }
            }
        }
    }


    /**
     * Maps the server's lesson type names to digit strings, for example "vip" gives "1" and
     * "twice_a_week" gives "4". Any other value, including null, is returned unchanged.
     */
    String formatLessionType(String lessontype) {
        if (TextUtils.equals(lessontype, "normal")) {
            return "0";
        } else if (TextUtils.equals(lessontype, "vip")) {
            return "1";
        } else if (TextUtils.equals(lessontype, "opt")) {
            return "2";
        } else if (TextUtils.equals(lessontype, "twice_a_week")) {
            return "4";
        } else if (TextUtils.equals(lessontype, "once_a_week")) {
            return "5";
        } else if (TextUtils.equals(lessontype, "tos_normal")) {
            return "6";
        } else {
            return lessontype;
        }
    }

    /**
     * Produces the lesson time followed by the label at the mapped type index. For example "opt"
     * maps to "2" and appends lessontypes[2]. A non-numeric type leaves the index at 0, and a null
     * info yields an empty string.
     */
    String formatShowText(CalendarLessonInfo info, String[] lessontypes) {
        StringBuffer buffer = new StringBuffer();
        if (info != null) {
            buffer.append(info.getTime());
            int type = 0;
            try {
                type = Integer.parseInt(formatLessionType(info.getLessontype()));
            } catch (Exception e) {

            }
            buffer.append(lessontypes[type]);
        }
        return buffer.toString();
    }


    /**
     * The account type stays the fixed package-style string; only the displayed names come from
     * resources.
     */
    void init(Context context) {
        CALENDARS_NAME = context.getString(R.string.calendars_name);
        CALENDARS_ACCOUNT_NAME = context.getString(R.string.calendars_account_name);
        CALENDARS_DISPLAY_NAME = context.getString(R.string.calendars_display_name);
        CALENDARS_ACCOUNT_TYPE = "com.cytetor.quavovo";
    }

    /**
     * Returns the existing calendar id. If there is none, it inserts the account and queries
     * again, so the returned id always comes from the provider's own row. It returns -1 when the
     * insert fails.
     */
    int checkAndAddCalendarAccount(Context context) {
        int oldId = checkCalendarAccount(context);
        if (oldId >= 0) {
            return oldId;
        } else {
            long addId = addCalendarAccount(context);
            if (addId >= 0) {
                return checkCalendarAccount(context);
            } else {
                return -1;
            }
        }
    }

    /**
     * Matches on both account name and account type. With several matching rows, only the first
     * row's _ID is used. The cursor is closed in finally on every return path.
     */
    int checkCalendarAccount(Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDER_URL), null,
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE}, null);
        try {
            if (cursor == null) {//查询返回空值
                return -1;
            }
            int count = cursor.getCount();
            // Takes the first calendar of this class's own account name and type.
            if (count > 0) {//存在现有账户，取第一个账户的id返回
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * The insert URI carries CALLER_IS_SYNCADAPTER plus the account name and type, which the
     * calendar provider requires before it accepts a new calendar row. The result is the new row
     * id parsed from the returned URI, or -1 when the insert returns null.
     */
    long addCalendarAccount(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(CALENDER_URL);
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * Places the event in a window ending before the lesson. For a lesson at 10:00 the event
     * starts at 09:45 and ends at 09:57, because 15 minutes are subtracted for the start and 3
     * minutes for the end.
     */
    void addCalendarEvent(Context context, String title, String description, long time, int reminderInMinutes) {
        if (context == null) {
            return;
        }
        int calId = checkAndAddCalendarAccount(context);
        if (calId < 0) { // 获取账户id失败直接返回，添加日历事件失败
            return;
        }

        Calendar beginTime = Calendar.getInstance();
        beginTime.setTimeInMillis(time);

        long start = beginTime.getTime().getTime() - 15 * 60 * 1000;
        long end = beginTime.getTime().getTime() - 60 * 3 * 1000;
        ContentValues event = new ContentValues();
        event.put(Events.TITLE, title);
        event.put(Events.DESCRIPTION, description);
        // 插入账户的id
        event.put(Events.CALENDAR_ID, calId);

        event.put(Events.DTSTART, start);
        event.put(Events.DTEND, end);
        event.put(Events.HAS_ALARM, 1);
        event.put(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
        // The time zone is fixed regardless of the device setting. DTSTART and DTEND are absolute
        // UTC milliseconds, so this only affects how the event is labelled.
        event.put(Events.EVENT_TIMEZONE, "Asia/Shanghai");
        event.put(CalendarContract.Events.EVENT_END_TIMEZONE, "Asia/Shanghai");
        // 添加事件
        Uri newEvent = context.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), event);
        if (newEvent == null) { // 添加日历事件失败直接返回
            return;
        }

        // 事件提醒的设定
        ContentValues values = new ContentValues();
        // Links the reminder to the event by the id parsed from the new event's URI. No reminder
        // is added if the event insert returned null.
        values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
        values.put(CalendarContract.Reminders.MINUTES, reminderInMinutes);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri uri = context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values);
        if (uri == null) {

        }
    }

    private boolean enablePermission(Context context) {
        return SystemUtil.checkPermission(context, Manifest.permission.WRITE_CALENDAR);
    }

    /**
     * Queries the events table with no filter and compares titles in code, deleting each exact
     * match by id. An empty title matches nothing. The loop stops early if a delete returns -1.
     */
    void deleteCalendarEvent(Context context, String title) {
        if (context == null) {
            return;
        }
        if (!enablePermission(context)) {
            return;
        }
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null,
                null, null, null);
        try {
            if (eventCursor == null)//查询返回空值
                return;
            if (eventCursor.getCount() > 0) {
                //遍历所有事件，找到title跟需要查询的title一样的项
                for (eventCursor.moveToFirst(); !eventCursor.isAfterLast(); eventCursor.moveToNext()) {
                    String eventTitle = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
                    if (!TextUtils.isEmpty(title) && title.equals(eventTitle)) {
                        // Calendars._ID and Events._ID are the same "_id" column, so this reads
                        // the event's own id.
                        int id = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Calendars._ID));//取得id
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), id);
                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        if (rows == -1) {//事件删除失败
                            return;
                        }
                    }
                }
            }
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
    }
}
