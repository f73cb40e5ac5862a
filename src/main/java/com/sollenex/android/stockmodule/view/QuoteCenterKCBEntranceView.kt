package com.sollenex.android.stockmodule.view

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.google.gson.JsonObject
import com.rensara.framework.router.DefaultUrlOpener
import com.viewpagerindicator.CirclePageIndicator
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.StockSingleFragmentActivity
import com.sollenex.android.base.UrlBuilder
import com.sollenex.android.stockmodule.click.DebouncedClickListener
import com.sollenex.android.stockmodule.quotecenter.fragment.KcbAppliedListFragment
import com.sollenex.android.stockmodule.quotecenter.fragment.KcbQualifiedFragment
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.gear.util.TextFormatter

/**
 * 新股申购入口
 **/
internal class QuoteCenterKCBEntranceView(context: Context) : QuoteCenterModuleBaseView(context) {
    /**
     * Nullable because the views are found in bindViews(), which only runs from createView(), not
     * at construction.
     */
    private var viewPager: MultiPurposeViewPager? = null
    private var pagerAdapter: PagerAdapter? = null
    private var pageIndicator: CirclePageIndicator? = null
    // true when only bonds and no stocks are open for subscription
    private var bondOnly = false
    /**
     * Fixed number of pages the adapter reports; createPage() builds only positions 0 and 1, so
     * raising this without adding a branch there makes instantiateItem() fail on its non-null
     * assertion.
     */
    private val pageCount = 2
    /**
     * Holds each page view by position while it is attached, so the count labels can be found on
     * page 0 after the network replies; an entry is null before the page is built or after the
     * pager destroys it.
     */
    private var pageViews = SparseArray<View?>()


    init {
        initInflater(context)
    }

    override fun createView(themeInflater: LayoutInflater, context: Context) {
        contentView = themeInflater.inflate(R.layout.quotes_center_kcb_entrance, null)
        bindViews()
    }

    /**
     * Sets the adapter on the pager before handing the pager to the indicator, so the indicator
     * can read the page count.
     */
    private fun bindViews() {
        viewPager = contentView.findViewById(R.id.entrance_view_pager)
        viewPager?.setSwipeInnerOnly(true)
        pageIndicator = contentView.findViewById(R.id.entrance_pager_indicator)
        pagerAdapter = object : PagerAdapter() {

            override fun getCount(): Int {
                return pageCount
            }

            // Reuses the held view if there is one; otherwise createPage() inflates it, adds it to
            // the container and binds its listeners, then it is held under its position.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                if (pageViews[position] == null) {
                    val view = createPage(position, container)
                    pageViews.put(position, view)
                }
                return pageViews[position]!!
            }

