/*
 * Header for a list of companies grouped by audit status, with one item view per status code and a
 * summary line with a date. bindBeans takes the total from the bean whose code is "0" and passes
 * it to every item it binds. It takes the registered count from the bean whose code is "6". The
 * fields are filled only in createView; until then the safe calls make bindBeans and setDate do
 * nothing.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.KCBAppliedBean
import com.sollenex.gear.util.DateUtil

class KCBAppliedListHead @JvmOverloads constructor(context: Context) : QuoteCenterModuleBaseView(context) {
    private var status1Item: KCBAppliedListHeadItem? = null
    private var status2Item: KCBAppliedListHeadItem? = null
    private var status3Item: KCBAppliedListHeadItem? = null
    private var status4Item: KCBAppliedListHeadItem? = null
    private var status5Item: KCBAppliedListHeadItem? = null
    private var status6Item: KCBAppliedListHeadItem? = null
    private var status7Item: KCBAppliedListHeadItem? = null
    private var status9Item: KCBAppliedListHeadItem? = null
    private var status10Item: KCBAppliedListHeadItem? = null
    private var itemParent: ViewGroup? = null
    private var countView: TextView? = null
    private var dateView: TextView? = null

    protected override fun createView(themeInflater: LayoutInflater, context: Context) {
        rootView = themeInflater.inflate(R.layout.kcb_applied_list_head, null)
        countView = rootView.findViewById(R.id.item_count)
        dateView = rootView.findViewById(R.id.item_date)
        status1Item = rootView.findViewById(R.id.item_status1)
        status2Item = rootView.findViewById(R.id.item_status2)
        status3Item = rootView.findViewById(R.id.item_status3)
        status4Item = rootView.findViewById(R.id.item_status4)
        status5Item = rootView.findViewById(R.id.item_status5)
        status6Item = rootView.findViewById(R.id.item_status6)
        status7Item = rootView.findViewById(R.id.item_status7)
        status9Item = rootView.findViewById(R.id.item_status9)
        status10Item = rootView.findViewById(R.id.item_status10)
        itemParent = rootView.findViewById(R.id.item_parent)

    }

    fun bindBeans(beanList: ArrayList<KCBAppliedBean>) {
        val zeroCount = getZeroStatusCount(beanList)
        var appliedCount = 0
        for (item in beanList) {
            // Beans without a code are skipped. Codes with no matching item, such as "0" or "8",
            // fall through the when and are not bound.
            if (item.auditStatusCode == null) continue
            when (item.auditStatusCode!!) {
                "1" -> status1Item?.bind(item, zeroCount)
                "2" -> status2Item?.bind(item, zeroCount)
                "3" -> status3Item?.bind(item, zeroCount)
                "4" -> status4Item?.bind(item, zeroCount)
                "5" -> status5Item?.bind(item, zeroCount)
                "6" -> {
                    status6Item?.bind(item, zeroCount)
                    // If several beans carry "6", the last one's count wins; with none, the
                    // summary shows 0.
                    appliedCount = item.count
                }
                "7" -> status7Item?.bind(item, zeroCount)
                "9" -> status9Item?.bind(item, zeroCount)
                "10" -> status10Item?.bind(item, zeroCount)
            }
        }
        // For example, a "0" bean with count 120 and a "6" bean with count 35 give 共120家(注册生效35家).
        countView?.text = "共" + zeroCount + "家(注册生效" + appliedCount + "家)"
    }

    fun setDate(date: Long) {
        // Rendered with the fixed pattern yyyy-MM-dd through DateUtil.
        dateView?.text = DateUtil.formatDate(date, "yyyy-MM-dd")
    }

    private fun getZeroStatusCount(list: ArrayList<KCBAppliedBean>): Int {
        for (item in list) {
            // Only the first "0" bean counts; with none, the total is 0.
            if (item.auditStatusCode == "0") return 0 + item.count
        }
        return 0
    }
}
