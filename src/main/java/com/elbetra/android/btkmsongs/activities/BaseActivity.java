package com.elbetra.android.btkmsongs.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.elbetra.android.btkmsongs.R;
import com.elbetra.android.btkmsongs.constants.MyConstants;
import com.elbetra.android.btkmsongs.utility.DialogManager;
import com.elbetra.android.btkmsongs.utility.Utility;

/**
 * Base of every screen: applies the theme chosen in the settings, and offers the way to the
 * system settings when the storage permission can no longer be asked for.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set when this app's system settings page was opened, so that coming back can go on with
     * the download that was waiting for the permission.
     */
    protected boolean openedSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Utility.getTheme(this) == MyConstants.THEME_LIGHT ? R.style.AppTheme_Light : R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);
    }

    /**
     * True when no running service has the given class name.
     */
    protected boolean isNotMyServiceRunning(String className) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service.service.getClassName().equals(className)) {
                    return false;
                }
            }
        }
        return true;
    }

    protected void showDialogToOpenSetting() {
        DialogManager.showConfirmPopup(this, position -> {
            if (position == 1) {
                openedSetting = true;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        }, getString(R.string.alert), getString(R.string.storage_permission_settings),
                getString(R.string.open_settings), getString(R.string.no));
    }
}
