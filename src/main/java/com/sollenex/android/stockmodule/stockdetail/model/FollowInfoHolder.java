/*
 * Pairs a StockFollowInfo with the symbol it relates to. The constructor's fromSymbol argument
 * fills the public symbol field, and both fields remain mutable.
 */
package com.sollenex.android.stockmodule.stockdetail.model;

import com.sollenex.android.stockmodule.model.StockFollowInfo;

public class FollowInfoHolder {

    public StockFollowInfo followInfo;

    public FollowInfoHolder(StockFollowInfo followInfo, String fromSymbol) {
        this.followInfo = followInfo;
        this.symbol = fromSymbol;
    }

    public String symbol;

}
