/*
 * Wraps one FundDetail in a public, reassignable field for passing as a single object.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.holder;

import com.sollenex.fund.commonlib.model.fund.FundDetail;

public class FundDetailHolder {

    public FundDetail detail;

    public FundDetailHolder(FundDetail detail) {
        this.detail = detail;
    }
}
