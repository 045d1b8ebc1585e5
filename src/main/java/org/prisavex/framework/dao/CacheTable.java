/*
 * Stores string values by key in an SQLite table, stamping each row with the write time in
 * milliseconds and the app version code so stale rows can be purged. Writes are upserts: hasItem
 * looks up the row id for a key, then writeItem updates that row or inserts a new one. Each time
 * load runs, clearExpire deletes rows older than seven days or written under an older version, and
 * the read methods turn the remaining rows into strings, ints or a map.
 */
package org.prisavex.framework.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ralberen.CoreKit;
import com.ralberen.kernel.util.L;

import java.util.HashMap;
import java.util.Map;

import org.prisavex.framework.util.StringCompat;

/**
 * 本地cache数据库
 * 
 */
public class CacheTable extends AbstractTable
{
	private String TAG  = "CacheTable";

	private static CacheTable instance;

	private CacheTable()
	{

	}

	static final int getId(Cursor c)
	{
		return c.getInt(c.getColumnIndex(Fields._ID));
	}

	static final String getKey(Cursor c)
	{
		return c.getString(c.getColumnIndex(Fields.DATA_KEY));
	}

	static final String getBody(Cursor c)
	{
		return c.getString(c.getColumnIndex(Fields.DATA_BODY));
	}

	static final String getTime(Cursor c)
	{
		return c.getString(c.getColumnIndex(Fields.DATA_TIME));
	}
	static final String getVersion(Cursor c)
	{
		return c.getString(c.getColumnIndex(Fields.DATA_VERSION));
	}


	public static CacheTable getInstance()
	{
		if (instance == null)
		{
			instance = new CacheTable();
		}
		return instance;
	}

	/**
	 * 建表
	 */
	@Override
	public void create(SQLiteDatabase paramSQLiteDatabase)
	{
		// 构造SQL
		StringBuilder sb = new StringBuilder();
		// 创建表
		sb.append("CREATE TABLE ");
		sb.append(Fields.TAB_NAME);
		sb.append(" (");
		// Only _ID is a key; DATA_KEY has no unique constraint, so one row per key depends on
		// every write going through hasItem first.
		sb.append(Fields._ID + " INTEGER PRIMARY KEY,");
		sb.append(Fields.DATA_KEY + " TEXT,");
		sb.append(Fields.DATA_BODY + " TEXT,");
		sb.append(Fields.DATA_TIME + " TEXT,");
		sb.append(Fields.DATA_VERSION + " TEXT");
		sb.append(");");
		DataBaseManager.execSQL(paramSQLiteDatabase, sb.toString());
	}

	@Override
	public void load()
	{
		super.load();

		// Runs after the base load, so expired and old-version rows are gone before any reads;
		// DataBaseManager.checkTables calls load for tables that already exist.
		clearExpire();
	}

	/**
	 * 插入或者更新数据项
	 * 
	 * @param key
	 *            关键字
	 * @param body
	 *            点数据
	 */
	public int writeItem(String key, String body)
	{
		// String.valueOf below saves a null body as the text "null", which readItemInt later fails
		// to parse and replaces with its default.
		L.i2(TAG,"writeItem->key=",key,",body=",body);
		// 内容值
		ContentValues cv = new ContentValues();
		// 设置键
		cv.put(Fields.DATA_KEY, key);
		// 设置点数据
		cv.put(Fields.DATA_BODY, String.valueOf(body));
		// Time is stored as epoch milliseconds and the version as the current version code;
		// clearExpire compares both when purging.
		cv.put(Fields.DATA_TIME, System.currentTimeMillis());
		cv.put(Fields.DATA_VERSION, CoreKit.getVersionCode());

		// 第一步，获取数据库的可写状态
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		// 首先查询是否已经存在相同键的数据项
		int itemId = hasItem(key);
		// Update returns the number of rows changed while insert returns the new row id or -1 on
		// failure, so the result means different things on each branch.
		if (itemId > -1)
		{// 存在
			return db.update(getTableName(), cv, Fields._ID + "=?", new String[] { String.valueOf(itemId) });
		} else
		{// 不存在
			return (int) db.insert(getTableName(), null, cv);
		}
	}


	/**
	 * 清除过期缓存
	 */
	public void clearExpire()
	{
		//默认一周的缓存，过时删除 或者 版本更新 自动删除
		long defaultExpire = 24*60*60*1000*7;
		// The window is 24*60*60*1000*7 = 604,800,000 ms, which still fits in int arithmetic; with
		// now = 1,000,000,000,000 the cutoff is 999,395,200,000, and a row is deleted if its time
		// is at or below that or its stored version is less than the current version code.
		long expireTime = System.currentTimeMillis() - defaultExpire;
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		int oldSize = this.getCount();
		db.delete(getTableName(), StringCompat.string(Fields.DATA_TIME,"<=? or ",Fields.DATA_VERSION,"<?"),
				new String[]{String.valueOf(expireTime),CoreKit.getVersionCode()});
		int newSize = this.getCount();
		L.i(TAG,"clearExpire: oldSize=",oldSize,",newSize=",newSize);
	}

