/*
 * Stores a file key, a file path and a timestamp for each row in one SQLite table, so callers can
 * look up a path by key, list every key-to-path pair, and find or purge rows older than ten days.
 * Rows are matched by file path: writeItem and updateFileTime call hasItem to get the row's _ID,
 * then update that row or insert a new one. Reads go through the inherited list() and closeCurosr
 * helpers, while writes and lookups take their database from DataBaseManager. The table has to be
 * created through create() before any other method runs.
 */
package org.prisavex.framework.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.prisavex.framework.util.StringCompat;

/**
 * 支持KeyFile存取
 *
 */
public class FilesTable extends AbstractTable {

    private String TAG = "FilesTable";
    /**
     * 10 * 24 * 3600 * 1000 = 864,000,000 ms, which is ten days; the product still fits in an int
     * before it is widened to long.
     */
    private final long TIME_COUNT = 10 * 24 * 3600 * 1000;

    ;// 清理周期为10天

    /**
     * Column names shared by create(), the queries and the cursor getters below; changing one here
     * renames it everywhere, but tables that already exist keep their old schema.
     */
    public static final class Fields implements BaseColumns {
        public static final String TAB_NAME = "_FILETableV2";

        public static final String DATA_FILE_KEY = "_FILE_KEY";
        public static final String DATA_FILE = "_FILE_PATH";
        public static final String DATA_TIME = "_FILE_TIME";

        /**
         * Projection order returned by getProjection(); the getters look up columns by name, so
         * this order is not relied on.
         */
        public static final String[] COLUMNS = new String[] { _ID,
                DATA_FILE_KEY, DATA_FILE, DATA_TIME };
    }

    // id
    static int getId(Cursor cr) {
        return cr.getInt(cr.getColumnIndex(Fields._ID));
    }

    // 文件key
    static String getFileKey(Cursor cr) {
        return cr.getString(cr.getColumnIndex(Fields.DATA_FILE_KEY));
    }

    // 文件file
    static String getFile(Cursor cr) {
        return cr.getString(cr.getColumnIndex(Fields.DATA_FILE));
    }


    private static FilesTable instance;

    /**
     * Lazily creates the single shared instance on first call; the constructor is private, so this
     * is the only way to obtain one.
     */
    public static FilesTable getInstance() {
        if (instance == null) {
            instance = new FilesTable();
        }
        return instance;
    }

    private FilesTable() {
    }

