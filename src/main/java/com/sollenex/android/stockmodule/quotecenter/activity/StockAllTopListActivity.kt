/*
 * Shows a swipeable list of ranking boards for one market, with one ViewPager page per board type
 * code taken from the launching Intent. Each type code keys both the page title (through
 * TopListCache) and a cached fragment in the fragments map. The adapter creates, reuses, forgets
 * and repositions fragments through that map, and the selection and refresh paths find the current
 * fragment via typeArray[currentItem]. A local settings broadcast refills typeArray in place and
 * then notifies the adapter and the indicator, so the map, titles and pages stay in step. onPause
 * writes the selected page and the inner GGT tab into TopListCache maps.
 */
package com.sollenex.android.stockmodule.quotecenter.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder
import com.sollenex.android.commonui.magicindicator.TitleViewBuilder
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.theme2.StatusBarUtil2
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.StockModuleBaseActivity
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.TopListBean
import com.sollenex.android.stockmodule.quotecenter.fragment.GgtPageFragment
import com.sollenex.android.stockmodule.quotecenter.fragment.AllTopListFragment
import com.sollenex.android.stockmodule.quotecenter.fragment.TopListFragment
import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache
import com.sollenex.android.stockmodule.view.MultiPurposeViewPager
import com.rensara.framework.log.debug.LogManager

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ScheduledThreadPoolExecutor

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

import rx.android.content.ContentObservable
import rx.functions.Action1

/**
 * Needs the KEY_MARKET, KEY_GGTSOURCE and KEY_TYPE_ARRAY extras, because readIntentExtras unwraps
 * them with !!. Launching without them throws during onCreate, so use start(), which supplies all
 * of them.
 */
class StockAllTopListActivity : StockModuleBaseActivity() {

    companion object {
        val KEY_MARKET = "KEY_MARKET"
        val KEY_TYPE_ARRAY = "KEY_TYPE_ARRAY"
        val KEY_CURRENT_INDEX = "KEY_CURRENT_INDEX"
        val KEY_GGTSOURCE = "KEY_GGTSOURCE"
        val KEY_GGT_INDEX = "KEY_GGT_INDEX"

        /**
         * Puts every extra this screen reads. currentIndex here becomes the first page shown, not
         * the field of the same name.
         */
        fun start(context: Context, market: String, typeArray: ArrayList<String>, currentIndex: Int, index: Int, source: String) {
            val intent = Intent(context, StockAllTopListActivity::class.java)
            intent.putExtra(KEY_MARKET, market)
            intent.putExtra(KEY_CURRENT_INDEX, currentIndex)
            intent.putStringArrayListExtra(KEY_TYPE_ARRAY, typeArray)
            intent.putExtra(KEY_GGTSOURCE, source)
            intent.putExtra(KEY_GGT_INDEX, index)
            context.startActivity(intent)
        }
    }

    /**
     * This default holds only until readIntentExtras replaces it with the required extra.
     */
    private var market: String = "CN"
    private var ggtSource = ""
    /**
     * Ordered board type codes, where pager position i shows typeArray[i]. reloadTopList refills
     * this same list object, so the adapter and the title builder see the new contents.
     */
    private var typeArray = arrayListOf<String>()
    private var tabTitles = arrayListOf<String>()
    /**
     * Maps a type code to its fragment. A key with a null value means the page was destroyed while
     * its type is still listed, so getItem builds a new fragment for it.
     */
    private val fragments = HashMap<String, Fragment?>()
    /**
     * Copy of the pager's offscreen limit. isNearCurrent uses it to decide which destroyed pages
     * may be forgotten.
     */
    private var offscreenLimit = 1
    /**
     * Despite its name, this holds the last ViewPager scroll state set in
     * onPageScrollStateChanged, where 0 means idle.
     */
    private var currentIndex = 0
    private var initialPage = 0
    private var pagerAdapter: FragmentPagerAdapter? = null
    private var viewPager: MultiPurposeViewPager? = null
    private var fundTypeExplain: TextView? = null
    private var bottomView: View? = null
    private var indicator: MagicIndicator? = null
    private var refreshIcon: ImageView? = null
    private var refreshAnimator: ObjectAnimator? = null
    private var scheduler: ScheduledThreadPoolExecutor? = null
    private val refreshPeriod = 5L
    /**
     * Set by stopRefreshAnimation and read on each animation repeat, so the spin stops at the end
     * of a full turn rather than partway through one.
     */
    private var refreshStopRequested = false
    /**
     * Starts as "0" and then follows the FUND type the user selects. getItem shows the intro for
     * page 0 only while this value is still "0".
     */
    private var initialTab: String = "0"

