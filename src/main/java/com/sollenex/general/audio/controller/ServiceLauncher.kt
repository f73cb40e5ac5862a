/*
 * Starts and stops services for the audio controller. It does nothing when the context is null and
 * discards any exception the platform throws.
 */
package com.sollenex.general.audio.controller

import android.content.Context
import android.content.Intent

object ServiceLauncher {
    fun startService(context: Context?, intent: Intent) {
        if (context == null) {
            return
        }
        try {
            context.startService(intent)
        } catch (e: Exception) {
            // ignore
        }
    }

    fun stopService(context: Context?, intent: Intent) {
        if (context == null) {
            return
        }
        try {
            context.stopService(intent)
        } catch (e: Exception) {
            // ignore
        }
    }
}
