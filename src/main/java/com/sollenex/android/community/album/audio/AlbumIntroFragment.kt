package com.sollenex.android.community.album.audio

import android.annotation.SuppressLint
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.base.mvp.LazyFragment
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.community.album.adapter.AudioListAdapter
import com.sollenex.android.community.album.model.Album
import com.sollenex.gear.util.JsonFieldReader
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

/**
 * 专辑介绍
 */
class AlbumIntroFragment : LazyFragment() {
    /**
     * Built in code rather than inflated, so it stays unassigned until initWebView runs;
     * loadAlbumIntro and onDestroyView both depend on that.
     */
    private lateinit var webView: WebView

    private val recyclerView: RecyclerView by bindView(R.id.list_view)

    private val loadingView: SNBShimmerLoadingView by bindView(R.id.loading_view)

    /**
     * initWebView must come before initRecyclerView, which reads webView to add it as the adapter
     * header; in the reverse order the lateinit access would throw.
     */
    override fun lazyLoad() {
        loadingView.showLoading()
        initWebView()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = AudioListAdapter(activity!!, R.layout.hot_audio_content_single_item)
        adapter.addHeaderView(webView)
        recyclerView.adapter = adapter
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView = WebView(requireContext())
        val webSettings: WebSettings = webView.getSettings()
        webSettings.setJavaScriptEnabled(true)// Enable Javascript
        webSettings.setDatabaseEnabled(false)
        webSettings.setSaveFormData(false)
        webSettings.setBuiltInZoomControls(true)
        webSettings.setDisplayZoomControls(false)
        webSettings.setAllowFileAccess(true)
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setDomStorageEnabled(true)
        webSettings.setAppCacheEnabled(true)
        webSettings.setDomStorageEnabled(true)

        webSettings.setSaveFormData(false)
        webSettings.setSavePassword(false)
        webSettings.setSupportZoom(false)
        webSettings.setBuiltInZoomControls(false)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setUseWideViewPort(true)
        webSettings.setTextZoom(100) // 100%

        webSettings.setUserAgentString("Xueqiu Android 12.16")
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)

        webView.setFadingEdgeLength(0)
        webView.setVerticalFadingEdgeEnabled(false)
        webView.setHorizontalFadingEdgeEnabled(false)
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER) // 滚动条无渐变阴影
        webView.setVerticalScrollBarEnabled(false)
        webView.setHorizontalScrollBarEnabled(false)
        webView.setScrollContainer(false)

        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("js://")) {
                    if (isIntroPage(view.url)) {
                        val cb = url.substring(5)
                        handleJsMessage(cb)
                    }
                    return true
                }
                return false
            }


            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler,
                error: SslError?
            ) {
                // Cancelling refuses every certificate error, so a page with such an error is not
                // loaded.
                handler.cancel()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                //页面加载完成后，去掉loading
                RxSchedulers.mainWorker.schedule({
                    loadingView.hideLoading()
                }, 500, TimeUnit.MILLISECONDS)
            }
        })
    }

    /**
     * True only for an https URL whose host equals the site's host exactly; null, http or a
     * subdomain all give false.
     */
    private fun isIntroPage(pageUrl: String?): Boolean {
        if (pageUrl == null) {
            return false
        }
        val uri = Uri.parse(pageUrl)
        return uri.scheme == "https" && uri.host == "sollenex.com"
    }

    private fun handleJsMessage(data: String) {
        var data = data
        // Payloads are URL-encoded; if decoding fails, the raw string is used as it is.
        try {
            data = URLDecoder.decode(data, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            LogManager.error(e)
        }

        // A JSON object carries a command in its name field. Only redirect is handled, and it
        // routes the url field through UrlRouter. A missing name or any other name does nothing,
        // as does any text other than hideloading.
        if (data.startsWith("{")) {//跳转
            val jsonObject = GsonHolder.getGson().fromJson(data, JsonObject::class.java)
            val name = JsonFieldReader.getString(jsonObject, "name")
            if (name == null) {
                return
            }
            when (name) {
                "redirect" -> {
                    val target = JsonFieldReader.getString(jsonObject, "url")
                    UrlRouter.route(target, context)
                }
            }
        } else if (data == "hideloading") {
            loadingView.hideLoading()
        }
    }


    /**
     * Requires lazyLoad to have run, since it uses webView. The theme query follows the legacy
     * night-mode flag, so album id 42 in night mode gives a path ending in 42?theme=night.
     */
    fun loadAlbumIntro(album: Album) {
        val sb = StringBuilder()
        sb.append("https://sollenex.com/audio_album/intro/")
        sb.append(album.id)
        sb.append("?theme=")
        sb.append(if (ThemeManager.getInstance().isNightModeLegacy(context)) "night" else "day")
        webView.loadUrl(sb.toString())
    }

    override fun getLayoutId(): Int {
        return R.layout.hot_audio_introduction
    }

    override fun onDestroyView() {
        // webView is only assigned in initWebView, so this check avoids throwing when the view is
        // destroyed before lazyLoad ran; loading is stopped before the WebView is destroyed.
        if (::webView.isInitialized) {
            webView.stopLoading()
            webView.destroy()
        }
        super.onDestroyView()
    }

}
