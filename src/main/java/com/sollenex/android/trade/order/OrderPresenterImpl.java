/*
 * Holds the state of one simulated order in a SimulationOrderParamsObj and keeps the form reached
 * through the view field in step with it. Setters called from the form (symbol, date, action,
 * share count, split type) write into orderParams. When the action is JOIN_SPLIT_SHARES, they also
 * re-query holding shares so the view can show the resulting count. Choosing a stock fetches a
 * quote over HTTP and pushes name, symbol and formatted current price back to the view, and
 * clearSimView decides whether submit is enabled. submitOrder routes the parameter map to one of
 * three endpoints by action, and refreshSimView posts a text status describing the order using the
 * last fetched quote.
 */
package com.sollenex.android.trade.order;

import android.text.TextUtils;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.contract.SimulateContracts;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.android.trade.model.SimulationOrderParamsObj;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class OrderPresenterImpl implements SimulateContracts.SimulateView {

    /**
     * Receives every display call; it is also cast to AppBaseFragment when a quote request is
     * built, so the object passed in must be one or a ClassCastException is thrown.
     */
    private SimulateContracts.SimulatePresenter view;
    private SimulateAccount account;

    /**
     * Mutable parameters of the order being composed; resetOrderParams replaces the whole object,
     * so an instance obtained earlier from getSimOrderParams does not see later edits.
     */
    private SimulationOrderParamsObj orderParams;
    /**
     * Last quote received; null until a quote request succeeds, and refreshSimView reads its name
     * when building the status text.
     */
    private StockQuote stockQuote = null;

    public OrderPresenterImpl(SimulateContracts.SimulatePresenter view, SimulateAccount simulateAccount) {
        orderParams = new SimulationOrderParamsObj();

        this.view = view;
        this.account = simulateAccount;
        // A null account leaves aid unset until showSimAccount or updateAid supplies one.
        if (simulateAccount != null) {
            updateAid(simulateAccount.getAid());
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void showSimAccount(SimulateAccount account) {
        this.account = account;
        // account must be non-null here, since getAid is called on it directly.
        updateAid(account.getAid());
    }

    /**
     * 重置
     */
    private void resetOrderParams() {

        // When tid is positive, the form and params are left as they are; the reset runs only for
        // tid of zero or less.
        if (orderParams.getTid() > 0) {
            return;
        }

        // The stock and form are cleared first, then action, aid and date are carried into a fresh
        // object, so only those three survive while symbol, price, amount and the other fields
        // return to defaults.
        showSimStockFlag(null, false);
        view.clearSimForm();
        String action = orderParams.getAction();
        String aid = orderParams.getAid();
        String date = orderParams.getDate();

        orderParams = new SimulationOrderParamsObj();
        orderParams.setAction(action);
        orderParams.setAid(aid);
        orderParams.setDate(date);
    }

    @Override
    public void showSimProgress() {

        // Nothing to fetch until a symbol is chosen.
        if (TextUtils.isEmpty(orderParams.getSymbol())) {
            return;
        }
        // Refreshes the quote for the stored symbol; unlike showSimTitle, a failure shows nothing
        // to the user.
        ApiManager.getInstance().getHttpClient().fetchStockQuote(orderParams.getSymbol(), new HostBoundListener((AppBaseFragment) view) {
            @Override
            public void onResponse(Object response) {
                handleQuote((StockQuote) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Posted on both success and failure, including a null result, so subscribers get
                // one event per request.
                EventBus.getDefault().post("QUERY_COMPLETE_LASTEST_PRICE");
            }

            public void handleQuote(StockQuote result) {
                EventBus.getDefault().post("QUERY_COMPLETE_LASTEST_PRICE");
                if (result == null) {
                    return;
                }
                showQuote(result);
            }
        });
    }

    @Override
    public void clearSimView() {

        String action = orderParams.getAction();
        // Starts true and each missing requirement clears it; date and symbol are needed for every
        // action, then each known action adds its own checks.
        boolean canSubmit = true;

        if (TextUtils.isEmpty(orderParams.getDate())) {
            canSubmit = false;
        }

        if (TextUtils.isEmpty(orderParams.getSymbol())) {
            canSubmit = false;
        }

        if (canSubmit) {
            // action must be non-null because equals is called on it; an action other than the
            // three listed keeps canSubmit true once date and symbol are set.
            if (action.equals("BUY") || action.equals("SELL")) {

                // 买入 卖出
                if (TextUtils.isEmpty(orderParams.getOrderPrice()) || orderParams.getOrderAmount() <= 0) {
                    canSubmit = false;
                }

            } else if (action.equals("BONUS")) {

                // 派股
                if (orderParams.getTenStocksBonusDividend() <= 0
                        && orderParams.getTenStocksSharesPresented() <= 0
                        && orderParams.getTenStocksSharesIncrease() <= 0) {
                    // Bonus needs at least one of dividend, presented shares or increased shares
                    // above zero; all three at 0 disables submit, while a dividend of 1.5 alone
                    // allows it.
                    canSubmit = false;
                }

            } else if (action.equals("JOIN_SPLIT_SHARES")) {

                // 合股 / 拆股
                if (orderParams.getJoinSplitSharesCount() <= 0) {
                    // A join/split count of zero or less disables submit.
                    canSubmit = false;
                }

            }
        }

        view.setSimEnabled(canSubmit);
    }

    private void showQuote(StockQuote quote) {

        stockQuote = quote;
        view.setSimCode(String.format("%s %s", quote.name, quote.symbol));
        view.showSimQuote(quote);

        view.updateSimQuote(quote);

        // The current price is formatted to the quote's tick size and passed to setSimAccountId.
        String positionStr = TradeUtils.formatPrice(quote.tickSize, quote.current);
        view.setSimAccountId(positionStr);
    }

    /**
     * 查询股票行情
     */
    @Override
    public void showSimTitle(String title) {

        // Empty input is ignored and leaves the stored symbol unchanged.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // The symbol is stored before the request, so it stays set even if the quote fetch fails.
        orderParams.setSymbol(title);
        ApiManager.getInstance().getHttpClient().fetchStockQuote(title, new HostBoundListener((AppBaseFragment) view) {
            @Override
            public void onResponse(Object response) {
                handleQuote((StockQuote) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.instance.debug("onErrorResponse() " + this);
                // Unlike showSimProgress, errors here are shown to the user.
                ToastUtils.showError(error);
            }

            public void handleQuote(StockQuote result) {
                LogManager.instance.debug("onResponse() " + this + "| " + result);
                if (result == null) {
                    return;
                }

                // With a non-empty symbol and isTypePosition false, showSimStockFlag skips
                // showStock, so no second quote request starts before showQuote fills the view.
                showSimStockFlag(toStock(result), false);
                showQuote(result);

            }
        });
    }

    // StockQuote 转为 Stock
    private Stock toStock(StockQuote quote) {
        // Copies only symbol, name and type; other Stock fields keep their defaults.
        Stock stock = new Stock();
        stock.setSymbol(quote.symbol);
        stock.setName(quote.name);
        stock.setType(quote.type);
        return stock;
    }

    /**
     * 设置选中的股票
     */
    @Override
    public void showSimStockFlag(Stock exchange, boolean isTypePosition) {

        // A stock with a symbol updates orderParams but reaches showStock only when isTypePosition
        // is true; an unsupported type returns right after the symbol is stored and also skips the
        // ratio refresh. A null stock, or one with an empty symbol, goes straight to showStock.
        if (exchange != null && !TextUtils.isEmpty(exchange.getSymbol())) {
            orderParams.setSymbol(exchange.getSymbol());
            if (!StockUtils.isSupportedType(exchange.getType())) {
                return;
            }

            if (isTypePosition) {
                showStock(exchange);
            }
        } else {
            showStock(exchange);
        }

        if ("JOIN_SPLIT_SHARES".equals(orderParams.getAction())) {
            refreshSharesRatio();
        }
    }

    @Override
    public void showSimStock(Stock exchange) {
        showStock(exchange);
    }

    /**
     * 显示股票
     */
    private void showStock(Stock exchange) {

        // Null clears both the stored symbol and the label; otherwise label and symbol are set and
        // showSimProgress requests a fresh quote.
        if (exchange == null) {
            orderParams.setSymbol("");
            view.setSimCode("");
        } else {
            view.setSimCode(String.format("%s %s", exchange.getName(), exchange.getSymbol()));
            orderParams.setSymbol(exchange.getSymbol());
            showSimProgress();
        }
    }

    /**
     * 设置日期
     */
    @Override
    public void showSimError(String date) {
        // Stores the order date and passes it to setSimDirection; join/split recomputes because
        // the holding query depends on the date.
        orderParams.setDate(date);
        view.setSimDirection(date);
        if ("JOIN_SPLIT_SHARES".equals(orderParams.getAction())) {
            refreshSharesRatio();
        }
    }

    public void updateAid(String accountId) {
        // Writes only into the params; the account field is not changed.
        orderParams.setAid(accountId);
    }

    @Override
    public void showSimBalance(double balance) {
        // For join/split this is the ratio count, for example 10 for a 10-to-1 merge.
        orderParams.setJoinSplitSharesCount(balance);
        if ("JOIN_SPLIT_SHARES".equals(orderParams.getAction())) {
            refreshSharesRatio();
        }
    }

    @Override
    public void showSimCount(int count) {
        // The value is stored as the join/split type: 1 is treated as split, and refreshSimView's
        // merge text needs 2.
        orderParams.setJoinSplitType(count);
        if ("JOIN_SPLIT_SHARES".equals(orderParams.getAction())) {
            refreshSharesRatio();
        }
    }

    @Override
    public void showSimMessage(String action) {
        orderParams.setAction(action);
        view.showSimWarning(action);
        if ("JOIN_SPLIT_SHARES".equals(orderParams.getAction())) {
            refreshSharesRatio();
        }
    }

    @Override
    public void submitOrder() {

        // orderParams is set in the constructor and only ever replaced with a new object, so this
        // check only matters if that changes.
        if (orderParams == null) {
            return;
        }

        // action must be non-null because equals is called on it; an action outside the three
        // sends no request and fires no callback.
        Map mapParams = orderParams.getMapParams();
        final String action = orderParams.getAction();

        // One listener serves all three endpoints: success tells the view the action and then
        // resets the params (unless tid is positive), and failure calls submitSimOrder on the view
        // and shows the error.
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleTransaction((SimulateTransaction) response);
            }

            public void handleTransaction(SimulateTransaction result) {
                // Reads the action from orderParams when the response arrives, not the action
                // captured at submit time.
                view.showSimInfo(orderParams.getAction());
                resetOrderParams();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                view.submitSimOrder();
                ToastUtils.showError(error, true);
            }
        };

        if (action.equals("BUY") || action.equals("SELL")) {
            ApiManager.getHttpClient().submitSimulateTrade(mapParams, listener);
        } else if (action.equals("BONUS")) {
            ApiManager.getHttpClient().submitSimulateBonus(mapParams, listener);
        } else if (action.equals("JOIN_SPLIT_SHARES")) {
            ApiManager.getHttpClient().submitSimulateJoinSplit(mapParams, listener);
        }
    }


    @Override
    public SimulationOrderParamsObj getSimOrderParams() {
        return orderParams;
    }

    @Override
    public SimulateAccount getSimAccount() {
        return account;
    }

    @Override
    public String getSimAccountId() {
        // Returns the order's action string, not an account id; the empty string comes back only
        // if orderParams were null.
        if (orderParams == null) {
            return "";
        }
        return orderParams.getAction();
    }

    @Override
    public void refreshSimView() {

        // An action matching no branch below posts an empty description.
        String cardDescription = "";
        String cardRemark = "";

        String action = orderParams.getAction();
        // With JOIN_SPLIT_SHARES, type 2 gives merge text and type 1 gives split text; any other
        // type leaves the description empty. The merge, split and bonus texts read stockQuote.name
        // directly, so a quote must have been loaded first.
        final int joinSplitType = orderParams.getJoinSplitType();

        if (orderParams.getRemark() != null) {
            cardRemark = orderParams.getRemark();
        }

        // 生成交易记录文字
        if ("BUY".equals(action) || "SELL".equals(action)) {
            String actionStr = "买入";
            if ("BUY".equals(action)) {
                actionStr = "买入";
            } else {
                actionStr = "卖出";
            }

            // The currency word comes from currencyName, which falls back to yuan when no quote is
            // loaded.
            cardDescription = String.format("%s使用模拟盈亏以%s%s%s$%s(%s)$。%s", orderParams.getDate(),
                    orderParams.getOrderPrice(), currencyName(stockQuote), actionStr, stockQuote == null ? "" : stockQuote.name.trim(), orderParams.getSymbol().trim(), cardRemark);
        } else if ("JOIN_SPLIT_SHARES".equals(action) && joinSplitType == 2) {

            // 合股
            cardDescription = String.format("%1s$%2s(%3s)$合股，%4s合1。%4s", orderParams.getDate(),
                    stockQuote.name, orderParams.getSymbol(),
                    orderParams.getJoinSplitSharesCount(), cardRemark);

        } else if ("JOIN_SPLIT_SHARES".equals(action) && joinSplitType == 1) {

            // 拆股
            cardDescription = String.format("%1s$%2s(%3s)$拆股，%4s拆1。%4s", orderParams.getDate(),
                    stockQuote.name, orderParams.getSymbol(),
                    orderParams.getJoinSplitSharesCount(), cardRemark);

        } else if ("BONUS".equals(action)) {

            // 派股
            cardDescription = String.format("%1s$%2s(%3s)$除权除息，每10股转增%4s股，每10股送%5s股，每10股红利%6s。%7s",
                    orderParams.getDate(), stockQuote.name, orderParams.getSymbol(),
                    orderParams.getTenStocksSharesIncrease(), orderParams.getTenStocksSharesPresented(),
                    orderParams.getTenStocksBonusDividend(), cardRemark);
        }


        // 调用api创建更新
        ApiManager.getHttpClient().postStatus(null, cardDescription, "S4hjLsK4Iv",
                null, null, new ResponseListener() {
                    // Both callbacks ignore the outcome, so the caller gets no signal whether the
                    // status was posted.
                    @Override
                    public void onResponse(Object response) {
                        handleStatus((Status) response);
                    }

                    public void handleStatus(Status result) {

                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {

                    }
                });
    }


    private String currencyName(StockQuote quote) {

        // 添加货币类型, 默认人民币
        String currency = "CNY";
        // A null quote keeps CNY; CNY, USD and HKD map to their own strings, and any other code,
        // including a null currency, falls back to the yuan string.
        if (quote != null) {
            currency = quote.currency;
        }
        if ("CNY".equals(currency)) {
            return ResourceUtil.getString(R.string.trade_currency_rmb_yuan);
        } else if ("USD".equals(currency)) {
            return ResourceUtil.getString(R.string.trade_currency_usd);
        } else if ("HKD".equals(currency)) {
            return ResourceUtil.getString(R.string.trade_currency_hkd);
        } else {
            return ResourceUtil.getString(R.string.trade_currency_rmb_yuan);
        }
    }

    private void refreshSharesRatio() {

        // 验证比例
        if (TextUtils.isEmpty(orderParams.getDate())
                || TextUtils.isEmpty(orderParams.getSymbol())
                || TextUtils.isEmpty(orderParams.getAid())
                || orderParams.getJoinSplitSharesCount() <= 0) {

            view.setSimPrice(0);
            return;
        }

        // Asks the server for the shares held in this account for the symbol on the chosen date.
        ApiManager.getHttpClient().fetchHoldingShares(orderParams.getAid(), orderParams.getDate(),
                orderParams.getSymbol(), new ResponseListener() {
                    @Override
                    public void onResponse(Object response) {
                        handleShares((Double) response);
                    }

                    public void handleShares(Double result) {
                        // Type 1 multiplies and every other type divides: 1000 shares held with
                        // count 10 give 10000 for type 1 and 100 otherwise.
                        double count = orderParams.getJoinSplitSharesCount();
                        double shareRatio = 0;
                        if (orderParams.getJoinSplitType() == 1) {
                            // 拆股
                            shareRatio = result * count;
                        } else {
                            // 合股
                            shareRatio = result / count;
                        }

                        view.setSimPrice(shareRatio);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        // The view keeps its previous value when the holding query fails.
                        ToastUtils.showError(error);
                    }
                });
    }


    @Override
    public void destroy() {

    }
}
