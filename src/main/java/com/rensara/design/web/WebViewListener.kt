/*
 * The Kotlin counterpart of the web event callbacks: the same page events, with nullable
 * parameters where the platform may pass null, and a plain Int for progress.
 */
package com.rensara.design.web

import android.net.Uri
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * What a [SnowballWebView] reports from its WebViewClient and WebChromeClient.
 */
interface WebViewListener {
    /**
     * forMainFrame tells a failure of the page itself apart from one of a subresource, such as an
     * image or frame.
     */
    fun onPageError(url: String?, errorCode: Int?, description: String?, forMainFrame: Boolean)

    fun onReceivedTitle(title: String?)

    fun onProgressChanged(progress: Int)

    fun onPageStarted()

    fun onPageFinished()

    fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?)

    fun onHideCustomView()

    /**
     * Returning true tells the web view the host took the url, so the web view does not load it.
     */
    fun shouldOverrideUrlLoading(url: String?): Boolean

    fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?,
                        contentLength: Long?)

    /**
     * By WebChromeClient's contract, true means filePathCallback must later receive a value, null
     * when the user cancels.
     */
    fun onShowFileChooser(view: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                          fileChooserParams: WebChromeClient.FileChooserParams?): Boolean

    fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean

    fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean

    fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?,
                   result: JsPromptResult?): Boolean

    fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?)
}
