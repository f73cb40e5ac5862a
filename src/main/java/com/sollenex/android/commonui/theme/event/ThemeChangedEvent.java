/*
 * Carries no data; receivers read ThemeManager to get the new theme.
 */
package com.sollenex.android.commonui.theme.event;

public class ThemeChangedEvent {
    //目前不用携带任何参数
    //切换昼夜模式后通过消息总线发送
}
