/*
 * Hosts the flow for setting or changing the pattern lock, showing fragments inside a FrameLayout
 * built in code. On a fresh start with an existing pattern, PatternLockFragment must be passed
 * first; on confirmation it is removed and SetPatternFragment is added. Without an existing
 * pattern, SetPatternFragment is shown at once. After a restore, only the listener is rebound to
 * the lock fragment the manager recreated, because a listener set on the old instance is lost.
 * Leaving requires confirming a dialog, and a lock result without error leads to a logout prompt.
 */
package com.sollenex.android.trade;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.trade.patternlock.PatternLockFragment;
import com.sollenex.android.trade.patternlock.PatternLockHelper;
import com.sollenex.android.trade.patternlock.SetPatternFragment;
import com.sollenex.temp.AppBaseActivity;

public class SetPatternActivity extends AppBaseActivity {
    /**
     * Created in code; its id is what fragment transactions and findFragmentById target.
     */
    private View fragmentContainer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            // 2: 设置手势密码，3: 修改手势密码
            if (getIntent().getIntExtra("extra_request_code", 2) == 3) {
                setTitle(R.string.title_update_pattern);
            } else {
                setTitle(R.string.title_set_pattern);
            }
        }

        fragmentContainer = new FrameLayout(this);
        fragmentContainer.setId(R.id.fragment_container_id);
        // Fragments are added only on a fresh create; after a restore the fragment manager re-adds
        // them itself, and adding again would stack duplicates.
        if (savedInstanceState == null) {
            if (PatternLockHelper.hasPattern(this)) {
                showPatternLockFragment();
            } else {
                onRefreshRequested();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.fragment_container_id) instanceof PatternLockFragment) {
            bindPatternLockListener((PatternLockFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_id));
        }
        setContentView(fragmentContainer);
    }

    private void onRefreshRequested() {
        SetPatternFragment f = SetPatternFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Nothing is added while isPageActive reports false.
        if (isPageActive()) {
            transaction.add(fragmentContainer.getId(), f).commit();
        }
    }

    /**
     * 显示手势验证界面
     */
    private void showPatternLockFragment() {
        final PatternLockFragment patternLockFragment = PatternLockFragment.newInstance();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragmentContainer.getId(), patternLockFragment).commit();

        bindPatternLockListener(patternLockFragment);
    }

    private void bindPatternLockListener(final PatternLockFragment patternLockFragment) {
        patternLockFragment.setPatternLockListener(new PatternLockFragment.PatternLockListener() {

            @Override
            public void onPatternResult(boolean isError) {
                // A result with isError false opens the dialog whose only button logs out and
                // restarts login.
                if (!isError) {
                    showDisablePatternDialog();
                }
            }

            @Override
            public void onPatternConfirmed() {
                // The lock fragment is removed in its own transaction, and the set fragment is
                // then added in another.
                getSupportFragmentManager().beginTransaction().remove(patternLockFragment).commit();
                onRefreshRequested();
            }
        });
    }

    private void showDisablePatternDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.pattern_disable)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        LoginHelper.getInstance().logout();
                        LoginHelper.startLogin(SetPatternActivity.this, true);
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // The message depends on whether a pattern already exists. The negative button, labelled
        // confirm, finishes the activity, while the positive, labelled cancel, only closes the
        // dialog. The base back handling is never called.
        final boolean forUpdate = PatternLockHelper.hasPattern(this);
        final int abortStringRes = forUpdate ? R.string.abort_update_pattern_lock : R.string.abort_set_pattern_lock;
        new MaterialDialog.Builder(this)
                .content(abortStringRes)
                .negativeText(R.string.confirm)
                .positiveText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

    @Override
    protected boolean shouldSwipeBack() {
        // Swipe-back is disabled, so the back dialog is the only way out.
        return false;
    }
}
