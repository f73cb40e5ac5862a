/*
 * Shows four MyTimelineFragment tabs ("favorite", "comment", "liked", "recent_read") in a swipe
 * pager with a MagicIndicator tab strip, plus a search mode over all of them. onCreate must call
 * initFragments before initViewPager, because the pager adapter is built from the already filled
 * fragments list. The search icon hides the pager and strip. Submitting a non-empty query shows
 * them again and sends the keyword to every tab, while cancel clears the text and reloads every
 * tab. Page entry, each search and each reset report TrackEvent 3003 with subtype 0 and an
 * "isSearch" property; tapping the search icon reports subtype 2.
 */
package com.sollenex.android.community.my

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.common.format.TimeUtils
import com.sollenex.android.common.widget.SNBSwipeBackViewPager
import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.my.adapter.MyFragmentPagerAdapter
import com.sollenex.android.community.my.subfragment.MyTimelineFragment
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.methodProvider.PlaybackCallback
import com.sollenex.temp.AppBaseActivity

import java.util.ArrayList

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 我的收藏，评论，点赞
 */
class MyStatusActivity : AppBaseActivity() {

    private val magicIndicator by bindView<MagicIndicator>(R.id.home_indicator)
    private val viewPager by bindView<SNBSwipeBackViewPager>(R.id.view_pager)

    private val tabBack by bindView<RelativeLayout>(R.id.tab_back)
    private val back by bindView<ImageView>(R.id.back)
    private val ivSearch by bindView<ImageView>(R.id.iv_search)
    private val tabSearch by bindView<LinearLayout>(R.id.tab_search)
    private val searchInput by bindView<EditText>(R.id.search_input_text)
    private val tvCancel by bindView<TextView>(R.id.tv_cancel)
    private val returnToTop by bindView<LinearLayout>(R.id.return_to_top)

    /**
     * Holds the pages in tab order, so index i is labelled by tabTitles[i]; the adapter, the
     * page-change listener, startSearch and resetSearch all iterate or index this same list.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_status)
        supportActionBar?.hide()

        // The order matters: the fragment list is filled before initViewPager passes it to
        // MyFragmentPagerAdapter, and initViewPager runs after initIndicator so the indicator is
        // already bound when the start page is set.
        initViews()
        initFragments()
        initIndicator()
        initViewPager()

        //我的页，进页面埋点
        val event = TrackEvent(3003, 0)
        event.addProperty("isSearch", "false")
        EventFacade.report(event)
    }

    private fun initViews() {
        // Starts in normal mode, with the back bar shown and the search bar hidden.
        tabBack.visibility = View.VISIBLE
        tabSearch.visibility = View.GONE

        back.setOnClickListener {
            finish()
        }

        // Enters search mode. The pager and tab strip stay hidden until a query is submitted
        // (startSearch) or cancelled (resetSearch).
        ivSearch.setOnClickListener {
            tabBack.visibility = View.GONE
            tabSearch.visibility = View.VISIBLE
            viewPager.visibility = View.GONE
            magicIndicator.visibility = View.GONE
            showKeyboard()
            EventFacade.report(TrackEvent(3003, 2))
        }
        // Leaves search mode; resetSearch brings the pager back and reloads every tab's timeline.
        tvCancel.setOnClickListener {
            tabBack.visibility = View.VISIBLE
            tabSearch.visibility = View.GONE
            resetSearch()
        }
        // The scroll happens only when TimeUtils.shouldThrottle() returns true, so taps for which
        // it returns false do nothing.
        returnToTop.setOnClickListener {
            // The page is looked up by currentItem and cast to MyTimelineFragment. With no
            // adapter, the null result makes the cast throw.
            if (TimeUtils.shouldThrottle()) {
                (viewPager.adapter?.instantiateItem(viewPager, viewPager.currentItem) as MyTimelineFragment).scrollToTop()
            }
        }

        // Makes the keyboard's enter key a search action, which editorActionListener handles.
        // Focus is requested here so that showKeyboard has a focused field to open the keyboard
        // for.
        searchInput.imeOptions = EditorInfo.IME_ACTION_SEARCH
        searchInput.inputType = InputType.TYPE_CLASS_TEXT
        searchInput.setImeActionLabel(getString(R.string.search), EditorInfo.IME_ACTION_SEARCH)
        searchInput.setOnEditorActionListener(editorActionListener)
        searchInput.requestFocus()


    }

    private fun initFragments() {
        // Precondition: the "page_current" extra must be present and an Int; otherwise the null
        // result makes the cast to Int throw. For example, a value of 2 passes true only to the
        // "liked" fragment and false to the other three.
        val currentItem = intent.extras?.get("page_current") as Int
        fragments.add(MyTimelineFragment.newInstance("favorite", currentItem == 0))
        fragments.add(MyTimelineFragment.newInstance("comment", currentItem == 1))
        fragments.add(MyTimelineFragment.newInstance("liked", currentItem == 2))
        fragments.add(MyTimelineFragment.newInstance("recent_read", currentItem == 3))
    }

    private fun initViewPager() {
        // With a limit of 4, which is at least the page count minus one, the pager keeps all four
        // pages alive instead of destroying pages that scroll off screen.
        viewPager.offscreenPageLimit = 4
        viewPager.adapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        // Reads the same extra again; the value should be 0 to 3 to match a page.
        viewPager.currentItem = intent.extras?.get("page_current") as Int
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // For example, selecting position 1 calls onBecameSelected on fragments[1] and
            // onPrepare on fragments 0, 2 and 3.
            override fun onPageSelected(position: Int) {
                // 通知各页是否为当前选中页
                val fragmentsCount = fragments.size
                for (i in 0 until fragmentsCount) {
                    // Every entry must implement PlaybackCallback, or this cast
                    // throws on the first page change.
                    val fragment = fragments[i] as PlaybackCallback
                    if (i == position) {
                        fragment.onBecameSelected()
                    } else {
                        fragment.onPrepare()
                    }
                }
            }

        })
    }

    private fun initIndicator() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // The count comes from tabTitles, which has four entries, the same as the fragments
            // list, so each title index maps to a page.
            override fun getCount(): Int = tabTitles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.normalColor = ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, this@MyStatusActivity)
                colorTransitionPagerTitleView.selectedColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, this@MyStatusActivity)
                colorTransitionPagerTitleView.text = tabTitles[index]
                // Tapping a title moves the pager. ViewPagerHelper.bind then carries the pager's
                // scroll back to the indicator.
                colorTransitionPagerTitleView.setOnClickListener { viewPager.currentItem = index }
                return colorTransitionPagerTitleView
            }

            // Draws a fixed-size underline 8dp wide and 3dp tall with 3dp corner radius, offset
            // 6dp. Dp values are converted to pixels for the given context, and the line eases in
            // fast and settles slowly.
            override fun getIndicator(context: Context): IPagerIndicator = LinePagerIndicatorBuilder.create(context)
                    .setMode(LinePagerIndicator.MODE_EXACTLY)
                    .setLineHeight(DensityUtils.dipToPx(context, 3F).toInt())
                    .setLineWidth(DensityUtils.dipToPx(context, 8F).toInt())
                    .setRoundRadius(DensityUtils.dipToPx(context, 3F))
                    .setStartInterpolator(AccelerateInterpolator())
                    .setEndInterpolator(DecelerateInterpolator(2.0f))
                    .setColors(ResourceUtil.getThemeColor(R.attr.attr_my_viewpager_indicator_color, this@MyStatusActivity))
                    .setYOffset(DensityUtils.dipToPx(context, 6F))
                    .build()
        }
        magicIndicator.navigator = commonNavigator
        // Keeps the tab strip's selection and underline in step with pager swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    /**
     * Shows the pager and strip that the search icon hid, then filters every tab with the keyword,
     * not only the visible one.
     */
    private fun startSearch(keyword: String) {
        viewPager.visibility = View.VISIBLE
        magicIndicator.visibility = View.VISIBLE
        // Every fragment must be a MyTimelineFragment, so all four tabs are searched with the
        // same keyword.
        fragments.forEach {
            (it as MyTimelineFragment).search(keyword)
        }
        val event = TrackEvent(3003, 0)
        event.addProperty("isSearch", "true")
        EventFacade.report(event)
    }

