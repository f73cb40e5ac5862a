/*
 * Shows one user's status timeline inside UserProfileActivity's pager, as the view half of an MVP
 * pair whose presenter fetches statuses, hot labels and original-column data and answers through
 * the on...Loaded and error callbacks here. The companion factory stores the arguments, and
 * lazyLoad reads them and fills the lateinit fields (user, host activity, adapter), so it must run
 * before any other entry point; startLoading makes sure of that. Load-more either asks the
 * presenter for its next page or, on the hot tab with a topic label chosen, requests a numbered
 * page by the label's symbol, with currentPage kept here and rolled back by the error callbacks.
 * Click and scroll handlers report TrackEvents built from the shared tabType, hotLabelIndex and
 * statusName state.
 */
package com.sollenex.android.community.fragment2

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.MVPFragment
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.RecyclerScrollHelper
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.community.OriginalColumnActivity
import com.sollenex.android.community.PhoneBindingHelper
import com.sollenex.android.community.PostMenuActivity
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.model.Original
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.community.model.UserProfileHotLabelInfo
import com.sollenex.android.community.presenter.UserTimelinePresenter
import com.sollenex.android.community.profile.UserProfileContract
import com.sollenex.android.community.timeline.ExposureTracker
import com.sollenex.android.community.timeline.SpacingItemDecoration
import com.sollenex.android.community.timeline.TimelineAdapter
import com.sollenex.android.community.timeline.TimelineLoadMoreView
import com.sollenex.android.community.widget.UserProfileHotLabelView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFNetworkException
import com.sollenex.gear.account.AccountSession
import com.sollenex.gear.util.TextFormatter
import net.lucode.hackware.magicindicator.MagicIndicator
import rx.functions.Action0

class UserProfileTimelineFragment : MVPFragment<UserProfileContract.UserProfilePresenter, UserProfileContract.UserProfileView>(), UserProfileContract.UserProfileView, UserProfileHotLabelView.ItemClickListener{

    override fun getViewerContext(): Context? = context

    private val refreshLayout: SmartRefreshLayout by bindView(R.id.refresh_layout)
    private val recyclerView: RecyclerView by bindView(R.id.list_view)
    private val hotLabel: UserProfileHotLabelView by bindView(R.id.hot_label)
    private val loadingView: SNBShimmerLoadingView by bindView(R.id.common_loading_view)

    private lateinit var timelineAdapter: TimelineAdapter
    private lateinit var linearLayoutManager:LinearLayoutManager

    /**
     * Page of the selected hot topic; incremented here before a topic load-more, overwritten by
     * the page that onStatusesLoaded receives, and decremented on failure unless it is already 1.
     */
    private var currentPage = 1

    //当前tab的分类
    private var statusType = -1
    //当前tab名字
    private var statusName = "全部"
    //需要跳转到哪个tab
    private var tabType = -1

    /**
     * Set by startLoading from tabType and sent as the "tab" property of the scroll event.
     */
    private var tabLabel = ""

    /**
     * Filled from presenter.getCurrentTab() when a page arrives; on the user's own profile the
     * values -1, 0, 6 and 8 pick the record prompt instead of the plain empty view.
     */
    private var totalCount = -1
    /**
     * Makes startLoading send its first refresh and original requests only once per fragment
     * instance.
     */
    private var hasLoaded = false
    private var hasError = false

    private lateinit var emptyView: SNBEmptyView
    private lateinit var loadMoreView: TimelineLoadMoreView

    //当前展示的热门话题index
    private var hotLabelIndex = 0
    /**
     * True when the shown user is the signed-in account; it picks the empty-state wording and
     * whether the record prompt can appear.
     */
    private var isSelf = false
    private lateinit var targetUser: User
    private lateinit var hostActivity: UserProfileActivity
    private lateinit var timelineLogger:ExposureTracker
    /**
     * Index 0 is the synthetic "全部" entry that onHotLabelsLoaded adds before the server labels;
     * the list is empty until labels arrive, and hotLabelIndex indexes into it.
     */
    val hotLabelData = arrayListOf<UserProfileHotLabelInfo>()

    private lateinit var indicator: MagicIndicator

    /**
     * First visible row recorded each time scrolling settles; reportExposure hands it to
     * RecyclerScrollHelper.
     */
    private var savedPosition = 0

