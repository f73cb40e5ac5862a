package com.sollenex.android.stockmodule.model;

/**
 * A page of the F10 data of a stock. No screen of the build reads its fields yet.
 */
public class F10Page {
}
