/*
 * Defines the callback that tells a host which of the three tabs a user tapped.
 */
package com.sollenex.android.stockchart.view.stockpankou

import android.view.View

interface StockPankouListener {
    fun onTabClick(v: View, type: StockPankouEnum)
}