    override fun createPresenter(): UserProfileContract.UserProfilePresenter {
        return newPresenter()
    }

    fun newPresenter(): UserProfileContract.UserProfilePresenter {
        return UserTimelinePresenter()
    }

    override fun lazyLoad() {
        // The !! and casts mean the fragment must be built by newInstance and hosted by
        // UserProfileActivity, or this throws.
        targetUser = arguments!!.getParcelable<Parcelable>("arg_user")!! as User

        statusType = arguments!!.getInt("arg_status_type")
        tabType = arguments!!.getInt("arg_tab_type")
        hostActivity = activity as UserProfileActivity

        presenter.switchTab(statusType)
        presenter.bindUser(targetUser)

        // startLoading computes this comparison again before the first load.
        isSelf = targetUser.userId == AccountSession.getInstance().userId

        // The indicator sits in the host activity's layout, not this fragment's; it becomes
        // visible once onMoreStatusesLoaded runs.
        indicator = hostActivity.findViewById<View>(R.id.indicator) as MagicIndicator

        setupRecyclerView()

        hotLabel.setItemClickInterface(this)
    }

    /**
     * Changes userId on the targetUser object in place; calling it before lazyLoad throws, because
     * targetUser is still uninitialized.
     */
    fun setTargetUserId(userId:Long){
        targetUser.userId = userId
    }

    /**
     * Tag passed to the adapter and to the status detail screen; tab -1 and any unknown value
     * share "utl".
     */
    private fun buildTabTag():String{
        return when(tabType){
            0 -> "utl"
            1 -> "utl_hot"
            2 -> "utl_pm"
            else -> "utl"
        }
    }

