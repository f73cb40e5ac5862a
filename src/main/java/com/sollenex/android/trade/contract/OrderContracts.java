/*
 * Declares order-placement callbacks: OrderEventListener reports start, progress with a code,
 * toggling, cancel, failure with a reason and completion, and PlaceOrderView, extending Presenter,
 * shows the result, an error, or loading.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.temp.classes.Presenter;

public interface OrderContracts {

    interface OrderEventListener {
        void onOrderStart();
        void onOrderProgress(String code);
        void onOrderToggle(boolean enabled);
        void onOrderCancel();
        void onOrderFailed(String reason);
        void onOrderDone();
    }

    interface PlaceOrderView extends Presenter {
        void showOrderResult(String orderNo, double quantity, String stockCode, String stockName, String message);
        void showOrderError(String callbackEnd, String errorMsg);
        void showLoading();
        void hideLoading();
    }
}
