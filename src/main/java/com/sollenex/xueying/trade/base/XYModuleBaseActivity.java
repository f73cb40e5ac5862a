package com.sollenex.xueying.trade.base;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme2.StatusBarUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.temp.classes.AppBaseActivity;
import com.sollenex.xueying.trade.TradePage;
import com.sollenex.xueying.trade.R;

public class XYModuleBaseActivity extends AppBaseActivity {
    @Override
    protected void applyMethodProviderTheme() {
        setTheme(ThemeManager.getInstance().getCurrentThemeRes());
        StatusBarUtils.setStatusBarTheme(this,
                com.sollenex.android.commonui.theme.ThemeManager.getInstance().getTheme() == SNBThemeType.NIGHT,
                ResourceUtil.getThemeResourceId(R.attr.attr_bg_action_bar, getTheme()));
        // The cast throws if the registered "App" plugin is not a TradePage.
        TradePage accountInit = (TradePage) RouterFacade.INSTANCE.getPlugin("App");
        if (accountInit == null) return;
        accountInit.applyTheme(getTheme());
    }

    /**
     * The trade screens carry their own action bar (back button, title, paper-account subtitle) in
     * their layouts, so the common one of the base is hidden.
     */
    protected void setupActionBar() {
        hideActionBar();
    }

    /**
     * Shows or hides the menu buttons of the trade action bar in the screen's layout (order
     * description and trade setting); a layout without them is left as it is.
     */
    public void showActionBarMenu(boolean visible) {
        int visibility = visible ? android.view.View.VISIBLE : android.view.View.GONE;
        android.view.View description = findViewById(R.id.action_bar_order_description);
        if (description != null) description.setVisibility(visibility);
        android.view.View setting = findViewById(R.id.action_bar_trade_setting);
        if (setting != null) setting.setVisibility(visibility);
    }

    /** Draws the action bar background with or without its bottom divider (the shadow). */
    public void setActionBarShadowVisible(boolean visible) {
        if (getSupportActionBar() != null) applyActionBarBackground(visible);
    }

    /** Shows the base's "requesting" dialog while a trade request runs. */
    public void showLoading() {
        showRequestingDialog();
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }
}
