/*
 * Shows the app's settings screen and sends certain changes to the server before they are saved.
 * Changes to stock colour and the comment-my-status list are intercepted. Each one shows a shared
 * progress dialog and runs an AsyncTask that calls settingService. The new value is written into
 * the preference only after the server confirms it. The night-mode checkbox broadcasts the new
 * theme, reopens MainActivity and closes this screen. Logout asks for confirmation, broadcasts a
 * logged-out event and opens UnloginHomePageActivity.
 */
package com.sollenex.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.sollenex.android.R;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.util.ErrorHandler;

public class SettingActivity extends SherlockPreferenceActivity {

	/**
	 * Id of the one progress dialog used by both server updates: showDialog opens it,
	 * onCreateDialog builds it and each onPostExecute dismisses it.
	 */
	private static final int DIALOG_PROGRESS_REQUESTING = 100;
	/**
	 * Kept as fields because the anonymous listeners, and the else branch of changePrivateSetting,
	 * read them after onCreate has returned.
	 */
	ListPreference stockColor = null;
	ListPreference commentMyStatus = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is chosen before super.onCreate, so it is already set when the activity
		// creates its views.
		SnowBallApplication app = (SnowBallApplication) getApplication();
		if (app.getThemeMode() == 2) {
			setTheme(R.style.Theme_Night_Preferences);
		} else {
			setTheme(R.style.Theme_Day);
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setDisplayShowHomeEnabled(true);
    	
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preference);
		
		stockColor = (ListPreference) findPreference(getString(R.string.pref_key_stock_color));
		
		commentMyStatus = (ListPreference) findPreference(getString(R.string.pref_key_comment_my_status));
		
		stockColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				changeStockColor(stockColor, String.valueOf(newValue));
				// Returning false stops the preference from storing newValue itself. The value is
				// stored only by lp.setValue after the server accepts it, so a failed request
				// leaves the old choice in place.
				return false;
			}
		});
		
		commentMyStatus.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				changePrivateSetting(commentMyStatus, String.valueOf(newValue));
				return false;
			}
		});
		
		CheckBoxPreference checkNightMode = (CheckBoxPreference) findPreference(getString(R.string.pref_key_night_mode));
		
		checkNightMode
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Turns the checkbox state into a theme mode number, which other
						// components receive as the "extra_theme" broadcast extra.
						int theme = ((Boolean) newValue) ? 1 : 2;
						
						Intent intent = new Intent("intent_action_theme_changed");
						intent.putExtra("extra_theme", theme);
						sendBroadcast(intent);
						
						Intent restart = new Intent(
								SettingActivity.this, MainActivity.class);
						// CLEAR_TOP removes the activities above an existing MainActivity in the
						// task, so the app comes back through MainActivity after the theme change.
						restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(restart);
						showDialog(DIALOG_PROGRESS_REQUESTING);
						finish();
						return true;
					}
				});
		
		Preference exit = findPreference(getString(R.string.pref_key_logout));
		exit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                exit();
                // Returning true marks the click as handled.
                return true;
            }
        });
	}
	
	/**
	 * 修改股票颜色
	 * @param lp
	 * @param selectedValue
	 */
	final void changeStockColor(final ListPreference lp,
			final String selectedValue){
		
		// A value that is not a number throws NumberFormatException here, before the dialog opens
		// or any request is sent.
		int color = Integer.valueOf(selectedValue);
		
		AsyncTask<Integer, Void, Boolean> task = new AsyncTask<Integer, Void, Boolean>() {
            // Set on the background thread and read in onPostExecute, which runs on the main
            // thread after doInBackground has finished.
            private Exception mReason = null;
            
			@Override
			protected Boolean doInBackground(Integer... params) {

				SnowBallApplication snowBallApplication = (SnowBallApplication) getApplication();
				SnowBallClient requestManager = snowBallApplication.getRequestManager();
				Boolean result;

				try {
					int color = params[0];

					result = requestManager.settingService.updateStockColor(color);

				} catch (Exception e) {
					mReason = e;
					// null marks a thrown exception, which is different from a false returned by
					// the service.
					result = null;
				}

				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				// Both null and false count as failure. When the service returns false, mReason is
				// still null and ErrorHandler receives null.
				if (result == null || !result) {
					ErrorHandler.handle(SettingActivity.this, mReason);
				} else {
					lp.setValue(selectedValue);
				}

				try {
					// Throws IllegalArgumentException if the dialog is gone, which the catch below
					// swallows.
					dismissDialog(DIALOG_PROGRESS_REQUESTING);
				} catch (IllegalArgumentException e) {
					// The activity that showed the dialog has already been destroyed.
				}
			}

		};
		// The dialog is shown before execute, so it is already visible while the request runs.
		showDialog(DIALOG_PROGRESS_REQUESTING);
		task.execute(color);
	}
	
	/**
	 * 修改隐私设置
	 * @param lp
	 * @param selectedValue
	 */
	final void changePrivateSetting(final ListPreference lp,
			final String selectedValue){
		
		int commentMyStatusSetting;
		int followMyFriendsSetting;
		
		// Both settings are always sent together, so the one that did not change is read from its
		// stored value. Example: comment-my-status changes to "2" and follow-friends was never
		// saved, so (2, 1) is sent, because "1" is the default.
		if (lp.getKey().equals(getString(R.string.pref_key_comment_my_status)) ) {
			commentMyStatusSetting = Integer.valueOf(selectedValue);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			followMyFriendsSetting = Integer.valueOf(prefs.getString(getString(R.string.pref_key_follow_friends),
					"1"));
			
		}else {
			followMyFriendsSetting = Integer.valueOf(selectedValue);
			// This branch runs for any other preference key and takes the comment setting from the
			// stored value of the comment-my-status list.
			commentMyStatusSetting = Integer.valueOf(commentMyStatus.getValue());
		}
		
		
		AsyncTask<Integer, Void, Boolean> task = new AsyncTask<Integer, Void, Boolean>() {
            private Exception mReason = null;
            
			@Override
			protected Boolean doInBackground(Integer... params) {

				SnowBallApplication snowBallApplication = (SnowBallApplication) getApplication();
				SnowBallClient requestManager = snowBallApplication.getRequestManager();
				Boolean result;

				try {
					int commentMyStatusSetting = params[0];
					int followMyFriendsSetting = params[1];

					// One call updates both privacy settings at once.
					result = requestManager.settingService.updatePrivateSetting(commentMyStatusSetting, followMyFriendsSetting);

				} catch (Exception e) {
					mReason = e;
					result = null;
				}

				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				if (result == null || !result) {
					ErrorHandler.handle(SettingActivity.this, mReason);
				} else {
					lp.setValue(selectedValue);
				}
				try {
					dismissDialog(DIALOG_PROGRESS_REQUESTING);
				} catch (IllegalArgumentException e) {
					// The activity that showed the dialog has already been destroyed.
				}
			}

		};
		showDialog(DIALOG_PROGRESS_REQUESTING);
		// The order of the arguments is what matters: params[0] is the comment setting and
		// params[1] is the follow-friends setting.
		task.execute(commentMyStatusSetting, followMyFriendsSetting);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
		case DIALOG_PROGRESS_REQUESTING:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setTitle(null);
			((ProgressDialog) dialog).setMessage("正在处理...");
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setCancelable(true);
			((ProgressDialog) dialog).setOnCancelListener(null);
			break;

		default: {
			dialog = super.onCreateDialog(id);
		}
		}

		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consume;

		switch (item.getItemId()) {

		case android.R.id.home:
			// The action-bar home button behaves exactly like the back key.
			onBackPressed();
			consume = true;
			break;

		default: {
			consume = super.onOptionsItemSelected(item);
		}

		}

		return consume;
	}
	
	/**
	 * Logs out only after the user confirms. The cancel button has a null listener, so it just
	 * closes the dialog.
	 */
	final void exit() {
        new AlertDialog.Builder(this)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Sent with sendBroadcast, so receivers registered with the
                                // context get it, not LocalBroadcastManager receivers. The app
                                // then moves to the logged-out home page and closes this screen.
                                sendBroadcast(new Intent("com.sollenex.android.intent.action.LOGGED_OUT"));
                                
                                Intent intent = new Intent();
                                intent.setClass(SettingActivity.this, UnloginHomePageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                
                            }
                        })
                .setMessage(getString(R.string.confirm_exit_info))
                .create().show();
	}
}
