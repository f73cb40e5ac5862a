/*
 * Decides which tab the home screen and the stock screen open on. fetchDefaultTabIndex runs only
 * while no last-used home tab has been saved; it picks a config name from the account's age and
 * asks the server, and DefaultTabCallback writes the returned home and stock indexes into
 * preferences. getHomeDefaultTabIndex prefers the saved last tab over those server defaults, and
 * defaultTabsLoaded turns true once the request has answered either way.
 */
package com.sollenex.android.common

import com.google.gson.JsonObject
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.AccountSession
import com.sollenex.gear.util.JsonFieldReader

object HomeTabManager {

    /**
     * Parses the config response and stores its indexes; key must be the config name that was
     * requested, because the values sit under data, then key, then content.
     */
    class DefaultTabCallback(private val key: String) : ResponseListener<JsonObject> {

        override fun onResponse(info: JsonObject?) {
            // Set before any parsing, so the flag is true even when the body is null, lacks a
            // field or throws.
            defaultTabsLoaded = true
            if (info != null) {
                try {
                    if (!JsonFieldReader.isAbsent(info, "data")) {
                        val data = info.getAsJsonObject("data")
                        if (!JsonFieldReader.isAbsent(data, key)) {
                            val `object` = data.getAsJsonObject(key)
                            if (!JsonFieldReader.isAbsent(`object`, "content")) {
                                val content = `object`.getAsJsonObject("content")

                                PreferenceHelper.putInt("home_default_tab_index", JsonFieldReader.getInt(content, "home"))
                                PreferenceHelper.putInt("stock_default_tab_index", JsonFieldReader.getInt(content, "stock"))
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogManager.error(e)
                }
            }
        }

        override fun onErrorResponse(error: SNBFClientException?) {
            defaultTabsLoaded = true
        }
    }

    /**
     * False until DefaultTabCallback gets a response or an error; it stays false when
     * fetchDefaultTabIndex returns early because a last tab is saved.
     */
    var defaultTabsLoaded: Boolean = false

    public fun fetchDefaultTabIndex() {
        // A saved last tab wins over server defaults, so no request is sent once setLastTabIndex
        // has stored a value of 0 or more.
        if (getLastTabIndex() > -1) {
            return
        }
        var name: String
        val accountSession = AccountSession.getInstance()
        val user = accountSession.logonUser
        // 创建不足七天的账号视为新用户
        if (user != null && System.currentTimeMillis() - user.createdAt < 604800000) {
            name = "main_default_tab_index_new_user"
        } else {
            name = "main_default_tab_index_old_user"
        }
        // The callback gets the same name so it reads the matching key from the response.
        ApiManager.getHttpClient().fetchConfig(name, "", 2000, DefaultTabCallback(name))
    }

    fun setLastTabIndex(index: Int) {
        PreferenceHelper.putInt("home_last_tab_index", index)
    }

    private fun getLastTabIndex(): Int {
        return PreferenceHelper.getInt("home_last_tab_index", -1)
    }

    fun getHomeDefaultTabIndex(): Int {
        var index = getLastTabIndex()

        if (index == 3) {
            // 上次停留在索引 3 时，改用默认 tab
            index = PreferenceHelper.getInt("home_default_tab_index", 1)
        }
        // Example: nothing saved gives -1, so the stored home default is used, or 1 if none was
        // fetched yet; a saved 2 is returned as is.
        if (index <= -1) {
            return PreferenceHelper.getInt("home_default_tab_index", 1)
        }
        return index
    }

    fun getStockDefaultTabIndex(): Int {
        return PreferenceHelper.getInt("stock_default_tab_index", 0)
    }
}
