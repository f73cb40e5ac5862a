package com.sollenex.fund.djbasiclib.loader;

import android.content.Context;

/**
 * Something that loads its state when the app starts (the login managers, settings, ads); the
 * app lifecycle calls each registered loader once with the application context.
 */
public interface AccountStateListener {
    void load(Context context);
}
