package com.sollenex.android.stockmodule.portfolio.fragment;

import com.sollenex.temp.stock.PortfolioStock;

import java.util.List;

/**
 * Events a portfolio page posts on the EventBus.
 */
public class PortfolioEvents {

    /** posted when a group's page comes on screen, with the group's name */
    public static class PortfolioShownEvent {
        public final String name;

        public PortfolioShownEvent(String name) {
            this.name = name;
        }
    }

    /** posted when the landscape watch list stops, with its sort state */
    public static class SortStateEvent {
        public final int sortByCurrent;
        public final int sortByChange;
        public final int sortValueType;

        public SortStateEvent(int sortByCurrent, int sortByChange, int sortValueType) {
            this.sortByCurrent = sortByCurrent;
            this.sortByChange = sortByChange;
            this.sortValueType = sortValueType;
        }
    }

    /** posted when the landscape watch list has loaded a stock group's stocks */
    public static class StocksEvent {
        public final List<PortfolioStock> stocks;

        public StocksEvent(List<PortfolioStock> stocks) {
            this.stocks = stocks;
        }
    }
}
