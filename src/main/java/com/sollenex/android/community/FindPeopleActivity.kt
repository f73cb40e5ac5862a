/*
 * Shows people-discovery categories as swipeable tabs, each page backed by a FindPeopleFragment.
 * onCreate builds the pager, adapter and tab indicator in setupViews before loadFindPeople
 * requests the categories, because the response handler feeds them into pagerAdapter. On success
 * the empty view is hidden and the tab strip and pager are shown. On failure the reverse happens,
 * and a retry button runs the same request again. Opening the screen, switching tabs and opening
 * search each report a tracking event.
 */
package com.sollenex.android.community

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.rensara.framework.utils.ext.bindView
import com.viewpagerindicator.TabPageIndicator
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.common.search.USearchActivity
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager
import com.sollenex.android.community.fragment2.FindPeopleFragment
import com.sollenex.android.community.model.FindFriendCateGory
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.util.TabIndicatorStyler
import com.sollenex.temp.AppBaseActivity

class FindPeopleActivity : AppBaseActivity() {

    /**
     * Created in setupViews; the response handler writes categories into it and the tab listener
     * reads page titles from it.
     */
    private var pagerAdapter: PeoplePagerAdapter? = null

    private val indicator: TabPageIndicator by bindView(R.id.indicator)
    private val editGroupShadowView: View by bindView(R.id.edit_group_shadow)
    private val flTop: View by bindView(R.id.fl_top)
    private val empty: SNBEmptyView by bindView(R.id.empty)
    private val pager: SwitchSwipeEnableViewPager by bindView(R.id.pager)
    private val ivBack: ImageView by bindView(R.id.iv_back)
    private val actionBackRight: ImageView by bindView(R.id.action_back_right)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        resetActionBarBackground()
        setContentView(R.layout.cmy_find_people_v2)
        setupViews()
        loadFindPeople()

        EventFacade.report(TrackEvent(1102, 0))

        SnowballPrefs.getEditor().putBoolean("timeline_new_user_find_people_show", true)
    }

    private fun loadFindPeople() {
        ApiManager.getHttpClient().fetchFindFriendCategories(object : ResponseListener<List<FindFriendCateGory>> {
            // A null list leaves the adapter with zero pages, even though the pager and tab strip
            // are still made visible.
            override fun onResponse(categories: List<FindFriendCateGory>?) {
                empty.visibility = View.GONE
                flTop.visibility = View.VISIBLE
                pager.visibility = View.VISIBLE

                // setCategories refreshes the pager. The indicator is refreshed separately so that
                // its tabs match the new page count.
                pagerAdapter?.setCategories(categories)
                indicator.notifyDataSetChanged()
            }

            override fun onErrorResponse(error: SNBFClientException?) {
                empty.visibility = View.VISIBLE
                flTop.visibility = View.GONE
                pager.visibility = View.GONE
                // showNetworkError wires its button back to loadFindPeople, so every failure can
                // be retried from the empty view.
                showNetworkError()
            }
        })
    }

    private fun setupViews() {

        resetActionBarBackground()

        pagerAdapter = PeoplePagerAdapter(supportFragmentManager)
        pager.adapter = pagerAdapter
        // The indicator is attached after the adapter is set, because it builds its tabs from the
        // pager's adapter.
        indicator.setViewPager(pager)
        TabIndicatorStyler.stylePageIndicator(indicator)
        indicator.setmTabNewselectedListener(object : TabPageIndicator.OnTabNewSelectedListener {
            override fun onTabNewSelected(index: Int) {
                val event = TrackEvent(1102, 3)
                // If the adapter's categories are still null, the reported title falls back to
                // "name".
                event.addProperty("name", pagerAdapter?.getPageTitle(index).toString())
                EventFacade.report(event)
            }
        })

        ivBack.setOnClickListener {
            finish()

        }

        actionBackRight.setOnClickListener {
            val intent = Intent(this@FindPeopleActivity, USearchActivity::class.java)
            this@FindPeopleActivity.startActivity(intent)
            // Search slides in with pop_in while this screen fades out.
            this@FindPeopleActivity.overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out)

            EventFacade.report(TrackEvent(1102, 5))

        }

        // Shows the shadow only while the tabs can still scroll to the right
        indicator.viewTreeObserver.addOnScrollChangedListener {
            // Direction 1 checks whether the tab strip can still scroll toward its right end.
            val canScrollRight = indicator.canScrollHorizontally(1)
            // The shadow only switches between VISIBLE and INVISIBLE. If it starts as GONE,
            // neither branch fires and it stays hidden.
            if (editGroupShadowView.visibility == View.VISIBLE && !canScrollRight) {
                editGroupShadowView.visibility = View.INVISIBLE
            } else if (editGroupShadowView.visibility == View.INVISIBLE && canScrollRight) {
                editGroupShadowView.visibility = View.VISIBLE
            }
        }

    }

    /**
     * This inner class is created with the activity's fragment manager; its page count and titles
     * come straight from the categories list.
     */
    inner class PeoplePagerAdapter(manager: androidx.fragment.app.FragmentManager) : androidx.fragment.app.FragmentPagerAdapter(manager, 1) {
        private var categories: List<FindFriendCateGory>? = null

        fun setCategories(categories: List<FindFriendCateGory>?) {
            this.categories = categories
            notifyDataSetChanged()
        }

        override fun getItem(position: Int): Fragment {
            // Each page fragment receives its category id and name. The fallbacks 0 and "" apply
            // only when categories is null, but getCount is then 0, so no page is requested.
            return FindPeopleFragment.newInstance(categories?.get(position)?.category ?: 0, categories?.get(position)?.name
                    ?: "")
        }

        override fun getCount(): Int {
            // There are zero pages until categories arrive, so the pager starts empty.
            return categories?.size ?: 0
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return categories?.get(position)?.name ?: "name"
        }
    }

    private fun showNetworkError() {
        val drawableId: Int

        if (ThemeManager.getInstance().isNightModeLegacy(this)) {
            drawableId = R.drawable.empty_network_error_night
        } else {
            drawableId = R.drawable.empty_network_error
        }
        // The error image gets a top margin of 100 dp, converted to pixels for the screen's
        // density.
        val dpSize = DensityUtils.dp2px(100f).toInt()
        empty.setImageWithTopMargin(drawableId, dpSize)
        val errorText = getString(R.string.network_connection_fail_message)
        empty.setText(errorText)
        val btnRefresh = getString(R.string.network_fail_click_refresh)
        // The retry button repeats the category request, and its result toggles the same views
        // again.
        empty.setButton(btnRefresh, View.OnClickListener { loadFindPeople() })
    }

    override fun applyMethodProviderTheme() {
        val appEngine = AppEngine.getInstance()
        if (appEngine.isNightMode()) {
            this.setTheme(R.style.SNB_Theme_Night)
        } else {
            super.applyMethodProviderTheme()
        }
    }

    override fun onResume() {
        super.onResume()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Any open soft keyboard is dismissed each time this screen resumes.
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)

    }
}
