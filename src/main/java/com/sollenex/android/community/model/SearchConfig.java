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

        /** the title; a tab made without one (as USearchActivity makes them) takes its kind's, as the search pages name it */
        public String getName() {
            if (name != null && !name.isEmpty()) {
                return name;
            }
            switch (tabId) {
                case 1: return "综合";
                case 2: return "股票";
                case 3: return "用户";
                case 4: return "组合";
                case 5: return "话题";
                case 6: return "直播";
                default: return "";
            }
        }
    }
}
