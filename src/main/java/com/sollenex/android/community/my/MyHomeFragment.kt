/*
 * Runs a profile home screen: a Lottie header animation scrubbed by pull-to-refresh, a toolbar
 * that fades in on scroll, a rotating quotation, count tiles, and three menu sections built from
 * JSON config. lazyLoad wires the listeners and calls loadUserData, which reads stored menu config
 * on an IO worker or asks the presenter; the presenter answers through showResult, showStatus and
 * showUser. animState and savedFrame are shared between the refresh listener, playIdleAnimation
 * and playSlideAnimation, while navDark and hiddenState together decide the status bar look.
 * clickUtil must exist before any click handler runs, and menuSectionGroups must be assigned
 * before refreshMenus renders.
 */
package com.sollenex.android.community.my

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.airbnb.lottie.LottieAnimationView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.rensara.framework.base.GsonHolder as GsonManager
import com.rensara.framework.base.mvp.MVPFragment
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.profilemenu.ProfileMenuStorage
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.RemoteConfigSync
import com.sollenex.android.common.account.ThirdAuthHelper
import com.sollenex.android.common.model.ProfileMenuItem
import com.sollenex.android.common.model.ProfileMenuSection
import com.sollenex.android.commonui.theme2.StatusBarUtil2
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.community.model.Quotation
import com.sollenex.android.community.model.StatusInfo
import com.sollenex.android.community.model.User
import com.sollenex.android.community.my.contract.MyProfileContract
import com.sollenex.android.community.my.model.HeaderConstants
import com.sollenex.android.community.my.model.UserHolder
import com.sollenex.android.community.my.presenter.UserInfoPresenter
import com.sollenex.android.community.my.util.MyClickUtil
import com.sollenex.android.community.my.view.MyProfileView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.AppBaseActivity
import com.sollenex.temp.AppBaseFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.functions.Action0

/**
 * Acts as both the view of the profile contract and a retry target; the presenter is created
 * through createProfilePresenter.
 */
class MyHomeFragment : MVPFragment<MyProfileContract.ProfilePresenter, MyProfileContract.ProfileView>(), MyProfileContract.ProfileView, AppBaseFragment.RetryCallback {

    private val refreshLayout: SmartRefreshLayout by bindView(R.id.refreshLayout)
    private val headAnimationView: LottieAnimationView by bindView(R.id.head_animation_view)
    private val parallax: ImageView by bindView(R.id.parallax)
    private val recordedLayout: RelativeLayout by bindView(R.id.recorded_layout)
    private val recorded: TextView by bindView(R.id.recorded)
    private val recordedName: TextView by bindView(R.id.recorded_name)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val scrollView: NestedScrollView by bindView(R.id.scrollView)
    private val ivNight: ImageView by bindView(R.id.iv_night)
    private val ivSetting: ImageButton by bindView(R.id.iv_setting)
    private val ivMail: ImageButton by bindView(R.id.iv_mail)
    private val unreadCount: ImageView by bindView(R.id.unread_count)
    private val myTitle: DINTextView by bindView(R.id.tv_title)
    private val contentLayout: LinearLayout by bindView(R.id.ll_content)
    private val myProfileView: MyProfileView by bindView(R.id.my_profile_view)
    private val favoriteLayout: LinearLayout by bindView(R.id.favorite_layout)
    private val commentLayout: LinearLayout by bindView(R.id.comment_layout)
    private val likedLayout: LinearLayout by bindView(R.id.liked_layout)
    private val recentReadLayout: LinearLayout by bindView(R.id.recent_read_layout)
    private val rootCreatorCenter: LinearLayout by bindView(R.id.root_creator_center)
    private val readCount: DINTextView by bindView(R.id.read_count)
    private val commentCount: DINTextView by bindView(R.id.comment_count)
    private val likedCount: DINTextView by bindView(R.id.liked_count)
    private val originColumn: TextView by bindView(R.id.my_origin_column)
    private val originColumnContainer: View by bindView(R.id.my_origin_column_container)
    private val dividerLine: View by bindView(R.id.divider_line)
    private val fortuneLayout: LinearLayout by bindView(R.id.fortune_layout)
    private val activitiesLayout: LinearLayout by bindView(R.id.activity_layout)
    private val allActivities: TextView by bindView(R.id.all_activities)
    private val settingLayout: LinearLayout by bindView(R.id.setting_layout)
    /**
     * Scroll offset clamped to the fade threshold; it is the numerator of the toolbar alpha.
     */
    private var scrollAlpha = 0
    private lateinit var user: User
    /**
     * Set when the refresh header finishes and cleared on the first move back to zero percent, so
     * one pull triggers one reload.
     */
    private var refreshPending = false
    private lateinit var mThirdAuthHelp: ThirdAuthHelper
    private lateinit var menuSectionGroups: List<ProfileMenuSection>
    private var navDark = false
    private var fromNotification = false
    /**
     * Index of the next quotation to show; showNextQuotation keeps it inside the list and wraps
     * it.
     */
    private var quotationIndex = 0
    /**
     * Header animation phase: 1 idle loop, 2 scrubbing forward while pulling, 3 slide played after
     * release, 4 scrubbing back while the header closes.
     */
    private var animState = 1
    /**
     * Frame at which scrubbing began, used as the fixed end of the frame interpolation in
     * onHeaderMoving.
     */
    private var savedFrame = 0
    private lateinit var clickUtil: MyClickUtil

