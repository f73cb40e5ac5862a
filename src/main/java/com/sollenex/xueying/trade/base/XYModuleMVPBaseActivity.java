/*
 * Base for the trade module's presenter-driven screens. It applies the trade theme, tints the
 * status bar for night mode, lets the "App" plugin apply its theme, and exposes the loading dialog
 * calls.
 */
package com.sollenex.xueying.trade.base;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme2.StatusBarUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.xueying.trade.TradePage;
import com.sollenex.xueying.trade.R;

public abstract class XYModuleMVPBaseActivity<T extends Presenter> extends MVPBaseActivity<T> {
    @Override
    protected void applyMethodProviderTheme() {
        setTheme(ThemeManager.getInstance().getCurrentThemeRes());
        // setTheme must come first, because the action bar background attribute is resolved
        // against the theme it just set. Night mode selects the status bar style.
        StatusBarUtils.setStatusBarTheme(this,
                com.sollenex.android.commonui.theme.ThemeManager.getInstance().getTheme() == SNBThemeType.NIGHT,
                ResourceUtil.getThemeResourceId(R.attr.attr_bg_action_bar, getTheme()));
        TradePage accountInit = (TradePage) RouterFacade.INSTANCE.getPlugin("App");
        // With no "App" plugin registered, the plugin's theme step is skipped.
        if (accountInit == null) return;
        accountInit.applyTheme(getTheme());
    }

    /** Shows the base's "requesting" dialog while a trade request runs, as XYModuleBaseActivity does. */
    public void showLoading() {
        showRequestingDialog();
    }

    /**
     * Closes the dialog opened by showLoading.
     */
    public void hideLoading() {
        dismissLoadingDialog();
    }
}
