/*
 * Supplies the content view and the web, error, loading and extra views the web view fragment
 * binds after creation.
 */
package com.sollenex.android.base.h5.djwebview;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

public interface DJWebViewProvider {

    View createContentView(@NonNull LayoutInflater inflater);

    DJOpenObservableWebView getWebView();

    View getErrorLayout();

    View getLoadingLayout();

    View getExtraView();
}
