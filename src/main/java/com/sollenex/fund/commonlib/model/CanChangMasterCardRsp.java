package com.sollenex.fund.commonlib.model;

/**
 * Whether the safety (master) bank card may be changed now, and if not, why.
 */
public class CanChangMasterCardRsp {
    public boolean if_change;
    public String msg;
}
