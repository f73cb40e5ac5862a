/*
 * Settings screen that switches a pattern lock on or off, lets the user replace the pattern, and
 * picks a lock interval. The switch starts from whether a pattern is stored, and the update and
 * interval rows are shown only while it is on. Switching launches PatternLockHelper flows whose
 * results return through onActivityResult, which sets the switch and clears the pattern when the
 * lock is turned off. The chosen interval is saved in trade storage under lock_interval_time and
 * marked by a check icon in its row.
 */
package com.sollenex.xueying.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sollenex.android.commonui.widget.SwitchView;
import com.sollenex.xueying.trade.base.XYModuleBaseActivity;
import com.sollenex.xueying.trade.patternlock.PatternLockHelper;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

public class PatternLockSettingActivity extends XYModuleBaseActivity {

    private SwitchView switchView;
    private View updateView;
    private View lockTimeSelectView;
    private View everyTimeView;
    private View fiveMinView;
    private View tenMinView;
    private View twentyMinView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_setting_pattern_lock);
        setTitle(getString(R.string.common_privacy_protection));

        switchView = (SwitchView) findViewById(R.id.setting_pattern_lock_switch);
        updateView = findViewById(R.id.setting_pattern_lock_update);
        lockTimeSelectView = findViewById(R.id.lock_time_select_view);

        everyTimeView = findViewById(R.id.lock_every_time);
        fiveMinView = findViewById(R.id.lock_five_min);
        tenMinView = findViewById(R.id.lock_ten_min);
        twentyMinView = findViewById(R.id.lock_twenty_min);

        switchView.setOpened(PatternLockHelper.hasPattern(this));
        updateView.setVisibility(switchView.isOpened() ? View.VISIBLE : View.GONE);
        lockTimeSelectView.setVisibility(switchView.isOpened() ? View.VISIBLE : View.GONE);

        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Reads the switch state inside the click listener. Open starts setting a new
                // pattern under request 2. Closed asks to confirm the stored pattern under request
                // 4. Closed with no stored pattern does nothing further.
                if (switchView.isOpened()) {
                    PatternLockHelper.startSetPattern(PatternLockSettingActivity.this, 2);
                } else {
                    if (PatternLockHelper.hasPattern(PatternLockSettingActivity.this)) {
                        PatternLockHelper.startConfirmPattern(PatternLockSettingActivity.this, 4);

                    }
                }
            }
        });

        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 3 has no branch in onActivityResult, so finishing this flow leaves the
                // switch and rows as they are.
                PatternLockHelper.startSetPattern(PatternLockSettingActivity.this, 3);
            }
        });
        everyTimeView.setOnClickListener(intervalClickListener);

        fiveMinView.setOnClickListener(intervalClickListener);

        tenMinView.setOnClickListener(intervalClickListener);

        twentyMinView.setOnClickListener(intervalClickListener);
        // Defaults to 0, the every-time row, when nothing has been stored.
        int interval = XYTradeStorageHelp.getTradeStorage().getInt("lock_interval_time", 0);
        updateIntervalSelection(interval);
    }

    /**
     * Shared by all four interval rows. It hides every check icon first, maps the clicked row to
     * 0, 5, 10 or 20, then shows that row's icon and saves the value.
     */
    private View.OnClickListener intervalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            everyTimeView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.GONE);

            fiveMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.GONE);

            tenMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.GONE);

            twentyMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.GONE);
            int interval = 0;
            if (view == everyTimeView) {
                interval = 0;
            } else if (view == fiveMinView) {
                interval = 5;
            } else if (view == tenMinView) {
                interval = 10;
            } else if (view == twentyMinView) {
                interval = 20;
            }
            updateIntervalSelection(interval);
            XYTradeStorageHelp.getTradeStorage().putInt("lock_interval_time", interval);
        }
    };

    /**
     * Keeps the switch, the stored pattern and the row visibility in step. Turning the lock off
     * also clears the pattern, so a cancelled request 2 leaves none behind.
     */
    private void setPatternLockEnabled(boolean enable) {
        switchView.setOpened(enable);
        if (!enable) {
            PatternLockHelper.clearPattern(PatternLockSettingActivity.this);
        }
        updateView.setVisibility(enable ? View.VISIBLE : View.GONE);
        lockTimeSelectView.setVisibility(enable?View.VISIBLE:View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 2, the lock is enabled only on RESULT_OK. For request 4, success disables
        // the lock and clears the pattern, while any other result reopens the switch and keeps the
        // pattern.
        if (requestCode == 2) {
            setPatternLockEnabled(resultCode == RESULT_OK);
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                setPatternLockEnabled(false);
                PatternLockHelper.clearPattern(PatternLockSettingActivity.this);
            } else {
                setPatternLockEnabled(true);
            }
        }
    }


    /**
     * Only shows and selects the matching row's icon, without hiding the others; the click
     * listener hides them beforehand. A stored value other than 0, 5, 10 or 20 marks no row.
     */
    private void updateIntervalSelection(int interval) {
        if (interval == 0) {
            everyTimeView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.VISIBLE);
            everyTimeView.findViewById(R.id.lock_time_selected_icon).setSelected(true);
        } else if (interval == 5) {
            fiveMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.VISIBLE);
            fiveMinView.findViewById(R.id.lock_time_selected_icon).setSelected(true);
        } else if (interval == 10) {
            tenMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.VISIBLE);
            tenMinView.findViewById(R.id.lock_time_selected_icon).setSelected(true);
        } else if (interval == 20) {
            twentyMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.VISIBLE);
            twentyMinView.findViewById(R.id.lock_time_selected_icon).setSelected(true);
        }
    }
}
