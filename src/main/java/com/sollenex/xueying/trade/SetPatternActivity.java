/*
 * Hosts the gesture-pattern screens in a FrameLayout created in code. On a fresh start it shows
 * the verify fragment when a pattern already exists and the set-pattern fragment otherwise. A
 * successful verify swaps in the set-pattern fragment, and a failed one opens a dialog that clears
 * the pattern and asks for a new login. After recreation, the restored verify fragment gets its
 * listener bound again.
 */
package com.sollenex.xueying.trade;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.rensara.framework.message.MessageBus;
import com.sollenex.android.commonui.widget.CommonDialog;
import com.sollenex.gear.common.AuthModels;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.base.XYModuleBaseActivity;
import com.sollenex.xueying.trade.patternlock.PatternFragment;
import com.sollenex.xueying.trade.patternlock.PatternLockHelper;
import com.sollenex.xueying.trade.patternlock.SetPatternFragment;

/**
 * 创建并锁定手势密码的Activity
 */

public class SetPatternActivity extends XYModuleBaseActivity {

    private View container = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            // The request code defaults to 2 when the extra is absent; only 3 shows the modify
            // title.
            int requestCode = getIntent().getIntExtra("extra_request_code", 2);
            if (requestCode == 3) {
                setTitle(R.string.gesture_pass_modify);
            } else {
                setTitle(R.string.gesture_pass_set);
            }
        }
        container = new FrameLayout(this);
        // The fixed id lets the fragment manager put restored fragments back into this container
        // and lets findFragmentById locate them.
        container.setId(R.id.fragment_container_id);
        if (savedInstanceState == null) {
            if (PatternLockHelper.hasPattern(this)) {
                showVerifyPatternFragment();
            } else {
                showSetPatternFragment();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.fragment_container_id) instanceof PatternFragment) {
            bindVerifyListener((PatternFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_id));
        }
        setContentView(container);
    }

    /**
     * 弹出设置手势密码fragment
     */
    private void showSetPatternFragment() {
        SetPatternFragment setPatternFragment = SetPatternFragment.newInstance();
        androidx.fragment.app.FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        // When the page is not active, nothing is committed and the set-pattern fragment never
        // appears.
        if (isPageActive()) {
            transaction.add(container.getId(), setPatternFragment)
                    .commit();
        }
    }

    /**
     * 弹出验证手势密码的fragment
     */
    private void showVerifyPatternFragment() {
        final PatternFragment patternFragment = PatternFragment.newInstance();
        final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(container.getId(), patternFragment)
                .commit();
        // The listener is bound on the same instance just added, so its verify results reach this
        // activity.
        bindVerifyListener(patternFragment);
    }

    private void bindVerifyListener(final PatternFragment patternFragment) {
        patternFragment.setPatternVerifyListener(new PatternFragment.PatternVerifyListener() {
            @Override
            public void onSuccess() {
                // After a successful verify, the verify fragment is removed and the set-pattern
                // fragment is shown in its place.
                getSupportFragmentManager().beginTransaction().remove(patternFragment).commit();
                showSetPatternFragment();
            }

            @Override
            public void onVerified(boolean verified) {
                // Only a failed attempt opens the dialog; a successful one is handled in
                // onSuccess.
                if (!verified) {
                    showWrongPasswordDialog();
                }
            }
        });
    }

    /**
     * 手势密码验证失败dialog
     */
    private void showWrongPasswordDialog() {
        CommonDialog dialog = CommonDialog
                .createWithListener(SetPatternActivity.this, new CommonDialog.OnItemClickListener() {
                    @Override
                    public void click(CommonDialog dialog, int id) {
                        // Confirming clears the stored pattern, requires a new login through the
                        // account manager, and posts a PlaceholderResult on the message bus for
                        // its subscribers.
                        PatternLockHelper.clearPattern(SetPatternActivity.this);
                        AccountManager.getInstance().requireLogin();
                        MessageBus.INSTANCE.post(new AuthModels.PlaceholderResult());
                    }
                })
                .setTitleText(getString(R.string.common_alert))
                .setContent((CharSequence) getString(R.string.gesture_pass_wrong_relogin))
                .setMidButton(getString(R.string.confirm));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, even after a pattern has been verified.
        setResult(RESULT_CANCELED);
        finish();
    }
}
