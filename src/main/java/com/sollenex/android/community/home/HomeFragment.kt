/*
 * Runs a home screen that pages between a follow feed, a recommend feed, a hot timeline and an
 * optional web tab switched on by remote config, with a tab strip, search banner, post button and
 * follow-group drop-down menu. All setup happens in lazyLoad: child pages are built into the
 * fragments list, then handed to the ViewPager adapter, then the indicator is bound to the pager,
 * and only then do the periodic jobs start. The fragments list and tabNameArray are kept parallel,
 * so any tab added or removed must change both and then notify both the pager adapter and the
 * navigator. The hidden flag, set in onHiddenChanged, gates the periodic road-show refresh, the
 * follow-count poll and the delayed popups, and EventBus events and local broadcasts feed into the
 * same methods from outside.
 */
package com.sollenex.android.community.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.base.mvp.MVPFragment
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.NotificationHelper
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.RemoteConfigSync
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.MainActivity
import com.sollenex.android.common.MainTabStatus
import com.sollenex.android.common.format.JsonHelper
import com.sollenex.android.common.format.TimeUtils
import com.sollenex.android.common.guide.GuideManager
import com.sollenex.android.common.search.USearchActivity
import com.sollenex.android.commonui.magicindicator.SnowballNavigator
import com.sollenex.android.commonui.magicindicator.SnowballNavigatorAdapter
import com.sollenex.android.commonui.magicindicator.SnowballPagerTitleView
import com.sollenex.android.commonui.magicindicator.TitleViewBuilder
import com.sollenex.android.commonui.theme2.StatusBarUtil2
import com.sollenex.android.commonui.util.OnViewClickListener
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.PhoneBindingHelper
import com.sollenex.android.community.PostMenuActivity
import com.sollenex.android.community.UserListActivity
import com.sollenex.android.community.draftbox.view.DraftBoxActivity
import com.sollenex.android.community.home.event.DismissEvent
import com.sollenex.android.community.home.event.ErrorEvent
import com.sollenex.android.community.home.event.ScrollEvent
import com.sollenex.android.community.home.event.UserGroupEvent
import com.sollenex.android.community.home.follow.FollowTabSubscriber
import com.sollenex.android.community.home.follow.view.followmenu.FollowDropDownMenu
import com.sollenex.android.community.home.hot.HotTimelineFragment
import com.sollenex.android.community.home.listener.AppBarStateChangeListener
import com.sollenex.android.community.home.recommend.RecommendFragment
import com.sollenex.android.community.home.searchad.SearchAdManager
import com.sollenex.android.community.home.view.TextBannerView
import com.sollenex.android.community.home.webcontainer.WebFragment
import com.sollenex.android.community.model.RoadShowFetchData
import com.sollenex.android.community.model.UserGroup
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.methodProvider.PlaybackCallback
import com.sollenex.temp.AppBaseFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Subscription
import rx.functions.Action0
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 首页，包含关注、推荐、热门等 tab
 */
class HomeFragment : MVPFragment<FollowCountContract.FollowCountBasePresenter, FollowCountContract.FollowCountView>(), FollowCountContract.FollowCountView, AppBaseFragment.RetryCallback {

  private val fakeStatusBar: View by bindView(R.id.fake_status_bar)
  private val appBarLayout: AppBarLayout by bindView(R.id.appbar)
  private val magicIndicator: MagicIndicator by bindView(R.id.home_indicator)
  private val viewPager: ViewPager by bindView(R.id.view_pager)
  private val postFailedView: LinearLayout by bindView(R.id.post_failed_tip)
  private val tvCheck: TextView by bindView(R.id.post_failed_check)
  private val ivClose: ImageView by bindView(R.id.post_failed_close)
  private val postStatus: ImageView by bindView(R.id.post_status)
  private val searchView: RelativeLayout by bindView(R.id.home_search)
  private val searchTv: TextView by bindView(R.id.tv_search)
  private val actionSearch: View by bindView(R.id.action_search)
  private val bannerTv: TextBannerView by bindView(R.id.tv_banner)
  private val actionMessage: View by bindView(R.id.action_message)
  private val unReadCount: ImageView by bindView(R.id.unread_count)
  private val toTop: RelativeLayout by bindView(R.id.to_top)
  private val homeContainer: RelativeLayout by bindView(R.id.home_container)

  /**
   * Period of the road-show refresh started in lazyLoad; it is read once when that job is
   * scheduled, so changing it later has no effect.
   */
  private var refreshIntervalSeconds = 60
  /**
   * Delay before the followers window is shown after resume or un-hide; the generate-notice
   * receiver waits one second longer (3 s with the default of 2).
   */
  private var broadcastDelaySeconds = 2L
  /**
   * Kept as text and parsed only in setMsgCount; it is also sent as the msg_num property when the
   * message button is tapped.
   */
  private var msgCount = "0"

