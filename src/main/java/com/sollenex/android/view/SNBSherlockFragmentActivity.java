/*
 * Base for screens that host fragments. onCreate applies the theme picked by the application's
 * theme mode before the window is built. It then sets up the action bar and a gesture detector
 * that sees every touch to spot a swipe back. Up and a detected swipe both go through
 * onBackPressed, while finish and startActivityForResult add slide animations. Start and stop are
 * reported to ActivityLifecycleTracker, and each resume broadcasts a request-primary action
 * locally. onDestroy cancels the screen's requests on the shared client and dismisses any progress
 * dialog it opened.
 */
package com.sollenex.android.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.util.ActivityLifecycleTracker;
import com.sollenex.android.util.SwipeBackGestureListener;
import com.sollenex.android.util.SwipeBackable;

/**
 * The base of the screens that hold fragments, the fragment twin of BaseActivity: the app theme
 * with its action bar, Up goes back, a swipe to the right goes back, slide transitions, and the
 * screen's requests are cancelled when it goes away.
 */
public class SNBSherlockFragmentActivity extends SherlockFragmentActivity implements SwipeBackable {

    private GestureDetector mGestureDetector;
    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate builds the window.
        applyThemeForActionBar();
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.transparent);
        getSupportActionBar().setIcon(R.drawable.transparent);
        // dispatchTouchEvent allows for a null detector, so touches that arrive before this line
        // pass straight through.
        mGestureDetector = new GestureDetector(this, new SwipeBackGestureListener(this));
    }

    protected void applyThemeForActionBar() {
        // Theme mode 2 selects the black action bar theme; every other value falls back to the
        // white one.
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
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                new Intent("com.sollenex.android.action.requestPrimary"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleTracker.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifecycleTracker.onActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector consumes the event, the touch never reaches the views; otherwise it is
        // dispatched as usual.
        if (shouldSupportSwipeBack() && mGestureDetector != null && mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Whether swipe back is supported; subclasses may override this method.
     */
    protected Boolean shouldSupportSwipeBack() {
        return true;
    }

    @Override
    public void swipeBack() {
        onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition override must follow finish so that it applies to this screen's exit,
        // which slides out to the right.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The slide in from the right is on unless the caller puts SHOW_CUSTOM_ANIM false in the
        // intent.
        if (intent.getBooleanExtra(BaseActivity.SHOW_CUSTOM_ANIM, true)) {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending requests registered under this screen are cancelled before teardown.
        getSnowBallClient().cancelRequests(this);
        dismissProgressDialog();
        super.onDestroy();
    }

    public SnowBallClient getSnowBallClient() {
        return ((SnowBallApplication) getApplication()).getRequestManager();
    }

    public ProgressDialog showProgressDialog(String msg) {
        // Any dialog already showing is dismissed first, so this helper keeps at most one on
        // screen and the field points at the latest.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        return mProgressDialog;
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog was ever shown; a dismissed dialog stays in the field.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
