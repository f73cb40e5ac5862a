/*
 * Contract for a pool: getItem hands an item out and setItem takes one back.
 */
package com.android.dazhihui.util;

public abstract interface Pool<T extends Poolable<T>> {
    public abstract T getItem();

    public abstract void setItem(T paramT);
}
