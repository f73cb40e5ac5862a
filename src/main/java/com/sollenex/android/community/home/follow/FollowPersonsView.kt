/*
 * A horizontal strip of followed persons that inserts itself as a header into a timeline adapter.
 * It owns its presenter and FollowPersonAdapter. Callers must supply the timeline adapter and the
 * user group before calling refresh(). refresh() asks the presenter to load, and the result comes
 * back through showPersons. A non-empty result adds this view as a header if it has no parent yet,
 * while an empty result or a non-follow group removes it. Tapping a live person opens that
 * person's live URL. Tapping anyone else opens a FollowPersonsView2 popup and marks that row read.
 */
package com.sollenex.android.community.home.follow

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.commonui.theme2.ClickDebouncer
import com.sollenex.android.community.home.hot.view.pager.BannerPagerFactory
import com.sollenex.android.community.model.FollowPersonBean
import com.sollenex.android.community.model.UserGroup
import com.sollenex.android.community.timeline.TimelineAdapter

class FollowPersonsView : LinearLayout, FollowPersonsContract.FollowPersonsViewContract {

    override fun getViewerContext(): Context? = context

    private val mRecyclerView: RecyclerView by bindView(R.id.recycler_follow_person)
    private val personAdapter = FollowPersonAdapter(null)
    private val selfView = this
    private val presenter = FollowPersonsPresenterImpl()

    private var helper: FollowPersonsView2? = null
    private var recyclerView: RecyclerView? = null
    private var timelineAdapter: TimelineAdapter? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_follow_persons, this, true)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = personAdapter
        BannerPagerFactory.attach(mRecyclerView, 1)

        personAdapter.setOnItemClickListener { adapter, view, position ->
            if (ClickDebouncer.isFastClick()) {
                return@setOnItemClickListener
            }
            val person = personAdapter.getItem(position) as FollowPersonBean?
            person?.let {
                if (person.isLiveOn) {
                    val liveInfo = person.liveInfo
                    liveInfo?.let {
                        UrlRouter.open(it.liveUrl, context)
                    }
                } else {
                    // Each tap replaces helper with a new popup, so isPopupShowing only ever
                    // consults the most recent one.
                    helper = FollowPersonsView2(context, person.user)
                    helper?.showInWindow()
                    personAdapter.markItemRead(position, person)
                    FollowSubscribeHelper.logFollowPageShow();
                }
            }
        }
        presenter.attachView(this)
    }

    fun setTimeLineRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView;
    }

    fun setTimeLineAdapter(adapter: TimelineAdapter) {
        this.timelineAdapter = adapter
    }

    fun setUserGroup(userGroup: UserGroup) {
        presenter.setUserGroup(userGroup)
    }

    fun refresh() {
        presenter.loadPersons()
    }

    fun isPopupShowing(): Boolean {
        // Returns false while no popup has been opened; otherwise it returns whatever
        // collapseIfExpanded reports.
        return helper?.collapseIfExpanded() ?: false
    }

    override fun removeHeader() {
        timelineAdapter?.removeHeaderView(selfView)
    }

    override fun showPersons(response: ArrayList<FollowPersonBean>) {
        if (response.isEmpty()) {
            FollowSubscribeHelper.stopPageTimer()
            //列表为空，移除headerView
            timelineAdapter?.removeHeaderView(selfView)
            return
        }
        personAdapter.setNewData(response as List<Any>)
        // A null parent means the view is not yet in the timeline, so repeated refreshes do not
        // add the header twice.
        if (selfView.parent == null) {
            timelineAdapter?.addHeaderView(selfView)
        }
        // Scrolls the timeline list, not the person strip, back to its first position.
        recyclerView?.scrollToPosition(0)
        FollowSubscribeHelper.logFollowList(response)
        FollowSubscribeHelper.startPageTimer()
    }
}