  /**
   * Set when the user taps a tab title, read and cleared in onPageSelected to tell a tapped tab
   * change ("1") from a swipe ("2").
   */
  private var pageScrolledByUser = false
  /**
   * Mirrors the last onHiddenChanged value; the periodic and delayed jobs check it so they do
   * nothing while the screen is hidden.
   */
  private var hidden = false

  /**
   * Read by the 300 ms delayed dismiss in hideFollowMenu, so a menu reopened within that window is
   * not closed by the earlier hide.
   */
  private var dropDownShowing = false
  private var refreshSubscription: Subscription? = null
  private var followGroupCheckSubscription: Subscription? = null
  private var roadShowData: RoadShowFetchData? = null

  private val fragments = ArrayList<Fragment>()
  /**
   * Index 0 is replaced by the current follow group's name in initFragments, and a web tab appends
   * its icon URL as a title, so entries are not always fixed labels.
   */
  private var tabNameArray = ArrayList(listOf("关注", "推荐", "热门"))
  private val mNavigator: SnowballNavigator by lazy { SnowballNavigator(context) }
  /**
   * Replaced by a new set on each animated change of the post button; the old one is ended first
   * if still running.
   */
  private var animatorSet = AnimatorSet()
  private var pageTitleView: SnowballPagerTitleView? = null
  private var followDropDownMenu: FollowDropDownMenu? = null
  private var popupWindow: PopupWindow? = null
  /**
   * Assigned in initFragments and again when a group is picked from the menu;
   * scheduleFollowGroupCheck reads it, so it must be set before that job first runs.
   */
  private lateinit var currentFollowGroup: UserGroup

  private var followFragment: FollowTabSubscriber? = null
  private var recommendFragment: RecommendFragment? = null
  private var hotFragment: HotTimelineFragment? = null
  //运营位web页面
  private var operationFragment: WebFragment? = null

  // 收到 extra_generate_notice 广播后延迟展示通知
  private val generateNoticeReceiver = object : BroadcastReceiver() {
    // Runs the notice one second after the exposure delay on the main worker; isAdded is rechecked
    // then because the fragment may have been detached during the wait.
    override fun onReceive(context: Context, intent: Intent) {
      RxSchedulers.mainWorker.schedule({
        if (isAdded) {
          FollowersWindowManager.showNoticeIfNeeded(this@HomeFragment)
        }
      }, broadcastDelaySeconds + 1, TimeUnit.SECONDS)
    }
  }

  // 收到 extra_push_notice 广播且页面可见时弹出通知提示
  private val pushNoticeReceiver = object : BroadcastReceiver() {
    // Only acts while the fragment is visible; a broadcast that arrives while hidden is dropped,
    // not queued.
    override fun onReceive(context: Context, intent: Intent) {
      if (isVisible) {
        NotificationHelper.showNotificationDialogIfNeeded()
      }
    }
  }

  override fun createPresenter(): FollowCountContract.FollowCountBasePresenter {
    return FollowCountPresenter()
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_home
  }

  override fun getViewerContext(): Context? = context

  fun getTabNames(): ArrayList<String> {
    return tabNameArray
  }

  /**
   * Re-reads the remote switch on each ScrollEvent and adds or removes the web tab to match; -1
   * means an added tab never starts selected.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun homeTabDynamicPageChanged(event: ScrollEvent) {
    val isOperationTabOn = JsonFieldReader.getBoolean(RemoteConfigSync.getInstance().homeTabDynamic, "switch", false)
    if (isOperationTabOn) {
      addOperationTab(-1)
    } else {
      removeOperationTab()
    }
  }

  /**
   * Order matters: initFragments must fill the list and set currentFollowGroup before the pager
   * adapter is built and the follow-group poll starts, and the indicator is bound only after the
   * pager has its adapter.
   */
  override fun lazyLoad() {
    super.lazyLoad()
    EventBus.getDefault().register(this)

    SearchAdManager.bindBannerView(bannerTv)

    (fakeStatusBar.layoutParams as RelativeLayout.LayoutParams)
        .height = StatusBarUtil2.getStatusBarHeight(context)
    setupClickListeners()

    val currentTab = MainTabStatus.currentTab()

    initFragments(currentTab)
    setupViewPager(currentTab)
    // The post button starts visible only on the follow (0) and recommend (1) tabs; later changes
    // go through animateActionButton.
    postStatus.visibility = if (currentTab == 0 || currentTab == 1) View.VISIBLE else View.GONE
    setupMagicIndicator()
    scheduleFollowGroupCheck()

    LocalBroadcastManager.getInstance(context!!).registerReceiver(generateNoticeReceiver, IntentFilter("extra_generate_notice"))
    LocalBroadcastManager.getInstance(context!!).registerReceiver(pushNoticeReceiver, IntentFilter("extra_push_notice"))
    UserListActivity.PrivacyAgreementDialogManager(context!!).checkPrivacyAgreement()

    RxSchedulers.mainWorker.schedule(object : Action0 {
      override fun call() {
        showGuideBubbles()
      }
    }, 2, TimeUnit.SECONDS)


    // First run after 1 s, then every refreshIntervalSeconds on the IO worker; a tick is skipped
    // rather than delayed while hidden.
    refreshSubscription = RxSchedulers.ioWorker.schedulePeriodically({
      if (hidden) return@schedulePeriodically
      loadRoadShowDataTask()
    }, 1, refreshIntervalSeconds.toLong(), TimeUnit.SECONDS)

    // A tap on the back-to-top area refreshes the current page only when TimeUtils.shouldThrottle
    // returns true.
    toTop.setOnClickListener {
      if (TimeUtils.shouldThrottle()) {
        refreshCurrentFragment()
      }
    }
  }

