/*
 * Bundles the parallel lists for one radar chart: indicator keys, titles, units, and the min, max,
 * average and item values.
 */
package com.sollenex.android.stockmodule.model;

import java.util.List;

public class RadarBean {

    public List<String> indicators;
    public List<String> titles;
    public List<Double> avg;
    public List<Double> min;
    public List<Double> max;
    public List<Double> item;
    public List<String> units;

    /**
     * The parameter order differs from the field order (units comes third and item last), and the
     * lists are stored as passed, not copied.
     */
    public RadarBean(List<String> indicators, List<String> titles, List<String> units, List<Double> min,
                     List<Double> max, List<Double> avg, List<Double> item) {
        this.indicators = indicators;
        this.titles = titles;
        this.units = units;
        this.min = min;
        this.max = max;
        this.avg = avg;
        this.item = item;
    }
}
