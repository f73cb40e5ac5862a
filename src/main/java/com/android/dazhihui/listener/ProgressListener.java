/*
 * Callback that reports a progress value, a state change with its flag and code, and an error
 * code.
 */
package com.android.dazhihui.listener;

public interface ProgressListener {
    void onProgress(int k);

    void onStateChanged(boolean b, int k);

    void onError(int k);
}
