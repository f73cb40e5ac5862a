/*
 * Turns each new screenshot into a shareable image and shows it in a popup. startWatching
 * subscribes to ScreenshotFinder's stream of file paths. Each path must pass a preference check, a
 * navigation-bar check, a height check and a check for an already showing popup. It is then
 * downsampled, stacked above a banner carrying a QR code, and handed to a new
 * ScreenShotSharePopup. attachActivity supplies the url that later popups carry, and stopWatching
 * disposes the subscription and dismisses any popup; all calls share the object's popup, url,
 * subscription and weak activity reference.
 */
package com.sollenex.android.common.widget

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.NetworkUtil
import com.sollenex.android.base.util.RemoteConfigSync
import com.sollenex.android.common.ScreenShotActivityLifeCycleObserver
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.model.ShareMessage
import com.sollenex.temp.AppBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

object ScreenShotShareManager {

    /**
     * The popup last built; it is checked before building another, so a showing popup is never
     * covered by a second one, and it is dismissed when a screenshot is too tall.
     */
    private var shareDialog: ScreenShotSharePopup? = null

    /**
     * Set by attachActivity and copied into each new share message; its emptiness picks data model
     * 2 (empty or null) or 1.
     */
    private var shareUrl: String? = null

    /**
     * Subscription from the last startWatching; it becomes null when ScreenshotFinder returns no
     * stream because storage read permission is missing.
     */
    private var pendingSubscription: Disposable? = null

    /**
     * Weak, so the object does not keep an activity alive; once cleared or collected, emissions do
     * nothing, because every step hangs off get().
     */
    private var activityRef: WeakReference<Activity>? = null

    fun startWatching(activity: Activity) {
        // Without a network connection it returns before storing the activity or subscribing, so
        // this call watches no screenshots.
        if (!NetworkUtil.isNetworkConnected()) {
            return
        }
        activityRef?.clear()
        activityRef = WeakReference(activity)

        val message = ShareMessage()
        // These are captured by the subscriber lambda, so each is decoded on first need and reused
        // for later screenshots from the same startWatching call.
        var shareBottomBitmap: Bitmap? = null
        var qrCodeBitmap: Bitmap? = null
        // Observer registration runs on an io thread and each path is handled on the main thread,
        // where the popup is built. The remote config flag is only the default for the stored
        // "screen_shot_show" preference.
        pendingSubscription = ScreenshotFinder().watchScreenshots()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { path ->
                if (PreferenceHelper.getBoolean(
                        "screen_shot_show",
                        RemoteConfigSync.getInstance().isScreenShotEnabled
                    )
                ) {
                    // Screenshots are offered only while the activity is alive and reports a
                    // navigation bar.
                    activityRef?.get()?.takeIf { DensityUtils.hasNavigationBar(it) }?.let {
                        val isTooHigh =
                            isTooTall(AppEngine.getInstance().applicationContext, path)
                        // An image taller than the screen plus the status bar, such as a long
                        // scrolling capture, is not shared, and any showing popup is closed.
                        if (isTooHigh) {
                            shareDialog?.takeIf { it.isSheetShowing() }?.dismissSheet()
                            return@subscribe
                        }
                        val sharePopup = shareDialog
                        // When a popup is already showing, the new screenshot is dropped rather
                        // than replacing it.
                        if (sharePopup === null || !sharePopup.isSheetShowing()) {
                            if (shareBottomBitmap === null) {
                                shareBottomBitmap = BitmapFactory.decodeResource(
                                    ResourceUtil.getResources(), R.drawable.icon_screen_shot_share_bottom,
                                    BitmapFactory.Options()
                                )
                            }
                            if (qrCodeBitmap === null) {
                                qrCodeBitmap =
                                    BitmapFactory.decodeResource(
                                        ResourceUtil.getResources(),
                                        R.drawable.icon_screen_shot_qrcode,
                                        BitmapFactory.Options()
                                    )
                            }
                            val w = DensityUtils.getScreenWidth(AppEngine.getInstance().applicationContext)
                            val h = DensityUtils.getScreenHeight(AppEngine.getInstance().applicationContext)
                            // Decoded no larger than the screen needs (see calculateSampleSize);
                            // it is null if the file cannot be decoded, and then nothing is shown.
                            val sampleBitmap = decodeSampledBitmap(
                                path,
                                w,
                                h
                            )
                            // Copied into vals so the captured nullable vars can be smart-cast by
                            // the null check below.
                            val shareBottomBitmap = shareBottomBitmap
                            val qrCodeBitmap = qrCodeBitmap
                            if (sampleBitmap !== null && shareBottomBitmap !== null && qrCodeBitmap !== null) {
                                // The activity is read again because stopWatching may have cleared
                                // it; a null composed image leaves the let block without a popup.
                                activityRef?.get()?.let { activity ->
                                    val shareImage = composeShareImage(
                                        sampleBitmap,
                                        shareBottomBitmap,
                                        qrCodeBitmap
                                    ) ?: return@let
                                    // A new popup is built for each shown screenshot, replacing
                                    // the reference to the previous one, which is no longer
                                    // showing.
                                    shareDialog =
                                        ScreenShotSharePopup(activity)
                                    message.url = shareUrl
                                    message.image = shareImage
                                    shareDialog?.prepareShareSheet(message)
                                    // Data model 1 when a share url was attached, 2 when none was.
                                    shareDialog?.setDataModel(if (TextUtils.isEmpty(shareUrl)) 2 else 1)
                                    shareDialog?.show()
                                }
                            }
                        }
                    }
                }
            }
    }


