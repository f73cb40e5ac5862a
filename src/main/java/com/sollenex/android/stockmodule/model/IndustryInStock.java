/*
 * Holds an industry plate's code, class, name and change, plus the symbol, name, change and price
 * of its leading stock. All are mutable fields with a getter and a setter each. The numbers are
 * primitive doubles, so any value that was never set reads 0 rather than null, and a missing
 * change cannot be told from a flat one.
 */
package com.sollenex.android.stockmodule.model;

/**
 * An industry plate with its change and its leading stock, as the industry list shows it.
 */
public class IndustryInStock {

    private String code;
    private String indClass;
    private String name;
    /**
     * The plate's own change; topStockPercent below is the leading stock's change and is kept
     * separately.
     */
    private double percent;
    /**
     * The four topStock fields describe a different instrument than code and name above; fill them
     * together so a row never mixes two stocks.
     */
    private String topStockSymbol;
    private String topStockName;
    private double topStockPercent;
    private double topStockCurrent;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIndClass() {
        return indClass;
    }

    public void setIndClass(String indClass) {
        this.indClass = indClass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public String getTopStockSymbol() {
        return topStockSymbol;
    }

    public void setTopStockSymbol(String topStockSymbol) {
        this.topStockSymbol = topStockSymbol;
    }

    public String getTopStockName() {
        return topStockName;
    }

    public void setTopStockName(String topStockName) {
        this.topStockName = topStockName;
    }

    public double getTopStockPercent() {
        return topStockPercent;
    }

    public void setTopStockPercent(double topStockPercent) {
        this.topStockPercent = topStockPercent;
    }

    public double getTopStockCurrent() {
        return topStockCurrent;
    }

    public void setTopStockCurrent(double topStockCurrent) {
        this.topStockCurrent = topStockCurrent;
    }
}
