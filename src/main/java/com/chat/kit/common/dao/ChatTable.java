/*
 * Stores chat messages in one SQLite table, one row per message matched by message ID, through a
 * singleton created on first use. create builds the table. saveMessage updates the existing row
 * when hasItem finds the ID and inserts one otherwise. The two update methods change only the
 * status column, and deletion matches by message ID. readList returns every row for an account and
 * chat ID as UMessage objects, while readList2 returns one page in descending _ID order as
 * IMMessage objects built through MessageBuilder. Both readers build objects only for type codes 1
 * and 3 and skip rows of any other type.
 */
package com.chat.kit.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.ImageMessage;
import com.chat.kit.msg.MessageBuilder;
import com.chat.kit.msg.TextMessage;
import com.chat.kit.msg.UMessage;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.List;

import org.prisavex.framework.dao.AbstractTable;
import org.prisavex.framework.util.StringCompat;

public class ChatTable extends AbstractTable {

    private static ChatTable instance;

    private String TAG = "ChatTable";


    /**
     * Private, so instances come only from getInstance.
     */
    private ChatTable() {
        super();
    }



    /**
     * Column names for the table. COLUMNS lists every column and serves as the projection for each
     * query through getProjection.
     */
    public static final class Fields implements BaseColumns {
        // 身份标示
        public static final String DATA_ACCOUNT = "_ACCOUNT";
        // 消息ID
        public static final String DATA_MSG_ID = "_MSG_ID";
        // 会话ID
        public static final String DATA_CHAT_ID = "_CHAT_ID";
        // 消息时间
        public static final String DATA_TIME = "_MSG_TIME";
        // 消息状态
        public static final String DATA_STATUS = "_MSG_STATUS";
        // 消息体
        public static final String DATA_BODY = "_MSG_BODY";
        // 消息类型
        public static final String DATA_MSG_TYPE = "_MSG_TYPE";
        //消息流向
        public static final String DATA_DIRECTION = "_DIRECTION";

        /**
         * Holds the JSON text that saveMessage writes from getExt().toJSONString() and that the
         * readers pass back to loadExt.
         */
        public static final String DATA_EXTS = "_MSG_EXTS";

        /**
         * 表名称
         */
        public static final String TAB_NAME = "_CHATTable";
        public static final String[] COLUMNS = new String[]{_ID, DATA_ACCOUNT, DATA_MSG_ID,
                DATA_CHAT_ID, DATA_TIME, DATA_STATUS, DATA_BODY, DATA_MSG_TYPE, DATA_DIRECTION, DATA_EXTS};
    }


    /**
     * Each static reader looks up its column by name in the current cursor row, so it depends on
     * the query projection including that column, as COLUMNS does.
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

    static String getChatID(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_CHAT_ID));
    }

    /**
     * DATA_TIME is a TEXT column written as getTime() + "", so it is parsed back here. A null or
     * non-numeric value throws NumberFormatException.
     */
    static long getTime(Cursor cursor) {
        return Long.parseLong(cursor.getString(cursor.getColumnIndex(Fields.DATA_TIME)));
    }

