/*
 * Shows the share capital and shareholder section of the F10 page for Hong Kong and US stocks.
 * bind stores the fragment and quote. setupTitle then picks which of the two lists is visible and
 * wires the title's detail and tips clicks. loadShareHolders requests holder data and fills the
 * visible list and the restricted-share view from the reply. Each list shows at most maxRows rows,
 * built as arrays of text cells that use "--" for missing values. refresh reruns the request, and
 * isAlive reports the fragment's liveness to the request listener bound to this view.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.common.widget.TabTitleViewWithTips
import com.sollenex.android.stockmodule.model.HKF10ShareHolder
import com.sollenex.android.stockmodule.model.USF10ShareHolder
import com.sollenex.android.stockmodule.stockdetail.F10HKShareHolderDetailActivity
import com.sollenex.android.stockmodule.stockdetail.F10ShareHolderDetailActivity
import com.sollenex.android.stockmodule.stockdetail.F10USShareHolderDetailActivity
import com.sollenex.android.stockmodule.stockdetail.view.F10ShareHolderRestrictsView
import com.sollenex.android.stockmodule.view.CommonInfoListView
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils

/**
 * F10页-港美股的"股本与股东" 对应的view
 */
class F10HKUSShareHoldersView : FrameLayout, Liveness {

    /** 标题 */
    private val title: TabTitleViewWithTips by bindView(R.id.shareholder_title)
    /** 股东受限股份信息 */
    private val restrictsView: F10ShareHolderRestrictsView by bindView(R.id.shareholder_restricts)
    /** 港股股东列表 */
    private val hkInfoList: CommonInfoListView by bindView(R.id.hk_list)
    /** 美股股东列表 */
    private val usInfoList: CommonInfoListView by bindView(R.id.us_list)
    /** 股票对象 */
    private var stockQuote: StockQuote? = null
    /**
     * Supplies the color for the US change column. It is set in bind, so formatChange returns null
     * before then.
     */
    private var colorProvider: PrivilegeConfig? = null
    /**
     * Backs isAlive and stays null until bind.
     */
    private var fragment: AppBaseFragment? = null
    /** 列表最多展示的行数 */
    private val maxRows = 5

    /**
     * JvmOverloads generates the (context) and (context, attrs) overloads, so the view can be
     * inflated from XML.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
            super(context, attrs, defStyleAttr) {
        // Inflates the layout into this frame so the bindView lookups above can find their ids.
        View.inflate(context, R.layout.fragment_f10_shareholders_hk_us, this)
    }

    /**
     * Must run before refresh or any title click, because setupTitle and the click handlers unwrap
     * stockQuote with !!. Calling it again rewires the title and starts a new request.
     */
    fun bind(fragment: AppBaseFragment, stockQuote: StockQuote) {
        this.fragment = fragment
        this.stockQuote = stockQuote
        colorProvider = PrivilegeConfig.getInstance()
        setupTitle()
        loadShareHolders()
    }

    // ------------------ 标题栏 ------------------

