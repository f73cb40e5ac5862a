package com.sollenex.android.trade.model;

/**
 * A tab of the trade home: name is its key ("cn", "hk_us" ...), type "native" or "h5"; an h5 tab opens link.
 */
public class TradeHomePageItem {
    private String name;
    private String title;
    private String type;
    private String link;

    public TradeHomePageItem(String name, String title, String type, String link) {
        this.name = name;
        this.title = title;
        this.type = type;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    /** Tabs are the same when name, title, type and link are. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TradeHomePageItem)) {
            return false;
        }
        TradeHomePageItem other = (TradeHomePageItem) o;
        return java.util.Objects.equals(name, other.name) && java.util.Objects.equals(title, other.title)
                && java.util.Objects.equals(type, other.type) && java.util.Objects.equals(link, other.link);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name, title, type, link);
    }
}
