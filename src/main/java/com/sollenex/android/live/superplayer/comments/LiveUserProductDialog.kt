/*
 * Shows a bottom dialog listing live-room products. A vertical RecyclerView uses an adapter built
 * over the given stock list, and a header LinearLayout stacks cards for private funds and for fund
 * or plan cube products in the order of productFunds.names. While the dialog is attached, a local
 * broadcast receiver updates an adapter row's follow flag when a follow change arrives for its
 * symbol. Each header card gets a ProductOnStateListener, which shows toasts and reports room
 * events with the product code. For private-fund clicks, the listener also remembers the card in
 * canChangeView, so that onResume can fetch its follow state again and then clear it.
 */
package com.sollenex.android.live.superplayer.comments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.widget.BottomDialog
import com.sollenex.android.community.model.MutualFundInfo
import com.sollenex.android.community.model.SimpleFundCube
import com.sollenex.android.community.timeline.view.status.StatusCardPrivateFund
import com.sollenex.android.community.widget.FundCubeCardView
import com.sollenex.android.community.widget.MutualFundCubeCardView
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.live.biz.home.LiveRoomNavigator
import com.sollenex.android.live.biz.home.model.LiveRoomExtras
import com.sollenex.android.live.superplayer.bean.ProductCubeModule
import com.sollenex.android.live.superplayer.comments.adapter.LiveUserProductAdapter
import com.sollenex.android.stockmodule.model.ShortStock
import com.sollenex.android.stockmodule.model.SimplePrivateFund
import com.sollenex.android.stockmodule.model.StockFollowInfo
import com.sollenex.util.PrivilegeConfig
import java.lang.ref.WeakReference

/**
 * 用户产品的dialog
 */
class LiveUserProductDialog(var activity: Activity, var productFunds: LiveRoomExtras, var sysbolsStock: List<ShortStock>) : BottomDialog(activity) {
    /**
     * Stays null until init runs. The receiver reaches it through ?. and let, so it does nothing
     * before then.
     */
    private var adapter: LiveUserProductAdapter? = null
    private val mRclist: RecyclerView by bindView(R.id.mRclist)
    /**
     * Created in init before addHeadView fills it. Calling any addHead earlier would throw for an
     * uninitialized lateinit.
     */
    private lateinit var headView: LinearLayout
    /**
     * Holds the last private-fund card the user clicked, set by ProductOnStateListener.viewClick.
     * onResume reads it and clears it once the follow lookup finishes.
     */
    private var canChangeView: View? = null
    /**
     * Finds the first adapter item whose symbol matches, sets hasFollow and redraws that row. The
     * row position is offset by headerLayoutCount because the header sits before the data: with
     * one header, data index 2 is position 3. It returns after the first match, so later
     * duplicates keep their old flag.
     */
    private val mStockFocusStateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val symbol = intent.getStringExtra("extra_symbol")
            // A broadcast without the flag counts as unfollowed, because the default is false.
            val follow = intent.getBooleanExtra("extra_followed", false)
            symbol?.let {
                adapter?.let {
                    for (index in 0 until adapter!!.data.size) {
                        if (symbol == adapter?.data?.get(index)?.symbol) {
                            adapter?.data?.get(index)?.hasFollow = follow
                            adapter?.notifyItemChanged(adapter!!.headerLayoutCount + index)
                            return
                        }
                    }

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_user_product_dialog)
        // The list takes half the screen height, for example 1000 px on a 2000 px screen.
        mRclist.layoutParams.height = DensityUtils.getScreenHeight(context) / 2
        // Must come after setContentView, since mRclist is bound from that layout.
        init()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val filter = IntentFilter()
        filter.addAction("com.sollenex.android.action.followStock")
        // Only broadcasts with exactly this action string reach the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(mStockFocusStateChangeReceiver, filter)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This pairs with the registration in onAttachedToWindow, so the receiver lives only while the
        // dialog is attached.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mStockFocusStateChangeReceiver)
    }

    /**
     * Builds the layout manager, the adapter over sysbolsStock and the header container. The
     * header is filled and added to the adapter before the adapter is set on the list.
     */
    fun init() {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mRclist.layoutManager = linearLayoutManager
        adapter = LiveUserProductAdapter(activity, sysbolsStock)
        headView = LinearLayout(context)
        headView.orientation = LinearLayout.VERTICAL

        // The top padding depends only on the lists being non-empty, not on whether any name
        // matched a card.
        if (productFunds.funds.size > 0 || productFunds.products.size > 0) {
            headView.setPadding(0, DensityUtils.dp2px(context, 12f).toInt(), 0, 0)
        }
        addHeadView()

        adapter?.addHeaderView(headView)
        mRclist.adapter = adapter
    }

