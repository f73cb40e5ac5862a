/*
 * Plain quote snapshot. volumeExt and amountExt are boxed, so unlike the primitive fields they may
 * be null.
 */
package com.sollenex.android.stockchart.model;

public class ChartQuotec {
    public Double volumeExt;
    public Double amountExt;
    public double current;
    public double percent;
    public double change;
    public double amount;
    public double high;
    public double low;
    public double volume;


}
