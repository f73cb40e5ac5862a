/*
 * A sort rule that compares a numeric key from the subclass: type 2 sorts descending, type 1
 * treats every pair as equal, and 0 or any other type sorts ascending.
 */
package com.sollenex.xueying.trade.sort;

public abstract class NumericComparator<T> implements SortableList.SortRule<T> {
    @Override
    public int compare(int sortType, T v1, T v2) {
        double key = key(v1) - key(v2);
        switch (sortType) {
            case 0:
            default:
                break;
            case 1:
                key = 0;
                break;
            case 2:
                key = -key;
        }
        // Only the sign of the difference is returned, so a large difference never overflows an
        // int.
        if (key > 0) {
            return 1;
        } else if (key < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    public abstract double key(T v);
}
