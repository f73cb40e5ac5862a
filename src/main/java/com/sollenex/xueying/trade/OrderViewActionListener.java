/*
 * Extends the order view callbacks with onConfirm, for confirming an order.
 */
package com.sollenex.xueying.trade;

public interface OrderViewActionListener extends OrderViewListener {
    void onConfirm();
}
