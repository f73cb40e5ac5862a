/*
 * Declares the contract between a market-order presenter and its view. MarketPresenter takes the
 * order inputs (limit price, amount range, market code and type, account id) and applies an
 * OrderCondition against a current price. MarketView extends Presenter and receives quotes, title,
 * status, count, account, Hong Kong account, balance, tradable-stock info, messages and progress
 * state; it also has readiness, resume, refresh, reload and clear hooks.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.StockQuote;

public interface MarketContracts {

    interface MarketPresenter {
        /**
         * The parameter is a boxed Double, so the type lets callers pass null.
         */
        void setLimitPrice(Double limitPrice);
        void setAmountRange(double minAmount, double maxAmount);
        void setMarketCode(String marketCode);
        String getMarketCode();
        void setMarketType(int marketType);
        void setAccountId(String accountId);
        void applyCondition(OrderCondition condition, double currentPrice);
    }

    interface MarketView extends Presenter {
        void showQuote(StockQuote stockQuote);
        void showTitle(String title);
        void showStatus(int status);
        void showCount(int count);
        void showAccount(TradeAccount tradeAccount);
        void showMessage(String message);
        void showBalance(double balance);
        void showTradableInfo(TradableStockInfo tradableStockInfo);
        void showHkAccount(TradeAccount.HKTradeableAccount hkTradeableAccount);

        void showProgress();
        void hideProgress();

        boolean isViewReady();
        void onViewResume();

        void refreshView();
        void reloadView();
        void clearView();
    }
}
