/*
 * Shows the pattern entry screen and reports the outcome to the screen that started it. It returns
 * RESULT_OK once the stored pattern is entered, and RESULT_CANCELED on back or when no pattern
 * exists. The fragment lives in a FrameLayout built in code. A wrong pattern leads to a dialog
 * that clears the pattern and requires a fresh login.
 */
package com.sollenex.xueying.trade;

import android.app.Activity;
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

public class ConfirmPatternActivity extends XYModuleBaseActivity {
    private View fragmentContainer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // 4: closing the pattern lock, 5: verifying before switching to fingerprint
            int requestCode = getIntent().getIntExtra("extra_request_code", 1);
            if (requestCode == 4) {
                setTitle(R.string.common_close);
            }
            if (requestCode == 5) {
                setTitle("校验手势密码");
            }
        }
        // Create container to hold the fragments
        fragmentContainer = new FrameLayout(this);
        // The id lets the fragment transaction target this container, so it must be set before the
        // add.
        fragmentContainer.setId(R.id.fragment_container_id);
        // do not confirm pattern if there is no pattern set
        if (PatternLockHelper.hasPattern(this)) {
            showPatternFragment();
        } else {
            // finish() does not end onCreate, so setContentView still runs; because setResult is
            // never called, the caller gets RESULT_CANCELED.
            finish();
        }
        setContentView(fragmentContainer);
    }

    private void showPatternFragment() {
        PatternFragment patternFragment = PatternFragment.newInstance();
        // commit() is asynchronous, so the listener set below is attached before the fragment's
        // callbacks can fire.
        getSupportFragmentManager().beginTransaction()
                .add(fragmentContainer.getId(), patternFragment)
                .commit();

        // Only a failed onVerified opens the dialog, while success arrives through onSuccess.
        patternFragment.setPatternVerifyListener(new PatternFragment.PatternVerifyListener() {
            @Override
            public void onSuccess() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onVerified(boolean success) {
                if (!success) {
                    showWrongPatternDialog();
                }
            }
        });
    }

    private void showWrongPatternDialog() {
        // Every button runs the same handler: it clears the pattern, requires login again and
        // posts a PlaceholderResult on MessageBus. This activity sets no result here.
        CommonDialog.createWithListener(this, new CommonDialog.OnItemClickListener() {
            @Override
            public void click(CommonDialog commonDialog, int i) {
                PatternLockHelper.clearPattern(ConfirmPatternActivity.this);
                AccountManager.getInstance().requireLogin();
                MessageBus.INSTANCE.post(new AuthModels.PlaceholderResult());
            }
        }).setTitleText(getString(R.string.asset_lock_dialog_title))
                .setContent(getString(R.string.gesture_pass_wrong_relogin))
                .setMidButton(getString(R.string.confirm))
                .show();
    }

    @Override
    public void onBackPressed() {
        // Set explicitly so the caller sees a cancel rather than a pass.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
