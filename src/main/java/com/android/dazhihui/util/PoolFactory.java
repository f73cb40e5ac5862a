package com.android.dazhihui.util;

public class PoolFactory {
    /**
     * A pool that keeps at most size released items, chained through Poolable.setItem; getItem
     * takes the last one released, or a new one from source when it holds none.
     */
    public static <T extends Poolable<T>> Pool<T> createPool(final PoolSource<T> source, final int size){
        return new Pool<T>() {
            private T root;
            private int count;

            @Override
            public T getItem() {
                T item;
                if (root != null) {
                    item = root;
                    root = item.getItem();
                    count--;
                } else {
                    item = source.getItem();
                }
                if (item != null) {
                    item.setItem(null);
                    source.setItem(item);
                }
                return item;
            }

            @Override
            public void setItem(T item) {
                if (count < size) {
                    count++;
                    item.setItem(root);
                    root = item;
                }
                source.recycleItem(item);
            }
        };
    }

    /**
     * pool made safe for several threads: each call holds the lock of the returned pool.
     */
    public static <T extends Poolable<T>> Pool<T> wrapPool(final Pool<T> pool){
        return new Pool<T>() {
            @Override
            public synchronized T getItem() {
                return pool.getItem();
            }

            @Override
            public synchronized void setItem(T item) {
                pool.setItem(item);
            }
        };
    }
}
