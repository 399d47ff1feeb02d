/*
 * Reads and writes rows of the SongsMaster table as BathukammaSongModel objects, with one shared
 * instance available from getInstance. Each method takes an open SQLiteDatabase, runs one
 * statement or query, and closes that database in its finally block, so a caller needs a newly
 * obtained database for every call. Reads map result columns by position, matching the column
 * order that DBHandler.onCreate declares. The two update methods write only the fields set on the
 * model, so a partial model changes only those columns.
 */
package com.elbetra.android.btkmsongs.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.elbetra.android.btkmsongs.dbHandler.DBHandler;
import com.elbetra.android.btkmsongs.dto.DTO;
import com.elbetra.android.btkmsongs.models.BathukammaSongModel;
import com.elbetra.android.btkmsongs.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class SongsMasterDAO implements DAO{

	private static SongsMasterDAO songsMasterDAO;
	public SongsMasterDAO(){
		
	}
	private final String TAG = "SongsMaster";
	/**
	 * Creates the instance lazily on the first call and returns that same one afterwards; the
	 * public constructor still allows separate instances.
	 */
	public static SongsMasterDAO getInstance(){
		if(songsMasterDAO==null){
			songsMasterDAO = new SongsMasterDAO();
		}
		return songsMasterDAO;
	}

	/**
	 * Writes every column from the model, storing updatedOn as empty and isFev as false when the
	 * model leaves it null. The returned string is empty both after a successful insert and after
	 * a caught SQLException.
	 */
	public String insert(DTO data, SQLiteDatabase db) {
		String retStr = "";
		try {
			
			BathukammaSongModel songModel = (BathukammaSongModel) data;
			ContentValues values = new ContentValues();
			values.put("id", songModel.getId());
			values.put("titleTe", songModel.getTitleTe());
			values.put("titleEn", songModel.getTitleEn());
			values.put("lyricTe", songModel.getLyricTe());
			values.put("audioFile", songModel.getAudioFile());
			values.put("audioFileLocal", songModel.getAudioFileLocal());
			values.put("status", songModel.getStatus());	
			values.put("updatedOn", "");
			values.put("priority", songModel.getPriority());	
			if(songModel.isFev()!=null)
				values.put("isFev", songModel.isFev());
			else
				values.put("isFev", false);
			values.put("audioFileSize", songModel.getAudioFileSize());

			// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
			long recId = db.insert(DBHandler.TABLE_SONGS_MASTER, null, values);
			if (recId > 0) {
			retStr = "";
			}
		} catch (SQLException e) {
			    Log.i("SongsMasterinsert()", e.getMessage());
		} finally
		{
			db.close();
		}
		return retStr;
	}

	/**
	 * Builds a ContentValues holding only the supplied fields; unlike updateRecordById, updatedOn
	 * is written whenever it is non-null, without the Utility.isValidStr check.
	 */
	public boolean update(DTO data, SQLiteDatabase db) {
		boolean updated = false;
		try {
			BathukammaSongModel songModel = (BathukammaSongModel) data;

			ContentValues values = new ContentValues();

			if(Utility.isValidStr(songModel.getTitleTe()))
				values.put("titleTe", songModel.getTitleTe());

			if(Utility.isValidStr(songModel.getTitleEn()))
				values.put("titleEn", songModel.getTitleEn());

			if(Utility.isValidStr(songModel.getLyricTe()))
				values.put("lyricTe", songModel.getLyricTe());

			if(songModel.getAudioFile()!=null)
				values.put("audioFile", songModel.getAudioFile());

			if(songModel.getAudioFileLocal()!=null)
				values.put("audioFileLocal", songModel.getAudioFileLocal());

			if(songModel.getUpdatedOn()!=null)
				values.put("updatedOn", songModel.getUpdatedOn());

			if(songModel.getPriority()!=null)
				values.put("priority", songModel.getPriority());

			if(songModel.getStatus()!=null)
				values.put("status", songModel.getStatus());

			if(songModel.isFev()!=null)
			{
				values.put("isFev", songModel.isFev());
			}

			// A size of 0 counts as not set, so neither update method can write 0 into
			// audioFileSize.
			if(songModel.getAudioFileSize()!=0)
				values.put("audioFileSize", songModel.getAudioFileSize());


			// The id is concatenated into the WHERE clause as a quoted literal, and no selection
			// args are passed.
			db.update(DBHandler.TABLE_SONGS_MASTER, values, "id"
					+ " = '" + songModel.getId() + "'", null);

		} catch (SQLException e) {
			Log.d(TAG, "updateRecordById: ");
		}
		finally
		{
			db.close();
		}
		return updated;
	}

	/**
	 * Ignores data and deletes every row of the table, returning false only when an exception is
	 * thrown.
	 */
	public boolean delete(DTO data, SQLiteDatabase db) {
		try {

			SQLiteStatement statement = db.compileStatement("DELETE FROM "
					+ DBHandler.TABLE_SONGS_MASTER);

			statement.execute();
		} catch (Exception e) {
			Log.e("SongsMasterdelete()", e.getMessage());
			return false;
		} finally
		{
			db.close();
		}
		return true;
		
	}
	/**
	 * Removes the rows whose id matches; true means no exception was thrown, not that a row
	 * existed.
	 */
	public boolean deleteRecord(long id, SQLiteDatabase db) {
		try {
			
			SQLiteStatement statement = db.compileStatement("DELETE FROM "
					+ DBHandler.TABLE_SONGS_MASTER + " WHERE id = '" + id + "'");

			statement.execute();
		} catch (Exception e) {
			Log.e("SongsMasterdelete()", e.getMessage());
			return false;
		} finally
		{
			db.close();
		}
		return true;
		
	}

	/**
	 * Returns every row with favourites first, then updatedOn descending, then priority ascending;
	 * for example, a favourite with priority 5 comes before a non-favourite with priority 1. If an
	 * exception is caught, the list holds the rows mapped before it.
	 */
	public ArrayList<BathukammaSongModel> getRecordsForDisplay(SQLiteDatabase db) {

		ArrayList<BathukammaSongModel> songs = new ArrayList<BathukammaSongModel>();
		Cursor cursor = null;
		BathukammaSongModel songModel = null;
		try {
			String query = "SELECT * FROM SongsMaster ORDER BY isFev DESC, updatedOn DESC, priority ASC";
			cursor = db.rawQuery(query, null);
			// The getCount check keeps the do-while from running on an empty cursor, where
			// moveToFirst fails and reading column 0 would throw.
			if (cursor.getCount()>0)
			{
				cursor.moveToFirst();
				do
				{
					songModel = new BathukammaSongModel();
					// Indexes 0 to 10 follow the column order in DBHandler.onCreate, so adding or
					// reordering columns there shifts every index here.
					songModel.setId(cursor.getLong(0));
					songModel.setTitleTe(cursor.getString(1));
					songModel.setTitleEn(cursor.getString(2));
					songModel.setLyricTe(cursor.getString(3));
					songModel.setAudioFile(cursor.getString(4));
					songModel.setAudioFileLocal(cursor.getString(5));
					songModel.setStatus(cursor.getInt(6));
					songModel.setUpdatedOn(cursor.getString(7));
					songModel.setPriority(cursor.getInt(8));
					// isFev is a TEXT column that holds the boolean as put by ContentValues, "1" or
					// "0", so "1" reads back as true.
					songModel.setFev("1".equals(cursor.getString(9)));
					songModel.setAudioFileSize(cursor.getInt(10));

					songs.add(songModel);
				}
				while(cursor.moveToNext());
			}
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			// Runs on both the normal and the exception path, so the cursor and the database are
			// closed even when mapping fails.
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
			db.close();
		}
		return songs;	
		
	}
	
	/**
	 * Returns the first row with this id, or null when no row matches or a query error is logged.
	 */
	public BathukammaSongModel getSelectedRecordById(long id, SQLiteDatabase db) {
		Cursor cursor = null;
		BathukammaSongModel songModel = null;
		try {
			String query = "Select * from SongsMaster WHERE "
					+"id"+" = '"+id+"'";
			cursor = db.rawQuery(query, null);
			if (cursor.getCount()>0)
			{
				cursor.moveToFirst();
				songModel = new BathukammaSongModel();
				songModel.setId(cursor.getLong(0));
				songModel.setTitleTe(cursor.getString(1));
				songModel.setTitleEn(cursor.getString(2));
				songModel.setLyricTe(cursor.getString(3));
				songModel.setAudioFile(cursor.getString(4));
				songModel.setAudioFileLocal(cursor.getString(5));
				songModel.setStatus(cursor.getInt(6));
				songModel.setUpdatedOn(cursor.getString(7));
				songModel.setPriority(cursor.getInt(8));
				// Same "1" test as getRecordsForDisplay, so any other stored value reads as not
				// favourite.
				songModel.setFev("1".equals(cursor.getString(9)));
				songModel.setAudioFileSize(cursor.getInt(10));


			}
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
			db.close();
		}
		return songModel;
		
	}
	
	/**
	 * Same DELETE as delete, but an exception is swallowed without logging and shows only as a
	 * false result.
	 */
	public boolean deleteTableData(SQLiteDatabase db) {

		boolean isDeleted = false;
		try {

			SQLiteStatement statement = db.compileStatement("DELETE FROM  "
					+ DBHandler.TABLE_SONGS_MASTER);
			statement.execute();
			isDeleted = true;

		} catch (Exception e) {
		} finally {
			db.close();
		}
		return isDeleted;
	}
	/**
	 * Returns the number of rows with a non-null id, since count(id) skips nulls, or 0 on error.
	 */
	public int isDataAvailable(SQLiteDatabase db) {
		int count = 0;
		Cursor cursor = null;
		try {
			String query = "SELECT count(id) FROM SongsMaster";
			cursor = db.rawQuery(query, null);
			if (cursor.getCount()>0)
			{
				cursor.moveToFirst();
				count = cursor.getInt(0);
				// The return inside try still runs finally, so the cursor and database are closed
				// first.
				return count;
			}
		
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
			db.close();
		}
		return count;
	}
	/**
	 * Returns true when at least one row has this id; any exception gives false.
	 */
	public boolean isRecordAvailable(long id, SQLiteDatabase db) {
		int count = 0;
		Cursor cursor = null;
		try {
			String query = "SELECT " + "id"
					+ " FROM " + DBHandler.TABLE_SONGS_MASTER + " WHERE "
					+ "id" + " = '" + id + "'";
			cursor = db.rawQuery(query, null);
			// The count is read into a local before finally closes the cursor, so the check below
			// does not touch a closed cursor.
			count = cursor.getCount();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			db.close();
		}
		if (count > 0) {
			return true;
		}
		return false;
	}
	/**
	 * Same partial update as update, but updatedOn is written only when Utility.isValidStr accepts
	 * it, and the result comes from the number of rows db.update reports. For example, an id with
	 * no row gives a count of 0 and returns false.
	 */
	public boolean updateRecordById(DTO data, SQLiteDatabase db) {
		boolean updated = false;
		try {
			BathukammaSongModel songModel = (BathukammaSongModel) data;

			ContentValues values = new ContentValues();

			if(Utility.isValidStr(songModel.getTitleTe()))
				values.put("titleTe", songModel.getTitleTe());

			if(Utility.isValidStr(songModel.getTitleEn()))
				values.put("titleEn", songModel.getTitleEn());

			if(Utility.isValidStr(songModel.getLyricTe()))
				values.put("lyricTe", songModel.getLyricTe());

			if(songModel.getAudioFile()!=null)
				values.put("audioFile", songModel.getAudioFile());

			if(songModel.getAudioFileLocal()!=null)
				values.put("audioFileLocal", songModel.getAudioFileLocal());

			if(Utility.isValidStr(songModel.getUpdatedOn()))
				values.put("updatedOn", songModel.getUpdatedOn());

			if(songModel.getPriority()!=null)
				values.put("priority", songModel.getPriority());

			if(songModel.getStatus()!=null)
				values.put("status", songModel.getStatus());

			if(songModel.isFev()!=null)
				values.put("isFev", songModel.isFev());

			if(songModel.getAudioFileSize()!=0)
				values.put("audioFileSize", songModel.getAudioFileSize());

			int count = db.update(DBHandler.TABLE_SONGS_MASTER, values, "id"
					+ " = '" + songModel.getId() + "'", null);

			if (count > 0) {
				updated = true;
			}
		} catch (SQLException e) {
			Log.d(TAG, "updateRecordById: ");
		}
		finally
		{
			db.close();
		}
		return updated;
	}

	@Override
	public List<DTO> getRecords(SQLiteDatabase db) {
		return null;
	}
}
