/*
 * Shows dividend records as stacked rows: each constructor inflates the container layout into this
 * frame, and every bind call inflates one row layout, appends it to the container and fills it
 * from the given item.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.F10DividendBean
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView
import com.sollenex.gear.util.DateUtil
import java.util.Date

class F10CNDividendChildView : FrameLayout {
    /**
     * Looked up by id in the layout the constructors inflate; rows are only added to it here,
     * never removed, so each bind adds one more row.
     */
    private val holderContentContainer by bindView<LinearLayout>(R.id.dividend_child_con)

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.widget_f10_cn_dividend_child, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.widget_f10_cn_dividend_child, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.widget_f10_cn_dividend_child, this)
    }

    fun bind(item: F10DividendBean.DividendItemBean) {
        // With no parent given, layout attributes on the row's root are not applied, and addView
        // then gives it the container's default params.
        val itemView = View.inflate(context, R.layout.item_f10_cn_dividend_child_view, null)
        holderContentContainer.addView(itemView)
        fillItem(item, itemView)
    }

    private fun fillItem(bean: F10DividendBean.DividendItemBean, itemView: View) {
        itemView.findViewById<DINTextView>(R.id.dividend_year)!!.text = bean.dividend_year ?: "--"
        itemView.findViewById<AutoAdjustSizeTextView>(R.id.plan_explain)!!.text = bean.plan_explain
                ?: "--"
        // The ex-dividend date is read as epoch milliseconds; a null date, like the other null
        // fields, shows "--".
        itemView.findViewById<DINTextView>(R.id.ashare_ex_dividend_date)!!.text = bean.ashare_ex_dividend_date?.let { DateUtil.format(Date(it), "yyyy-MM-dd") } ?: "--"
    }
}
