/*
 * Contract AlsDBHelper calls on every registered table.
 */
package com.quavovo.analytics.dao;

import android.database.sqlite.SQLiteDatabase;

interface DatabaseTable {

    public void create(SQLiteDatabase db);

    public void migrate(SQLiteDatabase db, int version);

    public void clear();
}
