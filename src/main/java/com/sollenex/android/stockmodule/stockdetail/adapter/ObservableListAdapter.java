/*
 * Gives TableAdapterSource implementations a shared observer registry. Register and unregister
 * calls go to one private DataSetObservable, which throws on null observers, on duplicate
 * registrations and on removal of an observer that was never registered.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.sollenex.android.stockmodule.quotecenter.adapter.TableAdapterSource;

public abstract class ObservableListAdapter implements TableAdapterSource {

    private final DataSetObservable observers = new DataSetObservable();

    @Override
    public void registerObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }

}
