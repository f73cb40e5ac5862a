package com.sollenex.android.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;

/**
 * The settings screen's account switches: each is kept on the phone (the keys AccountSettingsSync
 * fills from the server) and sent to the server under its server key.
 */
public class SettingUtils {

    public interface DonateAmountCallback {
        void onAmount(double amount);
    }

    /**
     * Asks for the amount (in yuan) the user wants for a question; an empty or unreadable entry
     * gives nothing.
     */
    public static void showDonateDialog(Activity activity, DonateAmountCallback callback) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint(R.string.donate_amount_hint);
        new AlertDialog.Builder(activity).setView(input).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String text = input.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            try {
                callback.onAmount(Double.parseDouble(text));
            } catch (NumberFormatException ignored) {
            }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Shake on a like: 1 on, 0 off. */
    public static void updateThumbUpShock(Context context, int value) {
        PreferenceHelper.putBoolean(ResourceUtil.getString(R.string.key_thumb_up_shock), value == 1);
        upload(R.string.server_key_praise_shake, value);
    }

    /** Watermark on uploaded pictures: 1 on, 2 off. */
    public static void updateWaterMark(Context context, int value) {
        PreferenceHelper.putString(ResourceUtil.getString(R.string.key_water_mark), String.valueOf(value));
        upload(R.string.server_key_water_mark, value);
    }

    private static void upload(int serverKey, int value) {
        ApiManager.getHttpClient().updateSettings(new String[]{ResourceUtil.getString(serverKey)},
                new String[]{String.valueOf(value)}, new ResponseListener<RequestResult2>() {
                    @Override
                    public void onResponse(RequestResult2 result) {
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtils.showError(error);
                    }
                });
    }
}
