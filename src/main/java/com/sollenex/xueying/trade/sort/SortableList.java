/*
 * Keeps a list of items and a sorted copy of it. Each setOrder call for the same category moves
 * the sort field one step through that category's cycle in cycleMap, while switching category
 * resets the field to 1 before stepping. Field 1 keeps the original order, and any other field is
 * passed with each pair of items to the SortRule. setItems re-sorts with the current field, and
 * indexMap maps sort fields to an index the caller reads back.
 */
package com.sollenex.xueying.trade.sort;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortableList<T> {
    private SparseArray<ArrayList<Integer>> cycleMap;
    private List<T> sortedItems;
    private List<T> items;
    /**
     * This starts at 0, so a first setOrder with category 0 does not reset, but sortField is
     * already 1 from the constructor.
     */
    private int order;
    private int sortField;
    private SparseArray<Integer> indexMap;
    private SortRule<T> comparator;

    public SortableList() {
        this(null);
    }

    public SortableList(SparseArray<ArrayList<Integer>> cycleMap) {
        this.cycleMap = cycleMap;
        resetSortField();
    }

    public void setCycleMap(SparseArray<ArrayList<Integer>> cycleMap) {
        this.cycleMap = cycleMap;
    }

    public void setOrder(int order, SortRule<T> comparator) {
        if (this.order != order) {
            this.order = order;
            resetSortField();
        }
        // With the cycle [1,2,0], repeated calls step the field 1 → 2 → 0 → 1, and a field not in
        // the list (indexOf -1) jumps to the first entry.
        this.sortField = nextInCycle(sortField, this.order);
        this.comparator = comparator;
        sortItems();
    }

    public List<T> getSortedItems() {
        return sortedItems;
    }

    public int getCurrentIndex() {
        try {
            // A missing key gives null, which throws when unboxed, and a null map also throws;
            // both cases are caught and return 0.
            return indexMap.get(sortField);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getDefaultIndex() {
        try {
            return indexMap.get(1);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setIndexMap(SparseArray<Integer> indexMap) {
        this.indexMap = indexMap;
    }

    // Advances to the next sort field in the cycle configured for the category, wrapping around.
    private int nextInCycle(int current, int category) {
        if (cycleMap == null || cycleMap.size() == 0) {
            return 1;
        }
        ArrayList<Integer> list = cycleMap.get(category);
        if (list == null || list.size() == 0) {
            return 1;
        }
        int len = list.size();
        int index = list.indexOf(current);
        if (index >= len - 1) {
            return list.get(0);
        } else {
            return list.get(index + 1);
        }
    }

    private void resetSortField() {
        sortField = 1;
    }

    private void sortItems() {
        // Items that were never set are treated as an empty list.
        if (items == null) {
            items = new ArrayList<>();
        }
        // Sorting a copy leaves the caller's list untouched, and each sort produces a new list for
        // getSortedItems.
        ArrayList<T> copy = new ArrayList<>(items);
        if (sortField == 1) {
            this.sortedItems = copy;
            return;
        }
        Collections.sort(copy, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                // With no comparator, every pair compares equal, and because Collections.sort is
                // stable, the items keep their original order.
                if (comparator != null) {
                    return comparator.compare(sortField, o1, o2);
                }
                return 0;
            }
        });
        this.sortedItems = copy;
    }

    public void setItems(List<T> items) {
        // This stores the caller's list itself, so later outside changes appear only after the
        // next sort.
        this.items = items;
        sortItems();
    }

    public interface SortRule<T> {
        int compare(int sortType, T v1, T v2);
    }
}
