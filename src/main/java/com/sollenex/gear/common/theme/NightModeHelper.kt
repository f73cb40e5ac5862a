/*
 * Reports whether the context's current configuration has night mode switched on.
 */
package com.sollenex.gear.common.theme

import android.content.Context
import android.content.res.Configuration

object NightModeHelper {
    fun isNightMode(context: Context): Boolean {
        val nightModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both yield false.
        return (nightModeFlags == Configuration.UI_MODE_NIGHT_YES)
    }
}
