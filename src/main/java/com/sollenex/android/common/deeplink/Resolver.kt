/*
 * Contract for anything that acts on a found secret from an activity.
 */
package com.sollenex.android.common.deeplink

import android.app.Activity

interface Resolver {

    fun resolve(activity: Activity)
}
