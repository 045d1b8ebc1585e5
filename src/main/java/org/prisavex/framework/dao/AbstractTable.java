/*
 * Gives DatabaseTable implementations default count, list and clear operations over the table a
 * subclass names. migrate drops that table through DataBaseManager whatever version it is given,
 * and load does nothing unless it is overridden.
 */
package org.prisavex.framework.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base for the tables of DataBaseManager; subclasses supply the table name and projection, and
 * the list queries below all run on the writable database.
 */
public abstract class AbstractTable implements DatabaseTable {

    @Override
    public void migrate(SQLiteDatabase db, int version) {
        // The version is ignored: the table and all its rows are dropped, so a subclass that must
        // keep data has to override this.
        DataBaseManager.dropTable(db, getTableName());
    }

    @Override
    public void load() {
    }

    public int getCount() {
        // The count comes from running the full query and reading the cursor's size. The cursor is
        // closed before returning, and a null cursor counts as 0.
        Cursor cur = list();
        int count = 0;
        if (cur != null) {
            count = cur.getCount();
        }
        closeCurosr(cur);
        return count;
    }

    /**
     * The caller owns the returned cursor and must close it, for example through closeCurosr.
     */
    public Cursor list() {
        return DataBaseManager.getInstance().getWritableDatabase()
                .query(getTableName(), getProjection(), null, null, null, null, null);
    }

    public Cursor list(String selection, String[] selectionArgs) {
        return DataBaseManager.getInstance().getWritableDatabase()
                .query(getTableName(), getProjection(), selection, selectionArgs, null, null, null);
    }

    public Cursor list(String selection, String[] selectionArgs, String groupBy, String orderBy) {
        // The having clause is always null. groupBy and orderBy are passed through as given.
        return DataBaseManager.getInstance().getWritableDatabase()
                .query(getTableName(), getProjection(), selection, selectionArgs, groupBy, null, orderBy);
    }

    @Override
    public void clear() {
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        // A null where clause deletes every row but keeps the table itself.
        db.delete(getTableName(), null, null);
    }

    protected boolean hasData(Cursor cur) {
        return cur != null && cur.getCount() > 0;
    }

    protected void closeCurosr(Cursor cur) {
        // The isClosed check makes a second call on the same cursor harmless.
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
    }

    protected abstract String[] getProjection();

    protected abstract String getTableName();
}
