/*
 * Runs AppRater by building the main screen repeatedly with the network off. The stored
 * first-launch time is moved back so the three-day rule can be met without waiting. The tests
 * check when the rating dialog appears and what each of its buttons does to later launches.
 */
package com.elbetra.android.btkmsongs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.elbetra.android.btkmsongs.AppTest;
import com.elbetra.android.btkmsongs.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AppRaterTest extends AppTest {

    /** Opens the main screen the given number of times; the dialog of the last one, if any. */
    private AlertDialog launch(int times) {
        // The dialog record is reset so that alert() returns null when this batch of launches
        // showed nothing, rather than a dialog from an earlier batch.
        ShadowDialog.reset();
        for (int i = 0; i < times; i++) {
            Robolectric.buildActivity(MainActivity.class).setup();
        }
        return alert();
    }

    private void firstLaunchDaysAgo(int days) {
        // Example: four days is 345,600,000 ms before now, which is past the three-day limit. The
        // value is stored with commit, so it is written before the next launch reads it.
        app.getSharedPreferences("AppRater", Context.MODE_PRIVATE).edit()
                .putLong("firstLaunch", System.currentTimeMillis() - days * 24L * 60 * 60 * 1000).commit();
    }

    @Test
    public void rateDialogComesAfterEnoughLaunchesAndDays() {
        online(false);
        // Seven launches reach the count, but the first launch is just now, so no dialog is shown.
        assertNull(launch(7));
        firstLaunchDaysAgo(4);
        // The eighth launch, with the first launch now four days back, meets both limits.
        AlertDialog dialog = launch(1);
        assertEquals(app.getString(R.string.rate_message), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // "Later" set the count to zero, so launches one to six show nothing and the next one
        // shows the dialog again.
        assertNull(launch(6));
        dialog = launch(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.elbetra.android.btkmsongs", store.getDataString());
        // "Rate now" set the never-again flag, so eight more launches stay silent.
        assertNull(launch(8));
    }

    @Test
    public void neverStopsTheDialog() {
        online(false);
        firstLaunchDaysAgo(4);
        // The first-launch time is set before any launch, so the seventh launch already meets both
        // limits.
        launch(7).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(launch(8));
    }
}
