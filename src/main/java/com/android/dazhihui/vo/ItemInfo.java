package com.android.dazhihui.vo;

/**
 * An item that WindowNavigator opens a window for.
 */
public class ItemInfo {
}
