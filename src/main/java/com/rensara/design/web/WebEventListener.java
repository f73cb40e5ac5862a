/*
 * Callbacks a web view hands to its host, shaped after the WebChromeClient, WebViewClient and
 * DownloadListener methods of the same names, with load errors flattened to url, code and text.
 */
package com.rensara.design.web;

import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Nullable;

/**
 * What a web view tells its page host (DJOpenObservableWebView.setListener): the page's dialogs,
 * file chooser, title, progress, full-screen views, downloads, load state and url loading.
 */
public interface WebEventListener {
    /**
     * As with WebChromeClient, returning true means the host shows the dialog itself and must
     * later call confirm or cancel on result.
     */
    boolean onJsAlert(@Nullable WebView view, @Nullable String url, @Nullable String message, @Nullable JsResult result);

    boolean onJsConfirm(@Nullable WebView view, @Nullable String url, @Nullable String message, @Nullable JsResult result);

    boolean onJsPrompt(@Nullable WebView view, @Nullable String url, @Nullable String message, @Nullable String defaultValue, @Nullable JsPromptResult result);

    /**
     * Returning true obliges the host to call valueCallback.onReceiveValue once, with null on
     * cancel, as WebChromeClient requires before another chooser can open.
     */
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams);

    void onReceivedTitle(String title);

    void onProgressChanged(int newProgress);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    /**
     * contentLength is boxed and may be null.
     */
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, Long contentLength);

    void onPageStarted();

    void onPageFinished();

    void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response);

    void onReceivedError(String url, Integer errorCode, String description, boolean isMainFrame);

    boolean shouldOverrideUrlLoading(String url);
}
