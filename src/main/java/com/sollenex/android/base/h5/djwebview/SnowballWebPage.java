/*
 * Supplies a page's content view from a shared layout and builds its web view on demand.
 * createContentView must run first, because every other lookup and the web view creation read
 * rootView, which it sets. The web view is made on the first getWebView call, placed behind the
 * layout's other children, and colored for the theme background and for day or night mode.
 */
package com.sollenex.android.base.h5.djwebview;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.commonui.util.ResourceUtil;

/**
 * Provides the web view and its surrounding views from a common layout.
 */

public class SnowballWebPage implements DJWebViewProvider {

    protected DJOpenObservableWebView webView;

    /**
     * Null until createContentView inflates the layout.
     */
    protected View rootView;

    @Override
    public View createContentView(@NonNull LayoutInflater inflater) {
        // Inflated with no parent, so the caller attaches the returned view and the layout root's
        // own layout parameters are not applied.
        rootView = inflater.inflate(R.layout.dj_common_fragment_snowball_webview, null);
        return rootView;
    }

    @Override
    public DJOpenObservableWebView getWebView() {
        initWebView();
        return webView;
    }

    @Override
    public View getErrorLayout() {
        return rootView.findViewById(R.id.emptyView);
    }

    @Override
    public View getLoadingLayout() {
        return rootView.findViewById(R.id.loading_view);
    }

    @Override
    public View getExtraView() {
        return rootView.findViewById(R.id.floating_action_menu);
    }

    protected View peekWebView() {
        return webView;
    }

    void initWebView() {
        // Prevents a second web view from being made; later calls keep and return the first one.
        if (null == webView) {
            webView = new DJOpenObservableWebView(rootView.getContext());
            int id = View.generateViewId();
            webView.setId(id);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout rootLayout = rootView.findViewById( R.id.rootLayout);
            rootLayout.removeView(webView);
            // Index 0 puts the web view beneath any children already in rootLayout, so those draw
            // on top of it.
            rootLayout.addView(webView, 0, params);

            //设置主体背景色
            int bgColor = ResourceUtil.getThemeColor(R.attr.attr_bg_color, rootView.getContext().getTheme());
            webView.setBackgroundColor(bgColor);

            //设置进度条颜色
            int progressColor;
            if (AppEngine.getInstance().isNightMode()) {
                progressColor = rootView.getResources().getColor(R.color.blk_level5);
            } else {
                progressColor = rootView.getResources().getColor(R.color.blue);
            }
            webView.setProgressColor(progressColor);
        }
    }

    /**
     * Empty hooks for subclasses.
     */
    protected void onStateChanged(int state) {
    }

    protected void onMenuItemAction(DJWebViewListener webViewListener, MenuItem item, boolean toolbar) {
    }
}
