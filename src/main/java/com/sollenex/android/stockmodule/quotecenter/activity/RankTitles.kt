/*
 * Maps a nullable rank-type code to its list title; null or any other code gives an empty string.
 */
package com.sollenex.android.stockmodule.quotecenter.activity

fun Int?.getTitle() = this.titleOf()

// 榜单类型 0-3 对应的标题
private fun Int?.titleOf(): String =
        when (this) {
            0 -> "热搜榜"

            1 -> "飙升榜"

            2 -> "热评榜"

            3 -> "关注榜"

            else -> ""
        }
