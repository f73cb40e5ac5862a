/*
 * Inflates a ViewStub inside a weakly held parent and starts a shimmer placeholder whose image
 * depends on a market key. EmptyStateManager posts it with a short delay and cancels it by key.
 * run does nothing if it was cancelled first, if the parent was collected, or if the stub is
 * already gone.
 */
package com.sollenex.android.stockmodule.quotecenter.topliststore

import android.graphics.Color
import android.view.View
import android.view.ViewStub
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.util.AppRouter
import java.lang.ref.WeakReference

/**
 * 空背景加载任务, 根据市场配置不同的占位图片
 */
class EmptyStateLoader : Runnable {

    /**
     * The weak reference keeps a pending task from holding a destroyed view alive. If the view was
     * collected, run does nothing.
     */
    private val parentRef: WeakReference<View>

    /**
     * This flag is checked only when run starts. A cancel after that only stops the shimmer.
     */
    private var cancelled = false

    private var loadingView: SNBShimmerLoadingView? = null

    private var market = ""

    constructor(parent: View, market: String) {
        this.parentRef = WeakReference(parent)
        this.market = market
    }
    override fun run() {
        if (cancelled) return

        parentRef.get()?.let {
            val stubView = it.findViewById<ViewStub>(R.id.vs_stub)
            // An inflated ViewStub is removed from the hierarchy, so a second run finds no stub
            // and skips everything.
            stubView?.run {
                stubView.inflate()
                // The placeholder is looked up in the parent, where the inflated layout now lives.
                loadingView = it.findViewById<SNBShimmerLoadingView>(R.id.sc_emptry)
                loadingView?.startLoading()
                applyMarketImage(market)
            }
        }
    }

    fun applyMarketImage(market : String) {
        // Unknown keys give 0. Keys "1" and "2" share one image.
        val imageId = when (market) {
            "GLOBAL" -> R.drawable.ic_empty_market_global
            "KCB" -> R.drawable.ic_empty_market_kcb
            "1" -> R.drawable.ic_empty_market_ggt
            "2" -> R.drawable.ic_empty_market_ggt
            "CN" -> R.drawable.ic_empty_market_cn
            "US" -> R.drawable.ic_empty_market_us
            "HK" -> R.drawable.ic_empty_market_hk
            "BANKUAI" -> R.drawable.ic_empty_market_bk
            "FUND" -> R.drawable.ic_empty_market_fund
            "MARKET_FUTURE_GLOBAL" -> R.drawable.ic_empty_market_future_global
            "MARKET_FUTURE_DOMESTIC" -> R.drawable.ic_empty_market_future_domestic
            "LIST_TYPE_OC" -> R.drawable.ic_empty_market_oc
            "LIST_TYPE_BOND" -> R.drawable.ic_empty_market_bond
            "OUTFUND" -> R.drawable.ic_empty_market_out_fund
            "detail_empty_name" -> R.drawable.ic_empty_stock_detail
           else -> 0
        }

        loadingView?.run {
            try {
                if (imageId != 0) {
                    // The app-ready flag chooses the dark tint; otherwise the light tint is used.
                    val iconStyle = AppRouter.isAppReady()
                    if (iconStyle) {
                        val drawable = VectorDrawableCompat.create(resources, imageId, context?.theme)
                        drawable?.setTint(Color.parseColor("#1F242D"))
                        drawable?.let { loadingView?.setLoadingImageDrawable(it) }
                    }else{
                        val drawable = VectorDrawableCompat.create(resources, imageId, context?.theme)
                        drawable?.setTint(Color.parseColor("#F4F4F4"))
                        drawable?.let { loadingView?.setLoadingImageDrawable(it) }
                    }
                } else {
                    // This branch runs only for unknown markets, so it always passes 0.
                    loadingView?.setLoadingImageResource(imageId)
                }
            } catch (e: Exception) {
                // Any failure while loading the image stops the shimmer instead of leaving it
                // running.
                stopLoading()
            }
        }
    }

    fun cancel() {
        cancelled = true
        loadingView?.stopLoading()
    }

}
