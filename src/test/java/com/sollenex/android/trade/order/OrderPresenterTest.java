/*
 * Wires OrderPresenter to a fake form that records the amount handed to applyCondition, then
 * changes the price type, price and count. A limit order (LMT) totals price × count: 10.2 × 300 =
 * 3060. A market order (MKT) ignores the entered price of 0 and uses the quote: 9.5 × 300 = 2850.
 * A limit order priced at 0 is not ready.
 */
package com.sollenex.android.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.trade.contract.MarketContracts;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.stock.StockQuote;

import org.junit.Test;

public class OrderPresenterTest {

    /** Records what the order form is handed. */
    static class Form implements MarketContracts.MarketPresenter {
        /**
         * −1 until applyCondition is called, so a total that was never passed is told apart from
         * 0.
         */
        double total = -1;
        public void setLimitPrice(Double limitPrice) { }
        public void setAmountRange(double minAmount, double maxAmount) { }
        public void setMarketCode(String marketCode) { }
        public String getMarketCode() { return null; }
        public void setMarketType(int marketType) { }
        public void setAccountId(String accountId) { }
        public void applyCondition(OrderCondition condition, double amount) { total = amount; }
    }

    @Test
    public void totalFollowsPriceAndAmountAndAMarketOrderTradesAtTheQuote() {
        Form form = new Form();
        OrderPresenter presenter = new OrderPresenter(form, "BUY", false);
        StockQuote quote = new StockQuote();
        quote.setCurrent(9.5);
        TradableStockInfo info = new TradableStockInfo();
        // The quote's current price of 9.5 is what a market order is valued at.
        info.setStock(quote);
        presenter.showTradableInfo(info);
        presenter.showAccount(new TradeAccount());
        presenter.showTitle("LMT");

        presenter.showBalance(10.2);
        presenter.showCount(300);
        assertEquals(3060d, form.total, 1e-9);
        assertTrue(presenter.isViewReady());

        presenter.showTitle("MKT");
        presenter.showBalance(0);
        assertEquals(2850d, form.total, 1e-9);
        assertTrue(presenter.isViewReady());

        presenter.showTitle("LMT");
        presenter.showBalance(0);
        // A limit order needs a price, so 0 leaves the view not ready.
        assertFalse(presenter.isViewReady());
    }
}
