package com.sollenex.xueying.trade.account.model

/**
 * Each value string equals its constant name, e.g. REJECTED is "REJECTED".
 */
enum class LinkStatus(val value: String) {
    NO_DATA("NO_DATA"),
    UNDONE("UNDONE"), // 未审核
    PENDING("PENDING"), // 已接收
    REJECTED("REJECTED"), // 已拒绝
    APPROVED("APPROVED"), // 已通过
    CONFIRMED("CONFIRMED"), // 已确认
    SUCCESS("SUCCESS"), // 已完成
    CLOSE("CLOSE") // 已关闭
}
