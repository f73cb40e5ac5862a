/*
 * Shows a list of price points filled by PricePointsAdapter, with a clickable overlay and an
 * animated image placed over part of the list. After each layout of the list, a posted task
 * chooses whether the overlay shows. With more than eight visible rows, the overlay and image are
 * shown and sized to the list height minus nine rows; otherwise both are removed. setStock and
 * setAdapterDate pass data to the adapter, and setLv2Click sets the overlay's click handler.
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
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockchart.R
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.android.stockchart.model.PricePointsModel
import com.sollenex.android.stockchart.view.stockpankou.adapter.PricePointsAdapter

/**
 * 文件描述：价格明细视图
 */
class PricePointsView : FrameLayout {

    /**
     * The context parameter is nullable but is force-unwrapped, so a null context throws here.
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
     * These defaults are assigned before the constructor bodies run, so initView's assignments are
     * kept.
     */
    private var priceListView: ListView? = null
    private var hideView: LinearLayout? = null
    private var lv2MlayerIv: ImageView? = null
    private var adapter: PricePointsAdapter? = null

    private var stock: ChartStock? = null

    private fun initView(context: Context?) {
        View.inflate(context, R.layout.stock_price_points_view, this)

        priceListView = findViewById(R.id.lv_price_points)
        hideView = findViewById(R.id.ll_hide_view)

        adapter = PricePointsAdapter(context)
        priceListView?.setAdapter(adapter)

        lv2MlayerIv = findViewById(R.id.iv_lv2_mlayer)

        // Posted so that row count and row heights are measured after the layout pass ends.
        priceListView?.addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                val list = v ?: return
                if (list is ListView){
                    list.post(object : Runnable {
                        override fun run() {
                            list.visibility = View.INVISIBLE
                            // Example: a 900 px list with 60 px rows and 10 visible rows gives 900
                            // − 60×9 = 360 px for the overlay and image.
                            if (list.childCount > 8) {
                                hideView?.visibility = View.VISIBLE
                                lv2MlayerIv?.visibility = View.VISIBLE
                                val listViewHeight =list.height
                                val itemHeight = list.getChildAt(0).height
                                val height = listViewHeight - itemHeight * 9

                                // Only the height changes here; where the views sit comes from
                                // their layout parameters in the inflated layout.
                                val hLp = hideView?.layoutParams
                                hLp?.height = height
                                hideView?.layoutParams = hLp
                                val mIvMlayersLp = lv2MlayerIv?.layoutParams
                                mIvMlayersLp?.height = height
                                lv2MlayerIv?.layoutParams = mIvMlayersLp
                            } else {
                                // GONE rather than INVISIBLE, so they take no space and get no
                                // taps.
                                hideView?.visibility = View.GONE
                                lv2MlayerIv?.visibility = View.GONE
                            }
                            list.visibility = View.VISIBLE
                        }
                    })
                }
            }

        })
    }

    fun startMlayerAnimation() {
        val ivMlayers = lv2MlayerIv ?: return
        // Loads the themed drawable once; later calls start it only if it is not running.
        if (ivMlayers.drawable == null) {
            ivMlayers.setImageDrawable(ResourceUtil
                    .getThemeDrawable(R.attr.attr_stock_price_points_lv2_mlayer,
                            ivMlayers.context.theme) as AnimationDrawable)

        }

        if (ivMlayers.drawable is AnimationDrawable && !(ivMlayers.drawable as AnimationDrawable).isRunning) {
            (ivMlayers.drawable as AnimationDrawable).start()
        }
    }

    fun setStock(stock: ChartStock?) {
        this.stock = stock
        adapter?.setStock(stock)
    }

    /**
     * Replaces the adapter's entries; a relayout that follows re-checks the overlay rule above.
     */
    fun setAdapterDate(pricePoints: List<PricePointsModel.EntryData>) {
        adapter?.setEntries(pricePoints)
    }

    fun setLv2Click(l: View.OnClickListener) {
        hideView?.setOnClickListener(l)
    }


}
