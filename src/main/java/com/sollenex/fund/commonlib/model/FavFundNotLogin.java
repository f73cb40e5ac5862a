package com.sollenex.fund.commonlib.model;

import com.sollenex.fund.commonlib.model.fund.FundDerived;

/**
 * A fund of the local fund history (kept while no user is logged in): its code, name and derived
 * figures such as the one-year growth.
 */
public class FavFundNotLogin {
    public String fd_code;
    public String fd_name;
    public FundDerived fund_derived;
}
