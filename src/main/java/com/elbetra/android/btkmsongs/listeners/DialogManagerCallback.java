/*
 * Callback interface whose single method receives an int action code when OK is clicked.
 */
package com.elbetra.android.btkmsongs.listeners;

public interface DialogManagerCallback {

    void onOkClick(int action);

}
