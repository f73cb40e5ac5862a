/*
 * Sends the typed verification code to the server and records the verdict in fields shared with
 * the activity: checkSuccessed, mCheckFailedReasonTip and waittingCheckTask. The activity starts
 * it each time the input reaches four characters. If the user pressed the next button while it was
 * still running, a passing verdict goes straight on to binding.
 */
package com.sollenex.android.view;

import android.os.AsyncTask;

import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.SBJSONObject;
import com.sollenex.android.util.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

class CheckVerifyCodeTask extends AsyncTask<Void, Void, JSONObject> {
	final SmsVerifyCodeCheckActivity activity;

	private Exception mReason = null;

	CheckVerifyCodeTask(SmsVerifyCodeCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		SnowBallClient rm = ((SnowBallApplication) activity.getApplication())
				.getRequestManager();

		SBJSONObject outputJsonObject = null;
		try {
			String userAgent = null;

			// A user agent is sent only when intentWhich is 1 or 5; every other value sends null.
			if (activity.intentWhich == 1
					|| activity.intentWhich == 5) {
				userAgent = SnowBallApplication.getUserAgent();
			}

			outputJsonObject = rm
					.checkVerifyCode(activity.areaCode, activity.phoneNumber,
							activity.mVerifyCodeEditText.getText().toString()
									.toLowerCase(), userAgent);
		} catch (Exception e) {
			mReason = e;
		}

		return outputJsonObject;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (mReason != null) {
			ErrorHandler.handle(activity, mReason);
		} else {
			// A null reply, or one without a success key, leaves all state unchanged.
			if (result != null && result.has("success")) {
				try {
					if (!result.getBoolean("success")) {
						activity.mCheckFailedReasonTip = result.getString("message");
						activity.checkSuccessed = false;
						activity.waittingCheckTask = false;
						activity.showTipVerifyCodeIsCorrect(false);
						activity.dismissProgressDialog();
					} else {
						// Only the next button sets this flag, so here the user has already asked
						// to proceed and is waiting behind the progress dialog.
						if (activity.waittingCheckTask) {
							activity.bindingPhoneNumber();
							activity.dismissProgressDialog();
						} else {
							activity.mCheckFailedReasonTip = null;
							activity.checkSuccessed = true;
							activity.showTipVerifyCodeIsCorrect(true);
						}
					}
				} catch (JSONException e) {
					ErrorHandler.handle(activity, e);
				}
			}
		}
	}

}