    /**
     * Recomputed on every header move: 150dp when the quotation fits on one line, 140dp otherwise.
     */
    private var headerHeight = DensityUtils.dp2px(140F)
    /**
     * Last status shown; showStatus skips all work when an equal object arrives again.
     */
    private var statusInfo = StatusInfo()
    private var quotations = ArrayList<Quotation>()
    /**
     * Unread count text as received, possibly ending in '+'; the mail button passes it on
     * unchanged.
     */
    private var totalNumText = "0"
    /**
     * Starts true, becomes false in onCreate, then follows onHiddenChanged; updateStatusBar and
     * the resume report read it.
     */
    private var hiddenState = true

    companion object {}

    override fun createPresenter(): MyProfileContract.ProfilePresenter = createProfilePresenter()

    protected fun createProfilePresenter(): MyProfileContract.ProfilePresenter = UserInfoPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hiddenState = false
        // Registering here lets a sticky UserHolder posted earlier reach onUpdateUserEvent right
        // away.
        EventBus.getDefault().register(this)
        // A launch whose intent has extra_notification equal to 11 makes the next onResume skip
        // its tracking report.
        if (activity!!.intent.getIntExtra("extra_notification", -1) == 11) fromNotification = true
        val context = getContext()
        if (context != null) {
            // Stays registered until onDestroy, so a login finished anywhere reloads this screen.
            LocalBroadcastManager.getInstance(context).registerReceiver(loggedInReceiver, IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"))
            // Created only when a context exists; every click handler dereferences it, so clicks
            // before this point would fail.
            clickUtil = MyClickUtil(context)
        }
        activity!!.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }

    override fun onResume() {
        super.onResume()
        activity!!.window.statusBarColor = activity!!.resources.getColor(R.color.transparent)
        updateStatusBar()
        // Resumes a paused animation, otherwise restarts the idle loop, which also resets
        // animState to 1.
        if (headAnimationView.isAnimating()) headAnimationView.resumeAnimation() else playIdleAnimation()
        // The notification flag is consumed once, so only the first resume after such a launch
        // skips the report.
        if (hiddenState || fromNotification) {
            fromNotification = false
        } else
            EventFacade.report(TrackEvent(3000, 0))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        hiddenState = hidden
        updateStatusBar()
    }

