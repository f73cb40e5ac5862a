/*
 * Lets the user request a password reset by email. A trimmed, non-empty address is sent through
 * requestPasswordReset on a background task while a progress view is visible, and the reply is
 * shown in an alert. A null reply means the call threw, and the stored exception goes to
 * ErrorHandler; otherwise the reply's code and msg decide the message.
 */
package com.sollenex.android.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.util.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetbackPasswordActivity extends BaseActivity {
	
	
	@Override
	protected void applyThemeForActionBar() {
	}
			

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getback_password);
		setTitle("\u627e\u56de\u5bc6\u7801");

		findViewById(R.id.getback_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String email = ((EditText) findViewById(R.id.getback_email)).getText().toString().trim();
				// An address that is empty after trimming does nothing and shows no message.
				if (!email.equals("")) {
					final View progressView = findViewById(R.id.signup_progress);
					AsyncTask<Integer, Void, JSONObject> asyncTask = new AsyncTask<Integer, Void, JSONObject>() {
						private Exception mReason = null;

						@Override
						protected JSONObject doInBackground(Integer... params) {
							SnowBallClient xueqiuClient = ((SnowBallApplication) getApplication()).getRequestManager();
							JSONObject result = null;
							try {
								result = xueqiuClient.requestPasswordReset(email);
							} catch (Exception e) {
								mReason = e;
							}

							// Stays null when the request threw, which onPostExecute uses as the
							// failure signal.
							return result;
						}

						@Override
						protected void onPostExecute(JSONObject resultJson) {
							progressView.setVisibility(View.INVISIBLE);
							if (resultJson == null) {
								ErrorHandler.handle(GetbackPasswordActivity.this, mReason);
							} else {
								String code = "";
								String descriptionString = "";
								// If code is read but msg is missing, code keeps its value and the
								// message stays "", so a "0" reply still shows the local text.
								try {
									code = resultJson.getString("code");
									descriptionString = resultJson.getString("msg");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								
								// Code "0" means the request was accepted; otherwise the server's message is shown
								if (code.equals("0")) {
									descriptionString = getString(R.string.getback_password_request_sent);
								}
								AlertDialog dialog = new AlertDialog.Builder(GetbackPasswordActivity.this).setTitle(getString(R.string.warn)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).setMessage(descriptionString).create();
								dialog.show();
							}
						}
					};
					asyncTask.execute();
					// Shown right after the task is queued; onPostExecute hides it on both
					// outcomes.
					progressView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
