/*
 * Empty interface; ThemeManager only stores an instance through setThemeListener.
 */
package com.sollenex.xueying.trade.base;

public interface ThemeListener {
}
