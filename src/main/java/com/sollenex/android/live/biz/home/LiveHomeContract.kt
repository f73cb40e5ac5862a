/*
 * Declares the MVP contracts for a live-room home screen: a player callback interface, a home
 * view/presenter pair, a comments view/presenter pair and a follow-result callback. Each presenter
 * extends BasePresenter typed with its own view, so it drives only that view's methods. Following
 * is asynchronous: HomePresenter.onFollowRequest returns nothing and reports through the
 * FollowResultListener it is handed. Every member here is an interface method or abstract, so all
 * behavior lives in implementations.
 */
package com.sollenex.android.live.biz.home

import android.content.Context
import android.view.View
import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.community.model.User
import com.sollenex.android.live.biz.home.model.LiveCommentsRoomParams
import com.sollenex.android.live.biz.home.model.LiveRoomExtras
import com.sollenex.android.live.biz.model.LiveMessage2
import com.sollenex.android.live.biz.model.LiveRoomDetail
import com.sollenex.android.stockmodule.model.ShortStock

interface LiveHomeContract {

    interface PlayerListener {
        fun onPause()
        fun onComplete()
        fun setProgress(newProgress: Int)
        fun setVolume(leftVolume: Float)
        fun onStop()
        fun onPlay()
        fun selectIndex(index: Int)
    }

    interface HomeView : Viewer {
        fun showRoomInfo(extras: LiveRoomExtras)

        fun showStock(stock: ShortStock)
        fun showRoomStocks(extras: LiveRoomExtras, stocks: List<ShortStock>)

        fun showUser(user: User)
        /**
         * The list is nullable, so implementations must handle a null list as well as an empty
         * one.
         */
        fun showUsers(users: List<User>?)
    }

    abstract class HomePresenter : BasePresenter<HomeView>() {
        abstract fun onFollowRequest(isFollowing: Boolean, userId: Long, listener: FollowResultListener)
        /**
         * Takes an array of ids rather than one, and the clicked view is passed along as the
         * source.
         */
        abstract fun onUserClick(userId: LongArray, source: View)

        abstract fun onFollowClick(userId: Long, source: View)

        abstract fun openRoom(context: Context, liveRoomDetail: LiveRoomDetail, isMoveUp: Boolean, roomPosition: Int)

        /**
         * Both arguments are nullable, so a caller may pass products without actions or neither.
         */
        abstract fun setSelectedProducts(products: List<LiveRoomDetail.Product>?, actions: Array<String>?)
        abstract fun setProducts(products: List<LiveRoomDetail.Product>?, actions: Array<String>?)
        abstract fun onRefresh()
    }

    interface CommentsView : Viewer {
        fun addComment(comment: LiveMessage2)
        fun showComments(comments: List<LiveMessage2>)
        fun showEmpty()
        fun showLoading()
        fun showError()
        fun hideProgress()
    }

    abstract class CommentsPresenter : BasePresenter<CommentsView>() {
        abstract fun setComments(comments: ArrayList<LiveMessage2>)
        abstract fun refreshComments()
        abstract fun loadMore()
        /**
         * Context and room parameters are both nullable, so implementations must cope with either
         * missing.
         */
        abstract fun initComments(context: Context?, roomInfo: LiveCommentsRoomParams?)
        /**
         * Paired with startPolling, so implementations need to handle stop and start being called
         * in either order.
         */
        abstract fun stopPolling()
        abstract fun startPolling()
    }

    interface FollowResultListener {
        /**
         * errorMessage has a default, so callers can leave it out, for example on success.
         */
        fun onFollowResult(success: Boolean, followResult: Boolean, errorMessage: String = "")
    }
}
