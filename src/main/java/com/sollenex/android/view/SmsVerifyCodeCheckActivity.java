/*
 * Lets the user enter the four-character SMS code for the phone number passed in the launching
 * intent, checks it as it is typed, then opens a follow-up screen chosen by the extra_intent_which
 * value. The package-private fields are state shared with CheckVerifyCodeTask,
 * BindingPhoneNumberTask and GetSmsVerifyCodeTask: the tasks read the number and write back the
 * check result. Typing a fourth character starts a check. The next button then proceeds, shows why
 * the last check failed, or waits for a running check. A clickable tip re-sends the code once a
 * 60-second countdown ends.
 */
package com.sollenex.android.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;

import org.json.JSONObject;

public class SmsVerifyCodeCheckActivity extends BaseActivity {
	public static final String EXTRA_PHONE_NUMBER = "extra_phone_number";
	public static final String EXTRA_AREA_CODE = "extra_area_code";

	String phoneNumber = null;
	String areaCode = null;
	EditText mVerifyCodeEditText;
	/**
	 * Holds the latest check so that a newer one can cancel it; a cancelled AsyncTask never
	 * reaches onPostExecute, so only the last check updates state.
	 */
	AsyncTask<Void, Void, JSONObject> mCheckVerifyCodeTask = null;
	boolean checkSuccessed = false;
	String mCheckFailedReasonTip = null;
	/**
	 * Set when next is pressed while a check is still running; it tells CheckVerifyCodeTask to
	 * bind as soon as the code passes.
	 */
	boolean waittingCheckTask = false;
	int intentWhich = -1;
	Handler countDownHandler = null;
	int countDownSecond = 0;
	boolean registerSuccessBrRegistered = false;

