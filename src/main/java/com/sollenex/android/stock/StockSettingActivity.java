/*
 * Settings screen for the watchlist's stock colour, interface layout, alert list, slide gesture
 * and index rows. onCreate reads the preference store and the "extra_hide_stock_notify" flag.
 * initViews then wires the click handlers and, when that flag is set, hides every row except
 * colour. onResume refreshes the gesture description each time the screen comes back. A colour
 * change goes through a single-choice dialog and then the server, and only a successful response
 * updates the preference, the label and any listeners. Most other rows clear a FlagStore flag
 * before opening their screen.
 */
package com.sollenex.android.stock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.data.prefs.FlagStore;
import com.sollenex.android.base.data.prefs.PrefsHelper;
import com.sollenex.android.base.util.AppUtil;
import com.sollenex.android.base.util.ErrorHandler2;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.storage.PreferenceStore;
import com.sollenex.android.stock.config.GestureRepository;
import com.sollenex.android.stockmodule.model.GestureSetting;
import com.sollenex.market.ClickHandler;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;

public class StockSettingActivity extends AppBaseActivity implements View.OnClickListener {

	private TextView stockColorText;
	private TextView gestureDescText;
	private View gestureView;
	private PreferenceStore settings;
	private View stockColorView;
	private View interfaceLayoutView;
	private View stockRemindView;
	/**
	 * When true, initViews hides the remind, gesture, layout and index rows, and hiding the
	 * gesture row also makes refreshGestureDesc return early.
	 */
	private boolean hideStockNotify = false;
	/**
	 * Index into R.array.entries_stock_color. It is read from prefs in initViews, overwritten by
	 * the dialog callback before the server answers, and used by trackColorDialogDismiss to pick
	 * the item label.
	 */
	private int colorIndex;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("自选设置");
		setContentView(R.layout.activity_stock_setting);
		settings = PrefsHelper.getStore();
		hideStockNotify = getIntent().getBooleanExtra("extra_hide_stock_notify",false);
		initViews();
	}

	private void initViews() {
		// The preference stores the index as a string with a default of "1". A non-numeric value
		// makes Integer.parseInt throw here, and an index past the array end throws on the next
		// line.
		colorIndex = Integer.parseInt(settings.getString(ResourceUtil.getString(R.string.key_stock_color), "1"));
		gestureDescText = (TextView) findViewById(R.id.stock_setting_gesture_desc);
		stockColorView = findViewById(R.id.stock_setting_color);
		stockColorView.setOnClickListener(this);
		stockColorText = (TextView) findViewById(R.id.text_stock_color);
		stockColorText.setText(ResourceUtil.getTextArray(R.array.entries_stock_color)[colorIndex]);
		interfaceLayoutView = findViewById(R.id.stock_setting_interface_layout);
		interfaceLayoutView.setOnClickListener(this);
		stockRemindView = findViewById(R.id.stock_setting_stock_remind);
		stockRemindView.setOnClickListener(this);

		gestureView = findViewById(R.id.stock_setting_gesture);
		// This looks the view up a second time by the same id; gestureView already holds that
		// view.
		findViewById(R.id.stock_setting_gesture).setOnClickListener(this);
		findViewById(R.id.stock_setting_index).setOnClickListener(this);

		if (hideStockNotify) {
			stockRemindView.setVisibility(View.GONE);
			gestureView.setVisibility(View.GONE);
			interfaceLayoutView.setVisibility(View.GONE);
			findViewById(R.id.stock_setting_index).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		clearState();
		refreshGestureDesc();
	}

	private void clearState() {
	}

	/**
	 * 手势描述
	 */
	private void refreshGestureDesc() {
		// A hidden gesture row skips the repository lookup entirely.
		if (gestureView.getVisibility() != View.VISIBLE) {
			return;
		};
		GestureSetting setting = GestureRepository.getGestureSetting();
		// A setting value of 2 shows the index description and any other value shows the group
		// description. A null setting leaves the text as it was laid out.
		if (setting != null) {
			gestureDescText.setText(getString(setting.getValue() == 2 ? R.string
					.stock_setting_gesture_index : R.string.stock_setting_gesture_group));
		}
	}

	/**
	 * 修改颜色
	 */
	public void changeStockColor(final View view) {
		// The saved index is read fresh here instead of from the field, so the dialog preselects
		// the persisted choice.
		final String colorIndex = settings.getString(ResourceUtil.getString(R.string.key_stock_color), "1");
		MaterialDialog dialog = new MaterialDialog.Builder(this).title(R.string.stock_color_setting).items(R.array.entries_stock_color)
				.itemsCallbackSingleChoice(Integer.parseInt(colorIndex),
						(materialDialog, view1, i, charSequence) -> {
							// The field changes immediately, before the server replies, so the
							// dismiss tracker reports the item that was picked.
							this.colorIndex = i;
							saveStockColor(String.valueOf(i));
							materialDialog.dismiss();
							return true;
						}).show();
		// Picking an item also dismisses the dialog, so every close, whether an item was picked or
		// the dialog was cancelled, sends one tracking event.
		dialog.setOnDismissListener(dialog1 -> trackColorDialogDismiss(dialog,dialog1));
	}

	private void trackColorDialogDismiss(MaterialDialog dialog, DialogInterface dialog1) {
		TrackEvent e = new TrackEvent(1204, 2);
		// When getItems returns null, the event is sent without a state property.
		if (dialog.getItems() != null) {
			e.addProperty("state", String.valueOf(dialog.getItems().get(colorIndex)));
		}
		EventTracker.track(e);
	}

	protected void saveStockColor(final String colorIndex) {
		showLoading();
		ApiManager.init();
		// Sends the new index with a fixed second argument of 0. The loading indicator is shown
		// before the call and hidden in both callbacks.
		ApiManager.getApi().updateStockColor(Integer.parseInt(colorIndex), 0, new ApiCallback<ApiResult>(this) {
			@Override
			public void onError(SNBFClientException e) {
				hideLoading();
				ErrorHandler2.handle(e);
			}

			@Override
			public void onResponse(ApiResult result) {
				hideLoading();
				// Local state changes only on success: the preference, the label, a ClickHandler
				// refresh and a local broadcast of com.sollenex.android.action.stockColorChanged
				// for any registered receivers.
				settings.putString(ResourceUtil.getString(R.string.key_stock_color), colorIndex);
				stockColorText.setText(ResourceUtil.getResources().getTextArray(R.array.entries_stock_color)[Integer.parseInt(colorIndex)]);
				ClickHandler.getInstance().refresh(AppUtil.getContext());
				androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(StockSettingActivity.this).sendBroadcast(new Intent("com.sollenex.android.action.stockColorChanged"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id; ids without a case reach default and do nothing.
		switch (v.getId()) {
		case R.id.stock_setting_gesture: {
			gotoGestureSetting();
			break;
		}
		case R.id.stock_setting_index: {
			gotoIndexSetting();
			EventTracker.track(new TrackEvent(1204, 4));
			break;
		}
		case R.id.stock_setting_color: {
			changeStockColor(v);
			break;
			}
		case R.id.stock_setting_interface_layout: {
			clearFlag();
			Intent intent = new Intent(this, StockSettingLayoutSettingActivity.class);
			startActivity(intent);
			break;
			}
			case R.id.stock_setting_stock_remind: {
				UrlRouter.route(UrlBuilder.build("/stock/alertList"), this);
				EventTracker.track(new TrackEvent(1204, 1));
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Each navigation helper first writes false to its FlagStore key and then opens the target
	 * screen.
	 */
	private void gotoIndexSetting() {
		FlagStore.putBoolean("STOCK_SETTING_INDEX", false, this);
		startActivity(new Intent(this, StockSettingIndexSettingActivity.class));
	}

	private void gotoGestureSetting() {
		FlagStore.putBoolean("STOCK_SETTING_SLIDE_GESTURE", false, this);
		startActivity(new Intent(this, StockSettingGestureSettingActivity.class));
	}

	private void clearFlag(){
		FlagStore.putBoolean("stock_setting_layout", false, this);
	}

	@Override
	protected void applyTheme() {
		if (ThemeManager.getInstance().isNightMode()) {
			setTheme(R.style.SNB_Theme_Night);
		} else {
			super.applyTheme();
		}
	}
}
