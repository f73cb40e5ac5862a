/*
 * Shows a stock's top-ten shareholder table, either the circulating-share list or the full list
 * depending on circula, with a cumulative total line, a list of holders that left and a
 * report-date switcher. bindStockQuote stores the quote, sets the title and sends a first request
 * with timestamp 0. The request's listener parses the response's "data" object into
 * HSF10ShareHolderModel. It then passes the parts to setQuitData (only when circula is 0),
 * setTotalData, setSwitchTitleData and bindShareHolderModel. Picking a date in the switcher calls
 * loadShareHolders with that report's timestamp, and errors or empty results fall back to
 * showEmptyState.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.HSF10ShareHolderItem
import com.sollenex.android.stockmodule.model.HSF10ShareHolderModel
import com.sollenex.android.stockmodule.model.HSF10ShareHolderTimes
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.util.PrivilegeConfig as StockColor
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.stock.StockQuote

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 *
 * 前十大流通股东
 * 前十大股东
 *
 */
class F10CNTopTenSubCirculateShareHoldersView : FrameLayout, Liveness {

    // widget
    private val mSwitchTitle: SwitchTitleView by bindView(R.id.top_ten_circulate_title)
    private val shareholderTitle: LinearLayout by bindView(R.id.shareholder_title)
    private val holderContentContainer: LinearLayout by bindView(R.id.share_holder_content)
    private val quitContentContainer: LinearLayout by bindView(R.id.quit_content)
    private val totalRl: RelativeLayout by bindView(R.id.total)
    private val quitLl: LinearLayout by bindView(R.id.quit)
    private val totalDetail: DINTextView by bindView(R.id.total_detail)
    private val totalRatio: DINTextView by bindView(R.id.total_ratio)
    private val arrow: ImageView by bindView(R.id.arrow)
    private val emptyView: StockEmptyView by bindView(R.id.empty_view)

    /**
     * Activity handed on to the switch title; it stays null until bindStockQuote runs.
     */
    private var activity: Activity? = null

    /**
     * Quote whose symbol is sent with every request; only bindStockQuote replaces it, and only
     * with a non-null quote.
     */
    private var stockQuote: StockQuote = StockQuote()

    /**
     * Selects the list: 1 gives the circulating-shareholder title and any other value the top-ten
     * title. It is also sent with each request, and only 0 fills the quit section.
     */
    var circula: Int = 0

    private var switchPosition = 0
    private val stockColor: StockColor = StockColor.instance()
    /**
     * Kept so that setupSwitchTitle can reapply the same title when report dates arrive.
     */
    var titleName: String = ""

    /**
     * All three constructors inflate the same layout into this view, and the bindView fields look
     * their widgets up by id in it.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.widget_f10_cn_top_ten_sub_circulate_holders, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_f10_cn_top_ten_sub_circulate_holders, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.widget_f10_cn_top_ten_sub_circulate_holders, this)
    }

    /**
     * A null quote returns before any request. The switcher starts with an empty date list, which
     * setSwitchTitleData replaces once a response carries timesList.
     */
    fun bindStockQuote(stockQuote: StockQuote?, circula: Int, activity: Activity) {
        if (stockQuote == null) {
            return
        }
        this.stockQuote = stockQuote
        this.activity = activity
        this.circula = circula
        this.titleName = if (this.circula == 1) {
            resources.getString(R.string.stock_f10_cn_top_ten_circulate_shareholders)
        } else {
            resources.getString(R.string.stock_f10_cn_top_ten_shareholders)
        }
        val timeList: List<String> = ArrayList()
        mSwitchTitle.setData(titleName, timeList, activity)
        // Timestamp 0 is used for this first request; later requests use a report timestamp picked
        // in the switcher.
        loadShareHolders(0)
    }

