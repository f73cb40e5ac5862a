/*
 * Push notification settings screen. It reads each toggle's state and a receive time window from
 * shared storage and shows them. Each change is sent to the server through saveSetting and
 * sendSetting, and storage is written only after the server replies successfully. The master push
 * switch also checks the system notification permission, offers a dialog when it is off, and
 * onResume re-syncs the switch afterwards. The prompt tone toggle is stored locally without a
 * server call, and analytics events under 3002 record creation, master switch clicks, toggle
 * changes and period changes.
 */
package com.sollenex.android.common.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.NotificationHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;

/**
 * 推送设置页面
 */
public class SettingsPushActivity extends AppBaseActivity {
	/**
	 * Start option index i is hour i, but end options begin at "1:00", so end option index i means
	 * hour i+1. The stored period keeps start index and end hour, which is why end values shift by
	 * one when read and written.
	 */
	private static final String[] startTimeOptions = { "0:00", "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", "8:00", "9:00", "10:00", "11:00",
			"12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00" };
	private static final String[] endTimeOptions = { "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", "8:00", "9:00", "10:00", "11:00",
			"12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "24:00" };

	/**
	 * Local copies of each setting; for server-backed keys they are written only in sendSetting's
	 * success callback.
	 */
	protected Storage settings;
	@BindView(R.id.chk_push_switch)
	protected SwitchButton mPushChk;
	@BindView(R.id.chk_notify_sound)
	protected SwitchButton mNotifySoundChk;
	@BindView(R.id.chk_paid_mention_me)
	protected SwitchButton mPaidMentionChk;
	@BindView(R.id.chk_mention_me)
	protected SwitchButton mMentionChk;
	@BindView(R.id.chk_comment)
	protected SwitchButton mCommentChk;
	@BindView(R.id.chk_fans)
	protected SwitchButton mFansChk;
	@BindView(R.id.chk_news_message)
	protected SwitchButton mNewsChk;
	@BindView(R.id.chk_content_selected)
	protected SwitchButton mSelectedChk;
	@BindView(R.id.chk_follow)
	protected SwitchButton mFollowChk;
	@BindView(R.id.chk_like_me)
	protected SwitchButton likeChk;
	@BindView(R.id.chk_stock_notice)
	protected SwitchButton stockNoticeChk;
	@BindView(R.id.text_receive_period)
	protected TextView mReceivePeriodText;
	@BindView(R.id.other_push_settings_container)
	protected View mPushContainer;
	@BindView(R.id.close_tip)
	View closeTip;

	/**
	 * Created on the first click and reused afterwards.
	 */
	private TimeSelectorDialog timeDialog;
	/**
	 * Set when the user accepts the dialog for enabling system notifications, so the next onResume
	 * sets the master switch from the actual permission state instead of only forcing it off.
	 */
	private boolean pendingPushResume;

	private final int defaultMode = 1;
	private final int altMode = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.push_settings);
		setContentView(R.layout.common_setting_push);
		// Binding has to follow setContentView, because the generated binding looks up views in
		// the content view; every @BindView field is null before this call.
		ButterKnife.bind(this);

		settings = SnowballPrefs.getEditor();
		// Push defaults to on when nothing is stored, and so does every toggle below.
		boolean pushIsOpen = settings.getBoolean(getString(R.string.key_push_is_open), true);
		mPushChk.setChecked(pushIsOpen);
		if(pushIsOpen){
			closeTip.setVisibility(View.GONE);
		}
		mPushChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every click on the master switch is tracked, before any check or save, with the
				// system notification state and the new switch state.
				TrackEvent trackEvent = new TrackEvent(3002, 1);
				trackEvent.addProperty("system_notice", NotificationHelper.isNotificationEnabled() ? "1" : "0");
				trackEvent.addProperty("click_result", isChecked ? "1" : "0");
				EventFacade.reportEvent(trackEvent);

