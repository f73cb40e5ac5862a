/*
 * Shows the people and topics a user follows as two ViewPager pages under a MagicIndicator tab
 * bar, with the user read from the "extra_user" intent extra. When isSelf holds, the first tab
 * carries an arrow marker that opens a popup of friendship groups fetched over HTTP. Picking a
 * group recolors the popup rows, renames the first tab and passes the group id to the people list
 * fragment. onCreate must build the fragments before the pager adapter, and the popup exists only
 * after groups arrive, so every popup path first checks groups or popupShowing. Page changes reach
 * the fragments through PlaybackCallback, and only the popup's dismiss listener clears
 * popupShowing.
 */
package com.sollenex.android.community

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.view.ManageGroupInfoActivity
import com.sollenex.android.common.format.TimeUtils
import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder
import com.sollenex.android.commonui.magicindicator.RightCornerMarkerScaleTransitionPagerTitleView
import com.sollenex.android.commonui.magicindicator.RightCornerMarkerTitleViewBuilder
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.PopupWindowWithMask
import com.sollenex.android.community.fragment2.FollowTopicFragment
import com.sollenex.android.community.model.FriendshipGroup
import com.sollenex.android.community.model.User
import com.sollenex.android.community.my.adapter.MyFragmentPagerAdapter
import com.sollenex.android.community.my.subfragment.FollowUserListFragment
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.methodProvider.PlaybackCallback
import com.sollenex.temp.AppBaseActivity
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * 我的关注页面
 */
class UserFollowingActivity : AppBaseActivity() {
    private val magicIndicator: MagicIndicator by bindView(R.id.home_indicator)
    private val viewPager: ViewPager by bindView(R.id.view_pager)
    private val topBarTitle: TextView by bindView(R.id.title)
    private val topBar: View by bindView(R.id.top_bar)
    private val back: ImageView by bindView(R.id.back)

    /**
     * Element 0 is overwritten by refreshGroupItems with the chosen group's name, so the tab label
     * follows the selection; element 1 never changes.
     */
    private val titles = arrayOf(
            "关注的人",
            "关注的话题")

    private val fragments = ArrayList<Fragment>()

    /**
     * Holds only groups with non-negative ids from the last successful fetch and stays empty until
     * then, which keeps togglePopup from touching the uninitialized popupWindow.
     */
    private var groups = ArrayList<FriendshipGroup>()

    private var userId: Long = 0
    /**
     * Id of the highlighted group; it starts at 0, so the first refresh highlights a group whose
     * id is 0, if the response has one.
     */
    private var selectedGroupId: Int = 0

    private lateinit var followingFragment: FollowUserListFragment
    private lateinit var followingTopicFragment: FollowTopicFragment
    /**
     * Set true in showPopup and cleared only by the popup's dismiss listener, not by dismissPopup
     * itself.
     */
    private var popupShowing: Boolean = false

    /**
     * Assigned in buildGroupPopup after the group request succeeds; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var popupWindow: PopupWindowWithMask
    private var popupXOffset: Int = 0
    private var user: User? = null

    /**
     * Tab 0's title view, whose marker drawable showPopup and the dismiss listener swap between
     * the up and down arrows.
     */
    var currentTitleView: RightCornerMarkerScaleTransitionPagerTitleView? = null

