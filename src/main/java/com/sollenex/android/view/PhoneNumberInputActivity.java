/*
 * Collects a phone number and country calling code, has the user confirm it in a dialog, then
 * checks the number with the server and requests an SMS verification code on a background task
 * before opening SmsVerifyCodeCheckActivity. The mode read from the launching intent steers the
 * flow. In phone-register mode the screen fetches an access token at start, shows QQ and Sina
 * login buttons, and closes itself when a registration-success broadcast arrives. In
 * password-update mode it skips the check for whether the number is already used. The selected
 * code is kept in the area TextView's tag, and both tasks share the accessToken field.
 */
package com.sollenex.android.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.community.CountryCodeSelectActivity;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.exception.ApiException;
import com.sollenex.android.util.ErrorHandler;

import org.json.JSONObject;

public class PhoneNumberInputActivity extends OAuthLoginOrRegistActivity {

	/**
	 * onActivityResult matches this request code to recognise the country picker's reply.
	 */
	private static final int COUNTRY_CODE_REQUEST_CODE = 1;
	
	/**
	 * The two country keys are read from the picker's result intent, while EXTRA_INTENT_WHICH is
	 * read from the launching intent.
	 */
	public static final String EXTRA_COUNTRY_CODE = "extra_country_code";
	public static final String EXTRA_COUNTRY_NAME = "extra_country_name";
	public static final String EXTRA_INTENT_WHICH = "extra_intent_which";
	
	private ProgressDialog mProgressDialog;
	
	TextView mAreaTextView;
	EditText mPhoneNumberEditText;

	/**
	 * Runs the check-then-send sequence off the UI thread; any failure is stored in mReason
	 * instead of being thrown, so onPostExecute can choose between error handling and navigation.
	 */
	class GetSmsVerifyCodeTask extends AsyncTask<Void, Void, Boolean> {

