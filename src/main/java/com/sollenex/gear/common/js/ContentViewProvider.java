/*
 * Supplies a web page container's content view plus the web, error, loading and top views the
 * container looks up.
 */
package com.sollenex.gear.common.js;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.rensara.design.web.SnowballWebView;

public interface ContentViewProvider {

    View createContentView(@NonNull LayoutInflater inflater);

    SnowballWebView getWebView();

    View getErrorLayout();

    View getLoadingView();

    View getTopView();
}
