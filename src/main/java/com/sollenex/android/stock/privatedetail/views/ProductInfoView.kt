/*
 * Shows a private fund's product details as two switchable sections, base product elements and fee
 * terms, inside one FrameLayout. Construction inflates the outer tab layout and the two section
 * layouts, looks up every row, wires the tab and expand clicks, and stacks both sections in
 * flContainer. The tab clicks then decide which section is visible. bindProduct fills each row
 * from a PrivateBaseInfo, hides rows whose value is empty, and stores the symbol that every
 * tracking event reads. Because symbol is lateinit, bindProduct has to run before any tab or
 * expand click, or reading symbol throws.
 */
package com.sollenex.android.stock.privatedetail.views

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.commonui.util.OnViewClickListener
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stock.privatedetail.model.PrivateBaseInfo

class ProductInfoView : FrameLayout {

    private val tabTitles: Array<String> = arrayOf("产品要素", "费用条款")
    /**
     * Product code sent with every tracking event; it is assigned only in bindProduct.
     */
    private lateinit var symbol: String
    private var showBaseInfo: Boolean = true
    /**
     * Host for both section views; init adds them, and the tab handlers show one and set the other
     * to GONE.
     */
    private val flContainer by bindView<FrameLayout>(R.id.fl_container)
    /**
     * Tab labels: tvCore switches to the base section and reports tab "1", tvRate switches to the
     * fee section and reports tab "2"; the selected state and the bold typeface mark the active
     * one.
     */
    private val tvCore by bindView<XmlCustomTextView>(R.id.tv_core)
    private val tvRate by bindView<XmlCustomTextView>(R.id.tv_rate)

    /**
     * Section roots, inflated without a parent in init and then attached to flContainer as two
     * separate children.
     */
    private lateinit var baseInfoView: View;
    private lateinit var rateInfoView: View;

    //基础信息
    private lateinit var flProductFullName: FrameLayout
    /**
     * Row containers of the base section. bindProduct sets each one to GONE when its value is
     * empty, which removes the whole row and not just its text.
     */
    private lateinit var flManagerCom: FrameLayout
    private lateinit var flAdviser: FrameLayout
    private lateinit var flManager: FrameLayout
    private lateinit var flStretagy: FrameLayout
    private lateinit var flRiskLevel: FrameLayout
    private lateinit var flOpenDate: FrameLayout
    private lateinit var flClosePeriod: FrameLayout
    /**
     * The redeem-deadline row is a RelativeLayout, and bindProduct never hides it; it shows "--"
     * instead.
     */
    private lateinit var flRedeemDeadline: RelativeLayout
    private lateinit var flStartAmount: FrameLayout
    private lateinit var flLowestAddAmount: FrameLayout
    private lateinit var flAlertLine: FrameLayout
    private lateinit var flStopLoseLine: FrameLayout
    private lateinit var flHelpManageCompany: FrameLayout
    private lateinit var flStockService: FrameLayout

    /**
     * Value texts paired one-to-one with the row containers above and filled by bindProduct.
     */
    private lateinit var tvProductFullName: TextView
    private lateinit var tvManagerCom: TextView
    private lateinit var tvAdviser: TextView
    private lateinit var tvManager: TextView
    private lateinit var tvStretagy: TextView
    private lateinit var tvRiskLevel: TextView
    private lateinit var tvOpenDate: TextView
    private lateinit var tvClosePeriod: TextView
    private lateinit var tvRedeemDeadline: TextView
    private lateinit var tvStartAmount: TextView
    private lateinit var tvLowestAddAmount: TextView
    private lateinit var tvAlertLine: TextView
    private lateinit var tvStopLoseLine: TextView
    private lateinit var tvHelpManageCompany: TextView
    private lateinit var tvStockService: TextView

    /**
     * Expand buttons and the blocks they reveal. Pressing either button opens both blocks, so the
     * two sections stay in step when tabs are switched.
     */
    private lateinit var flBaseInfoExpand:FrameLayout
    private lateinit var flRateExpand:FrameLayout
    private lateinit var llBaseInfoExpend:LinearLayout
    private lateinit var llRateExpend:LinearLayout

