/*
 * Builds a block of three entries, each showing a highlighted count and opening another screen
 * when tapped. createView inflates the layout, keeps the three count TextViews and installs the
 * click handlers. setup then starts two independent requests: one for the first count, and one for
 * the register and qualified counts. Only the first response makes the hidden children visible and
 * evens out the text sizes, so the other two counts can be set while still unseen. buildHighlight
 * colours each number and expects exactly one character after it.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.StockSingleFragmentActivity
import com.sollenex.android.stockmodule.BaseUrlBuilder
import com.sollenex.android.stockmodule.click.DebouncedClickListener
import com.sollenex.android.stockmodule.quotecenter.fragment.KcbAppliedListFragment
import com.sollenex.android.stockmodule.quotecenter.fragment.KcbQualifiedFragment
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.gear.util.JsonFieldReader

/**
 * 行情中心 科创板 入口
 */
class QuoteCenterKCBInfoView(context: Context) : QuoteCenterModuleBaseView(context) {

    /**
     * Looked up once in createView; a missing view leaves the field null, and every later write
     * uses ?. so nothing throws.
     */
    private var kcbCountText: TextView? = null
    private var registerCountText: TextView? = null
    private var qualifiedCountText: TextView? = null

    /**
     * Decides whether the first entry's URL carries index=1 or index=0; nothing in this class sets
     * it to true.
     */
    private var indexEnabled: Boolean = false

    override fun createView(themeInflater: LayoutInflater, context: Context) {

        // Inflated without a parent; rootView must be assigned before the setup helpers below look
        // up their views in it.
        rootView = themeInflater.inflate(R.layout.quote_center_kcb_info_view, null)

        setupKcbEntrance()
        setupIpoEntrance()
        setupQualifiedEntrance()
    }

