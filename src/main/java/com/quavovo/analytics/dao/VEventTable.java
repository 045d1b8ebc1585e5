/*
 * Stores analytics events in the "_VEventTable_V3" table, one row per string key, with type, uid,
 * time and body. writeItem keeps keys unique by looking up the row id with hasItem, then updating
 * that row or inserting a new one. The read methods move through cursors from the AbstractTable
 * list queries and copy rows into VEventItem objects or a key to body map. Deletion works by one
 * key or a list of keys. All access goes through the AlsDBHelper singleton's database.
 */
package com.quavovo.analytics.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.prisavex.framework.util.StringCompat;

public class VEventTable extends AbstractTable {

    private String TAG = "VEventTable";
    /**
     * Created lazily. AlsDBHelper.install registers this same instance.
     */
    private static VEventTable instance;

    private VEventTable() {
    }

    public static VEventTable getInstance() {
        if (instance == null) {
            instance = new VEventTable();
        }
        return instance;
    }

    @Override
    public void create(SQLiteDatabase db) {
        // This is a plain CREATE TABLE with no IF NOT EXISTS, so it must only run when the table
        // is absent. onCreate runs it on a new file, checkTables runs it after an existence check,
        // and onUpgrade drops the table first.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(Fields.TAB_NAME);
        sb.append(" (");
        // An INTEGER PRIMARY KEY aliases the rowid, so db.insert returns this id.
        sb.append(Fields._ID).append(" INTEGER PRIMARY KEY,");
        // The key column has no unique constraint. Only writeItem's lookup keeps keys unique.
        sb.append(Fields.DATA_KEY).append(" TEXT,");
        sb.append(Fields.DATA_TYPE).append(" INTEGER,");
        sb.append(Fields.DATA_UID).append(" TEXT,");
        sb.append(Fields.DATA_TIME).append(" TEXT,");
        sb.append(Fields.DATA_BODY).append(" TEXT");
        sb.append(");");
        AlsDBHelper.execSQL(db, sb.toString());
    }

    public static final class Fields implements BaseColumns {
        public static final String DATA_KEY = "_DATA_KEY";
        public static final String DATA_TYPE = "_DATA_TYPE";
        public static final String DATA_UID = "_DATA_UID";
        public static final String DATA_BODY = "_DATA_BODY";
        public static final String DATA_TIME = "_DATA_TIME";
        public static final String TAB_NAME = "_VEventTable_V3";
        /**
         * This is the projection for every query. The getters below look columns up by name, so
         * the order here does not matter.
         */
        public static final String[] COLUMNS = { _ID, DATA_KEY, DATA_TYPE, DATA_UID, DATA_BODY, DATA_TIME };
    }

    static int getId(Cursor cur) {
        // The cursor must already be on a row. Every getter reads the column named in Fields from
        // the current row.
        return cur.getInt(cur.getColumnIndex(Fields._ID));
    }

    static String getKey(Cursor cur) {
        return cur.getString(cur.getColumnIndex(Fields.DATA_KEY));
    }

    static String getBody(Cursor cur) {
        return cur.getString(cur.getColumnIndex(Fields.DATA_BODY));
    }

    static int getType(Cursor cur) {
        return cur.getInt(cur.getColumnIndex(Fields.DATA_TYPE));
    }

    static String getUid(Cursor cur) {
        return cur.getString(cur.getColumnIndex(Fields.DATA_UID));
    }
    
    static String getTime(Cursor cur) {
        return cur.getString(cur.getColumnIndex(Fields.DATA_TIME));
    }
    
    /**
     * Writes are upserts by key. If hasItem finds a row id, that row is updated and the count of
     * changed rows is returned. Otherwise the new rowid is returned, cast to int, or -1 if the
     * insert fails. For example, writing key "a" into an empty table returns 1 (rowid 1), and
     * writing "a" again also returns 1 (one row updated).
     */
    public int writeItem(String key, int type, String body, String uid, String time) {
        ContentValues cv = new ContentValues();
        cv.put(Fields.DATA_KEY, key);
        cv.put(Fields.DATA_TYPE, type);
        cv.put(Fields.DATA_BODY, body);
        cv.put(Fields.DATA_UID, uid);
        cv.put(Fields.DATA_TIME, time);
        SQLiteDatabase db = AlsDBHelper.getInstance().getWritableDatabase();
        int hasItem = hasItem(key);
        if (hasItem > -1) {
            return db.update(getTableName(), cv, Fields._ID + "=?", new String[] { String.valueOf(hasItem) });
        } else {
            return (int) db.insert(getTableName(), null, cv);
        }
    }

