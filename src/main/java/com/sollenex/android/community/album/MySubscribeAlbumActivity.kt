/*
 * Shows the user's subscribed albums as a paged list, requesting pages of 20 through the presenter
 * and opening the album screen when a row is tapped. onResume resets to page 1 and requests it,
 * and the load-more listener advances the page before each further request. showAlbums,
 * onLoadFailed and onNoData take the results. pageIndex and albums are the shared state: page 1
 * replaces the list, later pages are appended to it, and the same list is handed to the adapter
 * each time. One empty view serves both the no-data state and the network-error state.
 */
package com.sollenex.android.community.album

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.MVPBaseActivity
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.community.album.adapter.MyAlbumListAdapter
import com.sollenex.android.community.album.contract.AlbumOrderContract
import com.sollenex.android.community.album.model.Album
import com.sollenex.android.community.album.model.PageData
import com.sollenex.android.community.album.presenter.MySubscribeAlbumPresenter
import com.sollenex.android.base.util.DensityUtil
import com.sollenex.temp.classes.Presenter

class MySubscribeAlbumActivity : MVPBaseActivity<AlbumOrderContract.OrderListener>() {

    private val refreshLayout: SmartRefreshLayout by bindView(R.id.refresh_layout)
    private val recyclerView: RecyclerView by bindView(R.id.list_view)
    private val loadingView: SNBShimmerLoadingView by bindView(R.id.my_audio_loading_view)
    private val emptyView: SNBEmptyView by bindView(R.id.my_audio_empty_view)

    private lateinit var adapter: MyAlbumListAdapter
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * The 1-based page of the latest request; showAlbums reads it to decide between replacing and
     * appending.
     */
    private var pageIndex: Int = 1
    /**
     * Row clicks index into this list, so it must keep the same items in the same order as the
     * adapter shows.
     */
    private var albums: ArrayList<Album> = ArrayList()

    fun providePresenter(): Presenter {
        return createPresenter() as Presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribe_album)
        presenter = MySubscribeAlbumPresenter(this)
        title = "我的音频"
        adapter = MyAlbumListAdapter(this)
        initRecyclerView()
        // Pull-to-refresh is off, so page 1 is reloaded only by onResume, while load-more fetches
        // the following pages.
        refreshLayout.setEnableRefresh(false)
        // The index is incremented before the request, so the first load-more after page 1 asks
        // for page 2 with a page size of 20.
        refreshLayout.setOnLoadMoreListener {pageIndex++
            (presenter as AlbumOrderContract.OrderListener).onOrderChanged(20, pageIndex)
        }
    }

    private fun initRecyclerView() {
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter.setItemClickListener(object : MyAlbumListAdapter.OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                val ii = Intent()
                ii.setClass(applicationContext, AlbumActivity::class.java)
                val album = albums[position]
                ii.putExtra("extra_id", album.id)
                startActivity(ii)
            }
        })
    }

    fun showAlbums(list: PageData<Album>) {
        loadingView.stopLoading()
        if (list.list.size > 0) {
            refreshLayout.finishLoadMore()
            emptyView.visibility = View.GONE
            if (pageIndex == 1) {
                // The response's own list becomes the backing list, so later pages are added into
                // that same object.
                albums = list.list
            } else {
                albums.addAll(list.list)
            }
            adapter.setAlbums(albums)
            // Load-more is turned off on the last page, so the listener never asks for a page past
            // the end.
            if (list.isHasNextPage) {
                refreshLayout.setEnableLoadMore(true)
            } else {
                refreshLayout.setEnableLoadMore(false)
            }
        } else if (pageIndex > 1) {
            refreshLayout.finishLoadMore()
            refreshLayout.setEnableLoadMore(false)
        } else {
            showEmptyState()
        }
    }

    /**
     * This also makes the first request after onCreate, and it asks for the first page again
     * on every return to this screen, which replaces the list.
     */
    override fun onResume() {
        super.onResume()
        pageIndex = 1
        (presenter as AlbumOrderContract.OrderListener).onOrderChanged(20, pageIndex)
    }

    /**
     * With i as the failed page, a failure on page 3 sets pageIndex to 2, and the next load-more
     * increments it back to 3.
     */
    fun onLoadFailed(i: Int) {
        // step back so the failed page is requested again on the next load
        pageIndex = i - 1
        refreshLayout.finishLoadMore()
        showNetworkErrorView()
    }

    fun onNoData() {
        showEmptyState()
    }

    override fun createPresenter(): AlbumOrderContract.OrderListener {
        return MySubscribeAlbumPresenter(this)
    }

    private fun showNetworkErrorView() {
        emptyView.visibility = View.VISIBLE
        // The image follows the legacy night-mode check, and its 100dp top margin is converted to
        // pixels.
        emptyView.setImageWithTopMargin(
                if (ThemeManager.getInstance().isNightModeLegacy(this))
                    R.drawable.empty_network_error_night
                else
                    R.drawable.empty_network_error,
                DensityUtil.dp2px(100f).toInt())
        emptyView.setText("网络跑去滚雪球了，咋ta回来")
        emptyView.setButton("点击刷新") {

        }
    }

    private fun showEmptyState() {
        emptyView.visibility = View.VISIBLE
        emptyView.setImageWithTopMargin(
                if (ThemeManager.getInstance().isNightModeLegacy(this))
                    R.drawable.empty_default_night
                else
                    R.drawable.empty_default, DensityUtil.dp2px(80f).toInt())
        emptyView.setText("暂无订阅的音频")
    }

    override fun applyMethodProviderTheme() {
        val appEngine = AppEngine.getInstance()
        // The night theme is chosen from the app-wide night flag; otherwise the base class applies
        // its theme.
        if (appEngine.isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.applyMethodProviderTheme()
        }
    }
}
