package com.android.dazhihui.trade.newstockbuy;

import com.android.dazhihui.WindowsManager;

public class NewStockBuyUtils {

    /**
     * These are static fields that are not final, so any caller can reassign them.
     */
    public static int typeThree = 3;
    public static int typeNone = 0;
    public static int typeOne = 1;
    public static String falseValue = "0";
    public static String trueValue = "1";
    public static String currentCode;
    /**
     * Copies the value of typeThree at class initialisation, so later reassigning typeThree does
     * not change defaultType.
     */
    public static int defaultType = typeThree;

    public static void openBuyPage(WindowsManager manager, int requestType) {
    }
}
