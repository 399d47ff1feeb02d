package com.elbetra.android.btkmsongs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.android.btkmsongs.activities.DisplaySongActivity;
import com.elbetra.android.btkmsongs.activities.MainActivity;
import com.elbetra.android.btkmsongs.constants.MyConstants;
import com.elbetra.android.btkmsongs.dao.DownloadingFileDAO;
import com.elbetra.android.btkmsongs.dbHandler.DBHandler;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import stubs.SongServer;

/** Runs the app on Robolectric against the song server stand-in, fed from a copy of its data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final Path STUBS = Path.of(System.getProperty("stubs.dir", "stubs"));
    protected final Application app = RuntimeEnvironment.getApplication();
    protected Path data;
    protected SongServer server;

    @Before
    public void startServer() throws Exception {
        // The app keeps its database helper for the life of the process: each test gets a new one,
        // as each test gets a new application.
        ReflectionHelpers.setStaticField(DBHandler.class, "dbHandler", null);
        // JobIntentService keeps the job scheduler of the first test's application.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        data = Files.createTempFile("songs", ".json");
        Files.copy(STUBS.resolve("songs.json"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = new SongServer(MyConstants.BASE_URL, data, STUBS.resolve("audio"));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; 40 s at most (the app's timeout is 30 s). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    protected void online(boolean online) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** Changes one field of one song in the server's data. */
    protected void editSong(int id, String field, String value) throws Exception {
        JsonArray songs = new Gson().fromJson(Files.readString(data), JsonArray.class);
        for (JsonElement song : songs) {
            if (song.getAsJsonObject().get("id").getAsInt() == id) {
                song.getAsJsonObject().addProperty(field, value);
            }
        }
        Files.writeString(data, new Gson().toJson(songs));
    }

    /** The main screen after its sync has filled the list. */
    protected ActivityController<MainActivity> syncedMain() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return main;
    }

    /** The main list, laid out tall enough to hold a view for every row. */
    protected static RecyclerView list(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        return list;
    }

    /** Taps a row of the main list and builds the song screen it starts. */
    protected ActivityController<DisplaySongActivity> openSong(MainActivity main, int row) {
        list(main).findViewHolderForAdapterPosition(row).itemView.performClick();
        return Robolectric.buildActivity(DisplaySongActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    protected int queued() {
        return DownloadingFileDAO.getInstance().isDataAvailable(DBHandler.getReadableDb(app));
    }

    protected static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
