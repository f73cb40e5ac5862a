/*
 * Keeps the last migrated version as a delegated property backed by the sp_file_snowball_default
 * preferences under migrate_version, defaulting to 0; AppMigrator reads and writes it.
 */
package com.sollenex.android.base

import android.content.Context
import android.content.SharedPreferences
import com.rensara.framework.AppContext as App
import com.rensara.framework.preference.PreferenceProperty

object MigrationPrefs {
    private val migrateVersionPref = SharedPrefProperty("migrate_version", 0)

    var migrateVersion by migrateVersionPref

    class SharedPrefProperty<T>(key: String,
                                default: T) : PreferenceProperty<T>(key, default) {
        /**
         * The getter fetches the preferences from the application context on every access.
         */
        override val preferences: SharedPreferences
            get() = App.INSTANCE.getSharedPreferences(
                    "sp_file_snowball_default", Context.MODE_PRIVATE)
    }
}
