/*
 * Supplies shared behavior for activities. It themes the action bar before the superclass builds
 * the window, turns a recognized swipe into a back press, and wraps finish and
 * startActivityForResult so they play slide transitions. On each start it marks the application
 * user online once and reports to the lifecycle tracker, and on each resume it broadcasts a local
 * request. On destroy it cancels requests registered under this activity and dismisses any
 * progress dialog. Subclasses share a single progress dialog through showProgressDialog and
 * dismissProgressDialog.
 */
package com.sollenex.android.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.util.ActivityLifecycleTracker;
import com.sollenex.android.util.SwipeBackGestureListener;
import com.sollenex.android.util.SwipeBackable;

public class BaseActivity extends SherlockActivity implements SwipeBackable {
    /**
     * Intent extra controlling the custom start animation.
     */
    public final static String SHOW_CUSTOM_ANIM = "show_custom_anim";

    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, because the window and action bar are built
        // from it there.
        applyThemeForActionBar();
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.transparent);
        getSupportActionBar().setIcon(R.drawable.transparent);
        // This activity is passed to the gesture listener as the SwipeBackable whose swipeBack
        // turns into a back press.
        mGestureDetector = new GestureDetector(this, new SwipeBackGestureListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
				new Intent("com.sollenex.android.action.requestPrimary"));
    }

    @Override
    public void finish() {
        // Every plain finish, including one reached through the home button or swipeBack, slides
        // the previous screen back in from the left.
        finish(R.anim.in_from_left, R.anim.out_to_right);
    }

    public void finish(final int enterAnim, final int exitAnim) {
        super.finish();
        // overridePendingTransition must come after finish to apply to the closing transition.
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (shouldSupportSwipeBack()) {
            // A gesture the detector consumes is not passed on to the views, so a swipe does not
            // also reach the widget under the finger.
            if (mGestureDetector.onTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    protected void applyThemeForActionBar() {
        // Theme mode 2 selects the black action bar style; any other value falls back to white.
        if (getSnowBallTheme() == 2) {
            setTheme(R.style.ActionBarBlackTheme);
        } else {
            setTheme(R.style.ActionBarWhiteTheme);
        }
    }

    public int getSnowBallTheme() {
        return ((SnowBallApplication) getApplication()).getThemeMode();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
		super.onStart();
		SnowBallApplication application = (SnowBallApplication)getApplication();
		// The flag is set before broadcasting, so moving between activities does not repeat the
		// broadcast until something clears the flag.
		if (!application.isUserOnline()) {
			application.setUserOnline(true);
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.sollenex.android.intent.action.USER_ONLINE"));
		}
        ActivityLifecycleTracker.onActivityStart(this);
	}

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifecycleTracker.onActivityStop(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode, R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Starts an activity and applies the given transition unless the intent disables it via SHOW_CUSTOM_ANIM.
	 */
	public void startActivityForResult(Intent intent, int requestCode,
           int enterAnim, int exitAnim) {
		super.startActivityForResult(intent, requestCode);
		if (intent.getBooleanExtra(SHOW_CUSTOM_ANIM, true))
            overridePendingTransition(enterAnim, exitAnim);
	}

    /**
     * Whether swipe back is supported; subclasses may override this method.
     */
    protected Boolean shouldSupportSwipeBack() {
        // Returning true enables the gesture path in dispatchTouchEvent for each subclass that
        // does not override this.
        return true;
    }

    @Override
    protected void onDestroy() {
        SnowBallApplication application = (SnowBallApplication) getApplication();
        // Requests registered under this activity are cancelled before the dialog is dismissed and
        // the activity is torn down.
        application.getRequestManager().cancelRequests(this);
        dismissProgressDialog();
        super.onDestroy();
    }

    public SnowBallClient getSnowBallClient() {
        return ((SnowBallApplication) getApplication()).getRequestManager();
    }

    @Override
    public void swipeBack() {
        onBackPressed();
    }

    /**
     * Only one dialog is kept, and a later show replaces it; the field stays set after dismissal,
     * so dismissProgressDialog can be called more than once.
     */
    protected ProgressDialog mProgressDialog;
    public ProgressDialog showProgressDialog(String msg) {
        // Dismissing the earlier dialog first keeps two from stacking on screen.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(true);
        // Cancelable lets the back key close the dialog without a call to dismissProgressDialog.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        return mProgressDialog;
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }
}
