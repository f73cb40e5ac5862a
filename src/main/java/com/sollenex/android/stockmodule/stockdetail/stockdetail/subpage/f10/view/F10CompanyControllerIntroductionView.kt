/*
 * Shows a stock's executives as a four-column table, fetched from the shareholders API for the
 * bound quote's symbol. `bind` stores the fragment, quote and row-limit flag, sets the header
 * titles and calls `loadData`. `loadData` can also be called on its own to refresh. Each element
 * of the response's `data.items` array becomes a `F10CompanyIntroductionBean` and then a themed
 * `TabList4View` row in `llContent`. The header and the empty view are toggled by whether any
 * items came back. The loading dialog is shown and dismissed only when the hosting context is
 * `F10CompanyControllerActivity`.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.model.F10CompanyIntroductionBean
import com.sollenex.android.stockmodule.stockdetail.F10CompanyControllerActivity
import com.sollenex.android.stockmodule.stockdetail.view.TabList4View
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote

/**
 * Implements `Liveness` so that the `HostBoundListener` built in `loadData` can be tied to this
 * view. Its liveness follows the bound fragment.
 */
class F10CompanyControllerIntroductionView : FrameLayout, Liveness {
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.fragment_f10_company_introduction, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.fragment_f10_company_introduction, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.fragment_f10_company_introduction, this)
    }


    /**
     * Every constructor inflates `fragment_f10_company_introduction`, which must contain each of
     * these ids.
     */
    private val header: TabList4View by bindView(R.id.tab_header)
    private val empty: View by bindView(R.id.empty_view_for_all)
    private val llContent: LinearLayout by bindView(R.id.ll_content)

    private var fragment: AppBaseFragment? = null
    private var quote: StockQuote? = null
    private var limited = false


    /**
     * Every call resets the header texts and starts a new request, so rebinding also reloads the
     * data.
     */
    fun bind(fragment: AppBaseFragment?, quote: StockQuote?, limited: Boolean) {
        this.fragment = fragment
        this.quote = quote
        this.limited = limited
        header.setTexts(
                "高管", "职务", "持股数",
                "年薪(元)")
        loadData()
    }

    fun loadData() {
        // With no quote bound, nothing is requested and no dialog is shown.
        val quote = this.quote ?: return
        if (context is F10CompanyControllerActivity) {
            (context as F10CompanyControllerActivity).showRequestingDialog()
        }
        // The listener is bound to this view, whose `isAlive` reports false until a fragment is
        // bound.
        StockModuleManager.getInstance().basicApi.getCnShareholders(quote.symbol, object : HostBoundListener<JsonObject>(this) {
            override fun onResponse(obj: JsonObject?) {
                if(context is F10CompanyControllerActivity){
                    (context as F10CompanyControllerActivity).dismissLoadingDialog()
                }
                if (obj != null) {
                    // Clearing the old rows first keeps repeated loads from stacking duplicate
                    // rows.
                    llContent.removeAllViews()
                    // Expects the response to hold a `data` object with an `items` array.
                    val items = obj.getAsJsonObject("data").getAsJsonArray("items")
                    if (items.size() > 0) {
                        empty.visibility = View.GONE
                        header.visibility = View.VISIBLE
                        var size = items.size()
                        // In limited mode only the first five rows are shown
                        if (limited && size > 5) {
                            size = 5
                        }
                        for (i in 0 until size) {
                            val item = GsonHolder.gson.fromJson<F10CompanyIntroductionBean>(items[i], F10CompanyIntroductionBean::class.java)
                            val rowView = TabList4View(context)
                            // A null `held_num` or `annual_salary` shows the placeholder "- -".
                            // `held_num` is converted to a Double before it is formatted.
                            rowView.setTexts(colorize(item.personal_name),
                                    colorize(item.position_name),
                                    colorize(if (item.held_num == null) "- -" else ChartUtils.formatNumber(item.held_num!!.toDouble())),
                                    colorize(if (item.annual_salary == null) "- -" else ChartUtils.formatNumber(item.annual_salary)))
                            llContent.addView(rowView)
                        }
                    } else {
                        // An empty items array hides the header and shows the empty view instead.
                        empty.visibility = View.VISIBLE
                        header.visibility = View.GONE
                    }

                }
            }

            // On error only the dialog is dismissed, so any rows already shown stay on screen.
            override fun onErrorResponse(error: SNBFClientException) {
                if(context is F10CompanyControllerActivity){
                    (context as F10CompanyControllerActivity).dismissLoadingDialog()
                }
            }
        })
    }

    /**
     * Wraps the whole text in a span using the theme's level-1 text color. For example, "abc" gets
     * a span over 0..3.
     */
    private fun colorize(text: String): CharSequence {
        val color = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.theme)
        val coloredText = SpannableString(text)
        coloredText.setSpan(ForegroundColorSpan(color), 0, text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return coloredText
    }

    /**
     * Returns false until a fragment is bound; after that it returns the fragment's own `isAlive`.
     */
    override fun isAlive(): Boolean {
        return if (fragment == null) false else fragment?.isAlive!!
    }
}
