/*
 * Lets the user set new-stock reminders for one trade account: a trade-home reminder switch, a
 * message-push switch, and a daily push time that is shown only while push is on. Values load
 * first from local preferences so the screen fills at once. loadSettings then asks the server and
 * overwrites both the fields and the preferences with what it returns. Each user change goes
 * through updateSetting, and the fields change only when the server accepts it; refreshViews
 * always redraws the widgets from those fields. The push time is kept as hour digits followed by
 * two minute digits, such as "930" or "1405".
 */
package com.sollenex.android.trade;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.widget.BoundedTimePickerDialog;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseFragment;

import org.jetbrains.annotations.NotNull;

public class NewStockNotifySettingFragment extends AppBaseFragment {
    /**
     * Read from the fragment arguments; its tid scopes the push preferences, and its aid and tid
     * go with every request.
     */
    private TradeAccount account;
    private SwitchButton tradeHomeNotifySwitch;
    private SwitchButton imPushNotifySwitch;
    private View pushTimeRow;
    private TextView pushTimeValue;

    /**
     * Last state confirmed by the server or read from preferences; the switch listener compares
     * new checked states against these to decide whether a request is needed.
     */
    private boolean indexPushEnabled;
    private boolean imPushEnabled;
    /**
     * Three or four digits, hour then two minute digits, so "930" is shown as 09:30.
     */
    private String pushTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.trade_new_stock_notification);
        // Expects the arguments to hold the account under this key; the code below uses account
        // without a null check.
        account = getArguments().getParcelable("extra_trade_account");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_new_stock_notification_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tradeHomeNotifySwitch = (SwitchButton) findView(R.id.trade_home_notify_switch);
        imPushNotifySwitch = (SwitchButton) findView(R.id.im_push_notify_switch);
        pushTimeRow = findView(R.id.push_time_row);
        pushTimeValue = (TextView) findView(R.id.push_time_value);

        // The trade-home flag is read without the account tid, so it is shared across accounts,
        // while the push flag and time below use keys prefixed by the tid.
        indexPushEnabled = PreferenceHelper.getTradeNewStockNotifyTradeHome(false);
        imPushEnabled = PreferenceHelper.getBoolean(buildSpKey(account.getTid(), "trade_new_stock_notify_message_push"), false);
        pushTime = PreferenceHelper.getString(buildSpKey(account.getTid(), "trade_new_stock_notify_message_push_time"), "930");
        // A value shorter than three characters cannot be split into hour and minute by
        // refreshViews or the time picker, so it falls back to 9:30.
        if (pushTime.length() < 3) {
            pushTime = "930";
        }

        // Listeners are attached before refreshViews, so its setChecked calls fire them; nothing
        // is sent because each checked state then equals the field it came from.
        tradeHomeNotifySwitch.setOnCheckedChangeListener(checkedListener);
        imPushNotifySwitch.setOnCheckedChangeListener(checkedListener);
        pushTimeRow.setOnClickListener(timeClickListener);

        refreshViews();
        loadSettings();
    }

    private void refreshViews() {
        tradeHomeNotifySwitch.setChecked(indexPushEnabled);
        imPushNotifySwitch.setChecked(imPushEnabled);
        pushTimeRow.setVisibility(imPushNotifySwitch.isChecked() ? View.VISIBLE : View.GONE);
        String tempPushTime = new String(pushTime);
        // Pads a three-digit time so both substrings have fixed positions: "930" becomes "0930"
        // and shows "09:30", while "1405" shows "14:05" unchanged.
        if (tempPushTime.length() == 3) {
            tempPushTime = "0" + tempPushTime;
        }
        String pushTimeStr = tempPushTime.substring(0, 2) + ":" + tempPushTime.substring(2, 4);
        pushTimeValue.setText(pushTimeStr);
    }

    private void loadSettings() {
        // Both settings are fetched in one request as a comma-separated key list.
        final String key = "NEWSHARE_REMIND_INDEX,NEWSHARE_REMIND_IM";
        ApiManager.getHttpClient().fetchTradeSettings(account.getAid(), account.getTid(), key, new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                handleSettings((JsonObject) response);
            }

            public void handleSettings(JsonObject result) {
                // A key missing from the reply leaves the local value and its preference as they
                // were.
                if (!JsonFieldReader.isAbsent(result, "NEWSHARE_REMIND_INDEX")) {
                    JsonObject object = result.get("NEWSHARE_REMIND_INDEX").getAsJsonObject();
                    // Boolean.valueOf gives true only for the text "true", ignoring case; any
                    // other text gives false.
                    indexPushEnabled = Boolean.valueOf(object.get("value").getAsString());
                    PreferenceHelper.setTradeNewStockNotifyTradeHome(indexPushEnabled);
                }
                if (!JsonFieldReader.isAbsent(result, "NEWSHARE_REMIND_IM")) {
                    JsonObject object = result.get("NEWSHARE_REMIND_IM").getAsJsonObject();
                    imPushEnabled = Boolean.valueOf(object.get("value").getAsString());
                    // int_value carries the push time in the same digit form, and a short value
                    // gets the same 9:30 fallback as the local read.
                    pushTime = object.get("int_value").getAsString();
                    if (pushTime.length() < 3) {
                        pushTime = "930";
                    }
                    PreferenceHelper.putBoolean(buildSpKey(account.getTid(), "trade_new_stock_notify_message_push"), imPushEnabled);
                    PreferenceHelper.putString(buildSpKey(account.getTid(), "trade_new_stock_notify_message_push_time"), pushTime);
                }

                refreshViews();
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                ToastUtils.showError(ex);
            }
        });
    }

    /**
     * Sends one setting. Fields and preferences change only after the server accepts it; on error
     * a toast is shown and the views return to the last confirmed state.
     */
    private void updateSetting(final String key, final boolean enabled, final String time) {
        // The blocking dialog stays up until one of the two callbacks dismisses it.
        showRequestingDialog();
        ApiManager.getHttpClient().updateTradeSetting(account.getAid(), account.getTid(), key, enabled, time, new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                handleUpdate((JsonElement) response);
            }

            public void handleUpdate(JsonElement result) {
                dismissLoadingDialog();
                // key decides which fields change; time matters only for the push setting and is
                // null for the trade-home switch.
                if (key.equals("NEWSHARE_REMIND_INDEX")) {
                    indexPushEnabled = enabled;
                    PreferenceHelper.setTradeNewStockNotifyTradeHome(indexPushEnabled);
                } else if (key.equals("NEWSHARE_REMIND_IM")) {
                    imPushEnabled = enabled;
                    pushTime = time;

                    PreferenceHelper.putBoolean(buildSpKey(account.getTid(), "trade_new_stock_notify_message_push"), enabled);
                    PreferenceHelper.putString(buildSpKey(account.getTid(), "trade_new_stock_notify_message_push_time"), pushTime);
                }
                refreshViews();
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                dismissLoadingDialog();
                ToastUtils.showError(ex);
                // The user has already flipped the switch, so redrawing from the unchanged fields
                // puts it back; the listener then sees no difference and sends nothing.
                refreshViews();
            }
        });
    }

    /**
     * Shared by both switches; a request goes out only when the checked state differs from the
     * confirmed field, which keeps the setChecked calls in refreshViews from looping back to the
     * server.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == tradeHomeNotifySwitch) {
                if (isChecked != indexPushEnabled) {
                    updateSetting("NEWSHARE_REMIND_INDEX", isChecked, null);
                }
            } else if (buttonView == imPushNotifySwitch) {
                if (isChecked != imPushEnabled) {
                    // Turning push on or off resends the current time with it.
                    updateSetting("NEWSHARE_REMIND_IM", isChecked, pushTime);
                }
            }
        }
    };

    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] minTime = {"00", "00"};
            String[] maxTime = {"24", "00"};
            // Splits from the right: the last two characters are minutes and the rest is the hour,
            // so "930" gives 9 and 30 and "1405" gives 14 and 5.
            final int hour = Integer.valueOf(pushTime.substring(0, pushTime.length() - 2));
            final int minute = Integer.valueOf(pushTime.substring(pushTime.length() - 2, pushTime.length()));
            // The picker's own bounds span the whole day, so the narrower allowed window is
            // checked in onTimeSet.
            BoundedTimePickerDialog timePickerDialog = new BoundedTimePickerDialog(getContext(),
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                            // 只允许 9:30 ~ 15:00
                            boolean isTimeValid = !(selectedHour < 9 || (selectedHour == 9 && selectedMinute < 30) || selectedHour > 15 || (selectedHour == 15 && selectedMinute > 0));
                            // An out-of-window choice only shows a notice; no request is made and
                            // pushTime stays as it was.
                            if (!isTimeValid) {
                                CommonDialog dialog = CommonDialog.create(getContext());
                                dialog.setMessage(getString(R.string.trade_subscribe_notification_time_exceed));
                                dialog.setMidButton("确定");
                                dialog.setMessageGravity(Gravity.CENTER);
                                dialog.show();
                            } else {
                                // Minutes are padded to two digits and the hour is not, matching
                                // the stored form: 9:05 becomes "905" and 15:00 becomes "1500".
                                String timeMinute = selectedMinute < 10 ? "0" + String.valueOf(selectedMinute) : String.valueOf(selectedMinute);
                                String selectTime = String.valueOf(selectedHour) + timeMinute;
                                // Picking a valid time also turns push on.
                                updateSetting("NEWSHARE_REMIND_IM", true, selectTime);
                            }
                        }
                    },
                    hour, minute, true, Integer.valueOf(maxTime[0]) ,Integer.valueOf(maxTime[1]) ,Integer.valueOf(minTime[0]),Integer.valueOf(minTime[1]));
            timePickerDialog.setCancelable(true);
            timePickerDialog.setCanceledOnTouchOutside(true);
            timePickerDialog.show();
        }
    };

    /**
     * Joins tid and key with an underscore, so tid X and key k give "X_k" and each account keeps
     * its own push settings.
     */
    private String buildSpKey(String tid, String key) {
        return String.format("%s_%s", tid, key);
    }
}
