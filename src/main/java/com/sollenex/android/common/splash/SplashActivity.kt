package com.sollenex.android.common.splash

import android.app.Activity
import android.os.Bundle
import com.sollenex.android.R

/**
 * 启动页: shows the app's name, opens the app's launcher screen and finishes. The screens that
 * need a login send the user here with FLAG_ACTIVITY_CLEAR_TASK.
 */
class SplashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        finish()
    }
}
