package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model;

/**
 * A hot event that is under way for a stock (/query/v1/symbol/underway). No screen of the build reads its fields yet.
 */
public class FreshEvent {
}
