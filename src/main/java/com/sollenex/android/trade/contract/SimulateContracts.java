/*
 * Declares the simulated-trading order contract. SimulatePresenter collects the form inputs (stock
 * code, price, account id, enabled flag, direction), submits or clears the order, and relays
 * quotes, warnings and info messages. SimulateView extends Presenter and displays account, stock,
 * title, count, balance, messages and errors. It can submit or clear itself, and it hands back the
 * current SimulateAccount, its id and the SimulationOrderParamsObj.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulationOrderParamsObj;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

public interface SimulateContracts {

    interface SimulatePresenter {
        void setSimCode(String stockCode);
        void setSimPrice(double price);
        void setSimAccountId(String accountId);
        void setSimEnabled(boolean enabled);
        void setSimDirection(String direction);
        void submitSimOrder();
        void clearSimForm();
        void showSimQuote(StockQuote stockQuote);
        void updateSimQuote(StockQuote stockQuote);
        void showSimWarning(String message);
        void showSimInfo(String message);
    }

    interface SimulateView extends Presenter {
        void showSimAccount(SimulateAccount simulateAccount);
        void showSimStock(Stock stock);
        void showSimTitle(String title);
        void showSimCount(int count);
        void showSimMessage(String message);
        void showSimBalance(double balance);
        void showSimStockFlag(Stock stock, boolean isChange);
        void showSimError(String errorMessage);
        void refreshSimView();
        void showSimProgress();
        void submitOrder();
        void clearSimView();
        SimulateAccount getSimAccount();
        String getSimAccountId();
        SimulationOrderParamsObj getSimOrderParams();
    }
}