    /**
     * Returns the number of rows removed. Any exception gives 0.
     */
    public int deleteItem(String key) {
        int count = 0;
        try {
            SQLiteDatabase db = AlsDBHelper.getInstance().getWritableDatabase();

            StringBuilder whereClause = new StringBuilder();
            whereClause.append(Fields.DATA_KEY).append("=?");
            String[] whereArgs = { key };
            count = db.delete(getTableName(), whereClause.toString(), whereArgs);
        } catch (Exception e) {
        }

        return count;
    }

    /**
     * For keys [a, b, c] the where clause becomes "_DATA_KEY in (?,?,?)" with the args a, b, c.
     * Any exception, including a null list, gives 0.
     */
    public int deleteItems(List<String> keys) {
        int count = 0;

        try {
            String[] array = new String[keys.size()];
            // The array order matches the placeholders built below.
            keys.toArray(array);
            SQLiteDatabase db = AlsDBHelper.getInstance().getWritableDatabase();

            // one bound placeholder per key
            StringBuffer betw = new StringBuffer(" in (");
            for (int i = 0, len = keys.size(); i < len; i++) {
                betw.append("?");
                if (i + 1 < len) {
                    betw.append(",");
                }
            }
            betw.append(")");

            count = db.delete(getTableName(), Fields.DATA_KEY + betw.toString(), array);
        } catch (Exception e) {
        }

        return count;
    }

    /**
     * Returns the _ID of the first row with this key, or -1 when none exists. writeItem relies on
     * -1 meaning absent.
     */
    public int hasItem(String key) {
        SQLiteDatabase db = AlsDBHelper.getInstance().getReadableDatabase();
        String selection = Fields.DATA_KEY + "=?";
        String[] selectionArgs = { key };
        Cursor cur = db.query(getTableName(), getProjection(), selection, selectionArgs, null, null, null);
        if (this.hasData(cur)) {
            cur.moveToFirst();
            int id = getId(cur);
            closeCurosr(cur);
            return id;
        }
        closeCurosr(cur);
        return -1;
    }

    /**
     * Runs the same query as hasItem but only reports whether a match exists.
     */
    public boolean hasKeyValue(String key) {
        SQLiteDatabase db = AlsDBHelper.getInstance().getReadableDatabase();
        String selection = Fields.DATA_KEY + "=?";
        String[] selectionArgs = { key };
        Cursor cur = db.query(getTableName(), getProjection(), selection, selectionArgs, null, null, null);
        if (this.hasData(cur)) {
            cur.moveToFirst();
            closeCurosr(cur);
            return Boolean.TRUE;
        }
        closeCurosr(cur);
        return Boolean.FALSE;
    }

    /**
     * Maps each key to its body. If a key appears on several rows, the row read last wins. An
     * empty table gives an empty map, because isAfterLast is true straight after moveToFirst.
     */
    public Map<String, String> readMap() {
        Map<String, String> items = new HashMap<String, String>();
        Cursor cur = list();
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            String key = getKey(cur);
            items.put(key, getBody(cur));
            cur.moveToNext();
        }
        closeCurosr(cur);
        return items;
    }

    /**
     * Returns null when no row matches. The returned item's id holds the key, not the _ID, and its
     * type is left at 0.
     */
    public VEventItem readItem(String key) {
        String selection = Fields.DATA_KEY + "=?";
        String[] selectionArgs = { key };
        Cursor cur = list(selection, selectionArgs);
        VEventItem item = null;
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            String _key = getKey(cur);
            item = new VEventItem();
            item.id = _key;
            item.uid = getUid(cur);
            item.body = getBody(cur);
        }
        closeCurosr(cur);
        return item;
    }

    /**
     * The selection is the type column name joined with condition, and type is the only bound
     * argument. So condition must hold exactly one placeholder; for example, "=?" gives
     * "_DATA_TYPE=?". limit caps the rows, for example 50 becomes LIMIT "50".
     */
    public List<VEventItem> readList(int limit, int type, String condition) {
        List<VEventItem> items = new ArrayList<VEventItem>();
        String l = String.valueOf(limit);
        String[] selectionArgs = { String.valueOf(type) };

        // the condition is appended directly to the type column name
        Cursor cur = listLimit(StringCompat.string(new String[] { Fields.DATA_TYPE, condition }), selectionArgs, l);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            String key = getKey(cur);
            VEventItem item = new VEventItem();
            item.id = key;
            item.uid = getUid(cur);
            item.body = getBody(cur);
            // Unlike readItem, this also fills the type.
            item.type = getType(cur);
            items.add(item);
            cur.moveToNext();
        }
        closeCurosr(cur);
        return items;
    }

    @Override
    protected String[] getProjection() {
        return Fields.COLUMNS;
    }

    @Override
    protected String getTableName() {
        return Fields.TAB_NAME;
    }

    /**
     * Holds one event row. id carries the event key, not the row's _ID.
     */
    public static class VEventItem {
        public String id;
        public String body;
        public int type;
        public String uid;
    }
}
