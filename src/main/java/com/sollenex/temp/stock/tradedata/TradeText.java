/*
 * Bare mutable holder for one string, which stays null until assigned.
 */
package com.sollenex.temp.stock.tradedata;

public class TradeText {
    public String text;
}
