/*
 * Lets an item hold a link to one other item. PoolFactory chains free items through this link.
 */
package com.android.dazhihui.util;

public abstract interface Poolable<T> {
    public abstract void setItem(T paramT);

    public abstract T getItem();
}
