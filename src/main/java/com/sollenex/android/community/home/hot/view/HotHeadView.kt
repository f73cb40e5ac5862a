/*
 * Builds the hot timeline header: a live status banner, a live-news banner, topic, audio and
 * creator sections, a status header and a three-page quote pager with a circle indicator. The list
 * setters show their section only when given a non-empty list, while setLiveState hides its view
 * when given null. setupPager must run with a child FragmentManager before the pager is shown.
 * refresh, pause and release pass those calls on to the page fragments and to HotCreatorView.
 */
package com.sollenex.android.community.home.hot.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.rensara.framework.utils.ext.bindView
import com.viewpagerindicator.CirclePageIndicator
import com.sollenex.android.R
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.community.home.hot.chart.HotChangesFragment
import com.sollenex.android.community.home.hot.chart.HotStockCard
import com.sollenex.android.community.home.hot.chart.QuoteIndexFragment
import com.sollenex.android.community.model.HotAudio
import com.sollenex.android.community.model.HotTopic
import com.sollenex.business.community.model.LiveNews
import com.sollenex.android.community.model.RoadShowFetchData
import com.sollenex.android.community.model.User
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.EventManager
import com.sollenex.android.event.TrackEvent

class HotHeadView : FrameLayout{
    private var liveNewsList : ArrayList<LiveNews>? = null
    private var topicList : ArrayList<HotTopic>? = null
    private var audioList : ArrayList<HotAudio>? = null
    private var creatorList : ArrayList<User>? = null

    /**
     * Pages come straight from list in order, so page indices match the order in which setupPager
     * adds the fragments. list must be non-null, because both methods use !!.
     */
    private class FragmentTabAdapter(private val list: ArrayList<Fragment>?, private val manager: FragmentManager, fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return list!![position]
        }

        override fun getCount(): Int {
            return list!!.size
        }
    }

    private val liveStateProp: HotLiveStatusView by bindView(R.id.hot_live_state)
    private val splashBannerProp: LiveNewsView by bindView(R.id.splash_banner)
    private val topicViewProp: HotTopicView by bindView(R.id.hot_topic_view)
    private val audioViewProp: HotAudioView by bindView(R.id.hot_audio_view)
    private val creatorViewProp: HotCreatorView by bindView(R.id.hot_create_view)
    private val statusHeaderProp: RelativeLayout by bindView(R.id.hot_status_header)
    private val viewPagerProp: ViewPager by bindView(R.id.view_pager)
    private val indicatorProp: CirclePageIndicator by bindView(R.id.indices_pager_indicator)

    /**
     * Created once with the view, so every setupPager call hands the same three fragment instances
     * to the adapter. refresh, pause and setViewPagerVisible act on these instances directly.
     */
    private val feedSection = HotStockCard()
    private val newsSection = QuoteIndexFragment()
    private val playSection = HotChangesFragment()

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.timeline_hot_head, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.timeline_hot_head, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.timeline_hot_head, this)
    }

    fun setupPager(childFragmentManager: FragmentManager) {
        val fragments = ArrayList<Fragment>()
        fragments.add(feedSection)
        fragments.add(newsSection)
        fragments.add(playSection)
        // The order above fixes the page indices: 0 is feedSection, 1 is newsSection and 2 is
        // playSection. A limit of 2 with three pages keeps all pages alive whichever one is shown.
        viewPagerProp.offscreenPageLimit = 2
        viewPagerProp.adapter = FragmentTabAdapter(fragments, childFragmentManager, childFragmentManager)
        indicatorProp.setViewPager(viewPagerProp)
        viewPagerProp.addOnPageChangeListener(PageChangeListener())
    }


    fun setLiveState(b: RoadShowFetchData?) {
        // The let block ends with setOnClickListener, which yields Unit, so the run branch is
        // reached only when b is null. Each call replaces the click listener, so taps use the
        // latest data.
        b?.let {
            liveStateProp.visibility = View.VISIBLE
            liveStateProp.bind(b)
            liveStateProp.setOnClickListener {
                UrlRouter.route(b.liveUrl, context)
                val event = TrackEvent(3700, 26);
                event.addProperty("live_id", b.id.toString())
                EventFacade.report(event)
            }
        } ?: run {
            liveStateProp.visibility = View.GONE
        }
    }

    /**
     * Page indices follow setupPager's order. Selecting page 1 or page 2 reports its own track
     * event, and page 0 reports nothing.
     */
    class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {   }
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {    }
        override fun onPageSelected(index: Int) {
            if (index == 1) {
                EventManager.getInstance().report(TrackEvent(3700, 20));
            } else if (index == 2) {
                EventManager.getInstance().report(TrackEvent(3700, 21));
            }
        }
    }

    /**
     * An empty list is ignored instead of hiding the banner, so a banner shown earlier stays
     * visible with its old data. setCreators, setTopics and setAudios follow the same rule.
     */
    fun setLiveNews(data: ArrayList<LiveNews>) {
        if (data.isNotEmpty()) {
            liveNewsList = data
            splashBannerProp.setLiveNews(data)
            splashBannerProp.visibility = View.VISIBLE;
        }
    }

    fun setCreators(data: ArrayList<User>) {
        if (data.isNotEmpty()) {
            creatorList = data
            creatorViewProp.setCreators(data)
            creatorViewProp.visibility = View.VISIBLE;
        }
    }

    fun setTopics(data: ArrayList<HotTopic>) {
        if (data.isNotEmpty()) {
            topicList = data
            topicViewProp.updateTopics(data)
            topicViewProp.visibility = View.VISIBLE;
        }
    }

    fun setAudios(data: ArrayList<HotAudio>) {
        if (data.isNotEmpty()) {
            audioList = data
            audioViewProp.updateData(data)
            audioViewProp.visibility = View.VISIBLE;
        }
    }

    /**
     * This is the only method that hides the audio section, since setAudios never sets it to GONE.
     */
    fun hideAudio() {
        audioViewProp.visibility = View.GONE;
    }

    fun setStatusHeaderVisible(z: Boolean) {
        statusHeaderProp.visibility =  if (z) View.VISIBLE else View.GONE
    }

    fun refresh() {
        feedSection.refreshIfColorChanged()
        newsSection.refreshColors()
        playSection.refreshColor()
    }

    /**
     * Only feedSection is told about the pause, so that it can refresh its login state.
     */
    fun pause() {
        feedSection.refreshLoginState()
    }

    /**
     * Must be called when the header is finished with, so that HotCreatorView unregisters from the
     * EventBus.
     */
    fun release() {
        creatorViewProp.release()
    }

    fun setViewPagerVisible(isShow: Boolean) {
        // The check reads the old visibility before it is changed, so loadQuote runs only on a
        // switch to visible. Calling with true twice loads the quote once.
        if (isShow && viewPagerProp.visibility != View.VISIBLE) {
            playSection.loadQuote()
        }
        viewPagerProp.visibility = if (isShow) View.VISIBLE else View.GONE
        indicatorProp.visibility = if (isShow) View.VISIBLE else View.GONE
    }
}
