/*
 * Opens the stock detail route after storing the stocks the page can move through. The list is
 * first narrowed to supported types and saved in StockCache together with the selected position. A
 * Bundle then carries only where the page was opened from, and the router either opens the route
 * or opens it for a result. A single stock is wrapped as a one-element list at position 0.
 */
package com.sollenex.stock;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.rensara.framework.AppContext;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;

/**
 * Navigator Class for stock detail Page
 */
public class StockDetailNavigator {

    /**
     * Go to stock detail page.
     *
     * @param stockList     stocks passed to the stock detail page
     * @param stockPosition current stock position
     * @param fromKey       extra key describing where the page is opened from
     * @param fromValue     value stored under fromKey
     * @param requestCode   request code, may be null
     */
    public static void openStockDetailList(@NonNull Context context, ArrayList<Stock> stockList, int stockPosition, String fromKey, Object fromValue, Integer requestCode) {
        filterListForDisplay(stockList, stockPosition);
        Bundle bundle = new Bundle();
        // Only these two keys are recognised, and any other fromKey leaves the Bundle empty.
        // fromValue is stored as its String.valueOf text, so null becomes "null". fromKey must not
        // be null.
        if (fromKey.equals("extra_come_from_activity")) {
            bundle.putString("extra_come_from_activity", String.valueOf(fromValue));
        } else if (fromKey.equals("extra_come_from_type")) {
            bundle.putString("extra_come_from_type", String.valueOf(fromValue));
        }

        // A non-null requestCode opens the route for a result through the application-wide
        // AppContext instead of the passed context.
        if (requestCode != null) {
            DefaultUrlOpener.INSTANCE.openForResult(AppContext.INSTANCE, "/stock_detail", "", requestCode, null, bundle);
        } else {
            DefaultUrlOpener.INSTANCE.open(context, "/stock_detail", bundle);
        }
    }

    public static void openStockDetail(@NonNull Context context, Stock stock, String fromKey, Object fromValue, Integer requestCode) {
        ArrayList<Stock> stockList = new ArrayList<>();
        stockList.add(stock);
        openStockDetailList(context, stockList, 0, fromKey, fromValue, requestCode);
    }


    /**
     * Keeps the non-null stocks whose type is supported, in their order, and finds where the
     * selected stock landed. Example: for [A, B(unsupported), C] at position 1, B is selected and
     * the kept list holds only A at that point, so the index is 0. An unsupported selection
     * therefore maps to the kept stock just before it, or to 0. A null or empty list, or one with
     * no supported stock, leaves StockCache untouched.
     */
    private static void filterListForDisplay(ArrayList<Stock> list, int positionInList) {
        if (list == null || list.size() <= 0) {
            return;
        }

        //过滤掉不支持的股票，并记录选中股票在过滤后列表中的位置
        ArrayList<Stock> filteredList = new ArrayList<>();
        int filteredIndex = 0;

        Stock selectStock = null;
        // An out-of-range position leaves selectStock null, so filteredIndex stays 0.
        if (list.size() > positionInList && positionInList >= 0) {
            selectStock = list.get(positionInList);
        }

        for (int i = 0; i < list.size(); i++) {
            Stock stock = list.get(i);
            if (stock != null) {
                if (!StockUtils.isUnsupportedType(stock.getType())) {
                    filteredList.add(list.get(i));
                }
                // Compared by reference; if the same object appears twice, the later occurrence
                // wins.
                if (selectStock == stock) {
                    filteredIndex = Math.max(0, filteredList.size() - 1);
                }
            }
        }

        if (filteredList.size() > 0) {
            StockCache.getInstance().setStocks(filteredList, filteredIndex);
        }
    }
}
