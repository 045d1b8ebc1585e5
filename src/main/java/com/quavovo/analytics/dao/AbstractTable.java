/*
 * Base for the SQLite tables kept by AlsDBHelper. Subclasses supply the table name and the
 * projection columns. Every query runs on the database of the AlsDBHelper singleton, so
 * AlsDBHelper.install must have run before any method here is called. The count methods run a list
 * query, read the row count from the cursor and then close it. migrate drops the table, and clear
 * deletes its rows.
 */
package com.quavovo.analytics.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

abstract class AbstractTable implements DatabaseTable {

    /**
     * The version is ignored and the table is dropped by name. AlsDBHelper.onUpgrade then calls
     * onCreate, which builds it again empty, so an upgrade discards all rows.
     */
    @Override
    public void migrate(SQLiteDatabase db, int version) {
        AlsDBHelper.dropTable(db, getTableName());
    }

    /**
     * The count is found by running the full list() query and reading the cursor size rather than
     * a COUNT(*) query. A null cursor gives 0.
     */
    public int getCount() {
        Cursor cur = list();
        int count = 0;
        if (cur != null) {
            count = cur.getCount();
        }
        // Only the count is needed, so the cursor is released here. closeCurosr accepts null.
        closeCurosr(cur);
        return count;
    }

    /**
     * By condition, returns the count of data in the table
     * 
     * @return the number of data <code>Integer</code>
     */
    public int getCount(String selection, String[] selectionArgs) {
        // Each '?' in selection is replaced, in order, by an entry of selectionArgs.
        Cursor list = list(selection, selectionArgs);
        int count = 0;
        if (list != null) {
            count = list.getCount();
        }
        closeCurosr(list);
        return count;
    }

    /**
     * query all information in the table
     * 
     * @return the database query cursor
     */
    public Cursor list() {
        // None of the query overloads pass a having clause. The order comes from getListOrder,
        // which is null unless a subclass overrides it, and then SQLite decides the row order.
        return AlsDBHelper.getInstance().getWritableDatabase()
                .query(getTableName(), getProjection(), null, null, null, null, getListOrder());
    }

    public Cursor list(String selection, String[] selectionArgs) {
        return AlsDBHelper.getInstance().getWritableDatabase()
                .query(getTableName(), getProjection(), selection, selectionArgs, null, null, getListOrder());
    }

    public Cursor list(String selection, String[] selectionArgs, String groupBy) {
        return AlsDBHelper.getInstance().getWritableDatabase()
                .query(getTableName(), getProjection(), selection, selectionArgs, groupBy, null, getListOrder());
    }

    /**
     * The given orderBy replaces getListOrder instead of adding to it.
     */
    public Cursor list(String selection, String[] selectionArgs, String groupBy, String orderBy) {
        return AlsDBHelper.getInstance().getWritableDatabase()
                .query(getTableName(), getProjection(), selection, selectionArgs, groupBy, null, orderBy);
    }

    /**
     * limit is passed as text to the SQLite LIMIT clause, for example "20".
     */
    public Cursor list(String selection, String[] selectionArgs, String groupBy, String orderBy, String limit) {
        return AlsDBHelper.getInstance().getWritableDatabase()
                .query(getTableName(), getProjection(), selection, selectionArgs, groupBy, null, orderBy, limit);
    }

    public Cursor listLimit(String limit) {
        return AlsDBHelper.getInstance().getWritableDatabase()
                .query(getTableName(), getProjection(), null, null, null, null, getListOrder(), limit);
    }

    public Cursor listLimit(String selection, String[] selectionArgs, String limit) {
        return AlsDBHelper.getInstance().getWritableDatabase()
        .query(getTableName(), getProjection(), selection, selectionArgs, null, null, getListOrder(), limit);
    }

    /**
     * A null where clause deletes every row. The table and its schema remain.
     */
    @Override
    public void clear() {
        SQLiteDatabase db = AlsDBHelper.getInstance().getWritableDatabase();
        db.delete(getTableName(), null, null);
    }
    
    protected boolean hasData(Cursor cur) {
        return cur != null && cur.getCount() > 0;
    }
    
    /**
     * Null and already closed cursors are skipped, so calling this twice on the same cursor does
     * nothing the second time.
     */
    protected void closeCurosr(Cursor cur) {
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
    }
    
    /**
     * Subclasses override this to sort the results of list, listLimit and the count queries.
     */
    protected String getListOrder() {
        return null;
    }

    /**
     * Columns returned by every query in this class.
     */
    protected abstract String[] getProjection();

    /**
     * Returns the name of the table
     * 
     * @return the table name <code>String</code>
     */
    protected abstract String getTableName();
}
