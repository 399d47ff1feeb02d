/*
 * Response holding the song models in result, alongside whatever CommonResponse provides.
 */
package com.elbetra.android.btkmsongs.models;

import java.util.ArrayList;

public class SongsMasterResponse extends CommonResponse {

    private ArrayList<BathukammaSongModel> result;

    public ArrayList<BathukammaSongModel> getResult() {
        return result;
    }

    public void setResult(ArrayList<BathukammaSongModel> result) {
        this.result = result;
    }
}
