/*
 * Shows build and distribution details as read-only text: start launches the screen, and onCreate
 * fills one text view each with the version, build number, branch, job, crash-report version and
 * channel values, using the same night-theme rule as the about screen.
 */
package com.sollenex.android.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.tencent.bugly.crashreport.CrashReport
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.channel.ChannelInfo
import com.sollenex.android.common.format.AppEnv
import com.sollenex.temp.AppBaseActivity
import kotlin.jvm.JvmStatic

class AppInfoActivity : AppBaseActivity() {

    companion object {
        /**
         * Lets Java callers write AppInfoActivity.start(context) without going through Companion.
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, AppInfoActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_info)
        setTitle(R.string.about)
        // With the safe calls, an id missing from the layout is skipped instead of throwing.
        findViewById<TextView>(R.id.tv_app_version)?.text = AppEnv.versionName
        findViewById<TextView>(R.id.tv_app_build_number)?.text = AppEnv.buildNumber()
        findViewById<TextView>(R.id.tv_app_build_branch)?.text = AppEnv.getBuildBranch()
        findViewById<TextView>(R.id.tv_app_build_job)?.text = AppEnv.getBuildJob()
        findViewById<TextView>(R.id.tv_app_bugly_name)?.text = CrashReport.getAppVer()
        findViewById<TextView>(R.id.tv_app_channel_id)?.text = ChannelInfo.getChannel()
        findViewById<TextView>(R.id.tv_app_channel_event)?.text = ChannelInfo.getChannelEvent()
    }

    override fun applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode) {
            this.setTheme(R.style.SNB_Theme_Night)
        } else {
            super.applyMethodProviderTheme()
        }
    }
}