    private fun setupTitle() {
        title.setContent(
            ResourceUtil.getString(R.string.share_holder_title),
            "", true,
            object : TabTitleViewWithTips.OnTipsViewClickListener {
                override fun onClick(v: View) {
                    val s = stockQuote!!
                    when {
                        // The detail click also sends A-share quotes to the general detail page.
                        // Types matching no branch open nothing but still report the event below.
                        StockUtils.isCnStock(s.type) -> F10ShareHolderDetailActivity.start(this@F10HKUSShareHoldersView.context, s)
                        StockUtils.isHKStock(s.type) -> F10HKShareHolderDetailActivity.start(this@F10HKUSShareHoldersView.context, s)
                        StockUtils.isUSStock(s.type) -> F10USShareHolderDetailActivity.start(this@F10HKUSShareHoldersView.context, s)
                    }
                    // The tracking event is reported after navigation on every click, tagged with
                    // the stock type as text.
                    val event = TrackEvent(1600, 89)
                    event.addProperty("bar_name", "股本股东")
                    event.addProperty("type", s.type.toString())
                    EventFacade.report(event)
                }
            })

        val stock = stockQuote!!
        // Types that are neither HK nor US leave both lists and the tips icon as the layout set
        // them.
        if (StockUtils.isHKStock(stock.type)) {
            hkInfoList.visibility = View.VISIBLE
            usInfoList.visibility = View.GONE
            // Only HK quotes show the tips icon, and its dialog explains what counts as a
            // shareholder.
            title.setIvTipsIsShow(true)
            title.setOnTipsClickListener(object : TabTitleViewWithTips.OnTipsClickListener {
                override fun onTipsClick() {
                    AlertDialogBuilder.newBuilder(context)
                        .withTitle("股东类型")
                        .withMessage("股东类型包括直接持股的股东和通过子公司间接持股的股东。")
                        .showWithButton("我知道了")
                }
            })
        } else if (StockUtils.isUSStock(stock.type)) {
            hkInfoList.visibility = View.GONE
            usInfoList.visibility = View.VISIBLE
            title.setIvTipsIsShow(false)
        }

        hkInfoList.setContentTextSize(13)
        usInfoList.setContentTextSize(13)
    }

    // ------------------ 股东列表 ------------------

    private fun loadShareHolders() {
        // Returns silently when bind has not run or the symbol is null or empty, so refresh does
        // nothing then.
        val stock = stockQuote ?: return
        val symbol = stock.symbol
        if (symbol.isNullOrEmpty()) return

        // The market code derived from the stock type is sent along with the symbol.
        val yesterday = StockUtils.getMarketCode(stock.type)
        val api = StockModuleManager.getInstance().basicApi
        api.getHoldersF10(symbol, yesterday, object : HostBoundListener<JsonObject>(this@F10HKUSShareHoldersView) {
            override fun onResponse(jsonObject: JsonObject?) {
                parseHolders(jsonObject)
            }

            // Errors are ignored, so any rows already shown stay in place.
            override fun onErrorResponse(exception: SNBFClientException) {
            }

            private fun parseHolders(jsonObject: JsonObject?) {
                // A null body, or one that serializes to "{}", is dropped before parsing.
                if (jsonObject == null || TextUtils.equals(jsonObject.toString(), "{}")) {
                    return
                }
                // Any exception, such as a missing "data" member or a shape Gson cannot map, is
                // caught and logged, and the view is left unchanged.
                try {
                    val data = jsonObject.getAsJsonObject("data")
                    val s = stockQuote!!
                    if (StockUtils.isHKStock(s.type)) {
                        val holder = GsonHolder.gson.fromJson<HKF10ShareHolder>(
                            data.toString(), object : TypeToken<HKF10ShareHolder>() {
                            }.type)
                        // The list is replaced only when the parsed holder list is non-empty, so
                        // an empty reply keeps earlier rows.
                        if (holder?.holderItemist != null && holder.holderItemist.size > 0) {
                            hkInfoList.setData(hkRowsOf(holder.holderItemist))
                        }
                        // 受限股票
                        if (holder != null) {
                            // Restricted shares are bound whenever parsing yields an object, even
                            // if it has no holder rows.
                            restrictsView.bindHKRestricts(holder, stockQuote)
                        }
                    } else if (StockUtils.isUSStock(s.type)) {
                        val holder = GsonHolder.gson.fromJson<USF10ShareHolder>(
                            data.toString(), object : TypeToken<USF10ShareHolder>() {
                            }.type)
                        if (holder?.holderItemist != null && holder.holderItemist.size > 0) {
                            usInfoList.setData(usRowsOf(holder.holderItemist))
                        }
                        // 受限股票
                        if (holder != null) {
                            restrictsView.bindUSRestricts(holder, stockQuote)
                        }
                    }
                } catch (e: Exception) {
                    LogManager.error(e)
                }

            }
        })
    }

