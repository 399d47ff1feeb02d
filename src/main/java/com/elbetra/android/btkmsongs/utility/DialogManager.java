package com.elbetra.android.btkmsongs.utility;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.elbetra.android.btkmsongs.R;
import com.elbetra.android.btkmsongs.listeners.DialogManagerCallback;

/**
 *
 * <p>
 * this class contains dialog and toast manager
 */
public class DialogManager {


    /**
     * shows a long toast, ending the message with a full stop if needed
     *
     * @param context context
     * @param msg      message
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, getMessage(msg), Toast.LENGTH_LONG).show();
    }

    /**
     * Positive reports 1 and negative 0 through onOkClick, which is called with no null check, so
     * the callback must be non-null. Back key and outside taps are disabled, leaving the buttons
     * as the only way to close the dialog.
     */
    public static void showConfirmPopup(Context context, DialogManagerCallback dialogManagerCallback, String titleVal,
                                        String message, String positiveText, String negativeText) {

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(titleVal)
                .setMessage(message)
                .setPositiveButton(positiveText, (dialog, which) -> dialogManagerCallback.onOkClick(1))
                .setNegativeButton(negativeText, (dialog, which) -> dialogManagerCallback.onOkClick(0)).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Null becomes "", and blank text is returned unchanged. Text ending in '.' or '?' (after
     * trimming) is kept; otherwise a full stop is added, e.g. "Saved" -> "Saved.".
     */
    private static String getMessage(String msg) {
        if (msg == null) {
            return "";
        }
        if (msg.trim().isEmpty()) {
            return msg;
        }
        if (msg.trim().charAt(msg.trim().length() - 1) == '.' || msg.trim().charAt(msg.trim().length() - 1) == '?') {
            return msg;
        }
        return msg + ".";
    }

    /**
     * A null or blank btnTitle falls back to R.string.ok; unlike showConfirmPopup, a null callback
     * is allowed here.
     */
    public static void showSingleBtnPopup(Context context, DialogManagerCallback dialogManagerCallback, String titleVal,
                                          String message, String btnTitle) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(titleVal)
                .setMessage(message)
                .setPositiveButton(Utility.isValidStr(btnTitle) ? btnTitle : context.getString(R.string.ok), (dialog, which) -> {
                    if (dialogManagerCallback != null) dialogManagerCallback.onOkClick(1);
                }).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
