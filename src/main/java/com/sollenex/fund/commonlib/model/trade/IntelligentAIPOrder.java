/*
 * Adds an intelligent-AIP subtype code to AIPOrder, starting at
 * TYPE_INTELLIGENT_AIP_LESS_IN_STOCK_UP rather than TYPE_NORMAL, and a static lookup of fixed
 * Chinese text per subtype.
 */
package com.sollenex.fund.commonlib.model.trade;

public class IntelligentAIPOrder extends AIPOrder {

    public static int TYPE_NORMAL = 0;
    public static int TYPE_INTELLIGENT_AIP_LESS_IN_STOCK_UP = 1;
    public static int TYPE_INTELLIGENT_AIP_NO_CHANGE_STOCK_UP = 2;
    public int intelligentType = TYPE_INTELLIGENT_AIP_LESS_IN_STOCK_UP;

    /**
     * Types 1 and 2 get fixed text; TYPE_NORMAL and any other value return an empty string.
     */
    public static String getIntelliagentText(int type) {
        if (type == TYPE_INTELLIGENT_AIP_LESS_IN_STOCK_UP) {
            return "上涨少投、下跌多投";
        } else if (type == TYPE_INTELLIGENT_AIP_NO_CHANGE_STOCK_UP) {
            return "上涨定额、下跌多投";
        } else {
            return "";
        }
    }
}
