/*
 * Keeps string bodies under string keys in a SQLite table named by Fields.TAB_NAME, used through
 * one lazily created shared instance. create issues the schema. Each writer first asks hasItem for
 * the key's row id, then updates that row or inserts a new one. Readers select by key and return a
 * caller-supplied default when nothing matches; integers are stored as decimal text and parsed
 * back by readItemInt.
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

/**
 * Cookie存储表
 */
public class CookieTable extends AbstractTable {
    private static CookieTable instance;
    private String TAG = "_Cookie";

    private CookieTable() {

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
     * Created on the first call and reused afterwards, so every caller shares one instance.
     */
    public static CookieTable getInstance() {
        if (instance == null) {
            instance = new CookieTable();
        }
        return instance;
    }

    public void create(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // The key column carries no uniqueness constraint, so only the lookup in the writers stops
        // a second row being added for a key that already exists.
        sb.append("CREATE TABLE ").append(Fields.TAB_NAME).append(" (")
                .append(Fields._ID).append(" INTEGER PRIMARY KEY,")
                .append(Fields.DATA_KEY).append(" TEXT,")
                .append(Fields.DATA_BODY).append(" TEXT").append(");");
        DataBaseManager.execSQL(db, sb.toString());
    }

    /**
     * Stores the int as decimal text, so 42 is saved as "42" in the same column writeItem uses.
     * Returns the number of rows updated when the key exists, otherwise the row id from insert,
     * which is -1 if the insert fails.
     */
    public int writeItemInt(String _key, int _body) {
        L.d(TAG, "KeyValueTable-->writeItem-->key=" + _key);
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
     * Same update-or-insert as writeItemInt, with the body text stored as given.
     */
    public int writeItem(String _key, String _body) {
        L.d(TAG, "KeyValueTable-->writeItem-->key=" + _key);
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
     * Removes every row whose key matches and returns how many were removed, 0 when there were
     * none.
     */
    public int deleteItem(String _key) {
        L.d(TAG, "KeyValueTable-->deleteItem-->key=" + _key);
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        int _id =  db.delete(getTableName(), Fields.DATA_KEY + "=?", new String[]{_key});
        return _id;
    }

    /**
     * Returns the _ID of the first row the query yields for the key, or -1 when hasData reports no
     * rows; closeCurosr is called on both branches.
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
     * Runs the same query as hasItem but reports only whether any row matched.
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
     * Reads every row returned by list into a HashMap; if two rows share a key, the later row's
     * body replaces the earlier one.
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
     * Returns the body of the first row for the key, or _defalut when list gives null or no rows.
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
                // A null body, or text such as "abc" or "3000000000" that is not an int, makes
                // parseInt throw; the catch keeps _defalut as the result.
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
     * BaseColumns supplies _ID; COLUMNS is the projection returned by getProjection for these
     * queries.
     */
    public static final class Fields implements BaseColumns {
        public static final String TAB_NAME = "_Cookie";
        public static final String DATA_KEY = "_DATA_KEY";
        public static final String DATA_BODY = "_DATA_BODY";
        public static final String[] COLUMNS = {_ID, DATA_KEY, DATA_BODY};
    }

}
