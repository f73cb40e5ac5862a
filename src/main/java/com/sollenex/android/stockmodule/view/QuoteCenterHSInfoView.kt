/*
 * Builds a quote-center panel with three tappable entries: a new-stock and new-bond page opened by
 * URL, an index evaluation activity, and a broker account-opening page. createView inflates the
 * layout, wires the click listeners and caches each entry's content TextView. setup then starts
 * two asynchronous requests whose callbacks fill those TextViews with text in which the counts are
 * tinted red. The new-stock response also sets bondOnly, which the new-stock click reads later to
 * pick its query parameter. Every fill reveals the layout's children and calls adjustTextSize, so
 * setup should follow createView.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.base.UrlBuilder
import com.sollenex.android.stockmodule.click.DebouncedClickListener
import com.sollenex.android.stockmodule.fund.index.IndexEvaluateActivity
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.util.FundApi
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.methodProvider.QuoteMethodProvider

class QuoteCenterHSInfoView : QuoteCenterModuleBaseView {
    /**
     * Content text of entrance item 1, written by setNewStockCounts; may stay null if the layout
     * lacks the id, so later writes use safe calls.
     */
    private var newStockView: TextView? = null
    private var evaView: TextView? = null
    private var brokerView: TextView? = null
    // True when there are no new stocks but some new bonds
    private var bondOnly = false

    constructor(context: Context) : super(context) {}

    /**
     * The layout must be inflated before the setup calls, since each one looks up its views in
     * contentView.
     */
    override fun createView(themeInflater: LayoutInflater, context: Context) {
        contentView =
            themeInflater.inflate(R.layout.quote_center_hs_info_view, null)
        setupBrokerEntrance()
        setupNewStockEntrance()
        setupIndexEvaEntrance()
    }

    private fun setupNewStockEntrance() {
        newStockView =
            contentView!!.findViewById(R.id.entrance_item_1_content)
        val view: View? = contentView!!.findViewById(R.id.entrance_item_1)
        if (view != null) {
            view.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    // When no app config is available the tap does nothing: no page opens and no
                    // event is reported.
                    if (AppRouter.getAppConfig() != null) {
                        val appConfig: QuoteMethodProvider = AppRouter.getAppConfig()!!
                        val symbol = appConfig.quoteSymbol
                        val host = StringBuilder()
                            .append(if (symbol == "") "?" else "&")
                        val suffix = String.format(
                            "%sindex=%s",
                            host,
                            if (bondOnly) "1" else "0"
                        )
                        val stockUrl = UrlBuilder.buildUrl(
                            "/broker/new-stock$symbol$suffix"
                        )
                        DefaultUrlOpener.open(contentView!!.context, stockUrl)
                        // The tracking event is reported only after the page open has been
                        // requested.
                        val event = TrackEvent(2800, 27)
                        event.addProperty("name", "新股申购")
                        EventFacade.report(event)
                    }
                }
            })
        }
    }

    private fun setupIndexEvaEntrance() {
        evaView = contentView!!.findViewById(R.id.entrance_item_3_content)
        val view: View? = contentView!!.findViewById(R.id.entrance_item_3)
        if (view != null) {
            view.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    val intent = Intent(
                        contentView!!.context,
                        IndexEvaluateActivity::class.java
                    )
                    contentView!!.getContext().startActivity(intent)
                    val event = TrackEvent(2810, 27)
                    event.addProperty("name", "指数估值")
                    EventFacade.report(event)
                }
            })
        }
    }

    private fun setupBrokerEntrance() {
        brokerView = contentView!!.findViewById(R.id.entrance_item_2_content)
        val view: View? = contentView!!.findViewById(R.id.entrance_item_2)
        if (view != null) {
            view.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    // If the content view is gone, the tap is ignored instead of opening the page.
                    val context = contentView?.context ?: return
                    DefaultUrlOpener.open(
                        context,
                        "https://broker.example/open/account"
                    )
                }
            })
        }
    }

    override fun setup() {
        // The two requests run independently and may finish in either order; each callback fills
        // only its own entry and then re-applies the shared text size.
        fetchNewStockCounts()
        fetchIndexEvaSize()
    }

    private fun fetchNewStockCounts() {
        StockModuleManager.getInstance().getBasicApi().getPreIpoCnCount(
            object : ResponseListener<JsonObject> {
                override fun onResponse(o: JsonObject?) {
                    handleResponse(o)
                }

                override fun onErrorResponse(exception: SNBFClientException) {
                    ErrorNotifier.showError(exception)
                }

                private fun handleResponse(obj: JsonObject?) {
                    // A null response is dropped without touching the views.
                    if (obj !is JsonObject) {
                        return
                    }
                    val data = obj.getAsJsonObject("data")
                    val stockCount = JsonFieldReader.getInt(data, "stock_count")
                    val bondCount = JsonFieldReader.getInt(data, "bond_count")
                    // The broker text is written only after a successful new-stock response, so it
                    // stays at its layout text until then.
                    setBrokerOnlineText()
                    setNewStockCounts(stockCount, bondCount)
                }
            }
        )
    }

    private fun fetchIndexEvaSize() {
        FundApi.request(
            "/index_eva/eva_type_low_size", "get", null,
            object : FundApi.FundCallback {
                override fun onSuccess(element: JsonElement?) {
                    // A missing level (null element, non-object root, no data or no size) leaves
                    // the evaluation text unchanged.
                    if (element == null) return
                    if (element.isJsonObject) {
                        val root = element.asJsonObject
                        if (root.has("data")) {
                            val data = root["data"]
                            val dataObject = data.asJsonObject
                            if (dataObject.has("size")) {
                                setIndexEvaSize(dataObject["size"].asInt)
                            }
                        }
                    }
                }

                // Failures are ignored here, unlike the new-stock request, which shows an error.
                override fun onFailure() {}
            }
        )
    }

    fun setNewStockCounts(stockCount: Int, bondCount: Int) {
        // With no layout or a negative count the update is skipped, and bondOnly keeps its
        // previous value.
        if (contentView == null || stockCount < 0 || bondCount < 0) return
        // For example, 0 stocks and 2 bonds give true; 3 stocks and 0 bonds give false.
        bondOnly = stockCount == 0 && bondCount > 0
        showChildrenVisible(contentView)
        val stockText = contentView!!.context.getString(
            R.string.quote_center_new_stock,
            stockCount.toString()
        )
        // The span expects the formatted string to end with the count followed by one character:
        // for a 5-character text ending in "12" plus one character, it covers indices 2 to 4,
        // exactly the two digits.
        val redText1 = SpannableString(stockText)
        redText1.setSpan(
            ForegroundColorSpan(contentView!!.context.resources.getColor(R.color.red)),
            stockText.length - 1 - stockCount.toString().length,
            stockText.length - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        val bondText = contentView!!.context.getString(
            R.string.quote_center_new_bond,
            bondCount.toString()
        )
        val redText2 = SpannableString(bondText)
        redText2.setSpan(
            ForegroundColorSpan(contentView!!.context.resources.getColor(R.color.red)),
            bondText.length - 1 - bondCount.toString().length,
            bondText.length - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Both parts go into one line, separated by a space.
        val builder = SpannableStringBuilder(redText1)
        builder.append(" ").append(redText2)
        newStockView?.text = builder
        adjustTextSize()
    }

    fun setIndexEvaSize(size: Int) {
        showChildrenVisible(contentView)
        // The count goes first in evaText, so the red span runs from where evaText starts inside
        // text for as many characters as the count has digits. With size 15 and a two-character
        // prefix, the span covers indices 2 to 4.
        val evaText = size.toString() + "只" +
                contentView!!.context.getString(R.string.index_eva_lower)
        val text = "今日" + evaText
        val redText = SpannableString(text)
        redText.setSpan(
            ForegroundColorSpan(contentView!!.context.resources.getColor(R.color.red)),
            text.indexOf(evaText),
            text.indexOf(evaText) + size.toString().length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        evaView?.text = redText
        adjustTextSize()
    }

    private fun showChildrenVisible(view: View?) {
        // This runs only while the container is not visible: its children are made visible, but
        // the container's own visibility is not changed.
        if (view!!.visibility != View.VISIBLE) {
            // This treats the content view as a ViewGroup.
            val vg = view as ViewGroup?
            val childCount = vg!!.childCount
            for (i in 0 until childCount) {
                val childView = vg.getChildAt(i)
                childView.visibility = View.VISIBLE
            }
        }
    }

    // Uses the smallest of 12sp and the current entrance text sizes for all entrance texts
    private fun adjustTextSize() {
        // The size can only shrink, never grow. For example, if 12sp is 36px, the new-stock text
        // is 30px and the evaluation text is 28px, all three texts become 28px, and repeated calls
        // keep that value.
        var textSize = DisplayUtils.spToPxFloat(12f)
        val newStateTextSize: Float? = newStockView?.getTextSize()
        val evaTextSize: Float? = evaView?.getTextSize()
        if (newStateTextSize != null && textSize > newStateTextSize) {
            textSize = newStateTextSize
        }
        if (evaTextSize != null && textSize > evaTextSize) {
            textSize = evaTextSize
        }
        newStockView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        evaView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        brokerView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }

    fun setBrokerOnlineText() {
        showChildrenVisible(contentView)
        // This looks up the same view that setupBrokerEntrance stored in brokerView, and asserts
        // that it exists.
        val textView = contentView!!.findViewById<TextView>(
            R.id.entrance_item_2_content
        )!!
        val span = ForegroundColorSpan(
            contentView!!.context.resources.getColor(R.color.red)
        )
        val stringBuilder = StringBuilder()
            .append("7*24h" as CharSequence)
            .append("在线开通" as CharSequence)
        val string = stringBuilder.toString()
        val spannable = SpannableString(string)
        // Only the "7*24h" prefix, characters 0 to 5, is tinted red; the rest keeps the view's own
        // color.
        spannable.setSpan(span, 0, "7*24h".length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        textView.text = spannable
    }
}
