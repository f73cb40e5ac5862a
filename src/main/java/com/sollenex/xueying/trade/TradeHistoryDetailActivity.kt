/*
 * Shows a read-only detail screen for one trading history record, picked by an integer category
 * from the launching intent. The record is a placed order (trust deed), a fill (transaction) or an
 * asset-change statement. onCreate sets the layout and reads the category. setupByCategory then
 * loads the matching parcelable, binds the header views and builds a list of label/value rows,
 * which showItems inflates into the cell container. Only the lateinit field for the chosen
 * category is assigned, so each bind and build method may run only from its own branch.
 */
package com.sollenex.xueying.trade

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.common.format.ValueFormatter
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.util.StockUtils
import com.sollenex.xueying.trade.account.model.PaperAccount
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.base.XYModuleBaseActivity
import com.sollenex.xueying.trade.model.Statement
import com.sollenex.xueying.trade.model.Transaction
import com.sollenex.xueying.trade.model.TrustDeed
import com.sollenex.xueying.trade.util.TradeViewUtil
import java.util.ArrayList
import java.util.Date

class TradeHistoryDetailActivity : XYModuleBaseActivity(), OrderActionListener {
    /**
     * One row of the detail list; value is a CharSequence so text returned by the TradeViewUtil
     * helpers can be passed in unchanged.
     */
    data class UICellData(val title: String, val value: CharSequence)

    /**
     * Only the field matching the category is ever assigned; reading one of the others throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var trustDeed: TrustDeed
    private lateinit var transaction: Transaction
    private lateinit var statement: Statement

    // 1001: trust deed, 1002: transaction, 1003: statement
    private var category: Int = 1001

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xy_trade_fragment_order_detail)
        // Without the extra the category defaults to 1001, so the screen then requires
        // extra_trust_deed.
        category = intent.getIntExtra("extra_history_detail_category", 1001)
        setupByCategory()
    }

    /**
     * Read from the intent on each access rather than stored; the !! throws a NullPointerException
     * if the account extra is missing, first reached in setupActionBar.
     */
    override val account: TradeAccount
        get() = intent.getParcelableExtra<TradeAccount>(OrderActionListener.EXTRA_ACCOUNT)!!

    /**
     * The title stays the order-detail text unless the record is a statement; an unknown category
     * binds no record views but still sets up the action bar.
     */
    private fun setupByCategory() {
        var title = "订单详情"
        when (category) {
            1001 -> {
                // Each branch assigns its field before calling the bind method that reads it; a
                // missing parcelable throws here before any view is bound.
                trustDeed = intent?.getParcelableExtra<TrustDeed>("extra_trust_deed")!!
                bindTrustDeedView()
            }
            1002 -> {
                transaction = intent?.getParcelableExtra<Transaction>("extra_transaction")!!
                bindTransactionView()
            }
            1003 -> {
                title = "资产变动详情"
                statement = intent?.getParcelableExtra<Statement>("extra_statement")!!
                bindStatementView()
            }
            else -> {}
        }
        // Runs after binding, using the title chosen in the when above.
        setupActionBar(title)
    }

