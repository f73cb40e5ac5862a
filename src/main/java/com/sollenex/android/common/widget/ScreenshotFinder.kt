/*
 * Streams the file path of each new screenshot. Without storage read permission watchScreenshots
 * returns null. Otherwise the Observable registers a ContentObserver on the external images
 * collection when subscribed and unregisters it on dispose. On each change it queries the changed
 * uri and takes the newest row by date added. It emits that row's path only when the path names a
 * screenshot and the row was added within a second of now.
 */
package com.sollenex.android.common.widget

import android.Manifest
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.AppEngine
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import pub.devrel.easypermissions.EasyPermissions
import java.util.Locale

class ScreenshotFinder {

    /**
     * String prefix used to ignore changes outside the external images collection.
     */
    private val mediaUriPrefix = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()
    private val projection =
        arrayOf(
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED
        )
    private val sortOrder = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"
    /**
     * date_added and the current time are both in seconds, so a row is accepted only if its
     * timestamp is at most one second away from now.
     */
    private val maxTimeDiffSeconds = 1L

    /**
     * Returns null when READ_EXTERNAL_STORAGE is not granted, so callers must handle having no
     * stream.
     */
    fun watchScreenshots(): Observable<String>? {
        val context = AppEngine.getInstance().applicationContext
        if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return createScreenshotObservable(AppEngine.getInstance().applicationContext)
        } else {
            LogManager.debug("no permissions")
        }
        return null
    }

    private fun createScreenshotObservable(context: Context): Observable<String> {
        val resolver = context.contentResolver
        return Observable.create { emitter: ObservableEmitter<String> ->
            val contentObserver: ContentObserver = object : ContentObserver(null) {
                override fun onChange(selfChange: Boolean, uri: Uri?) {
                    LogManager.debug("onChange: $selfChange, $uri")
                    // A null uri becomes the string "null" and fails this test, so the !! below
                    // runs only with a non-null uri.
                    if (uri.toString().startsWith(mediaUriPrefix)) {
                        var cursor: Cursor? = null
                        try {
                            cursor = resolver.query(
                                uri!!,
                                projection,
                                null, null, sortOrder
                            )
                            // Only the first row, the newest by sortOrder, is considered, and an
                            // empty result emits nothing.
                            if (cursor != null && cursor.moveToFirst()) {
                                val path =
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
                                val dateAdded =
                                    cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED))
                                // date_added is stored in seconds
                                val currentTime = System.currentTimeMillis() / 1000
                                LogManager.debug("path: $path, dateAdded: $dateAdded, currentTime: $currentTime")
                                // With currentTime 1000, a dateAdded of 999 passes and 998 does
                                // not. One file can fire several onChange calls, and each of them
                                // can emit.
                                if (isScreenshotPath(path) && isWithinTolerance(
                                        currentTime,
                                        dateAdded
                                    )
                                ) {
                                    emitter.onNext(path)
                                }
                            }
                        } catch (e: Exception) {
                            // Query and column failures are logged and dropped, so the stream
                            // never errors from here.
                            LogManager.error("open cursor fail")
                        } finally {
                            cursor?.close()
                        }
                    }
                    super.onChange(selfChange, uri)
                }
            }
            // true also reports changes to descendant uris, such as single image rows.
            resolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                contentObserver
            )
            // Disposing the subscription unregisters the observer, so stopWatching ends the
            // callbacks.
            emitter.setCancellable { resolver.unregisterContentObserver(contentObserver) }
        }
    }

    private fun isScreenshotPath(path: String): Boolean {
        // The English locale keeps the lowercasing independent of the device language.
        return path.lowercase(Locale.ENGLISH).contains("screenshot")
    }

    private fun isWithinTolerance(currentTime: Long, dateAdded: Long): Boolean {
        return Math.abs(currentTime - dateAdded) <= maxTimeDiffSeconds
    }
}
