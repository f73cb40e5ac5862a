package com.sollenex.android.cube.model;

/**
 * Which gain a cube list shows: since creation, of the day or of the month.
 */
public enum CubeCalGainType {
    TOTAL,
    DAILY,
    MONTHLY
}
