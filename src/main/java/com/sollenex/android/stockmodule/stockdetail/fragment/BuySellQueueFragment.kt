/*
 * Hosts an HSLevel2PanKouView as one page of an AutoCalculateHeightViewPager. newInstance stores
 * the page position and the stock in the arguments, and onCreate reads them back. onCreateView
 * inflates the layout only once, wires the size chooser and registers the content view with the
 * pager at that position, so setViewPager has to be called before the view is first created. The
 * owner then drives the view through bindData, refreshPanKou and updateLevel2, and each of these
 * does nothing while the view does not exist yet.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedBaseFragment
import com.sollenex.android.stockmodule.stockdetail.Level2DetailActivity
import com.sollenex.android.stockmodule.stockdetail.Level2PanKouHistoryActivity
import com.sollenex.android.stockmodule.stockdetail.view.AutoCalculateHeightViewPager
import com.sollenex.android.stockmodule.stockdetail.view.OptionPopupWindow
import com.sollenex.android.stockmodule.stockdetail.view.level2.HSLevel2PanKouView
import com.sollenex.android.stockmodule.stockdetail.view.level2.Level2Pair
import com.sollenex.temp.stock.StockQuote
import com.sollenex.temp.stock.tradedata.PankouHolder

class BuySellQueueFragment : ThemedBaseFragment() {

    /**
     * 在ViewPager中的位置
     */
    private var position = 0

    private var stockQuote: StockQuote? = null

    private var viewPager: AutoCalculateHeightViewPager? = null


    private var panKouView: HSLevel2PanKouView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are dereferenced with !!, so the fragment has to be built through
        // newInstance; missing arguments throw here.
        position = arguments!!.getInt("args_position")
        stockQuote = arguments!!.getParcelable("args_stock")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // contentView survives view recreation, so inflation, listener wiring and pager
        // registration happen only the first time.
        if (contentView == null) {
            contentView = themedInflater.inflate(R.layout.fragment_buy_and_sell_queue, container, false)
            initPanKouView()
            // If setViewPager has not been called yet, the page is never registered, because this
            // branch does not run again.
            viewPager?.addPageView(contentView, position)
        }
        return contentView
    }

    fun setViewPager(viewPager: AutoCalculateHeightViewPager) {
        this.viewPager = viewPager
    }



    private fun initPanKouView() {
        panKouView = contentView?.findViewById(R.id.hs_level2_pan_kou)
        panKouView?.setPanKouSizeChooseListener(object : HSLevel2PanKouView.SizeChooseListener {
            // Opens the size popup anchored under the tapped label and reports a tracking event
            // for each tap.
            override fun onSizeChosen(anchor: TextView, currentSize: String) {
                showSizeSelector(anchor, currentSize)
                //埋点
                EventFacade.report(TrackEvent(1600, 156))
            }
        })
    }

    /**
     * 档数选项浮层
     */
    private fun showSizeSelector(anchor: View, currentSize: String) {
        // The options are the view's size configuration names, with the current size passed in so
        // the popup can show it.
        val window = OptionPopupWindow(activity, panKouView?.getSizeConfigNames(), currentSize)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A background drawable together with outside touch lets a tap outside close the popup;
        // the transparent colour leaves the themed content background as the only visible one.
        window.isFocusable = true
        window.isOutsideTouchable = true
        window.setContentBackground(ResourceUtil.getThemeDrawable(R.attr.attr_pop_bg, context?.theme))
        window.setOnOptionSelectedListener(object : OptionPopupWindow.OnOptionSelectedListener {
            override fun onOptionSelected(option: String, position: Int) {
                // Only the chosen name is applied back to the view; the option's index is not
                // used.
                getPanKouView()?.setSizeByName(option)
            }
        })
        window.showAsDropDown(anchor)
    }

    /**
     * Updates the view for the stock's market and replaces the click listener on every call. The
     * full-order-book label opens Level2DetailActivity and the all-transactions label opens the
     * history activity, both with the same stock.
     */
    fun bindData(
        fetchData: Boolean,
        recalculateSize: Boolean) {
        panKouView?.updateForMarket(stockQuote?.symbol, recalculateSize)
        panKouView?.setOnViewClickListener(object : HSLevel2PanKouView.ViewClickListener {
            override fun onViewClick(view: View) {
                when (view.id) {
                    R.id.tv_full_pankou -> {
                        Level2DetailActivity.launchQjpk(context, stockQuote)
                    }
                    R.id.tv_all_transaction -> {
                        Level2PanKouHistoryActivity.start(context, stockQuote)
                    }
                }
            }
        })
    }

    /**
     * 刷新档数信息
     */
    fun refreshPanKou() {
        panKouView?.loadPankouSize()
    }

     /**
      * The raw holder is first converted into a Level2Pair using the type and stock, and then
      * passed to the view together with the chart stock.
      */
     fun updateLevel2(level2: PankouHolder, type: Int, stock: StockQuote, chartStock: ChartStock) {
        panKouView?.setData(
            Level2Pair.buildFromPankou(level2, type, stock),
            chartStock
        )
    }

    fun getPanKouView(): HSLevel2PanKouView? {
        return panKouView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Packs the pager position and the stock under the keys that onCreate reads.
         */
        fun newInstance(position: Int, stock: StockQuote): BuySellQueueFragment {
            val args = Bundle()
            args.putInt("args_position", position)
            args.putParcelable("args_stock", stock)
            val fragment = BuySellQueueFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