    private var isSelf = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_follow)
        supportActionBar?.hide()

        if (intent != null) {
            user = intent.getParcelableExtra("extra_user")
        }
        // Without the user extra there is nothing to show, so the activity closes and skips all of
        // the setup below.
        if (user == null) {
            finish()
            return
        }

        userId = user!!.userId
        // isSelf is true when userId equals the account session's tokenTime; it picks the header
        // text and decides whether tab 0 shows its marker.
        isSelf = userId == SNBAccountManager.getInstance().tokenTime

        topBarTitle.text = if (isSelf) "我的关注" else "ta的关注"

        // The fragments must exist before setupViewPager builds the adapter from them and calls
        // fragments[0]; the group request goes last because its callback only builds the popup.
        initFragments()

        setupMagicIndicator()

        setupViewPager()

        setupClickListeners()

        loadFriendshipGroups()
    }

    private fun initFragments() {
        followingFragment = FollowUserListFragment.newInstance("followed", userId)
        fragments.add(followingFragment)

        followingTopicFragment = FollowTopicFragment.newInstance(userId)
        fragments.add(followingTopicFragment)
    }

    private fun setupClickListeners() {
        back.setOnClickListener {
            finish()
        }

        // When TimeUtils.shouldThrottle() returns true, a tap on the top bar asks the visible
        // page's fragment to restore its scroll position: index 0 is the people list and any other
        // index is the topic list.
        topBar.setOnClickListener {
            if (TimeUtils.shouldThrottle()) {
                if (viewPager.currentItem == 0) {
                    followingFragment.restoreScrollPosition()
                } else {
                    followingTopicFragment.restoreScrollPosition()
                }
            }
        }
    }


    private fun setupViewPager() {
        // With two pages, a limit of 2 keeps both fragments attached, so the page not shown only
        // gets onPrepare when the selection moves.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        // The page listener is attached only below, so the first page gets its onBecameSelected by hand
        // on the next line.
        viewPager.currentItem = 0

        (fragments[0] as PlaybackCallback).onBecameSelected()

        // Every selection resumes the chosen fragment and pauses all others. Each fragment must
        // implement PlaybackCallback, or the cast throws ClassCastException.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                fragments.forEachIndexed { index, fragment ->
                    fragment as PlaybackCallback

                    if (index == position) {
                        fragment.onBecameSelected()
                    } else {
                        fragment.onPrepare()
                    }

                }

            }

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

        })
    }

    private fun setupMagicIndicator() {
        val commonNavigator = CommonNavigator(this)
        // Adjust mode makes the tab titles share the navigator's width instead of scrolling.
        commonNavigator.setAdjustMode(true)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {

                val titleView = RightCornerMarkerTitleViewBuilder.create(context)
                        .setIndex(index)
                        .setMarkerDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_stock_tab_arrow_down, theme))
                        .setMarkerPadding(DensityUtils.dp2px(3f).toInt())
                        .setMarkerIndex(if (isSelf) 0 else -1)
                        .setTitle(titles[index])
                        .setTextSize(15)
                        .setNormalColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level3, theme))
                        .setSelectedColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, theme))
                        .setViewPager(viewPager)
                        .setBold(false)
                        .setOnPagerTitleViewClickListener(object : RightCornerMarkerScaleTransitionPagerTitleView.OnMarkerClickListener {
                            // A tap on the marker toggles the popup whether it is opening or
                            // closing, and moving to another page closes it.
                            override fun onMarkerShown() {
                                togglePopup()
                            }

                            override fun onMarkerHidden() {
                                togglePopup()
                            }

                            override fun onPageSwitch() {
                                dismissPopup()
                            }
                        }).build()
                // Keeps tab 0's view for the arrow swaps; whenever the navigator builds its titles
                // again, for example after notifyDataSetChanged, the newest tab 0 view replaces
                // the old one.
                if (index == 0) {
                    currentTitleView = titleView
                }

                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicatorBuilder.create(context)
                        .setMode(2)
                        .setLineHeight(DensityUtils.dp2px(
                                context, 3f).toInt())
                        .setLineWidth(DensityUtils.dp2px(context, 8f).toInt())
                        .setRoundRadius(DensityUtils.dp2px(context, 3f))
                        .setStartInterpolator(AccelerateInterpolator())
                        .setEndInterpolator(DecelerateInterpolator(2.0f))
                        .setColors(ResourceUtil.getThemeColor(R.attr.attr_my_viewpager_indicator_color, this@UserFollowingActivity))
                        .setYOffset(DensityUtils.dp2px(6f))
                        .build()

                return indicator
            }

        }


        magicIndicator.navigator = commonNavigator

        // Binding forwards the pager's scroll and selection to the indicator, so the line and the
        // title colors follow swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    private fun togglePopup() {
        // No groups means the fetch has not succeeded or returned none; returning here also keeps
        // the lateinit popupWindow from being read before buildGroupPopup sets it.
        if (groups.size == 0) return

        if (popupShowing) {
            dismissPopup()
        } else {
            showPopup()
        }
    }

    private fun dismissPopup() {
        // This check leaves the lateinit popupWindow unread when no popup was ever shown;
        // popupShowing is reset by the dismiss listener, not here.
        if (!popupShowing) {
            return
        }
        popupWindow.dismiss()
    }

    private fun showPopup() {
        if (popupShowing) return
        // The popup drops below the indicator, shifted right by popupXOffset and 10dp down.
        popupWindow.showAsDropDown(magicIndicator, popupXOffset, DensityUtils.dp2px(10f).toInt())
        popupShowing = true
        currentTitleView?.setMarkerDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_stock_tab_arrow_up, theme))
    }

    /**
     * Builds one 44dp row for a group and stores its id in the tag. A tap on a row makes it the
     * selection, refreshes every row and the tab title, hands the group id to the people list
     * through setUserId, then closes the popup.
     */
    private fun createGroupItem(group: FriendshipGroup, groupList: ViewGroup, popupWindow: PopupWindow, position: Int): TextView {
        val context: Context = this
        val groupInfoItem = TextView(context)
        groupInfoItem.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(44f).toInt()
        )
        groupInfoItem.apply {
            setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, theme))
            textSize = 15f
            maxLines = 1
            text = group.name
            gravity = Gravity.CENTER
            tag = group.id
            ellipsize = TextUtils.TruncateAt.END
            setPadding(DensityUtils.dp2px(20f).toInt(), 0, DensityUtils.dp2px(20f).toInt(), 0)
        }
        groupInfoItem.setOnClickListener { v ->
            if (v.isSelected) {//如果已经是选中的组，就不在刷新
                return@setOnClickListener
            }
            // The tag set above holds group.id, so its string form parses back to the same Int.
            selectedGroupId = v.tag.toString().toInt()
            refreshGroupItems(groupList)
            followingFragment.setUserId(selectedGroupId.toLong())
            popupWindow.dismiss()
        }

        return groupInfoItem
    }

    private fun refreshGroupItems(list: ViewGroup) {
        // Dividers are plain Views, so only TextView children are group rows; each row is reset to
        // the normal color before the selected one is recolored.
        for (i in 0 until list.childCount) {
            if (list.getChildAt(i) is TextView) {
                val targetView = list.getChildAt(i) as TextView
                targetView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, theme))

                val groupId = targetView.tag.toString().toInt()
                if (groupId == selectedGroupId) {
                    targetView.setTextColor(ResourceUtil.getColor(R.color.blu_level2))
                    // Example: selecting a group named Friends with id 3 sets selectedGroupId to
                    // 3, turns that row blu_level2 and makes titles[0] Friends, while the group
                    // named 全部 restores the default label; notifyDataSetChanged then redraws the
                    // tab bar with the new title.
                    if ("全部" == targetView.text.toString()) {
                        titles[0] = "关注的人"
                    } else {
                        titles[0] = targetView.text.toString()
                    }
                    magicIndicator.navigator.notifyDataSetChanged()
                }
            }
        }
    }

    private fun createDivider(): View {
        val context: Context = this
        val divider = View(context)
        divider.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
        divider.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_toolbar_line_color, context))
        DensityUtils.setPadding(divider, 20, 0, 20, 0)
        return divider
    }

    private fun loadFriendshipGroups() {
        ApiManager.getHttpClient().fetchFriendshipGroups(userId,
                object : HostBoundListener<List<FriendshipGroup>>(this) {
                    override fun onResponse(response: List<FriendshipGroup>) {
                        // Each successful response replaces the list, drops groups with negative
                        // ids and builds the popup again from the result.
                        groups.clear()
                        response.forEach {
                            if (it.id >= 0) {
                                groups.add(it)
                            }
                        }
                        buildGroupPopup()
                    }

                    // Errors are ignored: groups stays empty, so taps on the marker do nothing.
                    override fun onErrorResponse(exception: SNBFClientException) {

                    }
                })

    }

    private fun buildGroupPopup() {
        groups?.let { groups ->
            val context: Context = this
            val popupView = LayoutInflater.from(context)
                    .inflate(R.layout.following_user_group, null) as ViewGroup

            popupWindow = PopupWindowWithMask(popupView, DensityUtils.dp2px(120f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT, true)
            // A transparent background together with focusable and outside-touchable lets a tap
            // outside the popup dismiss it; the interceptor returns false, so touches inside still
            // reach the rows.
            popupWindow.setBackgroundDrawable(ColorDrawable(0))
            popupWindow.isFocusable = true
            popupWindow.isOutsideTouchable = true
            popupWindow.setTouchInterceptor(PassThroughTouchListener)
            val groupList = popupView.findViewById<ViewGroup>(R.id.group_list)!!

            for (i in groups.indices) {
                val group = groups[i]
                groupList.addView(createGroupItem(group, groupList, popupWindow, i))
                groupList.addView(createDivider())
            }
            // Past eight groups the scroll view is capped at five and a half rows: at 3x density
            // 44dp is 132px, so the height is 5.5 * 132 + 7 = 733px. With eight or fewer groups it
            // keeps its layout height.
            if (groups.size > 8) {
                val scrollView = popupView.findViewById<ScrollView>(R.id.scroll_view)!!
                val layoutParams = scrollView.layoutParams
                layoutParams.height = (5.5f * DensityUtils.dp2px(44f) + 7).toInt()
            }

            // Colors the rows and sets tab 0's title for the current selectedGroupId as soon as
            // the rows exist.
            refreshGroupItems(groupList)

            //编辑分组
            popupView.findViewById<View>(R.id.edit_group)!!
                    .setOnClickListener {

                        val intent1 = Intent(this@UserFollowingActivity, ManageGroupInfoActivity::class.java)
                        intent1.putExtra(ManageGroupInfoActivity.GROUP_TYPE_EXTRA, 1)
                        startActivity(intent1)
                        popupWindow.dismiss()
                    }

            // The only place popupShowing goes back to false; it runs for every dismissal,
            // including row taps, the edit button and outside taps, and restores the down arrow.
            popupWindow.setOnDismissListener {
                popupShowing = false
                currentTitleView?.setMarkerDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_stock_tab_arrow_down, theme))
            }

            // A quarter of the screen width is the middle of the first tab when the two tabs span
            // the screen, so subtracting half the popup width centers the popup under it. Example:
            // on a 1080px screen with a 360px popup, 1080 / 4 - 360 / 2 = 90px from the
            // indicator's left edge.
            popupXOffset = DensityUtils.getScreenWidth(context) / 4 - (popupWindow.width / 2)
        }
    }

    companion object {}

    override fun applyMethodProviderTheme() {

        // Chooses the night or the day NoTranslucent style from AppEngine's night mode flag.
        val appEngine = AppEngine.getInstance()
        if (appEngine.isNightMode()) {
            setTheme(R.style.SNB_Theme_Night_NoTranslucent)
        } else {
            setTheme(R.style.SNB_Theme_NoTranslucent)
        }
    }
}
