/*
 * Tests how song audio is fetched after a sync. It covers the prompt offering to download
 * everything, remembering the yes or no answer, scheduling job 1000, and the two services that
 * work through the download queue. Each download path ends in assertAllDownloaded, which compares
 * every saved file byte for byte with the server's audio folder and expects an empty queue.
 * syncDeletingSong10 deletes a queued song between queuing and downloading, so the files left to
 * expect are those of songs 1, 3, 5 and 7.
 */
package com.elbetra.android.btkmsongs.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.elbetra.android.btkmsongs.AppTest;
import com.elbetra.android.btkmsongs.R;
import com.elbetra.android.btkmsongs.activities.MainActivity;
import com.elbetra.android.btkmsongs.dao.SongsMasterDAO;
import com.elbetra.android.btkmsongs.dbHandler.DBHandler;
import com.elbetra.android.btkmsongs.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

public class DownloadTest extends AppTest {

    private JobScheduler jobs() {
        // Robolectric's JobScheduler keeps scheduled jobs, so getPendingJob(1000) shows whether
        // the download job was queued.
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Each given song's file holds the served bytes, its record points at it, the queue is empty. */
    private void assertAllDownloaded(int... ids) throws Exception {
        Path folder = Path.of(Environment.getExternalStorageDirectory().getPath(), "Bathukamma");
        for (int id : ids) {
            String local = SongsMasterDAO.getInstance().getSelectedRecordById(id, DBHandler.getReadableDb(app)).getAudioFileLocal();
            // Each file must sit directly in the Bathukamma folder at the external storage root.
            assertEquals(folder.toFile().getAbsolutePath(), Path.of(local).getParent().toString());
            // The expected bytes are the server's audio file with the same file name.
            assertArrayEquals(Files.readAllBytes(STUBS.resolve("audio").resolve(Path.of(local).getFileName())), Files.readAllBytes(Path.of(local)));
        }
        assertEquals(0, queued());
    }

    /** A later sync deletes song 10, whose file is queued. */
    private void syncDeletingSong10() throws Exception {
        // Status 0 with a newer updatedOn makes the next sync delete song 10. Waiting until its
        // record is gone ensures the download then meets a queue entry whose song no longer
        // exists.
        editSong(10, "status", "0");
        editSong(10, "updatedOn", "2026-11-01 10:00:00");
        syncedMain();
        waitFor(() -> SongsMasterDAO.getInstance().getSelectedRecordById(10, DBHandler.getReadableDb(app)) == null);
    }

    @Test
    public void promptYesDownloadsAllInTheBackground() throws Exception {
        // The write permission is granted so the download can save to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = syncedMain().get();
        waitFor(() -> alert() != null);
        // The stated total is the size of all queued files, shown in KB.
        assertEquals("Do you want to download all the songs in background\nTotal size is 235 KB", message(alert()));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_download_all).isVisible());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Let the click's work finish before the job is looked up.
        idle();
        assertNotNull(jobs().getPendingJob(1000));
        syncDeletingSong10();
        DownloadJobIntentService service = Robolectric.buildService(DownloadJobIntentService.class).create().get();
        // The work runs on a worker thread, as the job does, and ends once every file is in.
        Thread work = new Thread(() -> service.onHandleWork(new Intent(main, DownloadJobIntentService.class)));
        work.start();
        waitFor(() -> !work.isAlive());
        // Song 10 is absent, as its record was deleted before the work ran.
        assertAllDownloaded(1, 3, 5, 7);
        idle();
        // With nothing left to download, the download-all item is hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.action_download_all).isVisible());
    }

    @Test
    public void promptAnswersAreRemembered() throws Exception {
        syncedMain();
        waitFor(() -> alert() != null);
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative answer is stored as download flag 2.
        assertEquals(2, Utility.getDownloadFlag(app));
        ShadowDialog.reset();
        editSong(2, "updatedOn", "2026-11-01 10:00:00");
        syncedMain();
        // No dialog will appear this time, so the test waits for the stored update time to change
        // instead.
        waitFor(() -> Utility.getLastUpdatedTime(app).equals("2026-11-01 10:00:00"));
        // With flag 2, the later sync neither asks again nor schedules the job.
        assertNull(alert());
        assertNull(jobs().getPendingJob(1000));
        // Flag 1 makes the next sync schedule the job without asking.
        Utility.setDownloadFlag(app, 1);
        syncedMain();
        waitFor(() -> jobs().getPendingJob(1000) != null);
        assertNull(alert());
    }

    @Test
    public void downloadFileServiceFetchesEveryQueuedFile() throws Exception {
        syncedMain();
        waitFor(() -> alert() != null);
        syncDeletingSong10();
        // Its worker thread reads the queue, and the service stops itself once every file is in.
        DownloadFileService service = Robolectric.buildService(DownloadFileService.class, new Intent(app, DownloadFileService.class)).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertAllDownloaded(1, 3, 5, 7);
    }
}
