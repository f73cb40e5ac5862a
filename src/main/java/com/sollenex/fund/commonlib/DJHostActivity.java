/*
 * An abstract base activity that looks up the "Fund" plugin and registers itself with
 * ActivityHandler. It then forwards resume, stop, window focus and activity results to the page
 * currently shown by the subclass's window controller. It turns the plugin's debug mode on at each
 * resume and off at destroy. In onPostCreate it attaches SwipeManager when AppConfig is enabled.
 * Subclasses supply both window controllers. The forwarding runs only while getWindowController()
 * and its current page are non-null.
 */
package com.sollenex.fund.commonlib;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.logging.core.Logger;
import com.rensara.framework.base.swipe.SwipeManager;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.BaseActivity;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.methodProvider.AppService;

public abstract class DJHostActivity extends BaseActivity {

    AppService fundMethodProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when no "Fund" plugin is registered; the null checks in onResume and
        // onDestroy then skip the debug-mode calls.
        fundMethodProvider = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        ActivityHandler.getInstance().setHostActivity(this);
    }

    /**
     * Its result, not any status bar call here, decides whether onPostCreate attaches
     * SwipeManager. Subclasses may override it to change that.
     */
    protected boolean applyTransparentStatusBar() {
        return AppConfig.getInstance().isEnabled();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (applyTransparentStatusBar()) {
            SwipeManager.getInstance().attach(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHandler.getInstance().updateHostActivity(this);
        // getWindowController() can return null, for example in FundMainActivity before its
        // getSecondaryWindowController has run. A controller may also have no page yet, so both
        // are checked before forwarding.
        if (getWindowController() != null && getWindowController().getCurrentPage() != null) {
            getWindowController().getCurrentPage().hostActivityOnResume(this);
        }

        if (fundMethodProvider != null) {
            fundMethodProvider.setDebugMode(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getWindowController() != null && getWindowController().getCurrentPage() != null) {
            getWindowController().getCurrentPage().hostActivityOnStop(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (getWindowController() != null && getWindowController().getCurrentPage() != null) {
            getWindowController().getCurrentPage().hostActivityOnWindowFocusChanged(this, hasFocus);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fundMethodProvider != null) {
            fundMethodProvider.setDebugMode(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("MainActivity onActivityResult");
        if (getWindowController() != null && getWindowController().getCurrentPage() != null) {
            getWindowController().getCurrentPage().hostActivityOnResult(requestCode, resultCode, data);
        }
    }

    public abstract WindowController getWindowController();

    public abstract WindowController getSecondaryWindowController();

}
