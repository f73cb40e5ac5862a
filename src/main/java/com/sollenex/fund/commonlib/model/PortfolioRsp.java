package com.sollenex.fund.commonlib.model;

import java.util.List;

/**
 * The user's self-selected funds.
 */
public class PortfolioRsp {
    public List<SelfSelectFundItem> items;
}
