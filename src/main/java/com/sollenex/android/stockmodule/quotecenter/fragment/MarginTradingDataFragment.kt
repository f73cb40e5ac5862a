/*
 * Shows one margin-trading ranking card: a title, a date label and up to four tab pages placed in
 * one child container. The "MarginTradingType" argument picks the title and which fragment class
 * and category each tab page uses. Only the first page is built with the view; the others are
 * built the first time their tab is chosen, then hidden and shown on later switches.
 * currentFragment tracks the visible page, which the hide before each switch and reloadVisibleTab
 * both use. Tapping the title opens the detail list for the same type and the last chosen tab.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.commonui.widget.IndicatorTabLayout
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.quotecenter.activity.MarginStockDataDetailListActivity
import com.sollenex.android.stockmodule.quotecenter.extension.setThrottledClickListener
import com.sollenex.android.stockmodule.util.TabIndicatorStyler

/**
 * Create it through newInstance: without the type argument, no title is set and no first page is
 * added.
 */
class MarginTradingDataFragment : DeferredFragment() {
    private var rootView: View? = null
    private var titleLayout: RelativeLayout? = null
    private var timeView: TextView? = null
    private var titleView: TextView? = null
    private var stockReplaceLayout: FrameLayout? = null
    private var tabLayout: IndicatorTabLayout? = null
    private var firstTabFragment: BaseMarginStockFragment? = null
    private var secondTabFragment: BaseMarginStockFragment? = null
    private var thirdTabFragment: BaseMarginStockFragment? = null
    private var fourthTabFragment: BaseMarginStockFragment? = null
    private var currentFragment: BaseMarginStockFragment? = null
    private var tabIndex = 0
    /**
     * This default holds only until initView, which replaces it with the argument, or with an
     * empty string if none was given.
     */
    private var marginTradingType = "MarginTradingPersonal"

