/*
 * Drives an order-entry screen: it holds the chosen stock, its order condition (lot size, cash and
 * holding quantities) and the computed order value, and reports results back to the view.
 * showStock resets state through onRefresh, stores the stock and pushes its current price.
 * onCancel and setLoading fetch the order condition through TradeGateway; its response sets the
 * lot size, recomputes the order value in hideKeyboard and ends the host refresh. showMessage
 * turns a quick-select choice into a quantity rounded down to whole lots. showOrder and
 * showOrderDetail store the order in orderParams before sending it, so a token-expiry error can
 * re-send the same order once OrderActionHelper has handled the error.
 */
package com.sollenex.xueying.trade.order;

import android.text.TextUtils;

import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.format.DecimalUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.xueying.trade.OrderActionHelper;
import com.sollenex.xueying.trade.TradeAuthHelper;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.callback.OrderContract;
import com.sollenex.xueying.trade.dispatch.TradeGateway;
import com.sollenex.xueying.trade.fragment.BaseOrderFragment;
import com.sollenex.xueying.trade.model.OrderCondition;
import com.sollenex.xueying.trade.model.OrderState;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.model.TradableStockInfo;

import org.jetbrains.annotations.NotNull;

public class OrderPresenter implements OrderContract.OrderView {

    protected TradableStockInfo stockInfo;
    protected TradeAccount account;
    private HoldingInfo orderParams;
    protected OrderContract.OrderPresenter view;
    protected double maxAmount;
    /**
     * Starts at 100 and is reset to 100 by onRefresh; a condition response replaces it only when
     * its lot size is non-zero.
     */
    private double lotSize = 100.0d;
    private double currentPrice;
    private String amountSelectType;
    private OrderCondition orderCondition;
    private String orderType;

    /**
     * Both callbacks are built once in the constructor and reused for every request, so they read
     * orderParams at error time rather than capturing the order.
     */
    HostBoundListener<OrderState> submitCallback;
    private HostBoundListener<OrderState> modifyCallback;

    private AppBaseActivity activity;


    /**
     * The view must be a BaseOrderFragment or the cast throws ClassCastException. activity is set
     * first because initCallbacks binds both listeners to it.
     */
    public OrderPresenter(OrderContract.OrderPresenter view, String orderType, @NotNull TradeAccount account) {
        activity = (AppBaseActivity) ((BaseOrderFragment) view).getActivity();

        this.view = view;
        this.orderType = orderType;
        this.account = account;

        onRefresh();
        initCallbacks();
    }

    private void initCallbacks() {
        submitCallback = new HostBoundListener<OrderState>(activity) {
            @Override
            public void onResponse(@NotNull OrderState orderResult) {
                handleOrderState(orderResult);
            }

            void handleOrderState(OrderState resp) {
                // A positive order id reports code 2 with no message, and any other id reports
                // code 4.
                if (resp.getOrderId() > 0) {
                    view.showError(2, null);
                } else {
                    view.showError(4, null);
                }
            }

            @Override
            public void onErrorResponse(@NotNull SNBFClientException e) {
                if (e instanceof SNBFApiError) {
                    SNBFApiError eApi = (SNBFApiError) e;
                    // The token-expiry check runs first, so it wins over the code lists below. The
                    // retry resends orderParams as a new order (modify false).
                    if (TradeAuthHelper.isTokenExpiredCode(eApi.getErrorCode())) {
                        view.onStart();
                        handleApiError(eApi, orderParams, false);
                    } else if (isSessionError(eApi.getErrorCode())) {
                        view.showError(4, eApi.getMessage());
                    }else if (isValidationErrorCode(eApi.getErrorCode())) {
                        view.showError(3, eApi.getMessage());
                    } else if(isWarningCode(eApi.getErrorCode())){
                        view.showError(6, eApi.getMessage());
                    } else {
                        view.showError(4, eApi.getMessage());
                    }
                } else {
                    // Errors that are not API errors are reported before showing code 4 without a
                    // message.
                    ErrorNotifier.reportError(e, true);
                    view.showError(4, null);
                }
            }
        };
        modifyCallback = new HostBoundListener<OrderState>(activity) {
            @Override
            public void onResponse(@NotNull OrderState orderResult) {
                handleModifyState(orderResult);
            }

            void handleModifyState(OrderState resp) {
                if (resp.getOrderId() > 0) {
                    //更新数据
                    view.showAccount(resp.getPreview());
                }
                setRequestingDialogVisible(false);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                if (e instanceof SNBFApiError) {
                    SNBFApiError eApi = (SNBFApiError) e;
                    if (TradeAuthHelper.isTokenExpiredCode(eApi.getErrorCode())) {
                        view.onStart();
                        handleApiError(eApi, orderParams, true);
                        // Returning here keeps the requesting dialog up, since the retry through
                        // showOrderDetail shows it again.
                        return;
                    }
                }
                // Any other failure locks order editing before showing the error.
                view.setOrderEditable(false);
                ErrorNotifier.showError(e, true);
                setRequestingDialogVisible(false);
            }
        };
    }

