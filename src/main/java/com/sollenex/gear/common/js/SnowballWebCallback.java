/*
 * Lifecycle, menu, permission, navigation and bridge hooks for a web page host, each with an empty
 * body or a neutral answer. UrlSession hands out a plain instance when no callback was set, so
 * every hook must stay harmless when not overridden: void hooks do nothing, boolean hooks answer
 * false, and filterUrl passes the URL through unchanged.
 */
package com.sollenex.gear.common.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.rensara.design.web.SnowballWebView;

import java.util.List;

// Base callback with no-op hooks; subclasses override only what they need.
public class SnowballWebCallback {

    /**
     * Set through setTitle and readable by subclasses; nothing in this base class reads it.
     */
    protected String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public void onPageReady() {
    }

    public void onPageProgress(int newProgress) {
    }

    public void onActivityResult(int resultCode, int requestCode, @Nullable Intent data) {
    }

    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
    }

    public void onActivityCreated(final Activity activity) {
    }

    public void onTitleChanged(Activity activity, String title) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onViewCreated(View contentView) {
    }

    public void onActionBarReady(ActionBar actionbar) {
    }

    public void onWebViewReady(SnowballWebView webView) {
    }

    public void onEventReceived(H5Event event) {
    }

    /**
     * Answers false, so by Android menu convention the item is not consumed here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onAttachActivity(SnowballWebViewActivity activity) {
    }

    public void onHostReady(JsBridgeHost host) {
    }

    public void onFragmentReady(JsBridgeFragment fragment) {
    }

    public void onSubtitleChanged(CharSequence subtitle) {
    }

    /**
     * Default answer is false, and the callback argument is left untouched.
     */
    public boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooser) {
        return false;
    }

    /**
     * Default answer is false whatever refreshable value is given.
     */
    public boolean onRefreshChanged(boolean refreshable) {
        return false;
    }

    public void onPause() {
    }

    public boolean onBackPressed(Activity activity) {
        return false;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Accepts a null url and answers false for it like any other.
     */
    public boolean onUrlLoading(@Nullable String url) {
        return false;
    }

    public void onLowMemory() {
    }

    public void onStatusChanged(int action) {
    }

    /**
     * Default answer is false for every message; the host argument is untouched.
     */
    public boolean onJsCall(String msg, final JsBridgeHost host) {
        return false;
    }

    public void onPostMessage(JsBridgeHost host, final String tid, final String scope,
            final String message) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Identity transform: returns exactly the url it receives, null included.
     */
    public String filterUrl(String url) {
        return url;
    }

    public void onDestroy() {
    }

    public void onPageFinished(String url) {
    }

    public void onResume() {
    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
            long contentLength) {
    }
}