  /**
   * Asks the adapter for the page at the current position and casts it by index, relying on
   * initFragments putting follow, recommend and hot at 0, 1 and 2; position 3 does nothing.
   */
  private fun refreshCurrentFragment() {
    val currentItem = viewPager.currentItem
    when (currentItem) {
      0 -> (viewPager.adapter?.instantiateItem(viewPager, currentItem) as FollowTabSubscriber).restoreScrollPosition()
      1 -> (viewPager.adapter?.instantiateItem(viewPager, currentItem) as RecommendFragment).restoreScrollPosition()
      2 -> (viewPager.adapter?.instantiateItem(viewPager, currentItem) as HotTimelineFragment).applyHeadTracking()
    }
  }

  /**
   * Shows at most one guide bubble and then rewrites the bubble counter. The first branch needs an
   * account created within ten minutes, non-empty text for key "4" or "4_add" (chosen by
   * extra_guide_skip) and no earlier showing. The second needs a same-day account,
   * extra_guide_skip still true, non-empty text for key "1" and the remote "times" value equal to
   * the stored count.
   */
  private fun showGuideBubbles() {
    if (activity == null) return
    if (SNBAccountManager.getInstance().logonUser == null) return
    val user = SNBAccountManager.getInstance().logonUser
    val createTime = user.createdAt
    val isNeedFirstGuide = SnowballPrefs.getEditor().getBoolean("extra_guide_skip", true)
    val remoteConfig = RemoteConfigSync.getInstance().guideBubbleConfig

    val tabBubbleText: String
    if (isNeedFirstGuide) {
      tabBubbleText = JsonFieldReader.getString(remoteConfig, "4", "")
    } else {
      tabBubbleText = JsonFieldReader.getString(remoteConfig, "4_add", "")
    }

    // Only the second branch replaces this with the stored count, so the counter becomes stored+1
    // there and is written as 2 on every other path; e.g. stored 3 and "times" 3 shows the bubble
    // and stores 4.
    var times = 1
    if (TimeUtils.isWithinTenMinutes(createTime) && !TextUtils.isEmpty(tabBubbleText) && !SnowballPrefs.getEditor().getBoolean("extra_forth_bubble", false)) {
      // Anchors near the first quarter of the width and 100 dp above the bottom; on a 1080 px wide
      // screen anchorX is 270 and the last argument is 1080/8 - 10 = 125.
      val anchorX = DensityUtils.getScreenWidth(activity) / 4
      val anchorY = DensityUtils.getScreenHeight(activity) - DensityUtils.dp2px(100f).toInt()
      GuideManager.showAutoDismiss(activity as AppCompatActivity, anchorX,
          anchorY, 0, tabBubbleText,
          DensityUtils.getScreenWidth(activity) / 8 - 10)
      SnowballPrefs.getEditor().putBoolean("extra_forth_bubble", true)

      val trackEvent = TrackEvent(624, 0)
      // popid is "4" or "5" depending on which text key was used above.
      trackEvent.addProperty("popid", if (isNeedFirstGuide) "4" else "5")
      EventFacade.report(trackEvent)
    } else if (TimeUtils.isSameDay(createTime, System.currentTimeMillis()) && isNeedFirstGuide) {
      // 仅在配置的展示次数与本地计数一致时展示
      val searchBubbleText = JsonFieldReader.getString(remoteConfig, "1", "")
      val timeAB = JsonFieldReader.getInt(remoteConfig, "times")
      times = SnowballPrefs.getEditor().getInt("extra_first_bubble_times", 1)
      if (!TextUtils.isEmpty(searchBubbleText) && timeAB == times) {
        // Anchors the search bubble 36 dp below the top bar.
        val anchorY = DensityUtils.getTopBarHeight(activity) + DensityUtils.dp2px(36f).toInt()
        GuideManager.showAutoDismiss(activity as AppCompatActivity, 0, anchorY,
            5, searchBubbleText)
        val trackEvent = TrackEvent(624, 0)
        trackEvent.addProperty("popid", "1")
        EventFacade.report(trackEvent)
      }
    }
    SnowballPrefs.getEditor().putInt("extra_first_bubble_times", times + 1)
  }

