/*
 * Fills the single tab of the private fund detail screen: banners, manager articles, FAQs, product
 * info and reports. Every resume fires five independent requests for the symbol, and each binds
 * its reply to one view and ignores errors. The symbol and scroll view are read in onViewCreated,
 * which runs before onResume, so the requests see a set symbol. loadData schedules the blank
 * footer's height adjustment, and the host can hand a bottom-sheet behavior to the scroll view.
 */
package com.sollenex.android.stock.privatedetail

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.rensara.framework.AppContext as App
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.http.PrivateFundApi
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.privatedetail.model.Article
import com.sollenex.android.stock.privatedetail.model.Banner
import com.sollenex.android.stock.privatedetail.model.Faqs
import com.sollenex.android.stock.privatedetail.model.PrivateBaseInfo
import com.sollenex.android.stock.privatedetail.model.Report
import com.sollenex.android.stock.privatedetail.views.BannerView
import com.sollenex.android.stock.privatedetail.views.FAQSView
import com.sollenex.android.stock.privatedetail.views.ProductInfoView
import com.sollenex.android.stock.privatedetail.views.ProductManagerView
import com.sollenex.android.stock.privatedetail.views.ProductReportView
import com.sollenex.community.bottomSheet.SNBBottomSheetBehavior
import com.sollenex.community.bottomSheet.SNBNestedScrollView
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailBasePage

class PrivateDetailTabFragment : StockDetailBasePage() {

    /**
     * Set in onViewCreated from the arguments. The !! there throws if the fragment was created
     * without the "symbol" argument that newInstance supplies.
     */
    private lateinit var symbol: String

