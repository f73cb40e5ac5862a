/*
 * Shows one album's audio items as a paged, sortable list and hands a tapped item to the audio
 * player. The fragment asks its presenter for a page through updatePlayback(pageNumber, albumId,
 * sortDesc), and the presenter answers through showAudios, showPaused or showPlaying, which fill
 * the shared audioInfoList and adapter or show an empty or error view. Pull-to-refresh, load-more,
 * the sort toggle and the retry button all send that same request. As an AudioPlayManager listener
 * it keeps playPosition and courseFound in step with the current course so the adapter can mark
 * that row.
 */
package com.sollenex.android.community.album.audio

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.rensara.framework.base.mvp.MVPFragment
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.LoginHelper
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.NetworkUtil
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.album.contract.AudioListContract
import com.sollenex.android.community.album.adapter.AudioListAdapter
import com.sollenex.android.community.album.model.PagedResult
import com.sollenex.android.community.album.presenter.AudioListPresenter
import com.sollenex.android.community.model.AudioInfoDto
import com.sollenex.android.community.model.User
import com.sollenex.android.community.timeline.TimelineLoadMoreView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.account.AccountSession
import com.sollenex.gear.util.TextFormatter
import com.sollenex.general.audio.AudioQueue
import com.sollenex.general.audio.controller.AudioPlayManager
import com.sollenex.general.audio.model.AudioInfo
import com.sollenex.general.audio.model.AudioPlayList
import com.sollenex.general.audio.ui.AudioPlayActivity
import com.sollenex.temp.AppBaseActivity

class AlbumAudioFragment : MVPFragment<AudioListContract.AudioListPresenter, AudioListContract.AudioListView>(), AudioListContract.AudioListView, AudioPlayManager.PlayerListener {

