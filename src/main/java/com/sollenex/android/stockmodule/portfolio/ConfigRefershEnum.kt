/*
 * Names three refresh kinds, each carrying a short display label.
 */
package com.sollenex.android.stockmodule.portfolio

enum class ConfigRefershEnum(val des: String) {
    UPREFERSH("上刷新"),
    DOWNREFERSH("下刷新"),
    REFERSH("手动刷新")
}
