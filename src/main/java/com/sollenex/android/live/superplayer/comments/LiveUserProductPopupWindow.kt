/*
 * Shows a small popup card for one product (a quoted stock, a private fund, or a fund or plan
 * cube) with its name, a value, a change or label line, a colour picked by sign, and a click
 * action. The caller creates the popup, then calls one of the two data setters. Each setter fills
 * the shared views, sets the click listener on the content view and measures the content. The
 * offset helpers read those measured sizes, so they must be called after a setter. A message
 * posted in the constructor dismisses the popup ten seconds after it is built.
 */
package com.sollenex.android.live.superplayer.comments

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.R
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.live.biz.home.LiveRoomNavigator
import com.sollenex.android.live.biz.home.model.LiveRoomExtras
import com.sollenex.android.live.superplayer.bean.ProductCubeModule
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.model.ShortStock
import com.sollenex.android.stockmodule.model.SimplePrivateFund
import com.sollenex.util.PrivilegeConfig as StockColor
import com.sollenex.util.StockUtils
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import java.util.Locale

/** 产品符号弹出框 */
class LiveUserProductPopupWindow : PopupWindow {
    /**
     * The no-argument Handler binds to the creating thread's looper, so the popup must be
     * constructed on a thread that has one.
     */
    private val handler = Handler()

    private lateinit var llContext: LinearLayout
    private lateinit var tvStockName: TextView
    private lateinit var tvStockIndex: TextView
    private lateinit var tvStockPecent: TextView
    private lateinit var tvStockFund: TextView

    private lateinit var mContext: Context

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * A null context throws here; the nullable parameters only mirror the platform constructor
     * signatures.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context!!

        isOutsideTouchable = true
        initView()

