package com.sollenex.android.base.util;

/**
 * The name older screens use for DensityUtils.
 */
public class DensityUtil extends DensityUtils {

    private DensityUtil() {
    }
}
