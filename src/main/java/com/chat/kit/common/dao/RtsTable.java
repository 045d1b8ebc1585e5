/*
 * Persists RTS messages in one SQLite table, keyed in practice by message ID, through a lazily
 * created shared instance. Static cursor readers map columns to RtsMsg fields. saveMessage upserts
 * by first looking the message ID up with hasItem, and readList2 pages one account's rows newest
 * first. Time is stored as TEXT and parsed back to long on read. The table from create must exist
 * before any read or write.
 */
package com.chat.kit.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.RtsMsg;
import com.ralberen.kernel.util.L;
import org.prisavex.framework.util.StringCompat;
import org.prisavex.framework.dao.AbstractTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Table storing RTS messages
 */
public class RtsTable extends AbstractTable {
    /**
     * Reads the row id from the cursor
     *
     * @param cursor The cursor
     * @return row id
     */
    static int getId(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Fields._ID));
    }

    static String getAccount(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_ACCOUNT));
    }

    static String getMsgID(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_MSG_ID));
    }

    /**
     * saveMessage writes the time as decimal text; Long.parseLong throws NumberFormatException if
     * the column holds null or non-numeric text.
     */
    static long getTime(Cursor cursor) {
        String _time = cursor.getString(cursor.getColumnIndex(Fields.DATA_TIME));
        return Long.parseLong(_time);
    }

    static String getBody(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_BODY));
    }

    static String getUser(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_USER));
    }

    static String getAction(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_ACTION));
    }

    /**
     * Get the shared instance of the table
     */
    public static RtsTable getInstance() {
        // Lazily creates the single instance on first call; the private constructor makes this the
        // only way to obtain one.
        if (instance == null) {
            instance = new RtsTable();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return Fields.TAB_NAME;
    }

    @Override
    protected String[] getProjection() {
        return Fields.COLUMNS;
    }

    @Override
    public void create(SQLiteDatabase db) {
        // _ID is INTEGER PRIMARY KEY, so SQLite assigns it as the rowid on insert; readList2
        // orders by it descending to list newer rows first.
        String sql = "CREATE TABLE " + Fields.TAB_NAME + " (" + Fields._ID + " INTEGER PRIMARY KEY," +
                Fields.DATA_ACCOUNT + " TEXT," +
                Fields.DATA_MSG_ID + " TEXT," +
                Fields.DATA_TIME + " TEXT," +
                Fields.DATA_BODY + " TEXT," +
                Fields.DATA_ACTION + " TEXT," +
                Fields.DATA_USER + " TEXT" + ");";
        ChatDataBaseManager.execSQL(db, sql);
    }

    /**
     * Saving the same message ID twice leaves one row: if hasItem finds a row with that ID its
     * columns are overwritten, otherwise a new row is inserted.
     */
    public void saveMessage(RtsMsg _newMsg) {
        L.d(TAG, "saveMessage-->");
        ContentValues cv = new ContentValues();
        cv.put(Fields.DATA_ACCOUNT, _newMsg.getAccount());
        cv.put(Fields.DATA_MSG_ID, _newMsg.getMsgId());
        // Stored as a string, which is why getTime has to parse it back.
        cv.put(Fields.DATA_TIME, String.valueOf(_newMsg.getTime()));
        cv.put(Fields.DATA_BODY, _newMsg.getBody());
        cv.put(Fields.DATA_USER, _newMsg.getUser());
        cv.put(Fields.DATA_ACTION, _newMsg.getAction());

        SQLiteDatabase db = ChatDataBaseManager.getInstance().getWritableDatabase();
        long _saveID;
        // hasItem returns the existing row's _ID, or -1 when the ID is absent.
        int $id = hasItem(_newMsg.getMsgId(), db);
        if ($id > -1) {
            // update returns the number of rows changed, while insert returns the new row id or -1
            // on failure, so the logged value means different things per branch.
            _saveID = db.update(getTableName(), cv, Fields.DATA_MSG_ID+" =? "
                    , new String[]{_newMsg.getMsgId()});
        }else{
            _saveID = db.insert(getTableName(), null, cv);
        }

        L.d(TAG, "saveMessage-->id=" + _saveID);
    }


    public int getCount(String _account) {
        int _count = 0;
        SQLiteDatabase db = ChatDataBaseManager.getInstance().getReadableDatabase();
        String _select = StringCompat.string(Fields.DATA_ACCOUNT, "=?");
        // The count comes from loading every matching row into a cursor and reading its size; it
        // stays 0 if the cursor is null.
        Cursor c = db.query(getTableName(), getProjection(), _select, new String[]{_account}, null, null, null);
        if (c != null) {
            _count = c.getCount();
        }
        closeCurosr(c);
        return _count;
    }

    public int deleteIMMessage(IMMessage _msg) {
        SQLiteDatabase db = ChatDataBaseManager.getInstance().getWritableDatabase();
        // Removes every row with the message's ID and returns how many were deleted (0 if none),
        // not a row id.
        int _id = db.delete(getTableName(), StringCompat.string(Fields.DATA_MSG_ID, "=? "), new String[]{_msg.getMsgId()});
        return _id;
    }



    public List<RtsMsg> readList2(String _account, int offset, int size) {
        List<RtsMsg> _copy = new ArrayList<>();

        SQLiteDatabase db = ChatDataBaseManager.getInstance().getReadableDatabase();

        String _select = StringCompat.string(Fields.DATA_ACCOUNT, "=?");
        String _order = StringCompat.string(Fields._ID, " DESC ");
        // Built from offset, a comma and size to form a SQLite LIMIT of the form offset,count;
        // offset 20 and size 10 skips the 20 newest rows and returns the next 10.
        String _limit = StringCompat.string(String.valueOf(offset), ",", String.valueOf(size));

        // query
        Cursor c = db.query(getTableName(), getProjection(), _select, new String[]{_account}, null, null, _order, _limit);
        if (hasData(c)) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                RtsMsg newRtsMsg = new RtsMsg();
                newRtsMsg.setAccount(getAccount(c));
                newRtsMsg.setAction(getAction(c));
                newRtsMsg.setMsgId(getMsgID(c));
                newRtsMsg.setTime(getTime(c));
                newRtsMsg.setBody(getBody(c));
                newRtsMsg.setUser(getUser(c));
                // Rows are appended in cursor order, so the list stays newest first.
                _copy.add(newRtsMsg);
                c.moveToNext();
            }
        }
        // When no rows match, the cursor is still closed and an empty list is returned.
        closeCurosr(c);
        return _copy;
    }

    /**
     * select pri key
     *
     * @param key message id
     * @return pri key, or -1 if no row has this message id
     */
    int hasItem(String key, SQLiteDatabase db) {
        // If several rows share the message ID, the _ID of the first row the cursor returns is
        // used.
        int i;
        Cursor c = db.query(getTableName(), getProjection(), Fields.DATA_MSG_ID + "=?", new String[]{key}, null, null,
                null);
        if (hasData(c)) {
            c.moveToFirst();
            i = c.getInt(c.getColumnIndex(Fields._ID));
            // The cursor is closed on both branches before returning.
            closeCurosr(c);
        } else {
            closeCurosr(c);
            i = -1;
        }
        return i;
    }

    private RtsTable() {
    }

    private static RtsTable  instance;
    private        String    TAG = "RtsTable";

    /**
     * Column names of the RTS table
     *
     */
    public static final class Fields implements BaseColumns {
        /**
         * Readers look columns up by name with getColumnIndex, so the order of COLUMNS, which
         * getProjection returns, does not affect them.
         */
        public static final String DATA_MSG_ID = "_MSG_ID";
        public static final String DATA_TIME   = "_MSG_TIME";
        public static final String DATA_BODY   = "_MSG_BODY";
        public static final String DATA_USER   = "_MSG_USER";
        public static final String DATA_ACTION   = "_MSG_ACTION";
        public static final String DATA_ACCOUNT = "_ACCOUNT";
        public static final String TAB_NAME = "_RTSTable";
        public static final String[] COLUMNS  = {_ID, DATA_ACCOUNT, DATA_MSG_ID, DATA_TIME, DATA_BODY, DATA_USER, DATA_ACTION};
    }
}
