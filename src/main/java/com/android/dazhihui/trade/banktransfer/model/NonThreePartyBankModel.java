package com.android.dazhihui.trade.banktransfer.model;

/**
 * A bank of BankTransferCommonData.bankModelList (transfer without a third-party depository).
 */
public class NonThreePartyBankModel {
}
