/*
 * Places a PatternLockFragment in a container built in code. Its listener turns the lock's outcome
 * into this activity's result and closes the screen.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.trade.patternlock.PatternLockFragment;
import com.sollenex.temp.AppBaseActivity;

/**
 * Asks for the trade lock pattern and finishes with RESULT_OK when it is drawn right, or
 * RESULT_CANCELED when the lock fails.
 */
public class ConfirmPatternActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_confirm_pattern);
        FrameLayout container = new FrameLayout(this);
        // The container gets a fixed id so the fragment manager can find the restored fragment by
        // that id after recreation.
        container.setId(R.id.fragment_container_id);
        setContentView(container);

        PatternLockFragment fragment;
        // Only a fresh start adds the fragment. After recreation the manager has already restored
        // it, and adding again would stack a second lock.
        if (savedInstanceState == null) {
            fragment = PatternLockFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        } else {
            fragment = (PatternLockFragment) getSupportFragmentManager().findFragmentById(container.getId());
        }
        // The listener is set on every onCreate, whether the fragment is new or restored, so it
        // always calls back into the current activity.
        fragment.setPatternLockListener(new PatternLockFragment.PatternLockListener() {
            @Override
            public void onPatternConfirmed() {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onPatternFailed(boolean forgetPattern) {
                // forgetPattern is not looked at: every failure, a forgotten pattern included,
                // ends with RESULT_CANCELED.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
}
