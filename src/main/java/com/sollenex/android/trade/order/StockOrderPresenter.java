/*
 * Runs a stock order form for one trading account. Showing a stock requests its tradable info and
 * merges it with a quote built from the Stock. It stores code, name, price, tick size and order
 * type, then requests order conditions for the maximum quantity, available balance and lot size.
 * Form callbacks recompute the order amount, fill quantities from a ratio rounded to whole lots,
 * and on submit fetch a fee, show a confirmation dialog and place the order. Placement errors are
 * sorted by code, and retryable ones with data go through TradeActions verification, which places
 * the same price and quantity again through PendingOrder. The fields are shared state written by
 * asynchronous callbacks, so each step relies on earlier responses having arrived.
 */
package com.sollenex.android.trade.order;

import android.text.TextUtils;
import android.view.Gravity;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeAccountSync;
import com.sollenex.android.trade.TradeActions;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.contract.TradeContracts.AccountView;
import com.sollenex.android.trade.contract.TradeContracts.TradeFormView;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.OrderSheet;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeFee;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 处理下单全流程
 */

public class StockOrderPresenter implements AccountView {

    // 下单结果回调
    private class OrderSheetCallback implements ResponseListener<List<OrderSheet>> {

        /**
         * The price and quantity this request was sent with, kept so verification can resend them.
         */
        private PendingOrder pendingOrder;

        public OrderSheetCallback(PendingOrder order) {
            pendingOrder = order;
        }

        /**
         * A non-empty list whose first sheet has an order id sets state 2 when pendingSheet is
         * null. An empty list or a missing id sets state 4.
         */
        @Override
        public void onResponse(List<OrderSheet> response) {
            if (response.size() > 0 && response.get(0).getOrderId() != null) {
                if (pendingSheet == null) {
                    view.setOrderType(2, null);
                }
            } else {
                view.setOrderType(4, null);
            }
        }

        @Override
        public void onErrorResponse(SNBFClientException error) {
            // Only the API-error branch dismisses the loading dialog before reacting.
            if (error instanceof SNBFApiError) {
                activity.dismissLoadingDialog();

                SNBFApiError apiError = (SNBFApiError) error;
                // A retryable code also needs attached data, which is parsed into the account that
                // verification checks. Without data, it falls through to the code comparisons
                // below.
                if (TradeActions.isRetryableError(apiError.getErrorCode()) && apiError.getData() != null) {
                    TradeAccount account = TradeUtils.parseAccount(GsonHolder.GsonProvider.get().fromJson(apiError.getData(),
                            JsonObject.class));
                    // On success the PendingOrder calls placeOrder again with its stored price and
                    // quantity.
                    verifyTrade(apiError.getErrorCode(), account, pendingOrder);
                } else if ("70001".equals(apiError.getErrorCode())) {
                    // Triggers an account resync and leaves the form state as it is.
                    TradeAccountSync.syncAll();
                } else if ("70105".equals(apiError.getErrorCode())) {
                    showAppointmentDialog();
                } else if ("70000".equals(apiError.getErrorCode()) || "70007".equals(apiError.getErrorCode())
                        || "70010".equals(apiError.getErrorCode()) || "79014".equals(apiError.getErrorCode())) {
                    // These listed codes set state 4 with the server message; any other API code
                    // sets state 3.
                    view.setOrderType(4, apiError.getMessage());
                } else {
                    view.setOrderType(3, apiError.getMessage());
                }
            } else {
                // Non-API failures are toasted and set state 4 with no message.
                ToastUtils.showError(error);
                view.setOrderType(4, null);
            }
        }
    }

    // 待确认的委托价格和数量，校验通过后重新下单
    private class PendingOrder {
        /**
         * As an inner class, confirm reads the presenter's current direction, stock, market, order
         * type and stockInfo; only price and quantity are fixed here.
         */
        private double price;
        private double quantity;

