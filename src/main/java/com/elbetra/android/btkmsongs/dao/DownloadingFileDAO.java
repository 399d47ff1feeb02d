/*
 * Stores and queries the pending audio downloads kept in the SongsMasterTemp table, one row per
 * file with its song id, URL and size. A lazily created single instance serves all callers. Each
 * method that works on the table closes the SQLiteDatabase passed to it in a finally block, so
 * callers must supply a freshly opened database for each call and must not reuse it afterwards.
 * Read methods return an empty list, null or zero when a query throws, logging the error instead
 * of passing it on.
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
import com.elbetra.android.btkmsongs.models.DownloadFileDTO;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFileDAO implements DAO {

    private static DownloadingFileDAO downloadingFileDAO;
    private final String TAG = "DownloadingFile";

    public static DownloadingFileDAO getInstance() {
        if (downloadingFileDAO == null) {
            downloadingFileDAO = new DownloadingFileDAO();
        }
        return downloadingFileDAO;
    }

    @Override
    public String insert(DTO object, SQLiteDatabase sqLiteDatabase) {
        try {
            DownloadFileDTO downloadFileDTO = (DownloadFileDTO) object;
            ContentValues values = new ContentValues();
            values.put("id", downloadFileDTO.getId());
            values.put("audioFile", downloadFileDTO.getAudioFile());
            values.put("audioFileSize", downloadFileDTO.getAudioFileSize());
            sqLiteDatabase.insert(DBHandler.TABLE_SONGS_MASTER_TEMP, null, values);
        } catch (SQLException e) {
            Log.i(TAG + "insert()", e.getMessage());
            return "";
        } finally {
            sqLiteDatabase.close();
        }
        return "";
    }

    /**
     * update, delete and getRecords return fixed values without touching the database; unlike the
     * other methods they don't close the database passed in, and the list read is done by
     * getRecordsForList instead.
     */
    @Override
    public boolean update(DTO object, SQLiteDatabase sqLiteDatabase) {
        return false;
    }

    @Override
    public boolean delete(DTO object, SQLiteDatabase sqLiteDatabase) {
        return false;
    }

    @Override
    public List<DTO> getRecords(SQLiteDatabase sqLiteDatabase) {
        return null;
    }

    public List<DownloadFileDTO> getRecordsForList(SQLiteDatabase sqLiteDatabase) {

        List<DownloadFileDTO> pendingFiles = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "Select * from SongsMasterTemp";
            cursor = sqLiteDatabase.rawQuery(sql, null);
            // Columns are read by position, so this relies on the table order _id, id, audioFile,
            // audioFileSize; an empty table skips the loop and returns an empty list.
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    DownloadFileDTO downloadFileDTO = new DownloadFileDTO();
                    downloadFileDTO.set_id(cursor.getLong(0));
                    downloadFileDTO.setId(cursor.getLong(1));
                    downloadFileDTO.setAudioFile(cursor.getString(2));
                    downloadFileDTO.setAudioFileSize(cursor.getInt(3));
                    pendingFiles.add(downloadFileDTO);
                }while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        return pendingFiles;
    }

    /**
     * Returns only the first row whose audioFile equals the given URL, or null when none matches
     * or the query fails.
     */
    public DownloadFileDTO getRecordByUrl(String audioFile, SQLiteDatabase sqLiteDatabase) {

        DownloadFileDTO downloadFileDTO = null;
        Cursor cursor = null;
        try {
            String sql = "Select * from SongsMasterTemp where audioFile=?";
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(audioFile)});
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                downloadFileDTO = new DownloadFileDTO();
                downloadFileDTO.set_id(cursor.getLong(0));
                downloadFileDTO.setId(cursor.getLong(1));
                downloadFileDTO.setAudioFile(cursor.getString(2));
                downloadFileDTO.setAudioFileSize(cursor.getInt(3));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            downloadFileDTO = null;
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        return downloadFileDTO;
    }

    public boolean deleteRecordById(long downloadId, SQLiteDatabase sqLiteDatabase) {
        boolean result = false;
        try {
            // Returns true only when at least one row with that _id was removed.
            int response = sqLiteDatabase.delete(DBHandler.TABLE_SONGS_MASTER_TEMP, "_id = '" + downloadId + "'", null);
            if (response > 0) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            sqLiteDatabase.close();
        }
        return result;
    }

    public int isDataAvailable(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = null;
        try {
            // A count query always yields one row, so the result is the number of pending rows,
            // for example 3 for three queued files; 0 is returned on error.
            String sql = "SELECT count(_id) FROM SongsMasterTemp";
            cursor = sqLiteDatabase.rawQuery(sql, null);
            if (cursor.getCount() <= 0) {
                return 0;
            } else {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        return 0;
    }

    public long pendingDataSize(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = null;
        try {
            // Total bytes still to download, summed over the audioFileSize of every pending row.
            String sql = "SELECT sum(audioFileSize) FROM SongsMasterTemp";
            cursor = sqLiteDatabase.rawQuery(sql, null);
            if (cursor.getCount() <= 0) {
                return 0;
            } else {
                cursor.moveToFirst();
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        return 0;
    }

    /**
     * Clears every pending row but keeps the table; returns false only when the statement throws.
     */
    public boolean deleteTableData(SQLiteDatabase sqLiteDatabase) {
        try {
            String deleteTable = "DELETE FROM  SongsMasterTemp";
            SQLiteStatement statement = sqLiteDatabase.compileStatement(deleteTable);
            statement.execute();
            return true;
        } catch (Exception ignored) {
            return false;
        } finally {
            sqLiteDatabase.close();
        }
    }
}
