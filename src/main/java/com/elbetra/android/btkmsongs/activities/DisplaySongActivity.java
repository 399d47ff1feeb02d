/*
 * Shows the lyrics of one song from a list handed over in the intent, with a footer player for
 * songs that have an audio file. setSong is the central step: it fills the title and lyrics,
 * enables or disables the navigation buttons, replaces the MediaPlayer, and clicks play. Play
 * either toggles the local file or starts a storage-permission check and download. When the
 * download succeeds, the database records are updated and refresh reloads the list from the
 * database. A phone-state listener pauses playback during calls, and interstitial and banner ads
 * are loaded and shown around these events.
 */
package com.elbetra.android.btkmsongs.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.elbetra.android.btkmsongs.MyApplication;
import com.elbetra.android.btkmsongs.R;
import com.elbetra.android.btkmsongs.asyncTasks.DownloadFileAsync;
import com.elbetra.android.btkmsongs.constants.MyConstants;
import com.elbetra.android.btkmsongs.dao.DownloadingFileDAO;
import com.elbetra.android.btkmsongs.dao.SongsMasterDAO;
import com.elbetra.android.btkmsongs.dbHandler.DBHandler;
import com.elbetra.android.btkmsongs.listeners.AsyncCallback;
import com.elbetra.android.btkmsongs.models.BathukammaSongModel;
import com.elbetra.android.btkmsongs.models.DownloadFileDTO;
import com.elbetra.android.btkmsongs.utility.DialogManager;
import com.elbetra.android.btkmsongs.utility.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

/**
 * Acting as its own click and completion listener lets one onClick switch serve all seven footer
 * buttons, and lets a finished song step forward through the same next-button code.
 */
public class DisplaySongActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener {

    /**
     * The caller puts a parcelable list of BathukammaSongModel under EXTRA_SONGS_LIST and the
     * starting index under EXTRA_SONG_POS.
     */
    public static final String EXTRA_SONG_POS = "songPos";
    public static final String EXTRA_SONGS_LIST = "songsList";

