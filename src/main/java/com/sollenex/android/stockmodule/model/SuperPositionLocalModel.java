package com.sollenex.android.stockmodule.model;

/**
 * An index or industry the chart can lay over a stock's chart: its name, symbol, type and whether
 * it is picked in the overlay dialog.
 */
public class SuperPositionLocalModel {

    private String name;
    private String symbol;
    private int type;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** the search list's row of this history entry */
    public com.sollenex.temp.stock.Stock coverStock() {
        com.sollenex.temp.stock.Stock stock = new com.sollenex.temp.stock.Stock(name, symbol);
        stock.setType(type);
        return stock;
    }
}
