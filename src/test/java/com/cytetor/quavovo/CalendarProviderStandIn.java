// Stand-in for the device's calendar provider (content://com.android.calendar), which Robolectric does not have.
package com.cytetor.quavovo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Keeps the rows of each table (calendars, events, reminders) in memory; ids count up per table. */
public class CalendarProviderStandIn extends ContentProvider {
    /**
     * Public so tests can read the rows the app wrote. The key is the first path segment of the
     * URI, such as events or reminders.
     */
    public final Map<String, List<ContentValues>> tables = new HashMap<>();
    /**
     * One counter serves every table: inserting a calendar and then an event gives ids 1 and 2,
     * and an id is never reused.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    public List<ContentValues> rows(String table) {
        // Creates an empty list on first use, so an unknown table reads as having no rows.
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Filters a copy, so a query never removes stored rows.
        List<ContentValues> rows = new ArrayList<>(rows(uri.getPathSegments().get(0)));
        if (selection != null) {
            // selections of the form "a = ? AND b = ?"
            String[] terms = selection.split(" AND ");
            for (int i = 0; i < terms.length; i++) {
                // Each term gives a column name, and rows whose string value there is missing or
                // differs from the matching argument are dropped. For example, "calendar_id = ?
                // AND title = ?" with arguments "1" and "Lesson" keeps rows that match both. There
                // must be one argument per term.
                String column = terms[i].replace("= ?", "").trim();
                String value = selectionArgs[i];
                rows.removeIf(r -> !value.equals(r.getAsString(column)));
            }
        }
        // The column list puts _id first, then every key found in any remaining row; rows without
        // a key get null there.
        Set<String> columns = new LinkedHashSet<>();
        columns.add("_id");
        for (ContentValues row : rows) {
            columns.addAll(row.keySet());
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            List<Object> values = new ArrayList<>();
            for (String c : columns) {
                values.add(row.get(c));
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies the values, so the caller's ContentValues is left without _id.
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put("_id", id);
        rows(uri.getPathSegments().get(0)).add(row);
        // The query part is dropped and the id appended, so an insert into events?x=y as the third
        // row overall returns events/3.
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes only by the id at the end of the URI; the selection is ignored.
        long id = ContentUris.parseId(uri);
        List<ContentValues> rows = rows(uri.getPathSegments().get(0));
        int before = rows.size();
        rows.removeIf(r -> r.getAsLong("_id") == id);
        if ("events".equals(uri.getPathSegments().get(0))) {
            // the provider deletes an event's reminders with it
            rows("reminders").removeIf(r -> r.getAsLong("event_id") == id);
        }
        // The count covers the named table only, not the reminders removed with an event.
        return before - rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates change nothing and report zero rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
