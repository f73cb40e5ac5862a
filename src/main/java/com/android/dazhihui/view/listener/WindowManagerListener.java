/*
 * Notified when a WindowsManager.Session is attached and when it is detached.
 */
package com.android.dazhihui.view.listener;

import com.android.dazhihui.WindowsManager;

public interface WindowManagerListener {

    void onAttach(WindowsManager.Session session);

    void onDetach(WindowsManager.Session session);
}
