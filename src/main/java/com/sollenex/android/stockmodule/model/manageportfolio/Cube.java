package com.sollenex.android.stockmodule.model.manageportfolio;

/**
 * A portfolio cube as the cube search and the add-to-watch-list screen show it (/cube/search list): id, symbol, name, market, its change and whether it is followed.
 */
public class Cube {

    private long id;
    private String symbol;
    private String name;
    private String market;
    private float percentage;
    private boolean following;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }
}
