/*
 * Checks the main screen's menu: Share, Settings, and Download All with its network and
 * storage-permission checks. Download All shows an alert when offline. When permission is granted,
 * it schedules job 1000. When permission is refused, the tests follow the request codes and
 * dialogs: a rationale and a retry under code 100, then under code 101 a dialog that opens this
 * app's system settings. The download is expected to go ahead on return once permission is
 * granted.
 */
package com.elbetra.android.btkmsongs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.elbetra.android.btkmsongs.AppTest;
import com.elbetra.android.btkmsongs.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MainMenuTest extends AppTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    /**
     * Waits for the alert the synced main screen puts up and dismisses it before the menu is used.
     */
    private MainActivity main(ActivityController<MainActivity> controller) throws Exception {
        waitFor(() -> alert() != null);
        alert().dismiss();
        return controller.get();
    }

    private void rationale(boolean show) {
        // Sets what the package manager reports for showing a rationale, which decides which
        // denial path the screen takes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], show);
    }

    private void click(int button) {
        alert().getButton(button).performClick();
        // Idling runs any work the button's handler posted.
        idle();
    }

    @Test
    public void menuSharesOpensSettingsAndDownloadsAll() throws Exception {
        MainActivity main = main(syncedMain());
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.shareAppMsg), share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        online(false);
        // Offline, Download All shows the internet-required alert; online and with permission, it
        // schedules job 1000.
        shadowOf(main).clickMenuItem(R.id.action_download_all);
        assertEquals(main.getString(R.string.internet_required), message(alert()));
        online(true);
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(main).clickMenuItem(R.id.action_download_all);
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1000));
    }

    @Test
    public void deniedWithRationaleOffersRetry() throws Exception {
        MainActivity main = main(syncedMain());
        rationale(true);
        shadowOf(main).clickMenuItem(R.id.action_download_all);
        // With a rationale, the explanation comes first, and its positive button sends request
        // 100.
        assertEquals(main.getString(R.string.storage_permission_msg), message(alert()));
        click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        main.onRequestPermissionsResult(100, STORAGE, DENIED);
        assertEquals(main.getString(R.string.storage_permission_denied), message(alert()));
        click(AlertDialog.BUTTON_POSITIVE);
        // After the denial, the positive button asks again with a new request that uses the same
        // code 100.
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedForGoodOpensAppSettingsAndDownloadsOnReturn() throws Exception {
        ActivityController<MainActivity> controller = syncedMain();
        MainActivity main = main(controller);
        rationale(false);
        shadowOf(main).clickMenuItem(R.id.action_download_all);
        // Without a rationale, the first Download All requests code 100 directly.
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(100, STORAGE, DENIED);
        assertEquals(main.getString(R.string.storage_permission_settings), message(alert()));
        click(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(main).clickMenuItem(R.id.action_download_all);
        // After the settings dialog was declined, the next Download All requests code 101, and
        // denying it offers the settings page again.
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(101, STORAGE, DENIED);
        click(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.elbetra.android.btkmsongs", settings.getDataString());
        shadowOf(app).grantPermissions(STORAGE);
        // Resuming after the settings page, with permission now granted, is expected to schedule
        // job 1000 without another tap.
        controller.pause().stop().restart().start().resume();
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1000));
    }
}
