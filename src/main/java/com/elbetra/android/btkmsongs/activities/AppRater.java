/*
 * Counts app launches in this app's private "AppRater" preferences and asks for a rating once at
 * least seven launches are counted and three days have passed since the first one. app_launched is
 * the entry point: it adds one to the count, stores the first-launch time only once, then hands
 * over to showRateDialog when both limits are met. The dialog's buttons write back to the same
 * preferences. "Rate now" and "never" set a flag that makes every later app_launched return at
 * once, while "later" sets the count back to zero so seven more launches are needed.
 */
package com.elbetra.android.btkmsongs.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.elbetra.android.btkmsongs.R;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days.
 */
public class AppRater {

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final String PREFS = "AppRater";

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Once the flag is set, the count and the first-launch time stop changing too, because
        // nothing below runs.
        if (prefs.getBoolean("dontShowAgain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // The count includes the current launch: with nothing stored yet, the first call saves 1.
        long launchCount = prefs.getLong("launchCount", 0) + 1;
        editor.putLong("launchCount", launchCount);
        long firstLaunch = prefs.getLong("firstLaunch", 0);
        // Zero means no time was stored yet, so the timestamp is written only on the first counted
        // launch and the day window runs from there.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong("firstLaunch", firstLaunch);
        }
        editor.apply();
        // Example: if the first launch was at time T, the seventh launch shows the dialog only
        // after T + 259,200,000 ms (three days). The 24L keeps the product in long arithmetic.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(Context context, SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    // The flag is written before the store page is started, so the prompt does not
                    // come back after a rating.
                    prefs.edit().putBoolean("dontShowAgain", true).apply();
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                })
                .setNeutralButton(R.string.rate_later, (dialog, which) -> prefs.edit().putLong("launchCount", 0).apply())
                .setNegativeButton(R.string.rate_never, (dialog, which) -> prefs.edit().putBoolean("dontShowAgain", true).apply())
                .show();
    }
}
