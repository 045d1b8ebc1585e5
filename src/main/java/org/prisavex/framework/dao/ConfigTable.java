/*
 * Keeps string settings by key in an SQLite table with id, key and body columns. Each write is an
 * upsert: hasItem finds the row id for the key, then the row is updated or a new one inserted.
 * Reads return the body as a string, as an int parsed from it, or the whole table as a map, and
 * fall back to a caller default when the key is absent.
 */
package org.prisavex.framework.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import org.prisavex.framework.util.StringCompat;

/**
 * 配置表
 * 
 */
public class ConfigTable extends AbstractTable
{
	private String TAG  = "ConfigTable";

	private static ConfigTable instance;

	private ConfigTable()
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

	public static ConfigTable getInstance()
	{
		if (instance == null)
		{
			instance = new ConfigTable();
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
		// DATA_KEY is not unique in the schema; one row per key holds only because writes check
		// hasItem first.
		sb.append(Fields._ID + " INTEGER PRIMARY KEY,");
		sb.append(Fields.DATA_KEY + " TEXT,");
		sb.append(Fields.DATA_BODY + " TEXT");
		sb.append(");");
		DataBaseManager.execSQL(paramSQLiteDatabase, sb.toString());
	}

	/**
	 * 插入或者更新数据项
	 * 
	 * @param key
	 *            关键字
	 * @param value
	 *            点数据
	 */
	public int writeItemInt(String key, int value)
	{
		// 内容值
		ContentValues cv = new ContentValues();
		// 设置键
		cv.put(Fields.DATA_KEY, key);
		// 设置点数据
		cv.put(Fields.DATA_BODY, String.valueOf(value));

		// 第一步，获取数据库的可写状态
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		// 首先查询是否已经存在相同键的数据项
		int itemId = hasItem(key);
		// The int is stored as decimal text, e.g. 42 becomes "42", which readItemInt parses back
		// to 42; update returns rows changed, insert returns the new row id or -1.
		if (itemId > -1)
		{// 存在
			return db.update(getTableName(), cv, Fields._ID + "=?", new String[] { String.valueOf(itemId) });
		} else
		{// 不存在
			return (int) db.insert(getTableName(), null, cv);
		}
	}

	/**
	 * 插入或者更新数据项
	 * 
	 * @param key
	 *            关键字
	 * @param value
	 *            点数据
	 */
	public int writeItem(String key, String value)
	{
		// 内容值
		ContentValues cv = new ContentValues();
		// 设置键
		cv.put(Fields.DATA_KEY, key);
		// 设置点数据
		cv.put(Fields.DATA_BODY, value);

		// 第一步，获取数据库的可写状态
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		// 首先查询是否已经存在相同键的数据项
		int itemId = hasItem(key);
		// Unlike CacheTable.writeItem, the value is stored as given, so a null value is saved as
		// SQL NULL rather than the text "null".
		if (itemId > -1)
		{// 存在
			return db.update(getTableName(), cv, Fields._ID + "=?", new String[] { String.valueOf(itemId) });
		} else
		{// 不存在
			return (int) db.insert(getTableName(), null, cv);
		}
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
			// Exact match on the key; exceptions are swallowed and reported as 0 rows deleted.
			SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
			// 进行删除并返回受影响的行数
			return db.delete(getTableName(), Fields.DATA_KEY + "=?", new String[] { key });
		} catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * 删除数据项
	 *
	 * @param key
	 * @return
	 */
	public int deleteLikeItem(String key)
	{
		try
		{
			// Matches any key containing the argument; % or _ in it act as LIKE wildcards.
			SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
			// 进行删除并返回受影响的行数
			return db.delete(getTableName(), Fields.DATA_KEY + " LIKE ? ", new String[] { StringCompat.string("%",key,"%") });
		} catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Returns the _ID of the first row whose key matches, or -1; the write methods treat any value
	 * above -1 as found.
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
		// Same lookup as hasItem but only reports whether a row exists; the cursor is closed on
		// both paths.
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
	 * Later rows with a repeated key overwrite earlier ones in the map.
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
			// A null cursor or zero rows leaves value at defaultValue; finally closes the cursor
			// even if reading the body throws.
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
					// A parse failure is printed and leaves result at defaultValue.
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

	public static final class Fields implements BaseColumns
	{

		public static final String TAB_NAME = "_CGTable";
		public static final String DATA_KEY = "_DATA_KEY";
		public static final String DATA_BODY = "_DATA_BODY";
		// 定义默认的值
		public static final String[] COLUMNS = { _ID, DATA_KEY, DATA_BODY };
	}
}
