/*
 * Contract a page host offers to JavaScript handlers: web view and activity, title, loading state,
 * toasts, URL loading and script calls.
 */
package com.sollenex.gear.common.js;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

public interface JsBridgeHost {
    View getWebView();

    Activity getActivity();

    void setPageTitle(String title);

    void setLoading(boolean isLoading);

    void showToast(@NonNull String toast);

    void loadUrl(@NonNull String url);

    void runScript(@NonNull String tid, @NonNull String json);

    void callJs(String func, String param);
}
