/*
 * Shows a full-screen landscape chart that compares two profit-rate series for one symbol, with
 * buttons that pick the time range. Launcher.start puts the name and symbol in the intent, and
 * onCreate reads them and sets up the chart. Each onResume clicks the "all" button, so onClick
 * marks the chosen button, raises requestSeq and calls fetchDay. Only the newest response reaches
 * onProfitDataLoaded, which fills the summary readouts, installs a press listener over that same
 * response, and hands the result of buildChartData to the chart. The response needs at least two
 * series: index 0 feeds the "this" readouts and index 1 the reference readouts.
 */
package com.sollenex.android.stock.privatedetail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.http.PrivateFundApi
import com.sollenex.android.commonui.theme2.StatusBarUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.ComponentLoader
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.privatedetail.model.PrivateLineSeries
import com.sollenex.android.stock.privatedetail.views.PressLineChartView
import com.sollenex.android.stockmodule.view.LineChartView
import com.sollenex.util.PrivilegeConfig
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.AppBaseActivity
import java.util.Collections

class BigChartActivity : AppBaseActivity(), View.OnClickListener {
    private val tvFdName: TextView by bindView(R.id.fd_name)
    private val tvFdSymbol: TextView by bindView(R.id.fd_code)
    private val pressLineChart: PressLineChartView by bindView(R.id.press_line_chart)
    private val llPoint: LinearLayout by bindView(R.id.ll_point)
    private val tvPointDate: TextView by bindView(R.id.tv_point_date)
    private val tvPointReferredIndexName: TextView by bindView(R.id.tv_point_referred_index_name)
    private val tvPointReferredProfitRate: TextView by bindView(R.id.tv_point_referred_profit_rate)
    private val tvPointThisProfitRate: TextView by bindView(R.id.tv_point_this_profit_rate)
    private val tvThisProfitRate: TextView by bindView(R.id.tv_this_profit_rate)
    private val tvReferredIndexName: TextView by bindView(R.id.tv_referred_index_name)
    private val tvReferredProfitRate: TextView by bindView(R.id.tv_referred_profit_rate)
    private val btn1m: Button by bindView(R.id.btn_1m)
    private val btn3m: Button by bindView(R.id.btn_3m)
    private val btn6m: Button by bindView(R.id.btn_6m)
    private val btnTyear: Button by bindView(R.id.btn_tyear)
    private val btn1y: Button by bindView(R.id.btn_1y)
    private val btn3y: Button by bindView(R.id.btn_3y)
    private val btn5y: Button by bindView(R.id.btn_5y)
    private val btnAll: Button by bindView(R.id.btn_all)

    private val ivClose: ImageView by bindView(R.id.close)

    /**
     * Set once in onCreate from the intent extras. The symbol is reused by every fetch in onClick.
     */
    private lateinit var name: String
    private lateinit var symbol: String
    /**
     * Counts fetches so that late responses can be dropped. For example, click 1m (seq 1), then 3y
     * (seq 2): if the 1m response arrives last, 1 != 2 and it is ignored.
     */
    private var requestSeq = 0

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature, fullscreen flag and orientation are all set before super.onCreate
        // and setContentView, because a window feature has to be requested before the content view
        // is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        super.onCreate(savedInstanceState)
        setStatusBarEnabled(false)

        setContentView(R.layout.activity_private_big_chart)

        // The !! throws a NullPointerException if either extra is absent. Launcher.start always
        // puts both.
        symbol = intent.getStringExtra(KEY_INTENT_SYMBOL)!!
        name = intent.getStringExtra(KEY_INTENT_NAME)!!
        tvFdName.text = name
        tvFdSymbol.text = symbol

