/*
 * Fetches data for a profile screen: the account's user record, a status summary, and a menu
 * configuration chosen by profile type. Each goes to the view through its own one-off listener,
 * and the three methods share no state beyond the view. Only the user fetch is bound to the
 * activity through HostBoundListener, and the other two ignore errors.
 */
package com.sollenex.android.community.my.presenter

import com.google.gson.JsonObject
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.data.db.user.cache.UserCacheManager
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.community.model.StatusInfo
import com.sollenex.android.community.model.User
import com.sollenex.android.community.my.contract.MyProfileContract
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.temp.AppBaseActivity

class UserInfoPresenter() : MyProfileContract.ProfilePresenter() {

    override fun attachActivity(activity: AppBaseActivity) {
        // Anonymous accounts skip the user fetch entirely. The activity must implement Liveness,
        // or the cast throws ClassCastException.
        if(!SNBAccountManager.getInstance().isAnonymous()) {
            ApiManager.getHttpClient()
                .getUser(SNBAccountManager.getInstance().tokenTime, object : HostBoundListener<User>(activity as Liveness) {
                    override fun onResponse(response: User) {
                        run { handleUser(response) }
                    }

                    override fun onErrorResponse(error: SNBFClientException) {
                        ToastUtils.showError(error)
                    }

                    private fun handleUser(user: User) {
                        // The user is cached before the view is updated, so the stored copy
                        // matches what is shown.
                        UserCacheManager.getInstance().saveUser(user)
                        view?.showUser(user)
                    }
                })
        }
    }

    override fun refresh() {
        ApiManager.getHttpClient().getStatusInfo(object : ResponseListener<StatusInfo> {
            override fun onResponse(response: StatusInfo) {
                run { handleStatus(response) }
            }

            // Errors are ignored, so the view keeps whatever status it last showed.
            override fun onErrorResponse(error: SNBFClientException?) {
            }

            private fun handleStatus(status: StatusInfo) {
                view?.showStatus(status)
            }

        })
    }

    override fun loadProfile(type: String) {
        // There are three buckets: "user_creator", "user_anonymous" and everything else. For
        // example, "user_anonymous" reads its own stored version, defaulting to 0, and uses the
        // anonymous key.
        val configVersion = when (type) {
            "user_creator" -> PreferenceHelper.getProfileMenuConfigUpdated(0)
            "user_anonymous" -> PreferenceHelper.getProfileMenuConfigUpdatedAnonymous(0)
            else -> PreferenceHelper.getProfileMenuConfigUpdatedAlt(0)
        }
        val key = when (type) {
            "user_creator" -> "profileMenuConfig_verified_V12"
            "user_anonymous" -> "profileMenuConfig_anonymous_V12"
            else -> "profileMenuConfig_V12"
        }

        // The version is sent as a string, and the key is handed back with the result so the view
        // knows which configuration arrived.
        ApiManager.getHttpClient().getProfileMenuConfig(
                key,
                configVersion.toString(),
                object : ResponseListener<JsonObject> {
                    override fun onErrorResponse(error: SNBFClientException) {
                    }

                    override fun onResponse(response: JsonObject?) {
                        run {

                            handleConfig(response)
                        }
                    }

                    private fun handleConfig(gsonObject:JsonObject?) {
                        // A null body is dropped and errors are ignored, so in those cases the
                        // view gets no result.
                        if(null != gsonObject) {
                            view?.showResult(key, gsonObject)
                        }
                    }

                })
    }
}
