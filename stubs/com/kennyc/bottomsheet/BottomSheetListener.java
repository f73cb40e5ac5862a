// Stand-in for kennyc BottomSheet (com.kennyc.bottomsheet), which no registry serves:
// what a sheet tells its caller: shown, an item picked, dismissed.
package com.kennyc.bottomsheet;

import android.view.MenuItem;

import androidx.annotation.NonNull;

public interface BottomSheetListener {

    int DISMISS_EVENT_SWIPE = -4;
    int DISMISS_EVENT_ITEM_SELECTED = -3;

    void onSheetShown(@NonNull BottomSheet bottomSheet);

    void onSheetItemSelected(@NonNull BottomSheet bottomSheet, MenuItem item);

    void onSheetDismissed(@NonNull BottomSheet bottomSheet, int dismissEvent);
}
