/*
 * Runs the flows for cancelling and deleting a trade order: a confirmation dialog, an account
 * check with re-authentication, the gateway request, and a boolean result sent back through
 * OrderResultListener. The public cancelOrder and deleteOrder build the dialogs. A confirming tap
 * goes through handleModify or startCancelOrder, which show a loading dialog and then call
 * sendModifyRequest or sendCancelRequest. Each send method first waits for
 * TradeAuthHelper.verifyAccount and then calls itself again with verified set to true, and only
 * that second pass reaches TradeGateway. A token-expired API error goes to retryAfterApiError,
 * which uses an integer code to choose which send to repeat after re-authentication, guarded by
 * the shared processing flag.
 */
package com.sollenex.xueying.trade

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.sollenex.android.common.format.DecimalUtils
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.OnViewClickListener
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.commonui.widget.CommonDialog
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.log.Logger
import com.sollenex.temp.classes.AppBaseActivity
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.base.ThemeManager as XYTradeModule
import com.sollenex.xueying.trade.dispatch.TradeGateway
import com.sollenex.xueying.trade.model.OrderState
import com.sollenex.xueying.trade.model.TrustDeed
import com.sollenex.xueying.trade.util.TradeViewUtil

/**
 * 封装委托单操作的业务流程，包含对话框、网络请求和结果回调
 */
class OrderActionHelper {

    /**
     * Receives true when the gateway returns a state with a positive orderId, or when
     * handleApiError's re-authentication succeeds. Receives false on an API error that is neither
     * token expiry nor "70004", or when re-authentication fails. A response whose orderId is zero
     * or negative produces no call at all.
     */
    fun interface OrderResultListener {
        fun onResult(success: Boolean)
    }

    /**
     * Set while TradeAuthHelper.handleErrorCode is in progress, so a second API error arriving
     * meanwhile is dropped instead of starting another re-authentication. Both of its callbacks
     * clear it. Callers that share the companion instance also share this flag.
     */
    private var processing = false

    fun cancelOrder(
        activity: Activity?,
        account: TradeAccount,
        order: TrustDeed?,
        listener: OrderResultListener,
    ) {
        // When either argument is null, no dialog is shown and the listener is never called.
        if (activity == null || order == null) return

        val dialog = AlertDialogBuilder.create(activity)
            .setTitle(activity.getString(R.string.tip_order_cancel))
        // The cancel-only button maps to onConfirm and cancels without reordering. The order-again
        // button maps to onRetry, which cancels and then may reopen the order page. Each action
        // dismisses the dialog before the request starts, and onCancel only dismisses.
        val contentView = buildCancelDialogView(
            activity,
            order,
            account,
            object : DialogActions {
                override fun onConfirm() {
                    dialog.dismiss()
                    handleModify(activity, account, order, false, listener)
                }

                override fun onRetry() {
                    dialog.dismiss()
                    handleModify(activity, account, order, true, listener)
                }

                override fun onCancel() {
                    dialog.dismiss()
                }
            },
        )
        dialog.addContentView(contentView).create().setContentGravity(8)
        dialog.show()
    }

