package com.sollenex.android.stockmodule.model;

import java.io.Serializable;

/**
 * A leading stock of a concept plate: its symbol and name.
 */
public class HSF10ConceptTopRank implements Serializable {

    private String symbol;
    private String name;

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }
}
