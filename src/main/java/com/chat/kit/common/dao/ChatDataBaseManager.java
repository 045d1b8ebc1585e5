/*
 * Keeps one SQLiteOpenHelper for the CHAT.db file. install must run once before any getInstance
 * call, and it keeps only the application context. The first opening of the file creates the
 * tables of ChatTable and RtsTable through their create methods.
 */
package com.chat.kit.common.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the older chat: the message table and the call record table.
 */
public class ChatDataBaseManager extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "CHAT.db";

    /**
     * Null until install runs, so getInstance returns null before that.
     */
    private static ChatDataBaseManager instance;

    public static synchronized void install(Context context) {
        if (instance == null) {
            instance = new ChatDataBaseManager(context.getApplicationContext());
        }
    }

    public static ChatDataBaseManager getInstance() {
        return instance;
    }

    private ChatDataBaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ChatTable.getInstance().create(db);
        RtsTable.getInstance().create(db);
    }

    /**
     * Does nothing, so raising DATABASE_VERSION alone leaves the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void execSQL(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }
}
