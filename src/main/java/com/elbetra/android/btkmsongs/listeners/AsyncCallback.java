package com.elbetra.android.btkmsongs.listeners;

import com.elbetra.android.btkmsongs.models.DownloadFileDTO;

/**
 * Callback for the file download task
 *
 */
public interface AsyncCallback {

    /**
     * Receives the same DTO passed in, once the download succeeds.
     */
    void onSuccess(DownloadFileDTO dto);
    /**
     * Receives the DTO when the download does not succeed.
     */
    void onFailure(DownloadFileDTO dto);

}
