/*
 * Binds the activity's area code and phone number to the account on a background thread. On the UI
 * thread it then either moves the activity to its next step or reports failure. Any exception
 * thrown by the call is handed to ErrorHandler.
 */
package com.sollenex.android.view;

import android.os.AsyncTask;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.util.ErrorHandler;

class BindingPhoneNumberTask extends AsyncTask<Void, Void, Boolean> {
	final SmsVerifyCodeCheckActivity activity;

	private Exception mReason = null;

	BindingPhoneNumberTask(SmsVerifyCodeCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		SnowBallClient rm = ((SnowBallApplication) activity.getApplication())
				.getRequestManager();

		// Stays null when the call throws; onPostExecute treats null the same as false.
		Boolean suc = null;
		try {
			suc = rm.accountClient.bindPhoneNumber(activity.areaCode, activity.phoneNumber);
		} catch (Exception e) {
			mReason = e;
		}

		return suc;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mReason != null) {
			ErrorHandler.handle(activity, mReason);
		} else {
			if (result != null && result) {
				activity.nextStep();
				activity.dismissProgressDialog();
			} else {
				activity.dismissProgressDialog();
				Toast.makeText(activity, R.string.error_request_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
