package com.sollenex.android.community.home.webcontainer

import android.content.Context
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.base.mvp.MVPFragment
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.h5.H5Launcher
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.rn.ReactNativeFragment
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.methodProvider.PlaybackCallback
import rx.functions.Action0
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

class WebFragment : MVPFragment<WebContract.WebPageBasePresenter, WebContract.WebPageView>(), WebContract.WebPageView, PlaybackCallback {

    companion object {

        private const val ARG_SELECTED = "arg_selected"
        private const val ARG_URL = "arg_url"

        /**
         * lazyLoad reads both values through arguments!!, so instances need to come from here or
         * carry equivalent arguments.
         */
        fun newInstance(selected: Boolean, url: String?): WebFragment {
            val f = WebFragment()
            val bundle = Bundle()
            bundle.putBoolean(ARG_SELECTED, selected)
            bundle.putString(ARG_URL, url)
            f.arguments = bundle
            return f
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic_timeline
    }

    override fun createPresenter(): WebContract.WebPageBasePresenter {
        return WebPagePresenterImpl()
    }

    override fun getViewerContext(): Context? = context

    /**
     * There are two alternative content containers, and only the one matching the chosen content
     * type is made visible.
     */
    private val mRootRNView: FrameLayout by bindView(R.id.root_rn_view)
    private val mRootWebView: NestedScrollView by bindView(R.id.root_web_view)

    private val loadingView: SNBShimmerLoadingView by bindView(R.id.loading_view)

    /**
     * Created in initWebView and destroyed in onDestroyView; it stays null on the React Native
     * path.
     */
    private var webView: WebView? = null

    private var selected = false
    private var url: String? = null

    private var rnFragment: ReactNativeFragment? = null

    override fun lazyLoad() {
        super.lazyLoad()

        selected = arguments!!.getBoolean(ARG_SELECTED)
        url = arguments!!.getString(ARG_URL)

        // A tab that starts selected builds its content at once through onBecameSelected.
        if (selected) {
            onBecameSelected()
        }
    }

    override fun onPlay() {
    }

    // 首次展示
    private var firstLoad = true
    /**
     * Only the first selection builds content. Later selections just resume the React Native
     * child, if there is one.
     */
    override fun onBecameSelected() {
        selected = true

        if (firstLoad) {
            firstLoad = false

            val uri = Uri.parse(url)
            val path = uri.path

            val route = UrlRouter.routeOf(path)
            if (route != null) {
                val module = route.module
                // A route with an empty module falls through to the WebView path, the same as no
                // route at all.
                if (!module.isNullOrEmpty()) {
                    mRootRNView.visibility = View.VISIBLE
                    rnFragment = H5Launcher.createFragment(context, module, route.title, url)
                    childFragmentManager.beginTransaction()
                        .add(R.id.root_rn_view, rnFragment!!, "rn")
                        .commit()
                    // Returning here skips the WebView setup and the loading indicator entirely.
                    return
                }
            }

            mRootWebView.visibility = View.VISIBLE
            initWebView()

            mRootWebView.addView(webView, RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

            webView?.loadUrl(url!!)

            loadingView.visibility = View.VISIBLE
            loadingView.showLoading()
        } else {
            rnFragment?.onResume()
        }
    }

    /**
     * Mirrors onBecameSelected by pausing the React Native child when the tab loses selection.
     */
    override fun onPrepare() {
        selected = false

        rnFragment?.onPause()
    }

    override fun onHostHidden() {
    }

    override fun onHostShown() {
    }

    /**
     * The child is found by its tag rather than by the field, and commitAllowingStateLoss lets the
     * removal go through even after state has been saved.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        val rnFragment = childFragmentManager.findFragmentByTag("rn")
        if (rnFragment != null) {
            val ft = childFragmentManager.beginTransaction()
            ft.remove(rnFragment).commitAllowingStateLoss()
        }

        // The WebView is detached from its parent before destroy, so the hierarchy does not keep a
        // destroyed view.
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        webView = null
    }

    /**
     * Settings applied later in this block override earlier ones; for example, zoom support and
     * built-in zoom controls both end up false.
     */
    private fun initWebView() {
        webView = WebView(context!!)
        webView?.apply {
            // 设置是否支持JavaScript
            settings.setJavaScriptEnabled(true)
            // 不启用数据库
            settings.setDatabaseEnabled(false)
            // 是否保存表单数据
            settings.setSaveFormData(false)
            // 支持缩放
            settings.setBuiltInZoomControls(true)
            settings.setDisplayZoomControls(false)
            // 设置webview能够访问本地文件
            settings.setAllowFileAccess(true)
            // 自适应屏幕
            settings.setUseWideViewPort(true)
            settings.setLoadWithOverviewMode(true)
            // 启用dom存储API功能
            settings.setDomStorageEnabled(true)
            settings.setAppCacheEnabled(true)
            settings.setDomStorageEnabled(true)
            settings.setSaveFormData(false)
            settings.setSavePassword(false)
            settings.setSupportZoom(false)
            settings.setBuiltInZoomControls(false)
            settings.setLoadWithOverviewMode(true)
            settings.setUseWideViewPort(true)
            // 禁止页面缩放改变布局
            settings.setTextZoom(100)
            settings.setUserAgentString("ExampleApp Android 12.16")
            // 支持http https图片都加载
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)

            setFadingEdgeLength(0)
            isVerticalFadingEdgeEnabled = false
            isHorizontalFadingEdgeEnabled = false

            overScrollMode = View.OVER_SCROLL_NEVER
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            isScrollContainer = false
        }

        this.webView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("js://")) {
                    handleJsCall(url.substring(5))
                    return true
                } else {
                    return false
                }
            }

            override fun onReceivedSslError(
                view: WebView?, handler: SslErrorHandler, error: SslError?
            ) {
                // Any certificate error cancels the load.
                handler.cancel()

                super.onReceivedSslError(view, handler, error)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // The loading view is hidden on the main worker 500 ms after the page finishes.
                RxSchedulers.mainWorker.schedule(Action0 { loadingView.hideLoading() }, 500, TimeUnit.MILLISECONDS)
            }
        }
    }

    /**
     * The payload is URL-decoded first; if decoding fails, the raw text is used as is. A leading {
     * marks a JSON command whose name field picks the action, and redirect opens its url field
     * through the router. For example, %7B%22name%22%3A%22redirect%22%7D decodes to
     * {"name":"redirect"}. Any other text is compared as a bare keyword, and unknown names or
     * keywords are ignored.
     */
    private fun handleJsCall(data: String) {
        var data = data
        try {
            data = URLDecoder.decode(data, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            LogManager.error(e)
        } catch (e: IllegalArgumentException) {
            LogManager.error(e)
        }

        if (data.startsWith("{")) {
            val gson = GsonHolder.getGson()
            // Malformed JSON is logged and the call ends with no action.
            val jsonObject = try {
                gson.fromJson(data, JsonObject::class.java)
            } catch (e: JsonParseException) {
                LogManager.error(e)
                return
            }
            val method = JsonFieldReader.getString(jsonObject, "name")
            when (method) {
                "redirect" -> {
                    val redirectUrl = JsonFieldReader.getString(jsonObject, "url")
                    UrlRouter.openUrl(redirectUrl, context)
                }
            }
        } else {
            when (data) {
                "hideloading" -> loadingView.hideLoading()
            }
        }
    }
}
