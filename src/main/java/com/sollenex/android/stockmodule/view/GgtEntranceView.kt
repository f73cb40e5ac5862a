/*
 * Inflates a two-icon entrance panel. The first icon opens the north capital flow screen, and the
 * second opens the all-top-lists fragment for market GGT inside a single-fragment activity. Both
 * pass on the source string. Each also reports a track event with its own code, but only if a
 * market label is found for GGT and that source.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockSingleFragmentActivity
import com.sollenex.android.stockmodule.click.DebouncedClickListener
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterNorthCapitalFlowActivity
import com.sollenex.android.stockmodule.quotecenter.fragment.AllTopListFragment
import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache

/**
 * 沪深港通
 *
 */

class GgtEntranceView(context: Context, val source:String) : QuoteCenterModuleBaseView(context, false) {

    init {
        initInflater(context)
    }

    override fun createView(themeInflater: LayoutInflater, context: Context) {
        contentView = themeInflater.inflate(R.layout.quotes_center_ggt_entrance, null)
        contentView?.let {
            it.findViewById<View>(
                R.id.icon1
            )?.setOnClickListener (object : DebouncedClickListener(){
                override fun onSingleClick(v: View) {
                    QuoteCenterNorthCapitalFlowActivity.launch(context, source)
                    reportEntranceClick(192)
                }

            })
            it.findViewById<View>(R.id.icon2)?.setOnClickListener (object : DebouncedClickListener(){
                    override fun onSingleClick(v: View) {
                        val bundle = Bundle()
                        // Market GGT and the caller's source go in as fragment arguments, together
                        // with the screen title.
                        bundle.putString(AllTopListFragment.argMarketKey, "GGT")
                        bundle.putString(AllTopListFragment.argGgtSourceKey, source)

                        val intent: Intent = StockSingleFragmentActivity.createIntentWithTitle(
                            context,
                            AllTopListFragment::class.java, bundle, "AH股榜单"
                        )
                        // The new-task flag lets startActivity work when the context is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                        reportEntranceClick(193)
                    }
            })
        }
    }

    /**
     * Reports only when a label exists for GGT and this source; a null or empty label drops the
     * event, while the navigation has already happened.
     */
    private fun reportEntranceClick(code:Int) {
        val marketName = TopListCache.getMarketLabel("GGT", source)
        if (!TextUtils.isEmpty(marketName)) {
            val e = TrackEvent(2800, code)
            e.addProperty("type", marketName)
            EventFacade.report(e)
        }
    }
}
