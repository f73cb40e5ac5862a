/*
 * An intent service named app_init_service whose only work, for each intent it handles, is running
 * AppInitializer.init on the application context.
 */
package com.sollenex.android.base

import android.content.Intent
import com.rensara.framework.AppContext as App
import com.sollenex.android.base.service.SnowballIntentService

class AppInitService : SnowballIntentService("app_init_service") {

    companion object {}

    override fun onHandleIntent(intent: Intent?) {
        AppInitializer.init(App.INSTANCE)
    }

}
