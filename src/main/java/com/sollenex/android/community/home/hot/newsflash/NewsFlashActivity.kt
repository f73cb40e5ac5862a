/*
 * Shows a scrolling list of news-flash items with pull-to-refresh, paged loading and a switch that
 * chooses between two feeds. A presenter fetches the data and calls back into showNewsFlashList to
 * replace the list, appendNewsFlashList to add a page and onLoadFinished to end a load or report a
 * failure. The markSwitchOn flag set by the switch decides which presenter method every refresh
 * and load-more uses. The liveId from the intent goes to the plain feed, and on the first load the
 * matching item is scrolled to and blinked. newsFlashList mirrors the shown rows so the scroll
 * listener can put the top row's date in the header.
 */
package com.sollenex.android.community.home.hot.newsflash

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.MVPBaseActivity
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.NetworkUtil
import com.sollenex.android.common.widget.SwitchButton
import com.sollenex.android.common.widget.ShareHelper
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.community.model.NewsFlashInfo
import com.sollenex.android.community.timeline.TimelineLoadMoreView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.storage.Storage
import com.sollenex.gear.util.DateUtil
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The views are delegated properties keyed by ids, and they are read only after onCreate has set
 * the content view.
 */
class NewsFlashActivity : MVPBaseActivity<NewsFlashContract.Presenter>() {


    private val refreshLayout by bindView<SmartRefreshLayout>(R.id.refresh_layout)
    private val recyclerView: RecyclerView by bindView(R.id.list_view)
    private val loadingView: View by bindView(R.id.hot_loading_view)
    private val hotNewsFlashTimeTitle: LinearLayout by bindView(R.id.hot_news_flash_time_title)
    private val switchButton: SwitchButton by bindView(R.id.hot_news_flash_mark_switch)
    private val month: TextView by bindView(R.id.hot_news_flash_time_title_mon)
    private val day: TextView by bindView(R.id.hot_news_flash_time_title_day)
    private val allTime: TextView by bindView(R.id.hot_news_flash_time_title_text)
    private val backAction: View by bindView(R.id.action_back)
    private val shareAction: View by bindView(R.id.action_share)

    /**
     * These lateinit fields are assigned in initData and initRecyclerView; reading one before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var newsFlashAdapter: NewsFlashAdapter
    private lateinit var preferenceListener: Storage.OnChangeListener
    private lateinit var loadMoreView: TimelineLoadMoreView

    /**
     * When true, refresh and load-more call loadNewsFlashesPage; when false, they call
     * loadNewsFlashes with liveId.
     */
    private var markSwitchOn: Boolean = false
    /**
     * Stays 0 when the intent carries no "live_id" extra.
     */
    private var liveId: Long = 0

    private var networkErrorView: ViewGroup? = null
    private lateinit var emptyView: SNBEmptyView

    /**
     * Null until the first non-empty result reaches showNewsFlashList; appendNewsFlashList and the
     * scroll listener read it.
     */
    private var newsFlashList: ArrayList<NewsFlashInfo>? = null
    /**
     * Read once before the adapter is built and passed to its constructor.
     */
    private var fontSizeLevel: Int = 1

    private val itemLayoutRes: Int = R.layout.cmy_timeline_market_live_item

    /**
     * Only used as the "onoff" property of the switch tracking event.
     */
    private var switchState: String = ""

    override fun createPresenter(): NewsFlashContract.Presenter {
        return NewsFlashPresenterImpl(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hot_news_flash_activity)

        initActionBar()

        initData()

    }

    private fun initActionBar() {
        val actionBar = supportActionBar
        // Casting null to Drawable? selects the Drawable overload of setIcon instead of the Int
        // resource one.
        actionBar?.setIcon(null as Drawable?)
        actionBar?.setDisplayHomeAsUpEnabled(false)
        actionBar?.setDisplayShowTitleEnabled(false)
        actionBar?.setDisplayShowHomeEnabled(false)
        val view = LayoutInflater.from(this@NewsFlashActivity).inflate(R.layout.layout_new_flash_title_bar, null)
        actionBar?.setCustomView(view)
        actionBar?.setDisplayShowCustomEnabled(true)

        backAction.setOnClickListener {
            onBackPressed()
        }
        shareAction.setOnClickListener {
            ShareHelper.shareLink(this@NewsFlashActivity, "https://newsapp.example/?category=livenews", "示例7X24快讯", "市场热点早知道", -1L, null)
            EventFacade.report(TrackEvent(3800, 5))
        }
    }