        public PendingOrder(double price, double quantity) {
            this.price = price;
            this.quantity = quantity;
        }

        /**
         * True re-reads the write token and places the order; false only sets state 0.
         */
        private void confirm(boolean result) {
            if (result) {
                String writeToken = LoginHelper.getInstance().getBrokerToken(account.getAid()).getWriteToken();
                placeOrder(account.getTid(), account.getAid(), direction, stockCode, market, price, quantity, writeToken,
                        orderType, stockInfo.getStock().getType());
            } else {
                StockOrderPresenter.this.view.setOrderType(0, null);
            }

        }
    }

    protected static final String MODE_PURCHASE = "PURCHASE";
    protected static final String MODE_REDEEM = "REDEEM";

    /**
     * Compared against balance minus order amount in showAccountLoading to decide whether submit
     * is enabled.
     */
    private static final double DIRECTIOIN_DIFF = 1000d;

    /**
     * Starts as the constructor value; showAccountName resets it to MODE_PURCHASE and then
     * replaces it.
     */
    private String direction;
    private final String market;
    private final String accountId;
    private String stockId;
    private String stockCode;
    private String stockName;

    /**
     * Null until order conditions report an enable balance. While it is null, submit stays
     * disabled and no remaining balance is shown.
     */
    private Double balance;
    private String orderType;
    private double currentPrice;
    private double tickSize;
    /**
     * The conditions' enableAmount truncated to int; ratio choices divide this value.
     */
    private int maxQuantity;
    /**
     * Comes from stock info and is replaced by the conditions' buyUnit when that is nonzero;
     * resetInputs sets it to 100.
     */
    private double lotSize;
    /**
     * Quantity times currentPrice, recomputed by showAccountLoading and shown in the confirmation
     * dialog.
     */
    private double orderAmount;
    private String remark;
    private String pendingSheet;
    /**
     * The last ratio chosen. Zero means none; any other value is reapplied whenever order
     * conditions reload.
     */
    private int ratioIndex;

    private CommonDialog dialog;
    /**
     * Holds the latest verification action built by verifyTrade.
     */
    private TradeActions verifier;
    private final AppBaseActivity activity;

    private final TradeAccount account;

    private final TradeFormView view;

    private TradableStockInfo stockInfo;

    /**
     * accountId takes tradeMarket, while market takes fragmentMarket, which is the value sent with
     * order conditions and orders.
     */
    public StockOrderPresenter(TradeFormView view, AppBaseActivity activity, TradeAccount account, String direction,
            String tradeMarket, String fragmentMarket) {
        this.view = view;
        this.activity = activity;
        this.accountId = tradeMarket;
        this.account = account;
        this.market = fragmentMarket;
        this.direction = direction;
    }

    @Override
    public void showStock(Stock stock) {
        // stockId is set before the asynchronous load, so isAccountValid passes for the new stock
        // at once.
        stockId = stock.getSymbol();
        loadTradableInfo(stock);
    }

    /**
     * Stock fields stay; only form inputs and the balance are cleared.
     */
    private void resetInputs() {
        ratioIndex = 0;
        direction = MODE_PURCHASE;
        maxQuantity = 0;
        lotSize = 100.0;
        remark = null;
        balance = null;
        pendingSheet = null;
    }

    @Override
    public void showAccountName(String accountDirection) {
        resetInputs();
        direction = accountDirection;

        // Conditions are reloaded only once a stock's info has arrived.
        if (stockId != null && stockInfo != null) {
            loadOrderConditions(true, account.getTid(), account.getAid(), orderType, direction, stockCode, currentPrice,
                    market, stockInfo.getStock().getType());
        }
    }

