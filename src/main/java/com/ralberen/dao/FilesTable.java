/*
 * Maps string keys to file paths in a SQLite table used through one lazily created shared
 * instance. writeItem asks findKeyRow for the key's row and updates it, or inserts a new row.
 * readItem and readMap read by key. deleteItem and hasItem match on the stored path column instead
 * of the key.
 */
package com.ralberen.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ralberen.kernel.util.L;

import java.util.HashMap;
import java.util.Map;

import org.prisavex.framework.dao.AbstractTable;
import org.prisavex.framework.dao.DataBaseManager;

public class FilesTable extends AbstractTable {

	private static FilesTable instance;
	private String TAG = "FilesTable";

	static int getId(Cursor cursor) {
		return cursor.getInt(cursor.getColumnIndex(Fields._ID));
	}


	static String getFileKey(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(Fields.DATA_FILE_KEY));
	}

	static String getFile(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(Fields.DATA_FILE));
	}

	public static FilesTable getInstance() {
		if (instance == null) {
			instance = new FilesTable();
		}
		return instance;
	}

	private FilesTable() {

	}

	@Override
	public void create(SQLiteDatabase db) {

		StringBuilder sb = new StringBuilder();
		// The file key column is not declared unique; writeItem's lookup through findKeyRow is
		// what reuses an existing row.
		sb.append("CREATE TABLE ")
				.append(Fields.TAB_NAME).append(" (")
				.append(Fields._ID).append(" INTEGER PRIMARY KEY,")
				.append(Fields.DATA_FILE_KEY).append(" TEXT,")
				.append(Fields.DATA_FILE).append(" TEXT").append(");");
		DataBaseManager.execSQL(db, sb.toString());

	}

	/**
	 * Writes by key, reusing the first row that holds the key; otherwise a new row is inserted.
	 */
	public int writeItem(String _key, String fileUri) {
		L.d(TAG, "KeyValueTable-->writeItem-->key=" + _key + " ,body="
				+ fileUri);
		ContentValues cv = new ContentValues();
		cv.put(Fields.DATA_FILE_KEY, _key);
		cv.put(Fields.DATA_FILE, fileUri);
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		// When the key has a row, the count of updated rows is returned; otherwise insert's new
		// row id is returned, or -1 if the insert fails.
		int rowId = findKeyRow(_key);
		if (rowId > -1) {
			return db.update(getTableName(), cv, Fields._ID + "=?",
					new String[] { String.valueOf(rowId) });
		} else {
			return (int) db.insert(getTableName(), null, cv);
		}
	}

	/**
	 * Returns the _ID of the first row whose key matches, or -1; closeCurosr is called once after
	 * either branch.
	 */
	private int findKeyRow(String _key) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		Cursor c = db.query(getTableName(), getProjection(),
				Fields.DATA_FILE_KEY + "=?", new String[] { _key }, null, null,
				null);
		int id = -1;
		if (hasData(c)) {
			c.moveToFirst();
			id = getId(c);
		}
		closeCurosr(c);
		return id;
	}

	/**
	 * Deletes every row holding this exact path, whatever its key, and returns how many were
	 * removed.
	 */
	public int deleteItem(String filePath) {
		L.d(TAG, "deleteItem-->key=" + filePath);
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		return db.delete(getTableName(), Fields.DATA_FILE + "=?",
				new String[] { filePath });
	}

	/**
	 * Matches on the path column, returning the first matching row's _ID or -1.
	 */
	public int hasItem(String filePath) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		Cursor c = db.query(getTableName(), getProjection(),
				Fields.DATA_FILE + "=?", new String[] { filePath }, null, null,
				null);
		int id;
		if (hasData(c)) {
			c.moveToFirst();
			id = c.getInt(c.getColumnIndex(Fields._ID));
			closeCurosr(c);

		} else {
			closeCurosr(c);
			id = -1;
		}
		return id;
	}

	/**
	 * Builds a key-to-path HashMap from every row of list; a repeated key keeps the path of the
	 * last row read.
	 */
	public Map<String, String> readMap() {
		Map<String, String> map = new HashMap<String, String>();
		Cursor c = list();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String key = getFileKey(c);
			String fileUri = getFile(c);
			map.put(key, fileUri);
			c.moveToNext();
		}
		closeCurosr(c);
		return map;
	}

	/**
	 * Returns the path of the first row for the key, or _defalut when list gives null or no rows.
	 */
	public String readItem(String _key, String _defalut) {
		String _result = _defalut;
		Cursor c = list(Fields.DATA_FILE_KEY + "=?", new String[] { _key });
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				String fileUri = getFile(c);
				_result = fileUri;
			}
		}
		closeCurosr(c);
		return _result;
	}

	@Override
	protected String getTableName() {
		return Fields.TAB_NAME;
	}

	@Override
	protected String[] getProjection() {
		return Fields.COLUMNS;
	}

	public static final class Fields implements BaseColumns {

		public static final String TAB_NAME = "_FILETable";
		public static final String DATA_FILE_KEY = "_FILE_KEY";
		public static final String DATA_FILE = "_FILE_PATH";
		public static final String[] COLUMNS = new String[] { _ID,
			DATA_FILE_KEY, DATA_FILE };
	}

}
