/*
 * Carries one pending download: two long ids, the remote audio path, the local target path, a size
 * and a result code. The download services take the first pending record, derive the local path
 * from the last segment of the remote path, and after a successful download use id to find the
 * song and _id to delete the pending row.
 */
package com.elbetra.android.btkmsongs.models;

import com.elbetra.android.btkmsongs.dto.DTO;

public class DownloadFileDTO implements DTO {

    /**
     * Key of the pending-download row, used when deleting it; id instead identifies the song.
     */
    private long _id;
    private long id;
    private String audioFile;
    private String audioFileLocal;
    private int audioFileSize;
    private int resultCode;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public String getAudioFileLocal() {
        return audioFileLocal;
    }

    public void setAudioFileLocal(String audioFileLocal) {
        this.audioFileLocal = audioFileLocal;
    }

    public int getAudioFileSize() {
        return audioFileSize;
    }

    public void setAudioFileSize(int audioFileSize) {
        this.audioFileSize = audioFileSize;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
