/*
 * Generic record operations on DTO objects, where each call is given the SQLiteDatabase it should
 * work against.
 */
package com.elbetra.android.btkmsongs.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elbetra.android.btkmsongs.dto.DTO;

import java.util.List;

interface DAO {

    String insert(DTO object, SQLiteDatabase sqLiteDatabase);

    List<DTO> getRecords(SQLiteDatabase sqLiteDatabase);

    boolean update(DTO object, SQLiteDatabase sqLiteDatabase);

    boolean delete(DTO object, SQLiteDatabase sqLiteDatabase);

}
