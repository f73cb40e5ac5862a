package com.sollenex.android.stockmodule.view.wheel.adapter;

/**
 * Supplies a wheel's items: their count and the item at a position.
 */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int position);
}
