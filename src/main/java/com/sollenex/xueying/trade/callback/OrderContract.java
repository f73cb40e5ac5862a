/*
 * Declares the two interfaces an order-entry screen and its counterpart implement. OrderPresenter
 * carries the title, account preview, errors, price, volume, condition with its quote, and price
 * edits. OrderView carries validation, loading, confirm and cancel, refresh, and the order and
 * stock shown. Neither declares defaults, so all behavior comes from the implementers.
 */
package com.sollenex.xueying.trade.callback;

import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.xueying.trade.model.OrderCondition;
import com.sollenex.xueying.trade.model.TradableStockInfo;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.model.Preview;

/**
 * OrderPresenter declares the show* display calls. OrderView extends Presenter and declares
 * validate, the confirm/cancel handling, the refresh calls, the quick amount choice (showMessage)
 * and the order value recompute (hideKeyboard).
 */
public interface OrderContract {
    interface OrderPresenter {
        void onStart();

        HoldingInfo getOrder();

        void setOrderEditable(boolean enabled);

        void showTitle(String title);

        void showAccount(Preview preview);

        void showError(int code, String msg);

        /**
         * Price and volume each arrive both as a number and as display text.
         */
        void showPrice(double price, String text);

        void showVolume(double volume, String text);

        void showCondition(OrderCondition condition, StockQuote quote, double price);

        void finishHostRefresh();

        void onPriceChanged(String price);
    }

    /**
     * Extends Presenter, so an implementer must also satisfy that interface.
     */
    interface OrderView extends Presenter {
        boolean validate(boolean saveInfo);

        void setLoading(boolean loading);

        void onCancel();

        void onConfirm();

        void showOrder(HoldingInfo order);

        void showOrderDetail(HoldingInfo order);

        void showStock(TradableStockInfo info);

        void onRefresh();

        void showMessage(String selectType);

        void hideKeyboard();
    }
}