    private val nivOne: BannerView by bindView(R.id.niv_one)
    private val nivTwo: BannerView by bindView(R.id.niv_two)
    private val nivThr: BannerView by bindView(R.id.niv_thr)
    private val faqsView: FAQSView by bindView(R.id.faqs_view)
    private val productManagerView: ProductManagerView by bindView(R.id.product_manager_view)
    private val productReportView: ProductReportView by bindView(R.id.product_report_view)
    private val productInfoView: ProductInfoView by bindView(R.id.product_info_view)
    private val blankView: LinearLayout by bindView(R.id.blank_layout)
    /**
     * Null until onViewCreated looks it up, so setBottomSheetBehavior does nothing before then.
     */
    private var scrollView: SNBNestedScrollView? = null
    /**
     * Left empty because the views are reached through the bindView delegates.
     */
    override fun initView() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        symbol = arguments?.getString("symbol")!!
        scrollView = findViewById(R.id.scroll_view) as SNBNestedScrollView?
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_private_detail_tab
    }

    override fun onResume() {
        super.onResume()
        // The requests repeat on every resume, so returning to the page reloads all sections.
        PrivateFundApi().fetchBanner(symbol, object : ResponseListener<Banner> {
            override fun onResponse(o: Banner?) {
                val banner = o as Banner
                // The banner's location decides which of the three slots shows it
                when (banner.location) {
                    // Location 1 maps to the second slot, 2 to the third and 3 to the first. Only
                    // the chosen slot is made visible, and the other slots keep whatever
                    // visibility they had before.
                    1 -> {
                        nivTwo.visibility = View.VISIBLE
                        // A click opens the banner link through UrlRouter and reports a tracking
                        // event with the symbol and the link.
                        nivTwo.setOnClickListener {
                            UrlRouter.openUrl(banner.link_url, context)
                            TrackEvent(5500, 20).also {
                                it.addProperty("symbol", symbol)
                                it.addProperty("url", banner.link_url)
                            }
                                .let { EventFacade.report(it) }
                        }
                        nivTwo.bind(symbol, banner)
                    }
                    2 -> {
                        nivThr.visibility = View.VISIBLE
                        nivThr.setOnClickListener {
                            UrlRouter.openUrl(banner.link_url, context)
                            TrackEvent(5500, 20).also {
                                it.addProperty("symbol", symbol)
                                it.addProperty("url", banner.link_url)
                            }
                                .let { EventFacade.report(it) }
                        }

                        nivThr.bind(symbol, banner)
                    }
                    3 -> {
                        nivOne.visibility = View.VISIBLE
                        nivOne.setOnClickListener {
                            UrlRouter.openUrl(banner.link_url, context)
                            TrackEvent(5500, 20).also {
                                it.addProperty("symbol", symbol)
                                it.addProperty("url", banner.link_url)
                            }
                                .let { EventFacade.report(it) }
                        }
                        nivOne.bind(symbol, banner)
                    }
                    else -> {
                        // Any other location, for example 0, hides all three slots.
                        nivThr.visibility = View.GONE
                        nivTwo.visibility = View.GONE
                        nivOne.visibility = View.GONE
                    }
                }
            }

            override fun onErrorResponse(error: SNBFClientException) {
            }
        })
        PrivateFundApi().fetchArticles(symbol, "3", object : ResponseListener<ArrayList<Article>> {
            override fun onResponse(o: ArrayList<Article>?) {
                val response = o as ArrayList<Article>
                productManagerView.bindArticles(symbol, response)
            }

            override fun onErrorResponse(error: SNBFClientException) {
            }
        })
        PrivateFundApi().fetchFaqs(symbol, "2", object : ResponseListener<ArrayList<Faqs>> {
            override fun onResponse(o: ArrayList<Faqs>?) {
                val response = o as ArrayList<Faqs>
                faqsView.bind(symbol, response)
            }

            override fun onErrorResponse(error: SNBFClientException) {
            }
        })
        PrivateFundApi().fetchBasicInfo(symbol, object : ResponseListener<PrivateBaseInfo> {
            override fun onResponse(o: PrivateBaseInfo?) {
                val response = o as PrivateBaseInfo
                productInfoView.bindProduct(symbol, response)
            }

            override fun onErrorResponse(error: SNBFClientException) {
            }
        })
        PrivateFundApi().fetchNotices(symbol, "", 1, 1, object : ResponseListener<ArrayList<Report>> {
            override fun onResponse(o: ArrayList<Report>?) {
                val response = o as ArrayList<Report>
                productReportView.bindReports(symbol, response)
            }

            override fun onErrorResponse(error: SNBFClientException) {
            }
        })
    }

    /**
     * Has no effect if it is called before onViewCreated has found the scroll view.
     */
    fun setBottomSheetBehavior(statusBehavior: SNBBottomSheetBehavior<View?>) {
        scrollView?.setBottomSheetBehavior(statusBehavior)
    }

    // Stretches the blank footer so the content reaches at least the bottom of the screen
    private fun adjustBlankLayoutHeight() {
        // When isAlive is false, nothing is posted and the footer keeps its height.
        if (!isAlive) {
            return
        }
        // Delayed by 500 ms so the content above the footer has been laid out before the footer's
        // position is read.
        blankView.postDelayed( {
            val screenHeight: Int = DisplayUtils.getScreenHeightCompat(App.INSTANCE.applicationContext)
            val viewLocation: Int = blankView.getBottom()
            // Space left between the footer's bottom edge, measured in its parent's coordinates,
            // and the screen height. For example, a 2000 px screen and a bottom at 1500 give 500.
            val leftHeight: Int = screenHeight - viewLocation
            // When the footer already reaches or passes the screen height, its height is left
            // unchanged.
            if (leftHeight <= 0) {
                return@postDelayed
            }
            val layoutParams: ViewGroup.LayoutParams = blankView.getLayoutParams()
            // Adds 30 dp on top. At density 3 that is 90 px, so the example ends at 590 px.
            layoutParams.height = leftHeight + DisplayUtils.dipToPxFloat(30f).toInt()
            blankView.setLayoutParams(layoutParams)
        }, 500L)
    }

    /**
     * Called by the base page. It only triggers the footer adjustment, because the sections
     * themselves load in onResume.
     */
    override fun loadData() {
        adjustBlankLayoutHeight()
    }

    override fun loadContent() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the symbol under the "symbol" key that onViewCreated requires.
         */
        fun newInstance(symbol: String) =
                PrivateDetailTabFragment().apply {
                    arguments = Bundle().apply {
                        putString("symbol", symbol)
                    }
                }
    }
}
