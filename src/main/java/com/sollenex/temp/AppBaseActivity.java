/*
 * Base activity that ties theme, action bar, status bar, analytics and cleanup to the lifecycle
 * for its subclasses. onCreate applies the plugin theme before super.onCreate, replaces the action
 * bar title with a centered custom TextView that the setTitle overrides write to, and records a
 * session start and the page info sent by the previous screen. onStart and onStop bracket the
 * visible period for status bar styling, foreground flagging and an optional duration event.
 * onResume and onPause publish the activity through a static weak reference. Subscriptions,
 * disposables, a local broadcast receiver and the loading dialog are released in onDestroy.
 */
package com.sollenex.temp;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rensara.framework.base.swipe.SwipeManager;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.commonui.util.ActivityUiHelper;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.LoadingDialog;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.gear.common.AnalyticsHelper;
import com.sollenex.gear.common.SNBPageInfo;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.onion.core.XQMVVMActivity;

import java.lang.ref.WeakReference;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import rx.Subscription;
import rx.internal.util.SubscriptionList;

public abstract class AppBaseActivity extends XQMVVMActivity implements Liveness  {

    /**
     * rx Subscriptions added through addSubscription; they are unsubscribed together in onDestroy.
     */
    private final SubscriptionList subscriptions = new SubscriptionList();
    /**
     * Created at the end of onCreate, so addDisposable before then throws a NullPointerException.
     */
    protected CompositeDisposable disposables;
    private boolean destroyed = false;
    private boolean restarted = false;
    /**
     * True from onCreate, onStart or onResume until onPause or onStop. isPageActive returns it,
     * and onBackPressed ignores presses while it is false.
     */
    private boolean resumed = false;
    /**
     * Set in every onStart; onStop reports the milliseconds since then as the page duration.
     */
    private long startTime = 0;
    private boolean trackingEnabled = false; //是否开启页面埋点
    private TrackEvent pageEvent = null;        //页面的track
    private BroadcastReceiver broadcastReceiver;
    protected Dialog loadingDialog;//全局的loading dialog
    private boolean statusBarEnabled = true;
    private boolean analyticsEnabled = true;
    /**
     * Once true, onStart no longer forces a transparent window and light status bar, so a color
     * set through setStatusBarColor is kept.
     */
    private boolean statusBarColorSet = false;
    private SNBPageInfo pageInfo;
    /**
     * Used as the session_id of events from createPageEvent; onResume refreshes it after a gap.
     */
    private long sessionStartTime;
    private SNBPageInfo sourcePageInfo;
    private TextView titleView = null;
    /**
     * Holds the activity between its onResume and onPause. It is weak so the static field does not
     * keep a finished activity reachable.
     */
    private static WeakReference<AppBaseActivity> currentActivity;

    /**
     * Calling this before onCreate has no lasting effect, because onCreate replaces pageInfo with
     * a fresh instance. After that, the existing object is updated in place.
     */
    public void initPageInfo(int itemId, String subItemId, String subtabMsg) {
        if (pageInfo == null) {
            pageInfo = new SNBPageInfo(itemId, subItemId, subtabMsg, getClass().getSimpleName());
        } else {
            pageInfo.setPageId(itemId);
            pageInfo.setItemId(subItemId);
            pageInfo.setDesc(subtabMsg);
        }
    }

    public TrackEvent createPageEvent(int feature, int label) {
        TrackEvent event = new TrackEvent(feature, label);
        event.addProperty("session_id", String.valueOf(sessionStartTime));
        return event;
    }

    public SNBPageInfo getSourcePageInfo() {
        return sourcePageInfo;
    }

    public void setBroadcastReceiver(BroadcastReceiver broadcastReceiver) {
        this.broadcastReceiver = broadcastReceiver;
    }

