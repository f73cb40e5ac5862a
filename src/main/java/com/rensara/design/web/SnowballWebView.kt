/*
 * Wraps WebView so that one listener receives page-load, error, progress, title, full-screen,
 * file-chooser, JavaScript dialog and download events. A second, optional listener receives scroll
 * changes. The progress bar is a child view: it is shown when a page starts, hidden when it
 * finishes, and filled from Chrome progress. Every callback tolerates an unset listener: events
 * are dropped, and the boolean callbacks return false so the WebView does its default handling.
 * release ends use of the view.
 */
package com.rensara.design.web

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

/**
 * WebView with a thin progress bar along its top edge that hands page events to one [WebViewListener].
 */
open class SnowballWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        WebView(context, attrs) {

    private var listener: WebViewListener? = null
    private var scrollListener: OnScrollListener? = null

    /** Told of each vertical scroll: the new and the old top, and whether the content moved down. */
    interface OnScrollListener {
        fun onScroll(top: Int, oldTop: Int, isDown: Boolean)
    }
    /**
     * Declared before the init block so it exists when init adds it, since Kotlin runs property
     * initialisers and init blocks in source order.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        progressBar.max = 100
        // The height is 3 dp in pixels, truncated: a density of 2.75 gives 8.25, so 8 px.
        addView(progressBar, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (3 * resources.displayMetrics.density).toInt()))
        webViewClient = object : WebViewClient() {
            // Only this String form is overridden. The default request-based form routes to it,
            // and returning false lets the WebView load the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                    listener?.shouldOverrideUrlLoading(url) ?: false

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
                listener?.onPageStarted()
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progressBar.visibility = View.GONE
                listener?.onPageFinished()
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Also fires for failed subresources; isForMainFrame lets the listener tell a
                // failed page from a failed image or script.
                listener?.onPageError(request.url?.toString(), error.errorCode, error.description?.toString(),
                        request.isForMainFrame)
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest,
                                             errorResponse: WebResourceResponse) {
                listener?.onReceivedHttpError(view, request, errorResponse)
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // newProgress runs from 0 to 100, matching the max set at the top of init.
                progressBar.progress = newProgress
                listener?.onProgressChanged(newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                listener?.onReceivedTitle(title)
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                listener?.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                listener?.onHideCustomView()
            }

            // Returning true promises that the listener will later call filePathCallback.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                                           fileChooserParams: FileChooserParams?): Boolean =
                    listener?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: false

            // A listener returning true must confirm or cancel result itself; returning false lets
            // the WebView show its own dialog.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
                    listener?.onJsAlert(view, url, message, result) ?: false

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
                    listener?.onJsConfirm(view, url, message, result) ?: false

            override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?,
                                    result: JsPromptResult?): Boolean =
                    listener?.onJsPrompt(view, url, message, defaultValue, result) ?: false
        }
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            listener?.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
        }
    }

    fun setListener(listener: WebViewListener?) {
        this.listener = listener
    }

    fun setOnScrollListener(listener: OnScrollListener?) {
        scrollListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Horizontal movement is not reported separately. For example, a top of 120 after 80 gives
        // isDown true, and a horizontal-only scroll calls with equal tops and isDown false.
        scrollListener?.onScroll(t, oldt, t > oldt)
    }

    fun setProgressColor(color: Int) {
        progressBar.progressTintList = ColorStateList.valueOf(color)
    }

    fun setUrl(url: String) {
        loadUrl(url)
    }

    fun loadWithPostData(url: String, postData: ByteArray) {
        postUrl(url, postData)
    }

    fun reloadPage() {
        reload()
    }

    /**
     * Goes one page back when there is one; false when the caller should handle back itself.
     */
    fun handleBack(): Boolean {
        if (canGoBack()) {
            goBack()
            return true
        }
        // false means there is no back history, and the caller must handle the back press itself.
        return false
    }

    fun evaluateScript(script: String, callback: ValueCallback<String>?) {
        evaluateJavascript(script, callback)
    }

    /**
     * The order matters. Loading stops and the listener is cleared first so late page events reach
     * no one. Then the child views go, the progress bar included, and destroy comes last. The view
     * must not be used after this.
     */
    fun release() {
        stopLoading()
        listener = null
        removeAllViews()
        destroy()
    }
}