    /**
     * Recomputes orderAmount as the entered quantity times currentPrice and sets the submit state
     * from the balance. It shows the balance after the order: minus the amount for MODE_PURCHASE,
     * plus it for MODE_REDEEM. Other directions leave that text unchanged, and empty input returns
     * early.
     */
    @Override
    public void showAccountLoading() {

        if (TextUtils.isEmpty(view.getFormData())) {
            return;
        }

        double accountOrderAmount = NumberUtils.parseAmount(view.getFormData()) * currentPrice;

        orderAmount = accountOrderAmount;

        // The computed amount is passed to setStockCode as text.
        view.setStockCode(String.valueOf(orderAmount));
        // Example: with balance 10000 and amount 200 × 12.5 = 2500, the difference 7500 is not
        // below 1000, so submit is disabled. With balance 3000 the difference is 500, so submit is
        // enabled.
        if (this.balance != null && balance - orderAmount < DIRECTIOIN_DIFF) {
            view.setSubmitEnabled(true);
        } else {
            view.setSubmitEnabled(false);
        }

        if (balance != null) {
            if (MODE_PURCHASE.equals(direction)) {
                view.setDirection(TextFormatter.formatLargeNumber(balance - orderAmount));
            } else if (MODE_REDEEM.equals(direction)) {
                view.setDirection(TextFormatter.formatLargeNumber(balance + orderAmount));
            }
        }
    }

    /**
     * Returns false when no stock is set yet. A quantity that parses to 0 is also invalid, and its
     * toast appears only when byUser is true.
     */
    @Override
    public boolean isAccountValid(boolean byUser) {

        if (stockId == null) {
            return false;
        }

        // 数量为0时不可交易
        if (NumberUtils.parseAmount(view.getFormData()) == 0) {
            if (byUser) {
                ToastUtils.showToast("\u4ea4\u6613\u6570\u91cf\u4e0d\u53ef\u4e3a0");
            }

            return false;
        }
        return true;
    }

