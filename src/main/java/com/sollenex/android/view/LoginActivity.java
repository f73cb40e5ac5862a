/*
 * Signs a user in with an email address and password, then stores the returned session and opens
 * the main screen. Tapping the login button checks that both fields are non-blank and starts
 * LoginTask, which shows a progress dialog, calls the client's email login off the main thread,
 * and back on the main thread either reports the caught exception or passes the JSON to
 * onLoginResponse. That method saves the tokens and the user, broadcasts the login, switches to
 * MainActivity and queues a tracking event.
 */
package com.sollenex.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.NoConnectionError;
import com.sollenex.android.R;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.exception.ApiException;
import com.sollenex.android.model.User;
import com.sollenex.android.model.parser.UserParser;
import com.sollenex.android.util.DeviceUtils;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.TrackingEvent;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    EditText mAccountEditText;
    EditText mPasswordEditText;

    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstance) {
        setTheme(R.style.ActionBarWhiteTheme);
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_login_email);

        // Must run after setContentView, because every findViewById in ensureUi looks up views in
        // that layout.
        ensureUi();

        setTitle("邮箱登录");

    }

    private void ensureUi() {

        mAccountEditText = (EditText) findViewById(R.id.edit_text_account);

        mPasswordEditText = (EditText) findViewById(R.id.edit_text_pass);

        TextView textView = (TextView) findViewById(R.id.btn_get_back);
        textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textView.setText(R.string.get_back_password);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, GetbackPasswordActivity.class);
                startActivity(intent);
            }
        });

        View loginButton = findViewById(R.id.btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The blank checks trim, so whitespace-only input is rejected, but the text
                // actually sent is not trimmed; only the first failing field gets a toast.
                if (mAccountEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.empty_account), Toast.LENGTH_SHORT).show();
                } else if (mPasswordEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
                } else {
                    // A new task is built per tap because an AsyncTask instance can be executed
                    // only once.
                    new LoginTask(LoginActivity.this).execute();
                }
            }
        });

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mAccountEditText, 0);
    }


    class LoginTask extends AsyncTask<Void, Void, JSONObject> {

        final LoginActivity activity;
        /**
         * Holds whatever doInBackground caught; onPostExecute reads it on the main thread to
         * choose between error reporting and the success path.
         */
        private Exception mReason = null;

        LoginTask(LoginActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            activity.showProgressDialog(getString(R.string.message_login_startLogin));
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {

            JSONObject result;

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            // A device id already stored under "device_id" wins; otherwise DeviceUtils supplies
            // one, which is not written back here.
            String deviceId = settings.getString("device_id", DeviceUtils.getDeviceId(activity));
            SnowBallClient request =
                    ((SnowBallApplication) activity.getApplication()).getRequestManager();

            try {
                result = request.loginWithEmail(mAccountEditText.getText().toString().toLowerCase(),
                        mPasswordEditText.getText().toString(), deviceId);
            } catch (Exception e) {
                // Any exception, checked or not, is captured instead of thrown so it can be
                // reported on the main thread; the result is then null.
                result = null;
                mReason = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (mReason != null) {
                // Unexpected runtime failures are rethrown; the known ones are reported below
                if (!(mReason instanceof ApiException || mReason instanceof UnknownHostException
                        || mReason instanceof SocketTimeoutException) && mReason instanceof RuntimeException) {
                    // ApiException, UnknownHostException and SocketTimeoutException fall through
                    // to the reporting below; any other RuntimeException is rethrown, while other
                    // checked exceptions, including Volley errors, continue.
                    throw (RuntimeException) mReason;
                }
                // Order matters: SocketTimeoutException and SocketException are both IOExceptions,
                // so they must be tested before the generic IOException branch; an
                // UnknownHostException, for example, passes the first two tests and gets the
                // "network unavailable" message.
                if (mReason instanceof SocketTimeoutException || mReason instanceof TimeoutError) {
                    Toast.makeText(activity, "请求服务端超时，请重试!", Toast.LENGTH_LONG)
                            .show();
                } else if (mReason instanceof java.net.SocketException) {
                    Toast.makeText(activity, "请求没有响应，请检查网络连接是否正常", Toast.LENGTH_LONG)
                            .show();
                } else if (mReason instanceof IOException || mReason instanceof NoConnectionError) {
                    Toast.makeText(activity, "网络不可用，请检查网络连接是否正常", Toast.LENGTH_LONG)
                            .show();
                } else {
                    ErrorHandler.handle(activity, mReason);
                }

            } else {
                // With no exception and a null result, nothing happens besides closing the dialog.
                if (jsonObject != null) {
                    activity.onLoginResponse(jsonObject);
                }
            }
            activity.dismissProgressDialog();
        }

    }

    final void onLoginResponse(JSONObject result) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String accessToken;
        String expiresIn;
        String refreshToken;
        User user;
        // All four values are read before anything is written, so a missing key aborts without
        // storing a partial session.
        try {
            accessToken = result.getString("access_token");
            expiresIn = result.getString("expires_in");
            refreshToken = result.getString("refresh_token");
            user = new UserParser().parseUser(result.getJSONObject("user"));
        } catch (JSONException e) {
            ErrorHandler.handle(this, e);
            return;
        }

        // Save tokens
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("access_token", accessToken);
        // The server string is multiplied by 60,000; for example "30" is stored as 1800000.
        edit.putLong("expires_in", 1000 * Long.valueOf(expiresIn) * 60);
        edit.putString("refresh_token", refreshToken);
        // Stored in epoch milliseconds, the same unit as the stored expires_in value.
        edit.putLong("get_token_time", System.currentTimeMillis());
        edit.putLong("userid", user.getUserId());
        // commit writes synchronously, so the tokens are persisted before the broadcast and the
        // MainActivity launch that follow.
        edit.commit();
        // Save user
        UserStore.getInstance(getApplicationContext()).saveUser(user);

        // Notify interested parties
        sendBroadcast(new Intent("com.sollenex.android.intent.action.LOGGED_IN"));

        // switch to MainActivity and finish this activity
        Intent mainIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing MainActivity in the task,
        // which includes login screens opened from it.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();

        // finish only schedules the activity's end, so this still runs; the event is queued on the
        // application rather than sent here.
        TrackingEvent event = new TrackingEvent("provider/oauth/token", "logon", getString(R.string.mobile_time_log));
        event.setUserId(SnowBallApplication.getCurrentUserId());
        event.setDeviceInfo(DeviceUtils.getDeviceInfo());
        SnowBallApplication application = (SnowBallApplication) getApplication();
        application.addPendingEvent(event);
    }


    @Override
    protected void applyThemeForActionBar() {
    }

}