    private fun updateStatusBar() {
        // Visible and not scrolled past the dark point gives a transparent bar; hidden or scrolled
        // gives the theme nav color in light mode.
        if (!hiddenState && !navDark) StatusBarUtil2.applyTransparentWindow(activity, true) else {
            StatusBarUtil2.setStatusBarColor(activity, ResourceUtil.getThemeColor(R.attr.attr_nav_color, activity!!.getTheme()))
            StatusBarUtil2.setStatusBarLightMode(activity!!.getWindow())
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_mine_home

    override fun getViewerContext(): Context? = context

    override fun lazyLoad() {
        super.lazyLoad()
        mThirdAuthHelp = ThirdAuthHelper(activity as AppBaseActivity?)
        refreshLayout.setOnMultiPurposeListener(refreshListener)
        scrollView.setOnScrollChangeListener(scrollListener)
        toolbar.setBackgroundColor(0)

        // Toolbar height is status bar plus action bar, and its top padding equals the status bar
        // so the icons sit below it.
        toolbar.getLayoutParams().height = StatusBarUtil2.getStatusBarHeight(getContext()) + DensityUtils.getActionBarHeight(getContext())
        toolbar.setPadding(0, StatusBarUtil2.getStatusBarHeight(getContext()), 0, 0)

        // Example: a 1080px screen gives ceil(1080*652*0.68/750) = 639, minus 140dp at 3x density
        // (420px) leaves 219.
        val headerPadding = Math.ceil(DensityUtils.getScreenWidth(getContext()) * 652 * 0.68 / 750).toInt() - DensityUtils.dp2px(140F).toInt()
        var contentPadding: Int = headerPadding
        val toolbarHeight = toolbar.getLayoutParams().height
        // The content offset is capped at the toolbar height; with a 240px toolbar the 219px from
        // the example is kept.
        if (headerPadding > toolbarHeight) contentPadding = toolbarHeight
        contentLayout.setPadding(0, contentPadding, 0, 0)

        // Also loads the quotations and shows the first one.
        bindClickListeners()
        myProfileView.setMyProfileClickListener(profileListener)
        updateProfileView()

        bindTabClicks()
        loadUserData()
        // The asset folder and JSON follow night mode; repeat count -1 makes Lottie loop without
        // end.
        val mode = if (AppEngine.getInstance().isNightMode()) "night" else "day"
        headAnimationView.setImageAssetsFolder("lottie/my/$mode/images")
        headAnimationView.setAnimation("lottie/my/$mode/bg_mine_$mode.json")
        headAnimationView.setRepeatCount(-1)
        playIdleAnimation()

        // Once the animation starts, the static parallax image is hidden; any exception here is
        // swallowed.
        headAnimationView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                try {
                    if (parallax.visibility == View.VISIBLE)
                        parallax.setVisibility(View.GONE)
                } catch (e: Exception) {
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        headAnimationView.pauseAnimation()
    }

    /**
     * Refresh and load-more only close their indicators after a delay; the actual reload runs in
     * onHeaderMoving once the header is closed.
     */
    private val refreshListener = object: SimpleMultiPurposeListener() {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            refreshLayout.finishRefresh(1200) }
        override fun onLoadMore(refreshLayout: RefreshLayout) {
            refreshLayout.finishLoadMore(2000) }

        override fun onHeaderFinish(header: RefreshHeader?, success: Boolean) {
            // Marks that a reload is owed; it runs when the header has moved all the way back to
            // zero.
            refreshPending = true
        }

        override fun onHeaderReleased(header: RefreshHeader?, height: Int, extendHeight: Int) {
            // Releasing the pull plays the slide segment and sets animState to 3.
            playSlideAnimation()
        }

        override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, height: Int, extendHeight: Int) {
            var progress = percent
            // Over-pull beyond 100% is clamped so translation, alpha and frames stop at their full
            // values.
            progress = Math.min(progress, 1.0f)
            headerHeight = if (recorded.lineCount == 1) DensityUtils.dp2px(150f) else DensityUtils.dp2px(140f)
            recordedLayout.translationY = headerHeight * progress
            recordedLayout.alpha = progress
            // Pull released and header fully closed: reload everything
            if (percent == 0f && refreshPending) {
                // Cleared first so further zero-percent moves do not reload again.
                refreshPending = false
                // Each completed refresh advances to the next quotation.
                showNextQuotation()
                presenter.attachActivity(activity as AppBaseActivity)
                loadUserData()
                EventFacade.report(TrackEvent(3000, 19))
            }
            // The first move of a pull from the idle loop freezes the loop, remembers its frame
            // and caps playback at frame 173.
            if (progress > 0 && animState == 1) {
                headAnimationView.pauseAnimation()
                savedFrame = headAnimationView.getFrame()
                animState = 2
                headAnimationView.setMaxFrame(173)
            }
            // Example: savedFrame 40 at progress 0.5 gives (133*0.5+40) = 106; progress 1 reaches
            // frame 173.
            if (animState == 2) headAnimationView.setFrame(((173 - savedFrame) * progress + savedFrame).toInt())
            // After release, once the header starts closing, the slide is frozen and scrubbing
            // back toward frame 72 begins.
            if (progress < 1 && animState == 3) {
                headAnimationView.pauseAnimation()
                savedFrame = headAnimationView.getFrame()
                animState = 4
                headAnimationView.setMinFrame(72)
            }
            // Example: savedFrame 200 at progress 0.5 gives 72+128*0.5 = 136; progress 0 lands on
            // frame 72.
            if (animState == 4) headAnimationView.setFrame((72 + (savedFrame - 72) * progress).toInt())
            // A fully closed header always returns to the idle loop, resuming from savedFrame if
            // the pull was never released.
            if (progress == 0f) playIdleAnimation()
        }

        override fun onHeaderStartAnimator(header: RefreshHeader?, height: Int, extendHeight: Int) {
        }
    }

    private val scrollListener = object: NestedScrollView.OnScrollChangeListener {
        // 50dp fade distance; for example 150px at 3x density.
        private val scrollThreshold = DensityUtils.dp2px(50f)
        private var bgColor = if (AppEngine.getInstance().isNightMode()) R.color.bg_night else R.color.bg
        // The background color with its alpha byte masked off, so a computed alpha can be OR-ed
        // in.
        private val bgColorValue = ResourceUtil.getColor(bgColor) and 0xffffff

        override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            var y = scrollY
            if (y < scrollThreshold) {
                // Fade the toolbar background in over the first part of the scroll
                y = Math.min(scrollThreshold.toInt(), y)
                // Example with a 150px threshold: y = 75 gives alpha 75*255/150 = 127, so the
                // toolbar is about half opaque.
                scrollAlpha = if (y > scrollThreshold) scrollThreshold.toInt() else y
                val alpha = scrollAlpha * 255 / scrollThreshold
                val color = alpha.toInt() shl 24 or bgColorValue
                toolbar.setBackgroundColor(color)
            } else toolbar.setBackgroundColor(ResourceUtil.getColor(bgColor))
            // Switches to dark icons past 60% of the threshold, for example beyond 90px at 150px.
            setNavDark(y > scrollThreshold * 0.6)
            // The header animation moves up with the content until the scroll passes 250dp, where
            // it is reset to 0.
            headAnimationView.translationY = if (Math.abs(y) > DensityUtils.dp2px(250f)) 0F else -y.toFloat()
        }
    }

