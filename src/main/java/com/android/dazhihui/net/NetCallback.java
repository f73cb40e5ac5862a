package com.android.dazhihui.net;

/**
 * 回调接口
 */
public interface NetCallback {
}
