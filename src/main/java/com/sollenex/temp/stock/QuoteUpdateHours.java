/*
 * Declares three constants, BEFORE, TRADING and AFTER, in that order.
 */
package com.sollenex.temp.stock;

public enum QuoteUpdateHours {
    BEFORE,
    TRADING,
    AFTER
}
