/*
 * Shows a margin-trading summary inside a child chart fragment, and opens the full margin-trading
 * screen when the title is tapped. When the view is created, attachChartFragment first finds or
 * creates the chart fragment in fl_container. loadMarginTrading then requests the summary and
 * passes a non-empty result to that fragment through setBean, while errors are printed and shown
 * to the user. The order matters because the response goes to contentFragment, which stays null
 * until attachChartFragment has run.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.click.DebouncedClickListener
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment
import com.sollenex.android.stockmodule.model.FundMarginTradingBean
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterMarginTradingActivity

class MarginTradingFragment : ThemedFragment() {
    private var contentFragment: MarginTradingChartFragment? = null
    private val rlTitle by bindView<View>(R.id.rl_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_distribution_rong, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // attachChartFragment() creates and attaches the chart fragment and the title click. It must run
        // before loading so the response has a fragment to fill.
        attachChartFragment()
        loadMarginTrading()
    }

    fun attachChartFragment() {
        // Reuses a chart fragment that the child fragment manager restored, for example after a
        // configuration change, so that a second one is not added to the same container.
        val restored = childFragmentManager.findFragmentById(R.id.fl_container) as? MarginTradingChartFragment
        contentFragment = restored ?: MarginTradingChartFragment.newInstance(0, null)
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of it possibly being lost on restore.
        if (restored == null) childFragmentManager.beginTransaction()
            .add(R.id.fl_container, contentFragment!!)
            .commitAllowingStateLoss()
        // 设置标题点击跳转到融资融券页面
        rlTitle.setOnClickListener(object : DebouncedClickListener() {
            // Each accepted tap opens the margin-trading activity and reports a tracking event
            // tagged with this module.
            override fun onSingleClick(v: View?) {
                val intent = Intent(context, QuoteCenterMarginTradingActivity::class.java)
                context?.startActivity(intent)
                val event = TrackEvent(2800, 95)
                event.addProperty("module", "融资融券")
                EventFacade.report(event)
            }
        })
    }

    fun loadMarginTrading() {
        StockModuleManager.getInstance().getBasicApi().getMarginSummary(1, object : ResponseListener<FundMarginTradingBean> {
            override fun onResponse(response: FundMarginTradingBean?) {
                // A response that is null or has a null or empty item list is ignored, and the
                // chart keeps what it had.
                if (response != null && response.marginTradingItemList != null && response.marginTradingItemList.size > 0) {
                    contentFragment?.setBean(response)
                }
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                exception.printStackTrace()
                ErrorNotifier.showError(exception)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Sets an empty arguments bundle, since this fragment reads no arguments of its own.
         */
        fun newInstance(): MarginTradingFragment {
            val fragment = MarginTradingFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
