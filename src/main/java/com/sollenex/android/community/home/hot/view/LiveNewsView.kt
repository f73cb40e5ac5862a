/*
 * Shows live news items in a paging banner and opens NewsFlashActivity when the user taps a page,
 * taps the splash area or releases a pull past the end. The init block inflates the layout, wires
 * the click, shade and pager listeners. setLiveNews then supplies the pages. liveNewsList is
 * shared with the touch listener, which looks up the current page's id, and with
 * onAttachedToWindow, which restarts the banner. Attaching and detaching start and pause the
 * banner so it only runs while on screen.
 */
package com.sollenex.android.community.home.hot.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.community.home.hot.newsflash.NewsFlashActivity
import com.sollenex.android.community.home.hot.view.banner.SNBBannerView
import com.sollenex.android.community.home.hot.view.banner.holder.BannerHolderCreator
import com.sollenex.android.community.home.hot.view.banner.holder.BannerViewHolder
import com.sollenex.android.community.home.hot.view.bezier.LoadMoreView
import com.sollenex.android.community.home.hot.view.pager.BannerPager
import com.sollenex.android.community.home.hot.view.pager.BannerPagerFactory
import com.sollenex.android.community.home.hot.view.pager.OnBannerPageChangedListener
import com.sollenex.android.community.home.hot.view.pager.OnBannerScrollListener
import com.sollenex.android.community.home.hot.view.pager.OnBannerTouchListener
import com.sollenex.business.community.model.LiveNews
import com.sollenex.android.event.EventManager
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.util.toString
import java.io.Serializable

class LiveNewsView : FrameLayout {

    /**
     * Stays null until setLiveNews is called.
     */
    private var liveNewsList: ArrayList<LiveNews>? = null

    private val mBanner by bindView<SNBBannerView<LiveNews>>(R.id.banner)

    private val mSplashLayout by bindView<RelativeLayout>(R.id.splash_layout)

    private val mShadeView by bindView<View>(R.id.shade_view)

    private val mLoadMoreView by bindView<LoadMoreView>(R.id.load_more_view)

    private object LiveNewsItemFactory : BannerHolderCreator {
        override fun createViewHolder(): BannerViewHolder<LiveNews> {
            return LiveNewsItemHolder()
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after the superclass constructor in each of the three constructors, so the layout is
     * inflated before any bound view is read.
     */
    init {
        inflate(context, R.layout.widget_splash_banner, this)

        // Opens the news flash screen with no live_id extra, unlike a tap on a banner page.
        mSplashLayout.setOnClickListener {
            val trackEvent = TrackEvent(3700, 3)
            EventManager.getInstance().report(trackEvent)
            context.startActivity(Intent(context, NewsFlashActivity::class.java))

        }

        // The shade is chosen once at construction, so a later night mode switch does not change
        // this view.
        val appEngine = AppEngine.getInstance()
        if (appEngine.isNightMode())
            mShadeView.setBackgroundResource(R.drawable.live_news_gradient_shade_night)
        else
            mShadeView.setBackgroundResource(R.drawable.live_news_gradient_shade)

        val bannerPager = BannerPagerFactory.create(mBanner.getViewPager(), false, true)
        bannerPager.setOnPageChangedListener(object : OnBannerPageChangedListener {
            override fun onStateChanged(pager: BannerPager, oldState: Int, newState: Int) {
                // Acts only on the change into state 3 from another state, so repeated callbacks
                // in that state do not launch the activity again, and only if the pull view
                // reports it is past its release point.
                if (newState == 3 && oldState != 3) {
                    if (mLoadMoreView.isReleaseToViewMore()) {
                        mLoadMoreView.loadMore()

                        val trackEvent = TrackEvent(3700, 16)
                        EventManager.getInstance().report(trackEvent)
                        context.startActivity(Intent(context, NewsFlashActivity::class.java))
                    }
                }
            }
        })
        bannerPager.setOnScrollListener(object : OnBannerScrollListener {
            override fun onScrolled(pager: BannerPager, position: Int, offset: Float) {
                // Feeds every scroll offset to the pull view so its shape follows the drag.
                mLoadMoreView.onPull(offset)
            }
        })
        bannerPager.setOnTouchListener(object : OnBannerTouchListener {
            override fun onTouch(event: MotionEvent): Boolean {
                // The pager's current item is used as the index into liveNewsList. When no list is
                // set, statusId is null, "null" is reported and a null live_id extra is sent.
                val currentItem = mBanner.getViewPager().currentItem
                val trackEvent = TrackEvent(3700, 2)
                trackEvent.addProperty("pos", currentItem.toString())
                val statusId = liveNewsList?.get(currentItem)?.id
                trackEvent.addProperty("status_id", statusId.toString())
                EventManager.getInstance().report(trackEvent)
                val intent = Intent(context, NewsFlashActivity::class.java)
                intent.putExtra("live_id", statusId as Serializable?)
                context.startActivity(intent)
                return true
            }
        })
    }

    /**
     * The list is stored after the banner starts, and onAttachedToWindow reads it to decide
     * whether to restart.
     */
    fun setLiveNews(liveNews: ArrayList<LiveNews>) {
        mBanner.setIndicatorVisible(false)
        mBanner.setPages(liveNews, LiveNewsItemFactory, null)
        mBanner.start()
        this.liveNewsList = liveNews
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mBanner.pause()
    }

    /**
     * Restarts only once pages exist, so a view attached before setLiveNews stays idle.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (liveNewsList != null)
            mBanner.start()
    }

    /**
     * createView must run before onBind, because onBind uses the cached titleView with !!.
     */
    class LiveNewsItemHolder : BannerViewHolder<LiveNews> {

        private var titleView: TextView? = null

        override fun createView(context: Context): View {
            val view = LayoutInflater.from(context).inflate(R.layout.item_splash_banner, null)
            titleView = view.findViewById(R.id.splash_text_tv)
            return view
        }

        override fun onBind(context: Context, position: Int, news: LiveNews?) {
            // For an item created at 09:30 with text "Rate cut", this builds a colored "09:30 "
            // span followed by "Rate cut". A null news item yields the text "null" in both places.
            val largeText = "<font color=\"#3B7EEE\">" + news?.createdAt?.time?.toString(pattern = "HH:mm") + " </font>" + news?.text
            titleView!!.text = SNBHtmlUtil.fromHtml(largeText, context)
        }
    }
}
