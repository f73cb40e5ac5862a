// Stand-in for kennyc BottomSheet (com.kennyc.bottomsheet), which no registry serves:
// the menu a sheet lists; appcompat's MenuBuilder holds the items (inflate, remove).
package com.kennyc.bottomsheet.menu;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

@SuppressLint("RestrictedApi")
public class BottomSheetMenu extends MenuBuilder {

    public BottomSheetMenu(Context context) {
        super(context);
    }
}
