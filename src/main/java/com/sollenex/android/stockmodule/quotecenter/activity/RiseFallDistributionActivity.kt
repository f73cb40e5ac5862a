/*
 * Shows a pager of eleven price-change buckets, from limit down to limit up, where each page is a
 * fragment built for one bucket key. onCreate inflates the layout and then calls setupPager.
 * setupPager styles the tab indicator, adds a page-change tracker, attaches the adapter, links the
 * indicator and jumps to the tab passed in the intent. A tracking event carrying the tab title is
 * reported when the screen opens and on each page change.
 */
package com.sollenex.android.stockmodule.quotecenter.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.rensara.framework.utils.ext.bindView
import com.viewpagerindicator.TabPageIndicator
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.StockModuleBaseActivity
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.quotecenter.fragment.RiseFallDistributionItenFragment
import com.sollenex.android.stockmodule.util.TabIndicatorStyler
import com.sollenex.android.stockmodule.view.MultiPurposeViewPager

class RiseFallDistributionActivity : StockModuleBaseActivity() {

    private val indicator: TabPageIndicator by bindView(R.id.indicator)
    private val viewPager: MultiPurposeViewPager by bindView(R.id.view_pager)
    /**
     * titles and paramsKey are parallel arrays, so they must keep the same length and order.
     * getCount uses titles.size while getItem indexes paramsKey, so index 5 pairs the label "0%"
     * with the key "flat".
     */
    private val titles = arrayOf("跌停", "跌幅>7%", "跌幅5-7%", "跌幅3-5%", "跌幅0-3%", "0%", "涨幅0-3%", "涨幅3-5%", "涨幅5-7%", "涨幅>7%", "涨停")
    private val paramsKey = arrayOf("limit_down", "down_m7", "down_m5l7", "down_m3l5", "down_m0l3", "flat", "up_m0l3", "up_m3l5", "up_m5l7", "up_m7", "limit_up")
    private val fragments = arrayOfNulls<Fragment>(titles.size)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rise_fall_distribution)
        setupPager()
    }

    private fun setupPager() {
        resetActionBarBackground()
        setTitle("股票涨跌分布")

        TabIndicatorStyler.stylePageIndicator(indicator)

        viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                val event = TrackEvent(2800, 97)
                event.addProperty("tab", titles[position])
                event.addProperty("type", "涨跌分布")
                EventFacade.report(event)
            }
        })

        // The indicator builds its tabs from the pager's adapter, so the adapter is set before
        // setViewPager is called.
        viewPager.adapter = DistributionPagerAdapter(supportFragmentManager)
        indicator.setViewPager(viewPager)

        // 定位到传入的标签页
        val pos = intent.getIntExtra("pos", 0)
        // pos must lie in 0..10, because titles[pos] is indexed directly below with no range
        // check.
        viewPager.setCurrentItem(pos, true)
        // The opening event uses its own id and is reported here, because onPageSelected does not
        // fire when pos is 0, the pager's starting page.
        val event = TrackEvent(2800, 91)
        event.addProperty("tab", titles[pos])
        EventFacade.report(event)
    }

    inner class DistributionPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // FragmentPagerAdapter calls this only when it has no fragment yet for the position,
            // and passes that tab's bucket key.
            return RiseFallDistributionItenFragment.newInstance(paramsKey[position])
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
