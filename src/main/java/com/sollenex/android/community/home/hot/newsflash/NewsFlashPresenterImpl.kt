/*
 * Loads news flashes through the HTTP client for NewsFlashActivity, hands the results back to it,
 * and plays a blink animation on a single row. Both load methods derive their cursor the same way.
 * A refresh sends maxId 0 and the id of the last item the activity holds as sinceId, while any
 * other load sends -1 for both. Refresh results go to appendNewsFlashList and all other results to
 * showNewsFlashList. Errors are logged and passed to onLoadFinished along with the refresh flag.
 */
package com.sollenex.android.community.home.hot.newsflash

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.common.model.parser.NewsFlashInfoList
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException

class NewsFlashPresenterImpl(private val mView: NewsFlashActivity) : NewsFlashContract.Presenter() {

    val activity: NewsFlashActivity
        get() = mView

    override fun start() {

    }

    /**
     * Example: on refresh, with the last held item's id at 500, this sends maxId 0 and sinceId
     * 500; otherwise it sends maxId -1 and sinceId -1. Each request asks for 10 items and passes
     * showLoading on to the client.
     */
    override fun loadNewsFlashes(isRefresh: Boolean, type: Long, showLoading: Boolean) {
        val maxId = if (isRefresh) 0L else initialId
        val sinceId = if (isRefresh) latestId else -1L
        ApiManager.getHttpClient().getNewsFlashes(
                type,
                maxId,
                sinceId,
                10,
                showLoading,
                object : ResponseListener<NewsFlashInfoList> {
                    override fun onResponse(data: NewsFlashInfoList?) {
                        handleResponse(data as NewsFlashInfoList)
                    }

                    fun handleResponse(response: NewsFlashInfoList) {
                        activity.getNewsFlashData()
                        if (isRefresh) {
                            activity.appendNewsFlashList(response.list, false)
                        } else {
                            activity.showNewsFlashList(response.list, false, showLoading)
                        }
                    }

                    override fun onErrorResponse(exception: SNBFClientException?) {
                        LogManager.error(exception)
                        // Both branches call onLoadFinished and differ only in the first argument,
                        // which equals isRefresh.
                        if (isRefresh) {
                            activity.onLoadFinished(true, showLoading)
                        } else {
                            activity.onLoadFinished(false, showLoading)
                        }
                    }
                }
        )
    }

    /**
     * Uses the same cursor rules and page size as loadNewsFlashes, but sends no type and no
     * showLoading to the client. Results reach the activity with true as the second argument,
     * where loadNewsFlashes passes false.
     */
    override fun loadNewsFlashesPage(isRefresh: Boolean, showLoading: Boolean) {
        val maxId = if (isRefresh) 0L else initialId
        val sinceId = if (isRefresh) latestId else -1L
        ApiManager.getHttpClient().getNewsFlashPage(
                maxId,
                sinceId,
                10,
                object : ResponseListener<NewsFlashInfoList> {
                    override fun onResponse(data: NewsFlashInfoList?) {
                        handleResponse(data as NewsFlashInfoList)
                    }

                    fun handleResponse(response: NewsFlashInfoList) {
                        activity.getNewsFlashData()
                        if (isRefresh) {
                            activity.appendNewsFlashList(response.list, true)
                        } else {
                            activity.showNewsFlashList(response.list, true, showLoading)
                        }
                    }

                    override fun onErrorResponse(exception: SNBFClientException?) {
                        LogManager.error(exception)
                        if (isRefresh) {
                            activity.onLoadFinished(true, showLoading)
                        } else {
                            activity.onLoadFinished(false, showLoading)
                        }
                    }
                }
        )
    }

    /**
     * Waits 300 ms before looking up the row. If the layout manager then has no view at position,
     * for example because the row is scrolled off screen, nothing happens.
     */
    override fun blinkItem(recyclerView: RecyclerView, position: Int) {
        recyclerView.postDelayed({
            val manager = recyclerView.layoutManager
            val view = manager?.findViewByPosition(position) ?: return@postDelayed

            // Shows the row's comment_background for the length of the animation. onAnimationEnd
            // hides it again, and the adapter also hides it whenever the row is rebound.
            val commentBackground = view.findViewById<View>(R.id.comment_background)!!
            commentBackground.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(activity, R.anim.comment_background_blink)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    commentBackground.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            commentBackground.startAnimation(animation)
        }, 300)

    }

    /**
     * Id of the last item the activity holds, or 0 when it holds none; used as sinceId on refresh.
     */
    private val latestId: Long
        get() {
            val newsFlashInfoList = activity.getNewsFlashData()
            if (newsFlashInfoList.isNotEmpty()) {
                return newsFlashInfoList[newsFlashInfoList.size - 1].id
            }
            return 0
        }

    /**
     * Always -1, sent as maxId on non-refresh loads.
     */
    private val initialId: Long
        get() = -1

    override fun destroy() {}
}
