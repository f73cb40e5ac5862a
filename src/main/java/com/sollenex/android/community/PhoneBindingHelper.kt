/*
 * Runs a caller's action only after the server confirms the account's phone binding.
 * verifyPhoneThen sends users who are not logged in and flagged to login. For others it fetches
 * the verify status for statusAction. A response with "available" starts a Geetest captcha, and
 * its result is posted back and handled again by handleVerifyStatus. Otherwise "verified" decides:
 * 0 runs the action, 1 shows a rebind reminder at most once per configured interval, and 2 shows a
 * dialog that must be dealt with by changing the phone. Network errors are logged and the action
 * runs anyway.
 */
package com.sollenex.android.community

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.geetest.sdk.GT3GeetestUtils
import com.geetest.sdk.GT3ConfigBean
import com.geetest.sdk.GT3ErrorBean
import com.geetest.sdk.GT3Listener
import com.google.gson.JsonObject
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.LoginHelper
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.util.RemoteConfigSync
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.util.JsonFieldReader
import org.json.JSONException
import org.json.JSONObject

/**
 * statusAction is sent with every verify request, both the plain one and the one carrying captcha
 * codes.
 */
class PhoneBindingHelper(action: String = "uc_se_app_status_action") {

  private val statusAction: String

  init {
    this.statusAction = action
  }

  fun verifyPhoneThen(activity: Activity, success: (() -> Unit)) {
    // All four account checks must pass; otherwise login starts and success is not called.
    if (SNBAccountManager.getInstance().hasAccessToken()
        && !SNBAccountManager.getInstance().isAnonymous()
        && !SNBAccountManager.getInstance().needsLogin()
        && SNBAccountManager.getInstance().isLogonUserFlagged()) {
      fetchVerifyStatus(success, activity)
      return
    }
    LoginHelper.login(activity, false)
  }

  private fun fetchVerifyStatus(success: (() -> Unit), activity: Activity) {
    ApiManager.getHttpClient().getVerifyStatus(statusAction, object : ResponseListener<JsonObject> {
      override fun onResponse(response: JsonObject) {
        handleVerifyStatus(response, success, activity)
      }

      // A failed request still runs success, so network errors never block the action.
      override fun onErrorResponse(exception: SNBFClientException) {
        LogManager.error(exception)
        success()
      }
    })
  }

  private fun fetchVerifyStatusWithCode(challenge: String, validate: String, seccode: String, success: (() -> Unit), activity: Activity) {
    ApiManager.getHttpClient().postVerifyWithCode(statusAction, challenge, validate, seccode, object : ResponseListener<JsonObject> {
      override fun onResponse(response: JsonObject) {
        handleVerifyStatus(response, success, activity)
      }

      override fun onErrorResponse(exception: SNBFClientException) {
        LogManager.error(exception)
        success()
      }
    })
  }

  /**
   * The "available" key takes precedence over "verified"; verified values other than 0, 1 or 2 do
   * nothing, and success is not called.
   */
  private fun handleVerifyStatus(response: JsonObject, success: (() -> Unit), activity: Activity) {
    if (response.has("available")) {
      showGeetestVerify(response, success, activity)
    } else {
      when (JsonFieldReader.getInt(response, "verified", 0)) {
        0 -> {
          // verification passed
          success()
        }
        1 -> {
          // verification passed but need rebind a new phone
          showRebindReminder(activity, success)
        }
        2 -> {
          // verify not passed, need change phone
          showChangePhoneDialog(activity)
        }
      }
    }
  }

  /**
   * In the custom flow, startCustomFlow leads to onButtonClick, which hands the server response to
   * the SDK as API1 JSON and calls getGeetest.
   */
  private fun showGeetestVerify(verifyData: JsonObject, success: (() -> Unit), activity: Activity) {
    val gt3GeetestUtils = GT3GeetestUtils(activity)
    val builder = GT3ConfigBean()
    builder.setPattern(1)
    builder.setCanceledOnTouchOutside(false)
    builder.setLang(null as String?)
    builder.setTimeout(9000)
    builder.setWebviewTimeout(6000)
    builder.setListener(PhoneBindingHelper.GeetestCallback(builder, this, gt3GeetestUtils, success, activity, verifyData))
    gt3GeetestUtils.init(builder)
    gt3GeetestUtils.startCustomFlow()
  }

  /**
   * Neither button calls success, so the action does not run from here.
   */
  private fun showChangePhoneDialog(activity: Activity) {
    MaterialDialog.Builder(activity)
        .title("更换绑定国内手机号")
        .content("根据国家关于帐号实名制法规要求，请更换绑定国内手机号")
        .cancelable(false)
        .negativeText(R.string.cancel)
        .positiveText("去更换")
        .onPositive(PhoneBindingHelper.BindPhoneClickListener(activity))
        .show()
  }

