/*
 * Data-set observer that asks its MainWindowController to refresh whenever the observed data
 * reports a change.
 */
package com.sollenex.fund.commonlib.mainwindow;

import android.database.DataSetObserver;

class MainWindowController$1 extends DataSetObserver {
    MainWindowController controller;

    @Override
    public void onInvalidated() {
        super.onInvalidated();
    }

    @Override
    public void onChanged() {
        super.onChanged();
        controller.refresh();
    }
}
