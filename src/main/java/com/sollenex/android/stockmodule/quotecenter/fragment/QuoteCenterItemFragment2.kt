/*
 * Shows one market's quote-center page: a header of module views picked by the market string,
 * above a pager of top-list child fragments whose tabs come from TopListCache, with a tab bar
 * bound to the pager and pull-to-refresh. onCreate reads market and ggtSource from the arguments
 * and fills typeArray; the view setup then builds the pager, indicator, header modules and refresh
 * header from that state. A one-second timer on an IO worker runs only while this fragment and its
 * parent are user-visible. Each tick is posted to the UI thread and, when StockUtils reports
 * trading time for the market, refreshes the modules whose interval divides the tick count and,
 * every 15th tick, the current tab. fragmentCache maps tab type to fragment and is shared by the
 * adapter, refreshTab, refreshCurrent and removeFragment.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sollenex.android.base.EventTracker
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.common.format.NetworkUtils
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.commonui.magicindicator.TitleViewBuilder
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockmodule.MethodProviderLocator
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.common.base.fragment.BaseQuoteFragment
import com.sollenex.android.stockmodule.common.widget.StockContainerHeader
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterTopListSettingActivity
import com.sollenex.android.stockmodule.quotecenter.activity.StockAllTopListActivity
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache
import com.sollenex.android.stockmodule.view.CenterItemChangesView
import com.sollenex.android.stockmodule.view.IndustryListView
import com.sollenex.android.stockmodule.view.MarketIndexView
import com.sollenex.android.stockmodule.view.GgtEntranceView
import com.sollenex.android.stockmodule.view.MultiPurposeViewPager
import com.sollenex.android.stockmodule.view.QuoteCenterHKEntranceView
import com.sollenex.android.stockmodule.view.QuoteCenterHSEntranceView
import com.sollenex.android.stockmodule.view.QuoteCenterKCBEntranceView
import com.sollenex.android.stockmodule.view.QuoteCenterModuleBaseView
import com.sollenex.android.stockmodule.view.QuoteCenterUSEntranceView
import com.sollenex.android.stockmodule.view.RiseFallCountView
import com.sollenex.android.stockmodule.view.SouthNorthContainerView
import com.sollenex.android.stockmodule.view.USETFPlateView
import com.sollenex.util.StockUtils
import com.sollenex.temp.page.PageRefreshListener
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator
import rx.Subscription
import rx.android.content.ContentObservable
import rx.functions.Action1
import kotlin.math.abs

class QuoteCenterItemFragment2 : BaseQuoteFragment(), LifecycleObserver, PageRefreshListener
{
    // Read from the "KEY_MARKET" argument, or "" when it is absent. It picks the tabs, the header
    // modules, the trading-time check and the visibility of the setting entry; a value outside the
    // known set gets no modules and no timer refresh.
    var market: String = "CN"
        private set
    // Starts as a copy of market and is the key handed to EmptyStateManager; initHelper replaces
    // "GGT" with ggtSource.
    private var page: String = "CN"
    // Passed to every child fragment, to the GGT modules and to the TopListCache keys and labels.
    // It stays "1" unless the argument gives another value.
    private var ggtSource: String = "1"
    // Keyed by tab type. A null value marks a page that destroyItem released outside the offscreen
    // range. Types that are no longer in typeArray are dropped by removeFragment.
    var fragmentCache: HashMap<String, Fragment?> = HashMap()
        private set
    // Copy of the pager's offscreenPageLimit, kept so isInRange can judge which pages are still
    // alive.
    private var offscreenLimit = 1
    private var pagerAdapter: FragmentPagerAdapter? = null
    private var magicIndicator: MagicIndicator? = null
    private var vsStub: ViewStub? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var appBarLayout: AppBarLayout? = null

    // Intervals are counted in ticks, and with timerPeriod of one second they equal seconds. At
    // tickCount 30 every module type and the current tab refresh (30 % 15 == 0); at 31 only
    // MarketIndexView refreshes.
    private val defaultInterval = 15L
    private val indexInterval = 1L
    private val riseFallInterval = 15L
    private val industryInterval = 15L
    private val timerPeriod = 1L

    // Undoes what onCreate and onViewCreated set up: it stops the timer, drops the listener and
    // removes the lifecycle observer.
    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
        listener = null
        lifecycle.removeObserver(this)
    }

    // Receivers and the timer start only once a view exists, because their callbacks touch the
    // pager and the header views.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerReceivers()
        startTimer()
    }
    
    var viewPager: MultiPurposeViewPager? = null
        private set
    // Ordered tab types: pager position i shows typeArray[i]. The adapter, the navigator and every
    // refresh path index into it.
    var typeArray: java.util.ArrayList<String> = java.util.ArrayList()
        private set

    // Synchronized because it is reached from the main thread and, through stopTimer, from the
    // worker tick. The null check makes repeated calls do nothing, so at most one periodic task
    // exists.
    @Synchronized
    private fun startTimer() {
        if (timerSubscription == null) {
            // The first run is after one second and then it repeats every second.
            timerSubscription = ThreadPools.ioWorker.schedulePeriodically({
            // Visibility is checked on the worker at every tick. Once this fragment or its parent
            // is hidden, the task cancels itself and only updateTimer can start it again.
            if (userVisibleHint && (parentFragment == null || parentFragment!!.userVisibleHint)) {
                tickCount++
                if (tickCount == 150000L) {
                    tickCount = 0L
                }
                // UI work must run on the main thread; a tick is dropped when the fragment has no
                // activity.
                activity?.runOnUiThread { onTimerTick() }
            } else {
                stopTimer()
            }
        }, timerPeriod, timerPeriod, TimeUnit.SECONDS)
        }
    }

    // Calling it twice is harmless because the second call finds the subscription already null.
    @Synchronized
    private fun stopTimer() {
        if (timerSubscription != null) {
            timerSubscription!!.unsubscribe()
            timerSubscription = null
        }
    }

    // Checks only this fragment's own hint; the parent's visibility is checked inside each tick.
    private fun updateTimer() {
        if (userVisibleHint) {
            startTimer()
        } else {
            stopTimer()
        }
    }

    // Pager-hosted fragments learn that they were shown or hidden through this call, so the timer
    // follows the visibility.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateTimer()
    }

    // Besides restarting the timer, it applies any tab jump stored while this page was not
    // resumed.
    override fun onResume() {
        super.onResume()
        updateTimer()

        applyPendingTab()
    }

    // Follows this fragment's own lifecycle through the observer added in onCreate. Together with
    // onResume this makes two calls, and startTimer's null check keeps them from creating a second
    // task.
    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    fun onAppResume(owner: LifecycleOwner) {
        updateTimer()
    }

    // Stops ticking when the fragment stops; the next resume restarts it through updateTimer.
    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    fun onAppStop(owner: LifecycleOwner) {
        stopTimer()
    }

    /**
     * 使用pendingTabs 之后，可以在 resume 的时候，完成跳转动作。
     */
    private fun applyPendingTab() {
        // The key combines market and ggtSource, so each GGT source keeps its own entry. remove
        // makes the jump happen only once. A negative or non-Int index is consumed but ignored.
        if (TopListCache.tabIndexMap.containsKey(TopListCache.buildMarketKey(market, ggtSource))) {
            val index = TopListCache.tabIndexMap.remove(TopListCache.buildMarketKey(market, ggtSource))
            if (index is Int && index >= 0) {
                viewPager?.setCurrentItem(index)
            }
        }
    }

    // Points at the module list of this fragment's market, and tickRefresh walks it. It stays null
    // for a market that has no setup function.
    private var headerList: ArrayList<QuoteCenterModuleBaseView>? = null
    private var headContainer: LinearLayout? = null
    // Gets onSwitch and onReset from updateRefreshHeader, and is cleared in onDestroy.
    private var listener: Listener? = null
    // Volatile because the worker writes it and the main thread reads it in tickRefresh.
    @Volatile
    private var tickCount: Long = 0L
    private var timerSubscription: Subscription? = null

    // arguments!! throws when the fragment has no arguments, and both factory methods always set
    // them. reloadTopList runs here before any view exists, so its adapter and navigator
    // notifications are skipped through the null-safe calls.
    private fun readArguments() {
        market = arguments!!.getString("KEY_MARKET", "")

        page = market
        ggtSource = arguments?.getString("KEY_GGT_SOURCE", "1") ?: ggtSource
        reloadTopList()
    }

    private fun registerReceivers() {
        // Reloads the tabs when the broadcast category equals this market's key or the combined
        // value "cn,hk,us"; any other category, or none, is ignored.
        val categoryFilter = IntentFilter("com.sollenex.android.action_QUOTE_CENTER_TOP_LIST_SETTING_MODIFY")
        // special category
        addSubscription(ContentObservable.fromLocalBroadcast(context, categoryFilter).subscribe(object : Action1<Intent> {
            override fun call(intent: Intent?) {
                action(intent)
            }
            private fun action(intent: Intent?) {
                val category = intent?.getStringExtra("KEY_CATEGORY")
                if ((category != null && category == TopListCache.getMarketKey(market))
                    || (category != null && category == "cn,hk,us")) {
                    reloadTopList()
                }
            }
        }))

        // stock color
        val stockFilter = IntentFilter("com.sollenex.android.action.stockColorChanged")
        // A stock colour change runs the full refreshData so that modules and the current tab
        // redraw.
        addSubscription(ContentObservable.fromLocalBroadcast(context, stockFilter).subscribe(object : Action1<Intent> {
            override fun call(intent: Intent?) {
                refreshData()
            }
        }))
    }

    // Falls back to the default list when no sorted list exists. If both are null, it returns and
    // typeArray stays as it was. Types whose indicator name is empty get no tab: a sorted list [a,
    // b, c] with an unnamed b gives typeArray [a, c]. The cache is pruned before the adapter and
    // navigator are told to rebuild.
    private fun reloadTopList() {
        val type = TopListCache.getSortedMarketList(market) ?: TopListCache.getSortedDefaultList(market) ?: return
        typeArray.clear()
        for (bean in type) {
            val title = TopListCache.getIndicatorName(bean.type)
            if (TextUtils.isEmpty(title)) continue
            typeArray.add(bean.type)
        }
        removeFragment()
        pagerAdapter?.notifyDataSetChanged()
        magicIndicator?.navigator?.notifyDataSetChanged()
    }

    // The iterator's remove is used because removing from keys inside a for loop would throw
    // ConcurrentModificationException.
    private fun removeFragment() {
        val iterator = fragmentCache.keys.iterator()
        while (iterator.hasNext()) {
            if (typeArray.indexOf(iterator.next()) < 0) {
                iterator.remove()
            }
        }
    }

    // A tab counts as in range when its position is within offscreenLimit of the current item.
    // With the current item at 3, position 2 gives |1| ≤ 1, which is true, and position 5 gives
    // |−2|, which is false. Unknown names are never in range.
    private fun isInRange(name: String) : Boolean {
        if (!typeArray.contains(name)) {
            return false
        }
        val current = (viewPager?.currentItem ?: 0) - typeArray.indexOf(name)
        return abs(current) <= offscreenLimit
    }

    /**
     * 各子Fragment 的实例化和回收要复用
     */
    private fun setupViewPager() {
        // Uses the child fragment manager, so the top-list fragments are owned by this fragment.
        pagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
        // Type "ah" gets the all-list fragment and every other type gets a per-type list fragment,
        // all of them for this market and ggtSource.
        fun createFragment(market: String, type: String): Fragment {
            return if ("ah" == type) {
                AllTopListFragment.newInstance(market, ggtSource)
            } else {
                StockTopListFragment.newInstance(market, type, ggtSource)
            }
        }

        override fun getItem(position: Int): Fragment {
            // Reuses the cached fragment for the type and creates one only when the key is missing
            // or was set to null.
            if (!fragmentCache.containsKey(typeArray[position]) || fragmentCache[typeArray[position]] == null) {
                fragmentCache[typeArray[position]] = createFragment(market, typeArray[position])
            }
            return fragmentCache[typeArray[position]]!!
        }

        // FragmentPagerAdapter can return a fragment it found in the FragmentManager, for example
        // after a restore, instead of calling getItem. Writing it back keeps the cache pointing at
        // the instance that is actually shown.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            if (fragment is Fragment) {
                fragmentCache[typeArray[position]] = fragment
            }
            return fragment
        }

        // Does not call super, so the adapter never detaches the page. It only clears cache
        // entries that point to this object when their tab is outside the offscreen range;
        // instantiateItem writes the entry back when the page returns.
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            fragmentCache.keys.forEach {
                if (!isInRange(it) && fragmentCache[it] == obj) {
                    fragmentCache[it] = null
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return TopListCache.getIndicatorName(typeArray[position])
        }

        override fun getCount(): Int = typeArray.size

        // Returns the type's current index so that pages which moved after a reorder are kept. A
        // fragment whose type was removed gets POSITION_NONE, so notifyDataSetChanged drops it.
        override fun getItemPosition(`object`: Any): Int {
            fragmentCache.keys.forEach {
                if (fragmentCache[it] == `object`) {
                    val index = typeArray.indexOf(it)
                    if (index >= 0) {
                        return index
                    }
                }
            }
            return POSITION_NONE
        }

        // Deriving the id from the type's hashCode makes the fragment tag in FragmentPagerAdapter
        // follow the type rather than the position, so a reordered tab finds its old fragment.
        // Positions past the list fall back to the default id.
        override fun getItemId(position: Int): Long {
            return if (position < typeArray.size) typeArray[position].hashCode().toLong() else super.getItemId(position)
        }
        }
        viewPager = rootView?.findViewById(R.id.view_pager)
        //  不可以左右滑动
        viewPager?.setPageCanScroll(false)
        viewPager?.setOnlySwipeOutNeverSwipeInner(true)
        // offscreenLimit is read back right after this, so isInRange uses the pager's actual
        // limit.
        viewPager?.offscreenPageLimit = 1
        offscreenLimit = viewPager?.offscreenPageLimit ?: offscreenLimit
        viewPager?.adapter = pagerAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Each selection prunes the cache and refreshes the newly shown tab. The tracking
            // event is sent only when the position really changed and the recorded scrollState is
            // settling.
            override fun onPageSelected(position: Int) {
                removeFragment()
                refreshTab(typeArray[position])

                if (currentPosition != position) {
                    currentPosition = position
                    if (ViewPager.SCROLL_STATE_DRAGGING != scrollState && ViewPager.SCROLL_STATE_SETTLING == scrollState) {
                        var eventSub = 0
                        eventSub = 118
                        if (eventSub != 0) {
                            val event = TrackEvent(2800, eventSub)
                            event.addProperty("tab",
                                    TopListCache.getIndicatorName(typeArray[position]))
                            event.addProperty("type",
                                TopListCache.getMarketLabel(market, ggtSource))
                            event.addProperty("source", "1")
                            EventTracker.track(event)
                        }
                    }
                }
            }

            // Records a new state only when it is idle or the stored one is idle. So from idle the
            // first non-idle state is kept until the pager is idle again. Idle, then dragging,
            // then settling stores dragging and suppresses the event; idle, then settling stores
            // settling and allows it.
            override fun onPageScrollStateChanged(scrollStatus: Int) {
                if (ViewPager.SCROLL_STATE_IDLE == scrollStatus ||
                    ViewPager.SCROLL_STATE_IDLE == scrollState) {
                    scrollState = scrollStatus
                }
            }
        })
    }

    // Arguments are read before any view is built, so typeArray is already filled when the adapter
    // and navigator are created.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
        lifecycle.addObserver(this)
    }

    // rootView survives view recreation, so inflation and the one-time setup run only once. The
    // refresh header is reloaded on every call.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        if (rootView == null) {
            rootView = timelineLoader.inflate(R.layout.quote_center_page, container, false)
            setupHeaderAndIndicator()
            initHelper()
        }
        loadPageHeader("quote")
        return rootView
    }

    // Scroll state as filtered by onPageScrollStateChanged and read by onPageSelected.
    var scrollState: Int = ViewPager.SCROLL_STATE_IDLE

    // Last position that passed through onPageSelected's tracking check; it keeps repeated
    // selections of the same page from tracking twice.
    var currentPosition = 0

    // The order matters: the pager must exist before the title views and ViewPagerHelper bind to
    // it, and setupTitle sets headContainer before setupHeaderLayout reads its layout params.
    private fun setupHeaderAndIndicator() {
        setupViewPager()

        setupTitle()
        vsStub = rootView?.findViewById(R.id.vs_stub)
        magicIndicator = rootView?.findViewById(R.id.indicator)
        // The navigator counts and names its tabs from typeArray, and reloadTopList's notify
        // rebuilds it.
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = typeArray.size
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return TitleViewBuilder.create(context).setIndex(index)
                        .setViewPager(viewPager)
                        .setText(TopListCache.getIndicatorName(typeArray[index]))
                        .setTextSize(14)
                        .setNormalColor(ResourceUtil.getAttrColor(R.attr.attr_text_level3_color, context))
                        .setSelectedColor(ResourceUtil.getAttrColor(R.attr.attr_text_level1_color, context))
                        .setPadding(ResourceUtil.dp2px(context, 10F), ResourceUtil.dp2px(context, 10F))
                        .build()
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                return WrapPagerIndicator(context).apply {
                    setFillColor(ResourceUtil.getAttrColor(R.attr.attr_quote_center_tab_indicator_selected_color, context))
                    setRoundRadius(100f)
                    setHorizontalPadding(ResourceUtil.dp2px(context, 10F))
                    setVerticalPadding(ResourceUtil.dp2px(context, 4F))
                }
            }
        }
        val paddingLeft = ResourceUtil.dp2px(context, 16F)
        // GGT spreads its tabs over the width in adjust mode with no left padding; other markets
        // scroll with a 16dp start padding.
        commonNavigator.isAdjustMode = (market == "GGT")
        magicIndicator?.setPadding(if (market == "GGT") 0 else paddingLeft, 0, 0, 0)
        magicIndicator?.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicator, viewPager)

        // Pulling tracks an event and then runs refreshData. Load-more is turned off because the
        // page only refreshes from the top.
        refreshLayout = rootView?.findViewById(R.id.smart_refresh_layout)
        refreshLayout?.run {
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {

                    TrackEvent(2800, 22).run {
                        addProperty("tab", TopListCache.getMarketLabel(market, ggtSource))
                        EventTracker.track(this)
                    }
                    refreshData()
                }
            })
            setHeaderMaxDragRate(1.0F)
            setEnableLoadMore(false)
        }

        appBarLayout = rootView?.findViewById(R.id.appBarLayout)

        // The cast throws if the layout lacks these views.
        val toSetting = rootView?.findViewById<View>(R.id.to_setting) as View
        val shadow = rootView?.findViewById<View>(R.id.shadow) as View
        // KCB and FUND hide the setting entry and its shadow; GGT is hidden further down, after
        // the click listener is set.
        if (market == "KCB" || market == "FUND") {
            toSetting.visibility = View.GONE
            shadow.visibility = View.GONE
        } else {
            toSetting.visibility = View.VISIBLE
            shadow.visibility = View.VISIBLE
        }
        rootView?.findViewById<View>(R.id.to_setting)?.setOnClickListener {
            openTopListSetting()
        }

        // Overrides the VISIBLE set by the else branch above for GGT.
        if ("GGT" == market) {
            rootView?.findViewById<View>(R.id.to_setting)?.visibility = View.GONE
            rootView?.findViewById<View>(R.id.shadow)?.visibility = View.GONE
        }


        setupHeaderLayout()
    }

    // Every market except US pushes the header container and the view stub down by the level-2 tab
    // height and insets the refresh header by 40. US resets all three to zero.
    private fun setupHeaderLayout() {
        // apply runs even when the params are null, and the type check then skips the whole block.
        headContainer?.layoutParams.apply {
            if (this is LinearLayout.LayoutParams) {
                if (needsTopMargin()) {
                    val tabHeightPixel = ResourceUtil.getDimensionPixelSize(R.dimen.quote_center_level2_tab_height)
                    this.topMargin = tabHeightPixel
                    refreshLayout?.run {
                        setHeaderInsetStart(40F)
                    }
                    if (vsStub?.layoutParams is CoordinatorLayout.LayoutParams) {
                        (vsStub?.layoutParams as CoordinatorLayout.LayoutParams).topMargin = tabHeightPixel
                    }
                } else {
                    this.topMargin = 0
                    refreshLayout?.setHeaderInsetStart(0.0F)
                    if (vsStub?.layoutParams is CoordinatorLayout.LayoutParams) {
                        (vsStub?.layoutParams as CoordinatorLayout.LayoutParams).topMargin = 0
                    }
                }
            }
        }
        // The update is posted so it runs after the app bar has moved and the pager's top is
        // current.
        appBarLayout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appbarLayout: AppBarLayout?, verticalOffset: Int) {
                if (viewPager != null && appbarLayout != null) {
                    appbarLayout.post {
                        updateRefreshHeader()
                    }
                }
            }
        })
    }

    // inset is 2 × navHeight − viewPager.top. With navHeight 40, a top of 70 gives 10, so
    // onSwitch(10) is sent and the refresh header is hidden. A top of 100 gives −20, so onReset is
    // sent and the header is shown. The !! relies on the viewPager null check made before posting.
    private fun updateRefreshHeader() {
        val navHeight = ResourceUtil.getDimensionPixelSize(R.dimen.quote_center_level2_tab_height)
        val inset =  navHeight - (viewPager!!.top - navHeight)
        if (inset >= 0) {
            listener?.run {
                onSwitch(inset, market)
            }
            refreshLayout?.refreshHeader?.view?.visibility = View.INVISIBLE
        } else {
            listener?.onReset(market)
            refreshLayout?.refreshHeader?.view?.visibility = View.VISIBLE
        }
    }

    // A tap on the title opens the full top-list screen. The header modules are chosen by market,
    // and an unlisted market adds none.
    private fun setupTitle() {
        headContainer = rootView?.findViewById(R.id.head_container)
        val tvTitle = rootView?.findViewById<TextView>(R.id.common_title) as TextView
        tvTitle.text = TopListCache.getBoardTitle(market)
        tvTitle.setOnClickListener {
            openAllTopList(true)
        }

        when (market) {
            "CN" -> setupCnModules()
            "US" -> setupUsModules()
            "HK" -> setupHkModules()
            "GGT" -> setupGgtModules()
            "KCB" -> setupKcbModules()
            "FUND" -> setupFundModules()
        }
    }

    // rootView!! holds because this is called only right after inflation.
    private fun initHelper() {
        if ("GGT" == page) {
            page = ggtSource
        }
        EmptyStateManager.getInstance().schedule(page, rootView!!)
    }

    // Only KCB and FUND share the CN trading-time check, and GGT shares the HK check; any other
    // market skips every tick.
    private fun onTimerTick() {
        if ("CN" == market) {
            if (!StockUtils.isCnTradingTime()) return
        } else if ("HK" == market || "GGT" == market) {
            if (!StockUtils.isHkTradingTime()) return
        } else if ("US" == market) {
            if (!StockUtils.isUsTradingTime()) return
        } else if ("KCB" == market) {
            if (!StockUtils.isCnTradingTime()) return
        } else if ("FUND" == market) {
            if (!StockUtils.isCnTradingTime()) return
        } else {
            return
        }
        tickRefresh()
    }

    // Only the five listed module types refresh on a schedule. Entrance views and the US ETF plate
    // refresh only through updateModules. Type checks run in order, so the first matching branch
    // decides each view.
    private fun tickRefresh() {
        headerList?.run {
            if (size == 0) {
                return@run
            }

            // 每个模块按各自的间隔（秒）刷新
            for (i in 0 until size) {
                val view = get(i)

                if (view is MarketIndexView && tickCount % indexInterval == 0L) {
                    view.refresh()
                } else if (view is RiseFallCountView && tickCount % riseFallInterval == 0L) {
                    view.refresh()
                } else if (view is IndustryListView && tickCount % industryInterval == 0L) {
                    view.refresh()
                } else if (view is CenterItemChangesView && tickCount % defaultInterval == 0L) {
                    view.refresh()
                } else if (view is SouthNorthContainerView && tickCount % defaultInterval == 0L) {
                    view.refresh()
                }
            }
        }

        if (tickCount % defaultInterval == 0L) {
            if (viewPager == null) {
                return
            }
            refreshTab(typeArray[viewPager!!.currentItem])
        }
    }

    // Setting the behavior's offset to 0 moves the app bar back to its fully expanded position.
    private fun resetAppBar() {
        if (appBarLayout?.layoutParams is CoordinatorLayout.LayoutParams) {
            val coordinatorParams = appBarLayout?.layoutParams as CoordinatorLayout.LayoutParams
            if (coordinatorParams.behavior != null && coordinatorParams.behavior is AppBarLayout.Behavior) {
                val behavior: AppBarLayout.Behavior = coordinatorParams.behavior as AppBarLayout.Behavior
                behavior.setTopAndBottomOffset(0)
            }
        }
    }

    // Returns when there is no pager. A missing or nulled cache entry leaves nothing to refresh.
    private fun refreshCurrent() {
        val fragment = fragmentCache[typeArray[viewPager?.currentItem ?: return]]
        if (fragment is StockTopListFragment) {
            fragment.refresh()
        } else if (fragment is AllTopListFragment) {
            fragment.reloadFromFirstPage()
        }
    }

    // The app bar is expanded first so that the auto refresh animation starts from the top.
    override fun scrollToTopAndRefresh() {
        resetAppBar()
        refreshCurrent()
        refreshLayout?.autoRefresh(0, 0, 0.05f, false)
    }

    // Refreshes every module, then the current tab, and closes the refresh animation after 1000
    // ms. When the device is offline, it shows the network error only if the activity implements
    // the error holder.
    override fun refreshData() {
        updateModules()
        refreshTab(typeArray[viewPager?.currentItem ?: return])
        refreshLayout?.finishRefresh(1000)
        if (!NetworkUtils.isConnected(context) && activity is QuoteCenterContainerFragment.IErrorMessageHolder) {
            (activity as QuoteCenterContainerFragment.IErrorMessageHolder).showErrorMessage(ResourceUtil.getString(R.string.net_error))
        }
    }

    // Both list types are reloaded, the all-list one from its first page; any other or null entry
    // is skipped.
    private fun refreshTab(name: String) {
        val fragment = fragmentCache[name]
        if (fragment is StockTopListFragment) {
            fragment.refresh()
        } else if (fragment is AllTopListFragment) {
            fragment.reloadFromFirstPage()
        }
    }

    // Unlike tickRefresh, this refreshes every module of the market, whatever its type.
    private fun updateModules() {
        val views = when (market) {
            "US" -> usViews
            "HK" -> hkViews
            "CN" -> cnViews
            "GGT" -> ggtViews
            "KCB" -> kcbViews
            "FUND" -> fundViews
            else -> null
        }
        views?.run {
            if (isEmpty()) {
                return
            }
            for (i in 0 until size) {
                get(i).refresh()
            }
        }
    }

    // One list per market. A fragment only fills the list for its own market, and a non-empty list
    // stops that setup from adding the views twice.
    private val cnViews = ArrayList<QuoteCenterModuleBaseView>()
    private val hkViews = ArrayList<QuoteCenterModuleBaseView>()
    private val usViews = ArrayList<QuoteCenterModuleBaseView>()
    private val ggtViews = ArrayList<QuoteCenterModuleBaseView>()
    private val kcbViews = ArrayList<QuoteCenterModuleBaseView>()
    private val fundViews = ArrayList<QuoteCenterModuleBaseView>()

    // Views go into the header in the order they are added, and the same order is used for
    // refreshing.
    private fun setupCnModules() {
        context?.run {
            if (!cnViews.isEmpty()) {
                return
            }

            val filterView = MarketIndexView(this,
                    ArrayList<String>(),
                    "CN",
                    marketTag = market)

            val  hsEntranceView = QuoteCenterHSEntranceView(this)

            val riseFallCountView = RiseFallCountView(this)

            val centerItemChangesView = CenterItemChangesView(this)

            addToHead(filterView.contentView)
            addToHead(hsEntranceView.contentView)
            addToHead(riseFallCountView.contentView)
            addToHead(centerItemChangesView.contentView)

            cnViews.addAll(arrayListOf(filterView, hsEntranceView, riseFallCountView, centerItemChangesView))

            centerItemChangesView.attachFragment(childFragmentManager)
            headerList = cnViews
        }
    }

    private fun setupUsModules() {
        context?.run {
            if (!usViews.isEmpty()) {
                return
            }

            val filterView = MarketIndexView(this,
                    MarketIndexView.getUsIndices(),
                    "US",
                    ResourceUtil.dp2px(this, 10F),
                    market)

            val  usEntranceView = QuoteCenterUSEntranceView(this)

            val industryView = IndustryListView(this, "GICS")

            val conceptView = IndustryListView(this, "0004")

            val usEtfPlateView = USETFPlateView(this)

            addToHead(filterView.contentView)
            addToHead(usEntranceView.contentView)
            addToHead(industryView.contentView)
            addToHead(conceptView.contentView)
            addToHead(usEtfPlateView.contentView)

            usViews.addAll(arrayListOf(filterView, usEntranceView, industryView, conceptView, usEtfPlateView))
            headerList = usViews
        }
    }

    private fun setupHkModules() {
        context?.run {
            if (!hkViews.isEmpty()) {
                return
            }

            val filterView = MarketIndexView(this, MarketIndexView.getHkIndices(), "HK", marketTag = market)
            val hkEntranceView = QuoteCenterHKEntranceView(this)
            val industryView = IndustryListView(this, "HS")

            addToHead(filterView.contentView)
            addToHead(hkEntranceView.contentView)
            addToHead(industryView.contentView)

            hkViews.addAll(arrayListOf(filterView, hkEntranceView, industryView))
            headerList = hkViews
        }
    }

    private fun setupGgtModules() {
        context?.run {
            if (!ggtViews.isEmpty()) {
                return
            }

            // GGT tags its index view with ggtSource instead of market, so each source keeps its
            // own tag.
            val filterView = MarketIndexView(this, MarketIndexView.getHkIndices(), "GGT", marketTag = ggtSource)
            val ggtEntranceView = GgtEntranceView(this, ggtSource)
            val inflowOutflowView = SouthNorthContainerView(this, ggtSource)

            addToHead(filterView.contentView)
            addToHead(ggtEntranceView.contentView)
            addToHead(inflowOutflowView.contentView)

            ggtViews.addAll(arrayListOf(filterView, ggtEntranceView, inflowOutflowView))

            inflowOutflowView.attachFragment(childFragmentManager)
            headerList = ggtViews
        }
    }

    private fun setupKcbModules() {
        context?.run {
            if (!kcbViews.isEmpty()) {
                return
            }

            val filterView = MarketIndexView(this, mutableListOf(), "CN", marketTag = market)
            val kcbEntranceView = QuoteCenterKCBEntranceView(this)

            addToHead(filterView.contentView)
            addToHead(kcbEntranceView.contentView)

            kcbViews.addAll(arrayListOf(filterView, kcbEntranceView))
            headerList = kcbViews
        }
    }

    private fun setupFundModules() {
        context?.run {
            if (!fundViews.isEmpty()) {
                return
            }

            val filterView = MarketIndexView(this, MarketIndexView.getCnIndices(), "", marketTag = market)
            addToHead(filterView.contentView)

            fundViews.addAll(arrayListOf(filterView))
            headerList = fundViews
        }
    }

    // Does nothing when headContainer is null, which setupTitle prevents by assigning it before
    // any module setup.
    private fun addToHead(view: View) {
        headContainer?.addView(view)
    }

    // Until refreshLayout exists, or when another page id is passed, it reposts itself for "quote"
    // on the view. A null view ends the retry. The refresh header must be a StockContainerHeader
    // or null, or the cast throws. A custom view sets the header height from its offset with a
    // short drag; otherwise the header is reset to 52 with a larger trigger rate.
    override fun loadPageHeader(pageId: String) {
        if (refreshLayout != null && "quote" == pageId) {
            if (MethodProviderLocator.getMethodProvider() == null) {
                return
            }
            val inputStream = MethodProviderLocator.getMethodProvider().getLabel(pageId)

            val drawable = MethodProviderLocator.getMethodProvider().createView(pageId, inputStream, activity as Context?)

            val header = (refreshLayout?.refreshHeader as StockContainerHeader?)

            if (drawable != null) {
                header?.addCustomView(drawable)

                setRefreshOffset(header?.getCustomViewOffset(drawable))
                refreshLayout?.setHeaderMaxDragRate(0.1f)
                refreshLayout?.setHeaderTriggerRate(1.0f)
            } else {
                header?.reset()

                setRefreshOffset(52f)
                refreshLayout?.setHeaderMaxDragRate(1.0f)
                refreshLayout?.setHeaderTriggerRate(3.0f)
            }
        } else {
            view?.post { loadPageHeader("quote") }
        }
    }

    // A null offset leaves the current header height unchanged.
    private fun setRefreshOffset(tabHeight: Float?) {
        if(tabHeight is Float){
            refreshLayout?.setHeaderHeight(tabHeight)
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun hasListener(): Boolean {
        return listener != null
    }

    /**
     * 需要给标注和Tab间留出间距的才返回true不需要的返回false
     */
    private fun needsTopMargin(): Boolean = when (market) {
        "CN", "HK", "GGT", "KCB", "FUND" -> true
        else -> false
    }

    // Needs both a context and a pager. The full-list screen gets the tab list and the current
    // index. A title tap sends one event; the other path sends a second event that also names the
    // current tab.
    fun openAllTopList(isTitle: Boolean) {
         context?.let {
             viewPager?.let { viewPager ->
                 StockAllTopListActivity.start(it, market, typeArray, viewPager.currentItem, 0, ggtSource)
                 val event: TrackEvent
                 if (isTitle) {
                     event = TrackEvent(2800, 116)
                 } else {
                     event = TrackEvent(2800, 120)
                     event.addProperty("tab", TopListCache.getIndicatorName(typeArray[viewPager.currentItem]))
                 }

                 event.addProperty("type", TopListCache.getMarketLabel(market, ggtSource))
                 EventTracker.track(event)

             }
         }
    }

    /**
     * Reports a tap on a row of a top list shown in this page's pager (event 122, as the top
     * list pages report their own rows).
     */
    fun trackTopListClick(symbol: String?, source: String, tabName: String?) {
        // The current tab is added only when the pager exists; the other properties are always
        // sent, even when they are null.
        val event = TrackEvent(2800, 122)
        viewPager?.let { event.addProperty("tab", TopListCache.getIndicatorName(typeArray[it.currentItem])) }
        event.addProperty("tab_name", tabName)
        event.addProperty("type", TopListCache.getMarketLabel(market, ggtSource))
        event.addProperty("symbol", symbol)
        event.addProperty("source", source)
        EventTracker.track(event)
    }

    // Opens the settings screen for this market's key, which is the same key the settings
    // broadcast is compared with in registerReceivers.
    private fun openTopListSetting() {
        context?.let {
            val category = TopListCache.getMarketKey(market)
            QuoteCenterTopListSettingActivity.start(it, category)

            val event = TrackEvent(2800, 117)
            event.addProperty("tab", TopListCache.getMarketLabel(market, ggtSource))
            event.addProperty("source", "1")
            EventTracker.track(event)
        }
    }

    // Both factory methods put the market into the arguments. The one-argument form leaves
    // ggtSource at its default "1".
    companion object Factory {

        fun newInstance(market: String) : QuoteCenterItemFragment2 {
            return QuoteCenterItemFragment2().apply {
                arguments = Bundle().apply {
                    putString("KEY_MARKET", market)
                }
            }
        }

        fun newInstance(market: String, ggtSource: String) : QuoteCenterItemFragment2 {
            return QuoteCenterItemFragment2().apply {
                arguments = Bundle().apply {
                    putString("KEY_MARKET", market)
                    putString("KEY_GGT_SOURCE", ggtSource)
                }
            }
        }

        /**
         * Fixed label per market code, and "" for any code not listed.
         */
        fun titleFor(market: String): String {
            return when (market) {
                "CN" -> "\u6caa\u6df1"
                "HK" -> "\u6e2f\u80a1"
                "US" -> "\u7f8e\u80a1"
                "LIST_TYPE_OC" -> "\u65b0\u4e09\u677f"
                "GGT" -> "\u6caa\u6df1\u6e2f\u901a"
                "KCB" -> "\u79d1\u521b\u677f"
                "FUND" -> "\u573a\u5185\u57fa\u91d1"
                else -> ""
            }
        }

        /**
         * onSwitch receives the positive inset computed in updateRefreshHeader; onReset is called
         * whenever that inset is negative.
         */
        interface Listener {
            fun onSwitch(offset: Int, market: String)
            fun onReset(market: String)
        }
    }
}
