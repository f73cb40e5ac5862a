/*
 * Static window navigation. The public methods open the current window, a URL window or an item
 * window, and report whether a window is open. The private helpers open by index or by item and
 * close a window, either plainly or by name. In the code shown, every method has an empty body and
 * isWindowOpen returns false.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.vo.ItemInfo;

public class WindowNavigator {
    public static void openWindow(WindowsManager windowsManager){}

    private static void openWindowAt(WindowsManager currentWindow, int windowIndex){}

    private static void openItemWindow(WindowsManager windowsManager, ItemInfo itemInfo){}

    public static void openUrlWindow(WindowsManager currentWindow, String targetUrl){}

    /**
     * The argument order is item, then window, the reverse of the private openItemWindow.
     */
    public static void openItemFrom(ItemInfo itemInfo, WindowsManager windowsManager){}

    /**
     * Returns false in the code shown, so callers always see no window open.
     */
    public static boolean isWindowOpen(){
        return false;
    }

    private static void closeWindow(WindowsManager windowsManager){}

    private static void closeWindowNamed(WindowsManager windowsManager, String windowName){}
}
