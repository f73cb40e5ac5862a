/*
 * Loads the images for one browse page. loadImage fetches the display image and hands the result
 * to a per-call listener. loadOriginImage fetches the original through a small status guard and
 * reports start, success or error to the constructor's OriginLoadCallbacks.Listener. Every
 * subscription goes into one CompositeDisposable, so release cancels all pending loads at once;
 * the owner should call it when tearing down.
 */
package com.sollenex.android.common.imagebrowse.inner.ui

import android.graphics.Bitmap
import com.rensara.framework.image.BitmapObserver
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest2
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.common.imagebrowse.inner.Callbacks
import com.sollenex.android.common.imagebrowse.inner.Constants.ImageLoadStatus
import com.sollenex.android.common.imagebrowse.inner.ImageBrowseUtils
import com.sollenex.business.community.model.PicSize
import io.reactivex.disposables.CompositeDisposable

/**
 * The listener is nullable; when it is null, the original-image callbacks are skipped but the load
 * still runs.
 */
internal class ImageLoadPresenter(private val listener: OriginLoadCallbacks.Listener?) {

    /**
     * 图片加载的状态，简单的状态机，防止多次重复的进行加载
     */
    var loadStatus: ImageLoadStatus = ImageLoadStatus.IMAGE_LOAD_DEFAULT

    private val disposables = CompositeDisposable() //所有数据的加载都用这里来控制是否取消

    /**
     * When ImageBrowseUtils.loadBitmap returns a bitmap, the listener gets it at once.
     * Otherwise the URL is loaded through ImageLoader, and errors go to onImageFileReady.
     */
    fun loadImage(url: String, listener: Callbacks.ImageLoadListener) {
        // The synchronous lookup comes first. Only when it yields null does a network or disk
        // request start, and in that case the result arrives asynchronously.
        val bitmapLoaded = ImageBrowseUtils.loadBitmap(url)
        if (bitmapLoaded == null) {
            val r = ImageRequest2().load(url)

            disposables.add(ImageLoader.load(r).subscribe({ bitmap ->
                listener.onImageLoaded(url, bitmap)
            }, { throwable ->
                listener.onImageFileReady(url, throwable?.message)
            }))
        } else {
            listener.onImageLoaded(url, bitmapLoaded)
        }

    }

    /**
     * 加载源文件信息
     */
    fun loadOriginImage(originUrl: String, size: PicSize?) {
        // A load already started or finished is not started again. DEFAULT allows a load, and so
        // does FAIL, which onFailure sets, so a failed original can be retried.
        if (loadStatus != ImageLoadStatus.IMAGE_LOAD_ORIGIN_START && loadStatus != ImageLoadStatus.IMAGE_LOAD_ORIGIN_END) {
            loadStatus = ImageLoadStatus.IMAGE_LOAD_ORIGIN_START
            LogManager.debug("开始加载原始图片loadOriginImage -> IMAGE_LOAD_ORIGIN_START")
            innerLoadOriginImage(originUrl, size)
        } else {
            LogManager.debug("loadOriginImage的状态为：" + loadStatus.name + "，所以被拦截了")
        }
    }

    private fun innerLoadOriginImage(c: String, size: PicSize?) {

        // The listener receives the resolved URL, while the log lines use the raw URL.
        val cPlus = resolveUrl(c)

        val req = ImageRequest2().load(cPlus)
        if (size != null) {
            // Both size fields are forced non-null here, so a PicSize must carry both width and
            // height.
            req.resize(size.width!!.toInt(), size.height!!.toInt())
        }
        listener?.onLoadStart(cPlus)

        LogManager.debug("innerLoadOriginImage:" + c)

        // The observer's disposable is added to disposables so release can cancel this load.
        disposables.add(ImageLoader.load(req).subscribeWith(object : BitmapObserver() {
            override fun onBitmap(bitmap: Bitmap) {
                LogManager.debug("innerLoadOriginImage:($c)onSuccess")
                listener?.onLoadSuccess(cPlus, bitmap)
            }

            override fun onFailure(throwable: Throwable) {
                LogManager.debug("innerLoadOriginImage:($c)onLoadError")
                listener?.onLoadError(cPlus, throwable.message)
                // The status changes only after onLoadError returns, so the listener still sees
                // ORIGIN_START during that callback.
                loadStatus = ImageLoadStatus.IMAGE_LOAD_ORIGIN_FAIL
            }
        }).disposable)
    }

    /**
     * Appends the extra parameter only to URLs that isSnowballImageUrl accepts. Any other URL is
     * returned unchanged.
     */
    fun resolveUrl(url: String): String {
        return if (ImageBrowseUtils.isSnowballImageUrl(url)) {
            ImageBrowseUtils.appendParam(url)
        } else {
            url
        }
    }

    /**
     * Once disposed, the CompositeDisposable disposes anything added later, so the presenter
     * cannot load again after release.
     */
    fun release() {
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    companion object

}
