package com.sollenex.android.base.util;

/**
 * The name some screens use for ToastUtils.
 */
public class ToastUtil extends ToastUtils {

    private ToastUtil() {
    }
}
