/*
 * Shows a list of report rows for a symbol together with a "more" link, or an empty-state panel
 * when there are no reports. The three constructors each inflate the same layout, attach a linear
 * layout manager and enable touch interception before any binding happens. bindReports switches
 * between the empty panel and the more link with its arrow. It points the more link at a report
 * listing page for the symbol, with its own tracking event, and then installs a new
 * RecyclerAdapter holding the reports and the symbol. Each ReportHolder row shows a title and a
 * date, and shows a description only for one auth value. Tapping a row routes to that report's
 * status URL and reports a tracking event.
 */
package com.sollenex.android.stock.privatedetail.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.widget.SNBRecyclerView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stock.privatedetail.model.Report

class ProductReportView : FrameLayout {

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.view_private_fund_report_info, this)
        rvContent.layoutManager = LinearLayoutManager(context)
        rvContent.setInterceptTouch(true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.view_private_fund_report_info, this)
        rvContent.layoutManager = LinearLayoutManager(context)
        rvContent.setInterceptTouch(true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        View.inflate(context, R.layout.view_private_fund_report_info, this)
        rvContent.layoutManager = LinearLayoutManager(context)
        rvContent.setInterceptTouch(true)

    }

    private val rvContent: SNBRecyclerView by bindView(R.id.rv_content)
    /**
     * These views control the empty state and the more link; bindReports shows either the first
     * pair or the second pair, never both.
     */
    private val tvMore: TextView by bindView(R.id.tv_more)
    private val tvEmpty: TextView by bindView(R.id.tv_empty)
    private val flEmpty: FrameLayout by bindView(R.id.fl_empty)
    private val ivArrow: ImageView by bindView(R.id.iv_arrow)


    fun bindReports(symbol: String, response: ArrayList<Report>) {
        // When the list is empty, the view itself stays visible and shows the empty panel and its
        // text instead. The list's adapter is left untouched, so any rows bound by an earlier call
        // stay attached.
        if (response.size < 1) {
            flEmpty.visibility = View.VISIBLE
            tvEmpty.visibility = View.VISIBLE
            tvMore.visibility = View.GONE
            ivArrow.visibility = View.GONE
            return
        }
        flEmpty.visibility = View.GONE
        tvEmpty.visibility = View.GONE
        tvMore.visibility = View.VISIBLE
        ivArrow.visibility = View.VISIBLE
        // The listener is replaced on each call, so the link always uses the symbol from the
        // latest bind.
        tvMore.setOnClickListener {
            UrlRouter.route(
                "https://" + "community.example" + "/f/report?symbol=" + symbol,
                context
            )
            // This event carries only the symbol, not a row position.
            val track = TrackEvent(5500, 5)
            track.addProperty("symbol", symbol)
            EventFacade.report(track)
        }
        // A new adapter on every call replaces the earlier one instead of updating it.
        val reportAdapter = RecyclerAdapter(context)
        reportAdapter.setNewData(response)
        reportAdapter.setSymbol(symbol)
        rvContent.adapter = reportAdapter
        (rvContent.adapter as RecyclerAdapter).notifyDataSetChanged()


    }


    class RecyclerAdapter(context: Context) :
        BaseQuickAdapter<Report, ReportHolder>(R.layout.item_private_fund_report_info) {

        /**
         * It is set by setSymbol before the adapter is installed, and read only when a row is
         * clicked.
         */
        private lateinit var symbol: String

        fun setSymbol(symbol: String) {
            this.symbol = symbol
        }

        override fun convert(helper: ReportHolder?, holderItem: Report?) {
            helper?.nameView?.text = holderItem?.title
            helper?.timeView?.text = holderItem?.date
            // The description shows only when auth equals 2; any other value, or a null item,
            // hides it.
            helper?.descView?.visibility = if (2 == holderItem?.auth) View.VISIBLE else View.GONE
            helper?.itemView?.setOnClickListener {
                UrlRouter.route(
                    holderItem?.getStatusUrl(),
                    mContext
                )
                val track = TrackEvent(5500, 4)
                track.addProperty("symbol", symbol)
                EventFacade.report(track)
            }
        }
    }

    /**
     * Looks up each view once per holder. Each one is nullable because findViewById returns null
     * for an id that is not in the item layout.
     */
    class ReportHolder(view: View) : BaseViewHolder(view) {
        val timeView: TextView? = view.findViewById(R.id.tv_report_time)
        val nameView: TextView? = view.findViewById(R.id.tv_report_name)
        val descView: TextView? = view.findViewById(R.id.tv_report_desc)
    }

}