    private val refreshTask = Runnable {
        runOnUiThread {
            startRefreshAnimation()
            refreshCurrentFragment()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_stock_all_top_list)
        // Order matters here. The extras must be read first because the adapter and the titles
        // read typeArray. The pager must exist before initViews so the indicator can bind to it
        // and setCurrentItem has an adapter.
        readIntentExtras()
        initViewPager()
        initViews()
        registerSettingReceiver()
    }

    private fun registerSettingReceiver() {
        addSubscription(
                ContentObservable.fromLocalBroadcast(this, IntentFilter("com.sollenex.android.action_QUOTE_CENTER_TOP_LIST_SETTING_MODIFY")).subscribe(Action1<Intent?>{ intent ->
                    val category = intent?.getStringExtra("KEY_CATEGORY")
                    // Reloads only when the broadcast category equals this market's key or the
                    // combined "cn,hk,us" category. A missing category does nothing.
                    if ((category != null && category == TopListCache.getMarketKey(market)) || (category != null && category == "cn,hk,us")) {
                        reloadTopList()
                    }
        }))
    }

    private fun readIntentExtras() {
        // The !! calls make missing extras fail here, at startup, rather than later inside the
        // adapter.
        market = intent.getStringExtra(StockAllTopListActivity.KEY_MARKET)!!
        ggtSource = intent.getStringExtra(StockAllTopListActivity.KEY_GGTSOURCE)!!
        initialPage = intent.getIntExtra(StockAllTopListActivity.KEY_CURRENT_INDEX, 0)
        typeArray = intent.getStringArrayListExtra(StockAllTopListActivity.KEY_TYPE_ARRAY)!!
        rebuildTabTitles()
    }

    private fun rebuildTabTitles() {
        // Clears and then refills the titles so they stay index-aligned with typeArray; for
        // example, [a,b] becomes [name(a),name(b)].
        tabTitles.clear()
        for (type in typeArray) {
            tabTitles.add(TopListCache.getIndicatorName(type))
        }
    }

    private fun initViews() {
        // initTitleBar must run before the refreshIcon listener below is set, because it assigns
        // refreshIcon.
        initTitleBar()
        initMagicIndicator()
        fundTypeExplain = findViewById(R.id.fund_type_explain)
        indicator = findViewById(R.id.indicator)
        viewPager?.setCurrentItem(initialPage)
        // Only FUND turns on page scrolling in the custom pager.
        if (TextUtils.equals(market, "FUND")) {
            viewPager?.setPageCanScroll(true)
        } else {
            viewPager?.setPageCanScroll(false)
        }
        val settingV: View = findViewById<View>(R.id.to_setting)!!
        val shadow: View = findViewById<View>(R.id.shadow)!!
        // The GGT, FUND and KCB markets hide the settings entry and its shadow, while all other
        // markets show them.
        when (market) {
            "GGT",
            "FUND",
            "KCB" -> {
                settingV.visibility = View.GONE
                shadow.visibility = View.GONE
                bottomView?.visibility = View.GONE
            }
            else -> {
                settingV.visibility = View.VISIBLE
                shadow.visibility = View.VISIBLE
                bottomView?.visibility = View.VISIBLE
            }
        }
        findViewById<View>(R.id.to_setting)?.setOnClickListener { openTopListSetting() }
        if ("GGT" == market) {
            findViewById<View>(R.id.to_setting)?.visibility = View.GONE
            findViewById<View>(R.id.shadow)?.visibility = View.GONE
        }
        // This listener replaces the plain one set in initTitleBar. It adds the spin animation and
        // a tracking event to the refresh.
        refreshIcon?.setOnClickListener {
            startRefreshAnimation()
            refreshCurrentFragment()
            val event1105TrackEvent = TrackEvent(2800, 80)
            event1105TrackEvent.addProperty("tab", TopListCache.getMarketLabel(market, ggtSource))
            EventFacade.report(event1105TrackEvent)
        }
    }

