/*
 * Turns a StockResponse into SimpleStockInfo entries in a list the caller supplies. The isAppend
 * flag and an int count are part of the signature. In the code shown, it returns 0 and leaves the
 * list unchanged.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.net.StockItemData;
import com.android.dazhihui.net.StockResponse;
import com.android.dazhihui.pojo.SimpleStockInfo;
import com.android.dazhihui.view.listener.SimpleDialogView;

import java.util.ArrayList;

public class StockListParser {
    public static int parseStockList(StockResponse response, ArrayList<SimpleStockInfo> resultList, boolean isAppend){
        return 0;
    }

    /**
     * Converts one StockItemData entry. It returns null in the code shown.
     */
    private static SimpleStockInfo parseStockItem(StockItemData data){
    return null;
    }
    
    public static void showViewDialog(String title, SimpleDialogView dialog){}
}
