/*
 * Wraps the web view layout in a TitleBarGradientLayout whose title bar changes colours as the
 * page scrolls. Each colour and icon is set in a transparent and an opaque version, and applyTheme
 * is called after the theme or logo changes. The hooks inherited from H5BasePage for reload, back,
 * title, tab logo and menu items are routed to this title bar.
 */
package com.sollenex.android.base.h5;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.widget.TitleBarGradientLayout;
import com.sollenex.gear.common.js.SnowballWebCallback;

public class TitleBarWebFragment extends H5BasePage {
    /**
     * Created in createContentView. The title, tab, menu and scroll hooks dereference it without a
     * null check, so they must only run after the content view has been created.
     */
    private TitleBarGradientLayout titleBar;

    @Override
    protected void onReload() {
        if (titleBar != null) titleBar.applyStatusBarAlpha();
    }

    /**
     * Restores the status bar style chosen by shouldResume and always returns true.
     */
    @Override
    protected boolean onBackPressed(boolean shouldResume) {
        if (titleBar != null) titleBar.setStatusBar(shouldResume);
        return true;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater) {
        // The cast needs the inflater's context to be an AppCompatActivity; the support action bar
        // and onBackPressed come from it.
        AppCompatActivity context = (AppCompatActivity) inflater.getContext();
        rootView = inflater.inflate(R.layout.common_fragment_snowball_webview, null);

        titleBar = new TitleBarGradientLayout(context);
        // Removing first ensures rootView is not already a child. Adding at index 0 places the web
        // view below the bar's own children, so the bar draws over the page.
        titleBar.removeView(rootView);
        titleBar.addView(rootView, 0);

        int navColor = ResourceUtil.getThemeColor(R.attr.attr_nav_color, context);
        titleBar.setTitleBarBackgroundColor(navColor);

        Drawable transparentIcon = ResourceUtil.getDrawable(R.drawable.nav_icon_back_white);
        Drawable opaqueIcon = ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_back, context);
        titleBar.setNavigationIconTransparent(transparentIcon);
        titleBar.setNavigationIconOpaque(opaqueIcon);

        int transparentTitle = ResourceUtil.getColor(R.color.white);
        int opaqueTitle = ResourceUtil.getThemeColor(R.attr.attr_nav_text_color, context);
        titleBar.setTitleTransparentColor(transparentTitle);
        titleBar.setTitleOpaqueColor(opaqueTitle);

        int transparentRight = ResourceUtil.getColor(R.color.white);
        int opaqueRight = ResourceUtil.getThemeColor(R.attr.attr_blu_level2, context);
        titleBar.setRightTextTransparentColor(transparentRight);
        titleBar.setRightTextOpaqueColor(opaqueRight);

        titleBar.applyTheme();

        titleBar.setOnTitleBarClickListener(context::onBackPressed);
        // webView must exist before the scroll listener is attached, because the listener drives
        // the title bar's fade.
        ensureWebView();
        webView.setOnScrollListener(this::onScrollChanged);

        ActionBar actionBar = context.getSupportActionBar();
        // The native action bar is hidden because the gradient title bar takes its place.
        if (actionBar != null) actionBar.hide();

        return titleBar;
    }

    private void onScrollChanged(int t, int oldTop, boolean isDown) {
        titleBar.onScroll(t, oldTop, isDown);
    }

    @Override
    protected void setPageTitle(CharSequence title) {
        titleBar.setTitle(title);
    }

    @Override
    protected void onTabSelected(int drawable) {
        Drawable icon = ResourceUtil.getDrawable(drawable);
        titleBar.setImageLogo(icon);
        titleBar.applyTheme();
    }

    @Override
    protected void onMenuItemSelected(SnowballWebCallback client,
        MenuItem item, boolean showAsAction) {
        // Menu items marked showAsAction appear as right-side text, the rest as a right-side icon.
        // Both click paths call client.onOptionsItemSelected with the same item.
        if (showAsAction) {
            titleBar.showRightText(item.getTitle(), () -> onMenuItemTransparentClick(client, item));
        } else {
            titleBar.showRightIcon(item, () -> onMenuItemOpaqueClick(client, item));
        }
    }

    private void onMenuItemTransparentClick(SnowballWebCallback client, MenuItem item) {
        dispatchMenuItem(client, item);
    }

    private void onMenuItemOpaqueClick(SnowballWebCallback client, MenuItem item) {
        dispatchMenuItem(client, item);
    }

    private void dispatchMenuItem(SnowballWebCallback client, MenuItem item) {
        client.onOptionsItemSelected(item);
    }
}
