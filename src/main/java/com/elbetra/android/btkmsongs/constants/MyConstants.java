/*
 * Shared app constants: the server base URL, the preferences file name, list item types, request
 * and download result codes, theme ids and a broadcast action name. Several groups reuse the
 * values 100 and 101, so compare codes only within their own group.
 */
package com.elbetra.android.btkmsongs.constants;

public class MyConstants {

    public static final String BASE_URL = "http://songs-api.example:8080/";
    public static final String SHARED_PREFERENCE = "BathukammaSongs";
    public static final int ITEM_TYPE_CONTENT = 100;
    public static final int ITEM_TYPE_AD = 101;
    public static final int RESP_CODE_SUCCESS = 100;
    public static final int RESPONSE_SUCCESS = 100;
    public static final int RESPONSE_FAILED = 101;
    public static final int RESPONSE_IOE = 102;
    public static final int RESPONSE_OFME = 103;
    public static final int RESPONSE_MURLE = 104;
    public static final int THEME_DARK = 100;
    public static final int THEME_LIGHT = 101;
    public static final String ACTION_DOWNLOAD_COMPLETE = "ACTION_DOWNLOAD_COMPLETE";
}
