/*
 * Displays a fund's summary card. Construction reads one boolean styled attribute, inflates the
 * layout and wires the title row, and setData later fills the text fields from an
 * F10fundSurveyModel. The boolean decides, both at construction and on each setData call, whether
 * the extra block of four expandable descriptions is shown and filled. Child views are looked up
 * lazily, so each lookup happens on first use, which initView makes sure comes after inflation. A
 * click on the title row goes to whatever callback setListener stored last.
 */
package com.sollenex.android.stockmodule.stockdetail.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockmodule.model.F10fundSurveyModel
import com.sollenex.android.stockmodule.view.ExpandableTextView
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.gear.util.DateUtil

/**
 * 基金概况
 */
class F10FundSurveyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned only from the styled attribute in init, defaulting to false, so initView and every
     * setData call read that one value for the view's lifetime.
     */
    private var showAllComplete: Boolean = false
    /**
     * Stays null until setListener is called, so a title click before then does nothing.
     */
    private var listener: ((View) -> Unit)? = null

    private fun initView() {
        View.inflate(context, com.sollenex.android.stockmodule.R.layout.f10_fund_survey_view, this)

        // The listener field is read when the click happens, not when it is bound, so a callback
        // supplied through setListener after construction still gets clicks. The third argument is
        // the inverse of showAllComplete.
        tabTitleView.bind("基金概况", "", !showAllComplete,object :TabTitleView.ClickListener{
            override fun onClick(view: View) {
                listener?.invoke(view)
            }
        })
        if (showAllComplete){
            llAllComplete.visibility= View.VISIBLE
        } else {
            llAllComplete.visibility= View.GONE
        }
    }

    /**
     * Each lookup runs on first access and uses !!, so touching one of these before the layout is
     * inflated, or with a layout lacking the id, throws.
     */
    private val tabTitleView: TabTitleView by lazy {
        findViewById<TabTitleView>(com.sollenex.android.stockmodule.R.id.ttv_fund_title)!!
    }

    private val llContent: LinearLayout by lazy {
        findViewById<LinearLayout>(com.sollenex.android.stockmodule.R.id.ll_content)!!
    }

    private val tvFundNameDes: TextView by lazy {
        findViewById<TextView>(com.sollenex.android.stockmodule.R.id.tv_fund_name_des)!!
    }

    private val tvSetupDes: TextView by lazy {
        findViewById<TextView>(com.sollenex.android.stockmodule.R.id.tv_setup_des)!!
    }

    private val tvStockDes: TextView by lazy {
        findViewById<TextView>(com.sollenex.android.stockmodule.R.id.tv_stock_des)!!
    }

    private val tvScaleDes: TextView by lazy {
        findViewById<TextView>(com.sollenex.android.stockmodule.R.id.tv_scale_des)!!
    }

    private val tvSizeDes: TextView by lazy {
        findViewById<TextView>(com.sollenex.android.stockmodule.R.id.tv_size_des)!!
    }

    private val tvManagerNameDes: TextView by lazy {
        findViewById<TextView>(com.sollenex.android.stockmodule.R.id.tv_manager_name_des)!!
    }

    private val tvManagerDes: TextView by lazy {
        findViewById<TextView>(com.sollenex.android.stockmodule.R.id.tv_manager_des)!!
    }

    private val emptyView: StockEmptyView by lazy {
        findViewById<StockEmptyView>(com.sollenex.android.stockmodule.R.id.empty_view)!!
    }
    private val llAllComplete: LinearLayout by lazy {
        findViewById<LinearLayout>(com.sollenex.android.stockmodule.R.id.ll_all_complete)!!
    }
    private val tvAssetAllocationDes: ExpandableTextView by lazy {
        findViewById<ExpandableTextView>(com.sollenex.android.stockmodule.R.id.tv_asset_allocation_des)!!
    }
    private val tvInvestmentDes: ExpandableTextView by lazy {
        findViewById<ExpandableTextView>(com.sollenex.android.stockmodule.R.id.tv_investment_des)!!
    }
    private val tvPerformanceDes: ExpandableTextView by lazy {
        findViewById<ExpandableTextView>(com.sollenex.android.stockmodule.R.id.tv_performance_des)!!
    }
    private val tvRiskDes: ExpandableTextView by lazy {
        findViewById<ExpandableTextView>(com.sollenex.android.stockmodule.R.id.tv_risk_des)!!
    }

    /**
     * This block must stay below the lazy property declarations. Kotlin runs initializers in
     * declaration order, so if it moved above them, initView would reach delegates that are not
     * yet created.
     */
    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(
                attrs,
                com.sollenex.android.stockmodule.R.styleable.F10FundSurveyView
            )
            // Read before initView runs, because initView already uses the flag for the title
            // state and for the visibility of the extra block.
            showAllComplete =
                a.getBoolean(com.sollenex.android.stockmodule.R.styleable.F10FundSurveyView_isShowAllComplete, false)
            a.recycle()
        }
        initView()
    }

    /**
     * Each call overwrites every field, and the content is made visible and the empty view hidden
     * whichever model fields are null.
     */
    fun setData(data: F10fundSurveyModel) {
        llContent.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        tvFundNameDes.text = data.name
        tvSetupDes.text = DateUtil.formatDate(data.establishedDate)
        tvStockDes.text = data.investType
        // A null scale shows "--". Otherwise the value is converted to Double, compacted by
        // ChartUtils and given the suffix 元. Shares below follow the same rule with 份.
        tvScaleDes.text =
            if (data.fundScale == null) "--" else ChartUtils.formatCompactNumber(data.fundScale!!.toDouble()) + "元"
        tvSizeDes.text =
            if (data.fundShares == null) "--" else ChartUtils.formatCompactNumber(data.fundShares!!.toDouble()) + "份"
        tvManagerNameDes.text = data.fundManager
        tvManagerDes.text = data.superviserName

        // When the flag is false, the four long-text fields are left untouched and the block stays
        // hidden.
        if (showAllComplete) {
            llAllComplete.visibility= View.VISIBLE
            tvAssetAllocationDes.setText(data.investScope)
            tvInvestmentDes.setText(data.investObjective)
            tvPerformanceDes.setText(data.perfComparativeBenchmark)
            tvRiskDes.setText(data.riskIncomeFeature)
            // These click listeners are installed again on every setData call, each replacing the
            // previous one on the same view. Each click calls toggle on the tapped view.
            tvAssetAllocationDes.setOnClickListener ( object :View.OnClickListener{
                override fun onClick(v: View?) {
                    tvAssetAllocationDes.toggle()
                }
            })
            tvInvestmentDes.setOnClickListener ( object :View.OnClickListener{
                override fun onClick(v: View?) {
                    tvInvestmentDes.toggle()
                }
            })
            tvPerformanceDes.setOnClickListener ( object :View.OnClickListener{
                override fun onClick(v: View?) {
                    tvPerformanceDes.toggle()
                }
            })
            tvRiskDes.setOnClickListener ( object :View.OnClickListener{
                override fun onClick(v: View?) {
                    tvRiskDes.toggle()
                }
            })
        } else {
            llAllComplete.visibility= View.GONE
        }
    }

    /**
     * Replaces any earlier callback, so only the most recent one gets title clicks.
     */
    fun setListener(linistener:(view:View)->Unit){
        this.listener = linistener
    }

}
