/*
 * Keeps string values under string keys in its own SQLite table, apart from the file table, with
 * helpers to store and read int values as decimal text. Every write calls hasItem to find the _ID
 * of a row with the same key, then updates that row or inserts a new one, so each key keeps a
 * single row. Reads use the inherited list() and closeCurosr helpers, and the delete methods turn
 * any exception into a return value of 0. The single instance is created lazily, and create() must
 * run before any other call.
 */
package org.prisavex.framework.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import org.prisavex.framework.util.StringCompat;

/**
 * 请注意：此 key-value 存储表 _KVTable 和文件存储表是分开的；
 */

public class KeyValueTable extends AbstractTable {


    /**
     * Column names used by create(), the queries and the cursor getters; the schema has no time
     * column, so nothing in this table expires.
     */
    public static final class Fields implements BaseColumns {
        public static final String TAB_NAME = "_KVTable";

        public static final String DATA_KEY = "_DATA_KEY";
        public static final String DATA_BODY = "_DATA_BODY";

        public static final String[] COLUMNS = new String[]{_ID, DATA_KEY,
                DATA_BODY};

    }

    // id
    static int getId(Cursor cr) {
        return cr.getInt(cr.getColumnIndex(Fields._ID));
    }

    // key
    static String getKey(Cursor cr) {
        return cr.getString(cr.getColumnIndex(Fields.DATA_KEY));
    }

    // body
    static String getBody(Cursor cr) {
        return cr.getString(cr.getColumnIndex(Fields.DATA_BODY));
    }

    private String TAG = "KVTable";

    private static KeyValueTable instance;

    /**
     * Lazily creates the single shared instance on first call; the private constructor makes this
     * the only way to obtain one.
     */
    public static KeyValueTable getInstance() {
        if (instance == null) {
            instance = new KeyValueTable();
        }
        return instance;
    }

    private KeyValueTable() {
    }

    @Override
    public void create(SQLiteDatabase db) {
        /*
         * id key body
         */
        DataBaseManager.execSQL(db, "CREATE TABLE " + Fields.TAB_NAME + " ("
                + Fields._ID + " INTEGER PRIMARY KEY," + Fields.DATA_KEY
                + " TEXT," + Fields.DATA_BODY + " TEXT" + ");");
    }

    /**
     * 存储int
     *
     * @param key
     * @param internal
     * @return
     */
    public int writeItemInt(String key, int internal) {

        // The int is stored as decimal text, for example 42 becomes "42", which readItemInt parses
        // back.
        ContentValues values = new ContentValues();

        values.put(Fields.DATA_KEY, key);
        values.put(Fields.DATA_BODY, String.valueOf(internal));

        SQLiteDatabase dbcon = DataBaseManager.getInstance()
				.getWritableDatabase();
        int isid = hasItem(key);

        if (isid > -1) {
            // 更新
            return dbcon.update(getTableName(), values, Fields._ID + "=?",
                    new String[]{String.valueOf(isid)});
        } else {
            // Update returns the number of rows changed, while insert returns the new row id, or
            // -1 on failure, so callers can't treat the result as one kind of value.
            return (int) dbcon.insert(getTableName(), null, values);
        }

    }

    /**
     * 存储
     *
     * @param key
     * @return
     */
    public int writeItem(String key, String body) {

        ContentValues values = new ContentValues();

        values.put(Fields.DATA_KEY, key);
        values.put(Fields.DATA_BODY, body);

        SQLiteDatabase dbcon = DataBaseManager.getInstance()
				.getWritableDatabase();
        // Passing an existing key overwrites its body in place, so each key keeps one row and one
        // _ID.
        int isid = hasItem(key);

        if (isid > -1) {
            // 更新
            return dbcon.update(getTableName(), values, Fields._ID + "=?",
                    new String[]{String.valueOf(isid)});
        } else {
            return (int) dbcon.insert(getTableName(), null, values);
        }

    }

