/*
 * Tests the settings screen under Robolectric. Moving the font seek bar resizes the sample text at
 * once, but the size is stored only when tracking stops, and the main song list then draws titles
 * at that size. Choosing a theme radio button stores a code, and activities created afterwards
 * take a light or dark theme from it. Leaving by back or by the toolbar home item finishes the
 * screen with RESULT_OK. Each test builds its own SettingsActivity with setup(), which runs
 * create, start and resume.
 */
package com.elbetra.android.btkmsongs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elbetra.android.btkmsongs.AppTest;
import com.elbetra.android.btkmsongs.R;
import com.elbetra.android.btkmsongs.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {

    /**
     * Resolves isLightTheme on the activity's current theme, following references. A boolean
     * attribute comes back in data as non-zero for true, so this reports whether the activity was
     * actually given a light theme.
     */
    private static boolean light(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void fontSizeIsPreviewedThenSavedOnReleaseAndUsedByTheList() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SeekBar seekBar = settings.findViewById(R.id.fontSeekBar);
        // The assertions fit a size of progress plus 10: the default progress 6 matches the stored
        // size 16, and progress 14 previews 24. At Robolectric's default density, pixel text size
        // equals the sp value.
        assertEquals(6, seekBar.getProgress());
        seekBar.setProgress(14);
        assertEquals(24f, ((TextView) settings.findViewById(R.id.fontText)).getTextSize(), 0.01);
        // Setting the progress from code fires only onProgressChanged, so the stored size is still
        // the old 16 here.
        assertEquals(16, Utility.getFontSize(app));
        // Calling the registered listener's onStopTrackingTouch stands for the finger lifting,
        // which is the step that stores the size.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(24, Utility.getFontSize(app));
        // The first row of the main list after a sync must be drawn at the newly stored size.
        TextView title = list(syncedMain().get()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.song_title_1);
        assertEquals(24f, title.getTextSize(), 0.01);
    }

    @Test
    public void themeChoiceIsStoredAndAppliedToScreens() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioGroup themes = settings.findViewById(R.id.radioGroupTheme);
        // Dark is the default selection, and the settings screen itself is dark.
        assertEquals(R.id.radioDark, themes.getCheckedRadioButtonId());
        assertEquals(false, light(settings));
        settings.findViewById(R.id.radioLight).performClick();
        // A click on light stores code 101, and a dark click stores 100. A MainActivity built
        // afterwards resolves light, so every screen reads the stored code when it is created.
        assertEquals(101, Utility.getTheme(app));
        assertTrue(light(Robolectric.buildActivity(MainActivity.class).setup().get()));
        settings.findViewById(R.id.radioDark).performClick();
        assertEquals(100, Utility.getTheme(app));
        assertEquals(false, light(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
    }

    @Test
    public void backAndUpLeaveWithResultOk() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Both exits must set RESULT_OK before finishing, so a fresh activity is used for the
        // second case.
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        SettingsActivity up = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
        assertTrue(up.isFinishing());
    }
}