    /**
     * A plain method, not a Dialog lifecycle override, so it runs only when something calls it.
     * canChangeView stays set if the view is not a StatusCardPrivateFund or its symbol is empty.
     */
    fun onResume() {
        if (null == canChangeView) {
            return
        }
        if (canChangeView is StatusCardPrivateFund) {
            val privateFund = canChangeView as StatusCardPrivateFund
            val symbol = privateFund.simplePrivateFund?.symbol
            if (symbol.isNullOrEmpty()) {
                return
            }
            // The request is asynchronous. privateFund is captured here, so the result updates
            // this card even if canChangeView changes in the meantime.
            ApiManager.getHttpClient().getStockFollowInfo(symbol, object : ResponseListener<StockFollowInfo?> {
                override fun onErrorResponse(error: SNBFClientException?) {
                    canChangeView = null
                }

                override fun onResponse(response: StockFollowInfo?) {
                    // A null response clears canChangeView without touching the card's follow
                    // state.
                    if (null != response) {
                        privateFund.simplePrivateFund?.isHasexist = response.isFollowing
                        privateFund.refreshFollowState()
                    }
                    canChangeView = null
                }

            })
        }

    }

    /**
     * For each name in order, the first fund whose symbol equals it wins; otherwise the first
     * product whose fundCode equals it. Example: names [A, B], a fund B and a product A give
     * product card A, then fund card B. Names matching nothing add nothing, and repeated names add
     * repeated cards.
     */
    private fun addHeadView() {
        for ((index, name) in this.productFunds.names.withIndex()) {
            var add = false
            for (fund in this.productFunds.funds) {
                if (name == fund.symbol) {
                    add = true
                    addHead(fund)
                    break
                }
            }
            // Skips the product search, so a name matching both a fund and a product adds only the
            // fund card.
            if (add) {
                continue
            }

            for (product in productFunds.products) {
                if (name == product.fundCode) {
                    addHead(product)
                    break
                }
            }
        }


    }

    /**
     * Adds each private fund as a full-width card followed by a divider.
     */
    private fun addHead(simplePrivateFund: SimplePrivateFund) {
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        this.headView.addView(getFundView(simplePrivateFund), lp)
        addDivideView(headView)
    }

    private fun addHead(productCubeModule: ProductCubeModule) {
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // "fund" becomes a MutualFundCubeCardView and "plan" becomes a FundCubeCardView. Any other
        // cardType adds neither a card nor a divider.
        when (productCubeModule.cardType) {
            "fund" -> {
                // The same eight fields are copied into each model type; getCardTypeValue supplies
                // type.
                val info = MutualFundInfo().apply {
                    managerName = productCubeModule.management
                    type = productCubeModule.getCardTypeValue()
                    planName = productCubeModule.fundName
                    planCode = productCubeModule.fundCode
                    cardLabel = productCubeModule.cardLabel
                    nav = productCubeModule.nav
                    navName = productCubeModule.navName
                    xqUrl = productCubeModule.targetUrl
                }
                this.headView.addView(getMutualFundCubeCardView(info), lp)
                addDivideView(headView)
            }
            "plan" -> {
                val info = SimpleFundCube().apply {
                    managerName = productCubeModule.management
                    type = productCubeModule.getCardTypeValue()
                    planName = productCubeModule.fundName
                    planCode = productCubeModule.fundCode
                    cardLabel = productCubeModule.cardLabel
                    nav = productCubeModule.nav
                    navName = productCubeModule.navName
                    xqUrl = productCubeModule.targetUrl
                }
                this.headView.addView(getFundCubeCardView(info), lp)
                addDivideView(headView)
            }
        }

    }

