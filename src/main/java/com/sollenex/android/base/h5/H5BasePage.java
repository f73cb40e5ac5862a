/*
 * Abstract base for an H5 page that gives the JS bridge its web view, loading view, error view and
 * top view through ContentViewProvider, finding each one inside rootView. The web view is built
 * lazily on the first getWebView call and inserted at index 0 of the rootLayout FrameLayout, so it
 * sits beneath the other children. Subclasses must set rootView before any getter runs. The
 * protected hooks for tabs, reload, title, back and menu do nothing here.
 */
package com.sollenex.android.base.h5;

import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.rensara.design.util.ResourceUtils;
import com.rensara.design.web.SnowballWebView;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.commonui.view.SNBEmptyView;
import com.sollenex.gear.common.js.ContentViewProvider;
import com.sollenex.gear.common.js.SnowballWebCallback;

public abstract class H5BasePage implements ContentViewProvider {

    /**
     * Inflated page layout. Every view lookup searches it, so it must be non-null before
     * getWebView or any layout getter is called.
     */
    protected View rootView;
    protected SnowballWebView webView;

    protected void onTabSelected(int position) {

    }

    protected void onReload() {

    }

    protected void setPageTitle(CharSequence title) {
    }

    @Override
    public SnowballWebView getWebView() {
        ensureWebView();
        return webView;
    }

    /**
     * Returns the field without calling ensureWebView, so it stays null until getWebView has run
     * once.
     */
    protected View getWebViewContent() {
        return webView;
    }

    @Override
    public View getErrorLayout() {
        // Image and text are set again on each call, so the error view follows the current
        // night-mode setting.
        SNBEmptyView emptyView = ((SNBEmptyView) rootView.findViewById(R.id.emptyView));
        emptyView.setImage(AppEngine.getInstance().isNightMode() ? R.drawable.empty_network_error_night : R.drawable.empty_network_error, ResourceUtils.dpToPx(rootView.getContext(), 100.0F));
        emptyView.setText(rootView.getResources().getString(R.string.common_network_error_retry));
        return emptyView;
    }

    @Override
    public View getLoadingView() {
        return rootView.findViewById(R.id.loading_view);
    }

    @Override
    public View getTopView() {
        return rootView.findViewById(R.id.floating_action_menu);
    }

    protected boolean onBackPressed(boolean canHandleBack) {
        return false;
    }

    protected void onMenuItemSelected(SnowballWebCallback callback, MenuItem menu, boolean isVisible) {

    }

    void ensureWebView() {
        if (webView == null) {
            webView = new SnowballWebView(rootView.getContext());
            // A generated id gives the view, which is built in code, an id that Android can use to
            // save its view state.
            int id = View.generateViewId();
            webView.setId(id);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            FrameLayout container = (FrameLayout) rootView.findViewById(R.id.rootLayout);
            container.removeView(webView);
            // Index 0 puts the web view first in the FrameLayout's drawing order, under the
            // loading, empty and floating views.
            container.addView(webView, 0, params);

            int color = ResourceUtils.getThemeAttrColor(R.attr.attr_bg_color,
                    rootView.getContext().getTheme());
            webView.setBackgroundColor(color);

            int progressColor;
            if (AppEngine.getInstance().isNightMode()) {
                progressColor = rootView.getResources().getColor(R.color.blk_level5);
            } else {
                progressColor = rootView.getResources().getColor(R.color.blue);
            }

            webView.setProgressColor(progressColor);
        }
    }
}