        // 10 秒后自动关闭
        handler.postDelayed({ dismiss() }, 10000L)
    }

    /**
     * The layout is inflated with no parent, and the found views are kept in the lateinit fields
     * that both setters write to.
     */
    private fun initView() {
        val root = View.inflate(mContext, R.layout.live_user_product_symbol_popupwindow, null)
        contentView = root
        llContext = contentView.findViewById<LinearLayout>(R.id.ll_context)!!
        tvStockName = root.findViewById<TextView>(R.id.tv_stock_name)!!
        tvStockIndex = root.findViewById<TextView>(R.id.tv_stock_index)!!
        tvStockPecent = root.findViewById<TextView>(R.id.tv_stock_pecent)!!
        tvStockFund = root.findViewById<TextView>(R.id.tv_stock_fund)!!
    }

    /**
     * Hides the fund tag, formats the price with the stock's tick size, and colours both price and
     * percent through getColor.
     */
    fun setProductSysbolData(shortStock: ShortStock){
        tvStockFund.visibility = View.GONE

        tvStockName.text = shortStock.name
        tvStockIndex.text = StockUtils.formatPrice(shortStock.tickSize, shortStock.current)
        tvStockIndex.setTextColor(getColor(shortStock.percent))
        // Zero is special-cased so that a flat quote still reads "+0.00%". Other values get two
        // decimals from formatNumber, for example 1.5 with the sign flag set is expected to read
        // "+1.50%".
        tvStockPecent.text = if (shortStock.percent == 0.00) "+0.00%" else StockUtils.formatNumber(shortStock.percent, 2, true, true) + "%"
        tvStockPecent.setTextColor(getColor(shortStock.percent))

        // With red-up colouring, a rise gets the red background and a fall the green one;
        // otherwise the two are swapped. Zero is always blue.
        if (StockColor.instance().isRedUp()){
            if (shortStock.percent > 0){
                llContext.setBackgroundResource(R.drawable.live_product_red_bg)
            } else if (shortStock.percent < 0){
                llContext.setBackgroundResource(R.drawable.live_product_green_bg)
            } else {
                llContext.setBackgroundResource(R.drawable.live_product_blue_bg)
            }
        } else {
            if (shortStock.percent > 0){
                llContext.setBackgroundResource(R.drawable.live_product_green_bg)
            } else if (shortStock.percent < 0){
                llContext.setBackgroundResource(R.drawable.live_product_red_bg)
            } else {
                llContext.setBackgroundResource(R.drawable.live_product_blue_bg)
            }
        }

        //产品符号跳转详情页
        contentView.setOnClickListener {
            // Opens the detail page with range code 7 and reports room event 7 carrying the
            // symbol.
            val stock = Stock(shortStock.name, shortStock.symbol)
            StockDetailNavigator.openStockDetail(mContext, stock, "extra_come_from_type", StockCodeMapper.getRangeCode(7), null)

            LiveRoomNavigator.reportRoomEvent(7) {
                it.addProperty("symbol", shortStock.symbol)
            }
        }

        // Re-measures after the text changes so the offset helpers see the new size.
        measurePopupViewSpec()
    }

    /**
     * The private-fund block runs first and the product block second. If both lists are non-empty,
     * the product overwrites the name, value, label, tag text and listener. If both are empty,
     * only the measurement runs.
     */
    fun setProductFundData(productFund: LiveRoomExtras){
        if (productFund.funds.size > 0){
            tvStockFund.visibility = View.VISIBLE
            tvStockFund.setBackgroundResource(R.drawable.live_product_private_fund_bg)
            tvStockFund.text = "私募"
            val fund: SimplePrivateFund = productFund.funds[0]
            // The front name is preferred; the plain name is used only when the front name is
            // null.
            tvStockName.text = if (fund.frontName == null) fund.name else fund.frontName
            //合格投资者才能看到收益率，否则显示****
            if (fund.isQualifiedInvestor) {
                // The rate is treated as a fraction: 0.1234 shows "12.34%", and the scaled value
                // picks the colour, so a zero rate comes out blue.
                tvStockIndex.text = String.format(Locale.CHINA, "%.2f%%", fund.rate * 100)
                tvStockIndex.setTextColor(getColor(fund.rate * 100))
            } else {
                tvStockIndex.text = "****"
                tvStockIndex.setTextColor(ContextCompat.getColor(mContext, R.color.blk_level4))
            }
            // The percent view is reused here as a fixed label.
            tvStockPecent.text="总收益"

            contentView.setOnClickListener{
                // A click does nothing when the notice URL is empty.
                if (!TextUtils.isEmpty(fund.noticeUrl)){
                    DefaultUrlOpener.open(mContext, fund.noticeUrl)
                }
            }
        }

        if (productFund.products.size > 0){
            val fund: ProductCubeModule = productFund.products[0]
            tvStockName.text = fund.fundName
            tvStockFund.visibility = View.VISIBLE
            tvStockFund.text = fund.cardTypeValue
            // The nav value is shown as is with "%" appended, and its double value picks the
            // colour.
            tvStockIndex.text = "${fund.nav}%"
            tvStockIndex.setTextColor(getColor(fund.nav.toDouble()))
            tvStockPecent.text = fund.navName
            tvStockPecent.typeface = Typeface.DEFAULT

            // Only "fund" and "plan" set a tag background and a click action; both branches route
            // to targetUrl and report event 7 with the fund code. Any other card type keeps
            // whatever background and listener were set before.
            when(fund.cardType){
                "fund" -> {
                    tvStockFund.setBackgroundResource(R.drawable.live_product_funds_bg)
                    contentView.setOnClickListener {
                        if (!TextUtils.isEmpty(fund.targetUrl)){
                            UrlRouter.route(fund.targetUrl, mContext)
                        }

                        LiveRoomNavigator.reportRoomEvent(7) {
                            it.addProperty("symbol", fund.fundCode)
                        }
                    }
                }
                "plan" ->{
                    tvStockFund.setBackgroundResource(R.drawable.live_product_funds_bg)
                    contentView.setOnClickListener {
                        if (!TextUtils.isEmpty(fund.targetUrl)){
                            UrlRouter.route(fund.targetUrl, mContext)
                        }

                        LiveRoomNavigator.reportRoomEvent(7) {
                            it.addProperty("symbol", fund.fundCode)
                        }
                    }
                }
            }
        }

        measurePopupViewSpec()
    }

    /**
     * Zero maps to the blu_level3 colour; any other value is resolved by the shared colour config.
     */
    fun getColor(percent: Double): Int {
        return if (percent == 0.0) {
            ContextCompat.getColor(mContext, R.color.blu_level3)
        } else
            StockColor.instance().getColor(percent)
    }

    /**
     * Example: content width 300 px, target width 100 px and 8 dp equal to 24 px give dx = 200 and
     * a result of -176. A measured width of 0 (no setter called yet) gives a wrong offset.
     */
    fun getOffXAlignRight(targetView: View): Int {
        val dx = contentView.measuredWidth - targetView.width
        // 负值：向左偏移，使弹窗右边对齐 targetView 右边
        return -(dx - DensityUtils.dip2px(mContext, 8f).toInt())
    }

    /**
     * Example: content height 120 px and target height 60 px return -180, which moves the popup up
     * by both heights.
     */
    fun getOffYTargetTop(targetView: View): Int {
        // 负值：向上偏移，使弹窗位于 targetView 上方
        return -(contentView.measuredHeight + targetView.height)
    }

    private fun measurePopupViewSpec() {
        contentView.measure(
                makeDropDownMeasureSpec(width),
                makeDropDownMeasureSpec(height)
        )
    }

    /**
     * WRAP_CONTENT is measured as UNSPECIFIED so the content takes its natural size. Any other
     * value is measured EXACTLY at the size extracted from it.
     */
    private fun makeDropDownMeasureSpec(
            measureSpec: Int
    ): Int {
        return View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.getSize(measureSpec),
                when (measureSpec) {
                    ViewGroup.LayoutParams.WRAP_CONTENT -> View.MeasureSpec.UNSPECIFIED
                    else -> View.MeasureSpec.EXACTLY
                }
        )
    }

}