    private fun setupActionBar(title: String) {
        // The base setup runs first, and this method then sets its own back handler and title on
        // top of it.
        super.setupActionBar()
        findViewById<RelativeLayout>(R.id.action_bar_back)!!.setOnClickListener { v -> finish() }
        val tv = findViewById<TextView>(R.id.action_bar_title)
        tv.text = title
        // When account.isPtAccount() is true, the account is cast to PaperAccount and the header
        // changes. The title shrinks to 18dp to fit a subtitle row with the account class name and
        // icon. The order-description button, trade-setting button and margin header are hidden,
        // with safe calls in case the layout lacks them.
        if (account.isPtAccount()) {
            val paperAccount = account as PaperAccount
            findViewById<TextView>(R.id.action_bar_title)!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            val subtitleView = findViewById<LinearLayout>(R.id.subtitle)
            subtitleView.setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.account_name)!!.text = paperAccount.accountClassName
            findViewById<ImageView>(R.id.account_icon)!!.setImageResource(paperAccount.accountIconResId())
            findViewById<ImageButton>(R.id.action_bar_order_description)?.setVisibility(View.GONE)
            findViewById<ImageButton>(R.id.action_bar_trade_setting)?.setVisibility(View.GONE)
            findViewById<RelativeLayout>(R.id.margin_header)?.setVisibility(View.GONE)
        }
    }

    /**
     * A transaction is always a fill, so the state text is fixed rather than taken from a status
     * field.
     */
    private fun bindTransactionView() {
        var text = findViewById<TextView>(R.id.order_detail_state)
        text.setText("已成交")
        // The icon depends on etype, symbol and security type; when it is null the market badge
        // view is hidden.
        val icon: Drawable? = TradeViewUtil.getSymbolIcon(transaction.etype, transaction.symbol, transaction.securityType, this)
        if (icon != null) {
            val marketTypeView = findViewById<ImageView>(R.id.order_detail_market)
            marketTypeView.setVisibility(View.VISIBLE)
            marketTypeView.setImageDrawable(icon)
        } else {
            val marketTypeView = findViewById<ImageView>(R.id.order_detail_market)
            marketTypeView.setVisibility(View.GONE)
        }
        // Transactions carry no memo, so the error area is always hidden on this path.
        val errorContainer = findViewById<LinearLayout>(R.id.order_detail_error_container)
        if (errorContainer != null) {
            errorContainer.setVisibility(View.GONE)
        }
        // Shown as name followed by symbol in parentheses, e.g. securityName "ABC" and symbol
        // "123" give "ABC(123)".
        text = findViewById<DINTextView>(R.id.order_detail_name_symbol)
        text.setText("${transaction.securityName}(${transaction.symbol})")

        text = findViewById<TextView>(R.id.order_detail_order_time)
        // ctime and concludeTime go through Date(Long), so they are epoch milliseconds.
        text.setText("下单时间：" + ValueFormatter.formatDate(Date(transaction.ctime), "yyyy-MM-dd HH:mm:ss"))

        text = findViewById<TextView>(R.id.order_detail_update_time)
        text.setText("成交时间：" + ValueFormatter.formatDate(Date(transaction.concludeTime), "yyyy-MM-dd HH:mm:ss"))
        // Rows appear on screen in the order the list is built.
        showItems(buildTransactionItems())
    }

    private fun buildTransactionItems(): List<UICellData> {
        val items = ArrayList<UICellData>()

        //交易方向
        items.add(UICellData("交易方向", TradeViewUtil.getOrderSideText(transaction.orderSide, this)))
        //订单类型
        items.add(UICellData("订单类型", TradeViewUtil.getOrderTypeText(transaction.orderType, this)))

        items.add(UICellData("委托数量", NumberFormatUtils.formatInteger(transaction.quantity)))
        items.add(UICellData("成交数量", NumberFormatUtils.formatInteger(transaction.cumQuantity)))
        items.add(UICellData("成交均价", transaction.averagePriceStr ?: "--"))

        // Futures get no filled-amount row; other security types show cumValue formatted.
        if (!TradeViewUtil.isFutures(transaction.securityType)) {
            items.add(UICellData("成交金额", NumberFormatUtils.formatNumberString(transaction.cumValue)))
        }

        items.add(UICellData("币种", transaction.currency ?: "--"))

        //订单期限
        var timeInForce = "撤销前有效"
        // Any value other than exactly "DAY", null included, shows the good-till-cancelled text.
        if ("DAY" == transaction.timeInForce) {
            timeInForce = "当日有效"
        }

        items.add(UICellData("订单期限", timeInForce))
        var text = "不允许"
        // Only an explicit false shows "允许"; both true and null show "不允许".
        if (transaction.isForceOnlyRth == false) text = "允许"
        //盘前盘后
        items.add(UICellData("盘前盘后", text))
        items.add(UICellData("订单号", transaction.orderId))
        return items
    }

    @SuppressLint("SetTextI18n")
    private fun bindTrustDeedView() {
        var text = findViewById<TextView>(R.id.order_detail_state)
        // Unlike a transaction, the state text comes from the order's own status.
        text.setText(TradeViewUtil.getOrderStatusText(trustDeed.orderStatus))
        val icon: Drawable? = TradeViewUtil.getSymbolIcon(trustDeed.etype, trustDeed.symbol, trustDeed.securityType, this)
        if (icon != null) {
            val marketTypeView = findViewById<ImageView>(R.id.order_detail_market)
            marketTypeView.setVisibility(View.VISIBLE)
            marketTypeView.setImageDrawable(icon)
        } else {
            val marketTypeView = findViewById<ImageView>(R.id.order_detail_market)
            marketTypeView.setVisibility(View.GONE)
        }

        text = findViewById<DINTextView>(R.id.order_detail_name_symbol)
        text.setText("${trustDeed.securityName}(${trustDeed.symbol})")

        text = findViewById<TextView>(R.id.order_detail_order_time)
        text.setText("下单时间：" + ValueFormatter.formatDate(Date(trustDeed.placeTime), "yyyy-MM-dd HH:mm:ss"))

        text = findViewById(R.id.order_detail_update_time)
        // Only the "CONCLUDED" status shows concludeTime as the fill time; every other status
        // shows updateTime as the update time.
        if ("CONCLUDED" == trustDeed.orderStatus) {
            text.setText("成交时间：" + ValueFormatter.formatDate(Date(trustDeed.concludeTime), "yyyy-MM-dd HH:mm:ss"))
        } else {
            text.setText("更新时间：" + ValueFormatter.formatDate(Date(trustDeed.updateTime), "yyyy-MM-dd HH:mm:ss"))
        }

        val reason: String? = trustDeed.memo
        val errorContainer = findViewById<LinearLayout>(R.id.order_detail_error_container)
        // A null or empty memo hides the error area. Otherwise the area shows the order_reason
        // string, a colon and the memo.
        if (!reason.isNullOrEmpty()) {
            errorContainer.setVisibility(View.VISIBLE)
            val errorTextView = findViewById<TextView>(R.id.order_detail_error)
            errorTextView.setText("${resources.getString(R.string.order_reason)}: ${trustDeed.memo}")
        } else {
            errorContainer.setVisibility(View.GONE)
        }
        showItems(buildTrustDeedItems())
    }

    private fun buildTrustDeedItems(): List<UICellData> {
        val items = ArrayList<UICellData>()

        //交易方向
        items.add(UICellData("交易方向", TradeViewUtil.getOrderSideText(trustDeed.orderSide, this)))

        //订单类型
        items.add(UICellData("订单类型", TradeViewUtil.getOrderTypeText(trustDeed.orderType, this)))

        //委托数量
        items.add(UICellData("委托数量", NumberFormatUtils.formatIntegerString(trustDeed.quantity)))

        // Limit-style types show priceStr, and the market, STOP and TRAIL types show the
        // market-price text. Any other type, TRAIL_LIMIT included, adds no price row.
        if (trustDeed.orderType == "LIMIT"
            || trustDeed.orderType == "LIMIT_ON_OPENING"
            || trustDeed.orderType == "LIMIT_ON_CLOSE"
            || trustDeed.orderType == "STOP_LIMIT"
        ) {
            items.add(UICellData("委托价格", trustDeed.priceStr ?: "--"))
        } else if (trustDeed.orderType == "MARKET" ||
            trustDeed.orderType == "MARKET_ON_OPENING" ||
            trustDeed.orderType == "MARKET_ON_CLOSE" ||
            trustDeed.orderType == "STOP" ||
            trustDeed.orderType == "TRAIL"
        ) {
            items.add(UICellData("委托价格", "市价"))
        }

        // The trigger-price row is added for STOP and STOP_LIMIT only.
        if (trustDeed.orderType == "STOP" ||
            trustDeed.orderType == "STOP_LIMIT"
        ) {
            items.add(UICellData("触发价格", trustDeed.stopPrice ?: "--"))
        }

        //触发条件
        if (trustDeed.orderType == "LIMIT_ON_OPENING" ||
            trustDeed.orderType == "MARKET_ON_OPENING"
        ) {
            items.add(UICellData("触发条件", "开市竞价"))
        } else if (trustDeed.orderType == "LIMIT_ON_CLOSE" ||
            trustDeed.orderType == "MARKET_ON_CLOSE"
        ) {
            items.add(UICellData("触发条件", "收市竞价"))
        } else if (trustDeed.orderType == "TRAIL" ||
            trustDeed.orderType == "TRAIL_LIMIT"
        ) {
            // Both trail types build the trigger row from trailAmount if it is non-empty, else
            // from trailPercent with a "%". BUY uses the price-rise wording and any other side
            // uses the price-fall wording, e.g. SELL with trailPercent "5" gives "股价下跌5%". If both
            // are empty, no trigger row is added.
            if (trustDeed.orderType == "TRAIL_LIMIT") {
                items.add(UICellData("限价抵消", trustDeed.limitOffset ?: "--"))
            }

            if (trustDeed.orderSide == "BUY") {
                if (!TextUtils.isEmpty(trustDeed.trailAmount)) {
                    items.add(UICellData("触发条件", "股价上涨${trustDeed.trailAmount}"))
                } else if (!TextUtils.isEmpty(trustDeed.trailPercent)) {
                    items.add(UICellData("触发条件", "股价上涨${trustDeed.trailPercent}%"))
                }
            } else {
                if (!TextUtils.isEmpty(trustDeed.trailAmount)) {
                    items.add(UICellData("触发条件", "股价下跌${trustDeed.trailAmount}"))
                } else if (!TextUtils.isEmpty(trustDeed.trailPercent)) {
                    items.add(UICellData("触发条件", "股价下跌${trustDeed.trailPercent}%"))
                }
            }
        }

        // cumQuantity is nullable here and forced with !!, so a null value throws while the rows
        // are built.
        items.add(UICellData("成交数量", NumberFormatUtils.formatIntegerString(trustDeed.cumQuantity!!.toString())))
        items.add(UICellData("成交均价", trustDeed.concludePriceStr ?: "--"))

        if (!TradeViewUtil.isFutures(trustDeed.securityType)) {
            items.add(UICellData("成交金额", trustDeed.cumAmountStr ?: "--"))
        }

        items.add(UICellData("币种", trustDeed.currency ?: "--"))

        // Opening and closing auction types have no time-in-force row at all.
        if (trustDeed.orderType != "LIMIT_ON_OPENING"
            && trustDeed.orderType != "MARKET_ON_OPENING"
            && trustDeed.orderType != "LIMIT_ON_CLOSE"
            && trustDeed.orderType != "MARKET_ON_CLOSE"
        ) {
            //订单期限
            var timeInForce = "撤销前有效"
            if ("DAY" == trustDeed.timeInForce) {
                timeInForce = "当日有效"
            }
            items.add(UICellData("订单期限", timeInForce))
        }

        // The extended-hours row appears only when StockUtils.supportsExtendedHours accepts
        // trustDeed.type, with the same null-as-not-allowed rule as transactions.
        if (StockUtils.supportsExtendedHours(trustDeed.type)) {
            var text = "不允许"
            if (trustDeed.isForceOnlyRth == false) text = "允许"
            //盘前盘后
            items.add(UICellData("盘前盘后", text))
        }

        items.add(UICellData("订单号", trustDeed.orderId))

        return items
    }

    private fun bindStatementView() {
        var text = findViewById<TextView>(R.id.order_detail_state)
        // The state view shows amount and currency separated by a space, e.g. "100.00 USD", and
        // the name view shows the statement title.
        text.setText("${statement.listAmount} ${statement.listCurrency}")
        text = findViewById<DINTextView>(R.id.order_detail_name_symbol)
        text.setText("${statement.listTitle}")

        text = findViewById<TextView>(R.id.order_detail_order_time)
        // Statements have no order or fill times, so both time views are hidden.
        text.visibility = View.GONE

        text = findViewById<TextView>(R.id.order_detail_update_time)
        text.visibility = View.GONE

        showItems(buildStatementItems())
    }

    private fun buildStatementItems(): List<UICellData> {
        val items = ArrayList<UICellData>()
        // Rows map one-to-one onto detailContent in its order; a null value shows "--", and an
        // empty list gives no rows.
        val detail: Statement.StatementDetail = statement.detail
        detail.detailContent.forEach() {
            val name = it.detailContentName
            val value = it.detailContentValue ?: "--"
            items.add(UICellData(name, value))
        }
        return items
    }

    private fun showItems(items: List<UICellData>) {
        val container = findViewById<LinearLayout>(R.id.order_detail_cell_container)
        // Clearing first means a second call replaces the rows instead of appending to them.
        container.removeAllViews()
        for (item in items) {
            // Inflating against the container with attachToRoot false applies the container's
            // layout params; the cell is then added explicitly below.
            val cell: View = LayoutInflater.from(this).inflate(R.layout.xy_trade_detail_item, findViewById(R.id.order_detail_cell_container), false)
            var text = cell.findViewById<TextView>(R.id.detail_item_label)
            text.setText(item.title)
            text = cell.findViewById(R.id.detail_item_value)
            text.setText(item.value)
            findViewById<LinearLayout>(R.id.order_detail_cell_container)!!.addView(cell)
        }
    }
}
