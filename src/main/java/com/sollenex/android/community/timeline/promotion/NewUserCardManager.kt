/*
 * Reads new-user timeline cards from a JSON preference and tracks, for card types 1, 2 and 3,
 * whether each was shown and how often it was exposed. isNewUser and findCard parse the same
 * preference string on every call. The other methods map a type to its own SnowballPrefs keys, one
 * shown flag and one exposure counter. recordExposure and isExposureLimitReached share a limit of
 * 3, so a type reads as exhausted exactly when recordExposure stops writing and reporting. Types
 * outside 1 to 3 are ignored by the writers, read as not shown, and read as exhausted.
 */
package com.sollenex.android.community.timeline.promotion

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.common.format.JsonHelper
import com.sollenex.android.common.format.TimeUtils
import com.sollenex.android.community.timeline.model.TimelineBanner
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.account.AccountSession as SNBAccountManager

object NewUserCardManager {

    /**
     * Subclass that captures List<TimelineBanner> as a full generic Type, which Gson needs to know
     * the list's element type despite erasure.
     */
    class NewUserCardTypeToken : TypeToken<List<TimelineBanner>>()

    fun isNewUser(): Boolean {
        /**
         * Parsed again on every call; a null parse result falls through to false.
         */
        val json = PreferenceHelper.getString("timeline_new_user_card", "{}")
        val resp = GsonHolder.get().fromJson(json, JsonObject::class.java)
        if (resp != null) {
            val create = JsonHelper.getLongOrZero(resp, "create")
            // A create value of 0 or less returns false before the logged-in account is looked up.
            if (create <= 0) {
                return false
            }
            // No logged-in user means not new; otherwise the account's createdAt and the stored
            // create value go to TimeUtils.isWithinHours, and its result is returned.
            val logonUser = SNBAccountManager.getInstance().logonUser
            return if (logonUser != null) {
                TimeUtils.isWithinHours(logonUser.createdAt, create)
            } else false
        }

        return false
    }

    /**
     * Returns the first card in the preference's "list" array whose index equals type, so a later
     * card with the same index is never returned; no match, an empty list or a null parse gives
     * null.
     */
    fun findCard(type: Int): TimelineBanner? {
        val json = PreferenceHelper.getString("timeline_new_user_card", "{}")
        val resp = GsonHolder.get().fromJson(json, JsonObject::class.java)
        if (resp != null) {
            try {
                val token = NewUserCardTypeToken().type
                val list: List<TimelineBanner>? =
                    GsonHolder.get().fromJson(resp.getAsJsonArray("list"), token)
                if (!list.isNullOrEmpty()) {
                    for (card in list) {
                        if (card.index == type) {
                            return card
                        }
                    }
                }
            } catch (e: Exception) {
                LogManager.error(e)
            }
        }
        return null
    }

    /**
     * 标记卡片已显示。
     */
    fun markAllCardsShown() {
        // Writes the same three flags that markCardShown writes one at a time and that
        // areAllCardsShown reads.
        SnowballPrefs.getEditor()
            .putBoolean(
                "timeline_new_user_card_first",
                true
            )
        SnowballPrefs.getEditor()
            .putBoolean(
                "timeline_new_user_card_second",
                true
            )
        SnowballPrefs.getEditor()
            .putBoolean(
                "timeline_new_user_card_third",
                true
            )
    }

    fun markCardShown(type: Int) {
        // Only types 1, 2 and 3 have a flag; any other type writes nothing.
        when (type) {
            1 -> {
                SnowballPrefs.getEditor()
                    .putBoolean(
                        "timeline_new_user_card_first",
                        true
                    )
            }

            2 -> {
                SnowballPrefs.getEditor()
                    .putBoolean(
                        "timeline_new_user_card_second",
                        true
                    )
            }

            3 -> {
                SnowballPrefs.getEditor()
                    .putBoolean(
                        "timeline_new_user_card_third",
                        true
                    )
            }
        }
    }

