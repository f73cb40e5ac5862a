/*
 * Shows a trade account's trust deeds in a list that can be filtered by state and by direction,
 * and reloads that list every second while the page is shown. The account and order type come from
 * the fragment arguments that newInstance packs. loadOrders asks TradeGateway for one page,
 * OrderListListener parses its "list" array into TrustDeed objects and hands them to the adapter,
 * and applyFilterAndToggleEmpty then applies the current stateType and transferType and switches
 * between the list and the empty view. Each filter popup writes its chosen value into one of those
 * two fields and applies it again. Token-expiry errors open a dialog whose confirm button repeats
 * the failed action.
 */
package com.sollenex.xueying.trade.fragment

import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.xueying.trade.OrderActionHelper
import com.sollenex.xueying.trade.OrderActionListener
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.TradeAuthHelper
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.adapter.TrustDeedAdapter
import com.sollenex.xueying.trade.dispatch.TradeGateway
import com.sollenex.xueying.trade.model.OrderState
import com.sollenex.xueying.trade.model.TrustDeed
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import rx.Subscription
import rx.functions.Action0
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class TradeOrderListFragment : TradeBaseFragment(), OrderActionListener {
    /**
     * Inflated once and kept, so a recreated view reuses the same hierarchy. Every lookup below
     * dereferences it with !!, so those lookups need onCreateView to have run first.
     */
    private var rootView: View? = null
    private var adapter: TrustDeedAdapter? = null

    private var filterPopup: PopupWindow? = null
    /**
     * Holds at most one live periodic reload, because startPolling unsubscribes the previous one
     * before it schedules a new one.
     */
    private var pollSubscription: Subscription? = null
    /**
     * Assigned in onViewCreated and passed to showErrorWithCallback when the token has expired.
     * Its confirm reloads the orders.
     */
    private var callback: TradeBaseFragment.Callback? = null

    // current filter selection
    private lateinit var stateType: String
    /**
     * These hold raw values from stateValues and transferTypeValues, never display names, and are
     * passed to adapter.setFilter as they are.
     */
    private lateinit var transferType: String

    // data
    private var orderType: String = defaultOrderType
    /**
     * Set from the "page" field of each response, with a default of 1, and sent back with the next
     * request.
     */
    private var page = 1

    // constants
    private lateinit var transferTypeValues: Array<String>
    /**
     * These arrays are parallel: index i of a names array labels index i of its values array, and
     * the popup maps a tapped index back through that pairing.
     */
    private lateinit var transferTypeNames: Array<String>
    private lateinit var stateValues: Array<String>
    private lateinit var stateNames: Array<String>
    private lateinit var filterLabels: Array<String>

    /**
     * Read from the arguments on every access. The !! throws if the arguments or the parcelable
     * are absent, so the fragment must be built through newInstance.
     */
    override val account: TradeAccount
        get() = arguments!!.getParcelable<TradeAccount>(OrderActionListener.ACCOUNT_ARG)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderType = arguments?.getString(ORDER_TYPE_ARG) ?: defaultOrderType
        // Must run before onViewCreated, because bindFilterViews and the filter popups read these
        // lateinit arrays.
        initConstants()
    }

    override fun onUserVisible() {
        super.onUserVisible()
        // Both onUserVisible and onResume start polling, and startPolling replaces any running
        // schedule, so calling it twice still leaves a single one-second reload.
        startPolling()
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
        stopPolling()
    }

    override fun onResume() {
        super.onResume()
        startPolling()
    }

    override fun onPause() {
        super.onPause()
        stopPolling()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPolling()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_trade_order_list, container, false)
        }
        return rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindFilterViews()
        // Pull-to-refresh and load-more are both off, so new data arrives only through polling and
        // explicit reloads.
        rootView!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        rootView!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)

        adapter = TrustDeedAdapter(context, account)
        adapter?.setListener(object : TrustDeedAdapter.TrustDeedListener {
            override fun onDeedClick(deed: TrustDeed?) {
                // A deed click hands cancellation to OrderActionHelper. On success the list
                // reloads, and the loading dialog is dismissed whatever the outcome.
                OrderActionHelper.instance.cancelOrder(activity, account, deed, object : OrderActionHelper.OrderResultListener {
                    override fun onResult(success: Boolean) {
                        if (success) loadOrders()
                        dismissLoadingDialog()
                    }
                })
            }

            override fun onDeedAction(deed: TrustDeed?) {
                showDeleteDialog(deed)
            }
        })

        val lv = rootView!!.findViewById<ListView>(R.id.order_list)
        lv.adapter = adapter

        callback = object : TradeBaseFragment.Callback {
            override fun onConfirm() {
                loadOrders()
            }

            override fun onCancel() {
            }
        }

        // The first load happens here. Polling also fires at once, since its initial delay is 0.
        loadOrders()
    }

    private fun initConstants() {
        filterLabels = arrayOf("全部状态","全部方向")
        transferTypeValues = arrayOf("ALL", "BUY", "SELL")
        transferTypeNames = arrayOf("全部方向", "买入", "卖出")
        stateValues = arrayOf("ALL_DISPLAY", "REPORTED", "CONCLUDED", "WITHDRAWED")
        stateNames = arrayOf(
            getString(R.string.trust_deed_filter_all),
            getString(R.string.trust_deed_filter_live),
            getString(R.string.trust_deed_filter_filled),
            getString(R.string.trust_deed_filter_canceled))

        // Both filters start at index 0, meaning "ALL" and "ALL_DISPLAY".
        transferType = transferTypeValues[0]
        stateType = stateValues[0]
    }

    // reloads the order list every second while the page is shown
    private fun startPolling() {
        if (pollSubscription != null && !pollSubscription!!.isUnsubscribed) {
            pollSubscription!!.unsubscribe()
        }

        // Initial delay 0 and period 1 second on the io worker. loadOrders itself skips the call
        // while rootView is still null.
        pollSubscription = ThreadPools.ioWorker.schedulePeriodically(
            Action0 { this.loadOrders() }, 0, 1, TimeUnit.SECONDS)
    }

    private fun stopPolling() {
        // The field is not cleared. startPolling checks isUnsubscribed instead of checking for
        // null.
        if (pollSubscription != null) {
            pollSubscription!!.unsubscribe()
        }
    }

    private fun bindFilterViews() {
        // Both filter headers reuse the filter_label id, so each label is found inside its own
        // container.
        val stateFilter = rootView!!.findViewById<View>(R.id.order_filter_order_state)!!.findViewById<TextView>(R.id.filter_label)
        val transferFilter = rootView!!.findViewById<View>(R.id.order_filter_order_side)!!.findViewById<TextView>(R.id.filter_label)
        stateFilter.text = filterLabels[0]
        transferFilter.text = filterLabels[1]

        rootView!!.findViewById<View>(R.id.order_filter_order_state)!!.setOnClickListener {
            showStateFilter()
            setFilterArrow(rootView!!.findViewById<View>(R.id.order_filter_order_state), true)
        }

        rootView!!.findViewById<View>(R.id.order_filter_order_side)!!.setOnClickListener {
            showTransferFilter()
            setFilterArrow(rootView!!.findViewById<View>(R.id.order_filter_order_side), true)
        }
    }

    private fun showStateFilter() {
        // indexOf returns -1 for a value that is not in the array, and then no popup item shows a
        // check mark.
        val selected = stateValues.indexOf(stateType)
        showFilterPopup(selected, stateNames, object : StatementListFragment.SelectListener {
            override fun onItemSelected(index: Int) {
                // For example, choosing index 2 sets stateType to "CONCLUDED" and sets the header
                // to stateNames[2].
                stateType = stateValues[index]
                setFilterLabel(rootView!!.findViewById(R.id.order_filter_order_state), stateNames[index])
                applyFilterAndToggleEmpty()
            }
        })
    }

    private fun showTransferFilter() {
        val selected = transferTypeValues.indexOf(transferType)
        showFilterPopup(selected, transferTypeNames, object : StatementListFragment.SelectListener {
            override fun onItemSelected(index: Int) {
                transferType = transferTypeValues[index]
                setFilterLabel(rootView!!.findViewById(R.id.order_filter_order_side), transferTypeNames[index])
                applyFilterAndToggleEmpty()
            }
        })
    }

    /**
     * The popup is built from scratch on every call. Each item reports its index and then
     * dismisses the popup, a tap on the mask only dismisses it, and any dismissal resets both
     * arrows.
     */
    private fun showFilterPopup(selected: Int, labels: Array<String>, listener: StatementListFragment.SelectListener) {
        val popupContent = LayoutInflater.from(context).inflate(R.layout.widget_filter_pop_container, null, false)
        val root = popupContent as LinearLayout
        val container = root.findViewById<LinearLayout>(R.id.filter_pop_container)
        container.removeAllViews()

        for ((i, label) in labels.withIndex()) {
            val item = LayoutInflater.from(context).inflate(R.layout.widget_filter_pop_item, null, false)
            item.setOnClickListener {
                listener.onItemSelected(i)
                filterPopup?.dismiss()
            }
            val labelView = item.findViewById<TextView>(R.id.filter_item_label)
            labelView.text = label

            if (i == selected) {
                item.findViewById<ImageView>(R.id.filter_item_is_checked).visibility = View.VISIBLE
            } else {
                item.findViewById<ImageView>(R.id.filter_item_is_checked).visibility = View.GONE
            }

            container.addView(item)
        }

        root.findViewById<View>(R.id.pop_mask)!!.setOnClickListener {
            filterPopup?.dismiss()
        }

        // The last argument makes the window focusable, so touches outside it close it.
        filterPopup = PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        filterPopup?.setBackgroundDrawable(ResourceUtil.getDrawable(R.color.transparent))
        filterPopup?.setOnDismissListener {
            setFilterArrow(rootView!!.findViewById<View>(R.id.order_filter_order_state), false)
            setFilterArrow(rootView!!.findViewById<View>(R.id.order_filter_order_side), false)
        }

        filterPopup?.showAsDropDown(rootView!!.findViewById<LinearLayout>(R.id.order_filter_container))
    }

    /**
     * This filters deeds the adapter already holds, with no network call. A missing adapter counts
     * as empty.
     */
    private fun applyFilterAndToggleEmpty() {
        adapter?.setFilter(stateType, transferType)
        val isEmpty = if (adapter != null) adapter!!.isFilteredEmpty else true

        // These use the fragment's view rather than rootView, so they do nothing when the view is
        // gone.
        val emptyView = view?.findViewById<View>(R.id.empty_view)
        emptyView?.visibility = if (isEmpty) View.VISIBLE else View.GONE

        val lv = view?.findViewById<ListView>(R.id.order_list)
        lv?.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    private fun loadOrders() {
        // Poll ticks that arrive before onCreateView stop here.
        if (rootView == null) return
        // A page size of 1000 asks for the whole list in one request.
        TradeGateway.getFilteredPage(account, orderType, page, 1000, OrderListListener())
    }

    private inner class OrderListListener : ResponseListener<JsonObject> {
        override fun onResponse(response: JsonObject?) {
            handleResponse(response)
        }

        private fun handleResponse(response: JsonObject?) {
            // A null response leaves the current list untouched.
            if (response == null) {
                return
            }

            var deeds: MutableList<TrustDeed>? = null
            if (response.get("list") != null) {
                deeds = GsonHolder.getGson().fromJson(response.get("list").asJsonArray,
                    object : TypeToken<ArrayList<TrustDeed>>() {}.type)
            }
            // A response without "list" becomes an empty list, which clears the adapter and shows
            // the empty view.
            if (deeds == null) {
                deeds = ArrayList()
            }

            page = JsonFieldReader.getInt(response, "page", 1)
            adapter?.setDeeds(deeds)
            applyFilterAndToggleEmpty()
        }

        override fun onErrorResponse(e: SNBFClientException) {
            // An expired token opens a dialog whose confirm reloads the list. Error code 70004 is
            // shown through showError and not reported. Every other error, including non-API ones,
            // goes to ErrorNotifier.
            if (e is SNBFApiError) {
                if (TradeAuthHelper.isTokenExpiredCode(e.errorCode)) {
                    showErrorWithCallback(e, callback)
                    return
                } else if (TextUtils.equals("70004", e.errorCode)) {
                    showError(e)
                    return
                }
            }
            ErrorNotifier.reportError(e, true)
        }
    }

    private fun showDeleteDialog(deed: TrustDeed?) {
        val dialog = CommonDialog.createWithListener(activity, object : CommonDialog.OnItemClickListener {
            override fun click(dialog: CommonDialog, which: Int) {
                // A which value of 0 only closes the dialog, and 2 closes it and runs cancelOrder.
                // Any other value does nothing here.
                when (which) {
                    0 -> dialog.dismiss()
                    2 -> {
                        dialog.dismiss()
                        cancelOrder(deed)
                    }
                }
            }
        })

        dialog.setTitleText(getString(R.string.tip_order_delete))
        dialog.setContent(getString(R.string.tip_order_delete_content))
        dialog.setCancelable(true)
        dialog.setLeftButton(getString(R.string.cancel))
        dialog.setRightButton(getString(R.string.confirm))
        // The title and both buttons use the theme's 18-size font attribute, while the content
        // uses the 15-size one. The content is resized only when that text view exists.
        dialog.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
            ResourceUtil.getThemeDimension(R.attr.attr_font_size_18, activity))
        dialog.getLeftButton().setTextSize(TypedValue.COMPLEX_UNIT_PX,
            ResourceUtil.getThemeDimension(R.attr.attr_font_size_18, activity))
        dialog.getRightButton().setTextSize(TypedValue.COMPLEX_UNIT_PX,
            ResourceUtil.getThemeDimension(R.attr.attr_font_size_18, activity))
        if (dialog.getContentText() != null) {
            dialog.getContentText().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ResourceUtil.getThemeDimension(R.attr.attr_font_size_15, activity))
        }
        dialog.show()
    }

    private fun cancelOrder(deed: TrustDeed?) {
        // A null deed ends the call before any request is made.
        if (deed == null) return

        TradeGateway.queryOrder(account, deed.orderId, object : ResponseListener<OrderState> {
            override fun onResponse(response: OrderState) {
                handleResponse(response)
            }

            private fun handleResponse(state: OrderState) {
                // The list reloads only when the returned state carries a positive orderId. The
                // loading dialog is dismissed in both cases.
                if (state.orderId > 0L) {
                    loadOrders()
                }
                dismissLoadingDialog()
            }

            override fun onErrorResponse(e: SNBFClientException) {
                dismissLoadingDialog()

                // An expired token asks the user and, on confirm, calls cancelOrder again for the
                // same deed without reporting the error. Other API errors reload the list unless
                // the code is 70004, and then all errors except token expiry are reported.
                if (e is SNBFApiError) {
                    if (TradeAuthHelper.isTokenExpiredCode(e.errorCode)) {
                        showErrorWithCallback(e, object : TradeBaseFragment.Callback {
                            override fun onConfirm() {
                                cancelOrder(deed)
                            }

                            override fun onCancel() {
                            }
                        })
                        return
                    } else if (!TextUtils.equals("70004", e.errorCode)) {
                        loadOrders()
                    }
                }

                ErrorNotifier.reportError(e, true)
            }
        })
    }

    companion object {
        const val ORDER_TYPE_ARG = "extra_order_type"
        /**
         * Used when the arguments carry no order type.
         */
        val defaultOrderType = "ALL"

        /**
         * Packs the order type under ORDER_TYPE_ARG and the account under ACCOUNT_ARG, which
         * onCreate and the account getter read back.
         */
        fun newInstance(orderType: String, account: TradeAccount): TradeOrderListFragment {
            val fragment = TradeOrderListFragment()

            val bundle = Bundle()
            bundle.putString(ORDER_TYPE_ARG, orderType)
            bundle.putParcelable(OrderActionListener.ACCOUNT_ARG, account)
            fragment.arguments = bundle

            return fragment
        }
    }
}
