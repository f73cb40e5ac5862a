/*
 * Mutable wrapper for one string; the constructor overwrites the empty default.
 */
package com.sollenex.temp.stock.tradedata;

public class TextValue {
    public String text = "";

    public TextValue(String text) {
        this.text = text;
    }
}
