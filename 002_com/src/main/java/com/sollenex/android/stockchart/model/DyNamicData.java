package com.sollenex.android.stockchart.model;

/**
 * A point of the market dynamics index (/v5/stock/dynamic/index items). No screen of the build reads its fields yet.
 */
public class DyNamicData {
}
