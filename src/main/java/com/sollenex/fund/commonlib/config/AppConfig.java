package com.sollenex.fund.commonlib.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.methodProvider.AppService;

/**
 * How the fund module runs. Most switches follow one fact: whether the module runs inside the
 * Xueqiu host app, which the "Fund" plugin of the host tells by its app name. Inside the host the
 * module uses the host's wording ("xq_" strings), skin layouts ("_xueqiu"), theme attributes,
 * navigation bar, login, lock and analytics, and leaves out what the host shows itself (market
 * module, topic and self-select tabs, comments, the Xueqiu account entry).
 */
public class AppConfig {

    /** App name of the Xueqiu host, as its "Fund" plugin reports it. */
    static final String XUEQIU_APP_NAME = "xueqiu";

    /** Set to stop the update check. */
    public static boolean updateDisabled = false;
    /** Set in test builds, which show the test entries of the account page. */
    public static boolean isTest = false;

    private static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private static AppService appService() {
        return (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
    }

    /** True when the module runs inside the Xueqiu host app. */
    public boolean isXqApp() {
        AppService service = appService();
        return service != null && XUEQIU_APP_NAME.equals(service.getAppName());
    }

    public boolean isXueqiuApp() {
        return isXqApp();
    }

    public boolean isInXueqiu() {
        return isXqApp();
    }

    public boolean isEmbeddedMode() {
        return isXqApp();
    }

    public boolean isHostApp() {
        return isXqApp();
    }

    /** Host wording ("xq_" strings) instead of the module's own. */
    public boolean isAlternateBrand() {
        return isXqApp();
    }

    /** Host skin layouts ("_xueqiu"). */
    public boolean isSkinApp() {
        return isXqApp();
    }

    /** Colours taken from the host theme's attributes. */
    public boolean isThemeEnabled() {
        return isXqApp();
    }

    public boolean isPrimaryTheme() {
        return isXqApp();
    }

    /** The host's newer page style. */
    public boolean isNewUiEnabled() {
        return isXqApp();
    }

    public boolean isNewStyle() {
        return isXqApp();
    }

    /** The host navigation bar replaces the page's own. */
    public boolean isAuditMode() {
        return isXqApp();
    }

    /** Host behaviour of the activities: swipe back, and BACK on the main page finishes. */
    public boolean isEnabled() {
        return isXqApp();
    }

    /** Topic and self-select tabs are left to the host. */
    public boolean isLiteMode() {
        return isXqApp();
    }

    /** The market module is left to the host and a spacer takes its place. */
    public boolean isMarginEnabled() {
        return isXqApp();
    }

    /** Assets and the user-info check come first on the holding page. */
    public boolean isInsertAtTop() {
        return isXqApp();
    }

    public boolean isCommentHidden() {
        return isXqApp();
    }

    public boolean isSimplified() {
        return isXqApp();
    }

    /** The Xueqiu account entry of the account page is not needed inside the host. */
    public boolean isXueqiuHidden() {
        return isXqApp();
    }

    /** The host guards the app, so the module's own lock is off. */
    public boolean isLockDisabled() {
        return isXqApp();
    }

    public boolean shouldHideLockSettings() {
        return isXqApp();
    }

    public boolean isFingerprintBlocked() {
        return isXqApp();
    }

    /** The host runs its own analytics. */
    public boolean shouldSkipUmeng() {
        return isXqApp();
    }

    /** Logged in to the fund account. */
    public boolean isLoggedIn() {
        return LoginManager.getInstance().isLoggedIn();
    }

    /** Logged in with a Xueqiu account. */
    public boolean isXqAuthorized() {
        return LoginManager2.getInstance().isLoggedIn();
    }

    public boolean isNightMode() {
        return ThemeManager.getInstance().isNightMode();
    }

    /** True in a debuggable build of the host app. */
    public boolean isDebug() {
        AppService service = appService();
        if (service == null || service.getAppContext() == null) {
            return false;
        }
        Context context = service.getAppContext();
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