	/**
	 * 删除数据项
	 * 
	 * @param key
	 * @return
	 */
	public int deleteItem(String key)
	{
		try
		{
			// Exact match on the key; any exception is swallowed and reported as 0 rows deleted.
			SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
			// 进行删除并返回受影响的行数
			return db.delete(getTableName(), Fields.DATA_KEY + "=?", new String[] { key });
		} catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * 删除数据项,模糊
	 *
	 * @param key
	 * @return
	 */
	public int deleteLikeItem(String key)
	{
		try
		{
			// The key is wrapped in % on both sides, so any key containing it matches, and % or _
			// inside the key act as LIKE wildcards.
			SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
			// 进行删除并返回受影响的行数
			return db.delete(getTableName(), Fields.DATA_KEY + " LIKE ? ", new String[] { StringCompat.string("%",key,"%") });
		} catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Returns the _ID of the first row with this key, or -1 when none exists; the cursor is closed
	 * on both paths.
	 */
	public int hasItem(String key)
	{
		// 第一步，获取数据库的可读状态
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		// 查询
		Cursor c = db.query(getTableName(), getProjection(), Fields.DATA_KEY + "=?", new String[] { key }, null, null,
				null);
		if (hasData(c))
		{
			c.moveToFirst();
			int itemId = c.getInt(c.getColumnIndex(Fields._ID));
			closeCurosr(c);
			return itemId;
		} else
		{
			closeCurosr(c);
			return -1;
		}
	}

	/**
	 * 检查是否存在键值
	 * 
	 * @param key
	 * @return
	 */
	public boolean hasKeyValue(String key)
	{
		// 第一步，获取数据库的可读状态
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		// 查询
		Cursor c = db.query(getTableName(), getProjection(), Fields.DATA_KEY + "=?", new String[] { key }, null, null,
				null);
		if (hasData(c))
		{
			c.moveToFirst();
			closeCurosr(c);
			return true;
		} else
		{
			closeCurosr(c);
			return false;
		}
	}

	/**
	 * Walks the cursor from list() into a key-to-body map; if a key repeats, the later row
	 * overwrites the earlier one.
	 */
	public Map<String, String> readMap()
	{
		Map<String, String> map = new HashMap<String, String>();
		Cursor cursor = list();
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			String key = getKey(cursor);
			String body = getBody(cursor);
			map.put(key, body);
			cursor.moveToNext();
		}
		closeCurosr(cursor);
		return map;
	}

	public String readItem(String key, String defaultValue)
	{
		String value = defaultValue;
		Cursor curosr = list(Fields.DATA_KEY + "=?", new String[] { key });
		try
		{
			if (curosr != null && curosr.getCount() > 0)
			{
				curosr.moveToFirst();
				value = getBody(curosr);
			}
		} finally
		{
			closeCurosr(curosr);
		}
		return value;
	}

	public int readItemInt(String key, int defaultValue)
	{
		int result = defaultValue;
		Cursor curosr = list(Fields.DATA_KEY + "=?", new String[] { key });
		try
		{
			if (curosr != null && curosr.getCount() > 0)
			{
				curosr.moveToFirst();
				String value = getBody(curosr);
				try
				{
					// A body that is not a plain integer, such as "12a", leaves result at
					// defaultValue.
					result = Integer.parseInt(value);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} finally
		{
			closeCurosr(curosr);
		}
		return result;
	}

	@Override
	protected String[] getProjection()
	{
		return Fields.COLUMNS;
	}

	@Override
	protected String getTableName()
	{
		return Fields.TAB_NAME;
	}

	/**
	 * COLUMNS, used as the projection, omits time and version, so getTime and getVersion need a
	 * cursor that selects those columns.
	 */
	public static final class Fields implements BaseColumns
	{

		public static final String TAB_NAME = "_CacheTable";
		public static final String DATA_KEY = "_DATA_KEY";
		public static final String DATA_BODY = "_DATA_BODY";
		public static final String DATA_TIME = "_DATA_TIME";
		public static final String DATA_VERSION = "_DATA_VERSION";
		// 定义默认的值
		public static final String[] COLUMNS = { _ID, DATA_KEY, DATA_BODY };
	}
}
