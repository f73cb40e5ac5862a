/*
 * Delegated property that reads and writes one SharedPreferences key, choosing the typed getter or
 * putter from the runtime type of a value. Subclasses supply preferences, and each write is saved
 * with apply().
 */
package com.rensara.framework.preference

import android.annotation.SuppressLint
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class PreferenceProperty<T>(private val key: String,
                                          private val defaultValue: T) : ReadWriteProperty<Any?, T> {

    abstract val preferences: SharedPreferences

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(preferences) {
        // The getter follows defaultValue's type, e.g. a default of 0L uses getLong; a null or
        // other-typed default throws IllegalArgumentException.
        val res: Any? = when (defaultValue) {
            is Long -> getLong(key, defaultValue)
            is Int -> getInt(key, defaultValue)
            is String -> getString(key, defaultValue)
            is Boolean -> getBoolean(key, defaultValue)
            is Float -> getFloat(key, defaultValue)
            else -> throw IllegalArgumentException("This type can be saved into Preferences")
        }
        res as T
    }

    @SuppressLint("CommitPrefEdits")
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(preferences.edit()) {
        // Here the type comes from value itself, so a null value throws IllegalArgumentException.
        when (value) {
            is Long -> putLong(key, value)
            is String -> putString(key, value)
            is Int -> putInt(key, value)
            is Boolean -> putBoolean(key, value)
            is Float -> putFloat(key, value)
            else -> throw IllegalArgumentException("This type can be saved into Preferences")
        }.apply()
    }
}
