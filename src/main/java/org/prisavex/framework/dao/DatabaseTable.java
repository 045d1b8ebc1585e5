package org.prisavex.framework.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * Contract each table registered with DataBaseManager must implement.
 */
public abstract interface DatabaseTable
{
	/**
	 * 构建表
	 * 
	 * @param db
	 */
	public abstract void create(SQLiteDatabase db);

	/**
	 * 清除表
	 */
	public abstract void clear();
	/**
	 * 加载数据
	 */
	public abstract void load();

	/**
	 * 表结构升级
	 * 
	 * @param db
	 * @param version
	 */
	public abstract void migrate(SQLiteDatabase db, int version);
}
