package com.android.dazhihui.util;

public class PoolFactory {
    /**
     * Both factory methods can return null, so callers must check the pool.
     */
    public static <T extends Poolable<T>> Pool<T> createPool(PoolSource<T> source, int size){
    return null;
    }

    public static <T extends Poolable<T>> Pool<T> wrapPool(Pool<T> pool){
    return null;
    }
}
