/*
 * Base activity for the module's windows that draws content behind a transparent status bar and
 * reports its lifecycle to the ActivityHandler singleton, which keeps its foreground and
 * background records from these reports. It also owns a list of Rx subscriptions that subclasses
 * add through addSubscription; all of them are unsubscribed in onDestroy.
 */
package com.sollenex.fund.commonlib.fundwindow;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.logging.core.Logger;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.methodProvider.AppService;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

/**
 * 所有窗口的父类
 */
public class BaseActivity extends AppCompatActivity {
    private final SubscriptionList subscriptions = new SubscriptionList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar setup and registration run before super.onCreate, so the handler already
        // holds a foreground record for this activity and treats it as the base activity when the
        // framework's creation work runs.
        applyTransparentStatusBar();
        ActivityHandler.getInstance().onActivityCreated(this);
        ActivityHandler.getInstance().setBaseActivity(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Content is laid out behind the status bar; setStatusBarColor only takes effect with
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared, which is why both
     * flag calls come before it.
     */
    private void applyTransparentStatusBar() {
        // 安卓5.0以上采用沉浸式状态栏

        if(Build.VERSION.SDK_INT < 21) return; // 安卓5.0以下不处理

        Window window = this.getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 移除FLAG_TRANSLUCENT_STATUS

        // DecorView is the root of window. 就是整个window的内容视图, 包含navigation bar和status bar
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |  // view扩充到status bar背后
                                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); // 由window绘制系统栏背景
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT); // 设置status bar透明色

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The status bar style comes from whatever the router registers under the plugin name
        // "Fund"; when nothing is registered, the transparent bar set in onCreate is left as is.
        AppService appService = (AppService)
                RouterFacade.INSTANCE.getPlugin("Fund");
        if (appService != null) {
            appService.applyStatusBarStyle(this);
        }
        ActivityHandler.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHandler.getInstance().onBaseActivityResumed(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityHandler.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("onStop");

        // Moves this activity's record to background; onResume is what marks it foreground again.
        ActivityHandler.getInstance().onActivityStopped(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDetachedFromWindow() {
        Logger.d("onDetachedFromWindow");

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy");
        // Runs after super.onDestroy: the handler record is dropped, then every subscription added
        // through addSubscription is unsubscribed.
        ActivityHandler.getInstance().onActivityDestroying(this);
        ActivityHandler.getInstance().onActivityDestroyed(this);
        subscriptions.unsubscribe();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A subscription added here stays live until onDestroy; SubscriptionList unsubscribes one
     * added after that immediately.
     */
    public void addSubscription(Subscription sub) {
        subscriptions.add(sub);
    }


}
