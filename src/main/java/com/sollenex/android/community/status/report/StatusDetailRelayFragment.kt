/*
 * Shows the relays of one status in pages, using a cursor that the server returns. The status
 * comes from the arguments set by newInstance and is read in onCreate. onViewCreated builds the
 * adapter, hooks up load-more and asks for the first page. Each loadRelays call requests 10 relays
 * after maxId and stores the returned nextMaxId as the next cursor. A response for page 1 replaces
 * the list and later ones append, with load-more enabled only while the cursor is not -1. reload
 * rewinds the cursor and the page so the list is fetched again from the start.
 */
package com.sollenex.android.community.status.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.common.widget.SNBRecyclerView
import com.sollenex.android.commonui.view.SnowBallFooter
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.StatusRelay
import com.sollenex.android.community.status.StatusNavigator
import com.sollenex.android.community.status.comment.inner.SmoothScrollLayoutManager
import com.sollenex.android.community.status.scrollbar.IScrollBar
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.stockdetail.view.SNBSmartRefreshLayout
import com.sollenex.temp.AppBaseFragment

class StatusDetailRelayFragment : AppBaseFragment() {
    private lateinit var mRefreshLayout: SNBSmartRefreshLayout
    private lateinit var mRecyclerView: SNBRecyclerView
    private lateinit var mSnowBallFooter: SnowBallFooter
    private lateinit var mAdapter: StatusDetailRelayAdapter

    /**
     * Copied from mStatus in onCreate and sent with every relay request.
     */
    private var statusId: Long = 0
    private lateinit var mStatus: Status

    private var hasMore: Boolean = false
    /**
     * A value of -1 asks for the first page and, when returned as nextMaxId, marks the end.
     */
    private var maxId = -1L
    /**
     * Counts successful responses; while it is 1, the next response replaces the adapter's
     * contents instead of appending.
     */
    private var page = 1
    // Bumped when the view is made again; responses of requests sent before are ignored.
    private var loadGeneration = 0

    /**
     * A single instance for the fragment's lifetime, so it is reused when the view is made again.
     * The 200 dp value is converted to pixels before being passed in.
     */
    private val mScrollLayoutManager: SmoothScrollLayoutManager by lazy {
        SmoothScrollLayoutManager(activity, DensityUtils.dpToPx(200f).toInt())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reports a tracking event each time the page becomes visible. It reads mStatus, so it
        // depends on onCreate having run.
        if (isVisibleToUser) {
            val event = TrackEvent(1700, 57)
            event.addProperty("status_id", mStatus.statusId.toString())
            EventFacade.reportEvent(event)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // The "status" entry written by newInstance must be present, or the non-null assertion
            // throws.
            mStatus = it.getParcelable<Status>("status")!!
            statusId = mStatus.statusId
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_status_detail_relay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSnowBallFooter = view.findViewById<SnowBallFooter>(R.id.snow_ball_footer)!!
        mRefreshLayout = view.findViewById<SNBSmartRefreshLayout>(R.id.refresh_layout)!!
        mRecyclerView = view.findViewById<SNBRecyclerView>(R.id.status_detail_rv)!!
        mRecyclerView.layoutManager = mScrollLayoutManager
        mScrollLayoutManager.setRecyclerView(mRecyclerView)
        // Each new view gets a fresh adapter, whose preference listener is released in
        // onDestroyView.
        mAdapter = StatusDetailRelayAdapter(activity, mStatus)
        mRecyclerView.adapter = mAdapter

        mRefreshLayout.setOnLoadMoreListener {
            loadRelays()
        }

        // Incrementing the generation before this request makes responses to requests from an
        // earlier view fail the check in onResponse.
        loadGeneration++
        page = 1
        maxId = -1L
        loadRelays()
    }

    private fun loadRelays() {
        // Captured per request, so a response is compared against the generation that was current
        // when it was sent.
        val generation = loadGeneration
        ApiManager.getHttpClient().getStatusRelays(statusId, maxId, 10, object : HostBoundListener<StatusRelay>(this) {
            override fun onResponse(relay: StatusRelay?) {
                if (generation != loadGeneration) return
                relay ?: return
                maxId = relay.nextMaxId
                // For example, the first response has page 1 and so clears the list. If its
                // nextMaxId is 500, hasMore becomes true and page becomes 2. When a later response
                // brings -1, load-more is switched off.
                if (page == 1) {
                    mAdapter.clear()
                }
                mAdapter.addRelays(relay)
                mAdapter.notifyDataSetChanged()
                hasMore = maxId != -1L
                mRefreshLayout.setEnableLoadMore(hasMore)
                // The last argument is true once the cursor has run out.
                mRefreshLayout.finishLoadMore(100, true, !hasMore)
                page++
                StatusNavigator.setVisibleOrHideLater(mSnowBallFooter, hasMore)
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                // Cursor and page stay unchanged, so the next load-more asks for the same maxId
                // again.
                mRefreshLayout.finishLoadMore(0, false, false)
            }
        })
    }

    fun scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0)
        }
    }

    fun adapterNotify() {
        if (::mAdapter.isInitialized) {
            mAdapter.notifyDataSetChanged()
        }
    }

    fun reload() {
        page = 1
        maxId = -1
        // Scrolls to the top before the request; the list is replaced only when the page 1
        // response arrives.
        mRecyclerView.layoutManager?.scrollToPosition(0)
        loadRelays()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the preference listener registered by this view's adapter. The layout manager
        // is detached because it outlives the view.
        mAdapter.unregisterFontSizeListener()
        mRecyclerView.layoutManager = null
    }

    companion object {
        fun newInstance(status: Status): StatusDetailRelayFragment {
            // Stores the status under the key that onCreate reads.
            val bundle = Bundle().apply {
                putParcelable("status", status)
            }
            return StatusDetailRelayFragment().apply {
                arguments = bundle
            }
        }
    }

    fun getScrollbarManager(): IScrollBar.IListScrollView {
        // The same layout manager that drives the list, handed out through its scrollbar
        // interface.
        return mScrollLayoutManager
    }

    fun stopScroll() {
        // The guard lets callers use this before the view has been created.
        if (::mRecyclerView.isInitialized) {
            mRecyclerView.stopScroll()
        }
    }
}
