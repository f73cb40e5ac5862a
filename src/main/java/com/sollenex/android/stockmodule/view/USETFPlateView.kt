/*
 * Shows a three-cell grid of US ETF categories in the quote center. createView inflates the
 * layout, hands an empty list to PlateAdapter and makes the title open the rank screen. setup then
 * requests the data, and push refills that same list and redraws the grid. Tapping a cell opens
 * the rank screen for that item and reports a tracking event with its name and position.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.click.DebouncedClickListener
import com.sollenex.android.stockmodule.model.USETFType
import com.sollenex.android.stockmodule.quotecenter.activity.USETFRankActivity
import com.sollenex.util.PrivilegeConfig
import java.util.Locale

class USETFPlateView(context: Context) : QuoteCenterModuleBaseView(context) {

    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: PlateAdapter? = null
    /**
     * The adapter holds this same list. push changes it in place, so the adapter sees new data
     * without being replaced. It stays null until createView runs.
     */
    private var items: ArrayList<USETFType>? = null

    override fun createView(themeInflater: LayoutInflater, context: Context) {
        contentView = themeInflater.inflate(R.layout.quote_center_plate_view, null)
        titleView = contentView?.findViewById(R.id.common_title)
        titleView?.text = "热门ETF"
        recyclerView = contentView?.findViewById(R.id.recycler_view)
        // Three columns match the adapter's fixed three cells, so the grid is a single row.
        val layoutManager = GridLayoutManager(context, 3)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.isNestedScrollingEnabled = false
        items = arrayListOf()
        adapter = PlateAdapter(items)
        recyclerView?.adapter = adapter

        titleView?.setOnClickListener(RankOpenClickListener(context))
    }

    /**
     * Call this after createView. If a response arrives before items and adapter exist, the safe
     * calls in push drop it.
     */
    override fun setup() {
        StockModuleManager.getInstance().basicApi.getUsEtfHome(object : ResponseListener<List<USETFType>> {
            override fun onResponse(response: List<USETFType>?) {
                // The is-check also rejects a null response, so null leaves the grid unchanged, as
                // errors do.
                if(response is List<*>) {
                    push(response)
                }
            }

            override fun onErrorResponse(error: SNBFClientException?) {
            }
        })
    }


    /**
     * Clearing first replaces the data rather than appending, so repeated responses don't pile up.
     */
    private fun push(plate: List<USETFType>) {
        items?.clear()
        items?.addAll(plate)
        adapter?.notifyDataSetChanged()
    }

    /**
     * beans is the view's live items list and is read again on each bind. If it is null,
     * onBindViewHolder does nothing.
     */
    class PlateAdapter constructor(private val beans: List<USETFType>?) : RecyclerView.Adapter<PlateAdapter.PlateViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlateViewHolder {
            return PlateViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.quote_center_us_etf_grid_item, parent, false))
        }

        override fun onBindViewHolder(holder: PlateViewHolder, position: Int) {
            beans?.let {
                // A response shorter than three items leaves the remaining positions hidden.
                if(it.count() > position) {
                    holder.itemView.visibility = View.VISIBLE
                    holder.bind(it[position], position)
                } else {
                    holder.itemView.visibility = View.INVISIBLE
                    // A recycled holder may still have an earlier item's listener, so it is
                    // cleared to stop taps on a hidden cell.
                    holder.itemView.setOnClickListener(null)
                }
            }
        }

        // The grid always has three cells; cells without data are hidden.
        override fun getItemCount(): Int {
            return 3
        }

        inner class PlateViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * The !! throws when the holder is built if the item layout lacks any of these ids.
             */
            private val parentNameView: TextView = itemView.findViewById<TextView>(R.id.parent_name)!!
            private val nameView: TextView = itemView.findViewById<TextView>(R.id.child_name)!!
            private val percentView: TextView = itemView.findViewById<TextView>(R.id.child_current_percent)!!
            fun bind(bean: USETFType, position: Int) {
                parentNameView.text = bean.parentName
                nameView.text = bean.name
                // For example, percent 1.234 becomes "+1.23%", -0.5 becomes "-0.50%" and 0 gives
                // "0.00%" with no sign. A null percent stays "--".
                var percent = "--"
                bean.percent?.let {
                    percent = String.format(Locale.CHINA, "%.2f%%", it)
                    if (it > 0) {
                        percent = "+$percent"
                    }
                }
                // With current 12.3 and percent "+1.23%", the text is "12.30 +1.23%". With no
                // current, it is "-- +1.23%".
                var percentTxt = "-- $percent"
                bean.current?.let {
                    percentTxt = String.format(Locale.CHINA, "%.2f %s", it, percent)
                }
                percentView.text = percentTxt

                // A null percent takes the colour that resolveCode gives for zero.
                if(bean.percent == null) {
                    percentView.setTextColor(PrivilegeConfig.getInstance().resolveCode(0.0))
                } else {
                    percentView.setTextColor(PrivilegeConfig.getInstance().resolveCode(bean.percent))
                }
                // Each bind sets a new listener that captures this bean and position, replacing
                // the cell's previous one.
                itemView.setOnClickListener(object : DebouncedClickListener() {
                    override fun onSingleClick(v: View) {
                        USETFRankActivity.start(itemView.context, bean)
                        val event = TrackEvent(2800, 32)
                        event.addProperty("board_type", "热门ETF")
                        event.addProperty("board_name", bean.parentName)
                        // position is zero-based, so the first cell reports "0".
                        event.addProperty("number", position.toString())
                        event.addProperty("type", "美股")
                        EventFacade.report(event)
                    }
                })
            }

        }
    }
}
