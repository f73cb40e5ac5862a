/*
 * Copies name and symbol from push stocks or simulated positions into new Stock objects in list
 * order. It also derives an account type from the market digits of a stock code.
 */
package com.sollenex.android.base.util;

import com.sollenex.android.tactic.model.PushStock;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

public class StockListConverter {

    public static ArrayList<Stock> toStockList(List<PushStock> pushStocks){
        ArrayList<Stock> list = new ArrayList<>();
        for (PushStock pushStock : pushStocks) {
            Stock wrapper = new Stock(pushStock.getName(), pushStock.getSymbol());
            list.add(wrapper);
        }
        return list;
    }

    public static ArrayList<Stock> toStockListFromPositions(List<SimulatePosition> simulatePositions){
        ArrayList<Stock> list = new ArrayList<>();
        for (SimulatePosition pos : simulatePositions) {
            Stock wrapper = new Stock(pos.getName(), pos.getSymbol());
            list.add(wrapper);
        }
        return list;
    }


    /**
     * Lowercases the code, removes every "sp", then parses the first two characters: "SP12345"
     * gives 12 and so "PAMID", while 09 or 20 gives null. Non-digit leading characters throw
     * NumberFormatException, and fewer than two characters throw an index exception.
     */
    public static String resolveAccountType(String stockcode) {
        long marketNum = Long.parseLong(stockcode.toLowerCase().
                replace("sp", "").substring(0, 2));

        if(marketNum>=10&&marketNum<=19){
            return "PAMID";
        }
        return null;
    }

}
