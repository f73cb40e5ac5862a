/*
 * Gathers helpers for the image browser: saving a cached image to external storage and scanning
 * it, url tests and splitting, lookup of a url's index or thumbnail position by StatusUtil.urlKey,
 * and the thumbnail's enter animation. Saving and decoding both read ImageLoader's file for an
 * ImageRequest2 of the url, and saveImage reports failure when there is no such file.
 */
package com.sollenex.android.common.imagebrowse.inner

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.os.Environment
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest2
import com.sollenex.android.R
import com.sollenex.android.base.AppConstants
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.SnowBall
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.imagebrowse.inner.Callbacks.AnimatorAdapter
import com.sollenex.android.common.model.ImageViewPosition
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

object ImageBrowseUtils {


    /**
     * 保存图片至本地，并扫描
     */
    fun saveImage(context: Context, originUrl: String, fileName: String) {
        // 去掉查询参数，按图片类型加后缀
        val split = fileName.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        // Example: "a1b2.png?w=100" splits to "a1b2.png", which becomes "a1b2.png.jpg" unless the
        // origin url is a gif.
        val baseName = split[0]
        val splitFileName = if (StatusUtil.isGifUrl(originUrl)) {
            ("$baseName.gif")
        } else {
            ("$baseName.jpg")
        }

        try {
            val saveDir = File(Environment.getExternalStorageDirectory(), "exampleapp/saved")
            if (!saveDir.exists()) {
                saveDir.mkdirs()
            }
            val savedFile = File(saveDir, splitFileName)

            if (!savedFile.exists()) {
                savedFile.createNewFile()
            }
            // FileOutputStream truncates an existing file of the same name, so saving again
            // overwrites it.
            val fileOutputStream = FileOutputStream(savedFile)

            val request = ImageRequest2().setUrl(originUrl)
            val cachedFile = ImageLoader.getFile(request)
            if (cachedFile != null) {
                try {
                    val fileInputStream = FileInputStream(cachedFile)
                    val channel = fileInputStream.channel
                    // use closes the input channel once the whole cached file, from offset zero to
                    // its size, has been copied.
                    channel.use {
                        it.transferTo(
                            0,
                            channel.size(),
                            fileOutputStream.channel
                        )
                    }
                } catch (e: IOException) {
                    // A failed copy removes the partial file before the error reaches the outer
                    // handler, which shows the failure toast.
                    fileOutputStream.close()
                    savedFile.delete()
                    throw e
                }
            } else {
                // With no cached file there is nothing to copy, so the empty file just created is
                // removed.
                fileOutputStream.close()
                savedFile.delete()
                ToastUtils.show(R.string.tip_image_save_fail)
                return
            }

            fileOutputStream.close()
            ToastUtils.show(R.string.tip_image_saved)

            /**
             * 扫描图片，在相册显示
             */
            MediaScannerConnection.scanFile(
                context,
                arrayOf(savedFile.absolutePath),
                null,
                null
            )
        } catch (e: FileNotFoundException) {
            // FileNotFoundException must be caught before IOException, its parent type; it also
            // covers an unreadable cached file rethrown from the copy.
            ToastUtils.show(context.getString(R.string.sdcard_cannot_access))
        } catch (e: IOException) {
            e.printStackTrace()
            ToastUtils.show(R.string.tip_image_save_fail)
        }
    }

    /**
     * Adds AppConstants.tokenQuery as a further query parameter: "x.jpg" gives "x.jpg?" followed
     * by it, and "x.jpg?w=1" gives "x.jpg?w=1&" followed by it.
     */
    fun appendParam(url: String): String {
        val prefix = if (url.contains("?")) {
            "&"
        } else {
            "?"
        }
        return String.format(
            Locale.CHINA,
            "%s%s%s",
            url,
            prefix,
            AppConstants.tokenQuery
        )
    }


    /**
     * 判断图片的高宽比是否大于屏幕的高宽比
     */
    fun isFitInScreen(context: Context?, bitmap: Bitmap): Boolean {
        // With no context the image is treated as taller than the screen.
        if (null == context) {
            return true
        }
        val width = DensityUtils.screenWidth(context).toFloat()
        val height = DensityUtils.screenHeight(context).toFloat()
        // Compares height-to-width ratios: on a 1080 by 1920 screen (1.78) a 500 by 1000 bitmap
        // (2.0) gives true.
        return bitmap.height.toFloat() / bitmap.width > height / width
    }

