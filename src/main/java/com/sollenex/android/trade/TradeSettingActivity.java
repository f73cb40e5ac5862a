/*
 * Drives the trade settings screen, wiring each row to its action in onCreate. The pattern lock
 * switch never toggles on touch; instead it launches set-pattern or confirm-pattern screens.
 * onActivityResult applies their outcome through applyPatternLockState, which keeps the switch,
 * the stored preference, the update row and a tracking event in step. onResume re-reads that
 * preference and recounts how many trade accounts have fingerprint info stored. Other rows open
 * the password-expiry and broker-management fragments, a help page, customer service or the phone
 * dialer.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.CustomerServiceHelper;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.trade.fragment.BrokerManagerFragment;
import com.sollenex.android.trade.fragment.FingerprintSettingFragment;
import com.sollenex.android.trade.fragment.TradePasswordExpiresFragment;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.patternlock.PatternLockHelper;
import com.sollenex.android.trade.security.FingerprintHelper2;
import com.sollenex.gear.common.AnalyticsHelper;
import com.sollenex.gear.soter.SoterAuthManager;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class TradeSettingActivity extends AppBaseActivity {
    private SwitchButton patternLockSwitch;
    private View patternLockUpdateView;
    private String tradeAccountId;

    /**
     * override to apply your own theme
     */
    @Override
    protected void applyMethodProviderTheme() {
        // Unlike SimulationOrderActivity, day mode sets the day theme directly instead of
        // deferring to the base class.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_setting);

        setTitle("交易设置");

        // Used only as the tid property of tracking events; it is null when the caller omits the
        // extra.
        tradeAccountId = getIntent().getStringExtra("extra_trade_account");

        //交易密码过期时长
        View passwordExpiredTime = findViewById(R.id.setting_password_expired_time);
        // The password-expiry row appears only when at least one trade account exists.
        if(TradeUtils.getTradeAccounts().size() > 0 ){
            passwordExpiredTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(SingleFragmentActivity.createIntent(
                            TradeSettingActivity.this,
                            TradePasswordExpiresFragment.class));
                }
            });
            passwordExpiredTime.setVisibility(View.VISIBLE);
        }else{
            passwordExpiredTime.setVisibility(View.GONE);
        }

        //手势密码
        patternLockSwitch =
                (SwitchButton) findViewById(R.id.setting_pattern_lock_switch);
        patternLockUpdateView = findViewById(R.id.setting_pattern_lock_update);
        // The initial state comes from the stored preference and defaults to off.
        patternLockSwitch.setChecked(PreferenceHelper.getBoolean(getString(R.string
                .key_pattern_lock_enable), false));
        patternLockUpdateView.setVisibility(patternLockSwitch.isChecked() ? View.VISIBLE : View.GONE);

        // Returning true for every touch stops the switch from toggling itself. Its state changes
        // only through applyPatternLockState after a pattern screen returns, or through onResume.
        patternLockSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Turning the lock on starts pattern setup with request code 2. Turning it off
                    // asks for the stored pattern with request code 4; if no pattern is stored, no
                    // screen opens and the switch stays on.
                    if (!patternLockSwitch.isChecked()) {
                        PatternLockHelper.startSetPattern(TradeSettingActivity.this, 2);
                        AnalyticsHelper.logEventFromResource(TradeSettingActivity.this,R.string.uea_tradeSettings_gesture_on);
                    } else {
                        if(PatternLockHelper.hasPattern(TradeSettingActivity.this)){
                            PatternLockHelper.startConfirmPattern(TradeSettingActivity.this, 4);
                        }
                        AnalyticsHelper.logEventFromResource(TradeSettingActivity.this, R.string.uea_tradeSettings_gesture_off);
                    }
                    return true;
                }
                return true;
            }
        });
        patternLockUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3 has no branch in onActivityResult, so changing the pattern leaves
                // the switch as it is.
                PatternLockHelper.startSetPattern(TradeSettingActivity.this, 3);
            }
        });

        findViewById(R.id.setting_broker_management).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("arg_from", "setting");
                startActivity(SingleFragmentActivity.createIntent(TradeSettingActivity.this, BrokerManagerFragment.class, args));
            }
        });

        View fingerPrintView = findViewById(R.id.fingerprint_setting);
        // The row is clickable only when FingerprintHelper2.soterReady is set and SoterAuthManager
        // reports fingerprint support; otherwise it is hidden.
        boolean isFingerprintHardwareSupported = (FingerprintHelper2.soterReady && SoterAuthManager.isFingerprintSupported(this));
        if(isFingerprintHardwareSupported){
            fingerPrintView.setOnClickListener(view -> onFingerprintClick(view));
        }else{
            fingerPrintView.setVisibility(View.GONE);
        }

        findViewById(R.id.setting_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help page and reports the click together with the account id.
                UrlRouter.openUrl("https://broker.example/help", TradeSettingActivity.this);

                TrackEvent trackEvent = new TrackEvent(3411, 5);
                trackEvent.addProperty("tid", tradeAccountId);
                EventFacade.report(trackEvent);
            }
        });

        findViewById(R.id.setting_qiyu_custom_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceHelper.openCustomerService(TradeSettingActivity.this);
                EventFacade.reportPosition(3411, 8);
            }
        });

        findViewById(R.id.setting_dial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the number into the dialer, so no call permission is
                // needed.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + ResourceUtil.getString(R.string.service_phone_number)));
                TradeSettingActivity.this.startActivity(intent);
                EventFacade.reportPosition(3411, 9);
            }
        });
    }

    private void onFingerprintClick(View view) {
        startActivity(SingleFragmentActivity.createIntent(this,FingerprintSettingFragment.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is the setup flow: any result other than RESULT_OK leaves the lock off.
        if (requestCode == 2) {
            boolean isOpen = resultCode == Activity.RESULT_OK;
            applyPatternLockState(isOpen);
        }
        // Code 4 is the confirm flow. Only a confirmed pattern turns the lock off, clears the
        // stored pattern and calls LoginHelper.unlockPattern; a cancelled confirm changes nothing.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                applyPatternLockState(false);
                PatternLockHelper.clearPattern(this);
                LoginHelper.getInstance().unlockPattern();
            }
        }
    }

    /**
     * Sets the switch, the stored preference and the update row to the same state, then reports
     * the new status with the account id. The two branches mirror each other.
     */
    private void applyPatternLockState(boolean isOpen){
        if (isOpen) {
            patternLockSwitch.setChecked(true);
            PreferenceHelper.putBoolean(getString(R.string.key_pattern_lock_enable), true);
            patternLockUpdateView.setVisibility(View.VISIBLE);
            TrackEvent trackEvent = new TrackEvent(3411, 2);
            trackEvent.addProperty("tid", tradeAccountId);
            trackEvent.addProperty("status", "open");
            EventFacade.report(trackEvent);
        } else {
            patternLockSwitch.setChecked(false);
            PreferenceHelper.putBoolean(getString(R.string.key_pattern_lock_enable), false);
            patternLockUpdateView.setVisibility(View.GONE);
            TrackEvent trackEvent = new TrackEvent(3411, 2);
            trackEvent.addProperty("tid", tradeAccountId);
            trackEvent.addProperty("status", "close");
            EventFacade.report(trackEvent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the preference on every resume, so the switch and the update row match the
        // stored value when the screen comes back.
        patternLockSwitch.setChecked(PreferenceHelper.getBoolean(getString(R.string.key_pattern_lock_enable), false));
        patternLockUpdateView.setVisibility(patternLockSwitch.isChecked() ? View.VISIBLE : View.GONE);
        refreshFingerprintState();
    }

    private void refreshFingerprintState() {
        // When FingerprintHelper2 reports changed fingerprints, clearStaleFingerprints runs and a
        // toast tells the user before the count below is taken.
        if (FingerprintHelper2.hasFingerprintChanged(this)) {
            FingerprintHelper2.clearStaleFingerprints(this);
            ErrorNotifier.showToast(R.string.finger_data_change_info);
        }

        // Counts the accounts that have fingerprint info stored; for example, three accounts with
        // info for two give 2.
        int openCount = 0;
        ArrayList<TradeAccount> tList = TradeUtils.getTradeAccounts();
        for (int i = 0; i < tList.size(); i++) {
            boolean isOpen = FingerprintHelper2.loadFingerprintInfo(this, tList.get(i).getAid()) != null;
            openCount += isOpen ? 1 : 0;
        }
        TextView uiOpenState = (TextView)findViewById(R.id
                .fingerprint_setting).findViewById(R.id.fingerprint_open_state);

        // Zero shows the off label; otherwise the count is formatted into the enabled label, so 2
        // yields the text for two enabled.
        uiOpenState.setText(openCount == 0 ? "关闭" : String.format("已开启%s个", openCount));
    }
}
