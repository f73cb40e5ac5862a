/*
 * Shows two pages of user lists in a ViewPager under a two-tab strip, and lets the user filter the
 * first page by friendship group. On create, the activity builds the fragments first, then the tab
 * strip, then the pager, and finally requests the groups, because the pager adapter and the page
 * listener both read the fragments list. When the group response arrives, the group popup is
 * built; the first tab's marker toggles it through showPopWindow. The show flag, popupWindow and
 * currentTitle are shared by the show, dismiss and dismiss-listener code. Picking a group passes
 * its id to the first fragment, recolours the rows and renames the first tab.
 */
package com.sollenex.android.community.my

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.view.ManageGroupInfoActivity
import com.sollenex.android.common.format.TimeUtils
import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder
import com.sollenex.android.commonui.magicindicator.RightCornerMarkerScaleTransitionPagerTitleView
import com.sollenex.android.commonui.magicindicator.RightCornerMarkerTitleViewBuilder
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.PopupWindowWithMask
import com.sollenex.android.community.FindPeopleActivity
import com.sollenex.android.community.model.FriendshipGroup
import com.sollenex.android.community.my.adapter.MyFragmentPagerAdapter
import com.sollenex.android.community.my.subfragment.FollowUserListFragment as MyFollowUserFragment
import com.sollenex.android.foundation.http.ResponseListener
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

@Suppress("DEPRECATION")
class MyFollowUserActivity : AppBaseActivity() {

    companion object

    /**
     * These views are first read from onCreate, after setContentView has installed
     * activity_my_follow.
     */
    private val magicIndicator: MagicIndicator by bindView(R.id.home_indicator)
    private val viewPager: ViewPager by bindView(R.id.view_pager)
    private val back: ImageView by bindView(R.id.back)
    private val foundFriend: TextView by bindView(R.id.found_friend)
    private val returnToTop: LinearLayout by bindView(R.id.return_to_top)

    /**
     * Page order matches titles: index 0 is the group-filterable list and index 1 is the other
     * list.
     */
    private val fragments: ArrayList<Fragment> = arrayListOf()
    /**
     * titles[0] is overwritten by updateGroupSelection, and getTitleView reads it again whenever
     * the navigator is refreshed.
     */
    private val titles = arrayOf("关注", "粉丝")
    /**
     * Holds only groups with id >= 0; while it is empty, marker taps do nothing.
     */
    private var groupList: ArrayList<FriendshipGroup> = arrayListOf()
    private var userId: Long = SNBAccountManager.getInstance().uid
    /**
     * Id of the selected group, starting at 0; the row whose tag equals it is highlighted.
     */
    private var myFavoritesId: Int = 0
    /**
     * The first page, kept so that a group choice can call setUserId on it.
     */
    private lateinit var followingFragment: MyFollowUserFragment
    /**
     * True while the popup is open; it is set in showPopupWindow and cleared only by the popup's
     * dismiss listener.
     */
    private var show = false

    private lateinit var popupWindow: PopupWindowWithMask
    /**
     * X offset passed to showAsDropDown, computed once in createGroupPopup.
     */
    private var popupWindowFooter = 0

    /**
     * Title view of tab 0; its marker switches between the down and up arrow drawables.
     */
    var currentTitle: RightCornerMarkerScaleTransitionPagerTitleView? = null

