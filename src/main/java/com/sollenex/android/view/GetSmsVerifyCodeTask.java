/*
 * Asks the server to send a new SMS verification code and shows a progress dialog while the
 * request runs. On success it restarts the activity's resend countdown.
 */
package com.sollenex.android.view;

import android.os.AsyncTask;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.util.ErrorHandler;

class GetSmsVerifyCodeTask extends AsyncTask<Void, Void, Boolean> {
	final SmsVerifyCodeCheckActivity activity;

	private String fullPhoneNum = null;
	private Exception mReason = null;

	GetSmsVerifyCodeTask(SmsVerifyCodeCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.showProgressDialog(activity.getString(R.string.string_doing_wait));
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		SnowBallClient rm = ((SnowBallApplication) activity.getApplication())
				.getRequestManager();

		// Starts as false, so a thrown exception also returns false rather than null, and unboxing
		// in onPostExecute cannot fail.
		Boolean suc = false;
		try {

			suc = rm.sendSmsVerifyCode(activity.areaCode, activity.phoneNumber,
					SnowBallApplication.getUserAgent());
		} catch (Exception e) {
			mReason = e;
		}

		return suc;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mReason != null || !result) {
			ErrorHandler.handle(activity, mReason);
		} else {
			activity.startResendCountDown();
		}
		
		// Runs on every outcome, closing the dialog opened in onPreExecute.
		activity.dismissProgressDialog();
	}

}
