/*
 * Single-method callback that hands over a list of TransactionDataOneDay entries.
 */
package com.sollenex.temp.stock;

import java.util.List;

public interface TransactionDataCallback {
    void onTransactionData(List<TransactionDataOneDay> dataOneDayList);
}
