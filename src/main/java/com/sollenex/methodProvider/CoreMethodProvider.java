package com.sollenex.methodProvider;

import android.app.Activity;
import android.content.Context;

import com.rensara.router.RouteProvider;
import com.sollenex.temp.stock.BrokerProvider;
import com.sollenex.android.stockmodule.StockApi2;
import com.sollenex.temp.stock.TradeCapabilities;

/**
 * Entry point to the core sub-providers: view, stock page, fragment and quote. It also extends
 * RouteProvider.
 */
public interface CoreMethodProvider extends RouteProvider {

    void bindActivity(Activity activity);

    void registerAction(ActionCallback action);

    /** Runs the task on the main thread. */
    void post(Runnable runnable);

    StockApi2 getStockManager();

    BrokerProvider getBrokerProvider();

    void initSdk(Context context);

    boolean isNightMode();

    void setNightMode(boolean nightMode);

    TradeCapabilities getTradeCapabilities();

    ViewProvider getViewProvider();

    boolean isNightTheme();

    void reloadConfig();

    String getChannelId();

    StockPageProvider getStockPageProvider();

    StockFragmentProvider getFragmentProvider();

    QuoteMethodProvider getQuoteMethodProvider();

    void openUrl(String url, Context context);

    String getWeChatAppId();

    /** Sets the day or night theme on a page before its views are made. */
    void applyTheme(Context context);

    /** A page of the app came to the front. */
    void setForeground(boolean foreground);

    /** The app's feature switches, or null before they are loaded. */
    AppConfig getAppConfig();

    /** Whether the portfolio page shows its extra tabs for this user. */
    boolean isPortfolioTabVisible(Activity activity);

    /** The tab the app was launched on (1 opens the market page). */
    int getLaunchTab();

    void openMessageCenter(Activity activity);

    /** Tells a user who may not post why the action is refused. */
    void handleRestrictedUser(Activity activity);

    /** Feature switches of the app. */
    interface AppConfig {
        boolean isCalendarEnabled();
    }

    /**
     * Takes no arguments and returns nothing. Registered through registerAction.
     */
    interface ActionCallback {
        void doAction();
    }
}
