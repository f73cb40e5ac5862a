package com.sollenex.android.trade.model;

/**
 * A page of trade records, as handed to TradeRecordContracts.TradeRecordView.
 */
public class TradeRecordResult {
}
