/*
 * Opens the app's single SQLite database and coordinates its registered tables. install builds the
 * singleton and registers the key-value, download, files, config and cache tables in that order;
 * onCreate creates each, onUpgrade migrates each from the old version and then runs onCreate, and
 * onLoad creates missing tables, loads existing ones and drops legacy tables. reInit switches to
 * another file name and rebuilds the instance.
 */
package org.prisavex.framework.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralberen.kernel.util.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.prisavex.framework.dao.v2.DownLoadTable;

public class DataBaseManager extends SQLiteOpenHelper
{
	public static String TAG = "DataBase";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions the next
	 * time the database is opened.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Not final: reInit replaces it, and every later install uses the new name.
	 */
	private static String DATABASE_NAME = "QUAVOVO.db";

	private static DataBaseManager instance;

	private final List<DatabaseTable> registeredTables = new LinkedList<DatabaseTable>();

	public static final void install(Context paramContext)
	{
		if (instance == null)
		{
			instance = new DataBaseManager(paramContext);
			instance.addTable(KeyValueTable.getInstance());
			instance.addTable(DownLoadTable.getInstance());
			instance.addTable(FilesTable.getInstance());
			//config表
			instance.addTable(ConfigTable.getInstance());
			//缓存表
			instance.addTable(CacheTable.getInstance());
		}
	}

	public static DataBaseManager getInstance()
	{
		return instance;
	}

	/**
	 * The new instance is built by install, so it registers the same tables in the same order.
	 */
	public static final void reInit(Context paramContext, String name)
	{
		if (instance != null)
		{
			// Closes the old helper before its reference is dropped; install then sees null and
			// builds a fresh one.
			instance.close();
		}
		DATABASE_NAME = name;
		instance = null;
		install(paramContext);
	}


	private DataBaseManager(Context paramContext)
	{
		super(paramContext, DataBaseManager.DATABASE_NAME, null, DataBaseManager.DATABASE_VERSION);
	}

	public void beginTransaction()
	{
		this.getWritableDatabase().beginTransaction();
	}

	public void endTransaction()
	{
		SQLiteDatabase db = getWritableDatabase();
		// Always marks the transaction successful, so ending it commits everything done since
		// beginTransaction.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public Boolean tableIsExist(SQLiteDatabase db, String tableName)
	{
		if (tableName == null)
		{
			return false;
		}
		// Counts sqlite_master entries of type table with the trimmed name; a null name gives
		// false without querying.
		String sql = "select count(*) from sqlite_master where type ='table' and name =?";
		Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
		if (cursor.moveToNext())
		{
			int count = cursor.getInt(0);
			if (count > 0)
			{
				return true;
			}
		}
		return false;
	}

	public void checkTables()
	{
		// Iterates a copy of the registered list and casts each entry to AbstractTable, so every
		// registered table must extend it.
		List<DatabaseTable> collection = new LinkedList<DatabaseTable>(this.registeredTables);
		SQLiteDatabase db = getReadableDatabase();
		Iterator<DatabaseTable> iterator = collection.iterator();
		while (iterator.hasNext())
		{
			AbstractTable tempTable = (AbstractTable)iterator.next();
			if (!tableIsExist(db, tempTable.getTableName()))
			{
				// 表不存在，且DB表创建完
				tempTable.create(getWritableDatabase());
			}else {
				// 表存在，加载相关数据
				tempTable.load();
			}
		}
	}


	public ArrayList<String> tablesInDB(SQLiteDatabase db)
	{
		Cursor cursor = null;
		ArrayList<String> array = new ArrayList<String>();
		cursor = db.rawQuery("select name from sqlite_master where type='table'", null);
		if (cursor.moveToFirst())
		{
			do
			{
				String tableName;
				array.add(tableName = cursor.getString(0));
				L.d(TAG, "TableName-->" + tableName);
			} while (cursor.moveToNext());
		}
		return array;

	}

	public void addTable(DatabaseTable paramDatabaseTable)
	{
		this.registeredTables.add(paramDatabaseTable);
	}

	/**
	 * 创建用户表
	 */
	public void onCreate(SQLiteDatabase paramSQLiteDatabase)
	{
		Iterator<DatabaseTable> iterator = this.registeredTables.iterator();
		while (iterator.hasNext())
		{
			iterator.next().create(paramSQLiteDatabase);
		}
	}

	/**
	 * 升级用户表
	 */
	public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
	{
		// Runs only when the new version is higher; each table's migrate gets the old version,
		// then onCreate runs create on every table.
		if (paramInt2 > paramInt1)
		{
			Iterator<DatabaseTable> iterator = this.registeredTables.iterator();
			while (iterator.hasNext())
			{
				iterator.next().migrate(paramSQLiteDatabase, paramInt1);
			}

			onCreate(paramSQLiteDatabase);
		}
	}

	/**
	 * 执行语句
	 */
	public static void execSQL(SQLiteDatabase paramSQLiteDatabase, String paramString)
	{
		paramSQLiteDatabase.execSQL(paramString);
	}

	/**
	 * 删除表
	 */
	public static void dropTable(SQLiteDatabase paramSQLiteDatabase, String paramString)
	{
		execSQL(paramSQLiteDatabase, "DROP TABLE IF EXISTS " + paramString + ";");
	}

	/**
	 * 重命名表
	 */
	public static void renameTable(SQLiteDatabase paramSQLiteDatabase, String paramString1, String paramString2)
	{
		execSQL(paramSQLiteDatabase, "ALTER TABLE " + paramString1 + " RENAME TO " + paramString2 + ";");
	}

	public void onClear()
	{
		Iterator<DatabaseTable> iterator1 = this.registeredTables.iterator();

		while (iterator1.hasNext())
		{
			iterator1.next().clear();
		}
	}

	public void onLoad()
	{
		// Any exception in these steps is swallowed, so a failure in checkTables also skips the
		// legacy drops below.
		try
		{
			// The table list is only logged here; its result is discarded.
			tablesInDB(getWritableDatabase());
			checkTables();

			//强制清除旧版本数据
			dropTable(getWritableDatabase(), "_Cookie");
			dropTable(getWritableDatabase(), "_MeterialTableV3");
			dropTable(getWritableDatabase(), "_ResultTable");
		} catch (Exception e)
		{

		}

	}

}
