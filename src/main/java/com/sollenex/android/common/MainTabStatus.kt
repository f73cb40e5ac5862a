package com.sollenex.android.common

import com.sollenex.android.base.legacy.SnowballPrefs

/**
 * The page that the home tab shows (0 follow, 1 recommend, 2 hot, 3 the web tab), kept across
 * launches so the home tab opens where it was left.
 */
object MainTabStatus {

    private const val KEY_CURRENT_TAB = "main_home_current_tab"

    fun currentTab(): Int = SnowballPrefs.getEditor().getInt(KEY_CURRENT_TAB, 0)

    fun setCurrentTab(position: Int) {
        SnowballPrefs.getEditor().putInt(KEY_CURRENT_TAB, position)
    }
}
