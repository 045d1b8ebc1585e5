/*
 * Persists string values under string keys in the SQLite table Fields.TAB_NAME through a single
 * lazily created instance. Writers call hasItem to find the key's row id, then update that row or
 * insert a new one. Readers query by key and fall back to a default the caller passes. Integer
 * values are stored as their decimal text, so writeItemInt and readItemInt convert in both
 * directions.
 */
package com.ralberen.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ralberen.kernel.util.L;

import java.util.HashMap;
import java.util.Map;

import org.prisavex.framework.dao.AbstractTable;
import org.prisavex.framework.dao.DataBaseManager;

public class KeyValueTable extends AbstractTable {

    private static KeyValueTable instance;
    private String TAG = "KVTable";


    private KeyValueTable() {

    }

    static int getId(Cursor cursor) {
        return cursor.getInt(cursor
                .getColumnIndex(Fields._ID));
    }

    static String getKey(Cursor cursor) {
        return cursor.getString(cursor
                .getColumnIndex(Fields.DATA_KEY));
    }

    static String getBody(Cursor cursor) {
        return cursor.getString(cursor
                .getColumnIndex(Fields.DATA_BODY));
    }

    /**
     * The instance is built on first use and then returned to every caller.
     */
    public static KeyValueTable getInstance() {
        if (instance == null) {
            instance = new KeyValueTable();
        }
        return instance;
    }

    public void create(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // No constraint makes the key column unique; duplicates are avoided only by the writers
        // updating the row hasItem finds.
        sb.append("CREATE TABLE ").append(Fields.TAB_NAME).append(" (")
                .append(Fields._ID).append(" INTEGER PRIMARY KEY,")
                .append(Fields.DATA_KEY).append(" TEXT,")
                .append(Fields.DATA_BODY).append(" TEXT").append(");");
        DataBaseManager.execSQL(db, sb.toString());
    }

    /**
     * Converts the int with String.valueOf, so -7 becomes "-7". The return value is the count of
     * updated rows when the key already has a row, else the id of the inserted row, or -1 if the
     * insert fails.
     */
    public int writeItemInt(String _key, int _body) {
        L.d(TAG, "KeyValueTable-->writeItem-->key=" + _key + " ,body=" + _body);
        ContentValues cv = new ContentValues();
        cv.put(Fields.DATA_KEY, _key);
        cv.put(Fields.DATA_BODY, String.valueOf(_body));
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        int rowId = hasItem(_key);
        if (rowId > -1) {
            return db.update(getTableName(), cv, Fields._ID + "=?",
                    new String[]{String.valueOf(rowId)});
        } else {
            return (int) db.insert(getTableName(), null, cv);
        }
    }

    /**
     * Upserts the text body the same way writeItemInt does; a null body is put as a null value in
     * the row.
     */
    public int writeItem(String _key, String _body) {
        L.d(TAG, "KeyValueTable-->writeItem-->key=" + _key + " ,body=" + _body);
        ContentValues cv = new ContentValues();
        cv.put(Fields.DATA_KEY, _key);
        cv.put(Fields.DATA_BODY, _body);
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        int rowId = hasItem(_key);
        if (rowId > -1) {
            return db.update(getTableName(), cv, Fields._ID + "=?",
                    new String[]{String.valueOf(rowId)});
        } else {
            return (int) db.insert(getTableName(), null, cv);
        }
    }

    /**
     * Deletes all rows with this key and returns the number deleted.
     */
    public int deleteItem(String _key) {
        L.d(TAG, "KeyValueTable-->deleteItem-->key=" + _key);
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        return db.delete(getTableName(), Fields.DATA_KEY + "=?",
                new String[]{_key});
    }

    /**
     * Gives the _ID of the first matching row, or -1 when hasData finds nothing; the writers treat
     * any value above -1 as an existing row.
     */
    public int hasItem(String _key) {
        SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
        Cursor c = db.query(getTableName(), getProjection(), Fields.DATA_KEY
                + "=?", new String[]{_key}, null, null, null);
        int id;
        if (hasData(c)) {
            c.moveToFirst();
            id = c.getInt(c.getColumnIndex(Fields._ID));
            closeCurosr(c);

        } else {
            closeCurosr(c);
            id = -1;
        }
        return id;
    }

    /**
     * Reports only whether the key query matched a row, without reading any column.
     */
    public boolean hasKeyValue(String _key) {
        SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
        Cursor c = db.query(getTableName(), getProjection(), Fields.DATA_KEY
                + "=?", new String[]{_key}, null, null, null);
        boolean result;
        if (hasData(c)) {
            c.moveToFirst();
            closeCurosr(c);
            result = Boolean.TRUE;
        } else {
            closeCurosr(c);
            result = Boolean.FALSE;
        }
        return result;
    }

    /**
     * Copies all rows from list into a HashMap keyed by DATA_KEY; when a key repeats, the last row
     * read wins.
     */
    public Map<String, String> readMap() {
        Map<String, String> map = new HashMap<String, String>();
        Cursor c = list();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String key = getKey(c);
            String body = getBody(c);
            map.put(key, body);
            c.moveToNext();
        }
        closeCurosr(c);
        return map;
    }

    /**
     * Yields the first matching body, or _defalut when list returns null or an empty cursor;
     * closeCurosr is called in either case.
     */
    public String readItem(String _key, String _defalut) {
        String _result = _defalut;
        Cursor c = list(Fields.DATA_KEY + "=?", new String[]{_key});
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                String body = getBody(c);
                _result = body;
            }
        }
        closeCurosr(c);
        return _result;
    }

    public int readItemInt(String _key, int _defalut) {
        int _result = _defalut;
        Cursor c = list(Fields.DATA_KEY + "=?", new String[]{_key});
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                String body = getBody(c);
                // For body "12" the result is 12; a null body or text like "1.5" throws inside
                // parseInt, and the caught exception leaves _defalut in place.
                try {
                    _result = Integer.parseInt(body);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        closeCurosr(c);
        return _result;
    }

    @Override
    protected String getTableName() {
        return Fields.TAB_NAME;
    }

    @Override
    protected String[] getProjection() {
        return Fields.COLUMNS;
    }

    /**
     * _ID comes from BaseColumns; COLUMNS is what getProjection hands to the queries.
     */
    public static final class Fields implements BaseColumns {
        public static final String TAB_NAME = "_KVTable";
        public static final String DATA_KEY = "_DATA_KEY";
        public static final String DATA_BODY = "_DATA_BODY";
        public static final String[] COLUMNS = new String[]{_ID, DATA_KEY,
                DATA_BODY};
    }

}
