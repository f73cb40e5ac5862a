/*
 * Feeds a ListView with one row per fund, showing the fund name and a label derived from its
 * dividend settings, and sends row taps either to a toast or to another page. The owning page
 * passes a list through setItems, which replaces the list and triggers a redraw. getView then
 * reuses or inflates a row, caches its child views in a DividentViewHolder kept as the row's tag,
 * and bindView fills it. The subType field, set by the owner, only decides which tracking event a
 * tap reports.
 */
package com.sollenex.fund.account.sharetype

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.sollenex.fund.account.R
import com.sollenex.fund.commonlib.fundutils.EventUtils
import com.sollenex.fund.commonlib.fundwindow.WindowController
import com.sollenex.fund.commonlib.model.ShareTypeItemRsp
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager
import com.sollenex.fund.commonlib.ui.widget.FundToast

class DividentAdapter(val windowController: WindowController) : BaseAdapter() {
    private var items: List<ShareTypeItemRsp> = arrayListOf()
    var subType: String = ""

    override fun getItem(i: Int): Any {
        return items[i]
    }

    override fun getItemId(i: Int): Long {
        return 0
    }


    /**
     * Casting the tag of a reused view is sound because every inflated row gets a
     * DividentViewHolder tag before it is first returned.
     */
    override fun getView(pos: Int, view: View?, parent: ViewGroup?): View? {
        val holder: DividentViewHolder
        val convertView: View
        if (view == null) {
            convertView = LayoutInflater.from(parent?.context)
                .inflate(R.layout.layout_divident_item, parent, false)
            holder = DividentViewHolder(convertView)
            convertView.tag = holder
        } else {
            convertView = view
            holder = view.tag as DividentViewHolder
        }

        bindView(holder, pos)
        return convertView
    }

    private fun bindView(holder: DividentViewHolder, pos: Int) {

        // The divider line is hidden only on the last row. Both branches set visibility because a
        // reused row keeps whatever its previous binding left.
        if (pos == items.size - 1) {
            holder.lineView?.visibility = View.GONE
        } else {
            holder.lineView?.visibility = View.VISIBLE
        }
        // Items come from the server and may hold null entries.
        val item: ShareTypeItemRsp? = items[pos]
        var text = ""

        // When supportType is "4", the dividend method is ignored and the arrow is hidden.
        // Otherwise dividends_way codes "0" to "3" map to fixed labels, and any other code, or a
        // null item, gives an empty label.
        if (item?.supportType == "4") {
            text = "该基金暂不支持分红"
            holder.arrowView?.visibility = View.GONE
        } else {
            holder.arrowView?.visibility = View.VISIBLE
            text = when (item?.dividends_way) {
                "0" -> {
                    "红利再投资"
                }
                "1" -> {
                    "现金分红"
                }
                "2" -> {
                    "红利再投资(确认中)"
                }
                "3" -> {
                    "现金分红(确认中)"
                }
                else -> {
                    ""
                }
            }
        }


        holder.dividentView?.text = text
        holder.fundNameView?.text = item?.fd_name;



        // A tap first sends a tracking event, but only for subType "2" or "3". A row with a
        // message and supportType "4" then does nothing more, and a row with only a message shows
        // it as a toast. A row without a message opens page 33 with the dividend method, fund code
        // and name in the bundle.
        holder.itemView.setOnClickListener {
            when (subType) {
                "2" -> {
                    EventUtils.trackEvent(12300, 27)
                }
                "3" -> {
                    EventUtils.trackEvent(12400, 25)
                }
            }

            if (item?.message != null && item.supportType == "4") {
                return@setOnClickListener
            }

            if (item?.message != null) {
                FundToast.create(holder.itemView.context).setText(item.message).setDuration(0L)
                    .show()
            } else {
                val bundle = Bundle()
                bundle.putString("key_type", item?.dividends_way)
                bundle.putString("key_fd_code", item?.fd_code)
                bundle.putString("key_name", item?.fd_name)
                RouteManager.getInstance().openPage(
                    windowController,
                    33,
                    bundle
                )
            }

        }


    }


    override fun getCount(): Int {
        return items.size
    }

    /**
     * findViewById returns null when the layout lacks that id, so every field is nullable and each
     * use goes through a safe call.
     */
    class DividentViewHolder(view: View) {
        val itemView = view
        val fundNameView: TextView? = view.findViewById(R.id.tv_fund_name)
        val dividentView: TextView? = view.findViewById(R.id.tv_divident)
        val lineView: View? = view.findViewById(R.id.v_line)
        val arrowView: View? = view.findViewById(R.id.iv_arrow_right)

    }

    /**
     * The list reference is stored directly, and notifyDataSetChanged makes the ListView rebind
     * its visible rows against it.
     */
    fun setItems(dividentList: List<ShareTypeItemRsp>) {
        items = dividentList
        notifyDataSetChanged()
    }
}
