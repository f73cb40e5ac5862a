/*
 * Holds one news tab's display text and whether that tab is the selected one.
 */
package com.sollenex.android.stock.stockdetail.model

data class NewsTabLabel(val label: String, val isSelected: Boolean)
