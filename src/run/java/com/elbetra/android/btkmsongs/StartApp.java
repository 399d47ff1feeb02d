/*
 * Starts the song server on the stubs data and launches the splash screen under Robolectric, as
 * the launcher would. It then builds the main screen from the intent the splash screen starts,
 * waits until the list fills or a toast appears, and prints what the screen shows. print lays the
 * list out tall enough to hold every row and reports song rows, ad rows, the no-data text, the
 * latest toast and any alert dialog still showing. The server is stopped in finally, so it is
 * released even when a step throws.
 */
package com.elbetra.android.btkmsongs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.android.btkmsongs.activities.MainActivity;
import com.elbetra.android.btkmsongs.activities.SplashScreenActivity;
import com.elbetra.android.btkmsongs.constants.MyConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.time.Duration;

import stubs.SongServer;

/**
 * The start: runs the app on Robolectric (the device stand-in) against the song server stand-in
 * in stubs/, the way a user starts it from the launcher, and prints what the main screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The stubs.dir system property can point at another data directory. The default "stubs"
        // is resolved against the working directory.
        Path stubs = Path.of(System.getProperty("stubs.dir", "stubs"));
        SongServer server = new SongServer(MyConstants.BASE_URL, stubs.resolve("songs.json"), stubs.resolve("audio"));
        server.start();
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            System.out.println("Splash screen shown");
            // idleFor moves the looper's clock forward by 2 s, so the splash screen's delayed
            // start runs without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("After 2 s: splash finished = " + splash.isFinishing() + ", opens " + next.getComponent().getShortClassName());
            // Building from the recorded intent gives the main screen the same component and
            // extras the splash screen sent.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            RecyclerView list = main.findViewById(R.id.recycler_view);
            // Results reach the main looper from other threads, so the loop sleeps in real time
            // and idles the looper to deliver them. It stops at the first row, at the first toast,
            // or after 15 s.
            long end = System.currentTimeMillis() + 15000;
            while (list.getAdapter().getItemCount() == 0 && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // One more idle runs callbacks posted after the loop's last check.
            shadowOf(Looper.getMainLooper()).idle();
            print(main, list);
        } finally {
            server.stop();
        }
    }

    private static void print(MainActivity main, RecyclerView list) {
        System.out.println("== Main screen: " + ((TextView) main.findViewById(R.id.toolbar_title)).getText() + " ==");
        // An exact 1080 by 100000 size lets the RecyclerView create a child view for every row
        // rather than only for the rows that fit one screen, so the loop below sees them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row whose content layout is not visible is treated as an ad row.
            if (row.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE) {
                System.out.println(((TextView) row.findViewById(R.id.song_number)).getText() + ". "
                        + ((TextView) row.findViewById(R.id.song_title_1)).getText());
            } else {
                System.out.println("   [ad]");
            }
        }
        if (main.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE) {
            System.out.println("(no data) " + ((TextView) main.findViewById(R.id.tryAgain)).getText());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already have been dismissed, so it is printed only while it is
        // still showing.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("Dialog: " + message.getText());
        }
    }
}
