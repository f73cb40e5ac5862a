/*
 * Reads one value by key from another app's shared_data provider, through the app-wide context's
 * content resolver.
 */
package com.sollenex.gear.common.provider

import android.app.Application
import android.database.Cursor
import android.net.Uri

import com.rensara.framework.AppContext

class SharedDataReader {
    companion object {
        @JvmStatic
        fun queryValue(key: String, authority: String): String? {
            val application: Application = AppContext.INSTANCE
            val uri = Uri.parse("content://" + authority + "/shared_data")
            val selection = "key = ?"
            val selectionArgs = arrayOf(key)
            val columns = arrayOf("key", "value")

            val contentResolver = application.contentResolver
            var value: String? = null
            // The loop keeps the value column of the last row. A provider that ignores the
            // selection, as BasePublicProvider does, lets a later extra row override android_id.
            // The result is null when the provider can't be reached or returns no rows.
            val cursor: Cursor? = contentResolver.query(uri, columns, selection, selectionArgs, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    value = cursor.getString(1)
                }
            }
            cursor?.close()
            return value
        }
    }
}
