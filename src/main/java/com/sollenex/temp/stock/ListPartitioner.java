/*
 * Splits a list into consecutive chunks of at most maxSize elements, each a List.subList view
 * backed by the source rather than a copy.
 */
package com.sollenex.temp.stock;

import java.util.ArrayList;
import java.util.List;

/**
 * 切分集合
 */

public class ListPartitioner {

    public static <T> List<List<T>> partition(List<T> source, int maxSize) {
        List<List<T>> split = new ArrayList<>();
        int offset = 0, total = source.size();
        // With 120 elements and maxSize 50, offsets 0, 50 and 100 give chunks of 50, 50 and 20,
        // and an empty source gives an empty result.
        while (offset < total) {
            int next = offset + maxSize;
            split.add(source.subList(offset, Math.min(next, total)));
            offset = next;
        }
        return split;
    }

}
