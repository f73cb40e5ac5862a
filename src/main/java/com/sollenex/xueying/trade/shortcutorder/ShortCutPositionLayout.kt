/*
 * Shows the user's holding in one stock as four cards (unrealized P&L with its rate, market value,
 * quantity and cost price) or as an empty state. The parent passes in the quote through
 * setStockQuote, and the tab callbacks drive the rest: onDeactivated shows the view and calls
 * fetchPositions. The response listener sends the result to showPositions and sends token-expiry
 * errors to handleError. A successful retry from that dialog calls fetchPositions again. account
 * is read again from the account managers on every use, so it follows switches between paper and
 * real trading.
 */
package com.sollenex.xueying.trade.shortcutorder

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness as SNBClientHost
import com.sollenex.android.commonui.tab.TabItemListener
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.PrivilegeConfig
import com.sollenex.xueying.trade.NumberFormatUtils
import com.sollenex.xueying.trade.OrderActionListener
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.TradeAuthHelper
import com.sollenex.xueying.trade.TradeNavigator
import com.sollenex.xueying.trade.account.PaperAccountManager
import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.base.ThemeManager as XYTradeModule
import com.sollenex.xueying.trade.dispatch.TradeGateway
import com.sollenex.xueying.trade.model.TradePosition

class ShortCutPositionLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), TabItemListener, OrderActionListener {
    private var positionView: View? = null
    /**
     * Set only when the context implements the host interface; fetchPositions reads it when
     * building the listener, so the context must be such a host before any fetch runs.
     */
    private lateinit var host: SNBClientHost
    private var stockQuote: StockQuote? = null
    /**
     * Colour resolver used by showPositions; initViews fills it during construction, which the !!
     * reads there rely on.
     */
    private var priceColors: PrivilegeConfig? = null
    init {
        initViews()
    }

    private fun initViews() {
        val context = getContext()
        if (context is SNBClientHost) {
            host = context
        }
        priceColors = PrivilegeConfig.getInstance()
        val theme = XYTradeModule.getInstance().currentThemeRes
        // Inflating through a wrapper carrying the current trade theme makes the layout resolve
        // its theme attributes against that theme rather than the host's.
        val pContext = ContextThemeWrapper(context, theme)
        positionView = View.inflate(pContext, R.layout.stock_detail_position_layout, null)
        // The empty view starts hidden; showPositions chooses between it and the position
        // container once a response arrives.
        positionView?.findViewById<View>(R.id.empty_view)?.visibility = View.GONE
        val tvEmptyDesc = positionView?.findViewById<TextView>(R.id.empty_desc)
        tvEmptyDesc?.text = "暂无持仓"
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the inflated content fills the width and
        // wraps its height.
        addView(positionView, -1, -2)
        // The card titles are set once here; showPositions only fills in their values.
        findViewById<PositionDataCard>(R.id.incomeBalanceCard).headText.text = context.getString(R.string.account_unrealized_pnl)
        findViewById<PositionDataCard>(R.id.marketValueCard).headText.text = context.getString(R.string.account_market_value)
        findViewById<PositionDataCard>(R.id.holdAmountCard).headText.text = context.getString(R.string.litetrade_holding_amount)
        findViewById<PositionDataCard>(R.id.costPriceCard).headText.text = context.getString(R.string.litetrade_cost_price)
    }

    fun setStockQuote(stockQuote: StockQuote) {
        this.stockQuote = stockQuote
    }

    private fun fetchPositions() {
        // Nothing is requested until an account is ready and a quote has been set; in that case
        // the view keeps whatever it showed before.
        if (!TradeNavigator.isAccountReady(account) || stockQuote == null) {
            return
        }
        TradeGateway.getPositionsBySymbol(
            account, stockQuote?.symbol,
            object : HostBoundListener<ArrayList<TradePosition>>(host) {
            override fun onResponse(response: ArrayList<TradePosition>?) {
                showPositions(response)
            }

            override fun onErrorResponse(error: SNBFClientException?) {
                // Only API errors whose code marks an expired token get the retry dialog; all
                // other API errors and non-API client errors go straight to the error notifier.
                if (error is SNBFApiError) {
                    if (TradeAuthHelper.isTokenExpiredCode(error.errorCode)) {
                        handleError(error)
                    } else {
                        ErrorNotifier.reportError(error, false)
                    }
                } else {
                    ErrorNotifier.reportError(error, false)
                }
            }
        })

    }