    /**
     * Requests tradable info for the stock; success stores it and loads order conditions, while
     * failure leaves the form without conditions.
     */
    private void loadTradableInfo(final Stock stock) {
        String tid = account.getTid();

        ApiManager.getInstance();
        ApiManager.getHttpClient().getTradableStockInfo(tid, stock.getSymbol(), new HostBoundListener<TradableStockInfo>(activity) {

            public void handleStockInfo(TradableStockInfo response) {
                TradableStockInfo complete = TradeUtils.mergeQuote(response, new StockQuote(stock));
                lotSize = complete.getStock().getLotSize();
                // The stock's lot size is passed to setPrice; order conditions may replace it
                // later.
                view.setPrice(lotSize);

                // 同步股票基础信息并请求订单条件
                applyStockInfo(complete);
                // Must follow applyStockInfo, since orderType, stockCode and currentPrice here are
                // the fields it just wrote.
                loadOrderConditions(true, account.getTid(), account.getAid(), orderType, direction, stockCode,
                        currentPrice, market, complete.getStock().getType());
            }

            @Override
            public void onResponse(TradableStockInfo response) {
                handleStockInfo(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                // Error code 79000 shows the server message in a dialog and applies no fallback
                // info. On a first load stockInfo therefore stays null, and the methods that check
                // it return early.
                if (ex instanceof SNBFApiError && "79000".equals(((SNBFApiError) ex).getErrorCode())) {
                    CommonDialog dialog = CommonDialog.create(activity, null);
                    dialog.setDialogTitle("")
                            .setMessage(ex.getMessage()).setMessageGravity(Gravity.CENTER)
                            .setLeftButton("").show();
                } else {
                    ToastUtils.showError(ex, true);
                    // Any other error is toasted and the form is filled from the quote alone.
                    applyStockInfo(TradeUtils.fromQuote(new StockQuote(stock)));
                }

                // Both branches replace code and name with the symbol and clear orderType, so
                // showAccountId returns early until a later load sets it again.
                stockCode = stockId;
                stockName = stockId;
                orderType = null;
            }
        });
    }

    /**
     * Copies the merged info into the fields the order steps read and updates the price view.
     */
    private void applyStockInfo(TradableStockInfo info) {
        stockInfo = info;
        stockCode = info.getStock().getCode();
        stockName = info.getStock().getName();
        currentPrice = info.getStock().getCurrent();
        tickSize = info.getStock().getTickSize();

        // A zero tick size falls back to 0.001 before it reaches the price view.
        if (tickSize == 0) {
            tickSize = 0.001;
        }

        view.setPriceRange(currentPrice, tickSize); // 价格显示
        orderType = info.getTrade().getEtype(); // order type
    }

    /**
     * 全量参数
     *
     * @param showAmount 是否刷新可用资金显示
     * @param tid 柜台id
     * @param aid 账户id
     * @param orderType 订单类型
     * @param direction 账户方向
     * @param stockCode 股票代码
     * @param currentPrice 股票价格
     * @param accountID 市场
     * @param stockType 股票类型
     */
    private void loadOrderConditions(final boolean showAmount, String tid, String aid, String orderType,
            String direction, String stockCode, double currentPrice, String accountID, int stockType) {

        ApiManager.getInstance();
        ApiManager.getHttpClient().fetchOrderConditions(orderType, tid, aid, direction, stockCode, currentPrice,
                accountID, stockType, new HostBoundListener<ArrayList<OrderCondition>>(activity) {

                    // Expects at least one condition and reads only the first.
                    public void handleOrderConditions(ArrayList<OrderCondition> response) {
                        OrderCondition condition = response.get(0);

                        if (condition.getEnableAmount() != null) {
                            // The cast truncates, e.g. 1250.7 becomes 1250.
                            maxQuantity = (int) condition.getEnableAmount().doubleValue();
                        }

                        Double enableBalance = condition.getEnableBalance();
                        if (account != null) {
                            view.setQuantity(maxQuantity);
                        }
                        if (enableBalance != null) {
                            balance = enableBalance;

                            if (showAmount) {
                                view.setDirection(TextFormatter.formatYuanAmount(balance));
                            }
                        }

                        // Recomputes the amount and the submit state against the new balance, then
                        // reapplies any chosen ratio to the new maximum.
                        showAccountLoading();

                        if (ratioIndex != 0) {
                            showAccountId(ratioIndex);
                        }

                        // A zero buyUnit keeps the current lot size.
                        if (condition.getBuyUnit() != 0) {
                            lotSize = condition.getBuyUnit();
                            view.setPrice(lotSize);
                        }
                    }

                    @Override
                    public void onResponse(ArrayList<OrderCondition> response) {
                        handleOrderConditions(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException ex) {
                        // Only a refresh that shows the amount sets the balance text to "--" and
                        // zeroes the maximum; balance keeps its last value.
                        if (showAmount) {
                            view.setDirection("--");
                            maxQuantity = 0;
                        }
                    }
                });
    }

    /**
     * Fills the quantity as a share of maxQuantity chosen by index: 1 for all, 2 for half, 3 for a
     * third, 4 for a quarter, and 0 for any other index. Nothing happens before the order type is
     * known. Example: maxQuantity 1050 with index 2 gives 525, which lot size 100 rounds down to
     * 500.
     */
    @Override
    public void showAccountId(int index) {

        if (account == null) {
            return;
        }

        if (orderType == null) {
            return;
        }

        ratioIndex = index;
        // Integer division drops the remainder, e.g. 1050 / 4 = 262.
        int accountid = 0;
        switch (index) {
            case 1:
                accountid = maxQuantity / 1;
                break;
            case 2:
                accountid = maxQuantity / 2;
                break;
            case 3:
                accountid = maxQuantity / 3;
                break;
            case 4:
                accountid = maxQuantity / 4;
                break;
        }

        int quantity = calcLotQuantity(accountid, index);

        showAccountLoading();

        // The rounded quantity is written to the form as text.
        view.setRemark(String.valueOf(quantity));
    }

    /**
     * Rounds the quantity down to a whole number of lots.
     */
    private int calcLotQuantity(int accountid, int ratioIndex) {
        // 全仓要全部卖出，不需要对齐规整
        if (ratioIndex == 1) {
            // Index 1 keeps the full maximum without lot rounding.
            return accountid;
        }

        int realQuantity;

        // amount
        if (accountid < 0) {
            // Negative counts are clamped to zero.
            accountid = 0;
        }

        // lotSize
        double quantity = accountid;
        // Example: 525 with lot size 100 gives 525 % 100 = 25, so 5.25 truncates to 5 lots, i.e.
        // 500. A count such as 300 is already a multiple and is returned unchanged.
        if (quantity % lotSize != 0) {
            realQuantity = (int) ((int) (quantity / lotSize) * lotSize);
        } else {
            realQuantity = accountid;
        }
        return realQuantity;
    }

    /**
     * Runs only after stock info has arrived and only for input that NumberUtils accepts as a
     * number. It fetches the fee for currentPrice and the entered quantity; showConfirmDialog
     * dismisses the requesting dialog shown here.
     */
    @Override
    public void hideAccountLoading() {

        if (stockInfo == null) {
            return;
        }

        // 校验输入数量
        if (NumberUtils.isValidNumber(view.getFormData())) {
            // 1. 显示loading
            // 2. 刷新接口
            // 3. 弹出dialog'
            // 4. dismiss
            loadTradeFee(account.getTid(), currentPrice, Double.parseDouble(view.getFormData()), direction, stockId);
            activity.showRequestingDialog();
        }
    }

    /**
     * Reloads order conditions with the stored stock fields, refreshing the balance text.
     */
    @Override
    public void refreshAccount() {
        if (stockInfo == null) {
            return;
        }

        loadOrderConditions(true, account.getTid(), account.getAid(), orderType, direction, stockCode, currentPrice,
                market, stockInfo.getStock().getType());
    }

    /**
     * Both outcomes open the confirmation dialog. On failure the fee is 0, which drops the fee
     * line, and currentPrice is passed as the price.
     */
    private void loadTradeFee(String tid, final double price, final double quantity, String direction,
            String symbol) {

        ApiManager.getInstance();
        ApiManager.getHttpClient().fetchTradeFee(tid, price, quantity, direction, symbol,
                new HostBoundListener<TradeFee>(activity) {

                    public void handleTradeFee(TradeFee response) {
                        showConfirmDialog(account.getTid(), response.getCalculateAmount(), market, price, quantity);
                    }

                    @Override
                    public void onResponse(TradeFee response) {
                        handleTradeFee(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException ex) {
                        showConfirmDialog(account.getTid(), 0, market, currentPrice, quantity);
                    }
                });
    }

    /**
     * Dismisses the loading dialog and builds the confirmation from the account, stock, price,
     * quantity, orderAmount and fee. Button position 2 places the order; position 0 and any other
     * position set state 0.
     */
    private void showConfirmDialog(String tid, double fee, String marketType, final double price, final double quantity) {

        String feeInfo = "";
        String strOrderBS = "";

        if (MODE_PURCHASE.equals(direction)) {
            strOrderBS = "";
        } else {
            strOrderBS = "";
        }

        activity.dismissLoadingDialog();

        // A fee of exactly 0 leaves the fee text out.
        if (fee == 0) {
            feeInfo = "";
        } else {
            feeInfo = String.format("\u624b\u7eed\u8d39\uff1a%s\uff08\u53c2\u8003\uff09", TextFormatter.formatTwoDecimals(fee));
        }

        String message = String.format("", account.getTradeBroker()
                .getTraderName(), account.getRealAccountId(), stockName, stockId, String.valueOf(price), (int) quantity,
                TextFormatter.formatTwoDecimals(orderAmount), feeInfo);

        dialog = CommonDialog.create(activity, new CommonDialog.ButtonClickListener() {

            @Override
            public void click(CommonDialog dialog, int position) {
                switch (position) {
                    case 0:
                        view.setOrderType(0, null);
                        break;
                    case 2:
                        // if not login, trigger auth process
                        if (LoginHelper.getInstance().getBrokerToken(account.getAid()) != null) {
                            String writeToken = LoginHelper.getInstance().getBrokerToken(account.getAid()).getWriteToken();
                            placeOrder(account.getTid(), account.getAid(), direction, stockCode, market, price,
                                    quantity, writeToken, orderType, stockInfo.getStock().getType());
                            view.resetForm();
                        } else {
                            verifyTrade("70005", account, new PendingOrder(price, quantity));
                        }
                        break;
                    default:
                        view.setOrderType(0, null);
                        break;
                }
            }
        }).setDialogTitle(strOrderBS).setMessage(message).setLeftButton(activity.getString(R.string.cancel))
                .setRightButton(activity.getString(R.string.confirm));

        dialog.show();
    }

    /**
     * The callbacks forward the outcome to the PendingOrder's confirm; with a null order both do
     * nothing.
     */
    private void verifyTrade(String errorCode, TradeAccount account, PendingOrder order) {
        verifier = TradeActions.prepare(errorCode, account, activity, new TradeActions.TradeActionCallback() {

            @Override
            public void onSuccess() {
                if (order != null) {
                    order.confirm(true);
                }
            }

            @Override
            public void onFailure() {
                if (order != null) {
                    order.confirm(false);
                }
            }
        });
        verifier.execute();
    }

    /**
     * view提供的参数
     *
     * @param tid 交易id
     * @param aid 账户id
     * @param direction 账户方向
     * @param stockCode 股票代码
     * @param market 市场
     * @param price 价格
     * @param quantity 数量
     * @param writeToken 交易token
     * @param orderType 订单类型
     * @param stockType 股票类型
     */
    public void placeOrder(final String tid, final String aid, String direction, String stockCode, final String market,
            final double price, final double quantity, final String writeToken, String orderType, int stockType) {

        // Each placement wraps its own price and quantity, so a retry after verification resends
        // those values.
        ResponseListener<List<OrderSheet>> responseListener = new OrderSheetCallback(new PendingOrder(price, quantity));

        ApiManager.getInstance();
        ApiManager.getHttpClient().placeOrder(tid, aid, direction, stockCode, market, price, quantity, writeToken,
                orderType, stockType, false, responseListener);
    }

    /**
     * Prompts the user to complete designated trading before trading securities.
     */
    private void showAppointmentDialog() {

        // Position 2 opens the broker appointment page for this account's tid and aid; every
        // button ends by setting state 0.
        dialog = CommonDialog.create(activity, new CommonDialog.ButtonClickListener() {

            @Override
            public void click(CommonDialog dialog, int position) {
                switch (position) {
                    case 2:
                        String url = SnowBall.buildUrl(String.format("/broker/appointOrder?tid=%s&aid=%s",
                                account.getTid(), account.getAid()));

                        UrlRouter.open(url, activity);
                        view.setOrderType(0, null);
                        break;
                    default:
                        view.setOrderType(0, null);
                        break;
                }
            }
        }).setDialogTitle("")
                .setMessage("\u60a8\u7684\u8d26\u6237\u8fd8\u672a\u5b8c\u6210\u6307\u5b9a\u4ea4\u6613\uff0c\u8bf7\u5b8c\u6210\u540e\u518d\u8fdb\u884c\u8bc1\u5238\u4ea4\u6613")
                .setMessageGravity(Gravity.CENTER).setLeftButton(activity.getString(R.string.cancel))
                .setRightButton("");

        dialog.show();
    }

    /**
     * Opens the broker transfer page for this account's tid and aid.
     */
    @Override
    public void clearAccount() {

        String url = SnowBall.buildUrl(String.format("/broker/transfer?tid=%s&aid=%s", account.getTid(),
                account.getAid()));

        UrlRouter.open(url, activity);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void start() {

    }
}
