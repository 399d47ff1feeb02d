/*
 * Lets the user pick the reading font size and a light or dark theme, and saves each choice
 * through Utility. The seek bar maps progress 0 to 20 onto sizes min to min + 20. It previews the
 * size on fontText while dragging and stores it only when the drag ends. The radio group stores
 * the theme as soon as a button is checked. Both the up button and back finish with RESULT_OK.
 */
package com.elbetra.android.btkmsongs.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.elbetra.android.btkmsongs.R;
import com.elbetra.android.btkmsongs.constants.MyConstants;
import com.elbetra.android.btkmsongs.utility.Utility;

public class SettingsActivity extends BaseActivity {

    private RadioGroup radioGroupTheme;
    private SeekBar fontSeekBar;
    private TextView fontText;
    /**
     * Text size added per seek bar unit.
     */
    private final int step = 1;
    /**
     * Text size at progress 0.
     */
    private final int min = 10;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mContext = this;
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        fontText = findViewById(R.id.fontText);
        fontSeekBar = findViewById(R.id.fontSeekBar);
        fontSeekBar.setMax(20);
        // Turns the stored size into a seek bar position: a stored 16 gives progress 6.
        fontSeekBar.setProgress(Utility.getFontSize(mContext) - min);

        radioGroupTheme = findViewById(R.id.radioGroupTheme);
        // The saved theme is checked before setListeners runs, so this initial check writes
        // nothing. A theme matching neither constant leaves both buttons unchecked.
        if (Utility.getTheme(mContext) == MyConstants.THEME_DARK) {
            radioGroupTheme.check(R.id.radioDark);
        } else if (Utility.getTheme(mContext) == MyConstants.THEME_LIGHT) {
            radioGroupTheme.check(R.id.radioLight);
        }
        setListeners();
    }

    private void setListeners() {
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // For example, progress 6 gives 6 * 1 + 10 = 16, the value saved.
                int value = seekBar.getProgress() * step + min;
                Utility.setFontSize(mContext, value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Preview only. The size is stored when the drag ends in onStopTrackingTouch.
                fontText.setTextSize(progress * step + min);
                fontText.invalidate();
            }
        });
        radioGroupTheme.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioDark) {
                Utility.setTheme(mContext, MyConstants.THEME_DARK);
            } else if (checkedId == R.id.radioLight) {
                Utility.setTheme(mContext, MyConstants.THEME_LIGHT);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backOperation();
        }
        return super.onOptionsItemSelected(item);
    }

    private void backOperation() {
        // Back and the up button both return RESULT_OK, with no data attached.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        backOperation();
    }
}
