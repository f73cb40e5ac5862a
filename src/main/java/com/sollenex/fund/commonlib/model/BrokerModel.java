package com.sollenex.fund.commonlib.model;

/**
 * The answer of a licai product's detail request: the product, whether it can be bought now, and
 * the tips to show by the buy button.
 */
public class BrokerModel {
    public FixedincomeModel origin;
    public TradeInfo tradeInfo;
    public String[] tips;

    public static class TradeInfo {
        public boolean can_buy;
        public int fd_status;
    }
}
