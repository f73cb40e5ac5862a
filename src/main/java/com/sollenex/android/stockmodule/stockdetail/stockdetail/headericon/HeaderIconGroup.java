/*
 * Pairs a group title with its list of header icons. Both are public fields, stored as given with
 * no checks.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.headericon;

import java.util.ArrayList;

public class HeaderIconGroup {
    public String title;
    public ArrayList<StockHeaderIcon> icons;

    public HeaderIconGroup(ArrayList<StockHeaderIcon> icons, String title) {
        this.title = title;
        this.icons = icons;
    }
}