  /**
   * Posts to the title view so its on-screen position is measured before the tip is placed; the
   * tip shows once ever, guarded by first_main_follow_tips_show, and any guide is hidden when the
   * follow tab is not selected.
   */
  private fun showFollowTips() {
    if (context != null && isFollowTabSelected() && pageTitleView != null) {
      pageTitleView!!.post {
        val context = context
        val title = context!!.resources.getString(R.string.main_follow_tab_show_tips)
        if (!SnowballPrefs.getEditor().getBoolean("first_main_follow_tips_show", false)) {
          val location = IntArray(2)
          pageTitleView?.getLocationOnScreen(location)
          val x = location[0]
          // y is the bottom of the follow title minus the indicator's bottom padding; mid is the
          // title's horizontal center, passed along with the left edge x.
          val y = location[1] + pageTitleView!!.height - magicIndicator.paddingBottom
          val mid = x + pageTitleView!!.width / 2
          GuideManager.show(activity as AppCompatActivity, x, y, 2, title, mid, true)
          SnowballPrefs.getEditor().putBoolean("first_main_follow_tips_show", true)
        }
      }
    } else {
      GuideManager.hide()
    }
  }


  /**
   * Polls the follow count every 60 s after a 10 s wait, on the main worker, only while shown, off
   * the follow tab, and for a group with no subType whose source is "user"; the default group
   * (source "all") is never polled.
   */
  private fun scheduleFollowGroupCheck() {
    followGroupCheckSubscription = RxSchedulers.mainWorker.schedulePeriodically({
      if (!hidden && !isFollowTabSelected() && TextUtils.isEmpty(currentFollowGroup.subType) && "user" == currentFollowGroup.source) {
        presenter.loadFollowCount(currentFollowGroup, followFragment!!.getLastRefreshTime())
      }
    }, 10, 60, TimeUnit.SECONDS)
  }

  /**
   * The tab exposure event is sent only when not hidden; banner ad logging is switched on only
   * when the collapsed-bar search icon is gone, meaning the app bar is fully expanded.
   */
  override fun onResume() {
    super.onResume()
    if (!hidden) {
      EventFacade.report(TrackEvent(1110, 0).apply {
        addProperty("tab_name", getCurrentTabName())
      })
      if (actionSearch.visibility == View.GONE) {
        bannerTv.setLogEnable(true)
        bannerTv.logCurrentAdView()
      }
    }
    // Autoplay restarts on every resume even when hidden, while onPause stops it.
    bannerTv.startAutoPlay()
    scheduleExposureReport()
  }

  private fun scheduleExposureReport() {
    RxSchedulers.mainWorker.schedule({
      if (!hidden && isAdded) {
        FollowersWindowManager.showForFragment(this@HomeFragment)
      }
    }, broadcastDelaySeconds, TimeUnit.SECONDS)
  }

