/*
 * Creates and migrates the single offlineads table in the database file of the same name. onCreate
 * builds the current version 2 schema inside a transaction. onUpgrade from version 1 renames the
 * old table with a temp suffix, recreates it, copies the rows back with zero request sizes and
 * drops the temp copy.
 */
package com.talvirio.sdk.ads.web.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class OfflineAdsDbHelper extends CacheDatabaseHelper {
	/**
	 * Appended to the table name to form the temporary table used during migration.
	 */
	private String tempSuffix = "_temp";

	public OfflineAdsDbHelper(Context context) {
		// The version passed here is 2; raising it requires a matching case in onUpgrade.
		super(context, "offlineads", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The CREATE and the version update commit together or not at all.
		db.beginTransaction();
		try {
			String ads="CREATE TABLE IF NOT EXISTS  'offlineads' (" +
					"'_id' INTEGER PRIMARY KEY ," +
					"'pid' TEXT," +
					"'requestAdWidth' INTEGER," +
					"'requestAdHeight' INTEGER," +
					"'dataType' INTEGER," +
					"'adDataCachedPath' TEXT," +
					"'updateTime' INTEGER," +
					"'expireTime' INTEGER," +
					"'sourceOnlineUrls' TEXT," +
					"'sourceCachedPaths' TEXT," +
					"'isSourceCached' INTEGER," +
					"'impNoticeLink' TEXT," +
					"'impTrackLinks' TEXT," +
					"'impCallbackTimes' INTEGER," +
					"'clickTrackLinks' TEXT," +
					"'clickCallbackTimes' INTEGER);";
			db.execSQL(ads);

			db.setTransactionSuccessful();
			// Matches the version passed to the constructor.
			db.setVersion(2);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("[NoxDatabaseHelper] ","onUpgrade "+" oldVersion:"+oldVersion+",newVersion:"+newVersion);
		// Only old version 1 has migration steps; any other old version leaves the schema
		// untouched.
		switch (oldVersion){
			case 1: {
				// Version 1 had no request size columns: move the old table aside, recreate, copy back with zero sizes
				renameTable(db, "offlineads");
				// After the rename the original name is free, so CREATE TABLE IF NOT EXISTS builds
				// a fresh version 2 table.
				onCreate(db);
				// Copying _id keeps the existing row ids.
				copyTable(db, "offlineads");
				// dropTable appends the suffix, so it removes the renamed old table and keeps the
				// new one.
				dropTable(db, "offlineads");
			}
			break;

		}

	}

	private void renameTable(SQLiteDatabase db,String tableName){
		String sql = "alter table "+tableName+" rename to "+tableName+tempSuffix+";";
		Log.e("[NoxDatabaseHelper] ","rename sql : " + sql);
		db.execSQL(sql);
	}

	private void dropTable(SQLiteDatabase db,String tableName){
		String sql="drop table "+tableName+tempSuffix+";";
		Log.e("[NoxDatabaseHelper] ","drop table sql : " + sql);
		db.execSQL(sql);
	}

	private void copyTable(SQLiteDatabase db,String tableName){
		// The two literal 0 values fill requestAdWidth and requestAdHeight, which the old table
		// lacks.
		String sql="insert into "+tableName+"(_id,"
				+"pid,"
				+"requestAdWidth,"
				+"requestAdHeight,"
				+"dataType,"
				+"adDataCachedPath,"
				+"updateTime,"
				+"expireTime,"
				+"sourceOnlineUrls,"
				+"sourceCachedPaths,"
				+"isSourceCached,"
				+"impNoticeLink,"
				+"impTrackLinks,"
				+"impCallbackTimes,"
				+"clickTrackLinks,"
				+"clickCallbackTimes) select _id,"
				+"pid,"
				+"0"+","
				+"0"+","
				+"dataType,"
				+"adDataCachedPath,"
				+"updateTime,"
				+"expireTime,"
				+"sourceOnlineUrls,"
				+"sourceCachedPaths,"
				+"isSourceCached,"
				+"impNoticeLink,"
				+"impTrackLinks,"
				+"impCallbackTimes,"
				+"clickTrackLinks,"
				+"clickCallbackTimes from "
				+tableName+tempSuffix+";";
		Log.e("[NoxDatabaseHelper] ","copy table sql : " + sql);
		db.execSQL(sql);
	}
}
