package com.sollenex.android.stockmodule.model;

/**
 * An event of a stock (/v5/stock/f10 event list items). No screen of the build reads its fields yet.
 */
public class BigEvent {
}
