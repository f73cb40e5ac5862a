/*
 * Lists the four big-event values: MOREDATA, ELLIPSIS, CALENDAR and DEAULF.
 */
package com.sollenex.android.stockmodule.stockdetail.view

enum class StockBigEventEnum {

    MOREDATA,
    ELLIPSIS,
    CALENDAR,
    DEAULF

}