    private boolean isSessionError(String errorCode) {
        // A switch on a null String throws NullPointerException, so errorCode must be non-null;
        // the same holds for the two checks below.
        switch (errorCode) {
            case "70000":
            case "70001":
            case "70004":
            case "70007":
            case "70010":
            case "79014":
            case "799000":
                return true;
            default:
                return false;
        }
    }

    private boolean isValidationErrorCode(String errorCode) {
        switch (errorCode) {
            case "798005":
            case "798006":
            case "798020":
            case "798022":
            case "798028":
            case "798029":
            case "82001":
            case "82002":
            case "82003":
            case "82004":
            case "82005":
            case "82006":
            case "82007":
            case "82008":
            case "82009":
            case "82010":
            case "82011":
            case "82012":
            case "82013":
                return true;
            default:
                return false;
        }
    }

    private boolean isWarningCode(String errorCode) {
        switch (errorCode) {
            case "798024":
            case "798030":
                return  true;
            default:
                return false;
        }
    }

    @Override
    public void onRefresh() {
        amountSelectType = "amount_select_type_default";
        stockInfo = null;
        orderCondition = null;
        maxAmount = 0d;
        currentPrice = 0d;
        lotSize = 100.0d;
    }

    @Override
    public void showStock(TradableStockInfo stockInfo) {
        // Clears the previous stock's condition, price and amounts before the new stock is stored;
        // stockInfo must be non-null because getTrade is called on it.
        onRefresh();
        this.stockInfo = stockInfo;
        refreshPrice(stockInfo.getTrade().getEtype());
    }

    private void refreshPrice(String symbol) {
        if (stockInfo != null) {
            // Without a stock currentPrice keeps its reset value, so the view receives "0.0".
            currentPrice = stockInfo.getStock().current;
        }
        view.onPriceChanged(String.valueOf(currentPrice));
    }

    @Override
    public void onCancel() {
        // Without a stock, the view is closed at once. Otherwise it closes only after the
        // condition request ends. If orderType is null, nothing happens.
        if (stockInfo == null || stockInfo.getStock().symbol == null) {
            view.finishHostRefresh();
            return;
        }
        if (stockInfo.getTrade().getEtype() != null && stockInfo.getStock().symbol != null && orderType != null) {
            HoldingInfo order = view.getOrder();
            fetchOrderCondition(order);
        }
    }

    private void fetchOrderCondition(HoldingInfo order) {
        TradeGateway.INSTANCE.getOrderCondition(account, order, new HostBoundListener<OrderCondition>(activity) {
            @Override
            public void onResponse(@NotNull OrderCondition orderCondition) {
                handleCondition(orderCondition);
            }

            void handleCondition(OrderCondition result) {
                // A response that arrives after onRefresh has cleared the stock is dropped.
                if (stockInfo == null) {
                    return;
                }
                orderCondition = result;
                if (orderCondition.getLotSize() != 0d) {
                    lotSize = orderCondition.getLotSize();
                }
                // hideKeyboard recomputes maxAmount with the new condition before the host refresh
                // is finished.
                hideKeyboard();
                view.finishHostRefresh();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ErrorNotifier.showError(e, true);
                // The refresh is finished on failure too, so the host does not wait for ever.
                view.finishHostRefresh();
            }
        });
    }

    @Override
    public boolean validate(boolean hideKeyboard) {
        if (stockInfo == null || stockInfo.getStock().symbol == null) {
            return false;
        }
        // A zero average cost (the price used by hideKeyboard) fails validation before orderType
        // is read.
        if (view.getOrder().getAverageCost() == 0.00d) {
            return false;
        }
        HoldingInfo order = view.getOrder();
        // orderType is overwritten here from the order's currency field, and setLoading and
        // onCancel read it later.
        orderType = order.getCurrency();
        // Only a LIMIT order with a zero market value fails; for example MARKET with zero market
        // value returns true.
        if (!"LIMIT".equals(orderType) || order.getMarketValue() != 0.00d) {
            return true;
        }
        return false;
    }

    @Override
    public void setLoading(boolean showBottom) {
        if (stockInfo == null || stockInfo.getStock().symbol == null) {
            return;
        }
        // MARKET orders skip both the condition fetch and the recomputation.
        if ("MARKET".equals(orderType)) {
            return;
        }
        if (stockInfo.getTrade().getEtype() != null && showBottom) {
            HoldingInfo order = view.getOrder();
            fetchOrderCondition(order);
        }
        hideKeyboard();
    }