    static String getBody(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_BODY));
    }

    static int getMsgType(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Fields.DATA_MSG_TYPE));
    }

    static int getStatus(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Fields.DATA_STATUS));
    }

    static int getDirEction(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Fields.DATA_DIRECTION));
    }
    static String getExt(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.DATA_EXTS));
    }


    /**
     * Created on the first call and reused by every later call.
     */
    public static ChatTable getInstance() {
        if (instance == null)
            instance = new ChatTable();
        return instance;
    }


    /**
     * _ID is the integer primary key. The message ID is plain TEXT with no unique constraint, so
     * keeping one row per message depends on saveMessage checking hasItem before it inserts.
     */
    @Override
    public void create(SQLiteDatabase db) {
        ChatDataBaseManager.execSQL(db, "CREATE TABLE " + Fields.TAB_NAME + " ("
                + Fields._ID + " INTEGER PRIMARY KEY,"
                + Fields.DATA_ACCOUNT + " TEXT,"
                + Fields.DATA_MSG_ID + " TEXT,"
                + Fields.DATA_CHAT_ID + " TEXT,"
                + Fields.DATA_TIME + " TEXT,"
                + Fields.DATA_STATUS + " INTEGER,"
                + Fields.DATA_BODY + " TEXT,"
                + Fields.DATA_MSG_TYPE + " INTEGER,"
                + Fields.DATA_DIRECTION + " INTEGER,"
                + Fields.DATA_EXTS + " TEXT"
                + ");");
    }



    /**
     * Writes status 2 on success and 3 on failure to every row with this message ID. The
     * affected-row count is only logged, so an unknown ID changes nothing and raises no error.
     */
    public void updateMessageSendStatus(String msgId, boolean isSuccess){
        SQLiteDatabase database = ChatDataBaseManager.getInstance().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        if (isSuccess){
            contentValues.put(Fields.DATA_STATUS,2);
        }else{
            contentValues.put(Fields.DATA_STATUS,3);
        }
        int id = database.update(getTableName(), contentValues, Fields.DATA_MSG_ID + " =?", new String[]{msgId});
        L.d(TAG,"updateMessageStatus-->id="+id);

    }

    /**
     * Copies message.getStatus() as it is into every row whose message ID matches.
     */
    public void updateMessageStatus(UMessage message){

        SQLiteDatabase database = ChatDataBaseManager.getInstance().getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(Fields.DATA_STATUS,message.getStatus());

        int id = database.update(getTableName(), contentValues, Fields.DATA_MSG_ID + "=? ", new String[]{ message.getMsgId()});

        L.d(TAG,"updateMessageStatus-->id="+id);
    }

    /**
     * Returns true when at least one row has this message ID. The full projection is queried, but
     * only the row count is used.
     */
    public boolean hasMessage(UMessage message) {
        SQLiteDatabase db = ChatDataBaseManager.getInstance().getReadableDatabase();
        String selection = StringCompat.string(new String[]{Fields.DATA_MSG_ID, "=?"});
        Cursor cursor = db.query(getTableName(), getProjection(), selection, new String[]{message.getMsgId()}, null, null, null);
        int count = 0;
        if (null != cursor) {
            count = cursor.getCount();
        }
        closeCurosr(cursor);
        return count > 0;
    }

    /**
     * The chat ID column takes message.getFrom(), and getExt() must not be null because
     * toJSONString is called on it directly.
     */
    public void saveMessage(UMessage message) {

        L.d(TAG,"saveMessage-->");

        ContentValues values = new ContentValues();

        values.put(Fields.DATA_ACCOUNT, message.getAccount());
        values.put(Fields.DATA_MSG_ID, message.getMsgId());
        values.put(Fields.DATA_CHAT_ID, message.getFrom());
        // The time is stored as decimal text, so 1700000000000 becomes the string "1700000000000".
        values.put(Fields.DATA_TIME, message.getTime() + "");
        values.put(Fields.DATA_STATUS, message.getStatus());
        values.put(Fields.DATA_BODY, message.getBody());
        values.put(Fields.DATA_MSG_TYPE, message.getType());
        values.put(Fields.DATA_DIRECTION, message.getMsgDirection());
        values.put(Fields.DATA_EXTS, message.getExt().toJSONString());


        SQLiteDatabase database = ChatDataBaseManager.getInstance().getWritableDatabase();

        // Any result above -1 means a row with this message ID exists, so those rows are updated
        // instead of a duplicate being inserted.
        int id = hasItem(message.getMsgId(), database);

        long result;
        if (id > -1) {
            result = database.update(getTableName(), values, Fields.DATA_MSG_ID + " =? ", new String[]{message.getMsgId()});
        } else {
            result = database.insert(getTableName(), null, values);
        }  // end if

        L.d(TAG,"saveMessage-->id="+result);
    }


    /**
     * Counts all rows that match both the account and the chat ID; with no match it returns 0.
     */
    public int getCount(String account,String chatId) {

        SQLiteDatabase database = ChatDataBaseManager.getInstance().getReadableDatabase();
        String where = StringCompat.string(new String[]{Fields.DATA_ACCOUNT, "=? AND ", Fields.DATA_CHAT_ID, " =? "});
        Cursor dataCursor = database.query(getTableName(), getProjection(), where, new String[]{account,chatId}, null, null, null);

        int total = 0;
        if (null != dataCursor) {
            total = dataCursor.getCount();
        }

        closeCurosr(dataCursor);
        return total;
    }

    /**
     * Returns the number of deleted rows, which is 0 when no row has the message's ID.
     */
    public int deleteIMMessage(IMMessage imMessage){

        SQLiteDatabase database = ChatDataBaseManager.getInstance().getWritableDatabase();
        return database.delete(getTableName(), StringCompat.string(new String[]{Fields.DATA_MSG_ID, "=? "}), new String[]{imMessage.getMsgId()});
    }

    /**
     * Goes by the code, not the names: the limit string is "currentPage,offset", so currentPage is
     * how many rows to skip and offset is how many to return. For example, currentPage 20 and
     * offset 10 returns rows 21 to 30 in descending _ID order.
     */
    public List<IMMessage> readList2(String account,String chatId,int currentPage,int offset) {
        List<IMMessage> alist = new ArrayList<>();

        SQLiteDatabase database = ChatDataBaseManager.getInstance().getReadableDatabase();
        String desc = StringCompat.string(new String[]{Fields._ID, " DESC "});
        String where = StringCompat.string(new String[]{Fields.DATA_ACCOUNT, "=? AND ", Fields.DATA_CHAT_ID, "=? "});

        String limit = StringCompat.string(new String[]{String.valueOf(currentPage), ",", String.valueOf(offset)});

        Cursor dataCursor = database.query(getTableName(), getProjection(), where, new String[]{account,chatId},
                null, null, desc,limit);

        if (hasData(dataCursor)) {

            dataCursor.moveToFirst();

            while (!dataCursor.isAfterLast()) {

                int msgType = getMsgType(dataCursor);

                IMMessage imMessage = null;

                // Type 1 rows become text messages. This call gets no message ID from the row,
                // while the image branch passes getMsgID.
                if (msgType == 1){
                    imMessage = MessageBuilder.createTextMessage(getChatID(dataCursor), SessionTypeEnum.P2P, getBody(dataCursor),getTime(dataCursor), getDirEction(dataCursor), getStatus(dataCursor));
                }else if (msgType == 3){
                    // This temporary ImageMessage is used only to parse width and height from the
                    // ext JSON for createImageMessage.
                    ImageMessage imageMessage = new ImageMessage();
                    imageMessage.loadExt(getExt(dataCursor));
                    imMessage = MessageBuilder.createImageMessage(getMsgID(dataCursor), getChatID(dataCursor), SessionTypeEnum.P2P,
                            getDirEction(dataCursor), getTime(dataCursor), getBody(dataCursor), getStatus(dataCursor), imageMessage.getWidth(), imageMessage.getHeight());
                }

                if (imMessage != null){
                    alist.add(imMessage);
                }
                dataCursor.moveToNext();
            }  // end while

        } // end if

        closeCurosr(dataCursor);
        return alist;
    }

        /**
         * Queries with no ORDER BY and no LIMIT, so every matching row comes back in whatever
         * order SQLite returns.
         */
        public List<UMessage> readList(String account,String chatId,int currentPage,int offset) {
        List<UMessage> alist = new ArrayList<UMessage>();

        // 查询，根据账户与会话ID查询
        SQLiteDatabase database = ChatDataBaseManager.getInstance().getReadableDatabase();
        String where = StringCompat.string(new String[]{Fields.DATA_ACCOUNT, "=? AND ", Fields.DATA_CHAT_ID, " =? "});
        Cursor dataCursor = database.query(getTableName(), getProjection(), where, new String[]{account,chatId}, null, null, null);

        if (hasData(dataCursor)) {

            dataCursor.moveToFirst();

            while (!dataCursor.isAfterLast()) {

                int msgType = getMsgType(dataCursor);

                UMessage message = null;

                // Text and image rows are filled with the same fields; only the created class
                // differs, and loadExt restores each message's extra data from the JSON column.
                if (msgType == 1){
                    message = new TextMessage();
                    message.setAccount(getAccount(dataCursor));
                    message.setBody(getBody(dataCursor));
                    message.setTime(getTime(dataCursor));
                    message.setMsgId(getMsgID(dataCursor));
                    message.setMsgDirection(getDirEction(dataCursor));
                    message.setFrom(getChatID(dataCursor));
                    message.loadExt(getExt(dataCursor));
                }else if (msgType == 3){
                    message = new ImageMessage();
                    message.setAccount(getAccount(dataCursor));
                    message.setBody(getBody(dataCursor));
                    message.setTime(getTime(dataCursor));
                    message.setMsgId(getMsgID(dataCursor));
                    message.setMsgDirection(getDirEction(dataCursor));
                    message.setFrom(getChatID(dataCursor));
                    message.loadExt(getExt(dataCursor));
                }

                if (message != null){
                    alist.add(message);
                }
                dataCursor.moveToNext();
            }  // end while

        } // end if
        closeCurosr(dataCursor);
        return alist;
    }


    /**
     * Reads the message ID column of the first match as an int and returns it, or returns -1 when
     * no row matches. saveMessage compares the result only against -1.
     */
    int hasItem(String msgId, SQLiteDatabase db) {
        Cursor cursor = db.query(getTableName(), getProjection(), Fields.DATA_MSG_ID + "=?", new String[]{msgId},
                null, null, null);
        if (hasData(cursor)) {
            cursor.moveToFirst();
            int result = cursor.getInt(cursor.getColumnIndex(Fields.DATA_MSG_ID));
            closeCurosr(cursor);
            return result;
        }
        closeCurosr(cursor);
        return -1;
    }


    /**
     * Every query in this class fetches all columns through this projection.
     */
    @Override
    protected String[] getProjection() {
        return Fields.COLUMNS;
    }

    @Override
    protected String getTableName() {
        return Fields.TAB_NAME;
    }

}
