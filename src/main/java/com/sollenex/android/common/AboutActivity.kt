/*
 * Builds the about screen: onCreate inflates the layout and calls initViews, which first fills in
 * the version text and sets the visibility of the crash and info entries, then wires each entry's
 * click handler. Handlers hand work to other components: network diagnosis gets an options object
 * built from account, channel, device and preference values, and log upload flushes a debug
 * logger. The agreement line becomes two clickable links. The only mutable state is the logo tap
 * counter, which on internal builds switches on the opted-in flag that gates the crash and info
 * entries.
 */
package com.sollenex.android.common

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.channel.ChannelInfo
import com.sollenex.android.base.update.UpdateManager
import com.sollenex.android.base.util.SpannableHelper
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.format.AppEnv
import com.sollenex.android.foundation.FoundationConfig as FoundationManager
import com.sollenex.android.prefs.AppPreferences
import com.sollenex.gear.account.AccountPreferences
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.common.event.logger.BuglyLogger
import com.sollenex.gear.common.event.logger.XdcDebugLogTree
import com.sollenex.gear.common.js.H5ModuleManager
import com.sollenex.gear.diagnosis.DiagnosisLauncher
import com.sollenex.gear.diagnosis.DiagnosisOptions
import com.sollenex.gear.util.FileContentReader
import com.sollenex.temp.AppBaseActivity

/**
 * 关于页面
 */
class AboutActivity : AppBaseActivity() {
    private val mTvAppVersion: TextView by bindView(R.id.app_version)
    private val mIvLogo: ImageView by bindView(R.id.logo)
    private val mTvNetwork: TextView by bindView(R.id.network_diagnosis)
    private val mTvUploadLog: TextView by bindView(R.id.tv_upload_log)
    private val mTvUpdate: TextView by bindView(R.id.check_update)
    private val mTvTerms: TextView by bindView(R.id.service_agreement)
    private val mTvCrash: TextView by bindView(R.id.tv_crash)
    private val mTvInfo: TextView by bindView(R.id.tv_info)
    /**
     * Never reset, so every logo tap from the fifth onward marks opt-in again and shows the toast
     * again.
     */
    private var devClickCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setTitle(R.string.about)
        initViews()
    }

    private fun initViews() {
        bindVersionInfo()
        setClickListeners()
    }

    private fun bindVersionInfo() {
        mTvAppVersion.text = AppEnv.versionName
        // Visibility is read once, from onCreate only, so opting in through the logo shows these
        // entries the next time the screen is created.
        mTvCrash.visibility = if (AppEnv.isOptedIn()) View.VISIBLE else View.GONE
        mTvInfo.visibility = if (AppEnv.isOptedIn()) View.VISIBLE else View.GONE
    }

    private fun setClickListeners() {
        // The tap counter is wired only on internal builds; elsewhere tapping the logo does
        // nothing.
        if (AppEnv.isInternal()) {
            mIvLogo.setOnClickListener {
                devClickCount++
                if (devClickCount >= 5) {
                    AppEnv.markOptedIn()
                    ToastUtils.show("已开启developer模式")
                }
            }
        }

        mTvNetwork.setOnClickListener {
            val session = SNBAccountManager.getInstance()
            // A token beginning with "xqTest" marks the user as gray for diagnosis; any other
            // token gives false.
            val isTest = session.accessToken.startsWith("xqTest")
            val options = DiagnosisOptions()
                .setAppName("雪球")
                .setAppVersion(AppEnv.versionName)
                .setBuildCode(packageManager.getPackageInfo(packageName, 0).versionCode.toString())
                .setChannelId(ChannelInfo.getChannel())
                .setUserId(AccountPreferences.getUserId().toString())
                .setDeviceId(FoundationManager.getInstance().token)
                .setGrayUser(isTest)
                .setExtraJson(FileContentReader.readStringFromPath(H5ModuleManager.getConfigPath()))
                .setQms(AppPreferences.getPreferences(this).getString(AppPreferences.getQmsKey(), ""))
            DiagnosisLauncher.start(this, options)
        }

        mTvUploadLog.setOnClickListener {
            (LogManager.getLogger("xdc_debug") as XdcDebugLogTree?)?.flush()
            Toast.makeText(this, "已上传错误日志", Toast.LENGTH_SHORT).show()
        }

        mTvUpdate.setOnClickListener {
            UpdateManager.checkUpdate(this, true)
        }

        mTvCrash.setOnClickListener(BuglyLogClickListener)

        mTvInfo.setOnClickListener { AppInfoActivity.start(this) }

        setupAgreementText()
    }

    private fun setupAgreementText() {
        val mStrAgreement = getString(R.string.service_agreement)
        val mStrPolicy = getString(R.string.privacy_protect)
        // Both link labels are substituted into the combined sentence, so each label's text occurs
        // in it for the highlight calls below to locate.
        val serviceAgreementTips = getString(R.string.text_service_privacy, mStrAgreement, mStrPolicy)

        val spannableString = SpannableStringBuilder(serviceAgreementTips)

        val agreementSpannable = SpannableHelper.highlightText(spannableString, mStrAgreement, 0, object : ClickableSpan() {

            override fun onClick(widget: View) {
                UrlRouter.open(getString(R.string.service_agreement_url), this@AboutActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isAntiAlias = true
                ds.isUnderlineText = true
                ds.color = resources.getColor(R.color.blu_level2)
            }
        })

        // Takes the first highlight's result as input, so both clickable spans end up on the same
        // text.
        val policySpannable = SpannableHelper.highlightText(agreementSpannable, mStrPolicy, 0, object : ClickableSpan() {
            override fun onClick(widget: View) {
                UrlRouter.open(getString(R.string.privacy_protext_url), this@AboutActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isAntiAlias = true
                ds.isUnderlineText = true
                ds.color = resources.getColor(R.color.blu_level2)
            }
        })

        mTvTerms.text = policySpannable
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links are drawn but
        // never receive clicks.
        mTvTerms.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight keeps the TextView from painting a colored block over a link
        // while it is pressed.
        mTvTerms.highlightColor = resources.getColor(android.R.color.transparent)
    }

    override fun applyMethodProviderTheme() {
        // In night mode the night theme is applied and the base implementation is skipped
        // entirely.
        if (AppEngine.getInstance().isNightMode) {
            this.setTheme(R.style.SNB_Theme_Night)
        } else {
            super.applyMethodProviderTheme()
        }
    }

    /**
     * A single stateless listener with no reference to the activity; a click asks the "bugly"
     * logger for a test crash, and does nothing if that logger is null.
     */
    private object BuglyLogClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            (LogManager.getLogger("bugly") as BuglyLogger?)?.triggerTestCrash()
        }
    }

}