		private String phoneNum = null;
		private String  areaCode = null;
		private Exception mReason = null;
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.ui_get_verify_code_loading));
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			SnowBallClient client = ((SnowBallApplication) getApplication()).getRequestManager();
			boolean success = false;
			try {
				
				// If the start-up token task has not stored a token yet, one is fetched here so
				// the register flow can continue; other modes use whatever accessToken holds,
				// which may be null.
				if (intentWhich==INTENT_PHONE_REGISTER&&accessToken==null) {
					JSONObject response = client.requestAccessToken(null, null, null);
					accessToken = response.getString("access_token");
				}
				
				phoneNum = mPhoneNumberEditText.getText().toString();
				
				// The tag holds the bare code without the "+" shown in the text, for example tag
				// "86" while the text reads "+86  name".
				areaCode = (String) mAreaTextView.getTag();
				
				if (intentWhich!=INTENT_UPDATE_PASSWORD_BY_PHONE_NUMBER) {   //如果是修改密码，就不检查手机号是否已被使用
					JSONObject response = client.checkPhoneNumber(areaCode, phoneNum, accessToken);
					
					// A false success flag becomes an ApiException carrying the server's message,
					// which lands in the catch below, so no SMS is sent.
					if (!response.getBoolean("success")) {						
						throw new ApiException(response.getString("message"));
					}
				}
				
				success = client.sendSmsVerifyCode(areaCode, phoneNum, accessToken);
			} catch (Exception e) {
				mReason = e;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Either a caught exception or a false result from sendSmsVerifyCode counts as failure
			// here.
			if (mReason != null || !result) {
				ErrorHandler.handle(
						PhoneNumberInputActivity.this, mReason);

			} else {
				// Passes the number, code and mode on so the verification screen continues the
				// same flow.
				Intent intent = new Intent();
				intent.putExtra("extra_phone_number", phoneNum);
				intent.putExtra("extra_area_code", areaCode);
				intent.putExtra("extra_intent_which", intentWhich);
				
				intent.setClass(PhoneNumberInputActivity.this, SmsVerifyCodeCheckActivity.class);
				startActivity(intent);
			}

			// Runs on both branches, after the next screen has been started.
			dismissProgressDialog();

		}

	}
	
	/**
	 * Started at creation in register mode so the token is normally ready before the user taps
	 * next; the token is also set as the user agent.
	 */
	private class RequestAccessTokenTask
	    extends AsyncTask<Void, Void, Void> {

		private Exception mReason = null;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				SnowBallClient client = ((SnowBallApplication) getApplication()).getRequestManager();
				JSONObject response = client.requestAccessToken(null, null, null);
				
				accessToken = response.getString("access_token");
				
				SnowBallApplication.setUserAgent(accessToken);
				
			} catch (Exception e) {
				mReason = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mReason != null) {
				ErrorHandler.handle(PhoneNumberInputActivity.this, mReason);
			}			

		}

	}
	
	private RequestAccessTokenTask  requestAccessTokenTask = null;
	String accessToken = null;
	
	public static final int INTENT_NORMAL_BINDING_PHONE = -1;  //正常绑定手机号
    public static final int INTENT_PHONE_REGISTER = 1;  //从手机注册入口进入
    public static final int INTENT_FIRST_BINDING_PHONE = 2;
	public static final int INTENT_BINDING_PHONE_FROM_SETTING = 3;
	public static final int INTENT_BINDING_PHONE_FROM_RECOMMEND = 4;  //从推荐好友界面绑定手机
	public static final int INTENT_UPDATE_PASSWORD_BY_PHONE_NUMBER = 5; //用手机号修改密码
	
	/**
	 * Defaults to normal binding; onCreate then overwrites it from the intent, using the same
	 * default of -1.
	 */
	int intentWhich = INTENT_NORMAL_BINDING_PHONE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The theme has to be set before super.onCreate and setContentView for it to apply to this
		// window.
		setTheme(R.style.StandardAppTheme);
		
		super.onCreate(savedInstanceState);
		
		setTitle("输入手机号");
		setContentView(R.layout.activity_phone_number_input);
		
		Intent intent = getIntent();
		
		// -1 equals INTENT_NORMAL_BINDING_PHONE, so a missing extra gives the normal binding flow.
		intentWhich = intent.getIntExtra(PhoneNumberInputActivity.EXTRA_INTENT_WHICH, -1);
		
		// Called after intentWhich is set, because ensureUi shows the third-party login buttons
		// only in register mode.
		ensureUi();
		
		if(intentWhich==INTENT_PHONE_REGISTER){
			requestAccessTokenTask = new RequestAccessTokenTask();
			requestAccessTokenTask.execute();
		}
		
		if (intentWhich==INTENT_PHONE_REGISTER) {   //如果是从手机注册入口进入
	      	   registerSuccessBr = new BroadcastReceiver() {
					
					@Override
					public void onReceive(Context context, Intent intent) {
						// Unregisters itself and clears the field, so onDestroy does not try to
						// unregister it a second time.
						unregisterReceiver(this);
						registerSuccessBr = null;
						
						finish();
					}
				};
				registerReceiver(registerSuccessBr, new IntentFilter("action_regist_successed"));  //监听注册成功的广播
				
				findViewById(R.id.activity_phone_number_input_other_login_wayes).setVisibility(View.VISIBLE);
	      }
	}
	
	@Override
	protected void applyThemeForActionBar() {
		
	}

	private void ensureUi() {
		mAreaTextView = (TextView) findViewById(R.id.activity_phone_number_input_country_code_textview);
		mPhoneNumberEditText = (EditText) findViewById(R.id.activity_phone_number_input_edittext);
		
		String code = getString(R.string.default_country_code);
		String name = getString(R.string.default_country_name);
		
		// The tag keeps the bare code used for API calls; the text adds "+" and the country name
		// for display.
		mAreaTextView.setTag(code);
		mAreaTextView.setText("+" + code + "  " + name);
		
		findViewById(R.id.activity_phone_number_input_next_step).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The agreement checkbox must be ticked before anything is sent; otherwise a toast
				// is shown and the click does nothing more.
				if (!((CheckBox)findViewById(R.id.activity_phone_number_input_agree)).isChecked()) {
					Toast.makeText(PhoneNumberInputActivity.this, getString(R.string.alert_agree_first), Toast.LENGTH_SHORT).show();
					return;
				}
				
				String code = "+" + (String) mAreaTextView.getTag();
				String phone = mPhoneNumberEditText.getText().toString();
				
				// The SMS is requested only after the user confirms the number in this dialog; the
				// negative button just closes it.
				new AlertDialog.Builder(PhoneNumberInputActivity.this)
					.setTitle(getString(R.string.alert_dialog_send_sms_title))
					.setNegativeButton(getString(R.string.no), null)
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new GetSmsVerifyCodeTask().execute();
						}
					})
					.setMessage(getString(R.string.sms_alert_message_title) + "\n" + code + " " + phone)
					.create()
					.show();
				
			}
		});
		
		findViewById(R.id.activity_phone_number_input_view_agreement).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				intent.setClass(PhoneNumberInputActivity.this, com.sollenex.android.common.WebViewActivity.class);
				intent.putExtra("extra_url_path", getString(R.string.agreement_url));
				
				startActivity(intent);
			}
		});
		
		if(intentWhich==INTENT_PHONE_REGISTER){
			View mLoginWithSinaButton = findViewById(R.id.activity_phone_number_input_login_with_sina_btn);
			mLoginWithSinaButton.setVisibility(View.VISIBLE);
			
			mLoginWithSinaButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mSsoHandler.authorize(new AuthDialogListener());
				}
			});
			
			View mLoginWithQQButton = findViewById(R.id.activity_phone_number_input_login_with_qq_btn);
			mLoginWithQQButton.setVisibility(View.VISIBLE);
			
			mLoginWithQQButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Uses the QQ SDK login when the QQ app is installed; otherwise it opens the
					// in-app auth view with OAuth parameters.
					if (isInstalledQQ()) {
						mTencent.login(PhoneNumberInputActivity.this, "all", new QQSSOIUiListener());	
					} else {
						Intent intent = new Intent(PhoneNumberInputActivity.this, SBTAuthView.class);
						intent.putExtra("client_id", "YOUR_QQ_APP_ID");
						intent.putExtra("scope", "get_user_info,add_share");
						intent.putExtra("target", "_self");
						intent.putExtra("callback", "tencentauth://auth.qq.com");
						startActivity(intent);
					}
					
				}
			});
		}
		
		// Opens the country picker; its reply arrives in onActivityResult under
		// COUNTRY_CODE_REQUEST_CODE.
		findViewById(R.id.activity_phone_number_input_country_code_view).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PhoneNumberInputActivity.this, CountryCodeSelectActivity.class);
				startActivityForResult(intent, COUNTRY_CODE_REQUEST_CODE);
			}
		});
		
		// Tapping anywhere on the layout moves focus to the phone field.
		findViewById(R.id.activity_phone_number_input_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPhoneNumberEditText.requestFocus();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// If the picker returns any result other than RESULT_OK, the current code and label stay
		// unchanged.
		if (requestCode == COUNTRY_CODE_REQUEST_CODE && resultCode == RESULT_OK) {
			String code = data.getStringExtra(EXTRA_COUNTRY_CODE);
			String name = data.getStringExtra(EXTRA_COUNTRY_NAME);
			
			mAreaTextView.setTag(code);
			mAreaTextView.setText("+" + code + "  " + name);
		}
	}

	@Override
	protected void onDestroy() {
		
		// registerSuccessBr is non-null only while it is still registered, because onReceive nulls
		// it after unregistering, so this avoids unregistering it twice.
		if(intentWhich==INTENT_PHONE_REGISTER&&registerSuccessBr!=null)
			unregisterReceiver(registerSuccessBr);
		
		super.onDestroy();
	}
	
	private BroadcastReceiver registerSuccessBr = null;
}
