/*
 * Generic table access over a CacheDatabaseHelper: update and delete build a parameterized WHERE
 * clause from a column-to-value map, and insert writes whatever a ValuesProvider returns. Each
 * database getter first increments a static open count, which is shared by all DAO instances, and
 * release closes the helper when that count drops to zero.
 */
package com.talvirio.sdk.ads.web.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class TableDao  {
	protected String tableName;

	// Number of callers currently using the database; the helper is closed when it drops to zero
	private static int openCount;
	/**
	 * Must be set through setHelper before any database call.
	 */
	protected CacheDatabaseHelper helper;

	public TableDao(String tableName) {
		this.tableName = tableName;
	}

	public void setHelper(CacheDatabaseHelper helper) {
		this.helper = helper;
	}

	/**
	 * Returns the number of rows changed; an empty map leaves the WHERE clause empty, so every row
	 * is updated.
	 */
	public int update(ContentValues values, Map<String, String> whereCondition){
		SQLiteDatabase database = getWritableDatabase();
		StringBuilder whereClauses=new StringBuilder();
		List<String> whereArgs=new ArrayList<>();
		// A map with only pid builds "pid=? and " (10 chars), and the trim below cuts the last 5
		// characters to leave "pid=?".
		for (String column:whereCondition.keySet()){
			whereClauses.append(column);
			whereClauses.append("=? and ");
			whereArgs.add(whereCondition.get(column));
		}
		// Remove the trailing " and "
		if(whereClauses.length()>5){
			whereClauses.delete(whereClauses.length()-5,whereClauses.length());
		}
		return database.update(getTableName(), values, whereClauses.toString(), whereArgs.toArray(new String[whereArgs.size()]));
	}
	
	/**
	 * Each map entry becomes "column=?" joined with " and ". An empty map deletes every row.
	 */
	public int delete(Map<String, String> whereCondition) {
		SQLiteDatabase database = getWritableDatabase();
		StringBuilder whereClauses=new StringBuilder();
		List<String> whereArgs=new ArrayList<>();
		for (String column:whereCondition.keySet()){
			if(whereClauses.length()>0){
				whereClauses.append(" and ");
			}
			whereClauses.append(column);
			whereClauses.append("=?");
			whereArgs.add(whereCondition.get(column));
		}

		return database.delete(getTableName(), whereClauses.toString(), whereArgs.toArray(new String[]{}));
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert.
	 */
	public <T extends ValuesProvider> long insert(T valuesProvider){
		SQLiteDatabase database = getWritableDatabase();
		ContentValues contentValues = valuesProvider.toContentValues();
		return database.insert(getTableName(), null, contentValues);
	}

	protected String getTableName() {
		return tableName;
	}
	/**
	 * The count is incremented before the helper opens the database, so a later release can
	 * balance it.
	 */
	protected SQLiteDatabase getWritableDatabase() {
		acquire();
		return helper.getWritableDatabase();
	}

	protected SQLiteDatabase getReadDatabase() {
		acquire();
		return helper.getReadableDatabase();
	}

	/**
	 * Counts a caller that is about to use the database.
	 */
	protected synchronized void acquire() {
		TableDao.openCount+=1;
	}

	/**
	 * At zero the helper is closed; the next getter call opens the database again.
	 */
	protected synchronized void release() {
		TableDao.openCount-=1;
		if (TableDao.openCount<=0){
			if (helper!=null)
			   helper.close();
		}
	}
}
