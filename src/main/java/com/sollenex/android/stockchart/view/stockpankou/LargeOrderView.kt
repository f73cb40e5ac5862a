/*
 * Shows large-order data: a pie chart, buy, sell and neutral labels, a progress bar, and a list
 * filled by LargeOrderAdapter. Callers push all data through the setters; setStock and
 * setAdapterDate both go to the adapter. A layout listener on the list keeps a clickable overlay
 * (hideView) and an animated image lined up so they start just below the list's first visible row,
 * leaving that row uncovered. startMlayerAnimation loads the themed animation into the image the
 * first time it runs, then starts it.
 */
package com.sollenex.android.stockchart.view.stockpankou

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockchart.R
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.android.stockchart.model.LargeOrderModel
import com.sollenex.android.stockchart.view.PieChart
import com.sollenex.android.stockchart.view.stockpankou.adapter.LargeOrderAdapter

/**
 * 文件描述：大单视图
 */
class LargeOrderView : FrameLayout {

    /**
     * The context parameter is nullable but is force-unwrapped, so a null context throws before
     * initView runs.
     */
    constructor(context: Context?) : super(context!!) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * These null defaults are assigned before any constructor body runs, because the secondary
     * constructors delegate straight to super, so they never overwrite what initView sets.
     */
    private var pieChart: PieChart? = null
    private var listView: ListView? = null
    private var hideView: LinearLayout? = null
    private var tvBuyDish: TextView? = null
    private var tvSellDish: TextView? = null
    private var tvNeutralDish: TextView? = null
    private var lv2MlayerIv: ImageView? = null
    private var pbPercent: ProgressBar? = null
    private var adapter: LargeOrderAdapter? = null
    private var stock: ChartStock? = null

    private fun initView(context: Context?) {
        // Attaches the layout to this FrameLayout, so findViewById below searches the inflated
        // children.
        View.inflate(context, R.layout.stock_large_order_view, this)

        pieChart = findViewById(R.id.pie_chart)
        listView = findViewById(R.id.lv_large_list)
        hideView = findViewById(R.id.ll_hide_view)
        tvBuyDish = findViewById(R.id.tv_buy_dish)
        tvSellDish = findViewById(R.id.tv_sell_dish)
        tvNeutralDish = findViewById(R.id.tv_neutral_dish)
        pbPercent = findViewById(R.id.pb_percent)

        adapter = LargeOrderAdapter(context)
        listView?.setAdapter(adapter)

        lv2MlayerIv = findViewById(R.id.iv_lv2_mlayer)

        // Fires on every layout pass of the list, including ones caused by new entries. The work
        // is posted so it runs after layout finishes and rows have real heights.
        listView?.addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                val list = v ?: return
                if (list is ListView) {
                    list.post(object : Runnable {
                        override fun run() {
                            // The list stays hidden while the margins change and is shown again at
                            // the end of the same task.
                            list.visibility = View.INVISIBLE
                            if (list.childCount > 0) {
                                // getChildAt(0) is the first visible row. If that row is 120 px
                                // tall, the overlay and image both get a top margin of 120 and
                                // cover everything below it.
                                val heightPx = list.getChildAt(0).height
                                // These casts assume the overlay and image sit directly in a
                                // FrameLayout.
                                val hLp: FrameLayout.LayoutParams? = hideView?.layoutParams as FrameLayout.LayoutParams
                                hLp?.topMargin = heightPx
                                hideView?.layoutParams = hLp
                                val iLp: FrameLayout.LayoutParams? = lv2MlayerIv?.layoutParams as FrameLayout.LayoutParams
                                iLp?.topMargin = heightPx
                                lv2MlayerIv?.layoutParams = iLp
                            } else {
                                // With no rows, the margins go back to 0, so the overlay covers
                                // the list from its top.
                                val hLp: FrameLayout.LayoutParams? = hideView?.layoutParams as FrameLayout.LayoutParams
                                hLp?.topMargin = 0
                                hideView?.layoutParams = hLp
                                val iLp: FrameLayout.LayoutParams? = lv2MlayerIv?.layoutParams as FrameLayout.LayoutParams
                                iLp?.topMargin = 0
                                lv2MlayerIv?.layoutParams = iLp
                            }
                            list.visibility = View.VISIBLE
                        }
                    })
                }
            }

        })
    }

    fun setPieChartData(chartDatas: List<PieChart.Slice>) {
        pieChart?.setChartData(chartDatas)
    }

    fun startMlayerAnimation() {
        val mIvMlayers = lv2MlayerIv ?: return
        // The drawable is loaded only once. Later calls reuse it and only start it if it is not
        // already running.
        if (mIvMlayers.drawable == null) {
            mIvMlayers.setImageDrawable(ResourceUtil
                    .getThemeDrawable(R.attr.attr_stock_large_order_lv2_mlayer,
                            mIvMlayers.context.theme) as AnimationDrawable)

        }

        if (mIvMlayers.drawable is AnimationDrawable && !(mIvMlayers.drawable as AnimationDrawable).isRunning) {
            (mIvMlayers.drawable as AnimationDrawable).start()
        }
    }

    fun setTvBuyDishText(text: String) {
        tvBuyDish?.text = text
    }

    fun setTvSellDishText(text: String) {
        tvSellDish?.text = text
    }

    fun setTvNeutralDishText(text: String) {
        tvNeutralDish?.text = text
    }

    fun setTvBuyDishTextColor(color: Int) {
        tvBuyDish?.setTextColor(color)
    }

    fun setTvSellDishTextColor(color: Int) {
        tvSellDish?.setTextColor(color)
    }

    fun setTvNeutralDishTextColor(color: Int) {
        tvNeutralDish?.setTextColor(color)
    }

    /**
     * The bar's maximum is not set here, so the value is read against the ProgressBar's maximum,
     * which defaults to 100.
     */
    fun setpbPercentProgress(progress: Int) {
        pbPercent?.progress = progress
    }

    /**
     * The stock is stored and also passed to the adapter; a null stock is passed through
     * unchanged.
     */
    fun setStock(stock: ChartStock?) {
        this.stock = stock
        adapter?.setStock(stock)
    }

    /**
     * Replaces the adapter's entries. Any relayout of the list that follows re-runs the margin
     * adjustment above.
     */
    fun setAdapterDate(largeDetail: List<LargeOrderModel.EntryData>) {
        adapter?.setEntries(largeDetail)
    }

    /**
     * Only the overlay receives this listener, so taps on the uncovered first row do not reach it.
     */
    fun setLv2Click(l: View.OnClickListener) {
        hideView?.setOnClickListener(l)
    }

}
