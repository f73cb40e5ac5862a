package com.sollenex.android.community.model;

import java.util.List;

/**
 * The tabs of the search screen, in order.
 */
public class SearchConfig {

    private List<Tab> tab;

    public List<Tab> getTab() {
        return tab;
    }

    public void setTab(List<Tab> tab) {
        this.tab = tab;
    }

    /** One tab: its id (1 composite, 2 stock, 3 user, 4 cube, 5 topic, 6 live) and its title. */
    public static class Tab {
        private int tabId;
        private String name;

        public Tab(int tabId, String name) {
            this.tabId = tabId;
            this.name = name;
        }

        public int getTabId() {
            return tabId;
        }

        public String getName() {
            return name;
        }
    }
}