        btn1m.setOnClickListener(this)
        btn3m.setOnClickListener(this)
        btn6m.setOnClickListener(this)
        btnTyear.setOnClickListener(this)
        btn1y.setOnClickListener(this)
        btn3y.setOnClickListener(this)
        btn5y.setOnClickListener(this)
        btnAll.setOnClickListener(this)
        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        pressLineChart.setMinLineZero(false)
        val colors = intArrayOf(ResourceUtil.getColor(R.color.gld), Color.parseColor("#007CED"))
        pressLineChart.setLineColors(colors)
        pressLineChart.setNeedDrawFillColor(true)
    }

    /**
     * In night mode this applies SNB_Theme_Night and skips the superclass theme. Otherwise it
     * defers to super. The status bar theme is set first in both cases.
     */
    override fun applyMethodProviderTheme() {
        StatusBarUtils.setStatusBarTheme(
            this,
            AppEngine.getInstance().isNightTheme(),
            ResourceUtil.getThemeResourceId(R.attr.attr_nav_color, theme))
        if (AppEngine.getInstance().isNightTheme()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.applyMethodProviderTheme()
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back to the screen resets the range to "all" and
        // fetches again.
        btnAll.performClick()
    }

    fun onProfitDataLoaded(symbol: String?, response: ArrayList<PrivateLineSeries>) {
        // The headline rate is the last point of each series. percent is scaled by 100, so 0.125
        // shows as 12.5. An empty series, or fewer than two series, throws
        // IndexOutOfBoundsException here.
        val profit = response[0].list[response[0].list.size - 1].percent * 100
        val referProfit = response[1].list[response[1].list.size - 1].percent * 100
        ComponentLoader.getAppBridge()?.setPriceText(tvThisProfitRate, profit)
        // The text color comes from resolveCode applied to the scaled value.
        tvThisProfitRate.setTextColor(PrivilegeConfig.getInstance().resolveCode(profit))
        ComponentLoader.getAppBridge()?.setPriceText(tvReferredProfitRate, referProfit)
        tvReferredProfitRate.setTextColor(PrivilegeConfig.getInstance().resolveCode(referProfit))
        tvReferredIndexName.text = response[1].name
        // The same press index reads both series; the reference readout shows a dash where its
        // series has no point.
        pressLineChart.setShowPressInfoListener(object : PressLineChartView.PressInfoListener {
            // The index reads response[0] directly, so it must lie inside the first series. The
            // reference series is read with getOrNull, so it may be shorter.
            override fun onPressIndexChanged(index: Int, isLastIndex: Boolean) {
                val thisProfit = response[0].list[index].percent * 100
                val referPoint = response[1].list.getOrNull(index)
                // The date shown comes from the first series only.
                tvPointDate.text = response[0].list[index].date
                if (referPoint != null) {
                    val referProfit = referPoint.percent * 100
                    ComponentLoader.getAppBridge()?.setPriceText(tvPointReferredProfitRate, referProfit)
                    tvPointReferredProfitRate.setTextColor(PrivilegeConfig.getInstance().resolveCode(referPoint.percent))
                } else {
                    tvPointReferredProfitRate.text = "--"
                }
                ComponentLoader.getAppBridge()?.setPriceText(tvPointThisProfitRate, thisProfit)
                tvPointThisProfitRate.setTextColor(PrivilegeConfig.getInstance().resolveCode(response[0].list[index].percent))
                tvPointReferredIndexName.text = response[1].name
            }

            // The point panel is visible only while a press is in progress.
            override fun onPressStarted() {
                llPoint.visibility = View.VISIBLE
            }

            override fun onPressEnded() {
                llPoint.visibility = View.GONE
            }
        })
        // The listener above is replaced on each load, so presses always read the response that
        // was last drawn.
        pressLineChart.setLineChartData(buildChartData(response), true)
    }

    /**
     * Turns the series into a grid with one row per series and one column per point of the first
     * series. Every value it writes also goes into arrayList, which sets the y-axis range. For
     * example, if the first series has 3 points and the second has 5, the second row keeps only 3.
     * If the second has 2, its third cell stays null.
     */
    private fun buildChartData(pList: ArrayList<PrivateLineSeries>): LineChartView.LineData {
        val lineData = LineChartView.LineData()
        val arrayList = ArrayList<Double>()
        // Row width comes from the first series. A shorter later series leaves null cells, and a
        // longer one is cut to the row width.
        val data = Array(pList.size) { Array<Double?>(pList[0].list.size) { null } }

        pList.forEachIndexed { s, profitList ->
            profitList.list.take(pList[0].list.size).forEachIndexed { index, profitPoint ->
                val percent = profitPoint.percent * 100
                data[s][index] = percent
                arrayList.add(percent)
            }
        }

        // Column positions line up across rows by index, not by date.
        lineData.values = data
        // Only two x labels are set: the first and last dates of the first series. With a single
        // point, both labels are the same date.
        lineData.xLabels = arrayOf(pList[0].list[0].date, pList[0].list[pList[0].list.size - 1].date)

        // 更新YAxis
        val max = Collections.max(arrayList)
        val min = Collections.min(arrayList)
        // Six labels split the range into five equal steps from max down to min. For example, max
        // 20 and min -5 give a gap of 5 and labels 20, 15, 10, 5, 0, -5, each formatted with two
        // decimals. If max equals min, the gap is 0 and all six labels are the same.
        val gap = (max - min) / 5
        val one = TextFormatter.formatPercentOrDash(max - gap, 2)
        val two = TextFormatter.formatPercentOrDash(max - gap * 2, 2)
        val three = TextFormatter.formatPercentOrDash(max - gap * 3, 2)
        val four = TextFormatter.formatPercentOrDash(max - gap * 4, 2)
        val zero = TextFormatter.formatPercentOrDash(max, 2)
        val five = TextFormatter.formatPercentOrDash(min, 2)
        // The labels are ordered top to bottom, starting at max and ending at min.
        lineData.yLabels = arrayOf(zero, one, two, three, four, five)
        return lineData
    }

    /**
     * Each range button marks itself selected, clears the other seven and picks its query string.
     * Any other id falls back to "6m" and leaves the selection unchanged.
     */
    override fun onClick(v: View?) {
        val query: String
        when (v?.id) {
            R.id.btn_1m -> {
                btnAll.isSelected = false
                btn6m.isSelected = false
                btn3m.isSelected = false
                btn1m.isSelected = true
                btnTyear.isSelected = false
                btn1y.isSelected = false
                btn3y.isSelected = false
                btn5y.isSelected = false
                query = "1m"
            }
            R.id.btn_3m -> {
                btnAll.isSelected = false
                btn6m.isSelected = false
                btn3m.isSelected = true
                btn1m.isSelected = false
                btnTyear.isSelected = false
                btn1y.isSelected = false
                btn3y.isSelected = false
                btn5y.isSelected = false
                query = "3m"
            }
            R.id.btn_6m -> {
                btnAll.isSelected = false
                btn6m.isSelected = true
                btn3m.isSelected = false
                btn1m.isSelected = false
                btnTyear.isSelected = false
                btn1y.isSelected = false
                btn3y.isSelected = false
                btn5y.isSelected = false
                query = "6m"
            }
            R.id.btn_tyear -> {
                btnAll.isSelected = false
                btn6m.isSelected = false
                btn3m.isSelected = false
                btn1m.isSelected = false
                btnTyear.isSelected = true
                btn1y.isSelected = false
                btn3y.isSelected = false
                btn5y.isSelected = false
                query = "tyear"
            }
            R.id.btn_1y -> {
                btnAll.isSelected = false
                btn6m.isSelected = false
                btn3m.isSelected = false
                btn1m.isSelected = false
                btnTyear.isSelected = false
                btn1y.isSelected = true
                btn3y.isSelected = false
                btn5y.isSelected = false
                query = "1y"
            }
            R.id.btn_3y -> {
                btnAll.isSelected = false
                btn6m.isSelected = false
                btn3m.isSelected = false
                btn1m.isSelected = false
                btnTyear.isSelected = false
                btn1y.isSelected = false
                btn3y.isSelected = true
                btn5y.isSelected = false
                query = "3y"
            }
            R.id.btn_5y -> {
                btnAll.isSelected = false
                btn6m.isSelected = false
                btn3m.isSelected = false
                btn1m.isSelected = false
                btnTyear.isSelected = false
                btn1y.isSelected = false
                btn3y.isSelected = false
                btn5y.isSelected = true
                query = "5y"
            }
            R.id.btn_all -> {
                btnAll.isSelected = true
                btn6m.isSelected = false
                btn3m.isSelected = false
                btn1m.isSelected = false
                btnTyear.isSelected = false
                btn1y.isSelected = false
                btn3y.isSelected = false
                btn5y.isSelected = false
                query = "all"
            }
            else -> {
                query = "6m"
            }
        }
        // seq is captured before the request, so the callback compares it with requestSeq as it
        // stands when the reply arrives.
        val seq = ++requestSeq
        PrivateFundApi().fetchDay(symbol, query, object : ResponseListener<ArrayList<PrivateLineSeries>> {
            override fun onResponse(response: ArrayList<PrivateLineSeries>) {
                // A newer click has raised requestSeq since this request was sent, so this stale
                // series is not drawn.
                if (seq != requestSeq) return
                onProfitDataLoaded(symbol, response)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                // Failures are ignored; the chart keeps its previous data
            }
        })
    }

    /**
     * start supplies both extras that onCreate requires. The keys are private to this class.
     */
    companion object Launcher {
        private const val KEY_INTENT_SYMBOL = "extra_intent_private_symbol"
        private const val KEY_INTENT_NAME = "extra_intent_private_name"
        /**
         * No new-task flag is added, so the context passed in should be an Activity.
         */
        fun start(context: Context, name: String, symbol: String) {
            val intent = Intent(context, BigChartActivity::class.java)
            intent.putExtra(KEY_INTENT_SYMBOL, symbol)
            intent.putExtra(KEY_INTENT_NAME, name)
            context.startActivity(intent)
        }
    }
}