    private fun showPositions(positions: ArrayList<TradePosition>?) {
        // A null or empty list falls through to the else branch and shows the empty state.
        if (positions != null && positions.size != 0) {
            positionView?.findViewById<View>(R.id.empty_view)?.visibility = View.GONE
            positionView?.findViewById<View>(R.id.position_container)?.visibility = View.VISIBLE
            val shareContainer = findViewById<LinearLayout>(R.id.share_container)
            // The tappable share row appears only when exactly one position comes back; with two
            // or more it is hidden, while the cards still show the first entry.
            shareContainer.visibility = if (positions.size == 1) View.VISIBLE else View.GONE
            val position = positions[0]
            findViewById<PositionDataCard>(R.id.incomeBalanceCard).subheadText.text =
                NumberFormatUtils.formatDouble(position.unrealizedPnl)
            findViewById<PositionDataCard>(R.id.incomeBalanceCard).additionText.visibility = visibility
            // The rate is a fraction scaled to percent, shown with two decimals and a plus sign
            // for gains: 0.0537 becomes +5.37%, -0.02 becomes -2.00%, and zero prints 0.00% with
            // no sign.
            val incomeRate = position.unrealizedPnlRate * 100
            findViewById<PositionDataCard>(R.id.incomeBalanceCard).additionText.text =
                String.format("%s%.2f%%", if (incomeRate > 0) "+" else "", incomeRate)
            // Both texts take their colour from the P&L amount rather than the rate, so the value
            // and its percentage always share one colour.
            findViewById<PositionDataCard>(R.id.incomeBalanceCard).subheadText.setTextColor(
                priceColors!!.resolveCode(position.unrealizedPnl))
            findViewById<PositionDataCard>(R.id.incomeBalanceCard).additionText.setTextColor(
                priceColors!!.resolveCode(position.unrealizedPnl))
            findViewById<PositionDataCard>(R.id.marketValueCard).subheadText.text =
                NumberFormatUtils.formatDouble(position.marketValue)
            findViewById<PositionDataCard>(R.id.holdAmountCard).subheadText.text =
                NumberFormatUtils.formatInteger(position.quantity)
            findViewById<PositionDataCard>(R.id.costPriceCard).subheadText.text = position.costPriceStr
            // The listener captures this position, so a tap opens the first entry of the latest
            // response and then reports the tracking event.
            findViewById<LinearLayout>(R.id.share_container)!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    TradeNavigator.openPosition(position, context, account)
                    EventFacade.report(
                        TrackEvent(24000, 20)
                    )
                }
            })
        } else {
            positionView?.findViewById<View>(R.id.empty_view)?.visibility = View.VISIBLE
            positionView?.findViewById<View>(R.id.position_container)?.visibility = View.GONE
        }
    }

    /**
     * 异常状态处理
     */
    private fun handleError(error: SNBFApiError) {
        val context = getContext()
        // The retry dialog needs an Activity; in any other context the expired-token error ends
        // here without notice.
        if (context !is Activity) return
        TradeAuthHelper.showRetryErrorDialog(context, error, object : TradeAuthHelper.TradeAuthCallback {
            // After re-authentication succeeds the fetch runs again, which can lead back here if
            // the token is still rejected; a failure does nothing.
            override fun onSuccess() {
                fetchPositions()
            }

            override fun onFailure() {
            }
        })
    }

    override fun onReset() {
        visibility = View.GONE
    }

    /**
     * Deactivation is the signal to show this panel and reload it, while activation and reset both
     * hide it.
     */
    override fun onDeactivated() {
        visibility = View.VISIBLE
        fetchPositions()
    }

    override fun onActivated() {
        visibility = View.GONE
    }

    /**
     * Evaluated on every read: the paper-trading account when paper trade is on, otherwise the
     * real account from the main manager.
     */
    override val account: TradeAccount
        get() = if (XYTradeAccountManager.getInstance().isPaperTrade) PaperAccountManager.getInstance().currentAccount else XYTradeAccountManager.getInstance().fdAccount
}
