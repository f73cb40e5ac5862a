package com.android.dazhihui.trade.banktransfer.model;

/**
 * An account of BankTransferCommonData.accountInfoList.
 */
public class AccountInfo {
}
