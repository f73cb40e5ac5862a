package com.sollenex.stock;

import android.os.Bundle;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.commonui.theme2.StatusBarUtils;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.temp.AppBaseActivity;

/**
 * Activity Base Class for stock module
 */
public class StockModuleBaseActivity extends AppBaseActivity {


    /**
     * Config is reloaded before super.onCreate, so the theme applied there already reflects it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        reloadAppConfig();
        super.onCreate(savedInstanceState);
        // Set after super.onCreate and before onStart, so the base onStart skips its status-bar
        // styling. This class styles the status bar in applyMethodProviderTheme instead.
        setStatusBarEnabled(false);
    }

    private void reloadAppConfig(){
        // A missing plugin or failed cast is printed and swallowed, so onCreate and onStart still
        // go on.
        try {
            ((CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App")).reloadConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        reloadAppConfig();
        super.onStart();
    }

    @Override
    protected void applyMethodProviderTheme() {
        // The stock theme is set before the provider check, so it applies even without the plugin.
        // bgResId below is resolved from this theme.
        setTheme(StockThemeManager.getInstance().getThemeColor());
        CoreMethodProvider coreMethodProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (coreMethodProvider == null) {
            return;
        }
        int bgResId = com.sollenex.android.commonui.util.ResourceUtil.
                getThemeResourceId(com.sollenex.temp.R.attr.attr_bg_action_bar, getTheme());
        StatusBarUtils.setStatusBarTheme(this, coreMethodProvider.isNightTheme(), bgResId);
    }

    /**
     * Called by screens between super.onCreate and setContentView: those whose content starts
     * right under the action bar (a tab strip, a survey header) take its background without the
     * bottom divider. Screens without the platform action bar keep theirs.
     */
    protected void beforeSetContentView() {
        if (shouldShowActionBar() && getSupportActionBar() != null) {
            resetActionBarBackground();
        }
    }
}
