/*
 * Pairs a view contract that receives a list of TopListQuote with an abstract presenter tied to
 * that view type through BasePresenter's generic parameter.
 */
package com.sollenex.android.community.home.hot.toplist.contract

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.stockmodule.model.TopListQuote

class TopListContract {

    interface HotStockView : Viewer {
        fun showQuotes(quotes: ArrayList<TopListQuote>)
    }

    abstract class HotStockPresenter : BasePresenter<HotStockView>() {
        abstract fun loadHourlyQuotes()
        abstract fun loadQuotes()
    }
}
