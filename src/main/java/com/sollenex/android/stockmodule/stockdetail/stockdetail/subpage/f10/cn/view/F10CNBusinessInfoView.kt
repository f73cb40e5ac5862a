/*
 * Shows a company's business profile (main business, product type, product name, operating area)
 * in four expandable text fields inflated from one layout. setBusinessInfo fills each field from
 * the FinanceBean, putting "--" in any field whose value is null or empty. It also makes each
 * field expand or collapse when tapped.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.finance.FinanceBean
import com.sollenex.android.stockmodule.view.ExpandableTextView
import com.sollenex.temp.stock.StockQuote

class F10CNBusinessInfoView : FrameLayout {
    private val mainBusinessTv: ExpandableTextView by bindView(R.id.main_business_tv)
    private val productTv: ExpandableTextView by bindView(R.id.product_type)
    private val productNameTv: ExpandableTextView by bindView(R.id.product_name)
    private val productAreaTv: ExpandableTextView by bindView(R.id.operation_area)

    /**
     * Every constructor inflates the same layout into this view, so the bound child views exist
     * before setBusinessInfo uses them.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.include_f10_cn_main_business, this)
    }
    
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.include_f10_cn_main_business, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.include_f10_cn_main_business, this)
    }

    fun setBusinessInfo(quote: StockQuote?, financeBean: FinanceBean?) {
        // A null bean returns early, so the fields keep whatever text they showed before.
        if(financeBean == null) {
            return
        }
        // TextUtils.isEmpty is true for null and "", so those show "--"; a whitespace-only value
        // passes the check and trims to an empty field.
        mainBusinessTv.text = if (TextUtils.isEmpty(financeBean.mainOperationBusiness)) {
            "--"
        } else {
            financeBean.mainOperationBusiness.trim()
        }
        productTv.text = if (TextUtils.isEmpty(financeBean.productType)) {
            "--"
        } else {
            financeBean.productType.trim()
        }
        productNameTv.text = if (TextUtils.isEmpty(financeBean.productName)) {
            "--"
        } else {
            financeBean.productName.trim()
        }
        productAreaTv.text = if (TextUtils.isEmpty(financeBean.operationRange)) {
            "--"
        } else {
            financeBean.operationRange.trim()
        }
        // Each call sets a new listener, which replaces the previous one instead of adding to it,
        // so repeated calls don't toggle twice.
        mainBusinessTv.setOnClickListener {
            mainBusinessTv.toggle()
        }
        productTv.setOnClickListener {
            productTv.toggle()
        }
        productNameTv.setOnClickListener {
            productNameTv.toggle()
        }
        productAreaTv.setOnClickListener {
            productAreaTv.toggle()
        }
    }
}
