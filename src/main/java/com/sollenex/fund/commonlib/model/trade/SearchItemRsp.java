package com.sollenex.fund.commonlib.model.trade;

/**
 * A search result: code, type, name, yield (NaN when the reply has none) and whether the user
 * follows it (1) or not (0).
 */
public class SearchItemRsp {
    public String scode;
    public String stype;
    public String sname;
    public double yield = Double.NaN;
    public int storeStatus;
}
