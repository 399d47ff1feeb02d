/*
 * Opens songs from the synced main list and checks the song screen. The tests cover the title, the
 * lyrics and their size, moving between songs past ad rows, playing downloaded files with seeking
 * and going on when a track ends, pausing for phone calls, the menu, ads, and downloading a song's
 * audio before it plays. Helpers read the title and the play button's image, click only enabled
 * and shown buttons, read the screen's private player by reflection, and register file paths with
 * ShadowMediaPlayer so it can play them.
 */
package com.elbetra.android.btkmsongs.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetra.android.btkmsongs.AppTest;
import com.elbetra.android.btkmsongs.R;
import com.elbetra.android.btkmsongs.dao.DownloadingFileDAO;
import com.elbetra.android.btkmsongs.dao.SongsMasterDAO;
import com.elbetra.android.btkmsongs.dbHandler.DBHandler;
import com.elbetra.android.btkmsongs.models.BathukammaSongModel;
import com.elbetra.android.btkmsongs.utility.Utility;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

public class DisplaySongTest extends AppTest {

    private static String title(DisplaySongActivity song) {
        return ((TextView) song.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static int image(DisplaySongActivity song) {
        // getCreatedFromResId gives the drawable's resource id, so tests can compare it with
        // R.drawable.btn_play, btn_pause or btn_repeat.
        return shadowOf(((ImageView) song.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks as a tap does: only an enabled, shown button. */
    private static void tap(View button) {
        // checkedPerformClick throws when the view is disabled or not shown, so the test fails
        // instead of clicking a button a user could not tap.
        shadowOf(button).checkedPerformClick();
    }

    private static MediaPlayer player(DisplaySongActivity song) {
        // Reads the field named mp each time, so it returns whichever player the screen holds now,
        // which changes when it goes on to another song.
        return ReflectionHelpers.getField(song, "mp");
    }

    private void playable(String path) {
        // ShadowMediaPlayer only plays data sources registered here. MediaInfo(6000, 0) describes
        // a 6-second track that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /** The main screen after a sync, with songs 1 and 3 downloaded earlier. */
    private MainActivity mainWithDownloads() throws Exception {
        // The first sync fills the database, so the records with ids 1 and 3 exist before their
        // local paths are set.
        syncedMain();
        for (int id : new int[]{1, 3}) {
            BathukammaSongModel song = SongsMasterDAO.getInstance().getSelectedRecordById(id, DBHandler.getReadableDb(app));
            // The temporary file is empty; only its path matters, since ShadowMediaPlayer plays
            // what playable registered for it.
            song.setAudioFileLocal(Files.createTempFile("song" + id, ".wav").toString());
            SongsMasterDAO.getInstance().updateRecordById(song, DBHandler.getWritableDb(app));
            playable(song.getAudioFileLocal());
        }
        // A new main screen is built after the database change, so its rows are read with the
        // local paths set.
        return syncedMain().get();
    }

    @Test
    public void tappingASongShowsItsTitleAndLyricsAtTheStoredSize() throws Exception {
        Utility.setFontSize(app, 22);
        DisplaySongActivity song = openSong(syncedMain().get(), 0).get();
        assertEquals("తొమ్మిది రోజులు", title(song));
        TextView lyrics = song.findViewById(R.id.song_lyrics);
        assertEquals("తొమ్మిది రోజుల సంబరం\nప్రతి ఇంట్లో ఆనందం", lyrics.getText().toString());
        // The lyrics use the size stored through Utility.setFontSize.
        assertEquals(22f, lyrics.getTextSize(), 0.01);
        // A song with no local audio file shows no player footer.
        assertEquals(View.GONE, song.findViewById(R.id.player_footer_bg).getVisibility());
    }

    @Test
    public void songButtonsStepOverAdsAndStopAtTheEnds() throws Exception {
        // Song 11 gets an audio file on the server, which the checks near the end of the list rely
        // on.
        editSong(11, "audioFile", "http://songs-api.example:8080/audio/song5.wav");
        MainActivity main = syncedMain().get();
        DisplaySongActivity first = openSong(main, 0).get();
        assertFalse(first.findViewById(R.id.btnPreviousSong).isEnabled());
        tap(first.findViewById(R.id.btnNextSong));
        assertEquals("పూల పండుగ", title(first));
        // Row 5 is an ad row, so Next from row 4 lands on row 6, and Previous goes back to row 4.
        DisplaySongActivity song = openSong(main, 4).get();
        tap(song.findViewById(R.id.btnNextSong));
        assertEquals("వెన్నెల రాత్రి", title(song));
        tap(song.findViewById(R.id.btnPreviousSong));
        assertEquals("చెరువు గట్టు", title(song));
        // Row 13 is the last row, so its Next Song button is disabled.
        DisplaySongActivity last = openSong(main, 13).get();
        assertFalse(last.findViewById(R.id.btnNextSong).isEnabled());
        // The click is sent directly rather than through tap, so the check does not depend on this
        // player button being enabled or shown. The test expects the screen to stay on the last
        // song.
        last.findViewById(R.id.btnNext).performClick();
        assertEquals("సద్దుల సంబరం", title(last));
        tap(last.findViewById(R.id.btnPreviousSong));
        assertEquals("గౌరమ్మ దీపం", title(last)); // a song with audio
        // Moving back to a song with audio enables both Next buttons again.
        assertTrue(last.findViewById(R.id.btnNext).isEnabled());
        assertTrue(last.findViewById(R.id.btnNextSong).isEnabled());
    }

    @Test
    public void nextOnTheLastSongBeforeAnAdRowStaysOnIt() throws Exception {
        editSong(11, "status", "0");
        editSong(12, "status", "0"); // 10 songs: the list ends with an ad row
        // With ten songs, row 10 is the last song row and the ad row comes after it.
        DisplaySongActivity last = openSong(syncedMain().get(), 10).get();
        // Next must not move onto the trailing ad row. The title checked after Previous shows
        // where the screen really was.
        last.findViewById(R.id.btnNext).performClick();
        tap(last.findViewById(R.id.btnPreviousSong));
        assertEquals("రంగుల ముగ్గు", title(last));
    }

    @Test
    public void downloadedSongPlaysSeeksAndGoesOnToTheNext() throws Exception {
        // Row 1 has a local file, so it starts playing as soon as the screen opens.
        DisplaySongActivity song = openSong(mainWithDownloads(), 1).get();
        assertEquals(View.VISIBLE, song.findViewById(R.id.player_footer_bg).getVisibility());
        MediaPlayer first = player(song);
        assertTrue(first.isPlaying());
        assertEquals(R.drawable.btn_pause, image(song));
        song.findViewById(R.id.btnPlay).performClick();
        assertFalse(player(song).isPlaying());
        assertEquals(R.drawable.btn_play, image(song));
        // Backward from position 0 stays at 0, and Forward then moves to 5000 ms of the 6000 ms
        // track. Each idle lets the player finish the seek.
        song.findViewById(R.id.btnBackward).performClick();
        idle();
        assertEquals(0, player(song).getCurrentPosition());
        song.findViewById(R.id.btnForward).performClick();
        idle();
        assertEquals(5000, player(song).getCurrentPosition());
        song.findViewById(R.id.btnPlay).performClick();
        // Playback resumes at 5000 ms, so 2 s of looper time passes the end. The screen goes on to
        // row 2's song, shows the repeat image, and releases the finished player, which reaches
        // the END state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("తంగేడు పూలు", title(song));
        assertEquals(R.drawable.btn_repeat, image(song));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState()); // released
    }

    @Test
    public void callPausesAndResumesOnlyWhatItPaused() throws Exception {
        DisplaySongActivity song = openSong(mainWithDownloads(), 1).get();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses the player and going idle resumes it. After the user pauses, an off-hook
        // then idle cycle must leave the player paused.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player(song).isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player(song).isPlaying());
        song.findViewById(R.id.btnPlay).performClick();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player(song).isPlaying());
    }

    @Test
    public void menuSharesTheLyricsAndHidesDownloadAll() throws Exception {
        DisplaySongActivity song = openSong(syncedMain().get(), 2).get();
        // The Download All item is hidden on this screen. The share text is the lyrics, a blank
        // line, then the app's share message.
        assertFalse(((Toolbar) song.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_download_all).isVisible());
        shadowOf(song).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(song).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("పసుపు తంగేడు పూలు తెచ్చాం\nపళ్ళెం నిండా పేర్చాం\n\n" + song.getString(R.string.shareAppMsg), share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(song).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(song).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsLoadAndTheScreensGoOnWithoutThem() throws Exception {
        ActivityController<MainActivity> controller = syncedMain();
        MainActivity main = controller.get();
        ActivityController<DisplaySongActivity> song = openSong(main, 2);
        // Cycling the main screen's lifecycle after the song screen has opened must still leave
        // row 5 as a native ad row with its content hidden, and tapping it must start nothing.
        controller.pause().stop().restart().start().resume();
        View adRow = list(main).findViewHolderForAdapterPosition(5).itemView;
        assertTrue(adRow.findViewById(R.id.adViewList2) instanceof NativeExpressAdView);
        assertEquals(View.VISIBLE, adRow.findViewById(R.id.adViewList2).getVisibility());
        assertEquals(View.GONE, adRow.findViewById(R.id.contentLayout).getVisibility());
        adRow.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        View banner = song.get().findViewById(R.id.adViewDisp);
        assertTrue(banner instanceof AdView);
        online(false);
        // Resuming while offline hides the banner ad.
        song.pause().stop().restart().start().resume();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void songWithoutLocalFileIsDownloadedThenPlays() throws Exception {
        // The permission is granted first, so the download starts without a request. The download
        // target is registered as playable before it exists.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = "http://songs-api.example:8080/audio/song3.wav";
        String local = Environment.getExternalStorageDirectory().getPath() + "/Bathukamma/song3.wav";
        playable(local);
        MainActivity main = syncedMain().get();
        DisplaySongActivity song = openSong(main, 6).get();
        // Row 6 has no local file, so opening it shows the "Downloading..." progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Downloading...", shadowOf(progress).getTitle());
        // The download is finished when its queue record for the URL is gone. The wait allows up
        // to 40 s.
        waitFor(() -> DownloadingFileDAO.getInstance().getRecordByUrl(url, DBHandler.getReadableDb(app)) == null);
        assertFalse(progress.isShowing());
        assertEquals(local, SongsMasterDAO.getInstance().getSelectedRecordById(5, DBHandler.getReadableDb(app)).getAudioFileLocal());
        // The local file must match the server's audio byte for byte.
        assertArrayEquals(Files.readAllBytes(STUBS.resolve("audio/song3.wav")), Files.readAllBytes(Path.of(local)));
        assertEquals("వెన్నెల రాత్రి", title(song));
        assertTrue(player(song).isPlaying());
        online(false);
        // Offline, row 1 has no local file, so opening it gives the no-connection toast.
        openSong(main, 1);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }
}
