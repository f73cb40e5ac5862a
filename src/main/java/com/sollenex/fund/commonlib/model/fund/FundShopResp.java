/*
 * Models one page of a fund list: paging counters and a list of funds whose properties are each
 * wrapped in Optional.
 */
package com.sollenex.fund.commonlib.model.fund;

import com.sollenex.fund.djbasiclib.optional.Optional;

import java.util.List;

public class FundShopResp {

    /**
     * Each Optional starts absent, so an unset value reads as absent instead of null; items has no
     * default and stays null until assigned.
     */
    public Optional<Integer> currentPage = Optional.absent();
    public Optional<Integer> size = Optional.absent();
    public Optional<Integer> totalItems = Optional.absent();
    public Optional<Integer> totalPages = Optional.absent();
    public List<Fund> items;

    public static class Fund {
        public Optional<String> fdCode = Optional.absent();
        public Optional<String> fdName = Optional.absent();
        public Optional<String> yield = Optional.absent();
        public Optional<String> yieldName = Optional.absent();
        public Optional<String> tips = Optional.absent();
        public Optional<String> sales = Optional.absent();
        public Optional<Integer> fdStatus = Optional.absent();
        public Optional<String> sfType = Optional.absent();
    }
}
