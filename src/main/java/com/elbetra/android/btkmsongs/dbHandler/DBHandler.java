/*
 * Opens the app's SQLite database through one shared SQLiteOpenHelper and creates its two tables
 * on first use. Callers get a database through the static getReadableDb and getWritableDb, which
 * build the helper from the first Context passed and reuse it after that.
 */
package com.elbetra.android.btkmsongs.dbHandler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "BathukammaSongs.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade for an existing database file; onCreate
	 * does not run again.
	 */
	private static final int DATABASE_VERSION = 3;
	public static final String TABLE_SONGS_MASTER = "SongsMaster";
	public static final String TABLE_SONGS_MASTER_TEMP = "SongsMasterTemp";

	private final String TAG = "DBHandler";

	private static DBHandler dbHandler;

	private DBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.d("Database operations", "Database is created");

	}

	private static DBHandler getInstance(Context context) {
		if (dbHandler == null) {
			dbHandler = new DBHandler(context);
		}
		return dbHandler;

	}

	public static SQLiteDatabase getReadableDb(Context context) {
		return DBHandler.getInstance(context).getReadableDatabase();
	}

	public static SQLiteDatabase getWritableDb(Context context) {
		return DBHandler.getInstance(context).getWritableDatabase();
	}

	/**
	 * Any value other than 1 yields the readable database.
	 */
	public SQLiteDatabase getDBObject(int isEditable) {
		SQLiteDatabase db = null;
		if (isEditable == 1) {
			db = getWritableDatabase();
		} else {
			db = getReadableDatabase();
		}
		return db;

	}

	/**
	 * Runs only when the database file does not exist yet; the SongsMaster column order here fixes
	 * the cursor indexes used by SongsMasterDAO.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE "
				+ TABLE_SONGS_MASTER
				+ "(id NUMBER, titleTe TEXT, titleEn TEXT, lyricTe TEXT, audioFile TEXT,audioFileLocal TEXT, status NUMBER, updatedOn TEXT, priority NUMBER, isFev TEXT, audioFileSize NUMBERSS)");
		// Unlike SongsMaster, this table gets its own autoincrement key _id next to the song id.
		db.execSQL("CREATE TABLE "
				+ TABLE_SONGS_MASTER_TEMP
				+ "(_id integer PRIMARY KEY AUTOINCREMENT, id NUMBER, audioFile TEXT, audioFileSize NUMBER)");
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int old, int newVersion) {

	}

}
