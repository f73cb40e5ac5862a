/*
 * Fetches a stock's bonus data and shows up to ten rows of it in a list, with four columns taken
 * from listing_ad, actual_issue_vol, actual_issue_price and actual_rc_net_amt. bind stores the
 * owner fragment, quote and showAll flag, then requestData calls getCnBonus with the quote's
 * symbol. On success the response's data object is parsed into F10DividendBean, and buildRows
 * turns its addtionItemList into cells for the list view. When the view sits in
 * F10DividendActivity, a requesting dialog is shown before the call and dismissed on success or
 * error.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.F10DividendBean
import com.sollenex.android.stockmodule.stockdetail.F10CompanyHoldActivity
import com.sollenex.android.stockmodule.stockdetail.F10DividendActivity
import com.sollenex.android.stockmodule.view.CommonInfoListView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote

import java.util.Date

/**
 * Implements Liveness so this view can be the host of the listener built in requestData, with
 * isAlive answering through the owner fragment.
 */
class F10AddtionsView : FrameLayout, Liveness {
    private val addtionsTitleView: TabTitleView by bindView(R.id.addtions_title)
    private val addtionsInfoListView: CommonInfoListView by bindView(R.id.addtions_list)
    /**
     * Stays null until bind runs; while it is null, requestData returns at once, so reload before
     * bind sends nothing.
     */
    private var stockQuote: StockQuote? = null
    /**
     * Read only when a response arrives, so a later bind also changes the row cap for a request
     * still in flight.
     */
    private var showAll: Boolean = false
    private var owner: AppBaseFragment? = null

    /**
     * Every constructor inflates the same layout into this FrameLayout, which the bindView lookups
     * for the title and list need.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.fragment_f10_addtions_child, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.fragment_f10_addtions_child, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.fragment_f10_addtions_child, this)
    }

    /**
     * Each call starts a new request, so binding twice sends two requests and both responses can
     * reach setData.
     */
    fun bind(owner: AppBaseFragment?, stockQuote: StockQuote, showAll: Boolean) {
        this.owner = owner
        this.stockQuote = stockQuote
        this.showAll = showAll
        requestData()
    }

    private fun requestData() {
        val stockQuote = this.stockQuote ?: return
        if (context is F10DividendActivity) {
            (context as F10DividendActivity).showRequestingDialog()
        }
        // Passes this view as the listener's host; the cast below is on a value already typed
        // JsonObject?.
        StockClientManager.instance().basicApi.getCnBonus(stockQuote.symbol, object : HostBoundListener<JsonObject?>(this@F10AddtionsView) {
            override fun onResponse(response: JsonObject?) {
                onDataLoaded(response as JsonObject?)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                // Only the stack trace is printed, and the list keeps whatever rows it showed
                // before.
                error.printStackTrace()
                if (context is F10DividendActivity) {
                    (context as F10DividendActivity).dismissLoadingDialog()
                }
            }

            fun onDataLoaded(jsonObject: JsonObject?) {
                if (context is F10DividendActivity) {
                    (context as F10DividendActivity).dismissLoadingDialog()
                }
                // A null body leaves the list unchanged, after the dialog has already been
                // dismissed.
                if (jsonObject == null) {
                    return
                }
                // A missing data member makes Gson return null and nothing updates; a data member
                // that is not an object throws here, and the exception is logged rather than
                // thrown.
                try {
                    val data = jsonObject.getAsJsonObject("data")
                    val f10Addtion = GsonHolder.getGson().fromJson(data, F10DividendBean::class.java)
                    when {
                        // An empty or absent item list leaves the old rows in place instead of
                        // clearing them.
                        f10Addtion?.addtionItemList != null && f10Addtion.addtionItemList!!.size > 0 -> {
                            addtionsInfoListView.setData(buildRows(f10Addtion.addtionItemList!!))
                        }
                    }
                } catch (e: Exception) {
                    LogManager.error(e)
                }
            }
        })
    }

    /**
     * Example: 12 items give 10 rows, or 5 with showAll; 3 items give 3 rows either way.
     */
    private fun buildRows(list: List<F10DividendBean.AddtionItemBean>): Array<Array<CharSequence>> {
        // Row limit: 5 when showAll is set, else 10
        val realSize = when {
            showAll -> when {
                list.size > 5 -> 5
                else -> list.size
            }
            list.size > 10 -> 10
            else -> list.size
        }
        return Array(realSize) { i ->
            val bean = list[i]
            arrayOf(
                    when {
                        // A null field becomes "--"; listing_ad is passed to Date(long) as epoch
                        // milliseconds and printed as yyyy-MM-dd.
                        bean.listing_ad == null -> "--"
                        else -> {
                            DateUtil.format(Date(bean.listing_ad!!), "yyyy-MM-dd")
                        }
                    }, when {
                bean.actual_issue_vol == null -> "--"
                else -> TextFormatter.formatLargeNumber(bean.actual_issue_vol!!)
            }, when {
                bean.actual_issue_price == null -> "--"
                else -> TextFormatter.formatFixed(bean.actual_issue_price!!, 2)
            }, when {
                bean.actual_rc_net_amt == null -> "--"
                else -> TextFormatter.formatLargeNumber(bean.actual_rc_net_amt!!)
            })
        }
    }

    /**
     * Sends the request again with the quote, owner and showAll from the last bind.
     */
    fun reload() {
        requestData()
    }

    override fun isAlive(): Boolean {
        // Returns false when bind received no owner or was never called.
        return owner?.isAlive ?: false
    }
}
