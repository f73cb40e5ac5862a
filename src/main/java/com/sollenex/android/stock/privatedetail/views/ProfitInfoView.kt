/*
 * Frame layout showing a private fund's returns, net value, launch date and tags. All three
 * constructors inflate the same layout and make the right title show an explanation dialog and
 * report a tracking event with the stored symbol. bindTags rebuilds the tag row from base info.
 * bindProfitInfo stores the symbol, shows the three return rates as percentages colored by
 * PrivilegeConfig, and installs a click that switches between unit and cumulative net value using
 * showCumulative. The title click reads the lateinit symbol directly, so bindProfitInfo must first
 * have run with a non-null symbol.
 */
package com.sollenex.android.stock.privatedetail.views

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.ComponentLoader
import com.sollenex.android.R
import com.sollenex.android.common.format.NumberFormatUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stock.privatedetail.model.PrivateBaseInfo
import com.sollenex.android.stock.privatedetail.model.ProfitInfo
import com.sollenex.util.PrivilegeConfig

class ProfitInfoView : FrameLayout {

    /**
     * Set only in bindProfitInfo, and only from a non-null argument; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var symbol: String

    interface BannerClickInterface{

    }

    private var bannerClickInterface:BannerClickInterface? = null
    private val tvRightTitle: TextView by bindView(R.id.tv_right_title)
    private val tvCumulativeRate: TextView by bindView(R.id.tv_cumulative_rate)
    private val tvEstablishRate: TextView by bindView(R.id.tv_establish_rate)
    private val tvYearRate: TextView by bindView(R.id.tv_year_rate)
    private val tvIndexValue: TextView by bindView(R.id.tv_index_value)
    private val tvEstablishDate: TextView by bindView(R.id.tv_establish_date)
    private val tvMidTop: TextView by bindView(R.id.tv_mid_top)
    private val cflTags: LinearLayout by bindView(R.id.ll_tags)
    private val flMidTop: FrameLayout by bindView(R.id.fl_mid_top)
    /**
     * True means the next toggle click switches to the cumulative value; the view starts on the
     * unit net value.
     */
    private var showCumulative = true

    /**
     * Inflating with this as root makes the bindView fields resolve to children of this view.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.view_private_fund_profit_info, this)
        tvRightTitle.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                AlertDialogBuilder.createAndShow(context)
                    .setContentText("成立以来年化：即成立以来年化收益率，是基金成立以来的累计收益率按年折算的结果。方便成立期不同的基金进行收益比较。若基金成立时间不足半年，不具备参考价值，不展示该数据。")
                    .setLeftButton("确定", R.color.gld, EmptyClickListener)
                val event = TrackEvent(5500, 13)
                // Reads the lateinit field without an isInitialized check, unlike the net value
                // toggle.
                event.addProperty("symbol",symbol)
                EventFacade.report(event)
            }
        })
    }

    /**
     * Same inflation and title-click setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.view_private_fund_profit_info, this)
        tvRightTitle.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                AlertDialogBuilder.createAndShow(context)
                    .setContentText("成立以来年化：即成立以来年化收益率，是基金成立以来的累计收益率按年折算的结果。方便成立期不同的基金进行收益比较。若基金成立时间不足半年，不具备参考价值，不展示该数据。")
                    .setLeftButton("确定", R.color.gld, EmptyClickListener)
                val event = TrackEvent(5500, 13)
                event.addProperty("symbol",symbol)
                EventFacade.report(event)
            }
        })
    }

    /**
     * Same inflation and title-click setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_private_fund_profit_info, this)
        tvRightTitle.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                AlertDialogBuilder.createAndShow(context)
                    .setContentText("成立以来年化：即成立以来年化收益率，是基金成立以来的累计收益率按年折算的结果。方便成立期不同的基金进行收益比较。若基金成立时间不足半年，不具备参考价值，不展示该数据。")
                    .setLeftButton("确定", R.color.gld, EmptyClickListener)
                val event = TrackEvent(5500, 13)
                event.addProperty("symbol",symbol)
                EventFacade.report(event)
            }
        })
    }

    fun setBannerClickInterface(mBannerClickInterface: BannerClickInterface){
        this.bannerClickInterface = mBannerClickInterface

    }

    /**
     * Adds up to three tags in this order: risk rating (gold style with icon), the first
     * comma-separated typical entry, and the strategy. Each tag is skipped when its field is
     * empty.
     */
    fun bindTags(privateBaseInfo: PrivateBaseInfo){
        // Old tags are cleared before each bind.
        cflTags.removeAllViews()
        if (!TextUtils.isEmpty(privateBaseInfo.riskRating)) {
            val tvRisk = LayoutInflater.from(context)
                .inflate(R.layout.item_tag_private_gld, cflTags, false) as TextView
            tvRisk.text = privateBaseInfo.riskRating
            val drawable = ResourceUtil.getDrawable(R.drawable.icon_risk_level)
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first; zero bounds would draw no icon.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tvRisk.setCompoundDrawables(drawable, null, null, null)
            cflTags.addView(tvRisk)
        }

        //投资类型、投资策略
        if (!TextUtils.isEmpty(privateBaseInfo.typical) && privateBaseInfo.typical.split(",").size > 0) {
            val tvType = LayoutInflater.from(context)
                .inflate(R.layout.item_tag_private_gray, cflTags, false) as TextView
            // split on a non-empty string returns at least one element, so index 0 exists; for
            // example "A,B" gives tag A.
            tvType.text = privateBaseInfo.typical.split(",").get(0)
            cflTags.addView(tvType)
        }
        if (!TextUtils.isEmpty(privateBaseInfo.strategy)) {
            val tvCompareFund = LayoutInflater.from(context)
                .inflate(R.layout.item_tag_private_gray, cflTags, false) as TextView
            tvCompareFund.text = privateBaseInfo.strategy
            cflTags.addView(tvCompareFund)
        }
    }


