package com.sollenex.android.stockmodule.model;

/**
 * A page of the F10 data of a stock: the tables it shows, in order.
 */
public class F10Page {
    private F10Table[] tables;

    public F10Table[] getTables() {
        return tables;
    }
}
