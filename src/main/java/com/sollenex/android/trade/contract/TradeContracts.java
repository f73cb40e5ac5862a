/*
 * Declares two trading view contracts. TradeFormView is the order form: it takes the price range
 * with the high limit first, the price, quantity, direction, stock code, order type with keyword
 * and remark, toggles submit, resets, and returns its data as a String. AccountView, extending
 * Presenter, shows a stock and the account's name, numeric id and loading state, and checks
 * validity.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.Stock;

public interface TradeContracts {

    interface TradeFormView {
        void setPriceRange(double highLimit, double lowLimit);
        void setPrice(double price);
        void setQuantity(int quantity);
        void setDirection(String direction);
        void setStockCode(String stockCode);
        void setSubmitEnabled(boolean enabled);
        void resetForm();
        void setOrderType(int orderType, String keyword);
        void setRemark(String remark);
        String getFormData();
    }

    interface AccountView extends Presenter {
        void showStock(Stock stock);
        void refreshAccount();
        void showAccountName(String name);
        void showAccountId(int accountId);
        void showAccountLoading();
        void hideAccountLoading();
        boolean isAccountValid(boolean shouldRefresh);
        void clearAccount();
    }
}
