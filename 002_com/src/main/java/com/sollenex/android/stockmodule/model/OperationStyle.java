package com.sollenex.android.stockmodule.model;

/**
 * The trading statistics of a broker branch (/v5/stock/dc/longhu/branch/statistics). No screen of the build reads its fields yet.
 */
public class OperationStyle {
}
