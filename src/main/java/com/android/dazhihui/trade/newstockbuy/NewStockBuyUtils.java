package com.android.dazhihui.trade.newstockbuy;

import com.android.dazhihui.GlobalConfig;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.util.WindowNavigator;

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

    /**
     * Opens the buy page of the new stock currentCode from manager: the code and the type
     * (defaultType for typeNone) go in GlobalConfig.sharedArgs, which the window reads.
     */
    public static void openBuyPage(WindowsManager manager, int requestType) {
        GlobalConfig.sharedArgs.putString("code", currentCode);
        GlobalConfig.sharedArgs.putInt("type", requestType == typeNone ? defaultType : requestType);
        WindowNavigator.openWindow(manager);
    }
}
