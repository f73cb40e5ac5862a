/*
 * Holds a fund's convert flag, which stays TYPE_CAN_NOT until a value is assigned.
 */
package com.sollenex.fund.commonlib.model.fund;

public class FundConvertStatus {
    public static final int TYPE_CAN_NOT = 0; //基金不可转换
    public static final int TYPE_CAN = 1;     //基金可以转换

    public int convert_status = TYPE_CAN_NOT;
}
