/*
 * Three refresh kinds (upward, downward and manual, per their labels), each with its display label
 * in des.
 */
package com.sollenex.android.stock

enum class ConfigRefershEnum(val des: String
) {
    UPREFERSH("上刷新"),DOWNREFERSH("下刷新"),REFERSH("手动刷新")
}