    private fun setupKcbEntrance() {
        kcbCountText = rootView.findViewById<View>(R.id.entrance_item_1_content) as TextView? // 科创板个数

        rootView?.findViewById<View>(R.id.entrance_item_1)?.setOnClickListener(object: DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                // With no app config the click does nothing, and no event is reported.
                if (AppRouter.getAppConfig() != null) {
                    val quoteSymbol = AppRouter.getAppConfig()!!.getQuoteSymbol()
                    // The flag starts with ? when quoteSymbol is empty and with & otherwise, so a
                    // symbol of ?a=b gives ?a=b&index=0 while indexEnabled is false.
                    val url = quoteSymbol +
                            String.format("%sindex=%s", if (quoteSymbol == "") "?" else "&", if (indexEnabled) "1" else "0")
                    DefaultUrlOpener.open(rootView.context, BaseUrlBuilder.buildUrl("/broker/new-stock$url"))
                    EventFacade.report(TrackEvent(2800, 86))
                }
            }
        })
    }

    private fun setupIpoEntrance() {
        registerCountText = rootView.findViewById<View>(R.id.entrance_item_2_content) as TextView? // 注册生效家数

        rootView?.findViewById<View>(R.id.entrance_item_2)?.setOnClickListener(object: DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                // Returns early if rootView is null when the click arrives.
                val context = rootView?.context ?: return
                val intent = StockSingleFragmentActivity.createIntentWithTitle(
                    context,
                    KcbAppliedListFragment::class.java,
                    null,
                    "IPO动态"
                )
                rootView.context.startActivity(intent)
                EventFacade.report(TrackEvent(2800, 87))
            }
        })
    }

    private fun setupQualifiedEntrance() {
        qualifiedCountText = rootView.findViewById<View>(R.id.entrance_item_3_content) as TextView?

        rootView?.findViewById<View>(R.id.entrance_item_3)?.setOnClickListener(object: DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                val context = rootView?.context ?: return
                val intent = StockSingleFragmentActivity.createIntentWithTitle(context,
                    KcbQualifiedFragment::class.java,
                    null,
                    "达标企业"
                )
                rootView.context.startActivity(intent)
                EventFacade.report(TrackEvent(2800, 88))
            }
        })
    }

    /**
     * The two requests are independent, and their responses may arrive in either order.
     */
    override fun setup() {
        loadKcbCount()
        loadCountsDetail()
    }

    private fun loadKcbCount() {
        StockClientManager.instance().getBasicApi().getPreIpoCnCount(object: ResponseListener<JsonObject> {
            override fun onResponse(json: JsonObject?) {
                // Also rejects a null body; the count is read from the nested data object.
                if (json !is JsonObject) return
                val data = json.getAsJsonObject("data")
                val kcbCount = JsonFieldReader.getInt(data, "kcb_count")
                setKcbCount(kcbCount)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                // Unlike loadCountsDetail, failures here are shown to the user.
                ErrorNotifier.showError(error)
            }
        })
    }

    fun setKcbCount(count: Int) {
        // A negative count is ignored, leaving the entry as it was.
        if (rootView == null || count < 0) return

        // Children are made visible only if the root is not visible; the root's own visibility is
        // not changed here.
        showChildren(rootView)

        kcbCountText?.text = buildHighlight("可申购科创${count}只", count)

        // Runs after the new text is set, so the shared size comes from the current sizes.
        adjustTextSize()
    }

    private fun loadCountsDetail() {
        StockClientManager.instance().getBasicApi().getKcbRegisterCount(object: ResponseListener<JsonObject> {
            override fun onResponse(json: JsonObject?) {
                // Counts are read from the top level of the body, not from a data object as in
                // loadKcbCount.
                if (json is JsonObject && json.isJsonObject) {
                    showCounts(json)
                }
            }

            // Errors are dropped silently, so both texts keep whatever they showed before.
            override fun onErrorResponse(exception: SNBFClientException?) {}
        })
    }

    private fun showCounts(json: JsonObject) {

        // Each field is handled on its own; a missing or JSON-null field leaves its TextView
        // untouched.
        if (json.has("register_count") && !json.get("register_count").isJsonNull) {
            val registerCount = json.get("register_count").asInt
            registerCountText?.text = buildHighlight("注册生效${registerCount}家", registerCount)
        }

        if (json.has("qualified_count") && !json.get("qualified_count").isJsonNull) {
            val qualifiedCount = json.get("qualified_count").asInt
            qualifiedCountText?.text = buildHighlight("达标${qualifiedCount}家", qualifiedCount)
        }
    }

    /**
     * 居中数字加亮
     */
    private fun buildHighlight(text: String, number: Int): SpannableString {
        val color = rootView.context.resources.getColor(R.color.red)
        val foregroundColorSpan = ForegroundColorSpan(color)

        val spannableString = SpannableString(text)
        // Colours the digits just before the last character: for 达标12家 (length 5) the span runs
        // from 5-1-2=2 to 4, covering 12, so the text must end with exactly one character after
        // the number.
        spannableString.setSpan(foregroundColorSpan,
            text.length - 1 - number.toString().length,
            text.length - 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return  spannableString
    }

    private fun showChildren(view: View) {
        if (view.visibility != View.VISIBLE) {
            // Only direct children are changed, and the view is cast to ViewGroup.
            val viewGroup = view as ViewGroup
            for (i in 0 until viewGroup.childCount) {
                viewGroup.getChildAt(i).visibility = View.VISIBLE
            }
        }
    }

    /**
     * 三处数字文字统一字号：取 12sp 与前两处当前字号中的最小值
     */
    private fun adjustTextSize() {

        // Example: if 12sp is 36px, the first text is 42px and the second 30px, textSize becomes
        // 36 and sharedTextSize 30, applied to all three.
        val defaultSize = DisplayUtils.spToPxFloat(12f)
        val kcbSize = kcbCountText?.textSize
        val registerSize = registerCountText?.textSize

        val textSize = if (kcbSize != null && defaultSize > kcbSize) {
            kcbSize
        } else {
            defaultSize
        }

        val sharedTextSize = if (registerSize != null && textSize > registerSize) {
            registerSize
        } else {
            textSize
        }

        // Pixel units are used because textSize returns pixels; the third view's current size is
        // overwritten without being compared.
        kcbCountText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, sharedTextSize)
        registerCountText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, sharedTextSize)
        qualifiedCountText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, sharedTextSize)
    }
}