    //费用条款
    private lateinit var flManagerPrice: FrameLayout
    /**
     * The fee row names do not match the response fields they show. For example, tvSalePrice takes
     * redeemFeeRate, tvPriceCalMethod takes performanceFeeRate and tvBuyFirstPrice takes
     * subscribeFeeRate; bindProduct holds the full mapping.
     */
    private lateinit var flStableAdviserPrice: FrameLayout
    private lateinit var flHelpManagePrice: FrameLayout
    private lateinit var flBuyPrice: FrameLayout
    private lateinit var flBuyFirstPrice: FrameLayout
    private lateinit var flSalePrice: FrameLayout
    private lateinit var flPerformanceStandardCompare: FrameLayout
    private lateinit var flPriceCalMethod: FrameLayout
    private lateinit var flFlexibleAdviserPrice: FrameLayout

    private lateinit var tvManagerPrice: TextView
    private lateinit var tvStableAdviserPrice: TextView
    private lateinit var tvHelpManagePrice: TextView
    private lateinit var tvBuyPrice: TextView
    private lateinit var tvBuyFirstPrice: TextView
    private lateinit var tvSalePrice: TextView
    private lateinit var tvPerformanceStandardCompare: TextView
    private lateinit var tvPriceCalMethod: TextView
    private lateinit var tvFlexibleAdviserPrice: TextView

    // 点击可弹出弹窗，查看X个工作日
    private lateinit var ivDeadlineQuestion: ImageView

