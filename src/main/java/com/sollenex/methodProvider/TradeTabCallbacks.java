package com.sollenex.methodProvider;

/**
 * What a page of the trade tab hears from the tab: data to refresh, the accounts changed, the page
 * shown or hidden, and a request to mark the current account.
 */
public interface TradeTabCallbacks {
    void onDataRefresh();

    void onAccountsChanged();

    void onBecomeVisible();

    void onBecomeHidden();

    void highlightCurrentAccount();
}
