package com.elbetra.android.btkmsongs.apiInterfaces;

import com.elbetra.android.btkmsongs.models.SongsMasterResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface APICommonInterface {

    @FormUrlEncoded//These are Form Paramaters
    @POST("/api/songs/syncBtkmSongs")
    //Headers, Paths and Parameters serve specific purposes, but in essence, they all contribute in sending various types of data to your REST API.
    // Similarly, the Body purpose is to send a string (form parameters, XML, File, JSON Object) to the HTTP request
    Call<SongsMasterResponse> getAllMasterSongs(@Field("lastUpdatedOn") String lastUpdatedOn);

}
