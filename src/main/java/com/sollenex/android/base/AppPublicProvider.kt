/*
 * A public content provider whose item name is its fixed authority, under which it registers the
 * shared_data path with match code 1001.
 */
package com.sollenex.android.base

import com.sollenex.gear.common.provider.BasePublicProvider

class AppPublicProvider : BasePublicProvider() {

    override val itemName: String
        get() = getAuthority()

    fun getAuthority(): String {
        return "com.sollenex.app.public.xq"
    }

    init {
        mMatcher.addURI(getAuthority(), "shared_data", 1001)
    }
}