    /**
     * Builds the cumulative line from heldNum and heldRatio; for example, a heldRatio of 12.3 is
     * shown as "12.30%", and a null ratio stays "--".
     */
    @SuppressLint("SetTextI18n")
    fun setTotalData(totalData: HSF10ShareHolderModel.Total) {
        val heldNum = totalData.heldNum
        val totalNumber = TextFormatter.formatNumberPlain(heldNum.toDouble())
        var totalRatioContent = "--"
        val heldRatio = totalData.heldRatio
        if (heldRatio != null) {
            totalRatioContent = String.format("%.2f%%", heldRatio)
        }
        totalDetail.text = "累计持有${totalNumber}股，占比$totalRatioContent"
        // When chg is null, the ratio text and arrow are not touched and keep what an earlier
        // response set; chgContent stays "--" for the hide check below.
        var chgContent = "--"
        val chg = totalData.chg
        if (chg != null) {
            chgContent = TextFormatter.formatPercentFixed(chg, 2)
            totalRatio.text = "环比 $chgContent"
            totalRatio.setTextColor(stockColor.resolveCode(totalData.chg ?: 0.0))

            // The arrow follows the sign of chg, and isVersionChanged swaps which colour set the
            // up and down icons use; a chg of exactly zero gets the flat icon.
            val drawable = if (chg > 0) {
                if (StockColor.instance().isVersionChanged) {
                    R.drawable.stock_icon_capital_analysis_up_red
                } else {
                    R.drawable.stock_icon_capital_analysis_up_grn
                }
            } else if (chg < 0) {
                if (StockColor.instance().isVersionChanged) {
                    R.drawable.stock_icon_capital_analysis_down_grn
                } else {
                    R.drawable.stock_icon_capital_analysis_down_red
                }
            } else {
                R.drawable.stock_icon_capital_analysis_flat
            }
            arrow.setImageDrawable(ResourceUtil.getAppResources().getDrawable(drawable))
        }

        // The block is hidden only when all three values are placeholders or zero. These checks
        // compare formatted strings, so they depend on formatNumberPlain giving "0" and
        // formatPercentFixed giving "0.00%" for zero.
        if (totalNumber == "--" || totalNumber == "0") {
            if (totalRatioContent == "--" || totalRatioContent == "0.00%") {
                if (chgContent == "--" || chgContent == "0.00%") {
                    totalRl.visibility = View.GONE
                    return
                }
            }
        }

        totalRl.visibility = View.VISIBLE
    }

    /**
     * An empty list hides the section, and a non-empty one replaces any earlier rows. A null quit
     * list never reaches this method, so the section keeps its earlier state.
     */
    fun setQuitData(quitData: List<HSF10ShareHolderModel.Quit>) {
        if (quitData.isNotEmpty()) {
            quitContentContainer.removeAllViews()
            quitData.forEach {
                addQuitRow(it)
            }
            quitLl.visibility = View.VISIBLE
        } else {
            quitLl.visibility = View.GONE
        }
    }

    private fun addQuitRow(quit: HSF10ShareHolderModel.Quit) {
        val view = View.inflate(context, R.layout.item_f10_share_holder, null)
        quitContentContainer.addView(view)
        bindQuitRow(quit, view)
    }

    /**
     * Quit rows reuse the holder row layout, but the last column shows holderRank as a whole
     * number instead of a change. A null or empty name shows "--".
     */
    private fun bindQuitRow(quit: HSF10ShareHolderModel.Quit, view: View) {
        val name = view.findViewById<TextView>(R.id.name)
        val number = view.findViewById<TextView>(R.id.number)
        val ratio = view.findViewById<TextView>(R.id.ratio)
        val chg = view.findViewById<TextView>(R.id.chg)

        name!!.text = if (quit.holderName != null && !TextUtils.isEmpty(quit.holderName)) quit.holderName else "--"
        number!!.text = TextFormatter.formatNumberPlain(quit.heldNum.toDouble())
        ratio!!.text = if (quit.heldRatio == null) "--" else TextFormatter.formatPercentOrDash(quit.heldRatio, 2)
        chg!!.text = if (quit.holderRank == null) "--" else quit.holderRank.toInt().toString()
    }

    /**
     * Each call replaces the switch listener. The chosen position indexes timeList, so timeContent
     * has to be built from the same list in the same order.
     */
    private fun setupSwitchTitle(timeContent: ArrayList<String>, timeList: List<HSF10ShareHolderTimes>) {
        mSwitchTitle.setData(titleName, timeContent, activity)
        mSwitchTitle.setOnSwitchListener(object : SwitchTitleView.OnSwitchListener {
            override fun onSwitch(position: Int) {
                switchPosition = position
                val timestamp = timeList[position].reportTimestamp
                loadShareHolders(timestamp)
            }
        })
    }

    /**
     * An empty list leaves the switcher as it was.
     */
    fun setSwitchTitleData(timeList: List<HSF10ShareHolderTimes>) {
        if (timeList.isNotEmpty()) {
            val timeContent = ArrayList<String>()
            // Each reportTimestamp is read as epoch milliseconds and formatted as yyyy-MM-dd in
            // the device's default time zone.
            timeList.forEachIndexed { index, item ->
                val tag = SimpleDateFormat("yyyy-MM-dd").format(Date(timeList[index].reportTimestamp))
                timeContent.add(tag)
            }
            setupSwitchTitle(timeContent, timeList)
        }
    }

