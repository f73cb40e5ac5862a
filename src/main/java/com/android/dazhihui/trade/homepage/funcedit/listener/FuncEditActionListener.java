/*
 * Receives either the confirm or the cancel outcome of an edit, one method each.
 */
package com.android.dazhihui.trade.homepage.funcedit.listener;

public interface FuncEditActionListener {
    void onConfirm();

    void onCancel();
}
