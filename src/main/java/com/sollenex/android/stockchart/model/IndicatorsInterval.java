package com.sollenex.android.stockchart.model;

/**
 * The historical low and high of a valuation indicator (PE, PB, PS, PCF) as the k-line response
 * sends them in its "pe"/"pb"/"ps"/"pcf" blocks; a value the block lacks stays null.
 */
public class IndicatorsInterval {

    private Double min;
    private Double max;

    public Double getMin() {
        return min;
    }

    public void setMin(Double min) {
        this.min = min;
    }

    public Double getMax() {
        return max;
    }

    public void setMax(Double max) {
        this.max = max;
    }
}