    /**
     * Binds the card in list type and tags its listener "private_fund" with the fund symbol, which
     * viewClick and onResume rely on.
     */
    private fun getFundView(simplePrivateFund: SimplePrivateFund): StatusCardPrivateFund {
        return StatusCardPrivateFund(context).apply {
            bindFundWithUserStyle(PrivilegeConfig.getInstance(), simplePrivateFund, null, StatusCardPrivateFund.TYPE_LIST)
            // Holds the activity weakly, so the listener's toasts stop once the activity is gone.
            setOnStateLinistener(ProductOnStateListener(WeakReference(activity), "private_fund", simplePrivateFund.symbol))
        }
    }

    private fun getMutualFundCubeCardView(mutualFundInfo: MutualFundInfo): MutualFundCubeCardView {
        return MutualFundCubeCardView(context).apply {
            setData(PrivilegeConfig.getInstance(), mutualFundInfo, MutualFundCubeCardView.MODE_FOLLOW)
            setOnStateLinistener(ProductOnStateListener(WeakReference(activity), "public_fund", mutualFundInfo.planCode))
        }
    }

    private fun getFundCubeCardView(simpleFundCombine: SimpleFundCube): FundCubeCardView {
        return FundCubeCardView(context).apply {
            bindData(PrivilegeConfig.getInstance(), simpleFundCombine, null, FundCubeCardView.styleBuy)
            setOnStateLinistener(ProductOnStateListener(WeakReference(activity), "fund_cube", simpleFundCombine.planCode))
        }
    }

    private fun addDivideView(fundListContainer: ViewGroup) {
        // Adds a plain View after each card as a separator, with its height taken from dp2px(0f).
        fundListContainer.addView(View(context), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(0f).toInt()))
    }

    /**
     * An inner class so that viewClick can write the dialog's canChangeView. cardType is one of
     * the companion strings; code is the fund symbol or plan code carried into event properties.
     */
    inner class ProductOnStateListener(var activityWeak: WeakReference<Activity>?, var cardType: String, var code: String) : OnStateChangeListener() {
        override fun followState(follow: Boolean) {
            // If the activity has been collected, neither a toast nor event 11 happens.
            activityWeak?.let {
                it.get()?.let {
                    if (follow) {
                        SNBNoticeManager.showToast(it, 3, R.string.follow_success)

                        // Reported only on follow. Private funds send fund_code and both cube
                        // types send plan_code. Inside the lambda, it is the event payload and
                        // shadows the activity.
                        LiveRoomNavigator.reportRoomEvent(11) {
                            when (cardType) {
                                "private_fund" -> {
                                    it.addProperty("fund_code", code)
                                }
                                "fund_cube" -> {
                                    it.addProperty("plan_code", code)
                                }
                                "public_fund" -> {
                                    it.addProperty("plan_code", code)
                                }
                            }
                        }
                    } else {
                        SNBNoticeManager.showToast(it, 3, R.string.cancel_follow_success)
                    }
                }
            }
        }

        override fun followError(errorMessage: String?) {
            // Shows the error message as a type-4 toast, but only while the activity is still
            // reachable.
            activityWeak?.let { it.get()?.let { SNBNoticeManager.showToast(it, 4, errorMessage) } }
        }

        /**
         * Only private-fund clicks are remembered, so onResume refreshes only that kind of card.
         */
        override fun viewClick(followState: View?, cardView: View) {
            when (cardType) {
                "private_fund" -> {
                    canChangeView = cardView
                }
            }
            // Event 14 is reported on every click, whether or not the activity is still reachable.
            LiveRoomNavigator.reportRoomEvent(14) {
                when (cardType) {
                    "private_fund" -> {
                        it.addProperty("fund_code", code)
                    }
                    "fund_cube" -> {
                        it.addProperty("plan_code", code)
                    }
                    "public_fund" -> {
                        it.addProperty("plan_code", code)
                    }
                }
            }
        }

        override fun viewBuyClick(btnBuy: View?) {
            // Event 24 carries plan_code only for the two cube types; other types send no code
            // property.
            LiveRoomNavigator.reportRoomEvent(24) {
                when (cardType) {
                    "fund_cube" -> {
                        it.addProperty("plan_code", code)
                    }
                    "public_fund" -> {
                        it.addProperty("plan_code", code)
                    }
                }
            }
        }

    }


    /**
     * These values match the string literals used by the card builders and ProductOnStateListener,
     * and must be kept in step with them.
     */
    companion object {
        const val PRIVATE_FUND = "private_fund"
        const val FUND_CUBE = "fund_cube"
        const val PUBLIC_FUND = "public_fund"
    }

}
