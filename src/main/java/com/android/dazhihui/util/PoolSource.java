/*
 * Creates a new item when the pool is empty, hears about each item handed out, and hears about
 * each item released.
 */
package com.android.dazhihui.util;

public abstract interface PoolSource<T extends Poolable<T>> {
    public abstract T getItem();

    public abstract void setItem(T paramT);

    public abstract void recycleItem(T paramT);
}
