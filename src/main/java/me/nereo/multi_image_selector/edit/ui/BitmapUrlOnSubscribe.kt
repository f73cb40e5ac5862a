/*
 * An Observable source that, on each subscription, opens an HttpURLConnection to url, decodes the
 * response body into a Bitmap and emits it to the subscriber with onNext.
 */
package me.nereo.multi_image_selector.edit.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.net.HttpURLConnection
import java.net.URL

import rx.Observable
import rx.Subscriber

internal class BitmapUrlOnSubscribe(val url: String) : Observable.OnSubscribe<Bitmap> {
    override fun call(subscriber: Subscriber<in Bitmap>) {
        loadBitmap(subscriber)
    }

    fun loadBitmap(subscriber: Subscriber<in Bitmap>) {
        val url = URL(url)
        val http = url.openConnection() as HttpURLConnection
        // The connection is disconnected in finally whether decoding succeeds or throws. Any
        // exception leaves call without onNext.
        val bitmap = try {
            http.doInput = true
            http.connect()
            http.inputStream.use { BitmapFactory.decodeStream(it) }
        } finally {
            http.disconnect()
        }
        subscriber.onNext(bitmap)
    }
}
