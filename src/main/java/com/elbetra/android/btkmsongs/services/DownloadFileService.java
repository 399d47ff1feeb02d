package com.elbetra.android.btkmsongs.services;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;

import com.elbetra.android.btkmsongs.asyncTasks.DownloadFileAsync;
import com.elbetra.android.btkmsongs.constants.MyConstants;
import com.elbetra.android.btkmsongs.dao.DownloadingFileDAO;
import com.elbetra.android.btkmsongs.dao.SongsMasterDAO;
import com.elbetra.android.btkmsongs.dbHandler.DBHandler;
import com.elbetra.android.btkmsongs.listeners.AsyncCallback;
import com.elbetra.android.btkmsongs.models.BathukammaSongModel;
import com.elbetra.android.btkmsongs.models.DownloadFileDTO;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Downloads the pending song files one after another.
 *
 */
public class DownloadFileService extends IntentService {

    /**
     * Counted down once no pending file is left or a download fails, so the work ends only then.
     */
    private CountDownLatch downloadsDone;

    /**
     * IntentService names its worker thread after this value. The system creates the service
     * through the no-argument constructor below.
     */
    public DownloadFileService(String name) {
        super(name);
    }

    public DownloadFileService() {
        super("Download Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Now download the file. The downloads go on through callbacks, so this waits for them
        // to end before the service stops itself.
        downloadsDone = new CountDownLatch(1);
        initDownload();
        try {
            downloadsDone.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads only the first pending record. On success it calls itself again and re-reads the
     * list, so rows deleted meanwhile are not picked up again. When the list is null or empty, or
     * a download fails, it ends the wait in the work method.
     */
    private void initDownload() {
        List<DownloadFileDTO> downloadingSongList = DownloadingFileDAO.getInstance().getRecordsForList(DBHandler.getReadableDb(this));
        if((downloadingSongList != null) && (! downloadingSongList.isEmpty())) {
            // Get file
            DownloadFileDTO dto = downloadingSongList.get(0);

            // 1. Check if the folder of the app is existing on the storage or not
            String path = getFolderPath(this);
            File dir = new File(path);

            // mkdirs also creates any missing parent folders.
            if(! dir.exists()) {
                dir.mkdirs();
            }

            // Now set the file path
            path = path + File.separator + dto.getAudioFile().substring(dto.getAudioFile().lastIndexOf('/') + 1);
            // The local name is the remote path after its last '/', e.g. "a/b/song.mp3" becomes
            // "<folder>/song.mp3". With no '/', the whole string is used.
            dto.setAudioFileLocal(path);

            DownloadFileAsync downloadFileAsync = new DownloadFileAsync(null, dto, false, new AsyncCallback() {
                @Override
                public void onSuccess(DownloadFileDTO dto) {
                    // Now update the masters table to point to the file
                    // 1. Get the Song by its ID
                    BathukammaSongModel detailModel = SongsMasterDAO.getInstance().getSelectedRecordById(dto.getId(), DBHandler.getReadableDb(DownloadFileService.this));
                    // If the song is no longer in the master table, only the pending row is
                    // deleted.
                    if (detailModel != null) {
                        detailModel.setAudioFileLocal(dto.getAudioFileLocal());

                        // update master with local file
                        SongsMasterDAO.getInstance().updateRecordById(detailModel, DBHandler.getWritableDb(DownloadFileService.this));
                    }

                    // Delete the data from downloadFile table
                    DownloadingFileDAO.getInstance().deleteRecordById(dto.get_id(), DBHandler.getWritableDb(DownloadFileService.this));

                    // Broadcast that a new file is available
                    Intent intent = new Intent();
                    // Receivers must register for this exact action string to hear about finished
                    // downloads.
                    intent.setAction(MyConstants.ACTION_DOWNLOAD_COMPLETE);
                    sendBroadcast(intent);

                    // Continue with the pending files
                    initDownload();
                }

                @Override
                public void onFailure(DownloadFileDTO dto) {
                    downloadsDone.countDown();
                }
            });
            downloadFileAsync.execute();
        } else {
            downloadsDone.countDown();
        }
    }

    private String getFolderPath(ContextWrapper contextWrapper) {
        // Files are stored in a "Bathukamma" folder at the root of external storage.
        return Environment.getExternalStorageDirectory().toString() +
                File.separator + "Bathukamma";
    }
}
