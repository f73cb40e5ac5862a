/*
 * Single-method callback that passes a selected position as an int.
 */
package com.android.dazhihui.trade.banktransfer.callback;

public interface BankTransferCallback {
    void onSelect(int position);
}