    /**
     * Each constructor routes to init, so a view built in code and one inflated from XML get the
     * same child tree and listeners.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)

    }

    /**
     * Builds the whole view tree once. Every findViewById result is cached in a lateinit field,
     * and no data is shown until bindProduct runs.
     */
    private fun init(context: Context) {
        // Inflates the outer layout straight into this FrameLayout. It must come before
        // flContainer, tvCore and tvRate are used further down, since those are bound to children
        // of this view.
        inflate(context, R.layout.view_private_fund_product_info, this)
        // A null parent keeps these two trees detached until flContainer.addView below, so their
        // rows can be looked up first.
        baseInfoView = LayoutInflater.from(context).inflate(R.layout.layout_private_base_info, null)
        rateInfoView = LayoutInflater.from(context).inflate(R.layout.layout_private_rate_info, null)

        //基础信息UI
        flProductFullName = baseInfoView.findViewById(R.id.fl_product_full_name)
        flManagerCom = baseInfoView.findViewById(R.id.fl_manager_com)
        flAdviser = baseInfoView.findViewById(R.id.fl_adviser)
        flManager = baseInfoView.findViewById(R.id.fl_manager)
        flStretagy = baseInfoView.findViewById(R.id.fl_stretagy)
        flRiskLevel = baseInfoView.findViewById(R.id.fl_risk_level)
        flOpenDate = baseInfoView.findViewById(R.id.fl_open_date)
        flClosePeriod = baseInfoView.findViewById(R.id.fl_close_period)
        flRedeemDeadline = baseInfoView.findViewById(R.id.fl_redeem_deadline)
        flStartAmount = baseInfoView.findViewById(R.id.fl_start_amount)
        flLowestAddAmount = baseInfoView.findViewById(R.id.fl_lowest_add_amount)
        flAlertLine = baseInfoView.findViewById(R.id.fl_alert_line)
        flStopLoseLine = baseInfoView.findViewById(R.id.fl_stop_lose_line)
        flHelpManageCompany = baseInfoView.findViewById(R.id.fl_help_manage_company)
        flStockService = baseInfoView.findViewById(R.id.fl_stock_service)

        tvProductFullName = baseInfoView.findViewById(R.id.tv_product_full_name)
        tvManagerCom = baseInfoView.findViewById(R.id.tv_manager_com)
        tvAdviser = baseInfoView.findViewById(R.id.tv_adviser)
        tvManager = baseInfoView.findViewById(R.id.tv_manager)
        tvStretagy = baseInfoView.findViewById(R.id.tv_stretagy)
        tvRiskLevel = baseInfoView.findViewById(R.id.tv_risk_level)
        tvOpenDate = baseInfoView.findViewById(R.id.tv_open_date)
        tvClosePeriod = baseInfoView.findViewById(R.id.tv_close_period)
        tvRedeemDeadline = baseInfoView.findViewById(R.id.tv_redeem_deadline)
        tvStartAmount = baseInfoView.findViewById(R.id.tv_start_amount)
        tvLowestAddAmount = baseInfoView.findViewById(R.id.tv_lowest_add_amount)
        tvAlertLine = baseInfoView.findViewById(R.id.tv_alert_line)
        tvStopLoseLine = baseInfoView.findViewById(R.id.tv_stop_lose_line)
        tvHelpManageCompany = baseInfoView.findViewById(R.id.tv_help_manage_company)
        tvStockService = baseInfoView.findViewById(R.id.tv_stock_service)

        // The sources are mixed: the base expand button and block come from baseInfoView, the fee
        // ones from rateInfoView. Both listeners below change all four views.
        flBaseInfoExpand = baseInfoView.findViewById(R.id.fl_base_info_expand)
        flRateExpand = rateInfoView.findViewById(R.id.fl_rate_expand)
        llRateExpend = rateInfoView.findViewById(R.id.ll_rate_expend)
        llBaseInfoExpend = baseInfoView.findViewById(R.id.ll_base_info_expend)

         // Opens both sections and hides both expand buttons, so after a tab switch the other
         // section is already open. The event carries only the symbol and no tab, and the fee
         // button reports the same event.
         flBaseInfoExpand.setOnClickListener {
            // 同时展开基础信息和费用条款
             llBaseInfoExpend.visibility = View.VISIBLE
             flBaseInfoExpand.visibility = View.GONE
             llRateExpend.visibility = View.VISIBLE
             flRateExpand.visibility = View.GONE
             val event = TrackEvent(5500, 17)
             event.addProperty("symbol", symbol)
             EventFacade.report(event)

        }

        //费用条款UI
        flManagerPrice = rateInfoView.findViewById(R.id.fl_manager_price)
        flStableAdviserPrice = rateInfoView.findViewById(R.id.fl_stable_adviser_price)
        flHelpManagePrice = rateInfoView.findViewById(R.id.fl_help_manage_price)
        flBuyPrice = rateInfoView.findViewById(R.id.fl_buy_price)
        flBuyFirstPrice = rateInfoView.findViewById(R.id.fl_buy_first_price)
        flSalePrice = rateInfoView.findViewById(R.id.fl_sale_price)
        flPerformanceStandardCompare = rateInfoView.findViewById(R.id.fl_performance_standard_compare)
        flPriceCalMethod = rateInfoView.findViewById(R.id.fl_price_cal_method)
        flFlexibleAdviserPrice = rateInfoView.findViewById(R.id.fl_flexible_adviser_price)

        tvManagerPrice = rateInfoView.findViewById(R.id.tv_manager_price)
        tvStableAdviserPrice = rateInfoView.findViewById(R.id.tv_stable_adviser_price)
        tvHelpManagePrice = rateInfoView.findViewById(R.id.tv_help_manage_price)
        tvBuyPrice = rateInfoView.findViewById(R.id.tv_buy_price)
        tvBuyFirstPrice = rateInfoView.findViewById(R.id.tv_buy_first_price)
        tvSalePrice = rateInfoView.findViewById(R.id.tv_sale_price)
        tvPerformanceStandardCompare = rateInfoView.findViewById(R.id.tv_performance_standard_compare)
        tvPriceCalMethod = rateInfoView.findViewById(R.id.tv_price_cal_method)
        tvFlexibleAdviserPrice = rateInfoView.findViewById(R.id.tv_flexible_adviser_price)

         // Mirrors the base expand handler with the same four visibility changes and the same
         // event, so either button leads to the same end state.
         flRateExpand.setOnClickListener {
             // 同时展开费用条款和基础信息
             llRateExpend.visibility = View.VISIBLE
             flRateExpand.visibility = View.GONE
             llBaseInfoExpend.visibility = View.VISIBLE
             flBaseInfoExpand.visibility = View.GONE
             val event = TrackEvent(5500, 17)
             event.addProperty("symbol", symbol)
             EventFacade.report(event)

        }

        // 将baseInfoView和rateInfoView添加到flContainer中
        flContainer.addView(baseInfoView)
        flContainer.addView(rateInfoView)
        // Initial tab state: the core tab is selected, which matches the base section being the
        // one shown by default.
        tvRate.isSelected = false
        tvCore.isSelected = true
        // Core tab: marks itself selected, shows the base section, hides the fee section and swaps
        // the bold typeface to itself, then reports the tab event with tab "1".
        tvCore.setOnClickListener {
            tvRate.isSelected = false
            tvCore.isSelected = true
            // 显示baseInfoView，隐藏rateInfoView
            baseInfoView.visibility = View.VISIBLE
            rateInfoView.visibility = View.GONE
            tvRate.setTypeface(null, Typeface.NORMAL)
            tvCore.setTypeface(null, Typeface.BOLD)

            val event = TrackEvent(5500, 16)
            event.addProperty("symbol", symbol)
            event.addProperty("tab", "1")
            EventFacade.report(event)
        }

        // 费用条款选项卡
        tvRate.setOnClickListener {
            // Fee tab: the exact mirror of the core tab. It shows the fee section, makes its own
            // label bold and reports tab "2".
            tvRate.isSelected = true
            tvCore.isSelected = false
            // 显示rateInfoView，隐藏baseInfoView
            baseInfoView.visibility = View.GONE
            rateInfoView.visibility = View.VISIBLE
            tvRate.setTypeface(null, Typeface.BOLD)
            tvCore.setTypeface(null, Typeface.NORMAL)

            val event = TrackEvent(5500, 16)
            event.addProperty("symbol", symbol)
            event.addProperty("tab", "2")
            EventFacade.report(event)
        }

        // 默认显示baseInfoView
        baseInfoView.visibility = View.VISIBLE
        // Only looked up here; its click handler is set in bindProduct, because the dialog text
        // needs the bound redeemDeadLine.
        ivDeadlineQuestion = baseInfoView.findViewById(R.id.im_deadline_question)
    }

