/*
 * Collects a phone number and country code for password recovery, confirms the number in a dialog,
 * then requests an SMS verification code in the background. On success it opens
 * SmsVerifyCodeCheckActivity with the number and area code. The area code is kept in the tag of
 * mAreaTextView. It starts from string resources and is replaced whenever the country picker
 * returns a result. GetSmsVerifyCodeTask runs only after the user confirms the dialog and shows a
 * progress dialog while it works; on failure it passes the outcome to ErrorHandler.
 */
package com.sollenex.android.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.community.CountryCodeSelectActivity;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.util.ErrorHandler;

import org.json.JSONObject;

public class GetBackPasswordByPhoneNumberActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult matches to recognise a result from the country picker.
	 */
	private static final int COUNTRY_CODE_REQUEST_CODE = 0x1;
	TextView mAreaTextView;
	EditText mPhoneNumberEditText;

	private ProgressDialog mProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the views inflated afterwards pick it up.
		setTheme(R.style.AppThemeLight);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_by_phonenumber);
		ensureUi();
		setTitle("\u627e\u56de\u5bc6\u7801");
	}
	
	@Override
	protected void applyThemeForActionBar() {
	}

	private void ensureUi() {
		mAreaTextView = (TextView) findViewById(R.id.signup_phone_area_dropmenu);
        mPhoneNumberEditText = (EditText) findViewById(R.id.phone_num_edit);
		String defaultAreaCode = getString(R.string.default_area_code);
		String defaultAreaCodeName = getString(R.string.default_area_code_name);
		// The tag holds the bare code used for requests, while the text adds a leading "+" and the
		// name; for example, code "44" and name "UK" show as "+44UK".
		mAreaTextView.setTag(defaultAreaCode);
		mAreaTextView.setText("+" + defaultAreaCode + defaultAreaCodeName);
		mAreaTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(GetBackPasswordByPhoneNumberActivity.this, CountryCodeSelectActivity.class);
				startActivityForResult(intent, COUNTRY_CODE_REQUEST_CODE);
				
			}
		});
		// This second lookup replaces the view found above, so all later reads of
		// mPhoneNumberEditText use signup_phone_num.
		mPhoneNumberEditText = (EditText) findViewById(R.id.signup_phone_num);

		View signupByEmailButton = findViewById(R.id.signup_phone_btn);
		signupByEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty and only shows a toast; no dialog or
				// request follows.
				if (mPhoneNumberEditText.getText().toString().trim().equals("")) {
					Toast.makeText(GetBackPasswordByPhoneNumberActivity.this, getString(R.string.phone_number_cannot_be_empty), Toast.LENGTH_SHORT).show();
				} else {
					String areaCode = "+" + (String)mAreaTextView.getTag();
					String phoneNUm = mPhoneNumberEditText.getText().toString();
					// Ask the user to confirm the number before the SMS code is requested
					AlertDialog dialog = new AlertDialog.Builder(GetBackPasswordByPhoneNumberActivity.this)
							.setTitle(getString(R.string.warn)).setNegativeButton(getString(R.string.cancel), null)
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new GetSmsVerifyCodeTask().execute();
								}
							}).setMessage(getString(R.string.phonenum_confirm) + "\n" + areaCode + " " + phoneNUm).create();
					dialog.show();
				}
			}
		});
		
		// The surrounding area layout opens the same picker, so a tap anywhere on the row works.
		findViewById(R.id.signup_phone_area_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GetBackPasswordByPhoneNumberActivity.this, CountryCodeSelectActivity.class);
				startActivityForResult(intent, COUNTRY_CODE_REQUEST_CODE);
			}
		});
		
		findViewById(R.id.signup_phone_main_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPhoneNumberEditText.requestFocus();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A confirmed pick from the country picker replaces the area code and its label.
		if (requestCode == COUNTRY_CODE_REQUEST_CODE && resultCode == RESULT_OK) {
			// Both extras come from the picker's result intent, which is read only when the result
			// is RESULT_OK for this request code.
			String code = data.getStringExtra("extra_country_code");
			mAreaTextView.setTag(code);
			mAreaTextView.setText("+" + code + data.getStringExtra("extra_country_name"));
		}
	}

	/**
	 * The fields are filled in doInBackground and read in onPostExecute. mReason records any
	 * exception so that onPostExecute can tell a thrown failure from a plain false reply.
	 */
	class GetSmsVerifyCodeTask extends AsyncTask<Void, Void, Boolean> {
		private String phoneNum = null;
		private String areaCode = null;
		private Exception mReason = null;

		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.on_request_sms_code));
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			SnowBallClient xueqiuClient = ((SnowBallApplication) getApplication()).getRequestManager();
			try {
				// An access token is fetched first; the SMS request is sent with it
				JSONObject tokenRequest = xueqiuClient.requestAccessToken(null, null, null);
				// getString throws if the token response lacks access_token; the catch below then
				// records it and the result stays false.
				String tokenString = tokenRequest.getString("access_token");
				SnowBallApplication.setUserAgent(tokenString);
				phoneNum = mPhoneNumberEditText.getText().toString();
				areaCode = (String) mAreaTextView.getTag();
				// The number and area code are read from the views again here, at the time the
				// task runs, and kept for the next screen.
				return xueqiuClient.sendSmsVerifyCode(areaCode,phoneNum,tokenString);

			} catch (Exception e) {
				mReason = e;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			// Failure covers both a thrown exception and a false reply; in the second case mReason
			// is still null when it is handed to ErrorHandler.
			if (mReason == null && isSuccess == true) {
				Intent intent = new Intent();
				intent.putExtra("extra_phone_number", phoneNum);
				intent.putExtra("extra_area_code", areaCode);
				// The constant 5 under extra_intent_which is passed unchanged for the next screen
				// to read.
				intent.putExtra("extra_intent_which", 5);
				intent.setClass(GetBackPasswordByPhoneNumberActivity.this, SmsVerifyCodeCheckActivity.class);
				startActivity(intent);
			} else {
				ErrorHandler.handle(GetBackPasswordByPhoneNumberActivity.this, mReason);
			}
			// The progress dialog is dismissed on both paths, after the next screen is started or
			// the error is handled.
			dismissProgressDialog();
		}
	}

}