    fun initData() {
        // get returns null when there are no extras or no such key, leaving liveId at 0.
        val liveIdExtra = intent.extras?.get("live_id")
        if (liveIdExtra != null) {
            liveId = liveIdExtra as Long
        }
        presenter = NewsFlashPresenterImpl(this)

        EventFacade.report(TrackEvent(3800, 1))

        // Reads the stored level with a default of 1 before initRecyclerView hands it to the
        // adapter.
        fontSizeLevel = SnowballPrefs.getEditor().getInt(getString(R.string.key_font_size_level), 1)
        preferenceListener = object : Storage.OnChangeListener {
            override fun onSharedPreferenceChanged(storage: Storage?, key: String?) {
                // Only changes to the font size key update fontSizeLevel; other keys are ignored.
                if (key == getString(R.string.key_font_size_level)) {
                    fontSizeLevel = storage?.getInt(key, 0)!!
                }
            }
        }
        val storage = SnowballPrefs.getEditor()
        // Paired with unregisterListener in onDestroy so storage stops calling back into a
        // destroyed activity.
        storage.registerListener(preferenceListener)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager


        newsFlashAdapter = NewsFlashAdapter(this, fontSizeLevel, itemLayoutRes)
        recyclerView.adapter = newsFlashAdapter
        newsFlashAdapter.setEnableLoadMore(true)
        // The adapter asks for the next page once the list is within 2 items of its end.
        newsFlashAdapter.setPreLoadNumber(2)
        loadMoreView = TimelineLoadMoreView()
        newsFlashAdapter.setLoadMoreView(loadMoreView)
        emptyView = SNBEmptyView(this)
        // The adapter shows this view when it has no data; showEmptyView and showNetworkError only
        // swap its image, text and button.
        newsFlashAdapter.emptyView = emptyView

        // Load-more passes true as the first argument and refresh passes false, for whichever feed
        // the switch has selected.
        newsFlashAdapter.setOnLoadMoreListener( {
            if (markSwitchOn) {
                presenter.loadNewsFlashesPage(true, false)
            } else {
                presenter.loadNewsFlashes(true, liveId, false)
            }
        }, recyclerView)

        refreshLayout.setOnRefreshListener {
            if (markSwitchOn) {
                presenter.loadNewsFlashesPage(false, false)
            } else {
                presenter.loadNewsFlashes(false, liveId, false)
            }
        }
        // Each toggle reloads the chosen feed from the start, scrolls back to the top and reports
        // the new state as "on" or "off".
        switchButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                markSwitchOn = true
                presenter.loadNewsFlashesPage(false, false)
                switchState = "on"
            } else {
                markSwitchOn = false
                presenter.loadNewsFlashes(false, liveId, false)
                switchState = "off"
            }
            recyclerView.smoothScrollToPosition(0)
            val e = TrackEvent(3800, 3)
            e.addProperty("onoff", switchState)
            EventFacade.report(e)
        }

        // The first load always uses the plain feed and passes true as the last argument, as the
        // network-error button does; refresh, load-more and switch pass false.
        presenter.loadNewsFlashes(false, liveId, true)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Runs on every scroll step, so the header always shows the date of the first
                // visible row; for example, position 3 in a 10-item list reads item 3's
                // created_at.
                val position = layoutManager.findFirstVisibleItemPosition()

                if (newsFlashList != null && newsFlashList!!.size > position) {
                    val newsFlashInfo = newsFlashList!![position]
                    newsFlashInfo?.let { showNewsFlashTime(it) }
                }
            }
        })
    }

    /**
     * Returns the adapter's current data list.
     */
    fun getNewsFlashData(): List<NewsFlashInfo> {
        return newsFlashAdapter.data
    }

    /**
     * isSkipToken turns adapter highlighting on or off. An empty result only sets the empty view's
     * image and text and keeps the old rows, because the list is replaced only when statusList has
     * items.
     */
    fun showNewsFlashList(statusList: ArrayList<NewsFlashInfo>, isSkipToken: Boolean, isInitLoad: Boolean) {
        hotNewsFlashTimeTitle.visibility = View.VISIBLE
        if (isSkipToken) {
            newsFlashAdapter.setHighlighted(true)
        } else {
            newsFlashAdapter.setHighlighted(false)
        }

        if (statusList.size == 0) {
            showEmptyView()
        }

        loadingView.visibility = View.GONE
        if (statusList.size > 0) {
            newsFlashList?.clear()
            newsFlashAdapter.data.clear()
            // From here newsFlashList is statusList itself, so appendNewsFlashList later grows
            // this same object.
            newsFlashList = statusList
            newsFlashAdapter.setNewData(statusList)
        }
        refreshLayout.finishRefresh()
        newsFlashAdapter.setEnableLoadMore(true)

        // On the first load, jump to and blink the item for the live id passed in the intent
        if (isInitLoad) {
            // i tracks the index, and the first item whose id equals liveId wins. If the third
            // item matches, the list scrolls to index 2 at 50dp from the top, blinks it and
            // returns. With no match, nothing moves.
            var i = 0
            statusList.forEach {
                if (it.id == liveId) {
                    layoutManager.scrollToPositionWithOffset(i, DensityUtils.dpToPx(50f).toInt())
                    presenter.blinkItem(recyclerView, i)
                    return
                }
                i++
            }
        }
    }

    /**
     * Adds a page and decides whether paging continues. A page whose last item has id -1, or an
     * empty page, turns load-more off. loadMoreComplete runs in every case to end the footer's
     * loading state.
     */
    fun appendNewsFlashList(statusList: ArrayList<NewsFlashInfo>, isSkipToken: Boolean) {
        if (isSkipToken) {
            newsFlashAdapter.setHighlighted(true)
        } else {
            newsFlashAdapter.setHighlighted(false)
        }

        if (statusList.size > 0) {
            newsFlashList?.addAll(statusList)
            newsFlashAdapter.setNewData(newsFlashList)
            newsFlashAdapter.notifyDataSetChanged()
            if (statusList.last().id == -1L) {
                newsFlashAdapter.setEnableLoadMore(false)
            } else {
                newsFlashAdapter.setEnableLoadMore(true)
            }
        } else {
            newsFlashAdapter.setEnableLoadMore(false)
        }
        newsFlashAdapter.loadMoreComplete()
    }

    /**
     * The lint warning is suppressed because SimpleDateFormat is built without a Locale.
     */
    @SuppressLint("SimpleDateFormat")
    fun showNewsFlashTime(newsFlashInfo: NewsFlashInfo) {
        val calendar = Calendar.getInstance()
        calendar.time = newsFlashInfo.created_at
        // Calendar.MONTH is zero-based (January is 0) and is passed to formatMonth unchanged.
        val month = DateUtil.formatMonth(calendar.get(Calendar.MONTH))
        // Pads single digits, so day 7 becomes "07" while day 12 stays "12".
        val day = calendar.get(Calendar.DAY_OF_MONTH).let { if (it >= 10) "$it" else "0$it" }
        val allTime = SimpleDateFormat("yyyy.MM.dd").format(newsFlashInfo.created_at)
        this.month.text = month
        this.day.text = day
        this.allTime.text = allTime
    }

    /**
     * The toast appears whenever the network is unavailable, whether or not the load failed.
     */
    fun onLoadFinished(failure: Boolean, isSkipToken: Boolean) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast("网络异常，请检查！")
        }
        if (failure) {
            // On failure the footer switches to the fail state, and the refresh header is left as
            // it is.
            newsFlashAdapter.loadMoreComplete()
            networkErrorView = SNBEmptyView(this)
            loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_FAIL)
        } else {
            // The date header is hidden for skip-token results, and otherwise shown only while
            // newsFlashList has items.
            if (isSkipToken) {
                hotNewsFlashTimeTitle.visibility = View.GONE
            } else {
                if (newsFlashList != null && newsFlashList!!.size > 0) {
                    hotNewsFlashTimeTitle.visibility = View.VISIBLE
                } else {
                    hotNewsFlashTimeTitle.visibility = View.GONE
                }
            }
            loadingView.visibility = View.GONE
            showNetworkError()
            refreshLayout.finishRefresh()
        }
    }

    private fun showEmptyView() {
        // Picks the night or day image and places it 80dp from the top.
        val emptyImg = if (ThemeManager.getInstance().isNightModeLegacy(this)) R.drawable.empty_default_night else R.drawable.empty_default
        emptyView.setImageWithTopMargin(emptyImg, DensityUtils.dpToPx(80f).toInt())
        emptyView.text = "暂无内容"
    }

    private fun showNetworkError() {
        val emptyImg = if (ThemeManager.getInstance().isNightModeLegacy(this)) R.drawable.empty_network_error_night else R.drawable.empty_network_error
        emptyView.setImageWithTopMargin(emptyImg, DensityUtils.dpToPx(100f).toInt())
        emptyView.text = getString(R.string.network_connection_fail_message)
        // The button repeats the first load with true as the last argument, so a success runs the
        // liveId scroll-and-blink again.
        emptyView.setButton(getString(R.string.network_fail_click_refresh)) { presenter.loadNewsFlashes(false, liveId, true) }
    }

    override fun onDestroy() {
        super.onDestroy()
        val storage = SnowballPrefs.getEditor()
        storage.unregisterListener(preferenceListener)
    }

    override fun applyMethodProviderTheme() {
        // In night mode the night style is set in place of the parent's theme logic.
        if (AppEngine.getInstance().isNightMode) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.applyMethodProviderTheme()
        }
    }
}
