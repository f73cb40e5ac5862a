/*
 * Checks whether a Context can still be used for UI work, and inflates layouts with an inferred
 * view type.
 */
package com.rensara.design.util

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun Activity.isFinishingOrDestroyed(): Boolean = isFinishing || isDestroyed

/**
 * Non-Activity contexts count as alive here, but not in isAliveActivity.
 */
fun isAlive(context: Context?): Boolean {
    return when (context) {
        null -> false
        is Activity -> !context.isFinishingOrDestroyed()
        else -> true
    }
}

fun isAliveActivity(context: Context?): Boolean {
    return when (context) {
        null -> false
        is Activity -> !context.isFinishingOrDestroyed()
        else -> false
    }
}

/**
 * The cast to T is unchecked, so a wrong type fails where the caller uses the result.
 */
fun <T : View> Context.inflate(@LayoutRes layoutRes: Int, group: ViewGroup? = null, attachToRoot: Boolean = false): T {
    return LayoutInflater.from(this).inflate(layoutRes, group, attachToRoot) as T
}
