package com.sollenex.android.common.widget.selection;

import android.view.View;

/**
 * Told by an ItemSelectionManager which item became the selected one.
 */
public interface ItemSelectListener {

    void onItemSelected(View view, String itemId, int itemIndex, boolean byUser);
}
