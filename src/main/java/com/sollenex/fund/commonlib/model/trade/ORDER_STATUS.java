/*
 * Order states, each paired with fixed Chinese text returned by getDesc. NEW, REAL_CONFIRM_SUCCESS
 * and WAIT share the same text, so the text alone does not identify a single state.
 */
package com.sollenex.fund.commonlib.model.trade;

public enum ORDER_STATUS {

    NEW("交易进行中"),
    SUCCESS("交易成功"),
    SUB_SUCCESS("部分交易成功"),
    REAL_CONFIRM_SUCCESS("交易进行中"),
    PAY_WAIT("待支付"),
    WAIT("交易进行中"),
    UNDO("撤单"),
    FAILED("交易失败");

    private String desc;


    ORDER_STATUS(String desc) {
        this.desc = desc;

    }

    public String getDesc() {
        return desc;
    }
}
