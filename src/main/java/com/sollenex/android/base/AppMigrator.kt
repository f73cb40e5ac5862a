/*
 * Runs version migration through RangeDispatcher, starting from the version stored in
 * MigrationPrefs and saving each version there as its item ends.
 */
package com.sollenex.android.base

import com.rensara.framework.base.RangeDispatcher

class AppMigrator : RangeDispatcher() {

    override fun getRangeStart(): Int {
        return MigrationPrefs.migrateVersion
    }

    override fun getRangeEnd(): Int {
        return 0
    }

    override fun onItemStart(version: Int) {
    }

    override fun onItemEnd(version: Int) {
        // Saving here lets the next dispatch's getRangeStart read back the last finished version.
        MigrationPrefs.migrateVersion = version
    }
}
