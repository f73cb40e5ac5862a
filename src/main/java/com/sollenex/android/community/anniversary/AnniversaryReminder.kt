/*
 * Decides, on each remind call, whether to prefetch or show the registration anniversary page for
 * the logged-in user. It counts calendar years since registration and builds midnight of the
 * registration month and day in the current year. If now falls in the 24 hours before that moment
 * the image is preloaded, and if it falls in the 24 hours after, the page is shown. The image URL
 * for the year count comes from remote configuration. The page is launched only once that image is
 * cached, and a stored year count stops it opening twice for one anniversary.
 */
package com.sollenex.android.community.anniversary

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.format.DateUtils

import com.rensara.framework.AppContext
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest2
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RemoteConfigSync
import com.sollenex.gear.account.AccountPreferences
import com.sollenex.gear.account.AccountSession as SNBAccountManager

import java.util.Calendar

/**
 * 周年纪念检测提醒
 */
object AnniversaryReminder {

    fun remind(context: Context) {
        // 未登录时直接返回
        if (SNBAccountManager.getInstance().isAnonymous()) {
            return
        }

        // 註冊不滿一年直接返回
        val user = SNBAccountManager.getInstance().logonUser ?: return
        // Only calendar years are compared, so the count is already 1 early in the year after
        // registration; the day windows below filter that out.
        val yearCount = getYearsSince(user.createdAt)
        if (yearCount <= 0) {
            return
        }

        val anniversaryTime = getStartOfYear(user.createdAt)

        // 判斷是否到預加載時間（周年紀念前一天）和顯示時間（周年紀念當天）
        val shouldPreload = isWithinNextDay(anniversaryTime)
        // The day before the anniversary sets shouldPreload and the anniversary day itself sets
        // shouldShow; neither window includes the exact midnight instant.
        val shouldShow = isWithinPastDay(anniversaryTime)

        if (!shouldPreload && !shouldShow) {
            return
        }

        // 是否到了配置周年數
        val imageUrl = getYearImageUrl(yearCount)
        if (TextUtils.isEmpty(imageUrl)) {
            return
        }

        // 是否已經緩存當年的周年圖片
        val isCached = isImageCached(imageUrl)

        // 周年紀念前一天
        if (shouldPreload && !isCached) {
            prefetchImage(imageUrl)
        }

        // 周年紀念當天
        if (shouldShow) {
            if (!isCached) {
                // On the day itself an uncached image is only fetched, and the page opens on a
                // later remind call once the file is cached.
                prefetchImage(imageUrl)
            } else {
                showAnniversary(yearCount, imageUrl, context)
            }
        }
    }

    /**
     * 預加載周年圖片
     *
     * @param imageUrl 圖片地址
     */
    private fun prefetchImage(imageUrl: String) {
        val imageRequest = ImageRequest2().url(imageUrl)
        ImageLoader.prefetch(imageRequest)
    }

    /**
     * 判斷周年圖片是否已經緩存
     *
     * @param imageUrl 圖片地址
     *
     * @return true - 已緩存, false - 未緩存
     */
    private fun isImageCached(imageUrl: String): Boolean {
        val imageRequest = ImageRequest2().url(imageUrl)
        val imageFile = ImageLoader.getCachedFile(imageRequest)

        return imageFile != null && imageFile.exists()
    }

    /**
     * 顯示周年紀念界面
     *
     * @param yearCount 周年數
     * @param imageUrl 周年圖片
     * @param context Context
     */
    private fun showAnniversary(yearCount: Int, imageUrl: String, context: Context) {
        val lastYearCount = AccountPreferences.getInt("ANNIVERSARY_YEAR", 0)
        // The preference holds the last year count shown, so each anniversary year opens the page
        // at most once; it is written after startActivity.
        if (yearCount != lastYearCount) {
            val intent = Intent(context, AnniversaryActivity::class.java)
            intent.putExtra("extra_image_url", imageUrl)
            intent.putExtra("extra_year_count", yearCount)
            context.startActivity(intent)

            AccountPreferences.putInt("ANNIVERSARY_YEAR", yearCount)
        }
    }

    /**
     * 獲取周年圖片鏈接
     *
     * @param yearCount 周年數
     *
     * @return 圖片鏈接
     */
    private fun getYearImageUrl(yearCount: Int): String {
        // Configuration maps a year count string to an object with "fs" and "normal" URLs, chosen
        // by whether the device is full-screen; a missing year returns an empty string, which
        // makes remind stop.
        val images = RemoteConfigSync.getInstance().anniversaryImage
        if (!images.has(yearCount.toString())) {
            return ""
        } else {
            val result = if (DensityUtils.isFullScreenDevice(AppContext.context)) "fs" else "normal"
            return images.getAsJsonObject(yearCount.toString()).get(result).asString
        }
    }

    private fun getYearsSince(time: Long): Int {
        val calendar = Calendar.getInstance()
        val currentYear = calendar[Calendar.YEAR];
        calendar.timeInMillis = time
        return currentYear - calendar[Calendar.YEAR]
    }

    /**
     * Keeps the registration month and day, moves them into the current year and clears the time
     * of day, in the default time zone.
     */
    private fun getStartOfYear(time: Long): Long {
        val calendar = Calendar.getInstance()
        val currentYear = calendar[Calendar.YEAR];
        calendar.timeInMillis = time
        calendar.set(Calendar.YEAR, currentYear)

        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        return calendar.time.time
    }

    private fun isWithinNextDay(time: Long): Boolean {
        val diff = time - System.currentTimeMillis()
        return diff >= 1 && diff < DateUtils.DAY_IN_MILLIS
    }

    private fun isWithinPastDay(time: Long): Boolean {
        val diff = System.currentTimeMillis() - time
        return diff >= 1 && diff < DateUtils.DAY_IN_MILLIS
    }
}