    private TextView toolbarTitle;
    private TextView songLyrics;
    /**
     * Index into songsArrayDisp of the song on screen; the navigation cases change it before
     * calling setSong, which assigns it again only when it is in range.
     */
    private int songPos;
    /**
     * Begins as a copy of the intent's list; refresh later swaps in a new list read from the
     * database.
     */
    private ArrayList<BathukammaSongModel> songsArrayDisp = new ArrayList<>();
    /**
     * Null when the current song has no local audio file or MediaPlayer.create failed, so each use
     * checks for null first.
     */
    private MediaPlayer mp;
    private ImageView btnPrevious, btnNext, btnPreviousSong, btnNextSong, btnPlay;
    private LinearLayout mediaContainer;
    /**
     * The same object as this, used inside lambdas and the permission helper calls.
     */
    private DisplaySongActivity thisActivity;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialVideoAd;
    /**
     * Set only when a call pauses playback, so the end of a call resumes what the call stopped and
     * not a pause the user made.
     */
    private boolean wasPlaying;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_song);
        thisActivity = this;
        // Both the list and the position are read from these extras, so the intent must carry
        // them.
        Bundle args = getIntent().getExtras();
        ArrayList<BathukammaSongModel> songsArray = args
                .getParcelableArrayList(EXTRA_SONGS_LIST);
        // Copying into the field's own list keeps the intent's list untouched when refresh later
        // replaces songsArrayDisp.
        if (songsArray != null && songsArray.size() > 0) {
            songsArrayDisp.clear();
            songsArrayDisp.addAll(songsArray);
        }

        // getInt returns 0 when the key is missing, so the first entry is shown by default.
        songPos = args.getInt(EXTRA_SONG_POS);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get the ActionBar here to configure the way it behaves.
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true); // show back button
            ab.setDisplayShowTitleEnabled(false);
        }
        toolbarTitle = findViewById(R.id.toolbar_title);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/gautamib.ttf");
        toolbarTitle.setTypeface(font);
        // The interstitial is loaded now so that one may be ready for onResume or for a pause tap.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd .setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();
        // A new ad is requested when the shown one closes, which keeps a loaded ad available for
        // the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
            }
        });
        // init interstitial ad
        mInterstitialVideoAd = new InterstitialAd(this);
        mInterstitialVideoAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewVideoInterstitial();

        songLyrics = findViewById(R.id.song_lyrics);
        Typeface fontLyrics = Typeface.createFromAsset(getAssets(), "fonts/gautami.ttf");
        songLyrics.setTypeface(fontLyrics);
        // Lets the TextView scroll long lyrics itself, without an outer scroll container.
        songLyrics.setMovementMethod(new ScrollingMovementMethod());

        mAdView = findViewById(R.id.adViewDisp);
        AdRequest request = new AdRequest.Builder()
                .addKeyword("telugu")
                .addKeyword("indian")
                .addKeyword("songs")
                .addKeyword("telangana")
                .addKeyword("om")
                .build();
        mAdView.loadAd(request);

        mediaContainer = findViewById(R.id.player_footer_bg);
        btnPlay = findViewById(R.id.btnPlay);
        ImageView btnForward = findViewById(R.id.btnForward);
        ImageView btnBackward = findViewById(R.id.btnBackward);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnNext = findViewById(R.id.btnNext);
        btnPreviousSong = findViewById(R.id.btnPreviousSong);
        btnNextSong = findViewById(R.id.btnNextSong);

        btnPlay.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnBackward.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPreviousSong.setOnClickListener(this);
        btnNextSong.setOnClickListener(this);

        // Get the telephony manager
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //Starts listening for PhoneState changes
        if (manager != null) {
            // Registers the listener declared near the end of the class; onDestroy unregisters it
            // with LISTEN_NONE.
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // getSongNameByPos indexes the list directly, so songPos must be a valid index by this
        // point.
        MyApplication.getInstance().trackEvent("Read lyrics", "Display screen", getSongNameByPos(songPos));
        // Draws the starting song; for a song with audio this also performs a play click.
        setSong(songPos);
    }

    /**
     * Called when the activity will start interacting with the user.
     * At this point your activity is at the top of the activity stack,
     * with user input going to it.
     *
     * Always followed by {@link #onPause}.
     *
     * @see #onPause
     * @see #onStop
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Shows the interstitial whenever one has finished loading, so returning to this screen
        // can bring up an ad.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // hide download menu
        MenuItem downloadAll = menu.findItem(R.id.action_download_all);
        // The download-all action shares the main menu resource but is hidden on this screen.
        downloadAll.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            startActivity(settingsIntent);
        } else if (item.getItemId() == R.id.action_share) {
            MyApplication.getInstance().trackEvent("Share", "Display Screen", getSongNameByPos(songPos));
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            String shareAppMsg = getString(R.string.shareAppMsg);
            // The shared text is the lyrics as currently displayed, then a blank line, then the
            // app's share message.
            sendIntent.putExtra(Intent.EXTRA_TEXT, songLyrics.getText().toString() + "\n\n" + shareAppMsg);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // Every item, handled or not, still passes through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private String getSongNameByPos(int pos) {
        // The English title is the label for analytics events; pos must be a valid index.
        return songsArrayDisp.get(pos).getTitleEn();
    }

    /**
     * An out-of-range pos is ignored and leaves songPos and the views unchanged.
     */
    private void setSong(int pos) {
        if (songsArrayDisp.size() <= pos)
            return;

        songPos = pos;

        toolbarTitle.setText(songsArrayDisp.get(pos).getTitleTe());
        String lyricTe = songsArrayDisp.get(pos).getLyricTe();
        songLyrics.setText(lyricTe);

        // The previous and next buttons are updated for every song, so the first song can't step
        // back and the last can't step forward.
        if (pos == 0) {
            btnPrevious.setEnabled(false);
            btnPreviousSong.setEnabled(false);
        } else {
            btnPrevious.setEnabled(true);
            btnPreviousSong.setEnabled(true);
        }
        // In a list of one song, both this check and the one above are true, so all four
        // navigation buttons are disabled.
        if (pos == songsArrayDisp.size() - 1) {
            btnNext.setEnabled(false);
            btnNextSong.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
            btnNextSong.setEnabled(true);
        }

        // The previous song's player is released before this song's is made.
        if (mp != null) {
            // Releasing the old player first frees it before a new one is created, and stops the
            // old audio when the song changes.
            mp.release();
            mp = null;
        }
        // The remote file name decides whether the footer is visible; the local path decides
        // whether a player exists.
        if (Utility.isValidStr(songsArrayDisp.get(pos).getAudioFile())) {
            if (Utility.isValidStr(songsArrayDisp.get(pos).getAudioFileLocal())) {
                // MediaPlayer.create returns a player that is already prepared, or null if the
                // file cannot be opened, which is why the null check follows.
                mp = MediaPlayer.create(this, Uri.parse(songsArrayDisp.get(pos).getAudioFileLocal()));
                if (mp != null) {
                    mp.setVolume(1.0f, 1.0f);
                    mp.setOnCompletionListener(this);
                }
            } else {
                // No local copy yet, so there is no player; the play click below goes down the
                // download branch of onClick instead.
                mp = null;
            }
            mediaContainer.setVisibility(View.VISIBLE);
            // The icon is reset to play before the click so that playBtnClick, finding the new
            // player stopped, starts it and switches the icon to pause.
            btnPlay.setImageResource(R.drawable.btn_play);

            // The click goes through onClick. A song with a local file starts playing at once. A
            // song without one shows the no-internet toast, asks for storage permission, or starts
            // downloading.
            btnPlay.performClick();
        } else {
            mediaContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the current player between playing and paused. A pause also shows the interstitial
     * if one is loaded.
     */
    private void playBtnClick() {
        if (mp == null)
            return;
        if (mp.isPlaying()) {
            MyApplication.getInstance().trackEvent("Click", "Pause Btn Display Song", getSongNameByPos(songPos));
            mp.pause();
            btnPlay.setImageResource(R.drawable.btn_play);
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        } else {
            MyApplication.getInstance().trackEvent("Click", "Play Btn Display Song", getSongNameByPos(songPos));
            mp.start();
            btnPlay.setImageResource(R.drawable.btn_pause);
        }
    }

    private String getFolderPath() {
        // Downloads go to a Bathukamma folder at the root of external storage.
        return Environment.getExternalStorageDirectory().toString() + File.separator + "Bathukamma";
    }

    /**
     * Replaces the intent's list with every display record from the database, which has no ad
     * entries, and points songPos at the same song in it.
     */
    private void refresh() {
        // The id is read before the list is replaced, because the same index may point to a
        // different entry in the new list.
        long songId = songsArrayDisp.get(songPos).getId();
        songsArrayDisp = SongsMasterDAO.getInstance()
                .getRecordsForDisplay(DBHandler.getReadableDb(this));
        // There is no break, so if ids repeat, the last match wins. If no id matches, songPos
        // keeps its old index, and setSong ignores it when it is out of range.
        for (int i = 0; i < songsArrayDisp.size(); i++) {
            if (songsArrayDisp.get(i).getId() == songId) {
                songPos = i;
            }
        }
        // Rebuilding the song here creates a player from the newly stored local path and
        // auto-plays it.
        setSong(songPos);
    }


    private boolean checkStoragePermission() {
        // for marshmallow android version
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 the permission is granted at install time, so no runtime check is
            // needed.
            return true;
        } else {
            return (ActivityCompat.checkSelfPermission(thisActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * shouldAskPermission true first shows an explanation popup. False, used from the retry
     * dialog, asks straight away. Request code 100 marks a first or rationale-backed ask, and 101
     * marks a later ask whose denial goes straight to the settings dialog.
     */
    private void requestForStoragePermission(boolean shouldAskPermission) {

        // Provide an additional rationale to the user if the permission was not granted
        // and the user would benefit from additional context for the use of the permission
        // EX: Permission should be shown with rationale
        if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            if (shouldAskPermission) {
                DialogManager.showSingleBtnPopup(thisActivity,
                        which -> {
                            // The request is sent only when the popup's callback reports 1.
                            if (which == 1) {
                                ActivityCompat.requestPermissions(thisActivity,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        100);
                            }
                        },
                        getString(R.string.app_name),
                        getString(R.string.storage_permission_msg),
                        getString(R.string.ok));
            } else {
                ActivityCompat.requestPermissions(thisActivity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }
        } else {
            // just for handling once deny option

            if (Utility.isStorageAskFirstTime(thisActivity)) {
                // The first-time flag is cleared before asking, so the next ask without a
                // rationale takes the 101 branch.
                Utility.setStorageAskFirstTime(thisActivity, false);
                ActivityCompat.requestPermissions(thisActivity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            } else {
                // go to settings and ask for permission
                // Write Storage permission has not been granted.
                ActivityCompat.requestPermissions(thisActivity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101);

            }
        }

    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests with any other code are ignored here.
        switch (requestCode) {
            // Code 101 came from an ask without a rationale after the first time, so a denial goes
            // straight to the settings dialog.
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // do download service
                    downloadService();
                } else {
                    // user has deny the permission and check never show again option as well
                    showDialogToOpenSetting();
                }

                break;
            }

            // For code 100, a denial with no rationale available is treated as never-ask-again and
            // opens the settings dialog. Otherwise the user is offered a retry, which asks again
            // with shouldAskPermission false.
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // do download service
                    downloadService();
                } else {

                    // Permission request was denied so check that this permission was
                    // requested with the "Never ask again" option selected, and the user
                    // has not granted the permission previously
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(thisActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // let user to go and Settings and enable permission to use application
                        showDialogToOpenSetting();
                    } else {
                        // ask again
                        DialogManager.showConfirmPopup(thisActivity,
                                which -> {
                                    if (which == 1) {
                                        requestForStoragePermission(false);
                                    }
                                },
                                getString(R.string.alert),
                                getString(R.string.storage_permission_denied),
                                getString(R.string.yes_retry),
                                getString(R.string.no));
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnForward: {
                if (mp == null)
                    break;
                MyApplication.getInstance().trackEvent("Click", "Forward Btn Display Song", getSongNameByPos(songPos));
                // Skips ahead 5000 ms, clamped to the end. Example: position 178000 and duration
                // 180000 give 183000, which is past the end, so it seeks to 180000.
                int currentPosition = mp.getCurrentPosition();
                // check if seekForward time is lesser than song duration
                if (currentPosition + 5000 <= mp.getDuration()) {
                    // forward song
                    mp.seekTo(currentPosition + 5000);
                } else {
                    // forward to end position
                    mp.seekTo(mp.getDuration());
                }
                break;
            }
            case R.id.btnBackward: {
                if (mp == null)
                    break;
                MyApplication.getInstance().trackEvent("Click", "Backward Btn Display Song", getSongNameByPos(songPos));
                // Skips back 5000 ms, clamped to the start. Example: position 3000 gives -2000,
                // which is below zero, so it seeks to 0.
                int currentPosition = mp.getCurrentPosition();
                // check if seekBackward time is greater than 0 sec
                if (currentPosition - 5000 >= 0) {
                    // backward song
                    mp.seekTo(currentPosition - 5000);
                } else {
                    // backward to starting position
                    mp.seekTo(0);
                }
                break;
            }
            // This empty case falls through, so both previous buttons share the code below.
            case R.id.btnPrevious: {
            }
            case R.id.btnPreviousSong: {
                // The current song is paused and its icon reset before moving; setSong then
                // releases this player.
                if (mp != null && mp.isPlaying()) {
                    mp.pause();
                    btnPlay.setImageResource(R.drawable.btn_play);
                }

                // There is no lower-bound check here; this relies on setSong disabling both
                // previous buttons at index 0. Example: songPos 2 and entry 1 not
                // ITEM_TYPE_CONTENT give songPos 0 and setSong(0).
                int possibleNewSongPos = songPos - 1;
                BathukammaSongModel model = songsArrayDisp.get(possibleNewSongPos);
                songPos = possibleNewSongPos;
                if (model.getType() == MyConstants.ITEM_TYPE_CONTENT) {
                    setSong(songPos);
                } else {
                    if (songPos > 0) {
                        --songPos;
                        setSong(songPos);
                    }
                }
                break;
            }
            // Falls through like the previous case, so both next buttons share one body.
            case R.id.btnNext: {
            }

            case R.id.btnNextSong: {
                // Pausing first keeps the icon in step even when no move follows because there is
                // no next entry.
                if (mp != null && mp.isPlaying()) {
                    mp.pause();
                    btnPlay.setImageResource(R.drawable.btn_play);
                }
                // Moves only when a following entry exists. An entry whose type is not 100 is
                // skipped once, but only if another entry follows it. Otherwise songPos goes back
                // to the song shown. Example: size 6, songPos 3, entry 4 not type 100 lands on 5.
                if (songsArrayDisp.size() > songPos + 1) {
                    BathukammaSongModel model = songsArrayDisp.get(songPos + 1);
                    ++songPos ;
                    if (model.getType() == MyConstants.ITEM_TYPE_CONTENT) {
                        setSong(songPos);
                    } else if (songsArrayDisp.size() > songPos + 1) {
                        ++songPos ;
                        setSong(songPos);
                    } else {
                        --songPos ;
                    }
                }
                break;
            }
            case R.id.btnPlay: {
                // Guards against an index beyond the list before the entry is read.
                if (songsArrayDisp.size() <= songPos)
                    return;
                // Having a local file means the player can be toggled. Without one, a download
                // needs both a connection and storage permission.
                if (Utility.isValidStr(songsArrayDisp.get(songPos).getAudioFileLocal())) {
                    playBtnClick();
                } else {
                    if (!Utility.isConnectingToInternet(this)) {
                        DialogManager.showToast(this, getString(R.string.no_internet));
                        break;
                    }
                    if (checkStoragePermission()) {
                        // call download service
                        downloadService();
                    } else {
                        // ask permission
                        requestForStoragePermission(true);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void downloadService() {
        // A download runs only if a pending download record matches the song's remote URL; without
        // a record, nothing happens.
        String downloadFileUrl = songsArrayDisp.get(songPos).getAudioFile();
        DownloadFileDTO downloadFileDTO = DownloadingFileDAO.getInstance()
                .getRecordByUrl(downloadFileUrl, DBHandler.getReadableDb(this));

        if (downloadFileDTO == null) {
            return;
        }
        String folderPath = getFolderPath();
        //check if folder exist
        File folder = new File(folderPath);
        // If the folder cannot be created, the download is abandoned silently.
        if (!folder.exists()) {
            //folder path not exist, make folder path
            if (!folder.mkdirs()) {
                return;
            }
        }

        // The local file name is the part of the URL after its last slash. For example, a URL
        // ending in /songs/abc.mp3 is saved as abc.mp3 inside the Bathukamma folder.
        downloadFileDTO.setAudioFileLocal(folderPath + File.separator + downloadFileDTO
                .getAudioFile().substring(downloadFileDTO.getAudioFile().lastIndexOf('/') + 1));
        new DownloadFileAsync(DisplaySongActivity.this,
                downloadFileDTO,
                true, new AsyncCallback() {
            @Override
            public void onSuccess(DownloadFileDTO fileDTO) {
                // update song model if present
                BathukammaSongModel songModel = SongsMasterDAO.getInstance()
                        .getSelectedRecordById(fileDTO.getId(), DBHandler.getReadableDb(DisplaySongActivity.this));

                if (songModel != null) {
                    songModel.setAudioFileLocal(fileDTO.getAudioFileLocal());
                    // update local audio file
                    SongsMasterDAO.getInstance().updateRecordById(songModel,
                            DBHandler.getWritableDb(DisplaySongActivity.this));
                }

                // delete download file record
                DownloadingFileDAO.getInstance()
                        .deleteRecordById(fileDTO.get_id(), DBHandler.getWritableDb(DisplaySongActivity.this));

                // refresh UI

                refresh();
            }

            @Override
            public void onFailure(DownloadFileDTO fileDTO) {
                DialogManager.showToast(DisplaySongActivity.this, "Failed to download songs");
            }
        }).execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplied on every start so that a size changed in the settings screen shows when the
        // user returns.
        songLyrics.setTextSize(Utility.getFontSize(this));

        // The banner is hidden when the device reports no connection at start.
        if (!Utility.isConnectingToInternet(this) && mAdView != null) {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After the repeat icon is set, the next-button click below moves to the following content
        // entry. At the last song, the next case finds no following entry, so the song and icon
        // stay.
        if (btnPlay != null)
            btnPlay.setImageResource(R.drawable.btn_repeat);

        MyApplication.getInstance().trackEvent("Song Complete", "Display screen", getSongNameByPos(songPos));

        if (songPos < songsArrayDisp.size()) {
            // call next song
            btnNext.performClick();
        }
    }

    @Override
    public void onDestroy() {
        // Releasing the player and unregistering the call listener stops calls from reaching this
        // activity's player after it is destroyed.
        if (mp != null) {
            mp.release();
        }
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Stops listening for PhoneState changes
        if (manager != null) {
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    // Listen to incoming phone calls
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing and off-hook both pause the song and record wasPlaying. Idle resumes
            // playback only when that flag is set, then clears it.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                //Incoming call: Pause music
                if (mp == null)
                    return;
                if (mp.isPlaying()) {
                    mp.pause();
                    wasPlaying = true;
                    btnPlay.setImageResource(R.drawable.btn_play);
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                //Not in call: Play music
                if (mp != null && wasPlaying) {
                    mp.start();
                    wasPlaying = false;
                    btnPlay.setImageResource(R.drawable.btn_pause);
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                //A call is dialing, active or on hold
                if (mp == null)
                    return;
                if (mp.isPlaying()) {
                    mp.pause();
                    wasPlaying = true;
                    btnPlay.setImageResource(R.drawable.btn_play);
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Request a new interstitial ad to be loaded
     * */
    private void requestNewInterstitial() {
        // Unlike the banner request, these interstitial requests carry no keywords.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void requestNewVideoInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialVideoAd.loadAd(adRequest);
    }
}