    private fun setupRecyclerView() {

        linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager

        var tag = buildTabTag()
        timelineAdapter = TimelineAdapter(tag,hostActivity as AppCompatActivity)

        recyclerView.adapter = timelineAdapter
        recyclerView.addItemDecoration(SpacingItemDecoration())
        recyclerView.itemAnimator = null

        timelineAdapter.setEnableLoadMore(true)
        timelineAdapter.setPreLoadNumber(2)

        loadMoreView = TimelineLoadMoreView()

        timelineLogger = ExposureTracker(linearLayoutManager,timelineAdapter)

        timelineAdapter.setLoadMoreView(loadMoreView)
        // Hot tab with a topic chosen (index above 0): pages are counted here, so after page 1 the
        // next scroll to the end bumps currentPage to 2 and requests page 2 by symbol. Every other
        // case lets the presenter track its own position.
        timelineAdapter.setOnLoadMoreListener({
                if (tabType == 1 && hotLabelIndex != 0) {
                    currentPage++
                    presenter.loadStatuses(hotLabelData[hotLabelIndex].symbol, currentPage,hostActivity)
                } else {
                    presenter.loadMore(hostActivity)
                }
        }, recyclerView)

        // Opens the status detail first, then reports the click with the status, the tab and the
        // visibility code.
        timelineAdapter.setOnItemClickListener { adapter, view, position ->
            val status = timelineAdapter.getItem(position) as Status?
            StatusUtil.openStatusDetail(status,activity,buildTabTag(),0)
            val event = TrackEvent(2700,9).apply {
                addProperty("uid",targetUser.userId.toString())
                addProperty("status_id",status!!.statusId.toString())
                addProperty("status_type",getStatusTypeLabel(tabType))
                addProperty("type",getVisibilityCode(status))
                // The hot tab sends the selected label's name, or an empty tag while no labels are
                // loaded; the all tab (-1) sends statusName; other tabs send no tag.
                if(tabType == 1){
                    if(hotLabelData.size > 0){
                        addProperty("tag",hotLabelData[hotLabelIndex].name)
                    }else{
                        addProperty("tag","")
                    }
                } else if (tabType == -1) { //tab为全部的才有状态tag
                    addProperty("tag",statusName)
                }
                // relation is "1" when the status has at least one user in commonEmotion.userList,
                // otherwise "2".
                if(status.commonEmotion != null && status.commonEmotion!!.userList != null && status.commonEmotion!!.userList.size > 0){
                    this.addProperty("relation", "1")
                }else{
                    this.addProperty("relation", "2")
                }
            }

            EventFacade.report(event)
        }

        // Pull-to-refresh is off; the layout only gets finishRefresh calls.
        refreshLayout.setEnableRefresh(false)
        // The empty view is attached to the adapter but stays hidden until a callback chooses an
        // empty, prompt or error state.
        emptyView = SNBEmptyView(hostActivity)
        timelineAdapter.emptyView = emptyView
        emptyView.visibility = View.GONE

        // One event instance serves every scroll callback; each onScrolled adds its properties
        // again and passes the same instance to the exposure tracker.
        val trackEvent = TrackEvent(2700,18)
        recyclerView.addOnScrollListener(object:RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    savedPosition = linearLayoutManager.findFirstVisibleItemPosition()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Called on every scroll delta; the host decides from this position whether to
                // show its follow card.
                val currentPosition = linearLayoutManager.findFirstVisibleItemPosition()
                hostActivity.maybeShowFollowCard(currentPosition)

                trackEvent.run {
                    addProperty("uid", targetUser.userId.toString())
                    addProperty("tab", tabLabel)

                    // May be null, which is why the relation check and getVisibilityCode use safe
                    // calls.
                    val status = timelineAdapter.getItem(currentPosition) as Status?
                    if(tabType == 1){
                        if(hotLabelData.size > 0){
                            addProperty("tag",hotLabelData[hotLabelIndex].name)
                        }else{
                            addProperty("tag","")
                        }
                    } else if(tabType == -1) { //tab为全部的才有状态tag
                        addProperty("tag",statusName)
                    }
                    if(status?.commonEmotion != null && status.commonEmotion!!.userList != null && status.commonEmotion!!.userList.size > 0){
                        addProperty("relation", "1")
                    }else{
                        addProperty("relation", "2")
                    }

                    addProperty("type", getVisibilityCode(status))
                }

                // Exposure tracking runs on the RxSchedulers main worker instead of inside the scroll
                // callback.
                RxSchedulers.mainWorker.schedule(Action0 { timelineLogger.trackExposure(false, trackEvent) })
            }
        })
    }

    /**
     * Legal-user visibility wins over privacy: private and legal-user-visible gives "2", private
     * only gives "1", and neither, or a null status, gives "0".
     */
    private fun getVisibilityCode(status: Status?): String? {
        val noVisible = status?.isPrivate ?: false
        val uhnVisible = status?.isLegalUserVisible ?: false
        val visibilityCode = if (uhnVisible) {
            "2"
        } else if (noVisible) {
            "1"
        } else {
            "0"
        }
        return visibilityCode
    }

    /**
     * Passes the last settled first-visible position and the list to
     * RecyclerScrollHelper.scrollToTop.
     */
    fun reportExposure(){
        RecyclerScrollHelper.scrollToTop(savedPosition,recyclerView)
    }

    /**
     * Replaces the whole list rather than appending, hides both the fragment's and the pager's
     * shimmer views, and reveals the tab indicator.
     */
    override fun onMoreStatusesLoaded(statuses: ArrayList<Status>, hasMore: Boolean) {

        loadingView.hideLoading()
        // The pager loading view lives in the activity layout; the !! requires it to be there.
        val pagerLoadingView = activity?.findViewById<SNBShimmerLoadingView>(R.id.viewpager_loading_view)!!
        if(pagerLoadingView.visibility == View.VISIBLE) {
            pagerLoadingView.visibility = View.GONE
        }
        indicator.visibility = View.VISIBLE
        totalCount = presenter.getCurrentTab()

        if (statuses.size > 0) {
            emptyView.visibility = View.GONE

            timelineAdapter.setStatuses(statuses)
        } else {
            // Someone else's profile gets the "ta" empty text; your own gets the record prompt for
            // tab values -1, 0, 6 or 8 and the self-worded empty text for others.
            if (!isSelf) {
                    showEmptyView(false)
            } else if (isSelf) {
                    when (totalCount) {
                        -1, 0, 6, 8 -> showRecordPrompt()
                        else -> showEmptyView(true)
                    }
            }
        }

        // Once the hot tab has no more pages, any footer is replaced by the view-all footer.
        if (tabType == 1 && !hasMore) { //如果是热门tab则展示查看全部的footer
            timelineAdapter.removeAllFooterView()
            timelineAdapter.addFooterView(createViewAllFooter())
        }

        refreshLayout.finishRefresh()
        timelineAdapter.setEnableLoadMore(hasMore)
    }

    /**
     * Clears and redraws the adapter before showing the empty view so old rows do not stay under
     * it; the parameter, not the field, picks the wording.
     */
    private fun showEmptyView(isSelf: Boolean) {
        timelineAdapter.clearData()
        timelineAdapter.notifyDataSetChanged()
        emptyView.visibility = View.VISIBLE
        emptyView.setImage(ResourceUtil.getThemeResourceId(R.attr.attr_empty_no_content, context?.theme))
        if (isSelf) {
            emptyView.text = "这里还没有任何内容"
        } else {
            emptyView.text = "ta还没有任何内容"
        }
        emptyView.hideButton()
    }

    /**
     * Page 1 replaces the list and later pages append, and currentPage follows the page the
     * presenter reports.
     */
    override fun onStatusesLoaded(statuses: ArrayList<Status>, page: Int, isLoadFinished: Boolean) {
        loadingView.hideLoading()
        currentPage = page
        if (statuses.size > 0) {
            emptyView.visibility = View.GONE
            if (page == 1) {
                timelineAdapter.setStatuses(statuses)
            } else {
                timelineAdapter.addData(statuses)
            }
        } else {
            showEmptyView(isSelf)
        }

        // While loading is not finished the view-all footer is shown; once finished, all footers
        // are removed.
        if (!isLoadFinished) {
            timelineAdapter.removeAllFooterView()
            timelineAdapter.addFooterView(createViewAllFooter())
        } else {
            timelineAdapter.removeAllFooterView()
        }

        timelineAdapter.loadMoreComplete()
        timelineAdapter.setEnableLoadMore(isLoadFinished)
    }

    override fun onError(e: Throwable?) {
        loadingView.hideLoading()
        // A failed topic page rolls the counter back, so failing on page 3 leaves 2 and the next
        // load-more asks for 3 again; page 1 stays 1.
        if (tabType == 1 && hotLabelIndex != 0) { //如果是加载话题的第一页，不需要更改页码
            if (currentPage != 1) {
                currentPage--
            }
        }
        // Network failures get the retry empty state.
        val networkException = e is SNBFNetworkException//区别是网络问题还是服务器的问题
        if (networkException) {
            showNetworkError()
        }

        if (networkException) {
            showNetworkError()
        } else if (e is SNBFApiError) {
            // Only API errors 20251 and 20250 show their description and a toast; other API errors
            // and other throwables just hide the loading view.
            if (e.errorCode == "20251" || e.errorCode == "20250") {
                showErrorState(e.errorDescription)
                ToastUtils.showError(e,false)
            }
        }
    }

    /**
     * statusName is always stored for the click and scroll tags and the original column is always
     * requested; the presenter's tab changes only when shouldRefresh is true.
     */
    fun updateStatusFilter(statusType: Int, statusName: String,shouldRefresh:Boolean) {
        if(shouldRefresh){
            presenter.switchTab(statusType)
        }
        this.statusName = statusName
        presenter.loadOriginal(hostActivity)
    }

    /**
     * Requests the original column again, then smooth-scrolls to the first row.
     */
    fun scrollToTop() {
        presenter.loadOriginal(hostActivity)
        recyclerView.smoothScrollToPosition(0)
    }

    /**
     * Own-profile empty state whose button goes through PostMenuClickListener to the post menu.
     */
    private fun showRecordPrompt(){
        timelineAdapter.clearData()
        timelineAdapter.notifyDataSetChanged()
        emptyView.visibility = View.VISIBLE
        emptyView.text = "暂无内容，记录第一条投资心得"
        emptyView.showButton("开始记录 ",PostMenuClickListener())
    }

    /**
     * Picks the night or day image by theme and sizes it to 100dp converted to pixels.
     */
    private fun showNetworkError(){
        emptyView.visibility = View.VISIBLE
        val ninePatch = if (ThemeManager.getInstance().isNightModeLegacy(context)) {
            R.drawable.empty_network_error_night
        } else {
            R.drawable.empty_network_error
        }
        emptyView.setImageWithSize(ninePatch, DensityUtils.dp2px(100f).toInt())
        emptyView.text = getString(R.string.network_connection_fail_message)
        emptyView.showButton(getString(R.string.network_fail_click_refresh), object : View.OnClickListener {
            override fun onClick(v: View) {
                // Retry refreshes the host's data and the hot labels, then reloads page 1 of the
                // selected topic or the original column; currentPage resyncs when onStatusesLoaded
                // gets page 1.
                hostActivity.refreshPresenterData()

                presenter.loadHotLabels(hostActivity)

                if (tabType == 1 && hotLabelIndex != 0) {
                    presenter.loadStatuses(hotLabelData[hotLabelIndex].symbol,1,hostActivity)
                } else {
                    presenter.loadOriginal(hostActivity)
                }
            }
        })
    }

    /**
     * Hides the hot-label bar and puts the server description in the empty view, leaving its image
     * and button as they were.
     */
    fun showErrorState(description: String) {
        loadingView.hideLoading()
        hasError = true
        hotLabel.visibility = View.GONE
        emptyView.text = description
        emptyView.visibility = View.VISIBLE
    }

    /**
     * Appends only a non-empty batch and hides the loading view through visibility rather than
     * hideLoading.
     */
    override fun onStatusesUpdated(status: ArrayList<Status>, hasMoreState: Boolean) {
        loadingView.visibility = View.GONE
        if (status.size > 0) {
            timelineAdapter.addData(status)
        }
        timelineAdapter.loadMoreComplete()
        timelineAdapter.setEnableLoadMore(hasMoreState)
    }

    /**
     * Same topic-page rollback as onError, then ends the load-more spinner and passes status 3 to
     * the load-more view.
     */
    override fun onClientError(error: SNBFClientException) {
        loadingView.hideLoading()
        if (tabType == 1 && hotLabelIndex != 0) { //如果是加载话题的第一页，不需要更改页码
            if (currentPage != 1) {
                currentPage--
            }
        }
        timelineAdapter.loadMoreComplete()
        loadMoreView.setLoadMoreStatus(3)
    }

    /**
     * Rebuilds the label list from scratch: the synthetic entry goes first and the selection
     * resets to 0, so the server labels start at index 1.
     */
    override fun onHotLabelsLoaded(data: ArrayList<UserProfileHotLabelInfo>) {
        loadingView.hideLoading()
        hotLabelData.clear()
        //添加“全部”标签
        hotLabelData.add(UserProfileHotLabelInfo().apply {
            name = "全部"
        })
        hotLabel.selectLabel(hotLabelData,0)
        hotLabelIndex = 0

        if (data.size > 0) {
            // The label bar is shown only on the hot tab and only when the server returned labels.
            if (tabType == 1) {
                hotLabel.visibility = View.VISIBLE
            } else {
                hotLabel.visibility = View.GONE
            }
            hotLabelData.addAll(data)

            //事件上报
            var tags = ""
            // Joins names with commas and no trailing comma, so labels A, B and C report "A,B,C".
            for (index in data.indices) {
                tags += if (index == data.size - 1) data[index].name else data[index].name + ","
            }
            val event = TrackEvent(2700,30).apply {
                addProperty("uid", targetUser.userId.toString())
                addProperty("tag",tags)
            }
            EventFacade.report(event)
        } else {
            hotLabel.visibility = View.GONE
            timelineAdapter.removeAllFooterView()
        }

        hotLabel.setLabels(hotLabelData)

        // Preselects the label whose symbol matches the stock symbol argument; the click is posted
        // so it runs on a later main-thread message, after setLabels.
        val stockSymbol = arguments!!.getString("arg_stock_symbol", "")
        val index = hotLabelData.indexOfFirst { stockSymbol == it.symbol }

        if(index != -1){
            recyclerView.post{
                onLabelClick(index)
            }
        }
    }

    override fun onLoadComplete() {
        loadingView.hideLoading()
        hotLabel.visibility = View.GONE
    }

    /**
     * Entry point for the host; it runs lazyLoad if needed, sets tabLabel and reports the tab, and
     * the hot tab reloads its labels on every call.
     */
    fun startLoading() {
        if(!isLazyLoaded()){
            lazyLoad()
        }
        when(tabType){
            1 -> {
                tabLabel = "热门"
                presenter.loadHotLabels(hostActivity)
                EventFacade.report(TrackEvent(2700,34).apply { addProperty("uid", targetUser.userId.toString()) })
            }
            -1 ->{
                tabLabel = "全部"
                EventFacade.report(TrackEvent(2700,35).apply { addProperty("uid", targetUser.userId.toString()) })
            }
            else -> {
                tabLabel = "问答"
            }
        }
        // Only the first call loads data: the all tab (-1) refreshes the presenter first, and
        // every tab requests the original column.
        if (!hasLoaded) {
            isSelf = targetUser.userId == AccountSession.getInstance().userId
            if (tabType == -1) {
                presenter.refresh(hostActivity)
            }
            presenter.loadOriginal(hostActivity)
            hasLoaded = true
        }
    }

    fun onFragmentShown() {

    }

    /**
     * Reloads only when a different label is chosen: index 0 loads the original column and others
     * load page 1 by symbol. The tag event is reported even when the same label is tapped again.
     */
    override fun onLabelClick(position: Int) {
        hotLabel.selectLabel(hotLabelData, position)

        if (hotLabelIndex != position) {
            loadingView.showLoading()
            if (position == 0) { //"全部"tab，加载原创
                presenter.loadOriginal(hostActivity)
            } else {
                presenter.loadStatuses(hotLabelData[position].symbol,1,hostActivity)
            }
        }

        hotLabelIndex = position
        val event = TrackEvent(2700,31).apply {
            addProperty("uid", targetUser.userId.toString())
            addProperty("tag",hotLabelData[position].name)
        }
        EventFacade.report(event)
    }

    /**
     * Footer that asks the host to select its all tab; the 40 bottom margin is in raw pixels.
     */
    private fun createViewAllFooter(): TextView {
        val footerView = TextView(hostActivity)
        footerView.text = "查看全部内容 >"
        footerView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blu_level2, hostActivity.theme))
        footerView.gravity = Gravity.CENTER
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.setMargins(0, 0, 0, 40)
        footerView.layoutParams = params
        footerView.setOnClickListener { hostActivity.selectAllTab() }
        return footerView
    }

    /**
     * Maps a tab value to the status_type property of the click event; unknown values, including
     * -1, give "all".
     */
    private fun getStatusTypeLabel(type:Int):String{
        return when(type){
            1 -> "hot"
            0 -> "original"
            2 -> "question"
            6 -> "topic"
            8 -> "trade"
            else -> "all"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_item
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    override fun onOriginalLoaded(original: Original) {
        // Adds a header for the user's original column only when there is at least one article;
        // its text joins the article total with the formatted follower count.
        if (original.total > 0) {
            val view = View.inflate(activity, R.layout.user_profile_original_column, null)
            val columnParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Margins are raw pixels, as setMargins expects.
            columnParams.setMargins(40, 40, 40, 30)
            view.layoutParams = columnParams

            val textView = view.findViewById<View>(R.id.original_column_description) as TextView
            textView.text = original.total.toString() + "篇文章， " + TextFormatter.formatCount(original.user.followersCount) + "人关注"
            // Opens the column screen for the shown user and reports the author id.
            view.setOnClickListener { _ ->
                val intent = Intent(activity, OriginalColumnActivity::class.java)
                intent.putExtra("extra_user_id", targetUser.userId)
                startActivity(intent)
                //分析统计
                val event = TrackEvent(2700,12).apply { addProperty("author_id", targetUser.userId.toString()) }
                EventFacade.report(event)
            }

            timelineAdapter.addHeaderView(view)
        }
    }

    /**
     * Runs phone-binding verification first and opens the post menu only from its callback, with
     * the transition animation turned off.
     */
    private inner class PostMenuClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            PhoneBindingHelper().verifyPhoneThen(hostActivity!!) {
                val intent = Intent(hostActivity, PostMenuActivity::class.java)
                hostActivity!!.startActivity(intent)
                hostActivity!!.overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * Both overloads write the argument keys that lazyLoad and onHotLabelsLoaded read; the
     * three-argument form stores an empty stock symbol.
     */
    companion object Factory {

        fun newInstance(statusType: Int, tabType: Int, currentUser: User): UserProfileTimelineFragment {
            return newInstance(statusType, tabType, currentUser, "")
        }

        fun newInstance(statusType: Int, tabType: Int, currentUser: User, stockSymbol:String?): UserProfileTimelineFragment {
            return UserProfileTimelineFragment().apply {
                arguments = Bundle().apply {
                    putInt("arg_status_type", statusType)
                    putInt("arg_tab_type", tabType)
                    putParcelable("arg_user", currentUser)
                    putString("arg_stock_symbol", stockSymbol)
                }
            }
        }
    }
}
