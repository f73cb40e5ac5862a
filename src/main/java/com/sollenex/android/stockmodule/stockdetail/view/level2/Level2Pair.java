/*
 * Builds the two Level2Item sides shown by HSLevel2PanKouView from one row of a PankouHolder's
 * trade items. The sell-side price, volume, count and ask1 values fill bidSide, and the buy-side
 * price, volume, count and bid1 values fill askSide. Each price is formatted by the quote's tick
 * size and coloured by its difference from the last close.
 */
package com.sollenex.android.stockmodule.stockdetail.view.level2;

import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockTradePankou;
import com.sollenex.temp.stock.tradedata.PankouHolder;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

public class Level2Pair {
    public Level2Item bidSide;
    public Level2Item askSide;

    public void setBidSide(Level2Item bidSide) {
        this.bidSide = bidSide;
    }

    public void setAskSide(Level2Item askSide) {
        this.askSide = askSide;
    }

    /**
     * showRow is 1-based: showRow 1 reads trade item 0. The row exists only when the list size
     * exceeds showRow - 1; otherwise both sides come back as empty items with no text, zero counts
     * and no details. data must be non-null, since its pankou field is read directly.
     */
    public static Level2Pair buildFromPankou(PankouHolder data, int showRow, StockQuote stockQuote) {
        PrivilegeConfig colorManager = PrivilegeConfig.getInstance();
        Level2Pair result = new Level2Pair();
        Level2Item bidSide = new Level2Item();
        Level2Item askSide = new Level2Item();

        // A null quote returns before the sides are set, so both fields stay null and
        // DetailLevel2View.setData skips them.
        if (stockQuote == null) {
            return result;
        }

        if (data.pankou != null && data.pankou.getTradeItems() != null && data.pankou.getTradeItems().size() > showRow - 1){
            StockTradePankou.PankouTradeItem item = data.pankou.getTradeItems().get(showRow - 1);
            if (item.sellPrice == null) {
                bidSide.setText("--");
                bidSide.setColor(colorManager.resolveCode(0));
            } else {
                bidSide.setText(ChartUtils.formatByTickSize(stockQuote.getTickSize(), item.sellPrice));
                // 与昨收价比较决定颜色
                double bidDiff;
                // A zero price gets the same neutral code as a missing one; otherwise a price of
                // 10.50 against a last close of 10.20 gives 0.30, which is passed to resolveCode.
                if (item.sellPrice == 0) {
                    bidDiff = 0;
                } else {
                    bidDiff = item.sellPrice - stockQuote.getLastClose();
                }

                bidSide.setColor(colorManager.resolveCode(bidDiff));
            }

            if (item.buyPrice == null) {
                askSide.setText("--");
                askSide.setColor(colorManager.resolveCode(0));
            } else {
                askSide.setText(ChartUtils.formatByTickSize(stockQuote.getTickSize(), item.buyPrice));
                // 与昨收价比较决定颜色
                double compareBid;
                if (item.buyPrice == 0) {
                    compareBid = 0;
                } else {
                    compareBid = item.buyPrice - stockQuote.getLastClose();
                }
                askSide.setColor(colorManager.resolveCode(compareBid));
            }

            bidSide.setVolume(item.getSellVolume());
            bidSide.setCount(item.getSellNumber());
            List<Level2Row> bidRows = new ArrayList<>();
            if (data.pankou.getAsk1() != null) {
                for(String ask1 : data.pankou.getAsk1()) {
                    Level2Row row = new Level2Row();
                    row.setValue(ask1);
                    bidRows.add(row);
                }
            }
            bidSide.setDetails(bidRows);

            askSide.setVolume(item.getBuyVolume());
            askSide.setCount(item.getBuyNumber());
            List<Level2Row> askRows = new ArrayList<>();
            if (data.pankou.getBid1() != null) {
                for(String bid1 : data.pankou.getBid1()) {
                    Level2Row row = new Level2Row();
                    row.setValue(bid1);
                    askRows.add(row);
                }
            }
            askSide.setDetails(askRows);

        }

        result.setBidSide(bidSide);
        result.setAskSide(askSide);
        return result;
    }
}
