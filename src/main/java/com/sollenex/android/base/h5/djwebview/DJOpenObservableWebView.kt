/*
 * A WebView that reports vertical scrolls to one listener and forwards page, dialog, download and
 * error events to a WebEventListener through its own chrome and view clients. It also coordinates
 * touch handling with the nearest scrollable ancestor: it stops that ancestor from intercepting on
 * touch-down and allows interception again depending on the horizontal overscroll clamp. Page
 * progress from the chrome client is stored in a field and drawn as a thin bar along the visible
 * top edge until it reaches 100. setListener must be called for any events or progress updates to
 * arrive.
 */
package com.sollenex.android.base.h5.djwebview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsListView
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import androidx.viewpager.widget.ViewPager
import com.rensara.design.web.WebEventListener

open class DJOpenObservableWebView : WebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Only one listener is kept, and each call replaces the previous one.
     */
    fun setOnScrollListener(scrollViewListener: OnScrollListener) {
        this.scrollListener = scrollViewListener
    }

    interface OnScrollListener {
        /**
         * isScrollUp is true when the vertical offset shrinks. For example, going from 120 to 80
         * gives onScrolled(120, 80, true).
         */
        fun onScrolled(initialTop: Int, finalTop: Int, isScrollUp: Boolean)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // A scroll that is only horizontal (oldt equal to t) reports nothing.
        if (oldt < t) {
            scrollListener?.onScrolled(oldt, t, false)
        } else if (oldt > t) {
            scrollListener?.onScrolled(oldt, t, true)
        }
    }

    /**
     * On touch-down the nearest scrollable ancestor is told not to intercept, so the page gets the
     * gesture first. onOverScrolled can later hand it back.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val parent = findScrollableParent(this)
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.onTouchEvent(ev)
    }

    /**
     * Interception is allowed again when clampedX is true, so a horizontal container such as a
     * ViewPager can take over. clampedY is not consulted.
     */
    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        val parent = findScrollableParent(this)
        parent?.requestDisallowInterceptTouchEvent(!clampedX)
    }

    /**
     * Walks up the tree and returns the first ancestor of a listed type. If it reaches a parent
     * that is not a View, it returns that parent. It returns null only when the view has no
     * parent.
     */
    private fun findScrollableParent(view: View): ViewParent? {
        val parent = view.parent ?: return null
        return when (parent) {
            is ViewPager, is AbsListView, is ScrollView, is HorizontalScrollView, is GridView -> parent
            is View -> findScrollableParent(parent)
            else -> parent
        }
    }

    private var listener: WebEventListener? = null
    private val progressPaint = Paint()
    /**
     * Starts at 100, so no bar is drawn before the first progress callback.
     */
    private var progress = 100

    /**
     * Hands the page's events to the listener (null stops them): dialogs, file chooser, title,
     * progress, full-screen views and downloads from the chrome client; load state, errors and
     * url loading from the view client.
     */
    fun setListener(listener: WebEventListener?) {
        // Passing null clears the chrome client and download listener but leaves any existing
        // webViewClient in place. Those client callbacks then read a null listener and do nothing
        // or return false.
        this.listener = listener
        if (listener == null) {
            webChromeClient = null
            setDownloadListener(null)
            return
        }
        webChromeClient = object : WebChromeClient() {
            // A false result when there is no listener lets the WebView handle the dialog itself.
            // The same applies to the other boolean callbacks below.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?) =
                this@DJOpenObservableWebView.listener?.onJsAlert(view, url, message, result) ?: false

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?) =
                this@DJOpenObservableWebView.listener?.onJsConfirm(view, url, message, result) ?: false

            override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?) =
                this@DJOpenObservableWebView.listener?.onJsPrompt(view, url, message, defaultValue, result) ?: false

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?) =
                this@DJOpenObservableWebView.listener?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: false

            override fun onReceivedTitle(view: WebView?, title: String?) {
                this@DJOpenObservableWebView.listener?.onReceivedTitle(title)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The value is stored before invalidate so the next onDraw uses the new width.
                progress = newProgress
                invalidate()
                this@DJOpenObservableWebView.listener?.onProgressChanged(newProgress)
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                this@DJOpenObservableWebView.listener?.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                this@DJOpenObservableWebView.listener?.onHideCustomView()
            }
        }
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                this@DJOpenObservableWebView.listener?.onPageStarted()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                this@DJOpenObservableWebView.listener?.onPageFinished()
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                this@DJOpenObservableWebView.listener?.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Flattens the request and error into plain values. isForMainFrame falls back to
                // false when the request is null.
                this@DJOpenObservableWebView.listener?.onReceivedError(request?.url?.toString(), error?.errorCode,
                    error?.description?.toString(), request?.isForMainFrame ?: false)
            }

            // With no listener this returns false, so the WebView loads the url itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) =
                this@DJOpenObservableWebView.listener?.shouldOverrideUrlLoading(request?.url?.toString()) ?: false
        }
        // The lambda reads the field when it runs, so a later setListener call changes where
        // downloads go.
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            this.listener?.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
        }
    }

    fun setUrl(url: String) {
        loadUrl(url)
    }

    fun loadPostUrl(url: String, postData: ByteArray) {
        postUrl(url, postData)
    }

    fun reloadPage() {
        reload()
    }

    fun evaluateScript(script: String, callback: ValueCallback<String>?) {
        evaluateJavascript(script, callback)
    }

    /**
     * Colour of the loading line drawn along the top while a page loads.
     */
    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The bar is drawn only for 0 to 99. At width 1080 and progress 40 it is 432 px wide, and
        // with density 2 it is 6 px tall. It is offset by scrollX and scrollY so it stays at the
        // visible top.
        if (progress in 0 until 100) {
            val top = scrollY.toFloat()
            canvas.drawRect(scrollX.toFloat(), top, scrollX + width * progress / 100f, top + 3 * resources.displayMetrics.density, progressPaint)
        }
    }

    private var scrollListener: OnScrollListener? = null
}
