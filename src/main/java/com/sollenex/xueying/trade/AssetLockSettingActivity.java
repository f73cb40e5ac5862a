/*
 * Settings screen for the trading asset lock, where the user turns a pattern lock or a fingerprint
 * lock on or off, changes the pattern and picks how often the lock comes back. The code keeps the
 * two locks apart: enabling fingerprint clears the pattern, and a successful pattern setup turns
 * fingerprint off. Switching from one lock to the other goes through a confirm dialog and a
 * verification of the current lock, run as sub-activities with request codes 2 to 6 whose results
 * arrive in onActivityResult. After each flow, refreshLockState re-reads PatternLockHelper and the
 * stored interval and redraws the switches, the update row and the interval section.
 */
package com.sollenex.xueying.trade;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.tencent.soter.core.fingerprint.FingerprintManagerCompat;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.CommonDialog;
import com.sollenex.android.commonui.widget.SwitchView;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.temp.classes.AppBaseActivity;
import com.sollenex.xueying.trade.base.XYModuleSingleFragmentActivity;
import com.sollenex.xueying.trade.fragment.FingerprintDialog;
import com.sollenex.xueying.trade.patternlock.FingerprintFragment;
import com.sollenex.xueying.trade.patternlock.PatternLockHelper;
import com.sollenex.xueying.trade.soter.FingerprintAuthHelper;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