    override fun applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode) {
            setTheme(R.style.SNB_Theme_Night_NoTranslucent)
        } else {
            setTheme(R.style.SNB_Theme_NoTranslucent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_follow)
        supportActionBar?.hide()
        // Listeners are wired first; initFragment must run before initMagicIndicator and
        // initViewPager, which depend on the filled fragments list.
        initListener()
        initFragment()
        initMagicIndicator()
        initViewPager()
        getGroup()
    }

    private fun initListener() {
        back.setOnClickListener { finish() }
        foundFriend.setOnClickListener {
            startActivity(Intent(this, FindPeopleActivity::class.java))
        }
        returnToTop.setOnClickListener {
            // The scroll reset runs only when TimeUtils.shouldThrottle() returns true.
            if (TimeUtils.shouldThrottle()) {
                // Gets the fragment at the current page from the adapter; the cast requires every
                // page to be a MyFollowUserFragment.
                val fragment: MyFollowUserFragment = viewPager.adapter
                        ?.instantiateItem(viewPager, viewPager.currentItem) as MyFollowUserFragment
                fragment.restoreScrollPosition()
            }
        }
    }

    private fun initFragment() {
        // If the extra is missing, the null-to-Int cast throws. The boolean given to each fragment
        // is true only for the page that opens first.
        val pageType = intent.extras?.get("page_current") as Int

        followingFragment = MyFollowUserFragment.newInstance("followed", 0, pageType == 0)
        fragments.add(followingFragment)
        fragments.add(MyFollowUserFragment.newInstance("following", 0, pageType == 1))
    }

    private fun initViewPager() {
        // A limit of 2 keeps both pages alive while the user swipes between them.
        viewPager.offscreenPageLimit = 2
        val pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        viewPager.adapter = pagerAdapter
        viewPager.currentItem = intent.extras?.get("page_current") as Int
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(index: Int) {
                // Every page is told on each selection: the chosen index gets onBecameSelected and
                // every other page gets onPrepare.
                for (i in 0 until fragments.size) {
                    // Every fragment in the list must implement PlaybackCallback, or
                    // this cast throws.
                    val pageActions = fragments[i] as PlaybackCallback
                    if (i == index) {
                        (pageActions).onBecameSelected()
                    } else {
                        (pageActions).onPrepare()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })

    }

    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(this)
        // Adjust mode splits the strip width equally between the two titles, so tab 0 is centred
        // at a quarter of the width.
        commonNavigator.isAdjustMode = true
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = RightCornerMarkerTitleViewBuilder
                        .create(context)
                        .setIndex(index)
                        .setTitle(titles[index])
                        .setMarkerPadding(DensityUtils.dip2px(3f).toInt())
                        .setMarkerDrawable(
                                ResourceUtil.getThemeDrawable(
                                        R.attr.attr_stock_tab_arrow_down, theme
                                )
                        )
                        .setMarkerIndex(0)
                        .setNormalColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level3, theme))
                        .setSelectedColor(
                                ResourceUtil.getThemeColor(
                                        R.attr.attr_blk_level1, theme
                                )
                        )
                        .setTextSize(15)
                        .setScaleEnable(false)
                        .setViewPager(viewPager)
                        .setOnPagerTitleViewClickListener(object :
                                RightCornerMarkerScaleTransitionPagerTitleView.OnMarkerClickListener {
                            // Switching tabs closes the group popup if it is open.
                            override fun onPageSwitch() {
                                dismissPopupWindow()
                            }

                            // Hidden and shown markers both route to the same toggle, so each
                            // marker tap opens or closes the popup.
                            override fun onMarkerHidden() {
                                showPopWindow()
                            }

                            override fun onMarkerShown() {
                                showPopWindow()
                            }

                        })
                        .build()
                // The first tab carries the group marker
                if (index == 0) {
                    // Each call for index 0 replaces this reference, so after the navigator
                    // rebuilds its titles the arrow changes go to the new view.
                    currentTitle = titleView
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                // Draws a rounded underline 8dp wide and 3dp tall, offset 6dp, in the theme's
                // indicator colour.
                return LinePagerIndicatorBuilder.create(context)
                        .setMode(2)
                        .setLineHeight(DensityUtils.dip2px(context, 3F).toInt())
                        .setLineWidth(DensityUtils.dip2px(context, 8F).toInt())
                        .setRoundRadius(DensityUtils.dip2px(context, 3F))
                        .setStartInterpolator(AccelerateInterpolator())
                        .setEndInterpolator(DecelerateInterpolator(2.0F))
                        .setColors(
                                ResourceUtil.getThemeColor(
                                        R.attr.attr_my_viewpager_indicator_color,
                                        this@MyFollowUserActivity
                                )
                        )
                        .setYOffset(DensityUtils.dip2px(6f))
                        .build()
            }

            override fun getCount(): Int {
                return titles.size
            }

        })

        magicIndicator.navigator = commonNavigator
        // Forwards pager scroll and selection events to the indicator so that the tab strip
        // follows swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)

    }

    private fun showPopWindow() {
        // Returning on an empty list also keeps the lateinit popupWindow from being read before
        // createGroupPopup has run.
        if (groupList.size == 0) {
            return
        } else if (show) {
            dismissPopupWindow()
        } else {
            showPopupWindow()
        }
    }

    private fun dismissPopupWindow() {
        if (!show) {
            return
        }
        // Closing the popup fires the dismiss listener set in createGroupPopup, which resets show
        // and the arrow.
        popupWindow.dismiss()
    }

    private fun showPopupWindow() {
        if (show) {
            return
        }
        // Anchors the popup below the tab strip, shifted by popupWindowFooter and 10dp down, then
        // flips the marker to the up arrow.
        popupWindow.showAsDropDown(magicIndicator, popupWindowFooter, DensityUtils.dip2px(10f).toInt())
        currentTitle?.setMarkerDrawable(
                ResourceUtil.getThemeDrawable(
                        R.attr.attr_stock_tab_arrow_up, theme
                )
        )
        show = true
    }

    /**
     * Returning false leaves every touch to the popup's normal handling.
     */
    private object PassThroughTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
    }

    /**
     * Builds one 44dp row that shows the group name, with the group id stored in tag for the click
     * handler and updateGroupSelection.
     */
    private fun populateGroupItemView(
            group: FriendshipGroup,
            groupListView: ViewGroup,
            popup: PopupWindow,
            i: Int,
    ): TextView {
        val view = TextView(this)
        view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(44f).toInt()
        )
        view.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, theme))
        view.textSize = 15f
        view.maxLines = 1
        view.text = group.name
        view.gravity = Gravity.CENTER
        view.tag = group.id
        view.ellipsize = TextUtils.TruncateAt.END
        view.setPadding(
                DensityUtils.dip2px(20f).toInt(), 0, DensityUtils.dip2px(20f).toInt(), 0
        )
        view.setOnClickListener(View.OnClickListener {
            // A row that reports itself selected ignores the click.
            if (it.isSelected) {
                return@OnClickListener
            }
            // The id comes back from tag as text and is parsed to Int.
            myFavoritesId = it.tag.toString().toInt()
            updateGroupSelection(groupListView)

            // Reloads the first page with the group id passed as its user id, then closes the
            // popup.
            followingFragment.setUserId(myFavoritesId.toLong())

            popup.dismiss()
        })
        return view
    }

    /**
     * Resets every row to the normal colour and highlights the row whose tag equals myFavoritesId.
     * Divider Views fail the TextView check and are skipped. For example, with rows tagged 0
     * ("全部") and 5 ("X") and myFavoritesId 5, row 5 turns blue and titles[0] becomes "X".
     */
    private fun updateGroupSelection(groupListView: ViewGroup) {
        for (i in 0 until groupListView.childCount) {
            if (groupListView.getChildAt(i) is TextView) {
                val titleView = groupListView.getChildAt(i) as TextView
                titleView.setTextColor(
                        ResourceUtil.getThemeColor(
                                R.attr.attr_text_level1_color, theme
                        )
                )
                if (titleView.tag.toString().toInt() == myFavoritesId) {
                    titleView.setTextColor(ResourceUtil.getColor(R.color.blu_level2))
                    // The row "全部" restores the default first title instead of showing its own
                    // text.
                    if ("全部" == titleView.text.toString()) {
                        titles[0] = "关注"
                    } else {
                        titles[0] = titleView.text.toString()
                    }
                    // Makes the navigator rebuild its titles so that the new titles[0] appears.
                    magicIndicator.navigator.notifyDataSetChanged()
                }
            }
        }
    }


    /**
     * A one-pixel-tall line in the toolbar line colour, with margins of 20 on the left and right.
     */
    private fun createDividerView(): View {
        val divider = View(this).also {
            it.layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.MATCH_PARENT, 1
            )
            it.setBackgroundColor(
                    ResourceUtil.getThemeColor(
                            R.attr.attr_toolbar_line_color, this
                    )
            )
        }
        DensityUtils.setMargins(divider, 20, 0, 20, 0)
        return divider
    }

    private fun getGroup() {
        // Requests the groups for the signed-in account's uid, captured when the activity was
        // constructed.
        ApiManager.getHttpClient().getFriendshipGroups(
                userId,
                object : HostBoundListener<List<FriendshipGroup>>(this) {
                    override fun onResponse(response: List<FriendshipGroup>) {
                        groupList.clear()
                        response.forEach {
                            // Entries with negative ids are dropped and never become rows.
                            if (it.id >= 0) {
                                groupList.add(it)
                            }
                        }
                        createGroupPopup()
                    }

                    // Errors are ignored; groupList keeps its earlier contents, which is empty
                    // after onCreate, so the marker does nothing.
                    override fun onErrorResponse(ex: SNBFClientException) {
                    }

                })
    }

    private fun createGroupPopup() {
        if (groupList != null) {
            // The layout is inflated with no parent; the popup takes it as its content view.
            val footer = LayoutInflater.from(this).inflate(R.layout.following_user_group, null) as ViewGroup
            // The popup is 120dp wide and as tall as its content, and it takes focus.
            popupWindow = PopupWindowWithMask(
                    footer,
                    DensityUtils.dip2px(120f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT, true
            )
            // A transparent background together with outside touch lets a tap outside the popup
            // close it.
            popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
            popupWindow.isFocusable = true
            popupWindow.isOutsideTouchable = true
            popupWindow.setTouchInterceptor(PassThroughTouchListener)
            val groupListView = footer.findViewById<View>(R.id.group_list) as ViewGroup
            // Each group adds a row followed by a divider, so the list ends with a divider.
            for (i in 0 until groupList.size) {
                val group = groupList[i]
                groupListView.addView(populateGroupItemView(group, groupListView, popupWindow, i))
                groupListView.addView(createDividerView())
            }
            // With more than 8 groups, the scroll view is capped at 5.5 rows plus 7px; at 132px
            // per row that is 733px, which shows half of the sixth row.
            if (groupList.size > 8) {
                val scrollView = footer.findViewById<ScrollView>(R.id.scroll_view)!!
                scrollView.layoutParams.height =
                        (DensityUtils.dip2px(44f) * 5.5f + 7).toInt()
            }

            // Highlights the initial choice, which is the row tagged 0 if one exists.
            updateGroupSelection(groupListView)
            // The edit entry opens ManageGroupInfoActivity with GROUP_TYPE_EXTRA set to 1 and
            // closes the popup.
            footer.findViewById<View>(R.id.edit_group)!!.setOnClickListener {
                val intent = Intent(this, ManageGroupInfoActivity::class.java)
                intent.putExtra(ManageGroupInfoActivity.GROUP_TYPE_EXTRA, 1)
                startActivity(intent)
                popupWindow.dismiss()
            }
            // This listener is the only place that clears show and restores the down arrow,
            // whichever path closed the popup.
            popupWindow.setOnDismissListener {
                show = false
                currentTitle?.setMarkerDrawable(
                        ResourceUtil.getThemeDrawable(
                                R.attr.attr_stock_tab_arrow_down, theme
                        )
                )
            }
            // Centres the popup under tab 0: with a 1080px screen and a 360px popup, 1080/4 −
            // 360/2 gives an offset of 90.
            popupWindowFooter =
                    (DensityUtils.getScreenWidth(this) / 4 - popupWindow.width / 2)
        }
    }

}