    /**
     * DATA_TIME is declared TEXT, so the millisecond values written by writeItem and
     * updateFileTime are stored in a TEXT column.
     */
    @Override
    public void create(SQLiteDatabase db) {

        /*
         * id key file time
         */

        DataBaseManager.execSQL(db, "CREATE TABLE " + Fields.TAB_NAME + " ("
                + Fields._ID + " INTEGER PRIMARY KEY," + Fields.DATA_FILE_KEY
                + " TEXT," + Fields.DATA_TIME + " TEXT," + Fields.DATA_FILE
                + " TEXT" + ");");

    }
    /**
     * 获取清理文件
     *
     * @return
     */
    public List<String> readTimeOutAllFile() {
        // Cutoff is now minus ten days; any row whose DATA_TIME is at or below it counts as
        // expired.
        long now_time = System.currentTimeMillis() - TIME_COUNT;
        List<String> files = new ArrayList();

        // The cutoff is bound as a string, for example 1,000,000,000,000 - 864,000,000 =
        // 999,136,000,000 becomes "999136000000".
        Cursor cursor = list(Fields.DATA_TIME + "<=?",
                new String[] { String.valueOf(now_time) });
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            files.add(getFile(cursor));
            cursor.moveToNext();
        }
        // Only the file paths are collected; keys and ids are dropped, and an empty list comes
        // back when nothing has expired.
        closeCurosr(cursor);
        return files;
    }

    /**
     * 更新文件时间
     *
     * @return
     */
    public int updateFileTime(String file, long time) {


        ContentValues values = new ContentValues();

        values.put(Fields.DATA_FILE, file);
        values.put(Fields.DATA_TIME, time);

        SQLiteDatabase dbcon = DataBaseManager.getInstance()
				.getWritableDatabase();
        // Sets only the path and time, so a new row gets no key and an existing row keeps the key
        // it had.
        int isid = hasItem(file);
        if (isid > -1) {
            // 更新
            return dbcon.update(getTableName(), values, Fields._ID + "=?",
                    new String[]{String.valueOf(isid)});
        } else {
            // The update branch returns the number of rows changed, while this branch returns the
            // new row id, which SQLite gives as -1 when the insert fails.
            return (int) dbcon.insert(getTableName(), null, values);
        }
    }

    /**
     * 清理所有超时的文件记录
     */
    public void clearTimeOutAllFile() {
        long now_time = System.currentTimeMillis() - TIME_COUNT;
        SQLiteDatabase db = DataBaseManager.getInstance()
                .getWritableDatabase();
        // The counts taken before and after the delete are used only for the log line, so the
        // difference between them is the number of rows removed.
        int curSize = getCount();
        db.delete(getTableName(), Fields.DATA_TIME + "<=?",
                new String[] { String.valueOf(now_time) });
        int newSize = getCount();

        L.i(TAG, StringCompat.string("clearTimeOutAllFile: curSize=", Integer.valueOf(curSize),
                ",newSize=", Integer.valueOf(newSize)));

    }

    /**
     * 存储
     *
     * @param file
     * @return
     */
    public int writeItem(String hash_key, String file, long time) {
        ContentValues values = new ContentValues();
        values.put(Fields.DATA_FILE_KEY, hash_key);
        values.put(Fields.DATA_FILE, file);
        values.put(Fields.DATA_TIME, time);

        SQLiteDatabase dbcon = DataBaseManager.getInstance()
                .getWritableDatabase();
        // Rows are matched by path rather than by hash_key, so writing a new key for an existing
        // path replaces that row's key.
        int isid = hasItem(file);
        if (isid > -1) {
            // 更新
            return dbcon.update(getTableName(), values, Fields._ID + "=?",
                    new String[] { String.valueOf(isid) });
        } else {
            return (int) dbcon.insert(getTableName(), null, values);
        }
    }

    public int deleteItem(String id) {
        SQLiteDatabase dbcon = DataBaseManager.getInstance()
                .getWritableDatabase();

        // The argument is matched against the file-path column, and every row holding that path is
        // deleted.
        return dbcon.delete(getTableName(), Fields.DATA_FILE + "=?",
                new String[] { id });
    }

    /**
     * 是否存在某一きー
     *
     * @param file
     * @return
     */
    public int hasItem(String file) {
        SQLiteDatabase dbcon = DataBaseManager.getInstance()
                .getReadableDatabase();
        Cursor cursor = dbcon.query(getTableName(), getProjection(),
                Fields.DATA_FILE + "=?", new String[] { file }, null, null,
                null);
        // When several rows share a path, the _ID of the first row in the cursor is returned; -1
        // means there is no row for that path.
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
     * 读取所有的数据
     *
     * @return
     */
    public Map<String, String> readMap() {

        Map<String, String> set = new HashMap();
        Cursor cursor = list();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Key to path; when two rows share a key, the row read later overwrites the earlier
            // one in the map.
            set.put(getFileKey(cursor), getFile(cursor));
            cursor.moveToNext();
        }
        closeCurosr(cursor);
        return set;

    }

    /**
     * 读取单个存储items
     *
     * @param key
     * @param def_value
     * @return
     */
    public String readItem(String key, String def_value) {
        Cursor cursor = list(FilesTable.Fields.DATA_FILE_KEY + "=?",
                new String[] { key });

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Returns the path of the first row with this key; if there is no row, the
                // caller's default comes back unchanged.
                def_value = getFile(cursor);
            }
        }
        closeCurosr(cursor);
        return def_value;
    }

    /* must override */
    @Override
    protected String[] getProjection() {
        return FilesTable.Fields.COLUMNS;
    }

    @Override
    protected String getTableName() {
        return FilesTable.Fields.TAB_NAME;
    }

}