    fun isCardShown(type: Int): Boolean {
        var shown = false
        // Any other type keeps the initial false.
        when (type) {
            1 -> {
                shown = SnowballPrefs.getEditor()
                    .getBoolean("timeline_new_user_card_first", false)
            }

            2 -> {
                shown = SnowballPrefs.getEditor()
                    .getBoolean("timeline_new_user_card_second", false)
            }

            3 -> {
                shown = SnowballPrefs.getEditor()
                    .getBoolean("timeline_new_user_card_third", false)
            }
        }
        return shown
    }

    fun areAllCardsShown(): Boolean {
        // Reading stops at the first false flag, and the result is true only when all three flags
        // are true.
        return SnowballPrefs.getEditor()
            .getBoolean("timeline_new_user_card_first", false) &&
                SnowballPrefs.getEditor()
                    .getBoolean("timeline_new_user_card_second", false) &&
                SnowballPrefs.getEditor()
                    .getBoolean("timeline_new_user_card_third", false)
    }

    /**
     * 记录新用户卡片曝光数据
     * @param type 卡片类型
     */
    fun recordExposure(type: Int) {
        // The same limit that isExposureLimitReached checks with its literal 3.
        val maxExposure = 3  // 最多曝光3次

        // Any type other than 1, 2 or 3 is neither counted nor reported.
        when (type) {
            1 -> {
                // 第一种卡片
                val currentExposure = SnowballPrefs.getEditor()
                    .getInt("timeline_new_user_card_first_exposure", 0)

                // Example: a stored count of 2 writes 3 and reports num "3"; the next call reads
                // 3, so from then on nothing is written or reported.
                if (currentExposure < maxExposure) {
                    SnowballPrefs.getEditor()
                        .putInt(
                            "timeline_new_user_card_first_exposure",
                            currentExposure + 1
                        )

                    // 上报曝光
                    val event = TrackEvent(
                        1100,
                        80
                    )
                    // The three branches differ only in their keys and this type label: stock for
                    // 1, user for 2, trade for 3.
                    event.addProperty("type", "stock")
                    event.addProperty("num", (currentExposure + 1).toString())
                    EventFacade.report(event)
                }
            }

            2 -> {
                // 第二种卡片
                val currentExposure = SnowballPrefs.getEditor()
                    .getInt("timeline_new_user_card_second_exposure", 0)

                if (currentExposure < maxExposure) {
                    SnowballPrefs.getEditor()
                        .putInt(
                            "timeline_new_user_card_second_exposure",
                            currentExposure + 1
                        )

                    // 上报曝光
                    val event = TrackEvent(
                        1100,
                        80
                    )
                    event.addProperty("type", "user")
                    event.addProperty("num", (currentExposure + 1).toString())
                    EventFacade.report(event)
                }
            }

            3 -> {
                // 第三种卡片
                val currentExposure = SnowballPrefs.getEditor()
                    .getInt("timeline_new_user_card_third_exposure", 0)

                if (currentExposure < maxExposure) {
                    SnowballPrefs.getEditor()
                        .putInt(
                            "timeline_new_user_card_third_exposure",
                            currentExposure + 1
                        )

                    // 上报曝光
                    val event = TrackEvent(
                        1100,
                        80
                    )
                    event.addProperty("type", "trade")
                    event.addProperty("num", (currentExposure + 1).toString())
                    EventFacade.report(event)
                }
            }
        }
    }

    /**
     * 检查指定类型的卡片是否已达到曝光上限
     */
    fun isExposureLimitReached(type: Int): Boolean {
        // Counts of 3 or more return true, the point at which recordExposure stops; an unknown
        // type also returns true, so it reads as already at its limit.
        return when (type) {
            1 -> {
                SnowballPrefs.getEditor()
                    .getInt("timeline_new_user_card_first_exposure", 0) >= 3
            }

            2 -> {
                SnowballPrefs.getEditor()
                    .getInt("timeline_new_user_card_second_exposure", 0) >= 3
            }

            3 -> {
                SnowballPrefs.getEditor()
                    .getInt("timeline_new_user_card_third_exposure", 0) >= 3
            }
            else -> true
        }
    }
}
