package com.sollenex.android.stockmodule.model;

import java.io.Serializable;

/**
 * A leading stock of a concept plate: its symbol, name, price and change percent.
 */
public class HSF10ConceptTopRank implements Serializable {

    private String symbol;
    private String name;
    private Double current;
    private Double percent;

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public Double getCurrent() {
        return current;
    }

    public Double getPercent() {
        return percent;
    }
}