  /**
   * The timestamp is stored as soon as the dialog is shown, whichever button is chosen; the
   * positive button runs success, and the negative one opens the binding screen without it.
   */
  private fun showRebindReminder(activity: Activity, success: (() -> Unit)) {
    if (shouldShowRebindReminder()) {
      MaterialDialog.Builder(activity)
          .title("更换绑定国内手机号")
          .content("根据国家相关法规要求，为避免影响后续功能使用，请尽快更换绑定国内手机号")
          .cancelable(false)
          .negativeText("去更换")
          .positiveText("暂不更换")
          .onPositive(PhoneBindingHelper.DismissThenInvokeListener(success))
          .onNegative(PhoneBindingHelper.ChangePhoneClickListener(activity))
          .show()
      PreferenceHelper.putLong("key_oversea_bind_phone_alert_last_show_ts", System.currentTimeMillis())
    } else {
      success()
    }
  }

  private fun shouldShowRebindReminder(): Boolean {
    val lastShowAlertTs = PreferenceHelper.getLong("key_oversea_bind_phone_alert_last_show_ts", 0L)
    // With 7 days configured, the interval is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; a stored 0
    // means never shown, so the reminder is due.
    val intervalMs = RemoteConfigSync.getInstance().getOverseaBindPhoneDays() * 24 * 60 * 60 * 1000L
    return (lastShowAlertTs == 0L) || (System.currentTimeMillis() - lastShowAlertTs > intervalMs)
  }

  /**
   * Used by the change-phone dialog's positive button.
   */
  private class BindPhoneClickListener(private val activity: Activity) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, action: DialogAction) {
      activity.startActivity(Intent(activity, BindingPhoneNumActivity::class.java))
      dialog.dismiss()
    }
  }

  /**
   * Dismisses before running success, so the action starts with the dialog closed.
   */
  private class DismissThenInvokeListener(private val success: (() -> Unit)) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, action: DialogAction) {
      dialog.dismiss()
      success()
    }
  }

  /**
   * Bridges Geetest SDK callbacks back to this helper; only onFailed, onButtonClick and
   * onDialogResult act.
   */
  class GeetestCallback(private val config: GT3ConfigBean,
                        private val helper: PhoneBindingHelper,
                        private val utils: GT3GeetestUtils,
                        private val success: (() -> Unit),
                        private val activity: Activity,
                        private val verifyData: JsonObject) : GT3Listener() {
    /**
     * On failure the dialog closes and success is not called.
     */
    override fun onFailed(gt3ErrorBean: GT3ErrorBean) {
      utils.dismissGeetestDialog()
    }

    override fun onButtonClick() {
      // If the conversion fails, null is passed to setApi1Json.
      var json: JSONObject? = null
      try {
        json = JSONObject(verifyData.toString())
      } catch (e: Exception) {
        LogManager.error(e)
      }
      config.setApi1Json(json)
      utils.getGeetest()
    }

    override fun onDialogReady(s: String) {}

    override fun onReceiveCaptchaCode(i: Int) {}

    override fun onStatistics(s: String) {}

    override fun onClosed(i: Int) {}

    override fun onSuccess(s: String) {}

    /**
     * A missing field makes get throw JSONException, which is logged, and the dialog is then left
     * open.
     */
    override fun onDialogResult(result: String) {
      if (TextUtils.isEmpty(result)) {
        return
      }
      try {
        val jsonObject = JSONObject(result)
        val geeTestChallenge = jsonObject.get("geetest_challenge").toString()
        val geeTestValidate = jsonObject.get("geetest_validate").toString()
        val geeTestSeccode = jsonObject.get("geetest_seccode").toString()
        utils.dismissGeetestDialog()
        // The codes are posted back only when all three are non-empty; the reply goes through
        // handleVerifyStatus again, which may start another captcha.
        if (!TextUtils.isEmpty(geeTestChallenge)
            && !TextUtils.isEmpty(geeTestValidate)
            && !TextUtils.isEmpty(geeTestSeccode)) {
          helper.fetchVerifyStatusWithCode(geeTestChallenge, geeTestValidate, geeTestSeccode, success, activity)
        }
      } catch (e: JSONException) {
        LogManager.error(e)
      }
    }
  }

  /**
   * Used by the rebind reminder's negative button; it opens the same screen as
   * BindPhoneClickListener.
   */
  private class ChangePhoneClickListener(private val activity: Activity) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, action: DialogAction) {
      activity.startActivity(Intent(activity, BindingPhoneNumActivity::class.java))
      dialog.dismiss()
    }
  }

  companion object {
  }
}
