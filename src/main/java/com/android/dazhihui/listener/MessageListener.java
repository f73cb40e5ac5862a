/*
 * Callback that receives a message string, either alone or paired with an extra string.
 */
package com.android.dazhihui.listener;

public interface MessageListener {
    void onMessage(String data);

    void onMessageWithExtra(String msg, String extra);
}
