package com.elbetra.android.btkmsongs.models;

/**
 * Fields every server response carries; filled by Gson from the JSON.
 */
public class CommonResponse {

    private int successCode;
    private String message;
    private String datetime;

    public int getSuccessCode() {
        return successCode;
    }

    public String getMessage() {
        return message;
    }

    public String getDatetime() {
        return datetime;
    }
}
