/*
 * Shows a single switch for trade push messages and keeps it in step with the server. The switch
 * starts from a stored boolean, and each toggle sends the new value through updatePushSettings. On
 * success the preference is updated; on failure or error the switch is put back without firing its
 * listener. The switch and the stored flag have opposite senses: checked means the stored flag is
 * false, and the server receives "0" for checked and "1" for unchecked.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseFragment;

import org.jetbrains.annotations.NotNull;

/**
 * 交易消息接收设置
 */
public class TradeNotificationSettingFragment extends AppBaseFragment {
    private String pushKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.setting);

        // Resolved once here and used when saving; onViewCreated reads the same resource key.
        pushKey = getString(R.string.key_push_trade_message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_notification_setting, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SwitchButton openSwitch = (SwitchButton) view.findViewById(R.id.notify_open);
        // With no stored value the default is true, so the switch starts unchecked.
        openSwitch.setChecked(!SnowballPrefs.getBoolean(getContext(), getString(R.string.key_push_trade_message), true));
        openSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePushSetting(isChecked);
            }
        });
    }

    private void updatePushSetting(boolean enable) {
        showRequestingDialog();
        String key = getString(R.string.server_key_trade_message);
        ApiManager.getInstance().getHttpClient()
                .updatePushSettings(new String[]{key}, new String[]{enable ? "0" : "1"}, new HostBoundListener<RequestResult2>(this) {
                    @Override
                    public void onResponse(RequestResult2 response) {
                        handleResult(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        TradeNotificationSettingFragment.this.dismissLoadingDialog();
                        // Puts back the state from before the toggle.
                        revertSwitch(!enable);
                        ToastUtils.show(error);
                    }

                    public void handleResult(RequestResult2 response) {
                        TradeNotificationSettingFragment.this.dismissLoadingDialog();
                        if (response.getSuccess()) {
                            SnowballPrefs.setBoolean(TradeNotificationSettingFragment.this.getContext(), pushKey, !enable);
                        } else {
                            revertSwitch(!enable);
                        }
                    }
                });
    }

    /**
     * setCheckedNoEvent changes the state without calling the listener, so a revert never triggers
     * a second updatePushSetting request. It does nothing once the view is gone.
     */
    private void revertSwitch(boolean checked) {
        View view = getView();
        if (view != null) {
            ((SwitchButton) view.findViewById(R.id.notify_open)).setCheckedNoEvent(checked);
        }
    }
}