    /**
     * A null model, a null list and an empty list all show the empty state. Otherwise the rows are
     * rebuilt from scratch, so a reload after a date switch never adds to the old rows.
     */
    fun bindShareHolderModel(data: HSF10ShareHolderModel?) {
        if (data == null || data.holderItemList == null || data.holderItemList.size <= 0) {
            showEmptyState()
            return
        }
        data.getHolderItemList()?.let { items ->
            if (items.isNotEmpty()) {
                emptyView.visibility = View.GONE
                shareholderTitle.visibility = View.VISIBLE
                holderContentContainer.visibility = View.VISIBLE
                holderContentContainer.removeAllViews()
                items.forEach {
                    addHolderRow(it)
                }
            }
        }
    }

    /**
     * 添加ITEM 入口
     * @param item
     */
    private fun addHolderRow(item: HSF10ShareHolderItem) {
        val view = View.inflate(context, R.layout.item_f10_share_holder, null)
        holderContentContainer.addView(view)

        bindHolderRow(item, view)
    }

    /**
     * A null number or ratio is shown as "--".
     */
    private fun bindHolderRow(item: HSF10ShareHolderItem, view: View) {
        val name = view.findViewById<TextView>(R.id.name)
        val number = view.findViewById<TextView>(R.id.number)
        val ratio = view.findViewById<TextView>(R.id.ratio)
        val chg = view.findViewById<TextView>(R.id.chg)

        name!!.text = if (item.holderName != null && !TextUtils.isEmpty(item.holderName)) item.holderName else "--"
        number!!.text = if (item.holderNumber == null) "--" else TextFormatter.formatNumberPlain(item.holderNumber.toDouble())
        ratio!!.text = if (item.holderRatio == null) "--" else TextFormatter.formatPercentOrDash(item.holderRatio, 2)
        chg!!.text = formatHolderChange(item)
        // A null holderChg, which reads as a new entrant, gets the colour code for 1.0, the same
        // as a positive change.
        chg.setTextColor(stockColor.resolveCode(item.holderChg ?: 1.0))
    }

    /**
     * Null reads "新进" (new entrant), a value equal to zero once converted to Float reads "不变"
     * (unchanged), and any other value becomes a two-decimal percent. For example, 1e-50 becomes
     * 0F and so reads "不变".
     */
    private fun formatHolderChange(item: HSF10ShareHolderItem): String {
        val holderChg = item.holderChg

        return when {
            holderChg == null -> "新进"
            holderChg.toFloat() == 0F -> "不变"
            else -> TextFormatter.formatPercentFixed(holderChg, 2)
        }
    }

    // 按时间请求
    private fun loadShareHolders(timestamp: Long) {
        // With no symbol no request is sent, so nothing on screen changes.
        if (TextUtils.isEmpty(stockQuote.symbol)) {
            return
        }
        StockClientManager.instance()
            .basicApi.getCnTopHolders(stockQuote.symbol, circula, timestamp, object : HostBoundListener<JsonObject>(this) {

                override fun onResponse(response: JsonObject?) {
                    parseResponse(response as JsonObject?)
                }

                // A failed request reports the error and hides the holder table; the total and
                // quit sections keep their earlier state.
                override fun onErrorResponse(error: SNBFClientException) {
                    ErrorNotifier.showError(error)
                    showEmptyState()
                }

                private fun parseResponse(response: JsonObject?) {
                    if (response != null) {
                        // Only an object under "data" is parsed. A missing, null or non-object
                        // value shows the empty state instead.
                        val data = response.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
                        if (data != null) {
                            val model = GsonHolder.getInstance().fromJson<HSF10ShareHolderModel>(
                                    data.toString(),
                                    object : TypeToken<HSF10ShareHolderModel>() {}.type
                                )
                            // Any section whose field is absent from the model is skipped and
                            // keeps its earlier content. The holder list is bound last and may
                            // itself switch to the empty state.
                            if (circula == 0) {
                                model.quit?.let { setQuitData(it) }
                            }
                            model.total?.let { setTotalData(it) }
                            model.timesList?.let { setSwitchTitleData(it) }
                            bindShareHolderModel(model)
                        } else {
                            showEmptyState()
                        }
                    } else {
                        showEmptyState()
                    }
                }
            })
    }

    /**
     * Hides only the holder header and rows; the total and quit sections are left as they are.
     */
    fun showEmptyState() {
        shareholderTitle.visibility = View.GONE
        holderContentContainer.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
    }

    /**
     * Reports alive whenever the view's context is non-null.
     */
    override fun isAlive(): Boolean {
        return context != null
    }

}