    // ------------------ 渲染 ------------------

    private fun hkRowsOf(items: MutableList<HKF10ShareHolder.HolderItem>): Array<Array<CharSequence?>?> {
        // Caps the row count at maxRows. For example, 8 holders give 5 rows, 3 holders give 3
        // rows, and an empty list gives an empty array.
        val count = if (items.size > maxRows) {
            maxRows
        } else {
            items.size
        }
        val row = arrayOfNulls<Array<CharSequence?>>(count)
        for (i in 0 until count) {
            val item = items[i]
            // Builds three cells: the name, the share count in large-number format, and the
            // holding percentage with two decimals.
            val columns = arrayOfNulls<CharSequence>(3)
            for (j in 0..2) {
                when (j) {
                    0 -> columns[j] = if (item.shhnameOgdis != null && !TextUtils.isEmpty(item.shhnameOgdis)) item.shhnameOgdis else "--"
                    1 -> columns[j] = if (item.numrts == null) "--" else TextFormatter.formatLargeNumber(item.numrts)
                    2 -> columns[j] = if (item.pctishg == null) "--" else TextFormatter.formatPercentZero(item.pctishg, 2)
                }
            }
            row[i] = columns
        }
        return row
    }

    private fun usRowsOf(items: MutableList<USF10ShareHolder.HolderItem>): Array<Array<CharSequence?>?> {
        val count = if (items.size > maxRows) {
            maxRows
        } else {
            items.size
        }
        val row = arrayOfNulls<Array<CharSequence?>>(count)
        for (i in 0 until count) {
            val item = items[i]
            // US rows add a fourth cell, the colored change from formatChange.
            val columns = arrayOfNulls<CharSequence>(4)
            for (j in 0..3) {
                when (j) {
                    0 -> columns[j] = if (item.reporter_name != null && !TextUtils.isEmpty(item.reporter_name)) item.reporter_name else "--"
                    1 -> columns[j] = if (item.share_held_num == null) "--" else TextFormatter.formatLargeNumber(item.share_held_num)
                    2 -> columns[j] = if (item.total_held_ratio_dsclsr_value == null) "--" else TextFormatter.formatPercentZero(item.total_held_ratio_dsclsr_value, 2)
                    // This cell is null when colorProvider is unset or resolves no color.
                    3 -> columns[j] = formatChange(item.chg)
                }
            }
            row[i] = columns
        }
        return row
    }

    // ------------------ 刷新 ------------------

    fun refresh() {
        loadShareHolders()
    }

    /**
     * A null change marks a new shareholder. It is labelled "新进股东" and colored as if the value
     * were 1.0, a positive change. A change whose signed two-decimal format equals "0.00%" shows
     * "不变". Any other value shows the signed percent itself.
     */
    private fun formatChange(percent: Double?): CharSequence? {
        val percentValue = percent ?: 1.0
        val stringShow = if (percent == null) {
            "新进股东"
        } else {
            if (TextUtils.equals(TextFormatter.formatSignedPercent(percent, 2), "0.00%")) {
                "不变"
            } else {
                TextFormatter.formatSignedPercent(percent, 2)
            }
        }
        // Returns null rather than plain text when colorProvider or the resolved color is null.
        return colorProvider?.resolveCode(percentValue)?.let { colorize(stringShow, it) }
    }

    private fun colorize(text: String, color: Int): CharSequence {
        val span = SpannableString(text)
        // The span covers the whole string, from 0 to its length.
        span.setSpan(ForegroundColorSpan(color), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    // ------------------ 存活判断 ------------------

    override fun isAlive(): Boolean {
        // Returns false until bind sets the fragment.
        if (fragment != null) {
            return fragment!!.isAlive
        } else {
            return false
        }
    }
}
