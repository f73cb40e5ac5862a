/*
 * Runs a two-step interest picker: a subject fragment is shown first, and its next-step callback
 * swaps in a stock fragment whose completion ends the flow. The type extra decides where the flow
 * ends. In guide mode, started through start, the subject step is skipped and completion returns
 * RESULT_OK to the caller. Otherwise, skipping or finishing opens MainActivity with a tab index.
 * isSubjectStep records which step is visible for tracking, and a touch override hides the soft
 * keyboard when a touch lands outside the focused EditText.
 */
package com.sollenex.android.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.common.model.InterestSubject;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class InterestedActivity extends AppBaseActivity {

    private String fromType = "";

    private ArrayList<InterestSubject> subjects = new ArrayList<>();

    @BindView(R.id.iv_close)
    ImageView ivClose;

    @BindView(R.id.skip_layout)
    View skipLayout;

    private boolean isSubjectStep = true;

    /** Opens the stock step in guide mode, which answers RESULT_OK to requestCode when done. */
    public static void start(Activity activity, ArrayList<InterestSubject> subjects, int requestCode) {
        Intent intent = new Intent(activity, InterestedActivity.class);
        intent.putParcelableArrayListExtra("subject", subjects);
        intent.putExtra("type", "guide");
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_interest);
        ButterKnife.bind(this);
        SnowballPrefs.setSplashAdShowTime(this, System.currentTimeMillis());
        // Extras are read before showSubjects, which needs fromType to choose guide mode and the
        // subject list for the fragment arguments.
        readIntentExtras();
        showSubjects(subjects);
        EventFacade.report(new TrackEvent(999, 0));
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            subjects = intent.getParcelableArrayListExtra("subject");
            fromType = intent.getStringExtra("type");

            // A missing type falls back to empty, so the later fromType.equals checks cannot throw
            // and treat the screen as non-guide mode.
            if (fromType == null) {
                fromType = "";
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing, so the user cannot
        // back out of the picker.
        moveTaskToBack(true);
    }

    @OnClick(R.id.tv_skip)
    public void clickSkip(View view) {
        PreferenceHelper.setShowTip(true);
        goToMain(2);
        TrackEvent trackEvent = new TrackEvent(999, 1);
        // Skip reports a different event depending on whether the stock step has been shown.
        if (isSubjectStep) {
            EventFacade.report(trackEvent);
        } else {
            EventFacade.report(new TrackEvent(999, 4));
        }
    }

    /**
     * 跳转到main Activity
     */
    public void goToMain(int tabIndex) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setPackage(AppEngine.getInstance().getContext().getPackageName());
        // Guide mode sends no tab index, so MainActivity receives none from this screen.
        if (!"guide".equals(fromType)) {
            intent.putExtra("interest_to_main", tabIndex);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
        SnowballPrefs.setFirstShowInterest(this, false);
        finish();
    }

    private void showSubjects(ArrayList<InterestSubject> subjects) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment and its arguments are built only once; later calls reuse it.
        if (subjectFragment == null) {
            subjectFragment = new InterestedSubjectFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("subject", subjects);
            subjectFragment.setArguments(bundle);
        }
        transaction.replace(R.id.interest_content, subjectFragment).commit();

        subjectFragment.setNextStepListener(this::showStockFragment);
        ivClose.setOnClickListener(this::onCloseClicked);

        // Guide mode hides skip, shows the close button and goes straight to the stock step.
        if (fromType.equals("guide")) {
            skipLayout.setVisibility(View.GONE);
            ivClose.setVisibility(View.VISIBLE);
            showStockFragment();
        }
    }

    private void onCloseClicked(View v) {
        finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    private void goToMainFromSubjects() {
        goToMain(1);
    }

    private void showStockFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (stockFragment == null) {
            stockFragment = new InterestedStockFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", fromType);
            stockFragment.setArguments(bundle);
        }
        // An already-added stock fragment is only shown again; otherwise it is added next to the
        // hidden subject fragment. In both cases the subject fragment is hidden rather than
        // replaced.
        if (stockFragment.isAdded()) {
            transaction.hide(subjectFragment).show(stockFragment).commit();
        } else {
            transaction.hide(subjectFragment).add(R.id.interest_content, stockFragment).commit();
        }
        stockFragment.setSnowballListener(() -> onStockDone());
        // From here on, clickSkip reports the stock-step event.
        isSubjectStep = false;
    }

    private void onStockDone() {
        if (fromType.equals("guide")) {
            // Guide callers receive RESULT_OK, and this screen finishes without opening
            // MainActivity.
            setResult(RESULT_OK);
            PreferenceHelper.setShowTip(false);
            finish();
        } else {
            goToMainFromSubjects();
        }
    }

    private InterestedSubjectFragment subjectFragment;

    private InterestedStockFragment stockFragment;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Only ACTION_DOWN is checked, and the event is always passed on to super, so the
            // touch still reaches its target.
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 点击EditText之外的区域隐藏输入法
     */

    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] location = new int[]{0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are strict. For an EditText at left 100, top 200, 300 wide and 50 tall, x
            // must lie between 100 and 400 exclusive and y between 200 and 250 exclusive, so a
            // touch at x = 400 counts as outside.
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        // A null or non-EditText focus never counts as outside, so the keyboard is not hidden.
        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void applyMethodProviderTheme() {
        // Night mode uses the night theme; otherwise the base class picks the theme.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