    @SuppressLint("SetTextI18n")
    fun bindProfitInfo(symbol:String?,profitInfo: ProfitInfo) {

        // A null symbol keeps the previously stored value, or leaves the field unset.
        symbol?.run { this@ProfitInfoView.symbol = this }

        // Returns are fractions shown as percentages, e.g. 0.1234 becomes 12.34. The !! means the
        // cumulative and this-year return fields must be non-null here; a missing annual return is left blank.
        ComponentLoader.getAppBridge()?.setPriceTextStyled(tvCumulativeRate,
            profitInfo.returnSinceFounded!! * 100,1.0f,0.4f)
        // The color comes from the same percentage value, passed as null when the return is null.
        tvCumulativeRate.setTextColor(PrivilegeConfig.getInstance().resolveCode(profitInfo.returnSinceFounded?.times(100)))
        val annualReturnYear = profitInfo.annualReturnYear
        // With no annual return the text is cleared, but its color is still resolved, with null,
        // below.
        if (annualReturnYear != null) {
            ComponentLoader.getAppBridge()?.setPriceTextStyled(tvEstablishRate,
                annualReturnYear * 100,1.0f,0.4f)
        } else {
            tvEstablishRate.text = ""
        }
        tvEstablishRate.setTextColor(PrivilegeConfig.getInstance().resolveCode(profitInfo.annualReturnYear?.times(100)))
        ComponentLoader.getAppBridge()?.setPriceTextStyled(tvYearRate,
            profitInfo.returnThisYear!! * 100,1.0f,0.5f)
        tvYearRate.setTextColor(PrivilegeConfig.getInstance().resolveCode(profitInfo.returnThisYear?.times(
            100)))

        // The label carries the net value date; the toggle restores this same text.
        tvMidTop.text = "单位净值(${profitInfo.lastNetvalueDate})"
        // Shown to 4 decimal places; a null unit value sets null text, which a TextView shows as
        // empty.
        tvIndexValue.text = profitInfo.unitNetValue?.let { NumberFormatUtils.formatDecimal(it,4) }

        // 点击在单位净值与累计净值之间切换
        flMidTop.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Trace: the first click, with showCumulative true, shows the cumulative value and
                // flips it to false; the second click shows the unit value again.
                if (showCumulative){
                    tvMidTop.text = "累计净值"
                    tvIndexValue.text = profitInfo.accNetValue?.let { NumberFormatUtils.formatDecimal(it,4) }
                }else{
                    tvMidTop.text = "单位净值(${profitInfo.lastNetvalueDate})"
                    tvIndexValue.text = profitInfo.unitNetValue?.let { NumberFormatUtils.formatDecimal(it,4) }
                }
                // Flipped after the update so the field always names what the next click will
                // show.
                showCumulative = !showCumulative

                val event = TrackEvent(5500, 12)
                // This uses the stored field, when it has been set.
                event.addProperty("symbol", if (this@ProfitInfoView::symbol.isInitialized) this@ProfitInfoView.symbol else null)
                EventFacade.report(event)
            }
        })

        // The launch date is shown as received, without formatting.
        tvEstablishDate.text = profitInfo.launchDate
    }
}
