package com.sollenex.xueying.trade.account.model

/**
 * Each value string equals its constant name, e.g. FUNDED is "FUNDED".
 */
enum class OpenStatus(val value: String) {
    NO_DATA("NO_DATA"), // 无状态
    UNDONE("UNDONE"), // 待接收
    PENDING("PENDING"), // 已接收
    REJECTED("REJECTED"), // 已拒绝
    CLOSED("CLOSED"), // 已关闭
    PASSED("PASSED"), // 审核通过
    SUCCESS("SUCCESS"), // 已开户
    FUNDED("FUNDED") // 已开户
}
