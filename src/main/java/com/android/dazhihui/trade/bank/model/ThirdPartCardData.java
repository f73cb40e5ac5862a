package com.android.dazhihui.trade.bank.model;

/**
 * A card of a third-party payment institution; BankCardDataMgr puts these first among the pay cards.
 */
public class ThirdPartCardData extends BaseCardData {
}
