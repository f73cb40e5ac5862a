package com.sollenex.fund.commonlib.model;

/**
 * A fixed-term product on the home page.
 */
public class IndexFiscalItemBean {
    public String fdCode;
    public String fdName;
    public String yield;
    public String yieldName;
    public String lockDay;
    public String lockDayDesc;
}
