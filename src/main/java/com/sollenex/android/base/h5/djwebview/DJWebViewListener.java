/*
 * Base listener with hooks a web view page can call for its lifecycle, menu handling, permission
 * results, JavaScript bridge calls, file choosing, loading and downloads. Every method here does
 * nothing by default: each boolean hook returns false and rewriteUrl returns its input unchanged,
 * so a subclass overrides only the hooks it needs. The only state is the page title kept by
 * setPageTitle.
 */
package com.sollenex.android.base.h5.djwebview;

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

import com.sollenex.gear.common.js.H5Event;
import com.sollenex.gear.common.js.JsBridgeHost;

import java.util.List;

/**
 * Listener to WebView
 */
public class DJWebViewListener {
    /**
     * Written only by setPageTitle here and left for subclasses to read.
     */
    protected String pageTitle;

    /**
     * The default returns the argument untouched, null included.
     */
    public String rewriteUrl(String url) {
        return url;
    }

    /**
     * The url may be null, as the annotation marks, so overrides must check it before use.
     */
    public boolean shouldOverrideUrl(@Nullable String url) {
        return false;
    }

    public void setPageTitle(String title) {
        this.pageTitle = title;
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onAttach(Activity activity) {}

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onViewCreated(View view) {

    }

    public void onWebViewReady(DJOpenObservableWebView webView) {

    }

    public void onH5Event(H5Event event) {

    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

    }

    public boolean onJsCall(String className, JsBridgeHost host) {
        return false;
    }

    public void onJsEvent(JsBridgeHost host ) {
    }

    /**
     * @see WebChromeClient#onShowFileChooser
     */
    public boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * Receives the raw arrays; grantResults lines up index by index with permissions, as in the
     * Android permission callback.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    public void onPageFinished(String url) {

    }

    public void onDestroy() {
    }

    public void onJsInvoke(JsBridgeHost host, String moduleName, String method, String params) {

    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onProgressChanged(int newProgress) {

    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }
}
