/*
 * Builds the US-market entrance grid: AppRouter.isXueyingApp picks one of two layouts, then each
 * entry gets a click handler that starts an activity or opens a route or web page. Most handlers
 * also report a TrackEvent. The two layouts differ only in which id opens margin trading and in
 * whether that click is tracked. Every other handler is shared, so both layouts must contain those
 * ids.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockSingleFragmentActivity
import com.sollenex.android.stockmodule.click.DebouncedClickListener
import com.sollenex.android.stockmodule.fund.index.IndexEvaluateActivity
import com.sollenex.android.stockmodule.quotecenter.activity.MarginTradingListActivity
import com.sollenex.android.stockmodule.quotecenter.fragment.USExtHoursFragment
import com.sollenex.android.stockmodule.quotecenter.stockselector.StockSelectorListActivity
import com.sollenex.android.stockmodule.util.AppRouter

/**
 * 行情中心-美股模块
 */
class QuoteCenterUSEntranceView(context: Context) : QuoteCenterModuleBaseView(context) {

    override fun createView(themeInflater: LayoutInflater, context: Context) {
        // Picks which id gets the margin-trading handler: entrance_margin here, entrance_topic
        // otherwise; both start MarginTradingListActivity with area US.
        if (AppRouter.isXueyingApp()) {
            rootView = themeInflater.inflate(R.layout.quotes_center_us_entrance_xueying, null)
            // The !! lookups throw if the inflated layout lacks the id.
            rootView.findViewById<View>(R.id.entrance_margin)!!.setOnClickListener(object: DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    val intent = Intent(context, MarginTradingListActivity::class.java)
                    intent.putExtra("EXTRA_EXCHANGE_AREA", "US")
                    context.startActivity(intent)
                }
            })
        } else {
            rootView = themeInflater.inflate(R.layout.quotes_center_us_entrance, null)
            // 融券
            rootView.findViewById<View>(R.id.entrance_topic)!!.setOnClickListener(object: DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    val intent = Intent(context, MarginTradingListActivity::class.java)
                    intent.putExtra("EXTRA_EXCHANGE_AREA", "US")
                    context.startActivity(intent)

                    // Only this layout's margin entry reports a click event.
                    val event = TrackEvent(2800, 72)
                    event.addProperty("type", "美股")
                    EventFacade.report(event)
                }
            })
        }

        // 选股器
        rootView.findViewById<View>(R.id.entrance_stock_selector)!!.setOnClickListener(object: DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                // The selector opens with category us.
                StockSelectorListActivity.launchWithCategory(context, "us")
                trackUsSelection("us")
            }
        })

        // 榜单
        rootView.findViewById<View>(R.id.entrance_rank)!!.setOnClickListener(object: DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                // Opens USExtHoursFragment in a single-fragment activity with no title.
                val intent = StockSingleFragmentActivity.createIntent(context, USExtHoursFragment::class.java)
                context.startActivity(intent)
                EventFacade.report(TrackEvent(2800, 43))
            }
        })

        // 指数估值
        rootView.findViewById<View>(R.id.stock_index)?.setOnClickListener(object: DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                val intent = Intent(rootView.context, IndexEvaluateActivity::class.java)
                rootView.context.startActivity(intent)
                val event = TrackEvent(2810, 27)
                event.addProperty("name", "指数估值")
                EventFacade.report(event)
            }
        })

        // 开户
        rootView.findViewById<View>(R.id.entrance_kaihu)!!.setOnClickListener(object: DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                // For isXueyingApp: with a config that is not realtime, delayed opens
                // /account_login, quote-enabled opens a fixed web page, and otherwise nothing
                // opens; a null or realtime config opens another fixed page. Other apps always
                // open a third page.
                if (AppRouter.isXueyingApp()) {
                    if (AppRouter.getAppConfig() != null && !AppRouter.getAppConfig()!!.isRealtime()){
                        if (AppRouter.getAppConfig() != null && AppRouter.getAppConfig()!!.isDelayed()){
                            DefaultUrlOpener.open(context,"/account_login")
                        }else if(AppRouter.getAppConfig() != null && AppRouter.getAppConfig()!!.isQuoteEnabled(context)){
                            DefaultUrlOpener.open(
                                context,
                                "https://broker.example/ib-account-open/open-result?r=30025002&utm_term=meigukh&utm_campaign=kh&utm_medium=gdw&utm_source=app")
                        }
                        
                    }else{
                        DefaultUrlOpener.open(context,
                             "https://broker.example/help/detail/m-stock/market")
                    }
                } else {
                    DefaultUrlOpener.open(context,
                        "https://broker.example/activity/open?r=30024001&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=app&utm_term=hangqingmgkh")
                }

                // Reported on every click, even when the Xueying branch opens nothing.
                EventFacade.report(TrackEvent(2800, 44))
            }
        })
    }

    /**
     * The event's type property is always 美股.
     */
    private fun trackUsSelection(area: String) {
        val event = TrackEvent(2800, 47)
        event.addProperty("type", "美股")
        EventFacade.report(event)
    }
}