    private fun buildCancelDialogView(context: Context, order: TrustDeed, account: TradeAccount, listener: DialogActions): View {
        // The layout is inflated through a wrapper that carries the trade module's current theme,
        // so theme attributes in the layout resolve against it instead of the activity's theme.
        val themeRes = XYTradeModule.getInstance().currentThemeRes
        val wrappedContext = ContextThemeWrapper(context, themeRes)
        val view = LayoutInflater.from(wrappedContext).inflate(R.layout.xy_trade_transaction_cancel_dialog_content, null, false)
        // For accounts where isPtAccount() is true, the account row is shown here. Further down,
        // the order-again button and its divider are hidden and the cancel-only button is
        // relabelled as confirm, so only onConfirm and onCancel can be reached.
        if (account.isPtAccount()) {
            view.findViewById<View>(R.id.order_dialog_account_tag)!!.setVisibility(View.VISIBLE)
            view.findViewById<View>(R.id.order_dialog_account)!!.setVisibility(View.VISIBLE)
        }
        view.findViewById<TextView>(R.id.order_dialog_name)!!.setText(order.securityName)
        view.findViewById<TextView>(R.id.order_dialog_symbol)!!.setText(order.symbol)
        // Market text is the default. The four limit-style types show priceStr, and TRAIL_LIMIT
        // shows the offset label followed by limitOffset, so an offset of "0.05" appears after
        // that label. Any other type keeps the market text.
        var priceText = context.getString(R.string.order_mkt_short)
        if (TextUtils.equals(order.orderType, "STOP_LIMIT") ||
            TextUtils.equals(order.orderType, "LIMIT") ||
            TextUtils.equals(order.orderType, "LIMIT_ON_OPENING") ||
            TextUtils.equals(order.orderType, "LIMIT_ON_CLOSE")
        ) {
            priceText = order.priceStr
        } else if (TextUtils.equals(order.orderType, "TRAIL_LIMIT")) {
            priceText = context.getString(R.string.tip_order_limit_offset) + order.limitOffset
        }
        view.findViewById<TextView>(R.id.order_dialog_price)!!.setText(priceText)
        view.findViewById<TextView>(R.id.order_dialog_amount)!!.setText(order.quantity)
        if (TextUtils.equals(order.orderType, "STOP") || TextUtils.equals(order.orderType, "STOP_LIMIT")) {
            if (!StockUtils.isOption(order.type)) {
                view.findViewById<View>(R.id.order_dialog_total_price)!!.setVisibility(View.VISIBLE)
                view.findViewById<View>(R.id.order_dialog_total_price_tag)!!.setVisibility(View.VISIBLE)
            }
            view.findViewById<View>(R.id.order_dialog_trigger_price)!!.setVisibility(View.VISIBLE)
            view.findViewById<View>(R.id.order_dialog_trigger_price_tag)!!.setVisibility(View.VISIBLE)
            val totalText =
                if (TextUtils.equals(order.orderType, "STOP")) {
                    DecimalUtils.multiply(order.quantity.toDouble(), order.stopPrice.toDouble()).toString()
                } else {
                    DecimalUtils.multiply(order.quantity.toDouble(), order.priceStr.toDouble()).toString()
                }
            view.findViewById<TextView>(R.id.order_dialog_total_price)!!.setText(totalText)
            view.findViewById<TextView>(R.id.order_dialog_trigger_price)!!.setText(order.stopPrice)
        } else if (TextUtils.equals(order.orderType, "TRAIL") || TextUtils.equals(order.orderType, "TRAIL_LIMIT")) {
            view.findViewById<View>(R.id.order_dialog_direction)!!.setVisibility(View.VISIBLE)
            view.findViewById<View>(R.id.order_dialog_trailing)!!.setVisibility(View.VISIBLE)
            view.findViewById<View>(R.id.order_dialog_direction_tag)!!.setVisibility(View.VISIBLE)
            view.findViewById<View>(R.id.order_dialog_trailing_tag)!!.setVisibility(View.VISIBLE)
            // Any side other than exactly "BUY" is shown as sell.
            val directionText = context.getString(if (TextUtils.equals(order.orderSide, "BUY")) R.string.order_buy else R.string.order_sell)
            view.findViewById<TextView>(R.id.order_dialog_direction)!!.setText(directionText)
            // A non-empty trail amount takes precedence. Otherwise the percent is shown with "%"
            // appended, so "5" becomes "5%".
            if (!TextUtils.isEmpty(order.trailAmount)) {
                view.findViewById<TextView>(R.id.order_dialog_trailing_tag)!!.text = context.getString(R.string.tip_order_trailing_amount)
                view.findViewById<TextView>(R.id.order_dialog_trailing)!!.text = order.trailAmount
            } else {
                view.findViewById<TextView>(R.id.order_dialog_trailing_tag)!!.text = context.getString(R.string.tip_order_trailing_percent)
                view.findViewById<TextView>(R.id.order_dialog_trailing)!!.text = order.trailPercent + "%"
            }
        }
        // The inflate call was given no parent, so the view has no layout params until they are
        // set here.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (account.isPtAccount()) {
            view.findViewById<TextView>(R.id.cancel_with_order_again)!!.visibility = View.GONE
            view.findViewById<View>(R.id.cancel_with_order_again_line)!!.visibility = View.GONE
            view.findViewById<TextView>(R.id.cancel_only)!!.setText(R.string.confirm)
        }
        // These listeners only forward to DialogActions, and dismissing the dialog is left to the
        // actions.
        view.findViewById<TextView>(R.id.cancel_only)!!.setOnClickListener(CancelOnlyClickListener(listener))
        view.findViewById<TextView>(R.id.cancel_with_order_again)!!.setOnClickListener(RetryClickListener(listener))
        view.findViewById<TextView>(R.id.cancel)!!.setOnClickListener(CancelClickListener(listener))
        return view
    }

    /**
     * Builds a dialog with the withdraw tip as its content. The negative button has no click
     * handler of its own, and the positive one opens the order page for the same symbol, type and
     * side.
     */
    private fun showOrderTipDialog(activity: Activity?, account: TradeAccount, order: TrustDeed?, tip: String) {
        if (activity == null || order == null) return
        // The themed wrapper is used only to resolve the colour resource ids of the two buttons.
        val wrapped = ContextThemeWrapper(activity, XYTradeModule.getInstance().currentThemeRes)
        val dialog = AlertDialogBuilder.create(activity)
            .setTitle("下单提示")
            .setContent(tip)
            .setNegativeButton(
                activity.getString(R.string.cancel),
                DisplayUtils.getThemeResourceId(R.attr.attr_blk_level1, wrapped.theme),
                null,
            )
        dialog.setPositiveButton(
            activity.getString(R.string.tip_order_continue),
            DisplayUtils.getThemeResourceId(R.attr.attr_light_blue, wrapped.theme),
            OnViewClickListener {
                val quote = buildStockQuote(order)
                TradeNavigator.openOrderPage(activity, account, quote, null, order.orderSide == "BUY", 0)
            },
        )
    }

    /**
     * Always starts unverified, so account verification runs before any request. The retry flag
     * decides whether a successful cancel is followed by the reorder step.
     */
    private fun handleModify(activity: Activity, account: TradeAccount, order: TrustDeed, retry: Boolean, listener: OrderResultListener) {
        showLoading(activity)
        sendModifyRequest(activity, account, order, false, retry, listener)
    }

    /**
     * Runs in two passes. The unverified pass only triggers verifyAccount, and the verified pass
     * sends the cancel through TradeGateway.cancelOrder. An invalid account hides loading and
     * returns without calling the listener.
     */
    private fun sendModifyRequest(activity: Activity?, account: TradeAccount, order: TrustDeed?, verified: Boolean, retry: Boolean, listener: OrderResultListener?) {
        if (!TradeNavigator.isAccountValid(account)) {
            hideLoading(activity)
            return
        }
        if (!verified) {
            TradeAuthHelper.verifyAccount(activity, account, object : TradeAuthHelper.TradeAuthCallback {
                override fun onSuccess() {
                    sendModifyRequest(activity, account, order, true, retry, listener)
                }

                override fun onFailure() {
                    hideLoading(activity)
                }
            })
            return
        }
        // The order must be non-null by now; cancelOrder ensures this, and retryAfterApiError
        // passes on whatever it was given.
        val orderId = order!!.orderId
        TradeGateway.cancelOrder(account, orderId, object : ResponseListener<OrderState> {
            override fun onResponse(response: OrderState) {
                Logger.debug("TradeHistory", "queryTransactionGJGLList response:" + response.toString())
                // Only a positive server orderId counts as success.
                if (response.orderId > 0L) {
                    listener?.onResult(true)
                }
                // On a retry, a withdrawn status reopens the order page with a quote holding only
                // the order's symbol and type. Any other status builds a tip dialog from that
                // status. This runs even if the success callback has already fired.
                if (retry) {
                    if (TradeViewUtil.isWithdrawed(response.orderStatus)) {
                        val quote = buildStockQuote(order)
                        TradeNavigator.openOrderPage(activity, account, quote, null, order.orderSide == "BUY", 0)
                    } else {
                        showOrderTipDialog(activity!!, account, order, TradeViewUtil.getWithdrawTip(response.orderStatus))
                    }
                }
                hideLoading(activity)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                hideLoading(activity)

                // On token expiry, loading is already hidden and the listener is not called yet.
                // After re-authentication the request is resent without showing loading again.
                if (error is SNBFApiError) {
                    val apiError = error as SNBFApiError
                    if (TradeAuthHelper.isTokenExpiredCode(apiError.errorCode)) {
                        retryAfterApiError(activity, account, apiError, MODIFY_CODE, order, listener)
                        return
                    }
                    // Code "70004" suppresses the false callback, but the error is still reported.
                    if (!TextUtils.equals("70004", apiError.errorCode)) {
                        listener?.onResult(false)
                    }
                    ErrorNotifier.reportError(error, true)
                } else {
                    // Non-API failures only show a generic toast, and the listener is not called.
                    ErrorNotifier.showToast(activity?.getString(R.string.common_failed))
                }
            }
        })
    }

    /**
     * Only symbol and type are copied, which is enough for the order page to identify the
     * security.
     */
    private fun buildStockQuote(order: TrustDeed): StockQuote {
        val quote = StockQuote()
        quote.symbol = order.symbol
        quote.type = order.type
        return quote
    }

    fun deleteOrder(activity: Activity?, account: TradeAccount, order: TrustDeed?, listener: OrderResultListener) {
        if (activity == null || order == null) return
        // Index 0 only dismisses. Index 2 dismisses and starts the delete, and any other index
        // does nothing.
        val dialog = CommonDialog.createWithListener(activity, CommonDialog.OnItemClickListener { clickedDialog, index ->
            when (index) {
                0 -> clickedDialog.dismiss()
                2 -> {
                    clickedDialog.dismiss()
                    startCancelOrder(activity, account, order, listener)
                }
            }
        })
        dialog.setTitleText(activity.getString(R.string.tip_order_delete))
        dialog.setContent(activity.getString(R.string.tip_order_delete_content))
        dialog.setCancelable(true)
        dialog.setLeftButton(activity.getString(R.string.cancel))
        dialog.setRightButton(activity.getString(R.string.confirm))
        dialog.show()
    }

    private fun startCancelOrder(activity: Activity?, account: TradeAccount, order: TrustDeed?, listener: OrderResultListener?) {
        showLoading(activity)
        // Like handleModify, it shows loading and then starts the unverified pass, so
        // verifyAccount always runs first.
        sendCancelRequest(activity, account, order, false, listener)
    }

    /**
     * Has the same two-pass structure as sendModifyRequest but without a retry step. Success is
     * again judged only by a positive orderId in the response.
     */
    private fun sendCancelRequest(activity: Activity?, account: TradeAccount, order: TrustDeed?, verified: Boolean, listener: OrderResultListener?) {
        if (!TradeNavigator.isAccountValid(account)) {
            hideLoading(activity)
            return
        }
        if (!verified) {
            TradeAuthHelper.verifyAccount(activity, account, object : TradeAuthHelper.TradeAuthCallback {
                override fun onSuccess() {
                    sendCancelRequest(activity, account, order, true, listener)
                }

                override fun onFailure() {
                    hideLoading(activity)
                }
            })
            return
        }
        val orderId = order!!.orderId
        // queryOrder is the delete request: it sends DELETE to the order's /delete path.
        TradeGateway.queryOrder(account, orderId, object : ResponseListener<OrderState> {
            override fun onResponse(response: OrderState) {
                if (response.orderId > 0L) {
                    listener?.onResult(true)
                }
                hideLoading(activity)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                hideLoading(activity)
                if (error is SNBFApiError) {
                    val apiError = error as SNBFApiError
                    // Token expiry hands off with DELETE_CODE, so after re-authentication the
                    // delete is resent as already verified.
                    if (TradeAuthHelper.isTokenExpiredCode(apiError.errorCode)) {
                        retryAfterApiError(activity, account, apiError, DELETE_CODE, order, listener)
                        return
                    }
                    if (!TextUtils.equals("70004", apiError.errorCode)) {
                        listener?.onResult(false)
                    }
                    // API errors and other errors are both reported through ErrorNotifier. Only
                    // API errors other than "70004" reach the listener with false.
                    ErrorNotifier.reportError(error, true)
                } else {
                    ErrorNotifier.reportError(error, true)
                }
            }
        })
    }

    /**
     * Used for an API error from a request that is not in this class. After successful
     * re-authentication nothing is resent; the listener just receives true, and it receives false
     * on failure.
     */
    fun handleApiError(activity: Activity?, account: TradeAccount, snbApiError: SNBFApiError, listener: OrderResultListener?) {
        retryAfterApiError(activity, account, snbApiError, RETRY_CODE, null, listener)
    }

    /**
     * Any call made while processing is true returns without calling the listener. order is typed
     * Any and is cast to TrustDeed only in the MODIFY and DELETE branches.
     */
    fun retryAfterApiError(
        activity: Activity?,
        account: TradeAccount,
        snbApiError: SNBFApiError,
        code: Int,
        order: Any?,
        listener: OrderResultListener?,
    ) {
        if (processing) return
        processing = true
        TradeAuthHelper.handleErrorCode(activity, snbApiError.errorCode, object : TradeAuthHelper.TradeAuthCallback {
            override fun onSuccess() {
                processing = false
                when (code) {
                    // Resends as verified, skipping verifyAccount, and with retry false, so the
                    // reorder step does not follow the resent cancel.
                    MODIFY_CODE -> sendModifyRequest(activity, account, order as TrustDeed?, true, false, listener)
                    // These codes clear the flag on success and do nothing more, and the listener
                    // is not called.
                    CANCEL_CODE,
                    QUERY_CODE,
                    SUBMIT_CODE,
                    -> Unit
                    DELETE_CODE -> sendCancelRequest(activity, account, order as TrustDeed?, true, listener)
                    RETRY_CODE -> listener?.onResult(true)
                }
            }

            override fun onFailure() {
                processing = false
                listener?.onResult(false)
            }
        })
    }

    /**
     * Only an AppBaseActivity has a loading dialog. A null or other activity makes this a no-op,
     * and the same holds for showLoading.
     */
    private fun hideLoading(activity: Activity?) {
        (activity as? AppBaseActivity)?.dismissLoadingDialog()
    }

    private fun showLoading(activity: Activity?) {
        (activity as? AppBaseActivity)?.showRequestingDialog()
    }

    /**
     * Connects the three buttons in the cancel dialog to behaviour that cancelOrder supplies. This
     * lets the view builder stay unaware of requests and dismissal.
     */
    interface DialogActions {
        fun onConfirm()

        fun onRetry()

        fun onCancel()
    }

    private class CancelOnlyClickListener(private val actions: DialogActions) : View.OnClickListener {
        override fun onClick(v: View) {
            actions.onConfirm()
        }
    }

    private class RetryClickListener(private val actions: DialogActions) : View.OnClickListener {
        override fun onClick(v: View) {
            actions.onRetry()
        }
    }

    private class CancelClickListener(private val actions: DialogActions) : View.OnClickListener {
        override fun onClick(v: View) {
            actions.onCancel()
        }
    }

    /**
     * These codes are compared only in retryAfterApiError's when. They must stay distinct, because
     * a duplicate value would always take the first matching branch.
     */
    companion object {
        private var MODIFY_CODE = 1
        private var SUBMIT_CODE = 2
        private var QUERY_CODE = 3
        private var CANCEL_CODE = 4
        private var DELETE_CODE = 5
        var RETRY_CODE = 6
            private set

        /**
         * Shared instance. Callers that use it share one processing flag, while separately
         * constructed helpers each keep their own.
         */
        val instance = OrderActionHelper()
    }
}
