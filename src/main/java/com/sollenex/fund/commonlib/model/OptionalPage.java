/*
 * Holds one page of generic items, absent until set, with page size, index and totals.
 */
package com.sollenex.fund.commonlib.model;

import com.sollenex.fund.djbasiclib.optional.Optional;

import java.util.List;

public class OptionalPage<T> {
    public Optional<List<T>> items = Optional.absent();
    public int size;
    public int currentPage;
    public int totalPages;
    public int totalItems;
}
