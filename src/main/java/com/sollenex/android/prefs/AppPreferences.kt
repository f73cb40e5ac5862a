package com.sollenex.android.prefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The app's default preferences and the keys read from them by more than one screen: the QMAS
 * host table (JSON) that the network diagnosis page shows is kept under getQmsKey().
 */
object AppPreferences {

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    @JvmStatic
    fun getQmsKey(): String {
        return "key_qms"
    }
}
