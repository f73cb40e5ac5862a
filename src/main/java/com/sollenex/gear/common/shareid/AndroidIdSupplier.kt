/*
 * One source of an android_id; null or empty means this source has none.
 */
package com.sollenex.gear.common.shareid

interface AndroidIdSupplier {
    fun readAndroidId(): String?
}
