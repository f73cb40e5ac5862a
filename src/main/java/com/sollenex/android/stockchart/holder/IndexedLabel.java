/*
 * Pairs a name with an integer index in public fields.
 */
package com.sollenex.android.stockchart.holder;

public class IndexedLabel {

    public int index;

    public String name;

    public IndexedLabel(String name, int index) {
        this.index = index;
        this.name = name;
    }
}
