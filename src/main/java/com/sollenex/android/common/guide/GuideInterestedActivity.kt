/*
 * Runs the onboarding guide as three full-screen fragment steps in one container: a
 * GuideStartFragment, then a GuideStockSearchFragment, then a GuideEndFragment. Each show method
 * adds or reveals its fragment and installs a GuideStepListener whose callbacks move to the next
 * step or leave for MainActivity. Skipping from either of the first two steps stores a skip flag
 * of true, and finishing the last step stores false. A JSON config passed in the intent is parsed
 * once and exposed to the fragments through getGuideConfig.
 */
package com.sollenex.android.common.guide

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.GroupDialogHelper
import com.sollenex.android.common.MainActivity
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.chartsetting.StockPreferences
import com.sollenex.temp.AppBaseActivity

class GuideInterestedActivity : AppBaseActivity() {

    companion object

    /**
     * Note that confirmFragment holds a GuideStockSearchFragment and stockSearchFragment holds a
     * GuideEndFragment.
     */
    private var interestFragment: GuideBaseFragment? = null
    private var confirmFragment: GuideBaseFragment? = null
    private var stockSearchFragment: GuideBaseFragment? = null
    /**
     * Stays null when the extra is missing or empty, or when parsing fails.
     */
    private var mpaasConfig: JsonObject? = null

    fun getGuideConfig(): JsonObject? {
        return mpaasConfig
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_guide_interested)
        showInterestFragment()
        if (intent != null) {
            val config = intent.getStringExtra("extra_mpaas_config")
            if (!TextUtils.isEmpty(config)) {
                try {
                    mpaasConfig = GsonHolder.gson.fromJson(config, JsonObject::class.java)
                } catch (e: Exception) {
                    LogManager.error(e)
                }
            }
        }
        // Both prefs are written on every creation of this activity, including recreation.
        SnowballPrefs.setSplashAdShowTime(this, System.currentTimeMillis())
        SnowballPrefs.setFirstShowInterest(this, false)
    }

    private fun showInterestFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        if (interestFragment == null) {
            interestFragment = GuideStartFragment()
        }
        // The start fragment replaces whatever is in the container. Its listener is installed
        // after the commit, and each call installs a new listener object.
        transaction.replace(R.id.interest_content, interestFragment!!).commit()
        interestFragment?.setStepListener(object : GuideStepListener {
            override fun onNext() {
                showConfirmFragment()
                EventFacade.report(TrackEvent(625, 1))
            }

            override fun onSkip() {
                SnowballPrefs.getEditor().putBoolean("extra_guide_skip", true)
                navigateToMain()
                EventFacade.report(TrackEvent(625, 2))
            }

            override fun onStockSelected(symbol: String) {}

            override fun onDone() {}
        })
        // Event 625 is reported with action 0 when this step is shown, 1 on next and 2 on skip.
        EventFacade.report(TrackEvent(625, 0))
    }

    fun showConfirmFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        if (confirmFragment == null) {
            confirmFragment = GuideStockSearchFragment()
        }
        // On the first visit the step is added over the hidden start fragment. On later calls it
        // is only shown again, so its existing instance keeps its state.
        if (confirmFragment?.isAdded!!) {
            transaction
                .hide(interestFragment!!)
                .show(confirmFragment!!)
                .commit()
        } else {
            transaction
                .hide(interestFragment!!)
                .add(R.id.interest_content, confirmFragment!!)
                .commit()
        }
        confirmFragment!!.setStepListener(object : GuideStepListener {
            override fun onStockSelected(stockCode: String) {
                // The keyboard is hidden before the next step covers this one.
                GroupDialogHelper.hideKeyboard(this@GuideInterestedActivity)
                showStockSearchFragment(stockCode)
                val event = TrackEvent(626, 3)
                event.addProperty("symbol", stockCode)
                EventFacade.report(event)
                StockPreferences.getStockNameStorage().putBoolean("timeline_new_user_add_stock", true)
            }

            override fun onSkip() {
                SnowballPrefs.getEditor().putBoolean("extra_guide_skip", true)
                navigateToMain()
                EventFacade.report(TrackEvent(626, 1))
            }

            override fun onNext() {}

            override fun onDone() {}
        })
        EventFacade.report(TrackEvent(626, 0))
    }

    /**
     * An empty symbol leaves the current step on screen. The symbol goes into the arguments only
     * when the fragment is first created, so later calls reuse that instance with its original
     * symbol.
     */
    fun showStockSearchFragment(stockCode: String) {
        if (TextUtils.isEmpty(stockCode)) return
        val transaction = supportFragmentManager.beginTransaction()
        if (stockSearchFragment == null) {
            stockSearchFragment = GuideEndFragment()
            val arg = Bundle()
            arg.putString("extra_stock_symbol", stockCode)
            stockSearchFragment?.arguments = arg
        }
        if (stockSearchFragment?.isAdded!!) {
            transaction
                .hide(confirmFragment!!)
                .show(stockSearchFragment!!)
                .commit()
        } else {
            transaction
                .hide(confirmFragment!!)
                .add(R.id.interest_content, stockSearchFragment!!)
                .commit()
        }
        // Of these callbacks, only onDone acts; it clears the skip flag and leaves the guide.
        stockSearchFragment!!.setStepListener(object : GuideStepListener {
            override fun onDone() {
                SnowballPrefs.getEditor().putBoolean("extra_guide_skip", false)
                navigateToMain()
            }

            override fun onNext() {

            }

            override fun onStockSelected(symbol: String) {}

            override fun onSkip() {

            }
        })
    }

    /**
     * The transition animation is turned off and this activity finishes, so the guide is not left
     * behind MainActivity.
     */
    fun navigateToMain() {
        val intent = Intent(this@GuideInterestedActivity, MainActivity::class.java)
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }

    /**
     * Each step uses only some of these callbacks and leaves the rest empty.
     */
    interface GuideStepListener {
        fun onNext()
        fun onSkip()
        fun onDone()
        fun onStockSelected(symbol: String)
    }
}