    /**
     * Only an AppBaseActivity gets the lifecycle observer, but the url is stored for any activity.
     * It applies to popups built after this call, and a null url clears the previous one.
     */
    fun attachActivity(activity: Activity, url: String?) {
        if (activity is AppBaseActivity) {
            activity.lifecycle.addObserver(ScreenShotActivityLifeCycleObserver(activity))
        }
        shareUrl = url
    }

    fun stopWatching() {
        // A disposed subscription is skipped and a null popup is ignored, so repeated calls do
        // nothing extra; clearing the weak reference makes any later emission find no activity.
        pendingSubscription?.takeIf { !it.isDisposed }?.dispose()
        shareDialog?.takeIf { it.isSheetShowing() }?.dismissSheet()
        shareDialog = null
        activityRef?.clear()
    }

    // Stacks the screenshot above the share banner and draws the QR code on the banner's right side.
    private fun composeShareImage(
        sampleBitmap: Bitmap,
        shareBottomBitmap: Bitmap,
        qrCodeBitmap: Bitmap
    ): Bitmap? {
        // The result is as wide as the screenshot and as tall as both heights added; the banner
        // and QR are drawn at their own sizes, not scaled.
        return try {
            val width = sampleBitmap.width
            val height = sampleBitmap.height + shareBottomBitmap.height
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // This fill shows wherever the banner is narrower than the screenshot.
            if (AppEngine.getInstance().isNightMode) {
                canvas.drawColor(ResourceUtil.getColor(R.color.blk_level9_night))
            } else {
                canvas.drawColor(ResourceUtil.getColor(R.color.blk_level9))
            }
            val paint = Paint()
            canvas.drawBitmap(sampleBitmap, 0f, 0f, paint)
            canvas.drawBitmap(shareBottomBitmap, 0f, sampleBitmap.height.toFloat(), paint)
            // The QR sits 20dp in from the right edge and is centred in the banner strip by
            // integer division. With a 1080x2340 screenshot, a 300-tall banner, a 200-square QR
            // and 20dp as 60px: x = 1080 - 200 - 60 = 820, y = 2340 + 50 = 2390.
            canvas.drawBitmap(
                qrCodeBitmap, (
                        sampleBitmap.width
                                - qrCodeBitmap.width
                                - DensityUtils.dpToPx(20f)).toFloat(), sampleBitmap.height
                        .toFloat() + (shareBottomBitmap.height - qrCodeBitmap.height) / 2, paint
            )
            // Recycled once drawn. The finally block repeats the guarded recycle, so the
            // screenshot is also freed when allocation fails.
            if (!sampleBitmap.isRecycled) sampleBitmap.recycle()
            bitmap
        } catch (e: OutOfMemoryError) {
            LogManager.error(e)
            // No popup is shown for a null image.
            null
        } finally {
            if (!sampleBitmap.isRecycled) sampleBitmap.recycle()
        }
    }

    /**
     * Two passes: the first reads only the size, and the second decodes in RGB_565, two bytes per
     * pixel instead of four, at the computed sample size.
     */
    private fun decodeSampledBitmap(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        options.inPreferredConfig = Bitmap.Config.RGB_565
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * Divides the larger side by its limit using integer division, not powers of two. A 2160x4680
     * image against a 2340 screen height gives 2, and a 1080x2340 image against 2200 gives 1.
     * Square images and images within the limits keep 1.
     */
    private fun calculateSampleSize(width: Int, height: Int, reqWidth: Int, reqHeight: Int): Int {
        var size = 1
        if (width > height && width > reqWidth) {
            size = width / reqWidth
        } else if (height > width && height > reqHeight) {
            size = height / reqHeight
        }
        if (size <= 1) size = 1
        return size
    }

    // True when the image is taller than the screen plus the status bar.
    private fun isTooTall(context: Context, path: String): Boolean {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        // A 2340 screen height with a 66px status bar allows 2406px, so a 4000px capture is too
        // tall; an unreadable file leaves outHeight at -1 and yields false.
        val realHeight = DensityUtils.getScreenHeight(context) + DensityUtils.getStatusBarHeight(context)
        return options.outHeight > realHeight
    }
}