				if(isChecked){
					closeTip.setVisibility(View.GONE);
					// 系统通知被关闭
					if (!NotificationHelper.isNotificationEnabled()) {
						// Turning push on while system notifications are off saves nothing. The
						// switch is turned back off whatever the user chooses, and only acceptance
						// sets pendingPushResume.
						NotificationHelper.showEnableNotificationDialog(SettingsPushActivity.this, new NotificationHelper.NotificationCallback() {
							@Override
							public void onResult(boolean notificationOpen) {
								if (notificationOpen) {
									mPushChk.setChecked(false);
									pendingPushResume = true;
								} else {
									mPushChk.setChecked(false);
								}
							}
						});
					} else {
						// The value is passed as "true"/"false" text, which saveSetting converts
						// to "1"/"0" for the server.
						saveSetting(getString(R.string.key_push_is_open), String.valueOf(isChecked));
						mPushContainer.setVisibility(View.VISIBLE);
					}
				} else {
					// Turning push off shows the tip and hides the other options at once, before
					// the server answers; storage changes only if the request succeeds.
					closeTip.setVisibility(View.VISIBLE);
					mPushContainer.setVisibility(View.GONE);
					saveSetting(getString(R.string.key_push_is_open), String.valueOf(isChecked));
				}

			}
		});
		// 初始化push选项
		if(settings.getBoolean(getString(R.string.key_push_is_open), true)){
			mPushContainer.setVisibility(View.VISIBLE);
		} else {
			mPushContainer.setVisibility(View.GONE);
		}

		// 初始化提示音选项
		mNotifySoundChk.setChecked(settings.getBoolean(getString(R.string.key_prompt_tone), true));
		mNotifySoundChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final String key = getString(R.string.key_prompt_tone);
				// The prompt tone goes straight to storage with no server request, so it is the
				// one toggle unaffected by network errors.
				settings.putBoolean(key, isChecked);
			}
		});
		// 初始化提到我的选项
		mMentionChk.setChecked(settings.getBoolean(getString(R.string.key_push_mention_me), true));
		mMentionChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveSetting(getString(R.string.key_push_mention_me), String.valueOf(isChecked));
				// reportPushToggle codes used in this class: comment 0, mention 1, new follower 2,
				// like 3, paid mention 4.
				reportPushToggle("1", isChecked);
			}
		});

		// 初始化评论选项
		mCommentChk.setChecked(settings.getBoolean(getString(R.string.key_push_comment), true));
		mCommentChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveSetting(getString(R.string.key_push_comment), String.valueOf(isChecked));
				reportPushToggle("0", isChecked);
			}
		});

		// 初始化付费@选项
		mPaidMentionChk.setChecked(settings.getBoolean(getString(R.string.key_push_paid_mention_me), true));
		mPaidMentionChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveSetting(getString(R.string.key_push_paid_mention_me), String.valueOf(isChecked));
				reportPushToggle("4", isChecked);
			}
		});

		// 初始化新粉丝选项
		mFansChk.setChecked(settings.getBoolean(getString(R.string.key_push_new_follower), true));
		mFansChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				saveSetting(getString(R.string.key_push_new_follower), String.valueOf(isChecked));
				reportPushToggle("2", isChecked);
			}
		});

		// 初始化新闻资讯选项
		mNewsChk.setChecked(settings.getBoolean(getString(R.string.key_push_news_message), true));
		mNewsChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				saveSetting(getString(R.string.key_push_news_message), String.valueOf(isChecked));
				// reportNewsToggle codes used in this class: news 0, follow 1, selected content 2,
				// stock notice 3.
				reportNewsToggle("0", isChecked);
			}
		});

		// 初始化精彩内容选项
		mSelectedChk.setChecked(settings.getBoolean(getString(R.string.key_push_content_selected), true));
		mSelectedChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveSetting(getString(R.string.key_push_content_selected), String.valueOf(isChecked));
				reportNewsToggle("2", isChecked);
			}
		});

		// 初始化关注选项
		mFollowChk.setChecked(settings.getBoolean(getString(R.string.key_push_follow), true));
		mFollowChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveSetting(getString(R.string.key_push_follow), String.valueOf(isChecked));
				reportNewsToggle("1", isChecked);
			}
		});

		// 初始化喜欢我的选项
		likeChk.setChecked(settings.getBoolean(getString(R.string.key_like_receive), true));
		likeChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveSetting(getString(R.string.key_like_receive), String.valueOf(isChecked));
				reportPushToggle("3", isChecked);
			}
		});

		// 初始化个股提醒选项
		stockNoticeChk.setChecked(settings.getBoolean(getString(R.string.key_push_stock_notice), true));
		stockNoticeChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveSetting(getString(R.string.key_push_stock_notice), String.valueOf(isChecked));
				reportNewsToggle("3", isChecked);
			}
		});

		// 初始化接收信息时段选项
		final String key_period = getString(R.string.key_push_receive_period);
		// The stored period, or the resource default, must be two comma-separated integers, since
		// showReceivePeriod parses it without checks.
		showReceivePeriod(settings.getString(key_period, getString(R.string.receive_period_default_value)));
		// Runs once per onCreate, so a recreated activity reports again.
		EventFacade.reportPosition(3002, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 从系统设置界面返回
		if (pendingPushResume) {
			// After the permission dialog, the switch mirrors the system permission: on if it was
			// granted, off otherwise.
			boolean notificationEnabled = NotificationHelper.isNotificationEnabled();
			mPushChk.setChecked(notificationEnabled);

			pendingPushResume = false;
		} else {
			// In every other resume, a disabled system permission shows the master switch as off,
			// whatever storage holds.
			if (!NotificationHelper.isNotificationEnabled()) {
				mPushChk.setChecked(false);
			}
		}
	}

	/**
	 * Maps a local storage key to the server's field name and sends it. For example,
	 * key_push_comment with "false" sends server_key_comment = "0". Keys outside the chain leave
	 * serverKey null, and the receive period takes its own branch below.
	 */
	private void saveSetting(final String key, String value) {
		String serverKey = null;

		if (key.equals(getString(R.string.key_push_is_open))) {
			serverKey = getString(R.string.server_key_is_open);
		} else if (key.equals(getString(R.string.key_push_comment))) {
			serverKey = getString(R.string.server_key_comment);
		} else if (key.equals(getString(R.string.key_push_mention_me))) {
			serverKey = getString(R.string.server_key_mention_me);
		} else if (key.equals(getString(R.string.key_push_paid_mention_me))) {
			serverKey = getString(R.string.server_key_paid_mention_me);
		} else if (key.equals(getString(R.string.key_push_new_follower))) {
			serverKey = getString(R.string.server_key_new_follower);
		} else if (key.equals(getString(R.string.key_push_news_message))) {
			serverKey = getString(R.string.server_key_news_message);
		} else if (key.equals(getString(R.string.key_push_content_selected))) {
			serverKey = getString(R.string.server_key_content_selected);
		} else if (key.equals(getString(R.string.key_push_follow))) {
			serverKey = getString(R.string.server_key_follow);
		} else if (key.equals(getString(R.string.key_like_receive))) {
			serverKey = getString(R.string.server_key_like_receive);
		} else if (key.equals(getString(R.string.key_push_stock_notice))) {
			serverKey = getString(R.string.server_key_stock_notice);
		}

		// A period such as "8,18" is split into begin "8" and end "18" and sent as two fields in
		// one request; a value without a comma throws here.
		if (key.equals(getString(R.string.key_push_receive_period))) {
			String val = String.valueOf(value);
			String beginTime = val.split(",")[0];
			String endTime = val.split(",")[1];
			sendSetting(new String[]{getString(R.string.server_key_begin_time), getString(R.string.server_key_end_time)},
					new String[]{beginTime, endTime}, key, value);
		} else {
			// Boolean.valueOf gives true only for "true" (ignoring case), so any other text is
			// sent as "0".
			sendSetting(new String[]{serverKey}, new String[]{Boolean.valueOf(value) ? "1" : "0"}, key, value);
		}
	}

	@OnClick(R.id.change_receive_period)
	public void changeReceivePeriod(View view) {
		if (timeDialog == null) {
			timeDialog = new TimeSelectorDialog(this);
		}

		// The dialog is shown first, then its title, options and selection are set.
		timeDialog.show();
		timeDialog.setDialogTitle("选择时间");
		timeDialog.setTimeOptions(startTimeOptions, endTimeOptions);

		final String key_period = getString(R.string.key_push_receive_period);
		String period = settings.getString(key_period, getString(R.string.receive_period_default_value));
		String[] timePeriod = period.split(",");
		// split never returns null, so only the length check matters; any other number of parts
		// skips the preselection.
		if (timePeriod != null && timePeriod.length == 2) {
			int startIndex = Integer.parseInt(timePeriod[0]);
			// The stored end hour becomes an end-option index: "22,7" selects start "22:00" and
			// end index 6, which is "7:00".
			int endIndex = Integer.parseInt(timePeriod[1]) - 1;
			timeDialog.setSelectedIndexes(startIndex, endIndex);
		}
		// The listener is replaced on each click and captures this call's key.
		timeDialog.setOnTimeSelectedListener(new TimeSelectorDialog.OnTimeSelectedListener() {
			@Override
			public void onTimeSelected(String startTime, int startIndex, String endTime, int endIndex) {
				// The end-option index turns back into an hour: start index 8 with end index 17
				// ("18:00") gives "8,18".
				String value = startIndex + "," + (endIndex + 1);
				saveSetting(key_period, value);
			}
		});
	}

	/**
	 * Formats a stored "start,end" period as "H:00-H:00". For example, "23,24" takes start index
	 * 23 ("23:00") and end index 24-1=23 ("24:00"); the modulo wraps larger values into range.
	 */
	private void showReceivePeriod(String period) {
		String[] timePeriod = period.split(",");
		int startIndex = Integer.parseInt(timePeriod[0]);
		int endIndex = Integer.parseInt(timePeriod[1]);

		mReceivePeriodText.setText(String.format("%s-%s", startTimeOptions[startIndex % startTimeOptions.length],
				endTimeOptions[(endIndex - 1) % endTimeOptions.length]));
	}

	/**
	 * Sends all server keys and values in one request. key2 and value2 are the local key and its
	 * raw string, written to storage only in onResponse. On error only a toast appears, and
	 * storage keeps its previous value.
	 */
	private void sendSetting(String key[], String[] value, final String key2, final String value2) {
		ApiManager.getInstance().getHttpClient().updatePushSettings(key, value, new HostBoundListener<RequestResult2>(this) {
			@Override
			public void onResponse(RequestResult2 response) {
				if (key2.equals(getString(R.string.key_push_receive_period))) {
					settings.putString(key2, value2);
					// The tracked time is read from the label after it is redrawn, so the event
					// carries the new text.
					showReceivePeriod(value2);
					TrackEvent trackEvent = new TrackEvent(3002, 2);
					trackEvent.addProperty("time", mReceivePeriodText.getText().toString());
					EventFacade.reportEvent(trackEvent);
				} else {
					// Other keys are stored as booleans parsed back from the "true"/"false"
					// string.
					settings.putBoolean(key2, Boolean.valueOf(value2));
				}
			}

			@Override
			public void onErrorResponse(SNBFClientException error) {
				ToastUtils.showError(error);
			}
		});
	}

	/**
	 * Tracks a toggle from the first code group as event type 3, with its code and new state ("1"
	 * on, "0" off).
	 */
	private void reportPushToggle(String num, boolean isChecked) {
		TrackEvent trackEvent = new TrackEvent(3002, 3);
		trackEvent.addProperty("num", num);
		trackEvent.addProperty("status", isChecked ? "1" : "0");
		EventFacade.reportEvent(trackEvent);
	}

	/**
	 * Same as reportPushToggle, but as event type 4 for the second code group.
	 */
	private void reportNewsToggle(String num, boolean isChecked) {
		TrackEvent trackEvent = new TrackEvent(3002, 4);
		trackEvent.addProperty("num", num);
		trackEvent.addProperty("status", isChecked ? "1" : "0");
		EventFacade.reportEvent(trackEvent);
	}

	// 夜间模式
	@Override
	protected void applyMethodProviderTheme() {
		// In night mode the base implementation is skipped entirely and the night style is set
		// directly.
		if (AppEngine.getInstance().isNightMode()) {
			setTheme(R.style.SNB_Theme_Night);
		} else {
			super.applyMethodProviderTheme();
		}
	}
}