	@Override
	protected void applyThemeForActionBar() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Snowball_Light);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_number_sms_verify_code_check);

		setTitle("验证手机号");

		phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
		areaCode = getIntent().getStringExtra(EXTRA_AREA_CODE);
		intentWhich = getIntent().getIntExtra(
				"extra_intent_which", -1);
		ensureUi();

		// Only flow 1 listens for the registration-success broadcast, which closes this screen.
		if (intentWhich == 1) {
			registerReceiver(registerSuccessBr, new IntentFilter(
					"action_regist_successed"));
			registerSuccessBrRegistered = true;
		}
	}

	private ProgressDialog mProgressDialog;

	private BroadcastReceiver registerSuccessBr = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters itself and clears the flag so onDestroy does not unregister a second
			// time, which would throw.
			unregisterReceiver(this);
			registerSuccessBrRegistered = false;
			finish();
		}
	};

	@SuppressWarnings("deprecation")
	private void ensureUi() {
		TextView textViewPhoneNumber = (TextView) this
				.findViewById(R.id.text_view_verify_code_phone_number);
		String phoneNumShowTextViewString = getString(
				R.string.already_send_verify_code_to, phoneNumber);
		textViewPhoneNumber.setText(phoneNumShowTextViewString);

		mVerifyCodeEditText = (EditText) findViewById(R.id.edittextVerifyCodeSmsCheckActivity);
		mVerifyCodeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Exactly four characters triggers a check; any other length removes the
				// check-mark drawable.
				if (s.length() == 4) {
					if (mCheckVerifyCodeTask != null
							&& mCheckVerifyCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
						mCheckVerifyCodeTask.cancel(true);
					}
					mCheckVerifyCodeTask = new CheckVerifyCodeTask(
							SmsVerifyCodeCheckActivity.this);
					mCheckVerifyCodeTask.execute();
				} else {
					mVerifyCodeEditText
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}
		});

		View nextButton = findViewById(R.id.buttonNextStepSmsCheckActivity);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A check that has already passed goes straight to binding, without checking the
				// code again.
				if (checkSuccessed) {
					bindingPhoneNumber();
					showProgressDialog(getString(R.string.string_doing_wait));
				} else {
					if (mVerifyCodeEditText.getText().length() != 4) {
						Toast.makeText(SmsVerifyCodeCheckActivity.this,
								"请输入4位数验证码", Toast.LENGTH_SHORT).show();
						return;
					}

					// After a failed check the server's message is shown; a new check starts only
					// when the text changes back to four characters.
					if (mCheckFailedReasonTip != null) {
						Toast.makeText(SmsVerifyCodeCheckActivity.this,
								mCheckFailedReasonTip, Toast.LENGTH_SHORT)
								.show();
					} else {
						// With no verdict yet, the only way forward is to wait on a running check;
						// if no check is running, the press does nothing.
						if (mCheckVerifyCodeTask != null
								&& mCheckVerifyCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
							waittingCheckTask = true;
							showProgressDialog(getString(R.string.string_doing_wait));
						}
						return;
					}
				}
			}
		});

		TextView tipTextView = (TextView) findViewById(R.id.textViewTipSmsCheckActivity);
		tipTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new GetSmsVerifyCodeTask(SmsVerifyCodeCheckActivity.this)
						.execute();
			}
		});
		startResendCountDown();
	}

	final void startResendCountDown() {
		// The tip stays disabled while counting, so it cannot be clicked to start a second
		// runnable chain against the same countDownSecond.
		countDownSecond = 60;

		if (countDownHandler == null) {
			countDownHandler = new Handler();
		}

		final TextView view = (TextView) findViewById(R.id.textViewTipSmsCheckActivity);
		view.setEnabled(false);
		view.setTextColor(getResources().getColor(R.color.textColorDisableHint));

		Runnable countDownRunnable = new Runnable() {

			@Override
			public void run() {
				// Each tick is one second. Starting from 60 the text reads 59, 58 and so on; the
				// 60th tick reaches zero, re-enables the tip and stops reposting.
				countDownSecond--;
				if (countDownSecond == 0) {
					view.setText(getString(R.string.string_start_sms_timer));
					view.setEnabled(true);
					view.setTextColor(getResources().getColor(
							R.color.textColorHighlight));
				} else {
					view.setText(getString(R.string.string_wait_s_sec_to_resend,
							countDownSecond)
							+ getString(R.string.string_start_sms_timer));
					countDownHandler.postDelayed(this, 1000);
				}
			}
		};

		countDownHandler.postDelayed(countDownRunnable, 1000);

		// Shows the full 60 at once, one second before the first tick.
		view.setText(getString(R.string.string_wait_s_sec_to_resend,
				countDownSecond) + getString(R.string.string_start_sms_timer));
	}

	final void bindingPhoneNumber() {
		// Flows 1 and 5 skip the server bind and go straight to nextStep. Other flows bind first,
		// and BindingPhoneNumberTask calls nextStep on success.
		if (intentWhich == 1
				|| intentWhich == 5) {
			nextStep();
		} else {
			new BindingPhoneNumberTask(this).execute();
		}
	}

	final void nextStep() {
		// Flow 1 opens CompleteUserInfoActivity, flow 5 opens UpdatePasswordActivity, and any
		// other value opens UploadContactsConfirmActivity; each intent carries the phone number
		// and area code.
		if (intentWhich == 1) {
			Intent intent = new Intent();
			intent.setClass(this, com.sollenex.android.common.account.CompleteUserInfoActivity.class);
			intent.putExtra("extra_phone_number",
					phoneNumber);
			intent.putExtra("extra_area_code",
					areaCode);
			intent.putExtra("extra_register_by",
					"phone");
			startActivity(intent);
		} else if (intentWhich == 5) {
			Intent intent = new Intent();
			intent.setClass(this, UpdatePasswordActivity.class);
			intent.putExtra("extra_update_by",
					2);
			intent.putExtra(
					"extra_intent_which",
					intentWhich);
			intent.putExtra("extra_phone_number",
					phoneNumber);
			intent.putExtra("extra_area_code", areaCode);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, UploadContactsConfirmActivity.class);
			intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
			intent.putExtra(EXTRA_AREA_CODE, areaCode);
			intent.putExtra(
					"extra_intent_which",
					intentWhich);
			startActivity(intent);
		}

	}

	final void showTipVerifyCodeIsCorrect(boolean isCorrect) {
		if (isCorrect) {
			mVerifyCodeEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.check_correct, 0);
		} else {
			mVerifyCodeEditText
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	@Override
	protected void onDestroy() {
		if (registerSuccessBrRegistered) {
			unregisterReceiver(registerSuccessBr);
			registerSuccessBrRegistered = false;
		}
		if (countDownHandler != null) {
			// Drops any pending countdown tick so it cannot touch views after the activity is
			// destroyed.
			countDownHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
