package com.sollenex.android.stockmodule.model;

/**
 * A trade of a broker branch in the dragon-tiger list (/v5/stock/dc/longhu/branch/history items). No screen of the build reads its fields yet.
 */
public class OperationHistory {
}
