package com.sollenex.fund.commonlib;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.logging.core.Logger;
import com.rensara.framework.router.RouterFacade;
import com.umeng.analytics.MobclickAgent;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.statemachine.AppLifecycleManager;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.methodProvider.AppService;

/**
 * The main fund host activity. onCreate looks up the "Fund" plugin and may toggle night mode on
 * first launch. It attaches the plugin before super.onCreate, then installs a reusable FrameLayout
 * root and enters lifecycle state 4. The window controller is created only through
 * getSecondaryWindowController, so getWindowController returns null until that runs. LockManager
 * receives -1 as the pause time on resume and destroy, and the current time on stop. On the main
 * page, back is handled by finishing or by a two-press exit window.
 */
public class FundMainActivity extends DJHostActivity {


    private FrameLayout mainRoot;

    /**
     * Set when night mode is toggled in onCreate or onRestart, and cleared by onPause after it
     * toggles back. Each toggle thus has exactly one reverse toggle.
     */
    private boolean themeApplied = false;

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    private PageListener pageListener;

    WindowController windowController;

    /**
     * Starts at 0, so the first back press on the main page is always more than 2000 ms after it
     * and shows the toast.
     */
    private long lastBackPressTime;


    private AppService fundModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Fetched before super.onCreate because both the first-launch check and attachFundModule
        // need it at that point.
        fundModule = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");

        if (fundModule != null && fundModule.isFirstLaunch()) {

            ThemeManager.toggleNightMode(this);
            themeApplied = true;
        }


        attachFundModule();

        super.onCreate(savedInstanceState);
        Logger.debug( "MainActivity onCreate");
        // getMainRoot also detaches and empties the root if it already has a parent, so
        // setContentView can add it again.
        setContentView(getMainRoot());


        AppLifecycleManager.getInstance().enterState(4, this);
    }


    @Override
    protected void onRestart() {
        super.onRestart();


        if (fundModule != null && fundModule.isFirstLaunch()) {

            ThemeManager.toggleNightMode(this);
            themeApplied = true;
        }

        attachFundModule();
    }

    private void attachFundModule() {

        if (fundModule != null) {
            // The fund screens' theme, before super.onCreate (openMainOnMessages opens the main screen).
            fundModule.attachToActivity(this);
        }
    }

    /**
     * Created once with the application context and kept for the activity's life. When it already
     * has a parent, it is removed from that parent and its children are cleared. Without this,
     * adding it as content again would fail, because a view can have only one parent.
     */
    private FrameLayout getMainRoot() {
        if (mainRoot == null) {
            mainRoot = new FrameLayout(getApplicationContext());


        }

        if (mainRoot.getParent() != null) {
            ((ViewGroup) mainRoot.getParent()).removeView(mainRoot);
            mainRoot.removeAllViews();
        }
        return mainRoot;
    }


    @Override
    public WindowController getSecondaryWindowController() {

        if (windowController == null) {
            windowController = new WindowController(this);
        }

        return windowController;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug( "MainActivity onResume");
        LockManager.getInstance().updateNeedCheckLock();
        // Paired with setLastPauseTime(System.currentTimeMillis()) in onStop. A resume clears the
        // stored stop time by setting it to -1.
        LockManager.getInstance().setLastPauseTime(-1);

        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Logger.debug( "MainActivity onPause");

        // Reverses the night-mode toggle made in onCreate or onRestart. The flag stops a second
        // pause from toggling again.
        if (themeApplied) {

            ThemeManager.toggleNightMode(this);
            themeApplied = false;
        }

    }

    @Override
    public WindowController getWindowController() {
        return windowController;
    }

    @Override
    protected void onStop() {
        ActivityHandler.getInstance().onActivityStopped(this);
        super.onStop();
        Logger.debug( "MainActivity onStop");

        LockManager.getInstance().setLastPauseTime(System.currentTimeMillis());

        // Closes the CacheManager on every stop, not only on destroy.
        CacheManager.getInstance(getApplicationContext()).close();
    }

    @Override
    protected void onDestroy() {
        Logger.debug("MainActivity onDestroy");
        // Destroyed and then nulled, so later onBackPressed, onNewIntent or onKeyDown calls see no
        // controller.
        if (windowController != null) {
            windowController.onDestroy();
            windowController = null;
        }

        // Enters lifecycle state 16 before super.onDestroy, after the controller is torn down.
        AppLifecycleManager.getInstance().enterState(16, this);

        if (fundModule != null) {
            fundModule.startSync();
        }

        LockManager.getInstance().setLastPauseTime(-1);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // When the controller does not handle back, the task is moved to the background and the
        // activity keeps running. With no controller, back does nothing.
        if (windowController != null && !windowController.onBackPressed()) {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        // A new intent is routed by the existing controller. With no controller, the activity
        // finishes instead.
        if (windowController != null) {
            windowController.handleIntent(data);
        } else {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppService fundModule = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");

        // Only a back key-down on the main page is handled here. When AppConfig is enabled, the
        // activity finishes at once. Otherwise a first press at t=10000 ms (0 stored) differs by
        // more than 2000 ms, so it shows the toast, stores 10000 and consumes the key. A second
        // press at 11500 differs by 1500 ms and goes to super.onKeyDown.
        if (windowController!=null && windowController.isMainPage() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (AppConfig.getInstance().isEnabled()) {
                finish();
                return true;
            } else {
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出星河理财", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        } else {


            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * 把一个View添加到FundMainActivity里全局唯一的mainRoot上。
     */
    public void addViewToMainRoot(View child) {
        // Before onCreate has called getMainRoot the field is null, so the view is dropped
        // silently.
        if (mainRoot == null) {
            return;
        }
        mainRoot.addView(child);
    }

    public void addViewToMainRootWithParams(View child, FrameLayout.LayoutParams params) {
        // Same as addViewToMainRoot, but adds the view with the given FrameLayout parameters.
        if (mainRoot == null) {
            return;
        }
        mainRoot.addView(child, params);
    }

    public void removeViewFromMainRoot(View child) {
        // Does nothing before the root exists. Removing a view that is not a child of the root
        // changes nothing.
        if (mainRoot == null) {
            return;
        }
        mainRoot.removeView(child);
    }


}
