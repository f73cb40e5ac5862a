/*
 * Pairs a view that can show a person list or remove its header with an abstract presenter typed
 * to that view.
 */
package com.sollenex.android.community.home.follow

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.community.model.FollowPersonBean

object FollowPersonsContract {
    interface FollowPersonsViewContract : Viewer {
        fun showPersons(persons: ArrayList<FollowPersonBean>)
        fun removeHeader()
    }
    abstract class FollowPersonsPresenter : BasePresenter<FollowPersonsViewContract>() {
    }
}
