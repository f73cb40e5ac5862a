/*
 * A stock detail sub-page that shows three fund panels: a survey, the top stock positions and the
 * top holders, each filled by its own request keyed on stockQuote.symbol. loadData, also reached
 * through refresh, sends all three requests, and each response updates only its own view. Picking
 * a date in a position panel's popup stores it in positionStockDate or positionHoldersDate and
 * reloads just that panel, so later refreshes keep asking for that date until reloadData sets both
 * back to 0. The nested scroll view receives the page's invisibility event and a bottom sheet
 * behaviour from outside.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage

import android.os.Bundle
import android.view.View
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.TabTitle
import com.sollenex.android.stockmodule.model.F10fundPositionHolderModel
import com.sollenex.android.stockmodule.model.F10fundPositionStockModel
import com.sollenex.android.stockmodule.model.F10fundSurveyModel
import com.sollenex.android.stockmodule.stockdetail.StockFundSurveyActivity
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailBasePage
import com.sollenex.android.stockmodule.stockdetail.view.F10FundPositionView
import com.sollenex.android.stockmodule.stockdetail.view.F10FundSurveyView
import com.sollenex.community.bottomSheet.SNBBottomSheetBehavior
import com.sollenex.community.bottomSheet.SNBNestedScrollView
import com.sollenex.temp.stock.StockQuote

class MeansInfoPage : StockDetailBasePage() {
    private val survey        : F10FundSurveyView by bindView(R.id.survey)
    private val positionStock : F10FundPositionView by bindView(R.id.position_stock)
    private val positionHolders : F10FundPositionView by bindView(R.id.position_holders)
    private val scrollView : SNBNestedScrollView by bindView(R.id.nested_scroll_view)
    /**
     * Date sent with the top-stocks request; it starts at 0, changes when a popup date is picked,
     * and goes back to 0 only in reloadData.
     */
    private var positionStockDate : Long = 0
    private var positionHoldersDate : Long = 0

    companion object {
        /**
         * The quote is stored under "quote" and the tab title's value under "title"; these are the
         * only arguments this factory sets.
         */
        fun newInstance(quote:StockQuote,tabTitle: TabTitle) : MeansInfoPage{
            val fragment = MeansInfoPage()
            val bundle = Bundle()
            bundle.putParcelable("quote", quote)
            bundle.putString("title", tabTitle.value)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * refresh keeps any dates already picked, unlike reloadData.
     */
    override fun refresh() {
        loadData()
    }

    /**
     * Both dates are cleared before loading, so the next two position requests send 0 instead of
     * an earlier popup choice.
     */
    fun reloadData() {
        positionStockDate = 0
        positionHoldersDate = 0
        loadData()
    }

    override fun getLayoutId() = R.layout.stock_detail_means_info_view

    /**
     * Headers are bound before any data arrives. Each popup click stores its date first and then
     * reloads only its own panel, so the survey and the other panel are not requested again.
     */
    override fun initView() {
        positionStock.bindStockHeaders()
        positionHolders.bindHolderHeaders()
        positionStock.setPopItemClickLinistener { date: Long ->
            positionStockDate = date
            loadPositionStock()
        }

        positionHolders.setPopItemClickLinistener { date: Long ->
            positionHoldersDate = date
            loadPositionHolders()
        }
    }

    override fun loadData() {
        loadSurvey()
    }

    /**
     * The three requests are independent and their responses may arrive in any order, because each
     * callback writes only to its own view.
     */
    private fun loadSurvey() {
        StockClientManager.instance().getBasicApi().getFundIntro(stockQuote.symbol, SurveyListener(this))
        loadPositionStock()
        loadPositionHolders()

    }

    private fun loadPositionHolders() {
        StockClientManager.instance()
                .basicApi
                .getFundTopHolders(stockQuote.symbol, positionHoldersDate,
                        object : HostBoundListener<F10fundPositionHolderModel>(this@MeansInfoPage) {
                            override fun onResponse(response: F10fundPositionHolderModel) {
                                positionHolders.bindHolderData(response)
                            }

                            // Failures are only logged, so the panel keeps whatever it showed
                            // before.
                            override fun onErrorResponse(error: SNBFClientException) {
                                LogManager.d(error.toString())
                            }
                        })
    }

    private fun loadPositionStock() {
        StockClientManager.instance()
                .basicApi
                .getFundTopStocks(stockQuote.symbol, positionStockDate,
                        object : HostBoundListener<F10fundPositionStockModel>(this@MeansInfoPage) {
                            override fun onResponse(response: F10fundPositionStockModel) {
                                positionStock.bindStockData(response)
                            }

                            override fun onErrorResponse(error: SNBFClientException) {
                                LogManager.d(error.toString())
                            }
                        })
    }

    override fun dispatchInvisible(){
        super.dispatchInvisible()
        scrollView?.let {
            it.onPageInvisible()
        }
    }

    fun attachBottomSheet(bottomSheetBehavior: SNBBottomSheetBehavior<View>) {
        scrollView?.let {
            it.setBottomSheetBehavior(bottomSheetBehavior)
        }
    }

    /**
     * Only resets the scroll position to the top; no data is loaded here.
     */
    override fun loadContent() {
        scrollView.scrollTo(0, 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Declared inner so the callbacks can reach survey, context and stockQuote of the page.
     */
    inner class SurveyListener(liveness: Liveness) : HostBoundListener<F10fundSurveyModel>(liveness) {
        override fun onResponse(response: F10fundSurveyModel) {
            survey!!.setData(response)
            // The click listener is replaced on every response, so a click opens the activity with
            // the latest survey; context is checked because it can be null when the click happens.
            survey!!.setListener({
                if (context != null)
                    StockFundSurveyActivity.start(context!!, stockQuote.name, response)
            })
        }

        /**
         * Survey errors are dropped without logging, unlike the two position requests.
         */
        override fun onErrorResponse(error: SNBFClientException) {

        }
    }
}
