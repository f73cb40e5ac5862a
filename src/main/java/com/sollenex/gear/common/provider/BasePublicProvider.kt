/*
 * Exposes this app's android_id to other apps as a read-only content provider. A query whose URI
 * the matcher maps to SHARED_DATA_ITEM_CODE gets a key/value cursor, and every write operation
 * does nothing. Subclasses supply itemName and must register their authority and path on mMatcher,
 * because the matcher matches nothing until then.
 */
package com.sollenex.gear.common.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

import com.sollenex.gear.common.shareid.OriginalIdSupplier

abstract class BasePublicProvider : ContentProvider() {

    /**
     * Built on first access with NO_MATCH as the root code, so an unregistered URI makes query and
     * getType return null.
     */
    protected val mMatcher: UriMatcher by lazy {
        UriMatcher(UriMatcher.NO_MATCH)
    }

    abstract val itemName: String

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? {
        return when (mMatcher.match(uri)) {
            SHARED_DATA_ITEM_CODE -> {
                // Column order matters: SharedDataReader reads the value at index 1.
                val columns = arrayOf("key", "value")
                val matrixCursor = MatrixCursor(columns)
                // Projection, selection and sort order are ignored. The value comes from settings
                // or a fresh UUID, not from the shared cache.
                matrixCursor.addRow(arrayOf("android_id", OriginalIdSupplier.supplyAndroidId()))
                addExtraRows(matrixCursor)
                matrixCursor
            }
            else -> {
                null
            }
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun delete(
        uri: Uri, selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    /**
     * Called after the android_id row; the default adds nothing.
     */
    open fun addExtraRows(cursor: MatrixCursor) {}

    override fun getType(uri: Uri): String? {
        return when (mMatcher.match(uri)) {
            // For example, itemName "foo" gives "vnd.android.cursor.item/foo.shared_data".
            SHARED_DATA_ITEM_CODE -> "vnd.android.cursor.item/" + itemName + ".shared_data"
            else -> return null
        }
    }

    companion object {
        const val SHARED_DATA_ITEM_CODE = 1001
    }
}