    /**
     * Hides the keyboard through the field's window token, then drops focus so the field no longer
     * holds the cursor.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchInput.windowToken, 0)
        searchInput.clearFocus()
    }

    /**
     * Flag 0 requests the keyboard without forcing it; this works only while searchInput can take
     * input focus.
     */
    private fun showKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(searchInput, 0)
    }

    /**
     * Undoes a search: empties the field, shows the pager again and reloads every tab, which has
     * the same MyTimelineFragment requirement as startSearch. It then reports the event with
     * "isSearch" set to "false".
     */
    private fun resetSearch() {
        searchInput.setText("")
        viewPager.visibility = View.VISIBLE
        magicIndicator.visibility = View.VISIBLE
        fragments.forEach {
            (it as MyTimelineFragment).reloadTimeline()
        }
        hideKeyboard()
        val event = TrackEvent(3003, 0)
        event.addProperty("isSearch", "false")
        EventFacade.report(event)
    }

    private val editorActionListener: TextView.OnEditorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            // Only the search action with non-empty text is consumed. An empty field or any other
            // action returns false, leaving default handling in place. Text of only spaces counts
            // as non-empty and is searched as typed, so "abc" hides the keyboard and searches
            // "abc" in all four tabs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (v.text.toString().isNotEmpty()) {
                    hideKeyboard()
                    startSearch(v.text.toString())
                    return true
                }
            }
            return false
        }
    }

    /**
     * Picks the night or day NoTranslucent theme from AppEngine's current night-mode flag.
     */
    override fun applyMethodProviderTheme() {
        val engine = AppEngine.getInstance()
        if (engine.isNightMode) {
            setTheme(R.style.SNB_Theme_Night_NoTranslucent)
        } else {
            setTheme(R.style.SNB_Theme_NoTranslucent)
        }
    }

    companion object {
    }

    /**
     * Tab labels in the same order as the fragments list. The property is initialized at
     * construction, so it is ready before onCreate builds the indicator.
     */
    val tabTitles = arrayOf("收藏", "评论", "点赞", "历史")
}