            // Clearing the entry means the next instantiateItem() for this position inflates a
            // fresh view and binds its listeners again.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                if (pageViews[position] != null)
                    container.removeView(pageViews[position])
                pageViews.put(position, null)
            }

            // Pages are keyed by the view itself, because instantiateItem() returns the view as
            // its key object.
            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return obj === view
            }
        }
        viewPager?.adapter = pagerAdapter
        pageIndicator?.setViewPager(viewPager)
    }

    /**
     * Adds the inflated page to the container here, as PagerAdapter requires of instantiateItem();
     * any position other than 0 or 1 returns null and nothing is added.
     */
    private fun createPage(position: Int, container: ViewGroup): View? {
        when (position) {
            0 -> {
                val page = LayoutInflater.from(container.context).inflate(R.layout.quotes_center_kcb_entrance_1, null)
                container.addView(page)
                bindIconListeners(container.context, page)
                return page
            }
            1 -> {
                val page = LayoutInflater.from(container.context).inflate(R.layout.quotes_center_kcb_entrance_2, null)
                container.addView(page)
                bindHelpIcon(container.context, page)
                return page
            }
            else -> return null
        }
    }

    /**
     * Wires all five icons on the first page; a missing id is skipped through the safe call rather
     * than failing.
     */
    private fun bindIconListeners(context: Context, page: View) {
        bindNewStockIcon(context, page)
        bindIpoIcon(context, page)
        bindQualifiedIcon(context, page)
        page.findViewById<View>(R.id.icon4)?.setOnClickListener(ScienceInnovationClickListener(context))
        page.findViewById<View>(R.id.icon5)?.setOnClickListener(OpenAccountClickListener(context))
    }

    /**
     * The second page uses its own layout, so its icon1 is a different view from the one
     * findIcon1Text() looks up on page 0.
     */
    private fun bindHelpIcon(context: Context, page: View) {
        page.findViewById<View>(R.id.icon1)?.setOnClickListener(HelpClickListener(context))
    }

    /**
     * Reads bondOnly when clicked, not when bound, so the link reflects the latest count response;
     * before any response it is false and index=0 is sent.
     */
    private fun bindNewStockIcon(context: Context, page: View) {
        page.findViewById<View>(R.id.icon1)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                if (AppRouter.getAppConfig() != null) {
                    var q = AppRouter.getAppConfig()!!.getQuoteSymbol()
                    // Joins the index parameter with "?" only when the symbol query is empty; for
                    // example "" becomes "?index=0", and a non-empty query gets "&index=1"
                    // appended when only bonds are open.
                    q += String.format("%sindex=%s", if (q == "") "?" else "&", if (bondOnly) "1" else "0")
                    val url = UrlBuilder.build("/broker/new-stock$q")
                    DefaultUrlOpener.open(context, url)
                    EventFacade.report(TrackEvent(2800, 86))
                }
            }
        })
    }

    private fun bindIpoIcon(context: Context, page: View) {
        page.findViewById<View>(R.id.icon2)?.setOnClickListener(IpoNewsClickListener(context))
    }

    private fun bindQualifiedIcon(context: Context, page: View) {
        page.findViewById<View>(R.id.icon3)?.setOnClickListener(QualifiedCompanyClickListener(context))
    }

    /**
     * Starts both requests at once; their replies may arrive in either order, and each one fills
     * in its own labels independently.
     */
    override fun setup() {
        loadKcbCount()
        loadIpoStatus()
    }

    private fun loadKcbCount() {
        StockClientManager.instance().basicApi.getPreIpoCnCount(object : ResponseListener<JsonObject> {
            override fun onResponse(data: JsonObject?) {
                onKcbData(data)
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                ErrorNotifier.showError(exception)
            }

            // Cancels the "KCB" empty state even when data is null; the counts are read from the
            // nested "data" object, not from the top level.
            private fun onKcbData(data: JsonObject?) {
                EmptyStateManager.getInstance().cancel("KCB")
                if (data != null) {
                    val json = data.getAsJsonObject("data")
                    val kcbCount = com.sollenex.gear.util.JsonFieldReader.getInt(json, "kcb_count")
                    setKcbCount(kcbCount)
                    val bCount = JsonFieldReader.getInt(json, "bond_count")
                    val sCount = JsonFieldReader.getInt(json, "stock_count")
                    // For example stock_count 0 and bond_count 3 give true; stock_count 2 gives
                    // false whatever the bond count is.
                    bondOnly = sCount == 0 && bCount > 0
                }
            }
        })
    }

    /**
     * Has no effect while page 0 is not held in pageViews, since the lookup then returns null; a
     * count of 0 or less shows the bare label with no number.
     */
    fun setKcbCount(count: Int) {
        val countView = findIcon1Text(pageViews[0])
        val str = if (count > 0) "$count" else ""
        if (countView != null) {
            // For a count of 5 the label gets "5" appended and that part is passed as the text to
            // colour red.
            countView.text = TextFormatter.colorSubstring("新股申购$str", str, ContextCompat.getColor(countView.context, R.color.red))
        }
    }

    private fun loadIpoStatus() {
        StockClientManager.instance().basicApi.getKcbRegisterCount(object : ResponseListener<JsonObject> {
                override fun onResponse(data: JsonObject?) {
                    onIpoData(data)
                }

                // Failures here are dropped with no error shown and leave the labels as inflated,
                // unlike the count request, which reports errors.
                override fun onErrorResponse(exception: SNBFClientException?) {
                }

                private fun onIpoData(data: JsonObject?) {
                    EmptyStateManager.getInstance().cancel("KCB")
                    // The type check also rejects null, so a null reply only cancels the empty
                    // state.
                    if (data is JsonObject && data.isJsonObject) {
                        updateCounts(data)
                    }
                }
            })
    }

    /**
     * Each key is handled on its own: a missing or JSON-null value leaves that label unchanged,
     * while a value that is not a number makes asInt throw.
     */
    private fun updateCounts(json: JsonObject) {
        if (json.has("register_count") && !json["register_count"].isJsonNull) {
            val count = json["register_count"].asInt
            val countView = findIcon2Text(pageViews[0])
            if (countView != null) {
                countView.text = TextFormatter.colorSubstring("IPO动态$count", "$count",
                    ContextCompat.getColor(countView.context, R.color.red))
            }
        }
        if (json.has("qualified_count") && !json["qualified_count"].isJsonNull) {
            val count = json["qualified_count"].asInt
            val countView = findIcon3Text(pageViews[0])
            if (countView != null) {
                countView.text = TextFormatter.colorSubstring("达标企业$count", "$count",
                    ContextCompat.getColor(countView.context, R.color.red))
            }
        }
    }

    /**
     * Treats the icon view itself as its label, so icon1 to icon3 in the first page's layout have
     * to be TextViews or the typed lookup fails.
     */
    private fun findIcon1Text(page: View?): TextView? {
        return page?.findViewById(R.id.icon1)
    }

    private fun findIcon2Text(page: View?): TextView? {
        return page?.findViewById(R.id.icon2)
    }

    private fun findIcon3Text(page: View?): TextView? {
        return page?.findViewById(R.id.icon3)
    }

    /**
     * Each listener keeps the context it was built with, opens its target and then reports a
     * tracking event; the debounced base class decides when onSingleClick runs.
     */
    private class HelpClickListener(private val context: Context) : DebouncedClickListener() {

        override fun onSingleClick(v: View) {
            DefaultUrlOpener.open(context, "https://broker.stockapp.example/help/kcb")
            EventFacade.report(TrackEvent(2800, 83))
        }
    }

    /**
     * Opens the list fragment inside the single-fragment activity, titled with the same label text
     * the icon shows.
     */
    private class IpoNewsClickListener(private val context: Context) : DebouncedClickListener() {

        override fun onSingleClick(v: View) {
            val intent = StockSingleFragmentActivity.createIntentWithTitle(context,
                    KcbAppliedListFragment::class.java, null, "IPO动态")
            context.startActivity(intent)
            EventFacade.report(TrackEvent(2800, 87))
        }
    }

    private class OpenAccountClickListener(private val context: Context) : DebouncedClickListener() {

        override fun onSingleClick(v: View) {
            DefaultUrlOpener.open(context, "https://broker.stockapp.example/open/partner")
            EventFacade.report(TrackEvent(2800, 84))
        }
    }

    /**
     * Same pattern as IpoNewsClickListener, but with the qualified-company fragment and its own
     * title and event.
     */
    private class QualifiedCompanyClickListener(private val context: Context) : DebouncedClickListener() {

        override fun onSingleClick(v: View) {
            val intent = StockSingleFragmentActivity.createIntentWithTitle(context,
                    KcbQualifiedFragment::class.java, null, "达标企业")
            context.startActivity(intent)
            EventFacade.report(TrackEvent(2800, 88))
        }

    }

    private class ScienceInnovationClickListener(private val context: Context) : DebouncedClickListener() {

        override fun onSingleClick(v: View) {
            DefaultUrlOpener.open(context, "https://funds-platform.example/activity/warband-team/scienceTechnologyInnovation?tab=0")
            EventFacade.report(TrackEvent(2800, 85))
        }
    }
}
