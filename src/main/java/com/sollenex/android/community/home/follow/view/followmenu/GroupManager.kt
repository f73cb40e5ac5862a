/*
 * Keeps the user's follow groups in step between the server, the drop-down menu and a JSON list
 * stored in preferences. Each change goes to the server first through ApiManager. Only a
 * successful reply updates the menu and rewrites the stored list; errors and failed replies are
 * shown as toasts. Every write of the stored list goes through saveGroups, which numbers orderId
 * from 10 in list order and then broadcasts USER_GROUP_UPDATED. Every request casts context to the
 * Liveness host type, so the context passed in must implement it.
 */
package com.sollenex.android.community.home.follow.view.followmenu

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder as GsonManager
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness as SNBClientHost
import com.sollenex.android.community.model.FriendshipGroup
import com.sollenex.android.community.model.UserGroup
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.common.net.RequestResult2
import org.json.JSONArray
import org.json.JSONObject

class GroupManager(private val context: Context, private val menu: FollowDropDownMenu) {

    /**
     * Puts the received groups after the stored system groups, or after the four built-in system
     * groups when none are stored, then asks the server to sort the merged list. A null or empty
     * list does nothing.
     */
    fun updateGroups(groups: List<UserGroup>?) {
        groups ?: return
        if (groups.isEmpty()) return

        val localGroups = ArrayList<UserGroup>().apply { clear() }

        val savedGroups = loadGroups()
        val ids: MutableList<Long> = if (savedGroups.isNullOrEmpty()) {
            val systemGroup = systemGroups()
            localGroups.addAll(systemGroup)
            systemGroup.toIds()
        } else {
            localGroups.addAll(savedGroups)
            savedGroups.toIds()
        }
        localGroups.addAll(groups)
        groups.forEach { ids.add(it.groupId) }

        // Orders run consecutively from 10 in id order. With four system groups and two new ones,
        // ids [-3,-4,-5,-6,a,b] get orders [10..15]. saveGroups numbers the same list the same
        // way, so the stored order matches what was sent.
        val orderIds = ArrayList<Int>()
        var orderId = 10
        ids.forEach {
            orderIds.add(orderId)
            orderId++
        }

        sortGroups(ids.toLongArray(), orderIds.toIntArray(), localGroups)
    }

    private fun sortGroups(ids: LongArray, orders: IntArray, groups: ArrayList<UserGroup>) {
        // The merged list is saved only after the server confirms the sort; on failure the stored
        // list is left as it was.
        ApiManager.getHttpClient().sortFriendshipGroups(ids, orders, object : HostBoundListener<RequestResult2>(context as SNBClientHost) {
            override fun onResponse(response: RequestResult2?) {
                handleSorted(response!!)
            }

            override fun onErrorResponse(e: SNBFClientException) {
                ToastUtils.show(e)
            }

            private fun handleSorted(response: RequestResult2) {
                if (response.success) {
                    saveGroups(groups)
                } else {
                    ToastUtils.show(response.message)
                }
            }
        })
    }

    private fun saveGroups(groups: ArrayList<UserGroup>) {
        val jsonArray = JSONArray()
        var orderId = 10
        groups.forEach {
            val jsonObject = JSONObject()
            jsonObject.put("id", it.groupId)
            jsonObject.put("name", it.name)
            jsonObject.put("orderId", orderId)
            jsonArray.put(jsonObject)
            orderId++
        }

        // The preference is written before the broadcast, so receivers that reload it see the new
        // list.
        PreferenceHelper.setFriendshipGroups(jsonArray.toString())

        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.sollenex.android.action.USER_GROUP_UPDATED"))
    }

    fun createGroup(name: String) {
        ApiManager.getHttpClient().createFriendshipGroup(name, object : HostBoundListener<FriendshipGroup>(context as SNBClientHost) {
            override fun onResponse(response: FriendshipGroup?) {
                handleCreated(response!!)
            }

            override fun onErrorResponse(e: SNBFClientException) {
                ToastUtils.show(e)
            }

            // The new group is appended to the end of the stored list. When saveGroups renumbers
            // the list, the server's orderId is replaced by the group's position.
            private fun handleCreated(group: FriendshipGroup) {
                val userGroup = UserGroup()
                userGroup.groupId = group.id
                userGroup.name = group.name
                userGroup.orderId = group.orderId
                menu.insertGroup(userGroup)
                addLocalGroup(userGroup)
            }
        })
    }

