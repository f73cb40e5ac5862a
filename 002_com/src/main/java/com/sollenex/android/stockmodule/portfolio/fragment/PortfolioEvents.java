package com.sollenex.android.stockmodule.portfolio.fragment;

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
}