    /**
     * Subclasses return false from shouldSwipeBack to skip attaching swipe-back.
     */
    @CallSuper
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (shouldSwipeBack()) {
            SwipeManager.getInstance().attach(this);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and any setContentView so that inflated
        // views and the action bar use it. StockModuleBaseActivity overrides this method to choose
        // a stock style.
        applyMethodProviderTheme();
        super.onCreate(savedInstanceState);

        sessionStartTime = System.currentTimeMillis();
        pageInfo = new SNBPageInfo(this.getClass().getSimpleName());

        if (getIntent() != null) {
            // Present when the previous activity in this package started this one through
            // startActivityForResult, or through a fragment's start methods.
            sourcePageInfo = getIntent().getParcelableExtra("extra_source_page_info");
        }

        // Subclasses without the platform action bar return false from shouldShowActionBar and
        // skip the custom title and the background.
        if (shouldShowActionBar() && getSupportActionBar() != null) {
            // Installs titleView; until then both setTitle overrides do nothing.
            onRefreshRequested();
            // true picks the background with the bottom divider; resetActionBarBackground later
            // switches to the one without it.
            applyActionBarBackground(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setElevation(0.0f);
        }
        resumed = true;
        disposables = new CompositeDisposable();
    }

    /**
     * Builds a 20sp bold single-line title, centered, cut with an ellipsis at the end and colored
     * from the theme's nav text attribute. setDisplayOptions with only DISPLAY_SHOW_CUSTOM
     * replaces all other options, hiding the default title. The setDisplayHomeAsUpEnabled call in
     * onCreate then adds the up arrow back.
     */
    private void onRefreshRequested(){
        ActionBar actionBar = getSupportActionBar();
        titleView = new TextView(getApplicationContext());
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        titleView.setLayoutParams(params);

        int textColor = ResourceUtil.getThemeColor(R.attr.attr_nav_text_color, this);
        titleView.setTextColor(textColor);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(20);
        titleView.setLines(1);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(titleView);

    }

    /**
     * Text goes only to the custom view, so without an action bar, or before onCreate, the title
     * does not change.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null){
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId){
        if (titleView != null){
            titleView.setText(titleId);
        }
    }

    public void setTitleTypeface(@Nullable Typeface typeface){
        if (titleView != null){
            titleView.setTypeface(typeface);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    public boolean isRestarted() {
        return restarted;
    }

    /**
     * 结束当前的Activity
     */
    @Override
    public void finish() {
        // Every finish, including one from the back key, uses this slide animation pair.
        finishWithAnimation(R.anim.push_left_in, R.anim.push_right_out);
    }

    public void finishWithAnimation(int enterAnim, int exitAnim) {
        // overridePendingTransition must come after finish to apply to this exit; any showing
        // loading dialog is dismissed in between.
        super.finish();
        dismissLoadingDialog();
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Without the App plugin the activity keeps its current theme.
     */
    protected void applyMethodProviderTheme() {
        CoreMethodProvider coreMethodProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (coreMethodProvider == null) {
            return;
        }
        coreMethodProvider.applyTheme(this);
    }

    protected void applyStatusBar(boolean hideStatusBar) {
        applyStatusBarStyle(hideStatusBar, false);
    }

    /**
     * 修改当前页面的状态栏颜色
     */
    protected void applyStatusBarStyle(boolean hideStatusBar, boolean isLightMode) {
        // Window.setStatusBarColor exists only from API 21, so older devices get a transparent
        // color; newer ones use the theme's nav color.
        if (Build.VERSION.SDK_INT < 21) {
            StatusBarUtil2.setColorForContent(this, Color.TRANSPARENT, hideStatusBar, isLightMode);
        } else {
            int statusBarColor = ResourceUtil.getThemeColor(R.attr.attr_nav_color, this);
            StatusBarUtil2.setColorForContent(this, statusBarColor, hideStatusBar, isLightMode);
        }
    }

    public void setStatusBarColor(@ColorInt int statusBarColor, boolean hideStatusBar) {
        // Marking the color as set stops later onStart calls from applying the transparent,
        // light-mode style over it.
        statusBarColorSet = true;
        StatusBarUtil2.setColorForContent(this, statusBarColor, hideStatusBar, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (statusBarEnabled) {
            // The hide flag is true exactly when an action bar exists and is showing.
            applyStatusBar(getSupportActionBar() != null && getSupportActionBar().isShowing());
            if (!statusBarColorSet) {
                StatusBarUtil2.applyTransparentWindow(this, true);
                StatusBarUtil2.setStatusBarLightMode(this.getWindow());
            }
        }
        if (analyticsEnabled) {
            ActivityUiHelper.onStart(this);
        }
        resumed = true;

        startTime = System.currentTimeMillis();
        // startTime is already set before this point, so a missing App plugin only skips the
        // foreground flag.
        CoreMethodProvider coreMethodProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (coreMethodProvider == null) {
            return;
        }
        coreMethodProvider.setForeground(true);
    }

    @Override
    protected void onStop() {
        LogManager.INSTANCE.debug("onStop");
        super.onStop();
        // Duration runs from the latest onStart, so each stop reports one visible period. Nothing
        // is sent unless enableTracking was called.
        resumed = false;
        if (trackingEnabled) {
            if (pageEvent != null) {
                pageEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - startTime));
                EventFacade.report(pageEvent);
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Page info is attached only to explicit intents aimed at this app's package that do not
        // already carry one, so a value set by the caller is kept.
        if (intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(getPackageName())
                && intent.getParcelableExtra("extra_source_page_info") == null) {

            intent.putExtra("extra_source_page_info", pageInfo);
        }
        startActivityForResultWithAnim(intent, requestCode, R.anim.push_right_in, R.anim.push_left_out);
    }

    public void startActivityForResultWithAnim(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        // The transition override must follow the start call to apply to it.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 默认的loading提示框
     */
    public Dialog showRequestingDialog() {
        return showLoadingDialog(getString(R.string.requesting));
    }

    /**
     * Returns null without showing anything while finishing. Any earlier dialog is dismissed
     * first, so only one is shown at a time.
     */
    public Dialog showLoadingDialog(String msg) {
        if (isFinishing()) {
            return null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(this, msg);
        loadingDialog.show();
        return loadingDialog;
    }

    public void dismissLoadingDialog() {
        // Only a showing dialog is dismissed and released. An IllegalArgumentException from
        // dismiss is ignored and the reference stays set.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (IllegalArgumentException e) {

            }

        }
    }

    public boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume and cleared in onPause, so getCurrentActivity returns null while no
        // AppBaseActivity is resumed.
        currentActivity = new WeakReference<>(this);
        long now = System.currentTimeMillis();
        // Example: created at t and resumed at t+300 ms, the id stays t; returning at t+60000 sets
        // it to t+60000, so later events carry a new session_id.
        if (now - sessionStartTime > 1000) {
            sessionStartTime = now;
        }

        resumed = true;
        AnalyticsHelper.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (currentActivity != null) {
            currentActivity.clear();
            currentActivity = null;
        }
        AnalyticsHelper.onActivityPause(this);
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }


    @Override
    protected void onDestroy() {
        LogManager.INSTANCE.info(this + "---onDestroy");
        resumed = false;
        // Release order is subscriptions, disposables, receiver, super.onDestroy, then the dialog.
        // Errors from unregistering or from super.onDestroy are logged so the later steps still
        // run.
        subscriptions.unsubscribe();
        if ((disposables != null) && !disposables.isDisposed()) {
            disposables.dispose();
        }

        destroyed = true;
        try {
            if (broadcastReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }

        try {
            super.onDestroy();
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }

        dismissLoadingDialog();
    }

    @Override
    public boolean isDestroyed() {
        // The framework isDestroyed exists only from API 17, so older devices use the flag set in
        // onDestroy.
        if (Build.VERSION.SDK_INT < 17) {
            return destroyed;
        }
        return super.isDestroyed();
    }

    public boolean isPageActive() {
        return resumed;
    }

    @Override
    public boolean isAlive() {
        return !isDestroyed();
    }

    @Override
    public void onBackPressed() {
        // Presses while paused or stopped are dropped; this also covers the up button, which
        // onOptionsItemSelected routes here.
        if (resumed) {
            super.onBackPressed();
        }
    }

    public void enableTracking(int module) {
        trackingEnabled = true;
        // Each call builds a new page event whose pageId is the given module; onStop adds the
        // duration and reports it.
        pageEvent = new TrackEvent(1000, 23);
        pageEvent.addProperty("pageId", String.valueOf(module));
    }

    public void setStatusBarEnabled(boolean enabled) {
        statusBarEnabled = enabled;
    }

    public void setStatusBarColorSet(boolean statusBarColorSet) {
        this.statusBarColorSet = statusBarColorSet;
    }

    public void resetActionBarBackground() {
        applyActionBarBackground(false);
    }

    /**
     * The normal and stacked backgrounds get the same drawable. getSupportActionBar must be
     * non-null when this runs.
     */
    protected void applyActionBarBackground(boolean isNeedDivider){
        Drawable drawable;
        if (!isNeedDivider) {
            drawable = ResourceUtil.getThemeDrawable(R.attr.attr_action_bar_bg_without_divider, this);
        } else {
            drawable = ResourceUtil.getThemeDrawable(R.attr.attr_action_bar_bg, this);
        }
        getSupportActionBar().setBackgroundDrawable(drawable);
        getSupportActionBar().setStackedBackgroundDrawable(drawable);
    }

    public static AppBaseActivity getCurrentActivity(){
        if (currentActivity != null && currentActivity.get() != null){
            return currentActivity.get();
        }
        return null;
    }

    /**
     * Subclass hooks; both this and shouldSwipeBack default to true.
     */
    public boolean shouldShowActionBar() {
        return true;
    }

    protected boolean shouldSwipeBack() {
        return true;
    }
}
