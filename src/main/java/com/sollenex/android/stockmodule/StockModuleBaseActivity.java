/*
 * Base activity for the stock module. Before the base onCreate runs, it asks the "App" plugin to
 * reload its config, then makes the title bold. applyMethodProviderTheme picks the status-bar
 * colour attribute according to which app is running, then applies the module's theme colour.
 */
package com.sollenex.android.stockmodule;

import android.graphics.Typeface;
import android.os.Bundle;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.commonui.theme2.StatusBarUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.temp.AppBaseActivity;

public class StockModuleBaseActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The reload runs before super.onCreate, so the refreshed config is in place during base
        // setup.
        onRefreshRequested();
        super.onCreate(savedInstanceState);
        setTitleTypeface(Typeface.DEFAULT_BOLD);
    }

    private void onRefreshRequested() {
        // Any exception, including a null plugin or a failed cast, is caught and printed so
        // activity creation continues.
        try {
            ((CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App")).reloadConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    final protected void applyMethodProviderTheme() {
        if (AppRouter.isXueqiuApp()) {
            StatusBarUtils.setStatusBarTheme(this, AppRouter.isAppReady(),
                    ResourceUtil.getThemeResourceId(R.attr.attr_nav_color, getTheme()));
        } else if (AppRouter.isXueyingApp()) {
            StatusBarUtils.setStatusBarTheme(this, AppRouter.isAppReady(),
                    ResourceUtil.getThemeResourceId(R.attr.attr_bg_action_bar, getTheme()));

        }
        setTheme(StockThemeProvider.getProvider().getThemeColor());
    }
}
