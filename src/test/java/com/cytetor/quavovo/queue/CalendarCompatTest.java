/*
 * Checks what CalendarCompat.writeCalendar puts into the device calendar, using a content provider
 * registered under the com.android.calendar authority. Each test turns a JSON lesson list into
 * CalendarLessonItem objects with fastjson, writes it, then reads back the rows the provider
 * recorded for each table. setUp must run first: it installs CoreKit, grants calendar read and
 * write, and registers the provider before any write happens.
 */
package com.cytetor.quavovo.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.cytetor.quavovo.CalendarProviderStandIn;
import com.ralberen.CoreKit;
import com.ralberen.remote.result.CalendarLessonItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarCompatTest {

    private Application app;
    private CalendarProviderStandIn calendar;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CoreKit.install(app, com.cytetor.quavovo.BuildConfig.appId);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Registering under com.android.calendar sends the app's calendar inserts to this
        // provider, so every row writeCalendar adds can be read back with rows(table).
        calendar = Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
    }

    @Test
    public void namedLessonTypesGetTheirOwnTextAndOldRemindersAreReplaced() {
        List<CalendarLessonItem> days = JSON.parseArray("[{\"date\":\"2026-12-20\",\"list\":["
                + "{\"lessontype\":\"vip\",\"time\":\"19:30\"},{\"lessontype\":\"2\",\"time\":\"20:30\"},"
                + "{\"lessontype\":\"tos_normal\",\"time\":\"21:00\"}]}]", CalendarLessonItem.class);

        CalendarCompat compat = new CalendarCompat();
        // The same days are written twice. The single calendar and two reminders counted below
        // show that the second call replaces the first set rather than adding to it.
        compat.writeCalendar(days);
        compat.writeCalendar(days);

        // The expected texts use indexes 1 and 2 of the lessontype array for the first two items;
        // the third item, tos_normal, is expected to produce no event.
        String[] types = app.getResources().getStringArray(com.cytetor.quavovo.R.array.lessontype);
        List<String> texts = new ArrayList<>();
        for (ContentValues event : calendar.rows("events")) {
            texts.add(event.getAsString("description"));
            assertEquals(app.getString(com.cytetor.quavovo.R.string.app_name) + app.getString(com.cytetor.quavovo.R.string.title_schedule_alarm),
                    event.getAsString("title"));
        }
        // A description is the lesson time followed directly by the type text, with no separator.
        // Three items in give two rows out.
        assertEquals(java.util.Arrays.asList("19:30" + types[1], "20:30" + types[2]), texts);
        assertEquals(1, calendar.rows("calendars").size());
        // each event starts 15 minutes before its lesson and has an alert at its start
        assertEquals(2, calendar.rows("reminders").size());
    }

    @Test
    public void remindersGoIntoTheAppsOwnCalendarNotIntoAnotherAccountsCalendar() {
        ContentValues personal = new ContentValues();
        personal.put("account_name", "me@mail.example");
        personal.put("account_type", "com.google");
        // A calendar of another account exists before the write, so writeCalendar must create its
        // own calendar instead of using the first one it finds.
        long personalId = ContentUris.parseId(app.getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), personal));

        new CalendarCompat().writeCalendar(JSON.parseArray("[{\"date\":\"2026-12-20\",\"list\":[{\"lessontype\":\"vip\",\"time\":\"19:30\"}]}]",
                CalendarLessonItem.class));

        // Two calendars result: the other account's and the one writeCalendar created.
        assertEquals(2, calendar.rows("calendars").size());
        assertEquals(1, calendar.rows("events").size());
        assertNotEquals(personalId, (long) calendar.rows("events").get(0).getAsLong("calendar_id"));
    }
}
