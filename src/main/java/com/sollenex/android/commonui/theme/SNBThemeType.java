/*
 * Lists the three theme types, each with a fixed int value that getThemeValue returns.
 */
package com.sollenex.android.commonui.theme;

/**
 * 现有三种主题,其中容量模式作为开关存在
 */
public enum SNBThemeType {
    DAY(11), NIGHT(21), CAPACITY(31);

    private int themeValue; //主题对应的数值

    SNBThemeType(int value) {
        themeValue = value;
    }

    public int getThemeValue() {
        return themeValue;
    }
}
