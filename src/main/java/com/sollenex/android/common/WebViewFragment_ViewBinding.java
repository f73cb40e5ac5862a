/*
 * Binds the views of a WebViewFragment layout to that fragment's fields and clears them again. The
 * constructor looks up eight views by id in the given source view and assigns them, typed, to the
 * fragment. Utils.findRequiredViewAsType fails with an exception built from the quoted field
 * description when a view is missing or has a different type. unbind nulls every field and the
 * target. A second unbind call throws IllegalStateException, so each binding can be cleared once.
 */
package com.sollenex.android.common;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class WebViewFragment_ViewBinding implements Unbinder {
    /**
     * A null target marks the binding as already cleared.
     */
    private WebViewFragment target;

    @UiThread
    public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
        this.target = target;
        // The quoted string only names the field in the error message when the lookup fails.
        target.webViewContainer = Utils.findRequiredViewAsType(source, R.id.webview_container, "field 'webViewContainer'", FrameLayout.class);
        target.firstLayout = Utils.findRequiredViewAsType(source, R.id.first, "field 'firstLayout'", RelativeLayout.class);
        target.firstWebView = Utils.findRequiredViewAsType(source, R.id.first_webview, "field 'firstWebView'", WebView.class);
        target.firstProgressBar = Utils.findRequiredViewAsType(source, R.id.first_pb, "field 'firstProgressBar'", ProgressBar.class);
        target.secondLayout = Utils.findRequiredViewAsType(source, R.id.second, "field 'secondLayout'", RelativeLayout.class);
        target.secondWebView = Utils.findRequiredViewAsType(source, R.id.second_webview, "field 'secondWebView'", WebView.class);
        target.secondProgressBar = Utils.findRequiredViewAsType(source, R.id.second_pb, "field 'secondProgressBar'", ProgressBar.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WebViewFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // The target is cleared before the fields, so a repeated call fails at the null check.
        this.target = null;
        target.webViewContainer = null;
        target.firstLayout = null;
        target.firstWebView = null;
        target.firstProgressBar = null;
        target.secondLayout = null;
        target.secondWebView = null;
        target.secondProgressBar = null;
        target.loadingView = null;
    }
}
