/*
 * Callback for an item at a position being checked or unchecked.
 */
package com.sollenex.android.common.widget.selection;

import android.view.View;

public interface OnItemCheckedListener {

    void onItemChecked(View view, String adapterTag, int position, boolean isChecked);
}