    @Override
    public void showMessage(String selectType) {
        if (stockInfo == null || stockInfo.getStock().symbol == null) {
            return;
        }
        if (orderCondition == null) {
            return;
        }
        // The choice is stored even for the default type, which then leaves the shown quantity
        // unchanged.
        amountSelectType = selectType;
        if (TextUtils.equals(selectType, "amount_select_type_default")) {
            return;
        }
        int amountBuyAll = 0;
        int amountBuyHalf = 0;
        int amountBuyOneThird = 0;
        int amountAll = 0;
        int amountHalf = 0;
        int amountOneThird = 0;
        // Quantities are cut to int before division, so 1050 by cash gives 525 for half and 350
        // for a third.
        if (orderCondition.getAvailableQuantityByCash() != 0d) {
            amountBuyAll = (int) orderCondition.getAvailableQuantityByCash();
            amountBuyHalf = amountBuyAll / 2;
            amountBuyOneThird = amountBuyAll / 3;
        }
        if (orderCondition.getHoldingQuantity() != 0d) {
            amountAll = (int) orderCondition.getHoldingQuantity();
            amountHalf = amountAll / 2;
            amountOneThird = amountAll / 3;
        }
        switch (selectType) {
            case "amount_select_type_buy_all":
                amountBuyAll = amountBuyAll / 1;
                break;
            case "amount_select_type_all":
                amountBuyAll = amountAll / 1;
                break;
            case "amount_select_type_buy_half":
                amountBuyAll = amountBuyHalf;
                break;
            case "amount_select_type_half":
                amountBuyAll = amountHalf;
                break;
            case "amount_select_type_buy_oneThird":
                amountBuyAll = amountBuyOneThird;
                break;
            case "amount_select_type_oneThird":
                amountBuyAll = amountOneThird;
                break;
            default:
                amountBuyAll = 0;
                break;
        }
        // With lotSize 100, a half of 1050 goes from 525 to 500; an unknown select type gives 0.
        amountBuyAll = adjustToLotSize(amountBuyAll, amountSelectType);
        view.showTitle(String.valueOf(amountBuyAll));
        hideKeyboard();
    }

    private int adjustToLotSize(int amount, String selectType) {
        // The full holding is returned unrounded, so an odd-lot position can be shown in full.
        if (TextUtils.equals(selectType, "amount_select_type_all")){
            return amount;
        }
        if (amount < 0) {
            amount = 0;
        }
        if ((double) amount % lotSize != 0.0d) {  //不为整数倍
            // Rounds down to a whole number of lots: 350 with lotSize 100 gives 350 / 100 = 3.5,
            // truncated to 3, times 100 = 300.
            amount = (int) (((int)((double)amount/lotSize)) * lotSize);
        }
        return amount;
    }


    @Override
    public void hideKeyboard() {
        HoldingInfo order = view.getOrder();
        double quantity = order.getMarketValue();
        if (quantity == 0) {
            // When market value is zero, profit is used as the quantity instead.
            quantity = order.getProfit();
        }
        double price = order.getAverageCost();
        if (stockInfo.getStock().type == 7) {
            // For stock type 7 the price is scaled by contract size: price 1.5, contract size 100
            // and quantity 2 give 300.
            price = price * stockInfo.getStock().contractSize;
        }
        // This is the only place maxAmount (the order value, price times quantity) is computed,
        // and onConfirm reads it.
        maxAmount = DecimalUtils.multiply(quantity, price);
        view.showCondition(orderCondition, stockInfo.getStock(), maxAmount);
    }

    @Override
    public void onConfirm() {
        if (stockInfo == null || stockInfo.getStock().symbol == null) {
            return;
        }
        // maxAmount is the value left by the last hideKeyboard run and is not recomputed here.
        view.showPrice(maxAmount, null);
    }

    @Override
    public void showOrder(@NotNull HoldingInfo order) {
        // Stored before the request so a token-expiry retry can resend this order.
        orderParams = order;
        //下单
        submitOrderRequest(order);
    }

    @Override
    public void showOrderDetail(@NotNull HoldingInfo orderState) {
        orderParams = orderState;
        //刷新
        refreshOrder(orderState);
    }

    public void refreshOrder(HoldingInfo orderState) {
        // The dialog is dismissed by modifyCallback on success and on non-token errors.
        setRequestingDialogVisible(true);
        TradeGateway.INSTANCE.placeOrderWithOption(account, orderState, true, modifyCallback);
    }

    private void setRequestingDialogVisible(boolean visible) {
        // When view is not a BaseOrderFragment the dialog is neither shown nor dismissed.
        if (view instanceof BaseOrderFragment) {
            if (visible) {
                ((BaseOrderFragment)view).showRequestingDialog();
            } else {
                ((BaseOrderFragment)view).dismissLoadingDialog();
            }
        }
    }

    /**
     * Protected, so a subclass can replace how the order is sent while keeping submitCallback.
     */
    protected void submitOrderRequest(HoldingInfo order) {
        TradeGateway.INSTANCE.placeOrder(account, order, submitCallback);
    }


    private void handleApiError(final SNBFApiError apiError, final HoldingInfo order, final boolean modify) {
        OrderActionHelper.Companion.getInstance().handleApiError(activity, account, apiError, new OrderActionHelper.OrderResultListener() {
            @Override
            public void onResult(boolean success) {
                // On success the original call is repeated, which sets orderParams again;
                // otherwise the host activity is finished.
                if (success) {
                    if (modify) {
                        showOrderDetail(order);
                    } else {
                        showOrder(order);
                    }
                } else {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
    }

    @Override
    public void start() {

    }

    @Override
    public void destroy() {

    }


}
