package com.sollenex.android.stockmodule.model;

/**
 * A Hong Kong warrant of the warrant query (/v5/stock/hk/warrant/query items). No screen of the build reads its fields yet.
 */
public class WarrantInfo {
}
