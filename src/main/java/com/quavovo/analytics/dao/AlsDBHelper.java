/*
 * Holds the single SQLiteOpenHelper for the analytics database. install builds it once and
 * registers VEventTable. The framework then calls onCreate, which creates each registered table,
 * or onUpgrade, which migrates each table and then recreates them all. The static instance and
 * DATABASE_NAME are shared state. reInit closes the current helper, switches the file name and
 * installs a fresh one. onLoad creates any registered table missing from the file and drops the
 * old "_VEventTable_V2".
 */
package com.quavovo.analytics.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AlsDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade drop and recreate every registered table in existing
     * files.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * This is not final because reInit changes it. The name is only read when the constructor
     * runs, so a change applies to the next instance.
     */
    private static String DATABASE_NAME = "alssystem.db";

    public static String TAG = "ALS-DBHelper";

    /**
     * Registered tables are visited in insertion order by onCreate, onUpgrade, onClear and
     * checkTables.
     */
    private final List<DatabaseTable> registeredTables = new LinkedList<DatabaseTable>();

    private static AlsDBHelper instance;

    /**
     * If an instance already exists, nothing happens, so later calls keep the first context and
     * its tables.
     */
    public static final void install(Context context) {
        if (instance == null) {
            instance = new AlsDBHelper(context);
            instance.addTable(VEventTable.getInstance());
        }
    }

    /**
     * Returns null until install has run.
     */
    public static AlsDBHelper getInstance() {
        return instance;
    }

    /**
     * The new instance is built by install, so it registers VEventTable before its first open and
     * onCreate on a fresh file creates the event table.
     */
    public static final void reInit(Context context, String dbName) {
        // Closes the old file's connection before the name changes.
        if (instance != null) {
            instance.close();
        }
        DATABASE_NAME = dbName;
        // Clearing the instance makes install build a new helper instead of returning early.
        instance = null;
        install(context);
    }

    private AlsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Counts the sqlite_master entries of type table whose name equals the trimmed argument. For
     * example, " _VEventTable_V3 " matches "_VEventTable_V3". A null name gives false.
     */
    public Boolean tableIsExist(SQLiteDatabase db, String tableName) {
        if (tableName == null) {
            return false;
        }
        String query = "select count(*) from sqlite_master where type ='table' and name =?";
        Cursor cursor = db.rawQuery(query, new String[] { tableName.trim() });
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Iterates over a copy of the registered list. Each table is cast to AbstractTable to reach
     * getTableName, so every registered table must extend AbstractTable or a ClassCastException
     * follows.
     */
    public void checkTables() {
        List<DatabaseTable> tmpTables = new LinkedList<DatabaseTable>();
        tmpTables.addAll(registeredTables);
        SQLiteDatabase writableDb = getReadableDatabase();
        for (DatabaseTable table : tmpTables) {
            AbstractTable tmp = (AbstractTable) table;
            if (!tableIsExist(writableDb, tmp.getTableName())) {
                tmp.create(getWritableDatabase());
            }
        }
    }

    /**
     * Reads every table name from sqlite_master and logs each one.
     */
    public ArrayList<String> tablesInDB(SQLiteDatabase db) {
        ArrayList<String> tableNames = new ArrayList<String>();
        String query = "select name from sqlite_master where type='table'";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(0);
                tableNames.add(name);
                L.i(TAG, "TableName-->" + name);
                cursor.moveToNext();
            }
        }
        return tableNames;
    }

    /**
     * A table added after the file was first created is not passed to onCreate. checkTables
     * creates it later.
     */
    public void addTable(DatabaseTable table) {
        registeredTables.add(table);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DatabaseTable table : registeredTables) {
            table.create(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For each registered table, migrate runs with the old version and then onCreate recreates
        // all of them.
        if (newVersion > oldVersion) {
            for (DatabaseTable table : registeredTables) {
                table.migrate(db, oldVersion);
            }
            onCreate(db);
        }
    }

    public static void execSQL(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    public static void dropTable(SQLiteDatabase db, String table) {
        // IF EXISTS means dropping an absent table raises no error. The name is concatenated into
        // the SQL, not bound.
        execSQL(db, "DROP TABLE IF EXISTS " + table + ";");
    }

    public static void renameTable(SQLiteDatabase db, String fromTable, String toTable) {
        execSQL(db, "ALTER TABLE " + fromTable + " RENAME TO " + toTable + ";");
    }

    /**
     * Empties each registered table but keeps its schema.
     */
    public void onClear() {
        for (DatabaseTable table : registeredTables) {
            table.clear();
        }
    }

    /**
     * Steps run in order: log the existing tables, create any registered table that is missing,
     * then drop the obsolete V2 event table. An SQLiteException skips the remaining steps without
     * being reported.
     */
    public void onLoad() {
        try {
            tablesInDB(getWritableDatabase());
            checkTables();
            dropTable(getWritableDatabase(), "_VEventTable_V2");
        } catch (SQLiteException e) {
        }
    }
}
