/*
 * Rewrites recommendation cards held in a TimelineAdapter after a stock's exist state or a user's
 * following state changes. Each card stores its content as a JSON string in recommendData. The
 * updaters parse that string with Gson, change one flag, serialize the elements list back, and
 * pass it to replaceRecommendElements. That method writes the list into the first status with the
 * same recommendId, or removes that status when the list is empty. Changed rows are then redrawn
 * with refreshNotifyItemChanged.
 */
package com.sollenex.android.community.timeline.promotion

import android.text.TextUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.community.model.RecommendStock
import com.sollenex.android.community.model.RecommendUser
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.timeline.TimelineAdapter
import com.sollenex.android.community.timeline.TimelineCategory

object TimelineRecommendUpdater {

    fun updateSymbolExist(timelineAdapter: TimelineAdapter, symbol: String, hasExist: Boolean) {
        if (TextUtils.isEmpty(symbol) || timelineAdapter.data.size == 0) return
        // A manual index is used instead of a for range because a card can be removed mid-loop,
        // which shrinks data. i advances only at the end of the loop body.
        var i = 0
        while (i < timelineAdapter.data.size) {
            val status = timelineAdapter.getItem(i) as Status
            if (status.recommendCategory == TimelineCategory.typeTwoCode) {
                val json = GsonHolder.gson.fromJson(status.recommendData, JsonObject::class.java)
                val type = json["type"]
                if ("STOCK" == type.asString) {
                    val recommendData = json["elements"]
                    val recommendDataList: ArrayList<Any?> = java.util.ArrayList()
                    val jsonArray = recommendData.asJsonArray
                    recommendDataList.addAll(GsonHolder.gson.fromJson(jsonArray, object : TypeToken<List<RecommendStock>>() {} .type) as Collection<Any?>)
                    // The last entry is dropped when it carries no symbol
                    val tmpStock = recommendDataList.lastOrNull() as RecommendStock?
                    if (tmpStock != null && TextUtils.isEmpty(tmpStock.symbol)) {
                        // Because the written-back list is built from recommendDataList, this
                        // entry also disappears from the stored elements.
                        recommendDataList.removeAt(recommendDataList.size - 1)
                    }
                    // Only the first stock with an equal symbol receives the new hasExist value.
                    for (data in recommendDataList) {
                        val stock = data as RecommendStock
                        if (symbol == stock.symbol) {
                            stock.isHasExist = hasExist
                            break
                        }
                    }

                    val key = GsonHolder.gson.toJson(recommendDataList, object : TypeToken<List<RecommendStock?>?>() {} .type)
                    val rId = status.recommendId
                    replaceRecommendElements(timelineAdapter, rId, key)
                    // A removed card shifts later items down; the next item now sits at i.
                    if (timelineAdapter.data.getOrNull(i) !== status) continue
                    timelineAdapter.refreshNotifyItemChanged(i)
                }
            }
            // This second pass runs for every item not skipped by the continue above, stock card
            // or not. Gson returns null for null recommendData, so the null check skips such
            // items.
            val json = GsonHolder.gson.fromJson(status.recommendData, JsonObject::class.java)
            if (json != null && json.has("mode")) {
                val mode = json["mode"]
                if (mode.asInt == 1) {
                    val user = json.getAsJsonObject("user")
                    if (user != null && user.has("profile")) {
                        val userJo = user["profile"]
                        val recommendData = userJo.asString
                        // The match is a substring test on the profile text. Any profile
                        // containing the symbol gets following set to hasExist and the follow
                        // button shown.
                        if (recommendData.contains(symbol)) {
                            user.addProperty("following", hasExist)
                            user.addProperty("show_followed_button", true)
                            status.recommendData = GsonHolder.gson.toJson(json)
                        }
                    }
                    // The row is refreshed for every mode-1 card, whether or not it changed.
                    timelineAdapter.refreshNotifyItemChanged(i)
                }
            }
            i++
        }
    }

    /**
     * The index range is fixed when the loop starts. For USER cards in category 9, the first
     * element with the given userId gets isFollowing set, and every category-9 row is refreshed.
     */
    fun updateUserFollowing(timelineAdapter: TimelineAdapter, userId: Long, following: Boolean) {
        for (i in timelineAdapter.data.indices) {
            val status = timelineAdapter.getItem(i) as Status
            if (status.recommendCategory == 9) {
                val json = GsonHolder.gson.fromJson(status.recommendData, JsonObject::class.java)
                val type = json["type"]
                if ("USER" == type.asString) {
                    val recommendData = json["elements"]
                    val jsonArray = recommendData.asJsonArray
                    val recommendUserList = GsonHolder.gson.fromJson(jsonArray, object : TypeToken<List<RecommendUser?>?>() {} .type) as ArrayList<RecommendUser?>?

                    val user = recommendUserList?.firstOrNull { it?.userId == userId }
                    user?.isFollowing = following

                    val key = GsonHolder.gson.toJson(recommendUserList, object : TypeToken<List<RecommendUser?>?>() {} .type)
                    val rId = status.recommendId
                    replaceRecommendElements(timelineAdapter, rId, key)
                }
                timelineAdapter.refreshNotifyItemChanged(i)
            }
        }
    }

    /**
     * Only the first status with a matching recommendId is touched. An empty array removes that
     * status; otherwise its elements are replaced only if the "elements" key already exists.
     */
    private fun replaceRecommendElements(adapter: TimelineAdapter, rId: Long, key: String) {
        for (status in adapter.data) {
            if (status.recommendId == rId) {
                val statusJo = GsonHolder.gson.fromJson(status.recommendData, JsonObject::class.java)
                val objectData = GsonHolder.gson.fromJson(key, JsonArray::class.java)
                if (objectData.size() == 0) {
                    removeStatus(adapter, status)
                    break
                }
                if (statusJo.has("elements")) {
                    statusJo.remove("elements")
                    statusJo.add("elements", objectData)
                    status.recommendData = GsonHolder.gson.toJson(statusJo)
                }
                break
            }
        }
    }

    /**
     * Matches by statusId and removes only the first adapter index that has it.
     */
    private fun removeStatus(adapter: TimelineAdapter, status: Status) {
        for (i in 0 until adapter.data.size) {
            if (status.statusId == (adapter.data[i] as Status).statusId) {
                adapter.remove(i)
                break
            }
        }
    }
}
