package com.sollenex.fund.djbasiclib.lifecycle;

import android.content.Context;

/**
 * Told when the app shuts down, to release what it holds (caches, files).
 */
public interface AppExitListener {
    void onAppExit(Context context);
}
