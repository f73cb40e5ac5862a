/*
 * Sends each topic request through the shared HTTP client from ApiManager. Each request gets a
 * HostBoundListener built on the activity cast to Liveness, and the listener passes results back
 * to a TopicWordActivity callback. Error handling differs for each call: subscribe shows a toast,
 * unsubscribe shows an error dialog, tag-stock failures are dropped, a failed tag topic falls back
 * to a default topic, and a failed vote poll calls onVoteFailed. Any request can be sent at any
 * time, since start and destroy do nothing.
 */
package com.sollenex.android.community.topic

import android.app.Activity
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.DialogHelper
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.community.model.TagTopic
import com.sollenex.android.community.model.VotePollData
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.common.net.RequestResult2
import com.sollenex.temp.stock.Stock

class TopicWordPresenter (mView: TopicWordActivity) : TopicWordContract.Presenter {

    /**
     * Set in init from the constructor argument, so it is ready before any request method runs.
     */
    lateinit var view : TopicWordActivity

    init {
        view = mView
    }

    override fun subscribeTopic(topicId: Long) {
        // The cast needs TopicWordActivity to be a Liveness; if it is not, a ClassCastException is
        // thrown before the request is sent.
        ApiManager.getHttpClient().subscribeTopic(topicId, object : HostBoundListener<RequestResult2>(view as Liveness) {
            override fun onResponse(responseData: RequestResult2) {
                handleResult(responseData)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                ToastUtils.show(error)
            }

            private fun handleResult(responseData: RequestResult2) {
                // A response can arrive and still report failure; the server message is then shown
                // and onFollowed is not called.
                if (responseData.success) {
                    view.onFollowed()
                } else {
                    ToastUtils.showToast(responseData.message)
                }
            }
        })
    }

    override fun unsubscribeTopic(topicId: Long) {
        ApiManager.getHttpClient().unsubscribeTopic(topicId, object : HostBoundListener<RequestResult2>(view as Liveness) {
            override fun onResponse(responseData: RequestResult2) {
                handleResult(responseData)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                // Unlike subscribe, transport errors here open a dialog, which needs the view to
                // be an Activity.
                DialogHelper.showErrorDialog(error, view as Activity)
            }

            private fun handleResult(responseData: RequestResult2) {
                if (responseData.success) {
                    // Only a successful response calls onUnfollowed; otherwise the message is
                    // shown as a toast.
                    view.onUnfollowed()
                } else {
                    ToastUtils.showToast(responseData.message)
                }
            }
        })
    }

    override fun loadTagStocks(tag: String) {
        ApiManager.getHttpClient().fetchTagStocks(tag, object : HostBoundListener<List<Stock>>(view as Liveness) {
            override fun onResponse(responseData: List<Stock>) {
                handleStocks(responseData)
            }

            private fun handleStocks(stocks: List<Stock>) {
                // The list is passed on as received, so an empty list reaches the activity too.
                view.onStocksLoaded(stocks)
            }

            // failures are ignored
            override fun onErrorResponse(error: SNBFClientException) {

            }
        })
    }

    override fun loadTagTopic(tag: String) {
        ApiManager.getHttpClient().fetchTagTopic(tag, object : HostBoundListener<TagTopic>(view as Liveness) {
            override fun onResponse(responseData: TagTopic) {
                handleTopic(responseData)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                // On any error the screen falls back to its default topic instead of showing a
                // message.
                view.showDefaultTopic()
            }

            private fun handleTopic(tagTopic: TagTopic) {
                view.onTopicLoaded(tagTopic)
            }
        })
    }

    override fun loadVotePoll(topicId: Long, poitionId: Int, order: String) {
        // Sends topicId, poitionId and order unchanged to fetchVotePoll.
        ApiManager.getHttpClient().fetchVotePoll(topicId, poitionId, order, object : HostBoundListener<VotePollData>(view as Liveness) {
            override fun onResponse(responseData: VotePollData) {
                handleVotePoll(responseData)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                // Only the view's onVoteFailed callback runs here; the error itself is not shown.
                view.onVoteFailed()
            }

            private fun handleVotePoll(result: VotePollData) {
                view.onVoteResult(result)
            }
        })
    }

    /**
     * Nothing is set up here, and destroy does not cancel any request that is still running.
     */
    override fun start() {

    }

    override fun destroy() {

    }
}
