/*
 * Watch-list states for a fund, each with an int code from 0 to 2 that getStatus returns.
 */
package com.sollenex.fund.commonlib.model;

public enum StoreStatus {
    HAS_FOCUSED(0), // 已添加
    NOT_FOCUSED(1), // 未添加
    NOT_SUPPORT(2); // 自选列表不支持添加这只基金

    int status;

    StoreStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