    /**
     * Read from the "album_id" argument in lazyLoad; groupId, updateTime, albumTitle and
     * albumIconPic come only from setAlbumInfo and stay 0 or empty until it is called.
     */
    private var albumId = 0L
    private var groupId = 0L
    private var updateTime = 0L
    private val refreshLayout: SmartRefreshLayout by bindView(R.id.refresh_layout)
    private val recyclerView: RecyclerView by bindView(R.id.list_view)
    private val loadingView: View by bindView(R.id.audio_loading_view)
    private val sortDesView: LinearLayout by bindView(R.id.audio_sort_des)
    private val sortAscView: LinearLayout by bindView(R.id.audio_sort_asc)
    private val updateNumView: TextView by bindView(R.id.update_num)
    private val headerView: View by bindView(R.id.header)
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var audioListAdapter: AudioListAdapter
    private lateinit var mLoadMoreView: TimelineLoadMoreView
    private lateinit var emptyView: SNBEmptyView
    /**
     * Rebuilt from the whole of audioInfoList on each item tap and handed to the player as the
     * album's courses.
     */
    private var courseList = ArrayList<AudioInfo.Course>()
    /**
     * After a first page this is the very list object from the result, so later appends change the
     * list the adapter was given as well.
     */
    private var audioInfoList = ArrayList<AudioInfoDto>()
    /**
     * Page last asked for; load-more bumps it before the request and showPlaying steps it back by
     * one when a later page fails.
     */
    private var pageNumber = 1
    private var sortDesc: Boolean = true
    private var albumTitle: String = ""
    private var albumIconPic: String = ""
    /**
     * Mirrors the last result's isHasNextPage and goes into the AudioPlayList so the player knows
     * whether more pages exist.
     */
    private var hasMore: Boolean = true
    private var listType: Int = 2
    /**
     * Set when the current course's id matches a row in audioInfoList; onPlayStateChanged passes
     * its inverse to markPlaying.
     */
    private var courseFound: Boolean = false
    private var playPosition: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.audio_content_directory
    }

    override fun getViewerContext(): Context? = context

    override fun createPresenter(): AudioListContract.AudioListPresenter {
        return AudioListPresenter()
    }

    /**
     * Reads the album id, picks the sort order from preferences, builds the views and starts
     * listening to the player; onDestroy removes the listener.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        arguments?.let {
            albumId = it.getLong("album_id")
        }
        //专辑列表添加排序规则
        if (!TextUtils.isEmpty(PreferenceHelper.getString("album_audiolist_sort_down_id_list", ""))) {
            val length = PreferenceHelper.getString("album_audiolist_sort_down_id_list", "").length
            // Drops the first and last characters, splits on commas and strips quotes, so a stored
            // value of ["12","34"] yields 12 and 34. A match sets sortDesc to false and stops the
            // loop; when no id matches, sortDesc ends up true.
            for (id in PreferenceHelper.getString("album_audiolist_sort_down_id_list", "").substring(1, length - 1).split(",")) {
                if (id.replace("\"", "") == albumId.toString()) {
                    sortDesc = false
                    break
                }
                sortDesc = true
            }
        }
        setupViews()
        AudioPlayManager.getInstance(requireActivity()).addListener(this)
    }

    private fun setupViews() {
        linearLayoutManager = LinearLayoutManager(context)
        recyclerView.setLayoutManager(linearLayoutManager)
        audioListAdapter = AudioListAdapter(requireActivity(), R.layout.hot_audio_content_single_item)
        recyclerView.setAdapter(audioListAdapter)
        // Paging is driven by the SmartRefreshLayout listeners below, so the adapter's own
        // load-more stays off and its load-more view is only attached.
        audioListAdapter.setPreLoadNumber(2)

        mLoadMoreView = TimelineLoadMoreView()
        audioListAdapter.setLoadMoreView(mLoadMoreView)
        audioListAdapter.setEnableLoadMore(false)

        emptyView = SNBEmptyView(requireContext())
        audioListAdapter.setEmptyView(emptyView)

        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The page number moves up before the request; on failure showPlaying moves it
                // back.
                pageNumber++
                (presenter as AudioListContract.AudioListPresenter).updatePlayback(pageNumber, albumId, sortDesc)
            }
        })
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                pageNumber = 1
                (presenter as AudioListContract.AudioListPresenter).updatePlayback(pageNumber, albumId, sortDesc)
            }
        })

        (presenter as AudioListContract.AudioListPresenter).updatePlayback(pageNumber, albumId, sortDesc)
        // Right after the listeners are set, the first page is requested with the sort order
        // chosen in lazyLoad. Only one of the two sort views is shown at a time, and tapping it
        // switches to the other.
        sortAscView.setOnClickListener(sortClickListener)
        sortDesView.setOnClickListener(sortClickListener)
        if (sortDesc) { // sortDesc == true 的情况下是正序
            sortAscView.visibility = View.VISIBLE
            sortDesView.visibility = View.GONE
        } else { // 逆序
            sortAscView.visibility = View.GONE
            sortDesView.visibility = View.VISIBLE
        }

        // Tapping the avatar, name or tag of a row with at least one user reports a tracking event
        // with the album, audio and first user ids and then opens that user's profile.
        audioListAdapter.setOnItemChildClickListener { _, view1, position ->
            if ((view1?.id == R.id.users_icon || view1?.id == R.id.screen_name || view1?.id == R.id.user_tag)
                    && audioInfoList[position].users != null && audioInfoList[position].users.size > 0) {
                val ev1 = TrackEvent(3900, 2)
                ev1.addProperty("album_id", groupId.toString())
                ev1.addProperty("audio_id", audioInfoList[position].id.toString())
                ev1.addProperty("user_id", audioInfoList[position].users[0].userId.toString())
                EventFacade.report(ev1)
                val intent = Intent(activity, UserProfileActivity::class.java)
                // The first user goes in as a Parcelable under "extra_user"; the host activity
                // must be an AppBaseActivity or the cast fails.
                intent.putExtra("extra_user", audioInfoList[position].users?.get(0) as Parcelable?);
                (activity as AppBaseActivity).startActivity(intent)
            }
        }

        audioListAdapter.setOnItemClickListener { adapter, view, position ->
            if (AccountSession.getInstance().isAnonymous()) {
                // Anonymous users get the login screen and nothing is played.
                LoginHelper.showLogin(activity)
            } else {
                courseList.clear()
                courseFound = true
                // Remembered so that later play-state changes mark the tapped row.
                playPosition = position
                if (audioInfoList.isNotEmpty()) {
                    // Every loaded row becomes a course, not only the tapped one, so the player
                    // can move through the whole loaded list. Rows with no users keep id 0 and
                    // empty strings.
                    for (i in 0 until audioInfoList.size) {
                        var userId: Long = 0
                        var userName: String = ""
                        var userTag: String = ""
                        var profileDefaultImageUrl: String = ""
                        if (audioInfoList[i].users != null && audioInfoList[i].users.size > 0) {
                            userId = audioInfoList[i].users[0].userId
                            if (audioInfoList[i].users[0].screenName != null) {
                                userName = audioInfoList[i].users[0].screenName;
                            }
                            if (audioInfoList[i].users[0].verifiedFlags != null && audioInfoList[i].users[0].verifiedFlags.size > 0) {
                                if (audioInfoList[i].users[0].verifiedFlags[0].verifiedDescription != null) {
                                    userTag = audioInfoList[i].users[0].verifiedFlags[0].verifiedDescription;
                                }
                            }
                            if (audioInfoList[i].users[0].profileDefaultImageUrl != null) {
                                profileDefaultImageUrl = audioInfoList[i].users[0].profileDefaultImageUrl;
                            }
                        }
                        // The first user's screen name, verification text, avatar URL and id go
                        // into the audio URL, image URL, subject and duration slots of the
                        // builder, and filename and image_text_url fill teacher and summary.
                        val course = AudioInfo.Course.CourseBuilder()
                                .withCourseId(audioInfoList[i].id)
                                .withAudioUrl(userName)
                                .withImageUrl(userTag)
                                .withSubject(profileDefaultImageUrl)
                                .withTitle(audioInfoList[i].title)
                                .withTeacher(audioInfoList[i].filename)
                                .withSummary(audioInfoList[i].image_text_url)
                                .withDuration(userId)
                                .build()
                        courseList.add(course)
                    }
                    // The album header uses the values from setAlbumInfo; the description is
                    // updateTime formatted by TextFormatter followed by "播放".
                    val audioInfo = AudioInfo.AudioInfoBuilder()
                            .withAudioId(groupId)
                            .withTitle(albumTitle)
                            .withCoverUrl(albumIconPic)
                            .withDescription(TextFormatter.formatLongCount(updateTime) + "播放")
                            .withCourses(courseList)
                            .build()
                    // The tapped index, current page, sort order and hasMore let the player
                    // continue the list in the same order from where the fragment left off.
                    val playList = AudioPlayList(groupId, position, pageNumber, sortDesc, hasMore)
                    AudioPlayActivity.startWithPlaylist(requireActivity(), audioInfo, playList)

                    val ev = TrackEvent(3900, 2)
                    ev.addProperty("album_id", groupId.toString())
                    ev.addProperty("audio_id", audioInfoList[position].id.toString())
                    EventFacade.report(ev)
                }
            }
        }
    }

    /**
     * Tapping the visible ascending view switches to sortDesc false and shows the other view, and
     * the reverse. Either way the list restarts at page 1.
     */
    private val sortClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (v.id == R.id.audio_sort_asc) {
                sortAscView.visibility = View.GONE
                sortDesView.visibility = View.VISIBLE
                sortDesc = false
            } else if (v.id == R.id.audio_sort_des) {
                sortAscView.visibility = View.VISIBLE
                sortDesView.visibility = View.GONE
                sortDesc = true
            }
            pageNumber = 1
            (presenter as AudioListContract.AudioListPresenter).updatePlayback(pageNumber, albumId, sortDesc)
        }
    }

    /**
     * Must be called before a row is tapped, since these values feed the play list, the album
     * header in the player and the tracking events.
     */
    fun setAlbumInfo(audioId: Long, title: String, count: Long, iconPic: String) {
        this.groupId = audioId
        this.albumTitle = title
        this.updateTime = count
        this.albumIconPic = iconPic
    }

    /**
     * Fills the list from a page result. Page 1 replaces the list outright, and later pages
     * append, or turn load-more off when they come back empty. After that, isHasNextPage sets
     * load-more, and the current course, if any, is marked in the list.
     */
    @SuppressLint("SetTextI18n")
    override fun showAudios(result: PagedResult<AudioInfoDto>, pageNumber: Int) {
        updateNumView.text = "已更新" + result.totalCount + "讲"
        headerView.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
        listType = result.type.toInt()
        audioListAdapter.setLayoutType(listType)
        if (pageNumber == 1) {
            audioInfoList.clear()
            // Holds the result's list object itself; the clear above runs on the previous list.
            audioInfoList = result.list as ArrayList<AudioInfoDto>
            refreshLayout.finishRefresh()
            audioListAdapter.setNewData(result.list)
        } else {
            refreshLayout.finishLoadMore()
            if (result.list != null && result.list.size > 0) {
                audioInfoList.addAll(result.list)
                // The whole merged list is handed back to the adapter instead of only the new
                // rows.
                audioListAdapter.setNewData(audioInfoList)
            } else {
                refreshLayout.setEnableLoadMore(false)
            }
        }
        // Runs after the branches above, so isHasNextPage decides the final load-more state even
        // when an empty later page has just turned it off.
        if (result.isHasNextPage) {
            refreshLayout.setEnableLoadMore(true)
        } else {
            refreshLayout.setEnableLoadMore(false)
        }

        hasMore = result.isHasNextPage

        if (AudioQueue.getCurrentCourse() != null) {
            if (audioInfoList.size > 0) {
                markCourseAsPlaying(audioInfoList, AudioQueue.getCurrentCourse()!!)
            } else {
                if (result.list.size > 0) {
                    if (AccountSession.getInstance().isAnonymous()) {
                        audioListAdapter.markPlaying(audioInfoList, playPosition, true)
                    } else {
                        markCourseAsPlaying(result.list as ArrayList<AudioInfoDto>, AudioQueue.getCurrentCourse()!!)
                    }
                }
            }
        }
    }

    /**
     * Requests the current page again with the current sort.
     */
    override fun loadAudioList() {
        (presenter as AudioListContract.AudioListPresenter).updatePlayback(pageNumber, albumId, sortDesc)
    }

    /**
     * On page 1 it stops the refresh, hides the header and loading views and puts the
     * empty-content image and text into the adapter's empty view; later pages are left as they
     * are.
     */
    override fun showPaused(pageNum: Int) {
        if (pageNum == 1) {
            loadingView.visibility = View.GONE
            headerView.visibility = View.GONE
            refreshLayout.finishRefresh()
            showEmptyView()
        }
    }

    /**
     * Toasts when there is no network and shows the network-error view when nothing is loaded yet.
     * A failed later page rolls pageNumber back so the next load-more asks for the same page
     * again.
     */
    override fun showPlaying(pageNum: Int) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast("网络异常，请检查！")
        }
        if (audioInfoList.size == 0) {
            headerView.visibility = View.GONE
            showNetworkError()
        } else {
            headerView.visibility = View.VISIBLE
        }
        if(pageNum == 1){
            refreshLayout.finishRefresh()
            loadingView.visibility = View.GONE
        }else{
            pageNumber = (pageNum - 1)
            refreshLayout.finishLoadMore()
        }
    }

    /**
     * Picks the night or day drawable from the legacy night-mode check and shows it at 80 dp.
     */
    private fun showEmptyView() {
        val resId: Int = if (ThemeManager.getInstance().isNightModeLegacy(activity)) {
            R.drawable.empty_default_night
        } else {
            R.drawable.empty_default
        }
        emptyView.setEmptyImage(resId, DensityUtils.dp2px(80f).toInt())
        emptyView.setText("暂无内容")
    }

    /**
     * Same as the empty view but at 100 dp, with a refresh button that re-requests the current
     * page and sort.
     */
    private fun showNetworkError() {
        val resId: Int = if (ThemeManager.getInstance().isNightModeLegacy(activity)) {
            R.drawable.empty_network_error_night
        } else {
            R.drawable.empty_network_error
        }
        emptyView.setEmptyImage(resId, DensityUtils.dp2px(100f).toInt())
        emptyView.setText("网络跑去滚雪球了，喊ta回来")
        emptyView.setActionButton("点击刷新", object : View.OnClickListener {
            override fun onClick(v: View) {
                (presenter as AudioListContract.AudioListPresenter).updatePlayback(pageNumber, albumId, sortDesc)
            }
        })
    }

    /**
     * Finds the new course in the loaded rows by id; if it is not loaded, courseFound stays false
     * and playPosition keeps its old value.
     */
    override fun onNextCourse(course: AudioInfo.Course) {
        courseFound = false
        if (audioInfoList.size > 0) {
            for (i in 0 until audioInfoList.size) {
                if (audioInfoList[i].id == course.courseId) {
                    playPosition = i
                    courseFound = true
                    break
                }
            }
        }
    }

    override fun onPreviousCourse(course: AudioInfo.Course) {
        courseFound = false
        if (audioInfoList.size > 0) {
            for (i in 0 until audioInfoList.size) {
                if (audioInfoList[i].id == course.courseId) {
                    playPosition = i
                    courseFound = true
                    break
                }
            }
        }
    }

    /**
     * For state -2 the first row is marked with true. For state 2 the row at playPosition is
     * marked, with false when the course was found in the list and true when it was not.
     */
    override fun onPlayStateChanged(tag: String?, state: Int, extra: Bundle?) {
        if (state == -2) {
            if (audioInfoList.size > 0) {
                audioListAdapter.markPlaying(audioInfoList, 0, true)
            }
        }
        if (state == 2) {
            if (audioInfoList.size > 0) {
                if (courseFound) {   //期望在列表中找到对应的courseID，方便对UI处理
                    audioListAdapter.markPlaying(audioInfoList, playPosition, false);
                } else {
                    audioListAdapter.markPlaying(audioInfoList, playPosition, true);
                }
            }
        }
    }

    /**
     * Takes the list as a parameter so showAudios can pass either the stored list or the new
     * result. Only the first row whose id matches is marked, and courseFound records whether any
     * did.
     */
    private fun markCourseAsPlaying(audioInfoList: ArrayList<AudioInfoDto>, currentCourse: AudioInfo.Course) {
        courseFound = false
        if (audioInfoList.size > 0) {
            for (i in audioInfoList.indices) {
                if (audioInfoList[i].id == currentCourse.courseId) {
                    courseFound = true
                    audioListAdapter.markPlaying(audioInfoList, i, false)
                    break
                }
            }
        }
    }

    /**
     * Required by PlayerListener; progress and buffer updates do nothing here.
     */
    override fun onProgress(tag: String?, position: Int, duration: Int, extra: Bundle?) {

    }

    override fun onBufferUpdate(tag: String?, state: Int, percent: Int, extra: Bundle?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Unregisters from the player that lazyLoad registered with and releases the adapter.
     */
    override fun onDestroy() {
        super.onDestroy()
        AudioPlayManager.getInstance(requireActivity()).removeListener(this)
        audioListAdapter.release()
    }

    companion object Factory {
        /**
         * Stores the id under "album_id", the key lazyLoad reads back.
         */
        fun newInstance(albumId: Long): AlbumAudioFragment {
            val mAudioFragment = AlbumAudioFragment()
            val args = Bundle()
            args.putLong("album_id", albumId)
            mAudioFragment.arguments = args
            return mAudioFragment
        }
    }

}
