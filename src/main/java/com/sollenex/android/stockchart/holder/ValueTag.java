/*
 * Holds an int value with either a label or a flag; each constructor sets value and only one of
 * the two.
 */
package com.sollenex.android.stockchart.holder;

public class ValueTag {

    public String label;

    public int value;

    public boolean flag;

    public ValueTag(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public ValueTag(boolean flag, int value) {
        this.flag = flag;
        this.value = value;
    }
}