    /**
     * Only the first page built in initView gets this listener, so the date label follows that
     * page alone.
     */
    private var timeListener = object : BaseMarginStockFragment.OnDateChangeListener {
        override fun onDateChanged(time: String) {
            timeView?.text = time
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(R.layout.fragment_margin_trading_data_item, container, false)
        // initView must run first: the listeners set next are attached through titleLayout and
        // tabLayout, which would still be null and attach nothing.
        initView(rootView!!)
        itemOnclickListener()
        return rootView
    }

    private fun initView(view: View) {
        marginTradingType = arguments?.getString("MarginTradingType") ?: ""
        titleLayout = view.findViewById(R.id.rl_title)
        timeView = view.findViewById(R.id.tv_time)//时间
        titleView = view.findViewById(R.id.tv_title)//标题
        stockReplaceLayout = view.findViewById(R.id.rl_stock_replace)
        // Header plus five rows: at a density of 2, 40dp gives 80px and 50dp gives 100px, so the
        // height is 80 + 1 + (100 + 1) * 5 = 586px.
        stockReplaceLayout?.minimumHeight = (ChartUtils.dpToPx(context, 40.0f) + 1f + (ChartUtils.dpToPx(context, 50.0f) + 1f) * 5).toInt()
        tabLayout = view.findViewById(R.id.indicatorTabLayout)
        TabIndicatorStyler.styleTabLayout(tabLayout)
        // Tab fragments left from an earlier view or restored from saved state are removed, so the
        // tabs start again from the first one.
        val oldTabFragments = childFragmentManager.fragments.filter { it.id == R.id.rl_stock_replace }
        if (oldTabFragments.isNotEmpty()) {
            val transaction = childFragmentManager.beginTransaction()
            oldTabFragments.forEach { transaction.remove(it) }
            transaction.commit()
        }
        // Cleared so each tab is built again, through the lazy path in the tab listener, against
        // the new container.
        firstTabFragment = null
        secondTabFragment = null
        thirdTabFragment = null
        fourthTabFragment = null
        currentFragment = null

        // An unknown type leaves firstTabFragment null, so addTabFragment adds nothing and no page
        // shows until a tab is chosen.
        when (marginTradingType) {
            "MarginTradingPersonal" -> {
                titleView?.text = "个股两融数据榜"
                firstTabFragment = MarginStockFragment2.newInstance(0, 5)
                firstTabFragment?.addDisposable(timeListener)
            }
            "MarginTradingConcept" -> {
                titleView?.text = "概念两融数据榜"
                firstTabFragment =
                    MarginStockFragment.newInstance(0, "concept", 5)
                firstTabFragment?.addDisposable(timeListener)
            }
            "MarginTradingIndustry" -> {
                titleView?.text = "行业两融数据榜"
                firstTabFragment =
                    MarginStockFragment.newInstance(0, "industry", 5)
                firstTabFragment?.addDisposable(timeListener)
            }
            else -> {}
        }
        addTabFragment(firstTabFragment)
    }

    private fun itemOnclickListener() {
        titleLayout?.setThrottledClickListener {
            context?.let {
                // tabIndex stays 0 until the user picks another tab.
                MarginStockDataDetailListActivity.startByType(it, marginTradingType, tabIndex)
            }
        }
        tabLayout?.setOnTabChangeListener(object : IndicatorTabLayout.OnTabChangeListener {
            override fun onTabSelected(tabName: String?, tabIndex: Int) {
                this@MarginTradingDataFragment.tabIndex = tabIndex
                // The visible page is hidden before the chosen one is shown. Choosing the same tab
                // again hides and then shows it in two separate commits.
                hideTabFragment()
                when (tabIndex) {
                    0 -> {
                        // Tab 0 is usually already built in initView. It is built here only when
                        // the type was unknown, through the fallback branch of createTabFragment.
                        if (firstTabFragment == null) {
                            firstTabFragment = createTabFragment(tabIndex)
                            addTabFragment(firstTabFragment)
                        } else {
                            showTabFragment(firstTabFragment)
                        }
                    }

                    1 -> {
                        if (secondTabFragment == null) {
                            secondTabFragment = createTabFragment(tabIndex)
                            addTabFragment(secondTabFragment)
                        } else {
                            showTabFragment(secondTabFragment)
                        }
                    }

                    2 -> {
                        if (thirdTabFragment == null) {
                            thirdTabFragment = createTabFragment(tabIndex)
                            addTabFragment(thirdTabFragment)
                        } else {
                            showTabFragment(thirdTabFragment)
                        }
                    }

                    3 -> {
                        if (fourthTabFragment == null) {
                            fourthTabFragment = createTabFragment(tabIndex)
                            addTabFragment(fourthTabFragment)
                        } else {
                            showTabFragment(fourthTabFragment)
                        }
                    }

                }
            }
        })
    }

    fun reloadVisibleTab() {

        // Reloads only the visible page. Before any page is added, currentFragment is null and
        // nothing happens.
        this.runWhenReady {
            currentFragment?.reloadData()
        }
    }


    /**
     * Pages built here are not given timeListener, so switching to them leaves the date label
     * unchanged.
     */
    private fun createTabFragment(position: Int): BaseMarginStockFragment {
        val rankFragment: BaseMarginStockFragment
        when (marginTradingType) {
            "MarginTradingPersonal" -> {
                rankFragment = MarginStockFragment2.newInstance(position, 5)
            }
            "MarginTradingConcept" -> {
                rankFragment =
                    MarginStockFragment.newInstance(position, "concept", 5)
            }

            "MarginTradingIndustry" -> {
                rankFragment =
                    MarginStockFragment.newInstance(position, "industry", 5)
            }
            else -> {
                // Fallback for unknown types: unlike the other branches, it is built without
                // newInstance, so no position or row count is passed.
                rankFragment = MarginStockFragment2()
            }
        }
        return rankFragment
    }

    private fun addTabFragment(tabFragment: BaseMarginStockFragment?) {
        if (tabFragment != null) {
            // The commit runs later, but currentFragment changes at once, so a hide that follows
            // right away already targets this page.
            childFragmentManager
                .beginTransaction()
                .add(R.id.rl_stock_replace, tabFragment)
                .show(tabFragment)
                .commit()
            currentFragment = tabFragment
        }
    }

    private fun showTabFragment(tabFragment: BaseMarginStockFragment?) {
        if (tabFragment != null) {
            childFragmentManager
                .beginTransaction()
                .show(tabFragment)
                .commit()
            currentFragment = tabFragment
        }
    }

    private fun hideTabFragment() {
        if (currentFragment != null) {
            childFragmentManager
                .beginTransaction()
                .hide(currentFragment!!)
                .commit()
        }
    }

    /**
     * The tab fields are not cleared here; initView resets them when the next view is created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * typeStr is expected to be "MarginTradingPersonal", "MarginTradingConcept" or
         * "MarginTradingIndustry"; only these three match the branches in initView and
         * createTabFragment.
         */
        fun newInstance(typeStr: String): MarginTradingDataFragment {
            val marginTradingDataFragment = MarginTradingDataFragment()
            val bundle = Bundle()
            bundle.putString("MarginTradingType", typeStr)
            marginTradingDataFragment.arguments = bundle
            return marginTradingDataFragment
        }
    }
}
