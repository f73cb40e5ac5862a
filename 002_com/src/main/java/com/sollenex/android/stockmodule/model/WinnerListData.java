package com.sollenex.android.stockmodule.model;

/**
 * The dragon-tiger list of a day (/v5/stock/dc/longhu). No screen of the build reads its fields yet.
 */
public class WinnerListData {
}