    /**
     * Deletes every row with exactly this key; any exception is swallowed and reported as 0 rows
     * removed.
     */
    public int deleteItem(String key) {
        try {
            SQLiteDatabase dbcon = DataBaseManager.getInstance()
					.getWritableDatabase();
            return dbcon.delete(getTableName(), Fields.DATA_KEY + "=?",
                    new String[]{key});
        } catch (Exception e) {
            return 0;
        }

    }

    public int deleteLikeItem(String key) {
        try {
            SQLiteDatabase dbcon = DataBaseManager.getInstance()
					.getWritableDatabase();
            // The key is wrapped as "%key%", so every key that contains it as a substring is
            // deleted; a "%" or "_" inside key acts as a LIKE wildcard too.
            return dbcon.delete(getTableName(),
                    Fields.DATA_KEY + " LIKE ? ", new String[]{StringCompat.string(
                            "%", key, "%")});
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * 是否存在某一きー
     *
     * @param key
     * @return
     */
    public int hasItem(String key) {
        SQLiteDatabase dbcon = DataBaseManager.getInstance()
				.getReadableDatabase();
        Cursor cursor = dbcon.query(getTableName(), getProjection(),
                Fields.DATA_KEY + "=?", new String[]{key}, null, null, null);
        // Returns the _ID of the first matching row, or -1 when the key is absent; the write
        // methods branch on this value.
        if (hasData(cursor)) {
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex(Fields._ID));
            closeCurosr(cursor);
            return id;
        } else {
            closeCurosr(cursor);
            return -1;
        }
    }

    /**
     * Same query as hasItem, but reports only whether a row exists and not its id.
     */
    public boolean hasKeyValue(String key) {
        SQLiteDatabase dbcon = DataBaseManager.getInstance()
				.getReadableDatabase();
        Cursor cursor = dbcon.query(getTableName(), getProjection(),
                Fields.DATA_KEY + "=?", new String[]{key}, null, null, null);
        if (hasData(cursor)) {
            cursor.moveToFirst();
            closeCurosr(cursor);
            return true;
        } else {
            closeCurosr(cursor);
            return false;
        }
    }

    /**
     * 读取所有的数据
     *
     * @return
     */
    public Map<String, String> readMap() {

        Map<String, String> set = new HashMap();
        Cursor cursor = list();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Key to body; when two rows share a key, the row read later overwrites the earlier
            // one in the map.
            set.put(getKey(cursor), getBody(cursor));
            cursor.moveToNext();
        }
        closeCurosr(cursor);
        return set;

    }

    /**
     * 读取单个存储items
     *
     * @param key       只有存在相同的数据 (like hasItem(key))
     * @param def_value
     * @return
     */
    public String readItem(String key, String def_value) {
        Cursor cursor = list(KeyValueTable.Fields.DATA_KEY + "=?",
                new String[]{key});
        // The finally block closes the cursor even if reading the body throws.
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    def_value = getBody(cursor);
                }
            }
        } finally {
            closeCurosr(cursor);
        }
        return def_value;
    }

    /*一般和writeItemInt组合使用*/
    public int readItemInt(String key, int def_int_value) {
        // Returns the default when the key is missing or the body is not a valid int; for example
        // "abc" prints a stack trace and returns def_int_value.
        Cursor cursor = list(KeyValueTable.Fields.DATA_KEY + "=?",
                new String[]{key});
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String value = getBody(cursor);
                    try {
                        def_int_value = Integer.parseInt(value);
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            }
        } finally {
            closeCurosr(cursor);
        }
        return def_int_value;
    }

    // must override
    @Override
    protected String[] getProjection() {
        // Projection that hasItem and hasKeyValue pass to query.
        return KeyValueTable.Fields.COLUMNS;
    }

    @Override
    protected String getTableName() {
        return KeyValueTable.Fields.TAB_NAME;
    }

}
