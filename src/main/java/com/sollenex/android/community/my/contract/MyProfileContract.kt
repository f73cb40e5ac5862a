/*
 * Defines the view and presenter sides of the profile screen. The presenter loads a profile by
 * user id, refreshes it and takes an AppBaseActivity, while the view receives a User, a StatusInfo
 * and keyed JsonObject results.
 */
package com.sollenex.android.community.my.contract

import com.google.gson.JsonObject
import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.community.model.StatusInfo
import com.sollenex.android.community.model.User
import com.sollenex.temp.AppBaseActivity

interface MyProfileContract {
    interface ProfileView : Viewer {
        fun showUser(user: User)
        fun showStatus(status: StatusInfo)
        fun showResult(key: String, exra: JsonObject)
    }

    abstract class ProfilePresenter : BasePresenter<ProfileView>() {
        abstract fun loadProfile(userId: String)
        abstract fun refresh()
        abstract fun attachActivity(activity: AppBaseActivity)
    }
}