  /**
   * Undoes the registrations made in lazyLoad: EventBus, both local receivers and both periodic
   * subscriptions.
   */
  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
    LogManager.d("homefragment destroy")
    LocalBroadcastManager.getInstance(context!!).unregisterReceiver(generateNoticeReceiver)
    LocalBroadcastManager.getInstance(context!!).unregisterReceiver(pushNoticeReceiver)
    refreshSubscription?.unsubscribe()
    followGroupCheckSubscription?.unsubscribe()
  }

  /**
   * Pages are added as follow, recommend, hot, so their pager indices are 0, 1 and 2 even though
   * hot is created before recommend; a web tab, if enabled, goes at index 3.
   */
  private fun initFragments(currentTab: Int) {
    //关注
    currentFollowGroup = loadCurrentFollowGroup()
    // The first tab is titled with the saved follow group's name, not a fixed label.
    tabNameArray[0] = currentFollowGroup.name
    followFragment = FollowTabSubscriber.newInstance(currentFollowGroup, currentTab == 0)
    fragments.add(followFragment!!)
    //热门
    hotFragment = HotTimelineFragment.newInstance(currentTab == 2)
    //推荐
    recommendFragment = RecommendFragment.newInstance(currentTab == 1)
    fragments.add(recommendFragment!!)
    fragments.add(hotFragment!!)

    addOperationTab(currentTab)
  }

  /**
   * Adds the web tab only when the switch is on, both icon_url and url are non-empty and no web
   * tab exists yet, so repeated ScrollEvents do not add duplicates. The icon URL becomes the tab
   * title, and adapters are notified only if already attached, since during initFragments they are
   * not yet set.
   */
  private fun addOperationTab(currentTab: Int) {
    val operationTabConfig = RemoteConfigSync.getInstance().homeTabDynamic
    val isOperationTabOn = JsonFieldReader.getBoolean(operationTabConfig, "switch", false)
    val iconUrl = JsonHelper.getStringOrNull(operationTabConfig, "icon_url")
    val url = JsonHelper.getStringOrNull(operationTabConfig, "url")
    if (isOperationTabOn && !iconUrl.isNullOrEmpty() && !url.isNullOrEmpty() &&
        operationFragment == null) {
      tabNameArray.add(iconUrl)
      // currentTab == 3 makes the web page start selected when the saved tab index points at it.
      operationFragment = WebFragment.newInstance(currentTab == 3, url)
      fragments.add(operationFragment!!)
      if (viewPager.adapter != null) {
        (viewPager.adapter as HomePagerAdapter).notifyDataSetChanged()
      }

      if (mNavigator.adapter != null) {
        mNavigator.notifyDataSetChanged()
      }
    }
  }

  /**
   * Does nothing if there is no web tab. The pager adapter is notified before the title is
   * removed, and the navigator last, which re-reads tabNameArray.size through getCount.
   */
  private fun removeOperationTab() {
    if (operationFragment != null) {
      var index = MainTabStatus.currentTab()
      if (index in 0..fragments.size) {
        viewPager.currentItem = index
      }

      index = fragments.indexOf(operationFragment!!)
      fragments.remove(operationFragment!!)
      if (viewPager.adapter != null) {
        (viewPager.adapter as HomePagerAdapter).notifyDataSetChanged()
      }

      if (tabNameArray.size > index) {
        tabNameArray.removeAt(index)
      }

      if (mNavigator.adapter != null) {
        mNavigator.notifyDataSetChanged()
      }
    }
  }

  /**
   * Keeps only the first item of the road-show list and hands it, or null, to the hot timeline on
   * every response.
   */
  private fun loadRoadShowDataTask() {
    ApiManager.getHttpClient().fetchRoadShowList(object : ResponseListener<List<RoadShowFetchData>> {
      override fun onResponse(data: List<RoadShowFetchData>?) {
        //防止重复上报
        var isEmptyChanged = roadShowData == null

        val isEmpty = data == null || data.isEmpty()

        if (!isEmpty) {
          roadShowData = data!![0]
        } else {
          roadShowData = null
          isEmptyChanged = false
        }
        if (isEmptyChanged) {
          EventFacade.report(TrackEvent(1110, 14).apply { addProperty("state", roadShowData?.status.toString()) })
        }
        hotFragment?.setRoadShowData(roadShowData)
      }

      // Failures are only logged; roadShowData and the hot timeline keep their last values.
      override fun onErrorResponse(exception: SNBFClientException?) {
        LogManager.error(exception)
      }
    })
  }

  /**
   * A DismissEvent triggers an immediate road-show reload outside the periodic schedule.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun loadHotLiveStatus(event: DismissEvent) {
    loadRoadShowDataTask()
  }

  /**
   * Reads the saved group as JSON with "{}" as the fallback, so with nothing saved the parsed
   * group has no name and the default group is used.
   */
  private fun loadCurrentFollowGroup(): UserGroup {
    var userGroup: UserGroup = GsonHolder.getGson().fromJson(PreferenceHelper.getString("current_follow_group", "{}"), UserGroup::class.java)
    if (userGroup.name.isNullOrEmpty()) {
      userGroup = createDefaultFollowGroup()
    }
    return userGroup
  }

  /**
   * groupId -1 and source "all" mark the default group; scheduleFollowGroupCheck skips groups
   * whose source is not "user".
   */
  private fun createDefaultFollowGroup(): UserGroup {
    val userGroup = UserGroup()
    userGroup.groupId = -1
    userGroup.name = "关注"
    userGroup.source = "all"
    return userGroup
  }

  /**
   * The search box and the small search icon open the same screen and differ only in the state
   * property sent.
   */
  private fun setupClickListeners() {
    searchView.setOnClickListener {
      openSearch()
      EventFacade.report(TrackEvent(1110, 1).apply { addProperty("state", "box") })
    }
    actionSearch.setOnClickListener {
      openSearch()
      EventFacade.report(TrackEvent(1110, 1).apply { addProperty("state", "icon") })
    }
    actionMessage.setOnClickListener {
      (activity as MainActivity).openMessages()
      EventFacade.report(TrackEvent(1110, 2).apply { addProperty("msg_num", getMsgCount()) })
    }
    postStatus.setOnClickListener(PostMenuClickListener())
    // Drives the small search icon from the app bar offset and turns banner ad logging off while
    // collapsed and on when expanded again.
    appBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
      private var collapsed = false

      override fun onPixelOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        if (appBarLayout != null) {
          val offset = verticalOffset.toFloat()
          // Offsets under 50 keep the icon transparent; above that, alpha is offset /
          // totalScrollRange, e.g. 150 / 300 gives 0.5.
          if (offset < 50f) {
            actionSearch.alpha = 0f
          } else {
            actionSearch.alpha = offset / appBarLayout.totalScrollRange
          }
          // The icon is visible at any non-zero offset and gone only at exactly 0, which other
          // methods read as "app bar expanded".
          if (verticalOffset != 0) {
            actionSearch.visibility = View.VISIBLE
          } else {
            actionSearch.visibility = View.GONE
          }
        }
      }

      override fun onStateChanged(appBarLayout: AppBarLayout?, state: State) {
        when (state) {
          State.COLLAPSED -> {
            LogManager.d("onStateChanged:State.COLLAPSED")
            collapsed = true
            bannerTv.setLogEnable(false)
          }
          State.EXPANDED -> {
            LogManager.d("onStateChanged:State.EXPANDED")
            bannerTv.setLogEnable(true)
            // The current ad is logged again only when returning from a collapsed state, not on
            // the first expand.
            if (collapsed) {
              collapsed = false
              bannerTv.logCurrentAdView()
            }
          }
          State.IDLE -> {
            LogManager.d("onStateChanged:State.IDLE")
          }
        }
      }
    })
  }

  /**
   * The source tag follows the page index as set up in initFragments; the web tab has no mapping
   * and keeps the initial value.
   */
  private fun openSearch() {
    var src = ""
    when (viewPager.currentItem) {
      0 -> src = "htl"
      1 -> src = "ptl_recommend"
      2 -> src = "hotstuff"
    }

    val intent = Intent(context, USearchActivity::class.java)
    val args = Bundle()
    intent.putExtra("extra_from_page", src)
    // The banner's current ad, if any, is passed to the search screen, and a new batch of search
    // ads is requested before opening it.
    val searchAd = bannerTv.getCurrentSearchAd()
    if (searchAd != null) {
      args.putParcelable("extra_ad_data", searchAd)
      intent.putExtras(args)
    }
    SearchAdManager.loadAds()
    activity?.startActivity(intent)
    activity?.overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out)
  }

  private fun setupViewPager(currentTab: Int) {
    if (activity == null) return
    // A limit of 3 keeps up to three pages on each side alive, so the follow, recommend and hot
    // pages stay in memory while switching.
    viewPager.offscreenPageLimit = 3
    val manager = childFragmentManager
    viewPager.adapter = HomePagerAdapter(manager, fragments)
    viewPager.currentItem = currentTab
    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {}

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

      // Every page gets a callback on each change: the selected one onBecameSelected, the rest
      // onPrepare; the saved tab index and tracking event are updated only for the selected one.
      override fun onPageSelected(position: Int) {
        val size = fragments.size
        for (i in 0 until size) {
          // Every page, including the web tab, must implement PlaybackCallback, or
          // this cast throws.
          val tab = fragments[i] as PlaybackCallback
          if (i == position) {
            tab.onBecameSelected()
            MainTabStatus.setCurrentTab(position)
            EventFacade.report(TrackEvent(1110, 3).apply {
              // The follow tab is reported under a fixed name instead of the group name held in
              // tabNameArray[0].
              addProperty("tab_name", if (position == 0) "关注" else getCurrentTabName())
              addProperty("gesture", if (pageScrolledByUser) "1" else "2")
            })
            pageScrolledByUser = false
          } else {
            tab.onPrepare()
          }
        }
        animateActionButton(position)
        showFollowTips()
      }
    })
  }

  /**
   * Index 3 (the web tab) reports a fixed name instead of its icon URL title.
   */
  fun getCurrentTabName() = if (viewPager.currentItem == 3) "路演" else tabNameArray[viewPager.currentItem]

  private inner class PostMenuClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
      // The post menu opens only after the phone-binding check passes its callback.
      PhoneBindingHelper().verifyPhoneThen(activity!!) {
        val intent = Intent(context, PostMenuActivity::class.java)
        intent.putExtra("extra_source", "ptl")
        activity?.startActivity(intent)
        activity?.overridePendingTransition(0, 0)
        EventFacade.report(TrackEvent(1110, 4).apply { addProperty("tab", getCurrentTabName()) })
      }
    }
  }

  /**
   * Animates only when the button's visibility differs from what the page needs: follow and
   * recommend pages show it, others hide it. Showing fades and scales from 0.5 to 1 and sets
   * VISIBLE at start; hiding runs the reverse and sets GONE only at the end, so the fade stays
   * visible.
   */
  private fun animateActionButton(position: Int) {
    if (animatorSet.isRunning) animatorSet.end()
    val show = fragments[position] is FollowTabSubscriber ||
        fragments[position] is RecommendFragment
    if ((show && postStatus.visibility == View.GONE) ||
        !show && postStatus.visibility == View.VISIBLE) {
      val alpha = ObjectAnimator.ofFloat(postStatus, "alpha", if (show) 0f else 1f, if (show) 1f else 0f)
      val scaleX = ObjectAnimator.ofFloat(postStatus, "scaleX", if (show) 0.5f else 1f, if (show) 1f else 0.5f)
      val scaleY = ObjectAnimator.ofFloat(postStatus, "scaleY", if (show) 0.5f else 1f, if (show) 1f else 0.5f)
      animatorSet = AnimatorSet()
      animatorSet.playTogether(alpha, scaleX, scaleY)
      animatorSet.duration = 500
      // A fresh AnimatorSet is created on every page change. Listeners are cleared first so none
      // carries an earlier value of show and sets the wrong visibility.
      animatorSet.removeAllListeners()
      animatorSet.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
          if (show) postStatus.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {
          if (!show) postStatus.visibility = View.GONE
        }
      })
      animatorSet.start()
    }
  }

  fun setPageTitleView(pageTitleView: SnowballPagerTitleView?) {
    this.pageTitleView = pageTitleView
  }

  fun getPageTitleView(): SnowballPagerTitleView? {
    return pageTitleView
  }

  /**
   * getCount and the title reader both read tabNameArray live, so a notifyDataSetChanged after
   * changing that list is enough to update the titles.
   */
  private fun setupMagicIndicator() {
    mNavigator.setFollowTouch(true)
    mNavigator.setEnablePivotScroll(true)
    mNavigator.setNavigatorAdapter(object : SnowballNavigatorAdapter() {
      override fun getCount(): Int {
        return tabNameArray.size
      }

      override fun createTitleView(context: Context, index: Int): SnowballPagerTitleView {
        val builder = TitleViewBuilder.create(context)
        val pageTitleView = builder
            .index(index)
            .markerDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_stock_tab_arrow_down, context.theme))
            .markerWidth(DensityUtils.dp2px(2f).toInt())
            .markerHeight(0)
            .markerBottomMargin(-DensityUtils.dp2px(2f).toInt())
            .title(tabNameArray[index])
            .normalTextSize(15)
            .selectedTextSize(24)
            .selectedColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, activity))
            .normalColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, activity))
            .viewPager(viewPager)
            .onClickListener(object : SnowballPagerTitleView.OnPagerTitleViewClickListener {
              // Marks the next page change as user-initiated, closes any open follow menu and
              // resets the arrow to pointing down.
              override fun onSelectRequest() {
                pageScrolledByUser = true
                hideFollowMenu()
                builder.setMarkerDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_stock_tab_arrow_down, context.theme))
              }

              // Tapping the already-selected title toggles the follow-group menu and flips the
              // arrow icon to match.
              override fun onToggleOn() {
                showFollowMenu()
                builder.setMarkerDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_stock_tab_arrow_up, context.theme))
              }

              override fun onToggleOff() {
                hideFollowMenu()
                builder.setMarkerDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_stock_tab_arrow_down, context.theme))
              }
            })
            .redDotDismissListener(object : SnowballPagerTitleView.OnRedDotDismissListener {
              // Clearing the red dot asks the follow page to scroll to top when its content is
              // stale.
              override fun onDismiss() {
                followFragment?.scrollToTopIfStale()
              }
            })
            .build()

        // Only the first title is kept, because follow tips and the menu reset both target the
        // follow tab.
        if (index == 0) {
          setPageTitleView(pageTitleView)
        }
        return pageTitleView
      }

    })

    magicIndicator.navigator = mNavigator
    // Syncs the indicator with the page restored from MainTabStatus before binding, since the
    // pager was already moved to it.
    magicIndicator.onPageSelected(viewPager.currentItem)
    ViewPagerHelper.bind(magicIndicator, viewPager)
  }

  fun getMsgCount() = msgCount

  /**
   * Non-numeric text shows a badge count of 0.
   */
  fun setMsgCount(msgCount: String) {
    this.msgCount = msgCount
    DensityUtils.setUnreadBadge(msgCount.toIntOrNull() ?: 0, unReadCount)
  }

  /**
   * Resets the first tab title to the default group and posts a new default group to EventBus
   * subscribers.
   */
  fun onUserLogin() {
    LogManager.d("on User Login")
    val userGroup = createDefaultFollowGroup()
    tabNameArray[0] = userGroup.name
    magicIndicator.navigator.notifyDataSetChanged()
    EventBus.getDefault().post(UserGroupEvent(createDefaultFollowGroup()))
  }




  /**
   * Replays the current page through PlaybackCallback.onPlay; any failure, such as a cast or index
   * error, is only logged.
   */
  override fun onRetry() {
    LogManager.d("refreshData")
    try {
      val currentFragment = fragments[viewPager.currentItem] as PlaybackCallback
      currentFragment.onPlay()
      reportTabState("0")
    } catch (e: Exception) {
      LogManager.error(e)
    }
  }

  /**
   * State "1" is sent when the screen is shown again and also turns banner logging back on if the
   * app bar is expanded.
   */
  private fun reportTabState(state: String) {
    EventFacade.report(TrackEvent(1000, 1).apply {
      addProperty("tab_name", getCurrentTabName())
      addProperty("state", state)
    })
    if ("1" == state && actionSearch.visibility == View.GONE) {
      bannerTv.setLogEnable(true)
      bannerTv.logCurrentAdView()
    }
  }

  /**
   * Each child page is told when the host is hidden or shown. On hide, any guide and the banner
   * are stopped; on show, the exposure events are sent, the recommend feed reloads and the guide
   * bubbles follow after 1 s.
   */
  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    this.hidden = hidden
    for (fragment in fragments) {
      if (hidden) {
        (fragment as PlaybackCallback).onHostHidden()
      } else {
        (fragment as PlaybackCallback).onHostShown()
      }
    }
    if (hidden) {
      if (GuideManager.isShowing()) {
        GuideManager.hide()
      }

      bannerTv.stopAutoPlay()
      bannerTv.setLogEnable(false)
    } else {
      EventFacade.report(TrackEvent(1110, 0).apply { addProperty("tab_name", getCurrentTabName()) })
      reportTabState("1")

      recommendFragment?.reloadFeed()

      if (actionSearch.visibility == View.GONE) {
        bannerTv.setLogEnable(true)
      }
      bannerTv.startAutoPlay()
      RxSchedulers.mainWorker.schedule(object : Action0 {
        override fun call() {
          showGuideBubbles()
        }
      }, 1, TimeUnit.SECONDS)

      scheduleExposureReport()
    }
  }

  /**
   * The click listeners are set again on each error event; opening drafts passes type 0 and closes
   * the tip.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onPostStatusFailEvent(event: ErrorEvent) {
    postFailedView.visibility = View.VISIBLE
    tvCheck.setOnClickListener {
      val intent = Intent(context, DraftBoxActivity::class.java)
      intent.putExtra("extra_type", 0)
      startActivity(intent)
      postFailedView.visibility = View.GONE
    }
    ivClose.setOnClickListener { postFailedView.visibility = View.GONE }
    ToastUtils.showToast(event.e.message)
  }

  /**
   * Any earlier popup is dismissed first, then a full-screen transparent popup is placed at the
   * top of the follow page's view so the menu opens below the tab strip.
   */
  private fun showFollowMenu() {
    popupWindow?.dismiss()
    followDropDownMenu = FollowDropDownMenu(context!!)
    followDropDownMenu!!.setOnItemClickListener(object : FollowDropDownMenu.GroupSelectListener {
      // Picking a group notifies subscribers, updates the first tab title and saves the group as
      // JSON, which loadCurrentFollowGroup reads on the next start.
      override fun onGroupSelected(userGroup: UserGroup) {
        EventFacade.report(TrackEvent(1110, 6).apply { addProperty("cpname", userGroup.name) })
        EventBus.getDefault().post(UserGroupEvent(userGroup))
        currentFollowGroup = userGroup
        tabNameArray[0] = userGroup.name
        magicIndicator.navigator.notifyDataSetChanged()
        PreferenceHelper.putString("current_follow_group", GsonHolder.getGson().toJson(userGroup))
        hideFollowMenu()
      }
    })
    followDropDownMenu!!.setEmptyOnClickListener(object : OnViewClickListener {
      override fun onClick(view: View) {
        hideFollowMenu()
      }
    })
    val pw = PopupWindow(followDropDownMenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    popupWindow = pw
    pw.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    pw.isClippingEnabled = false
    pw.showAtLocation(view, Gravity.TOP, 0, getViewTopOnScreen(fragments[0].view))
    followDropDownMenu!!.selectGroup(followFragment!!.userGroup)
    dropDownShowing = true
    EventFacade.report(TrackEvent(1110, 5))
  }

  /**
   * Returns the view's top screen y; a null view leaves the array at 0, so the popup opens at the
   * top of the screen.
   */
  private fun getViewTopOnScreen(v: View?): Int {
    val location = IntArray(2)
    v?.getLocationOnScreen(location)
    return location[1]
  }

  /**
   * Plays the menu's slide-out animation, then dismisses the popup after 300 ms unless
   * showFollowMenu has set dropDownShowing again in the meantime.
   */
  private fun hideFollowMenu() {
    if (pageTitleView != null) {
      pageTitleView?.resetClickState()
      pageTitleView?.setMarkerDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_stock_tab_arrow_down, context!!.theme))
    }
    dropDownShowing = false
    if (followDropDownMenu != null) {
      val maxScrollView = followDropDownMenu!!.getMaxScrollView()
      maxScrollView?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.default_top_translation_out))
    }
    // 等待收起动画结束后再关闭弹窗
    followDropDownMenu?.postDelayed({
      if (!dropDownShowing) {
        popupWindow?.dismiss()
      }
    }, 300)
  }

  /**
   * Called back after loadFollowCount; when the follow tab is not selected it calls the
   * navigator's onPageSelected for index 0.
   */
  override fun showFollowCount() {
    if (!isFollowTabSelected()) {
      mNavigator.onPageSelected(0)
    }
  }

  /**
   * Mirrors the hide path of onHiddenChanged: the guide, banner autoplay and banner logging are
   * all stopped.
   */
  override fun onPause() {
    super.onPause()
    if (GuideManager.isShowing()) {
      GuideManager.hide()
    }

    bannerTv.stopAutoPlay()
    bannerTv.setLogEnable(false)
  }

  /**
   * Relies on the follow page always being at index 0.
   */
  fun isFollowTabSelected() = viewPager.currentItem == 0

  fun isFollowRefreshing() = followFragment?.isFollowPersonsVisible() ?: false

  fun isFragmentResumed() = isResumed

  companion object
}
