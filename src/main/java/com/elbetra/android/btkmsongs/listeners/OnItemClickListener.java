/*
 * Callback interface that receives the clicked View together with an int position.
 */
package com.elbetra.android.btkmsongs.listeners;

import android.view.View;

public interface OnItemClickListener {
    void onClick(View view, int position);

}