    fun deleteGroup(group: UserGroup) {
        ApiManager.getHttpClient().deleteFriendshipGroup(group.groupId, object : HostBoundListener<RequestResult2>(context as SNBClientHost) {
            override fun onResponse(response: RequestResult2?) {
                handleDeleted(response!!)
            }

            override fun onErrorResponse(e: SNBFClientException) {
                ToastUtils.show(e)
            }

            private fun handleDeleted(response: RequestResult2) {
                if (response.success) {
                    menu.removeGroup(group)
                    removeLocalGroup(group)
                } else {
                    ToastUtils.show(response.message)
                }
            }
        })
    }

    fun renameGroup(group: UserGroup, name: String) {
        ApiManager.getHttpClient().renameFriendshipGroup(group.groupId, name, object : HostBoundListener<RequestResult2>(context as SNBClientHost) {
            override fun onResponse(response: RequestResult2?) {
                handleRenamed(response!!)
            }

            override fun onErrorResponse(e: SNBFClientException) {
                ToastUtils.show(e)
            }

            // renameLocalGroup runs before menu.renameGroup and finds the stored entry by
            // group.name, so it relies on that field still holding the old name at that moment.
            private fun handleRenamed(response: RequestResult2) {
                if (response.success) {
                    renameLocalGroup(group, name)
                    menu.renameGroup(group, name)
                } else {
                    ToastUtils.show(response.message)
                }
            }
        })
    }

    // Returns only the saved system groups (negative ids).
    private fun loadGroups(): ArrayList<UserGroup>? {
        var result: ArrayList<UserGroup>? = null
        val json = PreferenceHelper.getFriendshipGroups(null)
        if (!TextUtils.isEmpty(json)) {
            result = GsonManager.getGson().fromJson(json, object : TypeToken<List<UserGroup>>() {}.type)
            // filter builds a separate list, so removing its items from result does not disturb
            // the iteration.
            result!!.filter { it.groupId >= 0 }.forEach { result!!.remove(it) }
        }
        return result
    }

    /**
     * Does nothing when the preference holds no list, so the new group is then shown only in the
     * menu.
     */
    private fun addLocalGroup(group: UserGroup) {
        val json = PreferenceHelper.getFriendshipGroups(null)
        if (!TextUtils.isEmpty(json)) {
            val groups: ArrayList<UserGroup> = GsonManager.getGson().fromJson(json, object : TypeToken<List<UserGroup>>() {}.type)
            groups.add(group)
            saveGroups(groups)
        }
    }

    /**
     * Matches on the old name, not the id, and renames only the first entry with that name. The
     * list is saved even when nothing matched.
     */
    private fun renameLocalGroup(group: UserGroup, name: String) {
        val json = PreferenceHelper.getFriendshipGroups(null)
        if (!TextUtils.isEmpty(json)) {
            val groups: ArrayList<UserGroup> = GsonManager.getGson().fromJson(json, object : TypeToken<List<UserGroup>>() {}.type)
            groups.find { it.name == group.name }?.name = name
            saveGroups(groups)
        }
    }

    /**
     * Also matches by name. When no entry matches, the unchanged list is still saved and the
     * broadcast is still sent.
     */
    private fun removeLocalGroup(group: UserGroup) {
        val json = PreferenceHelper.getFriendshipGroups(null)
        if (!TextUtils.isEmpty(json)) {
            val groups: ArrayList<UserGroup> = GsonManager.getGson().fromJson(json, object : TypeToken<List<UserGroup>>() {}.type)
            val index = groups.indexOfFirst { it.name == group.name }
            if (index >= 0) {
                groups.removeAt(index)
            }
            saveGroups(groups)
        }
    }

    /**
     * The ids -3 to -6 are negative, which is what loadGroups keeps when it reads the stored list
     * back.
     */
    private fun systemGroups(): ArrayList<UserGroup> {
        val tradeGroup = UserGroup().apply {
            groupId = -3
            name = context.getString(R.string.status_source_trade)
        }
        val newsGroup = UserGroup().apply {
            groupId = -4
            name = context.getString(R.string.status_source_news)
        }
        val noticeGroup = UserGroup().apply {
            groupId = -5
            name = context.getString(R.string.status_source_notice)
        }
        val reportGroup = UserGroup().apply {
            groupId = -6
            name = context.getString(R.string.status_source_report)
        }

        return arrayListOf(tradeGroup, newsGroup, noticeGroup, reportGroup)
    }

    /**
     * The receiver must not be null; both callers pass a non-null list.
     */
    private fun List<UserGroup>?.toIds(): ArrayList<Long> {
        val result = ArrayList<Long>()
        this!!.forEach {
            result.add(it.groupId)
        }
        return result
    }
}
