package com.sollenex.android.common;

import android.app.Dialog;

import com.sollenex.temp.AppBaseActivity;

/**
 * The base of the older stock and index screens: the app's base activity with their names for the
 * loading dialog and for whether the screen is in front.
 */
public class BaseActivity extends AppBaseActivity {

    public Dialog showProgressDialog() {
        return showRequestingDialog();
    }

    public void dismissProgressDialog() {
        dismissLoadingDialog();
    }

    /** Whether the screen is resumed, so fragment transactions may be committed. */
    public boolean isActive() {
        return isPageActive();
    }
}
