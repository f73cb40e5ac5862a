/*
 * Row model for a profit list: fund fields plus itemType and height.
 */
package com.sollenex.fund.commonlib.model.analyse;

public class AnalyseProfitRsp {

    public static final byte TYPE_NORMAL = 0;
    public static final byte TYPE_NO_DATA = 1;
    public static final byte TYPE_FOOTER_TEXT = 2;
    public static final byte TYPE_PADDING = 3;

    public String name; //基金名称
    public String code; //基金代码
    public double profit; // 收益
    public String type;  // 收益类型

    /**
     * Defaults to TYPE_NORMAL; set it to one of the TYPE_ constants above.
     */
    public byte itemType = TYPE_NORMAL;
    public int height = -1;

}