    /**
     * Matches a fixed url prefix or the prefix SnowBall.snowballFullPath builds from "/im/image/";
     * empty urls are rejected first.
     */
    fun isSnowballImageUrl(url: String): Boolean {
        if (url.isEmpty()) {
            return false
        }
        if (url.startsWith("http://images.example/im/image/")) {
            return true
        }
        val location = SnowBall.snowballFullPath("/im/image/")
        if (url.startsWith(location)) {
            return true
        }
        return false
    }

    fun loadBitmap(url: String): Bitmap? {
        val request = ImageRequest2().setUrl(url)
        val file = ImageLoader.getFile(request)
        return BitmapFactory.decodeFile(file.toString())
    }


    /**
     * Returns true only when the text starts with a slash, not when one appears later; null and
     * empty give false.
     */
    fun containsSlash(source: String?): Boolean {
        if (null == source) {
            return false
        }
        if (source.isEmpty()) {
            return false
        }
        return source.startsWith("/")
    }

    fun splitUrls(urls: String?): List<String>? {
        // Splits on commas and drops empty pieces without trimming: "a,,b, c" gives a, b and " c";
        // null gives null.
        return urls?.split(",".toRegex())?.filter { it.isNotEmpty() }?.toTypedArray()?.toList()
    }

    fun indexOfUrl(urls: List<String>?, url: String?): Int {
        // Matching is by StatusUtil.urlKey, ignoring case; the first match's index is returned,
        // and no match or a null list falls back to 0.
        val urlKey = StatusUtil.urlKey(url)
        urls?.let {
            for (imageUrl in it) {
                val imageUrlKey = StatusUtil.urlKey(imageUrl)
                if (imageUrlKey.equals(urlKey, ignoreCase = true)) {
                    return urls.indexOf(imageUrl)
                }
            }
        }
        return 0
    }

    fun findPosition(
        imagePositions: List<ImageViewPosition>?,
        imageUrl: String
    ): ImageViewPosition? {
        if (imagePositions == null || imagePositions.isEmpty() || imageUrl.isEmpty()) {
            return null
        }
        // Unlike indexOfUrl, keys here must match exactly, case included; the first matching
        // position wins, else null.
        val imageUrlKey = StatusUtil.urlKey(imageUrl)
        for (imagePosition in imagePositions) {
            if (imageUrlKey == StatusUtil.urlKey(imagePosition.urlTag)) {
                return imagePosition
            }
        }
        return null
    }

    fun animateToPosition(
        rooView: View,
        smallImageView: View,
        translationX: Float,
        translationY: Float,
        scaleX: Float,
        scaleY: Float,
        listener: AnimatorAdapter?
    ) {
        // Targets the screen centre: with a 1080 px wide screen and translationX 200 the view
        // moves 340 px right.
        val screenCenterX = DensityUtils.screenWidth(AppEngine.getInstance().applicationContext) / 2
        val screenCenterY = DensityUtils.screenHeight(AppEngine.getInstance().applicationContext) / 2
        val context = AppEngine.getInstance().applicationContext

        // When a navigation bar exists and the root view has been measured, half the root height
        // replaces half the screen height as the vertical centre.
        var rootViewCenterY = screenCenterY
        if (DensityUtils.hasNavigationBar(context.resources) && rooView.height != 0) {
            rootViewCenterY = rooView.height / 2
        }

        val objectAnimatorX =
            ObjectAnimator.ofFloat(smallImageView, "translationX", 0f, screenCenterX - translationX)
        val objectAnimatorY =
            ObjectAnimator.ofFloat(smallImageView, "translationY", 0f, rootViewCenterY - translationY)
        // Scaling ends at the reciprocal of the given factor, so 0.5 doubles the view's size.
        val objectAnimatorScaleX =
            ObjectAnimator.ofFloat(smallImageView, "scaleX", 1f, 1 / scaleX)
        val objectAnimatorScaleY =
            ObjectAnimator.ofFloat(smallImageView, "scaleY", 1f, 1 / scaleY)

        val animSet = AnimatorSet()
        animSet.playTogether(
            objectAnimatorX,
            objectAnimatorY,
            objectAnimatorScaleX,
            objectAnimatorScaleY
        )
        animSet.interpolator = DecelerateInterpolator()
        animSet.duration = 200
        animSet.addListener(ForwardingAnimatorListener(listener))
        animSet.start()
    }

    /**
     * Passes on only onAnimationEnd, so the caller's other overrides never fire; a null delegate
     * makes it a no-op.
     */
    private class ForwardingAnimatorListener constructor(private val delegate: AnimatorAdapter?) :
        AnimatorAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            if (delegate != null) {
                delegate.onAnimationEnd(animation)
            }
        }
    }

    fun setViewVisible(view: View?, visible: Boolean) {
        // Hidden views become GONE, so they release their layout space; a null view is ignored.
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

}
