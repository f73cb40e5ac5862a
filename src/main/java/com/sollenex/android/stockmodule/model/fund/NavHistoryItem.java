package com.sollenex.android.stockmodule.model.fund;

/**
 * One day of a fund's net value history (/dj/open/fund/nav/history items): the date, the net
 * value and the day's change in percent, all as the server's texts.
 */
public class NavHistoryItem {
    public String date;
    public String nav;
    public String percentage;
}
