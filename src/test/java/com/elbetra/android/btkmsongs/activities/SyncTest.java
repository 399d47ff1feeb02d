/*
 * Drives MainActivity's sync against the local song server. The first sync stores every song and
 * lists them with ad rows. A later sync sends the last update time, so only newer edits come back,
 * and their status values delete, update or queue a download. Each kind of failure shows its own
 * toast. Background work is awaited with waitFor, polling a condition, instead of fixed delays.
 */
package com.elbetra.android.btkmsongs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.android.btkmsongs.AppTest;
import com.elbetra.android.btkmsongs.R;
import com.elbetra.android.btkmsongs.dao.DownloadingFileDAO;
import com.elbetra.android.btkmsongs.dao.SongsMasterDAO;
import com.elbetra.android.btkmsongs.dbHandler.DBHandler;
import com.elbetra.android.btkmsongs.models.BathukammaSongModel;
import com.elbetra.android.btkmsongs.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class SyncTest extends AppTest {

    /**
     * Reads only the RecyclerView's attached children, so the result is the rows laid out on
     * screen, not the whole adapter.
     */
    private List<String> rows(MainActivity main) {
        RecyclerView list = list(main);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts as "ad" when its ad view is visible. Otherwise it is taken by its first
            // title.
            rows.add(row.findViewById(R.id.adViewList2).getVisibility() == View.VISIBLE ? "ad"
                    : ((android.widget.TextView) row.findViewById(R.id.song_title_1)).getText().toString());
        }
        return rows;
    }

    private ArrayList<BathukammaSongModel> stored() {
        // Reads through the same DAO query the list uses, so counts match what can be shown.
        return SongsMasterDAO.getInstance().getRecordsForDisplay(DBHandler.getReadableDb(app));
    }

    @Test
    public void firstSyncStoresSongsAndListsThemWithAdRows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first dialog shown is the sync progress dialog, a plain Dialog rather than a
        // subclass. Its hiding is the sign that the sync has ended.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertEquals(Dialog.class, progress.getClass());
        waitFor(() -> !progress.isShowing());
        assertEquals(12, stored().size());
        assertTrue(stored().get(0).isFev());
        List<String> rows = rows(main);
        // Twelve songs become 14 rows, with ads at positions 5 and 11. Positions 0–4 are songs, 5
        // is an ad, 6–10 are songs, 11 is an ad, and 12–13 are songs.
        assertEquals(14, rows.size());
        assertEquals("తొమ్మిది రోజులు", rows.get(0)); // the favourite first, then by priority
        assertEquals("పూల పండుగ", rows.get(1));
        assertEquals("ad", rows.get(5));
        assertEquals("ad", rows.get(11));
        // The stored last update time comes from the sync response's datetime, the newest
        // updatedOn in the data.
        assertEquals("2026-10-12 10:00:00", Utility.getLastUpdatedTime(app));
        assertEquals(View.GONE, main.findViewById(R.id.noDataLayout).getVisibility());
    }

    @Test
    public void laterSyncSendsLastUpdateAndAppliesStatuses() throws Exception {
        syncedMain();
        // Status 0 removes song 2. Each edit gets a newer updatedOn so the next sync sends it
        // back.
        editSong(2, "status", "0");
        editSong(2, "updatedOn", "2026-11-01 10:00:00");
        editSong(4, "titleTe", "కొత్త పేరు");
        editSong(4, "updatedOn", "2026-11-01 10:00:00");
        // Status 2 with a new audio URL must leave a download record for that URL.
        editSong(1, "status", "2");
        editSong(1, "audioFile", "http://songs-api.example:8080/audio/song5.wav");
        editSong(1, "updatedOn", "2026-11-01 10:00:00");
        // Song 6 keeps its old updatedOn, so its new title is never sent, and its old title stays
        // listed.
        editSong(6, "titleTe", "not sent, as it is older than the last update");
        // Clearing the shown dialogs lets the final assertion see only this sync's dialogs: a
        // later sync shows no progress dialog.
        ShadowDialog.reset();
        MainActivity main = syncedMain().get();
        // 11 is the 12 songs minus song 2, deleted by status 0.
        waitFor(() -> stored().size() == 11);
        List<String> rows = rows(main);
        assertFalse(rows.contains("తంగేడు పూలు"));
        assertTrue(rows.contains("కొత్త పేరు"));
        assertTrue(rows.contains("బంతి పూల మాల"));
        assertNotNull(DownloadingFileDAO.getInstance().getRecordByUrl("http://songs-api.example:8080/audio/song5.wav", DBHandler.getReadableDb(app)));
        assertEquals("2026-11-01 10:00:00", Utility.getLastUpdatedTime(app));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog.getClass() == Dialog.class));
    }

    @Test
    public void serverMessageShownWhenSyncFails() throws Exception {
        // Unparseable data makes the server reply with its error code and message, and the app
        // shows that message as a toast.
        java.nio.file.Files.writeString(data, "not json");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The songs data can't be read"));
    }

    @Test
    public void unreachableServerShowsNoInternet() throws Exception {
        // With nothing listening, the connection is refused, which the app reports as no internet.
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void silentServerShowsConnectionTimeout() throws Exception {
        server.stop();
        // This bare socket on the server's host and port accepts connections through its backlog
        // but never answers, so the request times out. The try block keeps it open until the toast
        // appears.
        try (ServerSocket silent = new ServerSocket(8080, 50, java.net.InetAddress.getByName("songs-api.example"))) {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> ShadowToast.getLatestToast() != null);
        }
        assertEquals("Connection timeout, please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyListShowsNoDataAndTryAgainSyncs() throws Exception {
        // Offline at start, no sync runs and the empty list shows the no-data layout. Try again
        // while offline only toasts; once online, the same button syncs, fills 14 rows and shows
        // the download-all menu item.
        online(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View noData = main.findViewById(R.id.noDataLayout);
        assertEquals(View.VISIBLE, noData.getVisibility());
        main.findViewById(R.id.tryAgain).performClick();
        assertEquals("Please check your network connection.", ShadowToast.getTextOfLatestToast());
        online(true);
        main.findViewById(R.id.tryAgain).performClick();
        waitFor(() -> noData.getVisibility() == View.GONE);
        assertEquals(14, rows(main).size());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_download_all).isVisible());
    }
}
