package com.sollenex.android.base

import android.app.Application
import android.content.Context
import com.rensara.framework.AppContext

/**
 * Hands the Application to the code that reaches it without a Context (AppContext), as the start
 * (AppInitTask) brings it up.
 */
object ContextInitializer {

    @JvmStatic
    fun init(context: Context) {
        AppContext.init(context.applicationContext as Application)
    }
}