    /**
     * Stores the symbol, then copies each response field into its row. The same rule applies to
     * every row: the text is always set, and the container is GONE when the value is null or empty
     * (TextUtils.isEmpty treats both as empty) and VISIBLE otherwise. Calling it again with new
     * data therefore restores rows hidden by an earlier call.
     */
    fun bindProduct(symbol: String, response: PrivateBaseInfo) {
        this.symbol = symbol

        tvProductFullName.text = response.fullName
        flProductFullName.visibility = if (TextUtils.isEmpty(response.fullName)) View.GONE else View.VISIBLE

        tvManagerCom.text = response.investmentAdviserManager
        flManagerCom.visibility = if (TextUtils.isEmpty(response.investmentAdviserManager)) View.GONE else View.VISIBLE

        tvAdviser.text = response.investmentAdviser
        flAdviser.visibility = if (TextUtils.isEmpty(response.investmentAdviser)) View.GONE else View.VISIBLE

        tvManager.text = response.managerName
        flManager.visibility = if (TextUtils.isEmpty(response.managerName)) View.GONE else View.VISIBLE

        tvStretagy.text = response.strategy
        flStretagy.visibility = if (TextUtils.isEmpty(response.strategy)) View.GONE else View.VISIBLE

        tvRiskLevel.text = response.riskRating
        flRiskLevel.visibility = if (TextUtils.isEmpty(response.riskRating)) View.GONE else View.VISIBLE

        tvOpenDate.text = response.openDay
        flOpenDate.visibility = if (TextUtils.isEmpty(response.openDay)) View.GONE else View.VISIBLE

        tvClosePeriod.text = response.closePeriod
        flClosePeriod.visibility = if (TextUtils.isEmpty(response.closePeriod)) View.GONE else View.VISIBLE

        // The only row without a visibility rule. An empty or null deadline shows "--", so the row
        // and its question icon stay on screen.
        tvRedeemDeadline.text = if (TextUtils.isEmpty(response.redeemDeadLine)) "--" else response.redeemDeadLine

        tvStartAmount.text = response.purchaseAmount
        flStartAmount.visibility = if (TextUtils.isEmpty(response.purchaseAmount)) View.GONE else View.VISIBLE

        tvLowestAddAmount.text = response.addAmount
        flLowestAddAmount.visibility = if (TextUtils.isEmpty(response.addAmount)) View.GONE else View.VISIBLE

        tvAlertLine.text = response.warningLine
        flAlertLine.visibility = if (TextUtils.isEmpty(response.warningLine)) View.GONE else View.VISIBLE

        tvStopLoseLine.text = response.stopLine
        flStopLoseLine.visibility = if (TextUtils.isEmpty(response.stopLine)) View.GONE else View.VISIBLE

        tvHelpManageCompany.text = response.trustCompName
        flHelpManageCompany.visibility = if (TextUtils.isEmpty(response.trustCompName)) View.GONE else View.VISIBLE

        tvStockService.text = response.securityBroker
        flStockService.visibility = if (TextUtils.isEmpty(response.securityBroker)) View.GONE else View.VISIBLE

        //费用条款 Data bind
        tvFlexibleAdviserPrice.text = response.floatAdviserFeerate
        flFlexibleAdviserPrice.visibility = if (TextUtils.isEmpty(response.floatAdviserFeerate)) View.GONE else View.VISIBLE

        tvPerformanceStandardCompare.text = response.performanceBenchmark
        flPerformanceStandardCompare.visibility = if (TextUtils.isEmpty(response.performanceBenchmark)) View.GONE else View.VISIBLE

        tvPriceCalMethod.text = response.performanceFeeRate
        flPriceCalMethod.visibility = if (TextUtils.isEmpty(response.performanceFeeRate)) View.GONE else View.VISIBLE

        tvSalePrice.text = response.redeemFeeRate
        flSalePrice.visibility = if (TextUtils.isEmpty(response.redeemFeeRate)) View.GONE else View.VISIBLE

        tvBuyFirstPrice.text = response.subscribeFeeRate
        flBuyFirstPrice.visibility = if (TextUtils.isEmpty(response.subscribeFeeRate)) View.GONE else View.VISIBLE

        tvBuyPrice.text = response.purchaseFeeRate
        flBuyPrice.visibility = if (TextUtils.isEmpty(response.purchaseFeeRate)) View.GONE else View.VISIBLE

        tvHelpManagePrice.text = response.trusteeshipRate
        flHelpManagePrice.visibility = if (TextUtils.isEmpty(response.trusteeshipRate)) View.GONE else View.VISIBLE

        tvStableAdviserPrice.text = response.adviserFeeRate
        flStableAdviserPrice.visibility = if (TextUtils.isEmpty(response.adviserFeeRate)) View.GONE else View.VISIBLE

        tvManagerPrice.text = response.managementFeeRate
        flManagerPrice.visibility = if(TextUtils.isEmpty(response.managementFeeRate)) View.GONE else View.VISIBLE

        // Set here rather than in init because the message reads response. Each bindProduct call
        // replaces the earlier listener, so the dialog always uses the latest data.
        ivDeadlineQuestion.setOnClickListener {
            // A deadline such as "5" is used as is and fills both %s slots, giving 第5 and T-5. A
            // null or empty value, or any value containing '-', falls back to the generic X个工作日
            // text. The !! calls are reached only after the isEmpty check has ruled out null.
            val day = if (!(TextUtils.isEmpty(response.redeemDeadLine)) && !response.redeemDeadLine!!.contains('-')) response.redeemDeadLine!! else "X个工作日"
            // The dialog is built from this view's context, so it belongs to the screen that hosts
            // the view.
            AlertDialogBuilder.create(context)
                .setMessage(
                    String.format("投资者应于当期开放日前的第%s（即T-%s，T为当期开放日）前提交书面退出申请。", day, day)
                )
                .setPositiveButton("好的，知道了", R.color.gld, object : OnViewClickListener {
                    // The handler body is empty, so pressing the button runs no extra code here.
                    override fun onClick(view: View) {

                    }
                })
                .show()
        }

    }
}
