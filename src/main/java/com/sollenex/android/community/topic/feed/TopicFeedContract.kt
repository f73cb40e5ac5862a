/*
 * Declares the view callbacks a topic feed screen receives and the presenter base class that loads
 * a page of statuses for a topic tag and sort type.
 */
package com.sollenex.android.community.topic.feed

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.community.model.Status
import com.sollenex.temp.AppBaseActivity

/**
 * Contract for the topic feed list (loading statuses, showing data).
 */
interface TopicFeedContract {

    interface View2 : Viewer {
        fun addExcellentHeader()
        /**
         * The page argument is the page these statuses belong to; page 1 means a fresh list and
         * higher pages are appended.
         */
        fun showStatuses(statuses: ArrayList<Status>, page: Int)
        fun showLoadError()
        fun onLoadMoreFailed()
    }

    abstract class TopicFeedPresenter : BasePresenter<View2>() {
        abstract fun loadStatuses(topicTag: String, sortType: String, page: Int, activity: AppBaseActivity)
    }
}
