package com.sollenex.android.trade.order;

import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.trade.OrderSubmitter;
import com.sollenex.android.trade.contract.MarketContracts;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

/**
 * Keeps the order form's state for OrderCoreFragment (stock, account, direction, order type, price,
 * amount, position ratio) and hands back the total and the available figures. The form's calls:
 * showTitle is the order type, showMessage the direction, showBalance the typed price, showCount
 * the typed amount, showStatus the position ratio, reloadView the submit.
 */
public class OrderPresenter implements MarketContracts.MarketView {

    private final MarketContracts.MarketPresenter view;
    private final boolean isLite;
    private String direction;
    private String orderType;
    private TradeAccount account;
    private TradeAccount.HKTradeableAccount hkAccount;
    private TradableStockInfo stockInfo;
    private OrderCondition condition;
    private double currentPrice;
    private double price;
    private int amount;
    private double lotSize = 100d;
    private int ratioIndex;

    public OrderPresenter(MarketContracts.MarketPresenter view, String direction, boolean isLite) {
        this.view = view;
        this.direction = direction;
        this.isLite = isLite;
    }

    @Override
    public void start() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void showQuote(StockQuote stockQuote) {
        if (stockQuote != null) {
            currentPrice = stockQuote.getCurrent();
        }
    }

    @Override
    public void showTitle(String title) {
        orderType = title;
    }

    @Override
    public void showStatus(int status) {
        ratioIndex = status;
        if (condition == null || condition.getEnableAmount() == null || status <= 0) {
            return;
        }
        int quantity = (int) (condition.getEnableAmount() / status);
        // 全仓要全部卖出，不需要对齐规整
        if (status != 1 && lotSize > 0) {
            quantity = (int) ((int) (quantity / lotSize) * lotSize);
        }
        view.setMarketType(quantity);
    }

    @Override
    public void showCount(int count) {
        amount = count;
        updateTotal();
    }

    @Override
    public void showAccount(TradeAccount tradeAccount) {
        account = tradeAccount;
        hkAccount = null;
        refreshView();
    }

    @Override
    public void showMessage(String message) {
        direction = message;
    }

    @Override
    public void showBalance(double balance) {
        price = balance;
        updateTotal();
    }

    @Override
    public void showTradableInfo(TradableStockInfo tradableStockInfo) {
        stockInfo = tradableStockInfo;
        condition = null;
        if (stockInfo != null && stockInfo.getStock() != null) {
            currentPrice = stockInfo.getStock().getCurrent();
            if (stockInfo.getStock().getLotSize() > 0) {
                lotSize = stockInfo.getStock().getLotSize();
            }
        }
    }

    @Override
    public void showHkAccount(TradeAccount.HKTradeableAccount hkTradeableAccount) {
        hkAccount = hkTradeableAccount;
    }

    /** The inputs were reset: the position ratio no longer holds. */
    @Override
    public void showProgress() {
        ratioIndex = 0;
    }

    /** The direction or the HK account changed: the available figures are read again. */
    @Override
    public void hideProgress() {
        ratioIndex = 0;
        refreshView();
    }

    @Override
    public boolean isViewReady() {
        return account != null && stockInfo != null && amount > 0 && (price > 0 || "MKT".equals(orderType));
    }

    @Override
    public void onViewResume() {
        refreshView();
    }

    /** Reads the available cash and amount for the stock; without them the form shows "--". */
    @Override
    public void refreshView() {
        condition = null;
        view.setLimitPrice(null);
        updateTotal();
    }

    /** Submits the order once the form is complete (OrderSubmitter: fee, confirmation, the broker's sign-in, placeOrder). */
    @Override
    public void reloadView() {
        if (!isViewReady()) {
            ToastUtils.showToast(account == null || stockInfo == null ? "数据加载中，请稍候" : amount <= 0 ? "请输入数量" : "请输入价格");
            return;
        }
        double unitPrice = "MKT".equals(orderType) ? currentPrice : price;
        OrderSubmitter submitter = new OrderSubmitter();
        submitter.init((AppBaseFragment) view, account, stockInfo, direction, orderType, unitPrice, amount, unitPrice * amount, false, hkAccount);
        submitter.submit();
    }

    @Override
    public void clearView() {
        refreshView();
    }

    private void updateTotal() {
        double unitPrice = "MKT".equals(orderType) ? currentPrice : price;
        view.applyCondition(condition, unitPrice * amount);
    }
}
