/*
 * Lists the user verification kinds, each tied to an int code. Gson reads these codes from the
 * JSON strings "0" to "6" through SerializedName, and fromValue maps a raw int back to its
 * constant.
 */
package com.sollenex.business.community.model;

import com.google.gson.annotations.SerializedName;

/**
 *
 * 用户认证修饰
 *
 */

public enum UserVerifyType {

    /**
     * 未认证
     */
    @SerializedName("0")
    NO_VERIFY(0),

    /**
     * 其他
     */
    @SerializedName("1")
    OTHERS(1),

    /**
     * 分析师
     */
    @SerializedName("2")
    ALALYST(2),

    /**
     * 公司
     */
    @SerializedName("3")
    COMPANY(3),

    /**
     * 员工
     */
    @SerializedName("4")
    STAFF(4),

    /**
     * 投顾
     */
    @SerializedName("5")
    ADVISER(5),

    /**
     * 交易员
     */
    @SerializedName("6")
    TRADING(6);

    private int value;

    UserVerifyType(int verify_value) {
        this.value = verify_value;
    }

    public static UserVerifyType fromValue(int value){
        // Linear scan over all seven constants, comparing each stored code.
        for (UserVerifyType type: values()) {
            if (type.value == value){
                return type;
            }
        }
        // Unknown codes such as 7 or -1 fall back to NO_VERIFY, so this method never returns null.
        return NO_VERIFY;
    }

    public int getValue() {
        return value;
    }
}
