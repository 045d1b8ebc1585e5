/*
 * Declares schema creation, clearing and version migration for a SQLite table.
 */
package com.ralberen.dao;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseTable {
    
    void create(SQLiteDatabase db);
    
    void clear();

    void migrate(SQLiteDatabase db, int version);
    
}