    /**
     * Wires the three toolbar buttons, then loads the quotation list and shows its first entry.
     */
    private fun bindClickListeners() {
        ivNight.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                clickUtil.openThemeSetting()
            }
        })
        ivSetting.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                clickUtil.openNewSetting()
            }
        })
        ivMail.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Passes the unread text as last given to setTotalNum, or "0" before any call.
                clickUtil.notifyMailCount(activity, totalNumText)
            }
        })
        loadQuotations()
        showNextQuotation()
    }

    private fun showNextQuotation() {
        // An empty list leaves the current text in place.
        if (quotations.size == 0) return
        // Normalized first because a reload may shrink the list; index 7 with 5 entries becomes 2.
        quotationIndex %= quotations.size
        recorded.text = quotations[quotationIndex].quotation
        recordedName.text = quotations[quotationIndex].name
        // With 3 entries the index cycles 0, 1, 2, 0, so each refresh shows the next one.
        quotationIndex = (quotationIndex + 1) % quotations.size
    }

    // Load quotations(金句) for today
    private fun loadQuotations() {
        val type = object : TypeToken<ArrayList<Quotation>>() {}.getType()
        val timestamp = SnowballPrefs.getLong(getContext(), "my_page_quotation_timestamp", 0L)
        val quotationsStr = SnowballPrefs.getString(getContext(), "my_page_quotation_today", "")
        // The cache is used only when its timestamp falls on the current day and its text is not
        // empty.
        if (DensityUtils.isSameDay(timestamp) && !TextUtils.isEmpty(quotationsStr)) {
            quotations.clear()
            quotations = GsonManager.getGson().fromJson(quotationsStr, type)
        } else {
            val config = RemoteConfigSync.getInstance()
            val quotationConfig = config.getMyPageQuotation()
            if (quotationConfig.has("list") && quotationConfig.get("list") is JsonArray) {
                val list: ArrayList<Quotation>? = GsonManager.getGson().fromJson(quotationConfig.getAsJsonArray("list").toString(), type)
                // A missing or empty remote list returns before the anonymous entry is appended,
                // leaving the old list as it was.
                if (list == null || list.size == 0) return
                quotations.clear()
                // Each of the ten picks is independent, so the same quotation can appear more than
                // once.
                for (i in 0..9) quotations.add(list[(0 until list.size).random()]) // select 10 random samples
                SnowballPrefs.setLong(getContext(), "my_page_quotation_timestamp", System.currentTimeMillis())
                SnowballPrefs.setString(getContext(), "my_page_quotation_today", quotations.toString())
            }
        }
        // Anonymous users get one extra login prompt appended after the loaded entries.
        if (SNBAccountManager.getInstance().getIsAnonymous())
            quotations.add(Quotation("@小助手", "别光看我啦，登录能看更多内容哦！"))
    }

    // Use the cached menu config for this user type, or request it when nothing is cached
    private fun loadMenuConfig(userType: String) {
        RxSchedulers.ioWorker.schedule(object: Action0 {
            override fun call() {
                val config = when (userType) {
                    "user_anonymous" -> ProfileMenuStorage.getAnonymousProfileMenuConfig()
                    "user_creator" -> ProfileMenuStorage.getCreatorProfileMenuConfig()
                    else -> ProfileMenuStorage.getProfileMenuConfig()
                }
                if (config.isNullOrEmpty()) presenter.loadProfile(userType) else {
                    try {
                        // A parse failure is only logged, so the menus keep whatever they last
                        // showed.
                        val sections: List<*> = GsonManager.getGson().fromJson<List<*>>(config, object: TypeToken<List<ProfileMenuSection>>() {}.getType())
                        menuSectionGroups = sections as List<ProfileMenuSection>
                        refreshMenus()
                    } catch (e: Exception) {
                        LogManager.error(e)
                    }
                }
            }
        })
    }

    /**
     * Rendering is posted to the main worker and dropped if the fragment has no context by then;
     * sections 0, 1 and 2 map to fortune, activities and settings.
     */
    private fun refreshMenus() {
        RxSchedulers.mainWorker.schedule(object: Action0 {
            override fun call() {
                if (context == null) return
                renderFortune()
                renderActivities()
                renderSettingMenu()
            }
        })
    }

    /**
     * The key names both the requested config and the field under data that holds it.
     */
    override fun showResult(key: String, response: JsonObject) {
        if (!JsonFieldReader.isAbsent(response, "data"))
            saveMenuConfig(key, response.getAsJsonObject("data").getAsJsonObject(key))
    }

    // Save the received menu config and render it
    private fun saveMenuConfig(key: String, data: JsonObject?) {
        if (data == null || data.isJsonNull || JsonFieldReader.isAbsent(data, "content")) return
        val updateType = data.get("update_type").asInt
        val timestamp = data.get("timestamp").asLong
        val content = data.getAsJsonArray("content")
        val contentJson = GsonManager.getGson().toJson(content)
        // The plain key is the normal-user config, the verified key is the creator config, and any
        // other key is stored as the anonymous config.
        if ("profileMenuConfig_V12" == key) {
            ProfileMenuStorage.setProfileMenuConfig(contentJson)
            if (updateType > 0) PreferenceHelper.setProfileMenuConfigUpdated(timestamp)
        } else if ("profileMenuConfig_verified_V12" == key) {
            ProfileMenuStorage.setCreatorProfileMenuConfig(contentJson)
            if (updateType > 0) PreferenceHelper.touchProfileMenuConfigUpdated(timestamp)
        } else {
            ProfileMenuStorage.setAnonymousProfileMenuConfig(contentJson)
            if (updateType > 0) PreferenceHelper.setProfileMenuConfigUpdatedAnonymous(timestamp)
        }
        try {
            val sections = GsonManager.getGson().fromJson<List<*>>(contentJson, object:
                TypeToken<List<ProfileMenuSection>>() {
            }.getType())
            // Same parse and render path as the stored-config branch, so fresh and cached data
            // look alike.
            menuSectionGroups = sections as List<ProfileMenuSection>
            refreshMenus()
        } catch (e: Exception) {
            LogManager.error(e)
        }
    }

    private fun renderSettingMenu() {
        // Needs a third section; fewer sections leave the settings rows untouched.
        if (menuSectionGroups.size < 3) return
        // Cleared before adding so a reload does not duplicate rows.
        settingLayout.removeAllViews()
        if (!menuSectionGroups[2].list.isEmpty()) addSettingItems(menuSectionGroups[2].list, settingLayout)
    }

    /**
     * Inflates one row per item; the icon follows night mode, and a click opens the item URL with
     * its login flag and title.
     */
    private fun addSettingItems(settingList: List<ProfileMenuItem>, layout: LinearLayout) {
        for (index in 0 until settingList.size) {
            val view = View.inflate(getContext(), R.layout.item_my_setting, null)
            val root = view.findViewById<RelativeLayout>(R.id.root)!!
            val icon = view.findViewById<NetImageView>(R.id.icon)!!
            val name = view.findViewById<TextView>(R.id.name)!!
            name.text = settingList[index].title
            if (AppEngine.getInstance().isNightMode()) icon.setImageUrl(settingList[index].iconNight)
            else icon.setImageUrl(settingList[index].icon)
            root.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    clickUtil.openUrl(settingList[index].url, settingList[index].isNeedLogin, settingList[index].title)
                }
            })
            layout.addView(view)
        }
    }

    private fun renderActivities() {
        // Needs a second section; with one or none the activity row and its link are left
        // unchanged.
        if (menuSectionGroups.size <= 1) return
        allActivities.text = menuSectionGroups[1].jumpTitle
        allActivities.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                val jumpUrl = menuSectionGroups[1].jumpUrl
                // A null jump URL makes the "all" link do nothing.
                if (jumpUrl != null) clickUtil.openUrl(jumpUrl, false, "全部活动")
            }
        })
        activitiesLayout.removeAllViews()
        val list = menuSectionGroups[1].list
        val size = list.size
        // Example: content width 1080px minus 20dp (60px at 3x) is 1020px; four items get 255px
        // each.
        val width = DensityUtils.getContentWidth(getContext()) - DensityUtils.dp2px(20.0f)
        for (index in 0 until size) {
            val view = View.inflate(getContext(), R.layout.item_my_activities, null)
            val root = view.findViewById<LinearLayout>(R.id.root)!!
            val icon = view.findViewById<NetImageView>(R.id.icon)!!
            val name = view.findViewById<TextView>(R.id.name)!!
            val subName = view.findViewById<TextView>(R.id.sub_name)!!
            // Items share the available width equally
            val params = LinearLayout.LayoutParams((width * 1.0 / size).toInt(), -1)
            view.setLayoutParams(params)
            name.text = list[index].title
            subName.text = list[index].badgeMsg
            icon.setImageUrl(list[index].icon)
            root.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    clickUtil.openUrl(list[index].url, list[index].isNeedLogin, list[index].title)
                    }
                })
                activitiesLayout.addView(view)
        }
    }

    private fun renderFortune() {
        // Uses the first section; an empty config leaves the row unchanged.
        if (menuSectionGroups.isEmpty()) return
        fortuneLayout.removeAllViews()
        for (item in menuSectionGroups[0].list) {
            val layout = fortuneLayout
            val view = View.inflate(getContext(), R.layout.item_my_fortune, null)
            // Weight 1 with wrap width lets the items share the row evenly.
            view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            val icon = view.findViewById<NetImageView>(R.id.icon)!!
            icon.setImageUrl(item.getIcon())
            val name = view.findViewById<TextView>(R.id.name)!!
            name.text = item.getTitle()
            val root = view.findViewById<LinearLayout>(R.id.root)!!
            root.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    clickUtil.openUrl(item.url, item.isNeedLogin, item.title)
                    }
                })
                layout.addView(view)
        }
    }

    /**
     * Anonymous users get only the anonymous menu; signed-in users get the normal menu plus a
     * presenter refresh.
     */
    private fun loadUserData() {
        if (SNBAccountManager.getInstance().getIsAnonymous()) {
            loadMenuConfig("user_anonymous")
        } else {
            loadMenuConfig("user_normal")
            presenter.refresh()
        }
    }

    /**
     * The four tiles pass the indexes 0 to 3 to openMyStatus.
     */
    private fun bindTabClicks() {
        favoriteLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                clickUtil.openMyStatus(0)
            }
        })
        commentLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                clickUtil.openMyStatus(1)
            }
        })
        likedLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                clickUtil.openMyStatus(2)
            }
        })
        recentReadLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                clickUtil.openMyStatus(3)
            }
        })
    }

    private fun updateProfileView() {
        // Anonymous users see login buttons; otherwise the presenter is attached to the activity
        // to fetch the user.
        if (SNBAccountManager.getInstance().getIsAnonymous()) {
            myProfileView.showLoginView()
        } else {
            presenter.attachActivity(activity as AppBaseActivity)
        }
    }

    private fun bindUser(user: User) {
        myProfileView.showUser(user)
    }

    /**
     * Reached from the WeChat login button; the receiver is removed by loggedInReceiver after
     * login or in onDestroy.
     */
    private fun registerReceivers() {
        val context = getContext()
        if (context != null)
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(wechatLoginReceiver, IntentFilter("wechat_intent_login"))
        // With the receiver for WeChat's answer in place, the WeChat login starts.
        clickUtil.loginByWechat(mThirdAuthHelp)
    }

    private val wechatLoginReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Hands WeChat's answer to the auth helper created in lazyLoad.
            mThirdAuthHelp.handleLoginIntent(intent)
        }
    }

    /**
     * After any login the presenter is re-attached, all data reloaded and the WeChat receiver
     * dropped.
     */
    private val loggedInReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            presenter.attachActivity(activity as AppBaseActivity)
            loadUserData()
            if (wechatLoginReceiver != null)
                LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(wechatLoginReceiver)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the auth helper, which needs it for the third-party login
        // flows.
        mThirdAuthHelp.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Undoes the EventBus and local broadcast registrations made in onCreate and
     * registerReceivers.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        val context = getContext()
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(loggedInReceiver)
            if (wechatLoginReceiver != null)
                LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(wechatLoginReceiver)
        }
    }

    private fun setNavDark(dark: Boolean) {
        // Scroll events arrive often; returning on no change avoids swapping icons and status bar
        // on each one.
        if (navDark == dark) return
        // Dark mode shows the title, themed black icons and a light status bar; otherwise white
        // icons over a transparent bar.
        if (dark) {
            myTitle.visibility = View.VISIBLE
            ivNight.setImageResource(
                ResourceUtil.getThemeResourceId
                    (R.attr.attr_icon_navbar_node_black, activity!!.theme))
            ivSetting.setImageResource(
                ResourceUtil.getThemeResourceId
                    (R.attr.attr_icon_navbar_setting_black, activity!!.theme))
            ivMail.setImageResource(
                ResourceUtil.getThemeResourceId
                    (R.attr.attr_icon_navbar_message_black, activity!!.theme))
            StatusBarUtil2.setStatusBarLightMode(activity!!.window)
        } else {
            myTitle.visibility = View.GONE
            ivNight.setImageResource(R.drawable.ic_my_navbar_mode_white)
            ivSetting.setImageResource(R.drawable.ic_icon_navbar_setting_white)
            ivMail.setImageResource(R.drawable.ic_icon_navbar_message_white)
            StatusBarUtil2.applyTransparentWindow(activity, true)
        }
        navDark = dark
    }

    override fun showUser(user: User) {
        this.user = user
        bindUser(user)
    }

    override fun showStatus(response: StatusInfo) {
        // Relies on StatusInfo equality; an equal response changes nothing, including the click
        // handler.
        if (statusInfo == response) return
        statusInfo = response
        readCount.text = formatCountSpan(TextFormatter.formatWithUnit(response.readCount.toDouble()))
        commentCount.text = formatCountSpan(TextFormatter.formatWithUnit(response.replyCount.toDouble()))
        likedCount.text = formatCountSpan(TextFormatter.formatWithUnit(response.likeCount.toDouble()))
        // Any status count above zero marks a creator: the creator menu config is loaded and the
        // creator center shown.
        if (response.statusCount > 0) {
            loadMenuConfig("user_creator")
            rootCreatorCenter.setVisibility(View.VISIBLE)
        } else rootCreatorCenter.setVisibility(View.GONE)
        dividerLine.setVisibility(View.VISIBLE)
        originColumn.setVisibility(View.VISIBLE)
        originColumnContainer.setVisibility(View.VISIBLE)
        originColumn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                clickUtil.openOriginalColumn(response.original)
            }
        })
        // The original flag picks the label and is passed to the column click.
        if (response.original) originColumn.text = "我的专栏" else originColumn.text = "申请专栏"
    }

    /**
     * Example: "99+" is trimmed to 99 for the badge, and text that is not a number gives 0.
     */
    fun setTotalNum(totalNum: String) {
        totalNumText = totalNum
        DensityUtils.setUnreadBadge(totalNumText.trimEnd('+').toIntOrNull() ?: 0, unreadCount)
    }

    /**
     * Forwards each profile-view action to clickUtil; only WeChat login goes through
     * registerReceivers first.
     */
    private var profileListener: MyProfileView.MyProfileClickListener = object: MyProfileView.MyProfileClickListener {
        override fun onPasswordLoginClick() {
            clickUtil.loginByAccount()
        }

        override fun onPhoneLoginClick() {
            clickUtil.loginByPhone()
        }

        override fun onWxLoginClick() {
            registerReceivers()
        }

        override fun onWeiboLoginClick() {
            clickUtil.loginByWeibo(mThirdAuthHelp)
        }

        override fun onQqLoginClick() {
            clickUtil.loginByQq(mThirdAuthHelp)
        }

        override fun onSetNicknameClick() {
            clickUtil.openCompleteProfile()
        }

        override fun onUpdateInfoClick(user: User) {
            clickUtil.openUpdateUserInfo(user)
        }

        override fun onProfileEntryClick(user: User, source: String) {
            clickUtil.openUserProfile(user, source)
        }

        override fun onFollowCountClick(type: Int, user: User) {
            clickUtil.openFollowList(type, user)
        }

        override fun onCubeClick(user: User) {
            clickUtil.openCubeList(user)
        }

        override fun onVerifiedClick(verified: Boolean) {
            clickUtil.openCertification(verified)
        }
    }

    /**
     * Sticky, so the latest user update reaches a fragment created after it was posted.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onUpdateUserEvent(updateUserInfoEvent: UserHolder) {
        user = updateUserInfoEvent.user
        bindUser(user)
    }

    /**
     * Reloads the list only; the shown text changes on the next showNextQuotation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateQuotationEvent(quotation: HeaderConstants) {
        loadQuotations()
    }

    /**
     * Loops frames 0 to 71; min is set before max so the range never has min above max when coming
     * from 72 or 174.
     */
    fun playIdleAnimation() {
        headAnimationView.setMinFrame(0)
        headAnimationView.setMaxFrame(71)
        // A pull cancelled before release resumes the loop from the frame where it was frozen.
        if (animState == 2) {
            headAnimationView.setFrame(savedFrame)
            headAnimationView.resumeAnimation()
        } else headAnimationView.playAnimation()
        animState = 1
    }

    /**
     * Plays frames 174 to 245; max is raised before min so the range stays valid while max is
     * still 173 from the pull.
     */
    fun playSlideAnimation() {
        headAnimationView.setMaxFrame(245)
        headAnimationView.setMinFrame(174)
        headAnimationView.playAnimation()
        animState = 3
    }

    // Shrinks a trailing unit character (万 / 亿) in a formatted count
    private fun formatCountSpan(count: String): SpannableString {
        val text = count
        val span = SpannableString(text)
        // Example: "1.2万" has length 4, so the span covers only the last character at 13dp.
        if (text.contains("万") || text.contains("亿"))
            span.setSpan(
                AbsoluteSizeSpan(DensityUtils.dp2px(13f).toInt()),
                text.length - 1, text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        return span
    }

    override fun onRetry() {
        scrollView.smoothScrollTo(0, 0)
        // Scrolls to the top and starts a refresh, so the reload runs once the header closes
        // again.
        refreshLayout.autoRefresh(0, 0, 0.05f, false)
    }
}
