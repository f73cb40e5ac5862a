package com.sollenex.methodProvider;

import android.app.Activity;
import android.content.Context;

import com.rensara.router.RouteProvider;
import com.sollenex.temp.stock.BrokerProvider;
import com.sollenex.temp.stock.StockHttpApi;
import com.sollenex.temp.stock.TradeCapabilities;

/**
 * Entry point to the core sub-providers: view, stock page, fragment and quote. It also extends
 * RouteProvider.
 */
public interface CoreMethodProvider extends RouteProvider {

    void bindActivity(Activity activity);

    void registerAction(ActionCallback action);

    StockHttpApi getStockManager();

    BrokerProvider getQuoteManager();

    void initSdk(Context context);

    boolean isNightMode();

    void setNightMode(boolean nightMode);

    TradeCapabilities getMarketManager();

    ViewProvider getViewProvider();

    boolean isLogin();

    void reloadConfig();

    String getChannelId();

    StockPageProvider getStockPageProvider();

    StockFragmentProvider getFragmentProvider();

    QuoteMethodProvider getQuoteMethodProvider();

    void showToast(String message, Context context);

    String getWeChatAppId();

    /** Sets the day or night theme on a page before its views are made. */
    void applyTheme(Context context);

    /** A page of the app came to the front. */
    void setForeground(boolean foreground);

    /**
     * Takes no arguments and returns nothing. Registered through registerAction.
     */
    interface ActionCallback {
        void doAction();
    }
}
