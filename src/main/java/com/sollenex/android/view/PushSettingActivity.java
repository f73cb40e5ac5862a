/*
 * Preference screen for push notification settings. Every change goes to the server before it is
 * shown. Each listener vetoes the immediate change and hands it to changePushSetting. That method
 * sends a setting name and a value in an AsyncTask while a progress dialog is up. Only after the
 * server returns true does it apply the value to the preference, update the push flag or restart
 * the receiver for the silence period. The silence period is sent as separate start-hour and
 * end-hour settings.
 */
package com.sollenex.android.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zalrino.message.client.MessengerService;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.preferences.ReceivePeriodPreference;
import com.sollenex.android.util.ErrorHandler;

public class PushSettingActivity extends SherlockPreferenceActivity {
    private static final int DIALOG_PROGRESS_REQUESTING = 100;

    private CheckBoxPreference pushIsOpen = null;
    private CheckBoxPreference pushComment = null;
    private CheckBoxPreference pushMettionMe = null;
    private CheckBoxPreference pushNewFans = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme mode 2 picks the dark variant; setTheme is called before super.onCreate so that
        // the theme is in effect when the views are built.
        if (((SnowBallApplication) getApplication()).getThemeMode() == 2) {
            setTheme(R.style.ActionBarSherlockDarkPush);
        } else {
            setTheme(R.style.ActionBarSherlockPush);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("推送详细设置");

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.push_settings);

        pushIsOpen = (CheckBoxPreference) findPreference(getString(R.string.key_push_is_open));
        pushComment = (CheckBoxPreference) findPreference(getString(R.string.key_push_comment));
        pushMettionMe = (CheckBoxPreference) findPreference(getString(R.string.key_push_mention));
        pushNewFans = (CheckBoxPreference) findPreference(getString(R.string.key_push_new_follow));

        ReceivePeriodPreference receiveSilencePreference = (ReceivePeriodPreference) findPreference(getString(R.string.key_receive_silence_period));
        setPushPreferenceValueChangeListener(receiveSilencePreference);

        setPushPreferenceValueChangeListener(pushIsOpen);
        setPushPreferenceValueChangeListener(pushComment);
        setPushPreferenceValueChangeListener(pushMettionMe);
        setPushPreferenceValueChangeListener(pushNewFans);
    }

    /**
     * 设置Preference的值改变监听器
     */
    private void setPushPreferenceValueChangeListener(Preference preference) {
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                changePushSetting(preference, String.valueOf(newValue));
                // Returning false stops Android from storing the new value now; onPostExecute
                // applies it only after the server accepts it.
                return false;
            }

        });
    }

    /**
     * Builds the server request from the preference key. It shows a progress dialog and reports
     * either the applied value or an error once the task finishes.
     */
    final void changePushSetting(final Preference preference, final String newValue) {

        final String key = preference.getKey();
        String settingName = null;

        // Maps each checkbox key to its server setting name; keys that match no branch leave
        // settingName null.
        if (key.equals(getString(R.string.key_push_is_open))) {
        	// 是否开启推送
            settingName = getString(R.string.push_setting_is_opent);
        } else if (key.equals(getString(R.string.key_push_comment))) {
        	// 是否开启评论提醒
            settingName = getString(R.string.push_setting_comment);
        } else if (key.equals(getString(R.string.key_push_mention))) {
        	// 是否开启提到我提醒
            settingName = getString(R.string.push_setting_mention);
        } else if (key.equals(getString(R.string.key_push_new_follow))) {
        	// 是否开启新关注的用户提醒
            settingName = getString(R.string.push_setting_new_follow);
        }

        // params[0] holds the setting names and params[1] the values in the same order. An
        // exception is kept in mReason and turned into a null result, so onPostExecute treats both
        // null and false as failure.
        AsyncTask<String[], Void, Boolean> task = new AsyncTask<String[], Void, Boolean>() {
            private Exception mReason = null;

            @Override
            protected Boolean doInBackground(String[]... params) {
                SnowBallClient client = ((SnowBallApplication) getApplication()).getRequestManager();
                try {
                    return client.updatePushSetting(params[0], params[1]);
                } catch (Exception e) {
                    mReason = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissDialog(DIALOG_PROGRESS_REQUESTING);

                if (result != null && result.booleanValue()) {
                    // The value is set by hand because the change listener refused it; preferences
                    // of other types are left unchanged.
                    if (preference instanceof CheckBoxPreference) {
                        ((CheckBoxPreference) preference).setChecked(Boolean.valueOf(newValue));
                    } else if (preference instanceof ListPreference) {
                        ((ListPreference) preference).setValue(newValue);
                    } else if (preference instanceof ReceivePeriodPreference) {
                        ((ReceivePeriodPreference) preference).setPeriod(newValue);
                    }

                    if (key.equals(getString(R.string.key_push_is_open))) {
                        // Only the master switch updates the shared pushEnabled flag.
                        MessengerService.pushEnabled = Boolean.valueOf(newValue);
                    }
                    // A new silence period takes effect by stopping the receiver service and
                    // starting it again.
                    if (key.equals(getString(R.string.key_receive_silence_period))) {
                        stopMessageRecieverService();
                        startMessageRecieverService();
                    }
                } else {
                    ErrorHandler.handle(PushSettingActivity.this, mReason);
                }
            }

        };

        // The dialog is shown before the task starts, so the dismissDialog in onPostExecute has a
        // dialog to close.
        showDialog(DIALOG_PROGRESS_REQUESTING);
        // The period arrives as "start,end"; for example "22,8" becomes start hour "22" and end
        // hour "8", sent under the two hour setting names.
        if (key.equals(getString(R.string.key_receive_silence_period))) {
            String receiveSilencePeriodValue = String.valueOf(newValue);
            String[] receivePeriodStrs = receiveSilencePeriodValue.split(",");
            task.execute(new String[][] {
                    new String[] { getString(R.string.push_setting_start_hour), getString(R.string.push_setting_end_hour) },
                    new String[] { receivePeriodStrs[0], receivePeriodStrs[1] } });
        } else if (preference instanceof ListPreference) {
            task.execute(new String[][] { new String[] { settingName }, new String[] { newValue } });
        } else {
            // Checkbox values become "1" for "true" and "0" for anything else.
            task.execute(new String[][] { new String[] { settingName },
                    new String[] { Boolean.valueOf(newValue) ? "1" : "0" } });
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_PROGRESS_REQUESTING:
            ProgressDialog dialogWithProgress = new ProgressDialog(this);
            dialog = dialogWithProgress;
            dialogWithProgress.setTitle(null);
            dialogWithProgress.setMessage("正在处理...");
            dialogWithProgress.setIndeterminate(true);
            // The dialog can be cancelled and has no cancel listener, so cancelling hides it while
            // the task keeps running.
            dialogWithProgress.setCancelable(true);
            dialogWithProgress.setOnCancelListener(null);
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    final void stopMessageRecieverService() {

    }

    final void startMessageRecieverService() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        // The home button, which onCreate shows as up, acts as back.
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }

    }
}
