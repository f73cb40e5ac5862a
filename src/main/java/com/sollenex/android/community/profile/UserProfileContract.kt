/*
 * Defines the MVP contract for the user profile screen: a view interface receives loaded statuses,
 * original info, hot labels and errors, while an abstract presenter lists the loading, paging,
 * refresh and tab operations it must implement. Most presenter loads take the hosting activity as
 * an argument.
 */
package com.sollenex.android.community.profile

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.community.model.Original
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.community.model.UserProfileHotLabelInfo
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.temp.AppBaseActivity

/**
 * 个人主页 MVP 契约。
 */
class UserProfileContract {

    /** 视图接口 */
    interface UserProfileView : Viewer {
        /**
         * pageCount arrives only with a first or refreshed page; loading more uses
         * onMoreStatusesLoaded instead.
         */
        fun onStatusesLoaded(statuses: ArrayList<Status>, pageCount: Int, refresh: Boolean)
        fun onMoreStatusesLoaded(statuses: ArrayList<Status>, refresh: Boolean)
        fun onStatusesUpdated(statuses: ArrayList<Status>, refresh: Boolean)
        fun onLoadComplete()
        /**
         * Client request failures are delivered separately from general errors, and the latter may
         * carry a null throwable.
         */
        fun onClientError(e: SNBFClientException)
        fun onError(e: Throwable?)
        fun onOriginalLoaded(original: Original)
        fun onHotLabelsLoaded(paidContentInfos: ArrayList<UserProfileHotLabelInfo>)
    }

    /** 展示器抽象类 */
    abstract class UserProfilePresenter : BasePresenter<UserProfileView>() {
        /** 切换标签 */
        abstract fun switchTab(tab: Int)
        /** 绑定当前用户信息 */
        abstract fun bindUser(user: User)
        /** 加载用户原创信息 */
        abstract fun loadOriginal(host: AppBaseActivity)
        /** 加载指定页的动态列表 */
        abstract fun loadStatuses(scope: String, page: Int, host: AppBaseActivity)
        /** 加载更多动态 */
        abstract fun loadMore(host: AppBaseActivity)
        /** 刷新列表 */
        abstract fun refresh(host: AppBaseActivity)
        /** 加载用户热门标签 */
        abstract fun loadHotLabels(host: AppBaseActivity)
        /** 当前选中的 tab 类型 */
        abstract fun getCurrentTab(): Int
    }
}
