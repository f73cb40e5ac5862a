/*
 * Names two configuration options, each carrying a short display label.
 */
package com.sollenex.android.stockmodule.portfolio

enum class ConfigOptionEnum(val des: String) {
    CHANGES("自选异动"),
    BIGEVENT("自选大事")
}