    private fun initMagicIndicator() {
        indicator = findViewById(R.id.indicator)
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context?, i: Int): IPagerTitleView {
                // GGT titles get no padding because the navigator runs in adjust mode for GGT,
                // while other markets get 10 dp.
                val padding = if ("GGT" == market) {
                    0
                } else {
                    DisplayUtils.dipToPxFloat(10f).toInt()
                }
                return TitleViewBuilder.create(context)
                        .setIndex(i)
                        .setViewPager(viewPager)
                        .setText(tabTitles[i])
                        .setTextSize(15)
                        .setNormalColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
                        .setSelectedColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context))
                        .setPadding(padding, padding).build()
            }

            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                return LinePagerIndicatorBuilder
                        .create(context)
                        .setLineWidth(DisplayUtils.dipToPxFloat(8f).toInt())
                        .setLineHeight(DisplayUtils.dipToPxFloat(3f).toInt())
                        .setRoundRadius(100f)
                        .setYOffset(DisplayUtils.dipToPxFloat(6f).toInt().toFloat())
                        .setColors(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context)).setMode(2).build()
            }
        }
        // Adjust mode is enabled only for GGT, which also removes the indicator's left inset.
        val adjustMode = "GGT" == market
        commonNavigator.isAdjustMode = adjustMode
        if (adjustMode) {
            indicator?.setPadding(0, 0, 0, 0)
        } else {
            indicator?.setPadding(DisplayUtils.getAppDimenPixelSize(R.dimen.quote_center_padding), 0, 0, 0)
        }
        indicator?.navigator = commonNavigator
        // Links the indicator to the pager's scroll and selection events so the underline follows
        // page changes.
        ViewPagerHelper.bind(indicator, viewPager)
    }

    private fun initTitleBar() {
        //market 市场 code
        val title = findViewById<TextView>(R.id.action_title)!!
        title.text = TopListCache.getBoardTitle(market)
        findViewById<View>(R.id.action_back)!!.setOnClickListener{ finish() }
        refreshIcon = findViewById(R.id.action_refresh)
        // Later overwritten by the listener that initViews sets on the same icon.
        refreshIcon?.setOnClickListener { refreshCurrentFragment() }
    }

    override fun applyStatusBarStyle(lightStatusBar: Boolean, fitWindow: Boolean) {
        // Below Lollipop the content color is transparent; otherwise it takes the theme background
        // color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil2.setColorForContent(this, Color.TRANSPARENT, lightStatusBar, fitWindow)
        } else {
            StatusBarUtil2.setColorForContent(this, ResourceUtil.getThemeColor(R.attr.attr_bg_color, this), lightStatusBar, fitWindow)
        }
    }

    private fun reloadTopList() {
        // Uses the saved order if there is one and falls back to the default order. If both are
        // null it returns and changes nothing.
        val topLists = TopListCache.getSortedMarketList(market) ?: TopListCache.getSortedDefaultList(market) ?: return
        typeArray.clear()
        topLists.mapTo(typeArray) { it.type }
        // Stale fragments must be dropped before notifyDataSetChanged. That way getItemPosition
        // returns POSITION_NONE for them, and the pager removes their pages.
        removeStaleFragments()
        rebuildTabTitles()
        pagerAdapter?.notifyDataSetChanged()
        indicator?.navigator?.notifyDataSetChanged()
    }

    private fun removeStaleFragments() {
        // Uses the iterator's remove so entries can be dropped while iterating the HashMap without
        // a ConcurrentModificationException.
        val iterator = fragments.iterator()
        while (iterator.hasNext()) {
            if (typeArray.indexOf(iterator.next().key) < 0) {
                iterator.remove()
            }
        }
    }

    private fun refreshCurrentFragment() {
        // Requires a non-empty typeArray, since indexing by currentItem throws otherwise.
        viewPager?.let {
            val key = typeArray[it.currentItem]
            refreshFragment(key)
        }
    }

    private fun refreshFragment(key: String) {
        // Each fragment class has its own reload call. A null entry or an unknown type is ignored,
        // so a destroyed page is not refreshed.
        val fragment = fragments[key]
        if (fragment is TopListFragment) {
            fragment.refresh()
        } else if (fragment is AllTopListFragment) {
            fragment.reloadFromFirstPage()
        } else if (fragment is GgtPageFragment) {
            fragment.refreshCurrentPage()
        }
    }

    private fun startRefreshAnimation() {
        refreshStopRequested = false
        // The animator is built once and reused. Calling start() on a running animator begins
        // again from 0 degrees.
        if (refreshAnimator == null) {
            refreshAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0f, 360f)
            refreshAnimator?.duration = 500
            refreshAnimator?.repeatMode = ValueAnimator.RESTART
            // One play plus 20 repeats of 500 ms each gives at most 10.5 s of spinning if
            // stopRefreshAnimation is never called.
            refreshAnimator?.repeatCount = 20
            refreshAnimator?.interpolator = LinearInterpolator()
            refreshAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {
                    // Cancels at the repeat boundary, so the icon rests at a full turn.
                    if (refreshStopRequested) {
                        refreshAnimator?.cancel()
                    }
                }

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}
            })
        }
        refreshAnimator?.start()
    }

    fun stopRefreshAnimation() {
        // Does not stop the spin at once. The listener cancels at the next repeat, up to 500 ms
        // later.
        refreshStopRequested = true
    }

    override fun onResume() {
        super.onResume()
        trackPageView()
    }

    private fun trackPageView() {
        // Tracking failures are logged so that they cannot break onResume.
        try {
            val event1105TrackEvent = TrackEvent(2800, 123)
            event1105TrackEvent.addProperty("type", TopListCache.getMarketLabel(market, ggtSource))
            EventFacade.report(event1105TrackEvent)
        } catch (e: Exception) {
            LogManager.error(e)
        }
    }

    private fun currentTabIndex(): Int {
        // Returns the inner tab of a GGT page, or 0 for other fragment types or when there is no
        // pager.
        viewPager?.let {
            val key = typeArray[it.currentItem]
            val fragment = fragments[key]
            if (fragment is GgtPageFragment) {
                return fragment.getCurrentTabIndex()
            }
        }
        return 0
    }

    private fun currentTypeCode(): Int {
        // Maps the pager position, not the type code, to a number from 1 to 4. Position 2 gives 3,
        // while position 4 or above, or no pager, gives 1. These are the same numbers
        // createFragment passes for hgt, sgt, ggth and ggts.
        val current = viewPager?.currentItem
        return when (current) {
            0 -> 1
            1 -> 2
            2 -> 3
            3 -> 4
            else -> 1
        }
    }

    override fun onPause() {
        super.onPause()
        // Saves the outer page under a market-plus-source key. It saves the inner GGT tab under a
        // key built from the source and currentTypeCode.
        TopListCache.tabIndexMap[TopListCache.buildMarketKey(market, ggtSource)] = viewPager?.currentItem ?: 0
        TopListCache.categoryIndexMap[TopListCache.appendIndex(ggtSource, currentTypeCode())] = currentTabIndex()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the animator from driving refreshIcon after the screen is destroyed and drops the
        // reference to it.
        refreshAnimator?.cancel()
        refreshAnimator = null
        scheduler?.shutdownNow()
        scheduler = null
    }

    private fun openTopListSetting() {
        QuoteCenterTopListSettingActivity.start(this, TopListCache.getMarketKey(market))
        val event1105TrackEvent = TrackEvent(2800, 117)
        event1105TrackEvent.addProperty("type", TopListCache.getMarketLabel(market, ggtSource))
        event1105TrackEvent.addProperty("source", "2")
        EventFacade.report(event1105TrackEvent)
    }

    private fun isNearCurrent(key: String): Boolean {
        // Returns true when the key is still listed and within the offscreen window. With current
        // page 2 and a limit of 1, index 3 gives |2-3| = 1, which is true, while index 0 gives 2,
        // which is false.
        return typeArray.contains(key) && Math.abs((viewPager?.currentItem
                ?: 0) - typeArray.indexOf(key)) <= offscreenLimit
    }

    private fun initViewPager() {
        pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // GGT types hgt, sgt, ggth and ggts get a GgtPageFragment with codes 1 to 4. The type
            // "ah" gets an AllTopListFragment in every market, and every other type gets a
            // TopListFragment.
            fun createFragment(market: String, type: String, position: Int): Fragment {
                var fragment: Fragment
                if ("GGT" == market) {
                    fragment = when (type) {
                        "hgt" -> {
                            GgtPageFragment.newInstance(1, ggtSource, 0, false)
                        }
                        "sgt" -> {
                            GgtPageFragment.newInstance(2, ggtSource, 0, false)
                        }
                        "ggth" -> {
                            GgtPageFragment.newInstance(3, ggtSource, 0, false)
                        }
                        "ggts" -> {
                            GgtPageFragment.newInstance(4, ggtSource, 0, false)
                        }
                        "ah" -> {
                            AllTopListFragment.newInstance(market, ggtSource)
                        }
                        else -> {
                            TopListFragment.newInstance(market, type, ggtSource)
                        }
                    }
                } else {
                    fragment = if ("ah" == type) {
                        AllTopListFragment.newInstance(market, ggtSource)
                    } else {
                        TopListFragment.newInstance(market, type, ggtSource)
                    }
                }
                return fragment
            }

            override fun getItem(position: Int): Fragment {
                // Builds a fragment only when the type is absent or destroyItem has nulled its
                // entry; otherwise it returns the cached fragment. The intro-text handling
                // therefore runs only when a fragment is created.
                if (!fragments.containsKey(typeArray[position]) || fragments[typeArray[position]] == null) {
                    fragments[typeArray[position]] = createFragment(market, typeArray[position], position)
                    if ("FUND" == market) {
                        // For FUND, shows the intro for the first type only while no other tab has
                        // been selected. Non-FUND markets hide the intro.
                        if (position == 0 && TextUtils.equals(initialTab, "0")) {
                            setIntroText(fundTypeExplain, typeArray[0])
                            fundTypeExplain?.visibility = View.VISIBLE
                        }
                    } else {
                        fundTypeExplain?.visibility = View.GONE
                    }
                }
                return fragments[typeArray[position]]!!
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // FragmentPagerAdapter can reattach a fragment it finds in the FragmentManager
                // without calling getItem, for example after recreation. Storing it here keeps the
                // refresh and lookup paths pointing at the live instance.
                val fragment = super.instantiateItem(container, position)
                if (fragment is Fragment) {
                    fragments[typeArray[position]] = fragment
                }
                return fragment
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // Nulls the entry only when its key lies outside the offscreen window. The key
                // stays, so the type keeps its slot and getItem rebuilds the fragment later.
                // Setting an existing key's value does not disturb the key iteration.
                for (key in fragments.keys) {
                    if (!isNearCurrent(key) && fragments[key] == `object`) {
                        fragments[key] = null
                    }
                }
                super.destroyItem(container, position, `object`)
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return TopListCache.getIndicatorName(typeArray[position])
            }

            override fun getCount(): Int {
                return typeArray.size
            }

            override fun getItemPosition(`object`: Any): Int {
                // Lets notifyDataSetChanged keep fragments across a reorder. For example, if
                // [a,b,c] becomes [c,a], c's fragment moves to 0 and a's to 1. b was removed from
                // the map by removeStaleFragments, so its fragment gets POSITION_NONE and is
                // destroyed.
                for (key in fragments.keys) {
                    if (fragments[key] == `object`) {
                        val index = typeArray.indexOf(key)
                        if (index >= 0) {
                            return index
                        }
                    }
                }
                return PagerAdapter.POSITION_NONE
            }

            override fun getItemId(position: Int): Long {
                // FragmentPagerAdapter tags fragments by item ID. Hashing the type code ties each
                // fragment to its type rather than its position, so reordering reattaches the
                // right fragment.
                return if (position < typeArray.size) {
                    typeArray[position].hashCode().toLong()
                } else {
                    super.getItemId(position)
                }
            }
        }

        viewPager = findViewById(R.id.view_pager)
        viewPager?.offscreenPageLimit = 1
        // Copies the pager's actual limit so isNearCurrent uses the same window as the pager.
        offscreenLimit = viewPager?.offscreenPageLimit ?: offscreenLimit
        viewPager?.adapter = pagerAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

            override fun onPageSelected(position: Int) {
                // For FUND, updates the intro and records the selected type in initialTab.
                if ("FUND" == market) {
                    setIntroText(fundTypeExplain, typeArray[position])
                    initialTab = typeArray[position]
                    fundTypeExplain?.visibility = View.VISIBLE
                } else {
                    fundTypeExplain?.visibility = View.GONE
                }
                // Prunes the map, restores the GGT inner tab, and then reloads the newly selected
                // page.
                removeStaleFragments()
                restoreCurrentPage()
                refreshFragment(typeArray[position])
                // Because currentIndex holds the scroll state, 0 means the page changed while
                // idle, such as by tapping a title, and other values mean a swipe. FUND reports a
                // different event code for each case, while other markets report only idle
                // changes.
                if (TextUtils.equals(market, "FUND")) {
                    val code = if (currentIndex == 0) 132 else 184
                    val event1105TrackEvent = TrackEvent(2800, code)
                    event1105TrackEvent.addProperty("tab", TopListCache.getIndicatorName(typeArray[position]))
                    event1105TrackEvent.addProperty("type", "场内基金")
                    EventFacade.report(event1105TrackEvent)
                } else {
                    if (currentIndex == 0) {
                        val event1105TrackEvent = TrackEvent(2800, 118)
                        event1105TrackEvent.addProperty("tab", TopListCache.getIndicatorName(typeArray[position]))
                        event1105TrackEvent.addProperty("type", TopListCache.getMarketLabel(market, ggtSource))
                        event1105TrackEvent.addProperty("source", "2")
                        EventFacade.report(event1105TrackEvent)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // 0 is SCROLL_STATE_IDLE, 1 is dragging and 2 is settling.
                currentIndex = state
            }
        })
    }

    private fun setIntroText(fundTypeExplain: TextView?, s: String) {
        // Only the codes "0" and "11" to "20" set text; any other code leaves the previous intro
        // in place. A null view throws.
        when (s) {
            "0" -> {
                fundTypeExplain!!.text = "简介:可以用股票账户买卖的基金"
            }
            "11" -> {
                fundTypeExplain!!.text = "简介:将母基金分成固定收益基金A和杠杆基金B的基金"
            }
            "12" -> {
                fundTypeExplain!!.text = "简介:与余额宝相同类型的低风险基金"
            }
            "13" -> {
                fundTypeExplain!!.text = "简介:大部分资金投资股票的基金"
            }
            "14" -> {
                fundTypeExplain!!.text = "简介:大部分资金投资债券的基金"
            }
            "15" -> {
                fundTypeExplain!!.text = "简介:以股票和债券为投资对象，兼具收益，平衡风险的基金"
            }
            "16" -> {
                fundTypeExplain!!.text = "简介:精选海外资产投资海外市场的基金"
            }
            "17" -> {
                fundTypeExplain!!.text = "简介:以组成指数的股票为投资对象的基金"
            }
            "18" -> {
                fundTypeExplain!!.text = "简介:密切跟踪指数，涨跌幅度与指数高度相关"
            }
            "19" -> {
                fundTypeExplain!!.text = "简介:场内和场外均可以买卖的基金"
            }
            "20" -> {
                fundTypeExplain!!.text = "简介:专门投资基金，从基金中选择投资对象的基金"
            }
        }
    }

    private fun restoreCurrentPage() {
        // Only GgtPageFragment keeps an inner tab index to restore; other fragment types are left
        // alone.
        viewPager?.let {
            val key = typeArray[it.currentItem]
            val fragment = fragments[key]
            if (fragment is GgtPageFragment) {
                fragment.restoreSavedIndex()
            }
        }
    }

}
