/*
 * Lets the user turn like reminders on or off with a switch whose state mirrors a local boolean
 * preference that defaults to on. Each toggle sends the new value to the server's settings update
 * and reports a tracking event; the local preference is written only after the server reports
 * success.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;

import com.rensara.framework.log.debug.LogManager;

/**
 * 点赞提醒页面
 */
public class LikeRemindSetting extends AppBaseActivity {
    
    private SwitchButton switchRemind;
    /**
     * Preference key taken from resources; onCreate reads it and a successful update writes it.
     */
    private String likeReceiveKey;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("点赞提醒设置");
        setContentView(R.layout.activity_like_remind);
        likeReceiveKey = getString(R.string.key_like_receive);
        switchRemind = (SwitchButton) findViewById(R.id.sv_remind);
        switchRemind.setChecked(SnowballPrefs.getBoolean(this, likeReceiveKey, true));
        // The listener is attached after setChecked, so restoring the stored state on open sends
        // no request and reports no event.
        switchRemind.setOnCheckedChangeListener(this::onCheckedChanged);
    }
    
    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        requestRemindSetting(isChecked);
        
        EventFacade.report(new TrackEvent(1805, 0));
    }
    
    /**
     * Sends the changed setting to the server and stores it locally on success.
     */
    private void requestRemindSetting(boolean switchStatus) {
        final boolean remind = switchStatus;
        
        ApiManager apiManager = ApiManager.getInstance();
        apiManager.getHttpClient().updateSettings(
                new String[]{getString(R.string.server_key_like_receive)},
                new String[]{switchStatus ? "1" : "0"},
                new HostBoundListener(this) {
                    @Override
                    public void onResponse(Object t) {
                        final RequestResult2 response = (RequestResult2) t;
                        
                        LogManager.instance.debug("onResponse response = " + response);
                        // Only a response with success true writes the stored value; a response
                        // with success false changes nothing locally.
                        if (response.getSuccess()) {
                            SnowballPrefs.setBoolean(
                                    LikeRemindSetting.this,
                                    likeReceiveKey,
                                    remind);
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        
                        // On error the stored preference keeps its previous value and a toast is
                        // built from the exception.
                        LogManager.instance.debug("onErrorResponse error = " + error);
                        
                        // Toast error
                        ToastUtils.showError(error);
                    }
                });
    }
    
    @Override
    protected void applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
