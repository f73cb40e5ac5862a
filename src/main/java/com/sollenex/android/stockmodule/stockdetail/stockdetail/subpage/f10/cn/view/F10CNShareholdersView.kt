/*
 * Composite view for a stock's shareholder section: a switch grid, a title bar, a holder-number
 * view, a table view and two top-ten holder lists, all inflated from one layout. The caller
 * constructs it and then calls bind with a quote and an activity. Picking a grid item drives
 * showTab, which shows one of three child views, hides the other two and refreshes the visible
 * one. The sort type and holder id chosen in each top-ten list are stored in fields and passed
 * back when that tab is shown again. Title clicks open a detail activity, and both grid and title
 * clicks report a track event.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.f10.GridSwitchBtn
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.F10CNShareHoldersSubActivity
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data.GridSwitchBtnFactory
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.stock.StockQuote

class F10CNShareholdersView : FrameLayout {

    constructor(context: Context) : super(context) {
        // Every constructor inflates the same layout into this FrameLayout, so the children looked
        // up by id below exist whatever way the view is created.
        View.inflate(context, R.layout.widget_f10_cn_shareholders_view, this)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        View.inflate(context, R.layout.widget_f10_cn_shareholders_view, this)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.widget_f10_cn_shareholders_view, this)
    }

    /**
     * Holds a default quote until bind runs, so showTab never reads an uninitialised value.
     */
    private var stockQuote: StockQuote = StockQuote()
    private lateinit var activity: Activity
    private var switchBtns: List<GridSwitchBtn> = mutableListOf()

    fun bind(stockQuote: StockQuote, activity: Activity) {
        this.stockQuote = stockQuote
        this.activity = activity

        // The list is replaced on each bind. Grid positions index into it when the selection is
        // reported, so they must stay within its size.
        switchBtns = GridSwitchBtnFactory.shareholderButtons()

        gridSwitchBtnView.setData(stockQuote, switchBtns, 3)
        gridSwitchBtnView.setItemClickListener(object : GridSwitchBtnView.ItemSelectListener {
            override fun onItemSelected(position: Int) {
                selectedTab = position
                showTab(position)

                val trackEvent = TrackEvent(1600, 238)
                // The tab name comes from the button at the selected position, so the grid and
                // this list must share the same order.
                trackEvent.addProperty("name", switchBtns[position].tabName)
                EventFacade.report(trackEvent)
            }
        })

        titleView.bind("股本股东", "", true, object : TabTitleView.ClickListener {
            override fun onClick(v: View) {
                // The title click uses the activity and quote passed to this bind call, not the
                // fields.
                F10CNShareHoldersSubActivity.start(activity, stockQuote)

                val trackEvent = TrackEvent(1600, 228)
                trackEvent.addProperty("name", "股本股东")
                trackEvent.addProperty("type", stockQuote.type.toString())
                EventFacade.report(trackEvent)
            }
        })

        // The holder-number view is filled at bind time without changing any visibility, so what
        // shows before the first grid click depends on the layout.
        f10CNShareHolderNumberView.updateStockQuote(stockQuote, false)

        // The table view gets the quote only here; showTab never hides, shows or refreshes it.
        f10CNShareHolderTableView.setStockQuote(stockQuote)

        topTenShareHoldersView.setOnItemClickListener(object :
            F10CNTopTenShareHoldersView.OnItemSelectListener {
            override fun onItemSelected(shareHolderId: Long, sortType: Int) {
                // Only the selection is stored here; nothing is redrawn. The next switch to tab 1
                // passes these values back to the list.
                topTenSortType = sortType
                topTenShareHolderId = shareHolderId
            }
        })

        topTenCirculateShareHoldersView.setOnItemClickListener(object :
            F10CNTopTenShareHoldersView.OnItemSelectListener {
            override fun onItemSelected(shareHolderId: Long, sortType: Int) {
                // Kept apart from the top-ten fields, so each list restores its own selection.
                circulateSortType = sortType
                circulateShareHolderId = shareHolderId
            }
        })
    }

    private var selectedTab = 0
    private var topTenSortType: Int = 0
    /**
     * Both lists start with sort type 0 and holder id 0 until the user picks an entry.
     */
    private var topTenShareHolderId: Long = 0
    private var circulateSortType: Int = 0
    private var circulateShareHolderId: Long = 0


    /**
     * 0: 股东人数
     * 1: 十大股东
     * 2: 十大流通股东
     */
    private fun showTab(tabIndex: Int) {
        // Any index other than 0, 1 or 2 matches no branch and leaves all visibilities unchanged.
        when (tabIndex) {
            0 -> {
                f10CNShareHolderNumberView.visibility = View.VISIBLE
                topTenShareHoldersView.visibility = View.GONE
                topTenCirculateShareHoldersView.visibility = View.GONE
                f10CNShareHolderNumberView.updateStockQuote(stockQuote, false)
            }
            1 -> {
                topTenShareHoldersView.visibility = View.VISIBLE
                f10CNShareHolderNumberView.visibility = View.GONE
                topTenCirculateShareHoldersView.visibility = View.GONE
                // Passing the stored sort type and holder id back restores the earlier choice. For
                // example, picking sort 2 on holder 5, switching to tab 0 and back calls
                // updateData(quote, 0, 2, 5).
                topTenShareHoldersView.updateData(
                    stockQuote,
                    0,
                    topTenSortType,
                    topTenShareHolderId
                )
            }
            2 -> {
                topTenCirculateShareHoldersView.visibility = View.VISIBLE
                f10CNShareHolderNumberView.visibility = View.GONE
                topTenShareHoldersView.visibility = View.GONE
                // Same call as tab 1 but with 1 as the second argument and the circulating list's
                // own stored values.
                topTenCirculateShareHoldersView.updateData(
                    stockQuote,
                    1,
                    circulateSortType,
                    circulateShareHolderId
                )
            }
        }
    }

    private val gridSwitchBtnView: GridSwitchBtnView by bindView(R.id.switch_btn_view)
    private val f10CNShareHolderTableView: F10CNShareHolderTableView by bindView(R.id.share_holder_tab_view)
    private val f10CNShareHolderNumberView: F10CNShareHolderNumberView by bindView(R.id.shareholders_number_view)
    private val topTenShareHoldersView: F10CNTopTenShareHoldersView by bindView(R.id.top_ten_share_holders_view)
    private val topTenCirculateShareHoldersView: F10CNTopTenShareHoldersView by bindView(R.id.top_ten_circulate_share_holders_view)
    private val titleView: TabTitleView by bindView(R.id.share_holder_title)
}
