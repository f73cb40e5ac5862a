package com.android.dazhihui.trade.bank.model;

/**
 * A bank card of the current user; BankCardDataMgr lists the cards usable for payment.
 */
public class BaseCardData {
}
