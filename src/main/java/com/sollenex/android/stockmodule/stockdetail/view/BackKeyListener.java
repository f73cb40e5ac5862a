/*
 * Closes the popup held in popWindow when Back is pressed and consumes that key; every other key
 * is passed on. popWindow must be set before a key arrives.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
    CustomPopWindow popWindow;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popWindow.popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
