/*
 * Static helpers for the app, in four groups: typed getters and setters that each read or write
 * one key in the private preference file named by MyConstants.SHARED_PREFERENCE, a full-screen
 * loading dialog, a text bitmap renderer and a network check. Each setter saves with apply(), so
 * the disk write is asynchronous, while the matching getter reads the in-memory preferences and
 * sees the new value at once. The loading dialog is kept in static fields, so showProgress must
 * run before hideProgress(Context) has anything to dismiss.
 */
package com.elbetra.android.btkmsongs.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.elbetra.android.btkmsongs.R;
import com.elbetra.android.btkmsongs.constants.MyConstants;

/**
 *
 * <p>
 * this class contains static methods
 */
public class Utility {

    public static final int TOTAL_AUDIO_SONGS = 21;
    /**
     * Set by getLoadingProgress.
     */
    private static Dialog mDialog;

    /**
     * Draws a width x height ARGB bitmap filled black, with the first of the varargs strings in
     * white 25px text centred horizontally. At least one string must be passed, or string[0]
     * throws. The color and context parameters are not read.
     */
    public static Bitmap getBitmap(int height, int width, int color, Context context, String... string) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        // Print Text in middle
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(25);
        paint.setTextAlign(Paint.Align.CENTER);
        // The y argument is the text baseline, so at height 100 the baseline sits at 50 and the
        // glyphs rise above the middle line rather than straddling it.
        canvas.drawText(string[0], width / 2f, height / 2f, paint);
        return bitmap;
    }

    public static int getCurrentPlayingId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyConstants.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Gives -1 when no id has been stored yet.
        return sharedPreferences.getInt("currentId", -1);
    }

    public static void setCurrentPlayingId(Context context, int playing) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyConstants.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("currentId", playing);
        editor.apply();
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
     * state. A null service or a null list gives false.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo anInfo : info) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    public static int getFontSize(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyConstants.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // 16 is returned until a size has been saved.
        return sharedPreferences.getInt("fontSize", 16);
    }

    public static void setFontSize(Context context, int size) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyConstants.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("fontSize", size);
        editor.apply();
    }

    public static int getTheme(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyConstants.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Falls back to MyConstants.THEME_DARK when no theme has been stored.
        return sharedPreferences.getInt("Theme", MyConstants.THEME_DARK);
    }

    public static void setTheme(Context context, int theme) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyConstants.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Theme", theme);
        editor.apply();
    }

    /**
     * Holds the dialog from the latest showProgress(context, true). A later call replaces it, so
     * hideProgress(Context) can only reach the newest one.
     */
    private static Dialog progress;

    /**
     * With flag false nothing is shown and null is returned. With true, a new dialog is built on
     * each call, stored in progress and shown.
     */
    public static Dialog showProgress(Context context, boolean flag) {
        if (flag) {
            progress = getLoadingProgress(context);
            progress.show();
            return progress;
        }
        return null;
    }

    /**
     * The context is not read. The static dialog is dismissed only if it exists and is still
     * showing, so a second call does nothing.
     */
    public static void hideProgress(Context mContext) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Dismisses the given dialog, such as the one returned by showProgress, and skips null or
     * already hidden dialogs.
     */
    public static void hideProgress(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Also stores the dialog in mDialog. It turns off the back-key cancel that getDialog allows,
     * so the loading screen stays until code dismisses it.
     */
    private static Dialog getLoadingProgress(Context mContext) {
        mDialog = getDialog(mContext, R.layout.progress);
        mDialog.setCancelable(false);
        return mDialog;
    }

    /**
     * Builds a dialog with no title from the given layout. It is stretched to fill the screen on a
     * transparent window background, so only the layout's own views show. Touches outside never
     * close it.
     */
    private static Dialog getDialog(Context mContext, int layout) {
        Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layout);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        return mDialog;
    }

    public static void setLastUpdatedTime(String time, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyConstants.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lastUpdate", time);
        editor.apply();
    }

    public static String getLastUpdatedTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyConstants.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // An empty string means no time has been saved.
        return sharedPreferences.getString("lastUpdate", "");
    }

    /**
     * Null, empty and whitespace-only text such as "  " all give false.
     */
    public static boolean isValidStr(String string) {
        return string != null && !string.trim().isEmpty();
    }

    public static int getDownloadFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyConstants.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // 0 when no flag has been saved.
        return sharedPreferences.getInt("downloadFlag", 0);
    }

    public static void setDownloadFlag(Context context, int flag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyConstants.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("downloadFlag", flag);
        editor.apply();
    }

    public static boolean isStorageAskFirstTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyConstants.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Defaults to true, so a read before any save reports the first ask.
        return sharedPreferences.getBoolean("storageFirst", true);
    }

    public static void setStorageAskFirstTime(Context context, boolean firstTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyConstants.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("storageFirst", firstTime);
        editor.apply();
    }
}