public class AssetLockSettingActivity extends AppBaseActivity {
    private SwitchView patternLockSwitch;
    private SwitchView fingerprintSwitch;
    private View patternLockUpdateView;
    private View lockTimeSelectView;
    private View lockEveryTimeView;
    private View lockFiveMinView;
    private View lockTenMinView;
    private View lockTwentyMinView;
    /**
     * Kept as a field so that dismissFingerprintDialog and the auth callbacks can reach the dialog
     * most recently created by showFingerprintDialog; it is null until the first one is created.
     */
    private FingerprintDialog fingerprintDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_setting_pattern_lock);
        setTitle(getString(R.string.common_privacy_protection));
        patternLockSwitch = (SwitchView) findViewById(R.id.setting_pattern_lock_switch);
        fingerprintSwitch = (SwitchView) findViewById(R.id.asset_protection_finger_switch);
        patternLockUpdateView = findViewById(R.id.setting_pattern_lock_update);
        lockTimeSelectView = findViewById(R.id.lock_time_select_view);
        lockEveryTimeView = findViewById(R.id.lock_every_time);
        lockFiveMinView = findViewById(R.id.lock_five_min);
        lockTenMinView = findViewById(R.id.lock_ten_min);
        lockTwentyMinView = findViewById(R.id.lock_twenty_min);
        patternLockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPatternSwitchClicked();
            }
        });

        fingerprintSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFingerprintSwitchClicked();
            }
        });

        patternLockUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 3 has no case in onActivityResult, so changing the pattern only
                // triggers the refreshLockState call at the end of that method.
                PatternLockHelper.startSetPattern(AssetLockSettingActivity.this, 3);
            }
        });

        lockEveryTimeView.setOnClickListener(lockTimeClickListener);
        lockFiveMinView.setOnClickListener(lockTimeClickListener);
        lockTenMinView.setOnClickListener(lockTimeClickListener);
        lockTwentyMinView.setOnClickListener(lockTimeClickListener);
        // Sets the switches, the interval tick and row visibility from stored state before the
        // first draw.
        refreshLockState();
    }

    /**
     * Redraws the screen from persisted state rather than from the switches, so a cancelled or
     * failed flow that ends here snaps a switch back to the stored value. The interval section
     * shows when either lock is on, but the update row shows only when a pattern exists.
     */
    private void refreshLockState() {
        boolean hasPattern = PatternLockHelper.hasPattern(this);
        boolean isFingerprintEnabled = PatternLockHelper.isFingerprintEnabled(this);
        patternLockSwitch.setOpened(hasPattern);
        fingerprintSwitch.setOpened(isFingerprintEnabled);

        // A missing key reads as 0, so the every-time row is ticked until the user picks an
        // interval.
        int lockIntervalTime = XYTradeStorageHelp.getTradeStorage().getInt("lock_interval_time", 0);
        // selectLockInterval shows one tick and hides none, so a stored value other than 0, 5, 10
        // or 20 leaves no row ticked.
        selectLockInterval(lockIntervalTime);
        patternLockUpdateView.setVisibility((hasPattern) ? View.VISIBLE : View.GONE);
        lockTimeSelectView.setVisibility((hasPattern || isFingerprintEnabled) ? View.VISIBLE : View.GONE);
    }

    private void onFingerprintSwitchClicked() {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(this);
        // Without enrolled fingerprints, the switch is forced back off and the user is offered the
        // system settings; no lock state changes.
        if (!manager.hasEnrolledFingerprints()) {
            showFingerprintSettingsPrompt();
            fingerprintSwitch.setOpened(false);
        } else {
            // An existing pattern must first be confirmed through request 5, because enabling
            // fingerprint clears the pattern.
            if (PatternLockHelper.hasPattern(this)) {
                showAutoCloseGestureDialog();
            } else {
                // The switch's current position is passed as the target state, meaning enable or
                // disable.
                showFingerprintDialog(fingerprintSwitch.isOpened());
            }
        }
    }


    private void onPatternSwitchClicked() {
        // While fingerprint is on, the pattern lock can only change after a confirm dialog and a
        // fingerprint verification (request 6).
        if (PatternLockHelper.isFingerprintEnabled(this)) {
            showAutoCloseFingerDialog();
        } else {
            togglePatternLock();
        }
    }

    /**
     * Acts on the switch position. Opened starts pattern setup (request 2), which on success turns
     * fingerprint off. Closed asks the user to confirm the stored pattern (request 4), which on
     * success clears it. Closed with no stored pattern does nothing.
     */
    private void togglePatternLock() {
        if (patternLockSwitch.isOpened()) {
            PatternLockHelper.startSetPattern(AssetLockSettingActivity.this, 2);
        } else {
            if (PatternLockHelper.hasPattern(AssetLockSettingActivity.this)) {
                PatternLockHelper.startConfirmPattern(AssetLockSettingActivity.this, 4);
            }
        }
    }

    /**
     * One handler serves all four interval rows. It hides every tick first so that exactly one
     * ends up visible, then maps the tapped row to minutes and stores that under
     * lock_interval_time. For example, tapping the ten-minute row yields 10, ticks that row and
     * stores 10, which refreshLockState later reads back.
     */
    private View.OnClickListener lockTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lockEveryTimeView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.GONE);
            lockFiveMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.GONE);
            lockTenMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.GONE);
            lockTwentyMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.GONE);
            // lock interval in minutes, 0 locks every time
            int time = 0;
            if (v == lockEveryTimeView) {
                time = 0;
            } else if (v == lockFiveMinView) {
                time = 5;
            } else if (v == lockTenMinView) {
                time = 10;
            } else if (v == lockTwentyMinView) {
                time = 20;
            }
            selectLockInterval(time);
            XYTradeStorageHelp.getTradeStorage().putInt("lock_interval_time", time);
        }
    };

    private void startFingerprintVerify() {
        Bundle bundle = new Bundle();
        // Passes mode 2 unchanged to FingerprintFragment under extra_finger_mode. The result comes
        // back as request 6 and, if it is OK, toggles the pattern lock.
        bundle.putInt("extra_finger_mode", 2);
        startActivityForResult(XYModuleSingleFragmentActivity.createIntent(this, FingerprintFragment.class, bundle), 6);
    }

    private void dismissFingerprintDialog() {
        // The null check covers the case where no dialog has been created yet.
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            fingerprintDialog.dismiss();
        }
        // The refresh runs even when nothing was dismissed, which restores the switch when
        // authentication ends without a change.
        refreshLockState();
    }

    private void showFingerprintDialog(final boolean enable) {
        // Each call replaces the field with a fresh dialog. Because enable is captured as final,
        // the callbacks still use the requested state after refreshLockState redraws the switch.
        fingerprintDialog = FingerprintDialog.create(this);
        fingerprintDialog.showFingerprintAuth(getString(enable ? R.string.asset_lock_open_finger : R.string.asset_lock_close_finger), new OrderViewActionListener() {
            // onLoading is the only callback that writes lock state. It stores the fingerprint
            // flag, clears any pattern in both directions, shows a toast, redraws and calls
            // checkFingerprintChanged. The other three callbacks only close the dialog and redraw.
            @Override
            public void onLoading() {
                if (fingerprintDialog.isShowing()) {
                    fingerprintDialog.dismiss();
                }
                PatternLockHelper.setFingerprintEnabled(enable);
                PatternLockHelper.clearPattern(AssetLockSettingActivity.this);
                ErrorNotifier.showToast(enable ? getString(R.string.asset_lock_open_finger_notification) :
                        getString(R.string.asset_lock_close_finger_notification));
                refreshLockState();
                FingerprintAuthHelper.checkFingerprintChanged(AssetLockSettingActivity.this);
            }

            @Override
            public void onLoaded() {
                dismissFingerprintDialog();
            }

            @Override
            public void onError(SNBFApiError e, boolean b) {
                dismissFingerprintDialog();
            }

            @Override
            public void onConfirm() {
                dismissFingerprintDialog();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a back press in the child screen, leaves the
        // stored lock state untouched.
        boolean resultOk = (resultCode == Activity.RESULT_OK);
        switch (requestCode) {
            // pattern set up from the switch
            case 2:
                if (resultOk) {
                    PatternLockHelper.setFingerprintEnabled(false);
                }
                break;
            // pattern confirmed for closing
            case 4:
                if (resultOk) {
                    PatternLockHelper.clearPattern(this);
                }
                break;
            // pattern confirmed before switching to fingerprint
            case 5:
                if (resultOk) {
                    // The target state is read from the switch at this moment, before
                    // refreshLockState below redraws it.
                    showFingerprintDialog(fingerprintSwitch.isOpened());
                }
                break;
            // fingerprint verified before switching to pattern
            case 6:
                if (resultOk) {
                    togglePatternLock();
                }
                break;
        }
        // Runs for every request code, including 3 and unknown ones, so afterwards the switches
        // match PatternLockHelper and storage.
        refreshLockState();
    }


    /**
     * Only reveals and selects the tick for a known interval and never hides the others. Callers
     * that change the choice must hide all ticks first, as lockTimeClickListener does.
     */
    private void selectLockInterval(int time) {
        if (time == 0) {
            lockEveryTimeView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.VISIBLE);
            lockEveryTimeView.findViewById(R.id.lock_time_selected_icon).setSelected(true);
        } else if (time == 5) {
            lockFiveMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.VISIBLE);
            lockFiveMinView.findViewById(R.id.lock_time_selected_icon).setSelected(true);
        } else if (time == 10) {
            lockTenMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.VISIBLE);
            lockTenMinView.findViewById(R.id.lock_time_selected_icon).setSelected(true);
        } else if (time == 20) {
            lockTwentyMinView.findViewById(R.id.lock_time_selected_icon).setVisibility(View.VISIBLE);
            lockTwentyMinView.findViewById(R.id.lock_time_selected_icon).setSelected(true);
        }
    }

    private void showAutoCloseFingerDialog() {
        CommonDialog.createWithListener(this, new CommonDialog.OnItemClickListener() {
            @Override
            public void click(CommonDialog commonDialog, int i) {
                // Index 2 continues to fingerprint verification, while any other index puts the
                // pattern switch back off and undoes the click.
                if (i == 2) {
                    startFingerprintVerify();
                } else {
                    patternLockSwitch.setOpened(false);
                }
            }
        })
                .setTitleText(getString(R.string.asset_lock_dialog_title))
                .setContent(getString(R.string.asset_lock_auto_close_finger_notice))
                .setRightButton(getString(R.string.confirm))
                .setRightButtonTextColor(ResourceUtil.getThemeColor(R.attr.attr_light_blue, this))
                .setLeftButton(getString(R.string.cancel))
                .setLeftButtonTextColor(ResourceUtil.getThemeColor(R.attr.attr_light_blue, this))
                .show();
    }

    private void showAutoCloseGestureDialog() {
        CommonDialog.createWithListener(this, new CommonDialog.OnItemClickListener() {
            @Override
            public void click(CommonDialog commonDialog, int i) {
                // Index 2 continues to confirming the pattern with request 5, while any other
                // index puts the fingerprint switch back off.
                if (i == 2) {
                    PatternLockHelper.startConfirmPattern(AssetLockSettingActivity.this, 5);
                } else {
                    fingerprintSwitch.setOpened(false);
                }
            }
        })
                .setTitleText(getString(R.string.asset_lock_dialog_title))
                .setContent(getString(R.string.asset_lock_auto_close_gesture_notice))
                .setRightButton(getString(R.string.confirm))
                .setRightButtonTextColor(ResourceUtil.getThemeColor(R.attr.attr_light_blue, this))
                .setLeftButton(getString(R.string.cancel))
                .setLeftButtonTextColor(ResourceUtil.getThemeColor(R.attr.attr_light_blue, this))
                .show();
    }

    private void showFingerprintSettingsPrompt() {
        new AlertDialog.Builder(this).setMessage("是否需要去设置指纹？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens the system Settings app by explicit component. Enrolment
                                // is checked again only the next time the switch is tapped.
                                dialogInterface.cancel();
                                Intent intent = new Intent();
                                ComponentName cm = new ComponentName("com.android.settings",
                                        "com.android.settings.Settings");
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setComponent(cm);
                                startActivity(intent);
                            }

                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }
}
