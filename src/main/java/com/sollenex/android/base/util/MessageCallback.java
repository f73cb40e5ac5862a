/*
 * Receives an Android Message; WeakHandler forwards each message it handles here.
 */
package com.sollenex.android.base.util;

import android.os.Message;

public interface MessageCallback {

    void onMessage(Message message);
}
