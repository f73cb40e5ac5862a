/*
 * Gathers what a finance chart and table view needs in one object: x labels, bar and line series
 * as lists of Float lists, colors, names, legend names, an integer images list, table header names
 * with rows of SpannableString cells, and FinanceFilter entries. Every list starts empty, so a
 * getter returns null only after a setter was given null. Getters hand out the live list and
 * setters replace the reference, so callers can fill the lists in place.
 */
package com.sollenex.android.stockmodule.model.finance;

import android.text.SpannableString;

import com.sollenex.android.stockmodule.stockdetail.finance.fragment.FinanceFilter;

import java.util.ArrayList;
import java.util.List;

public class FinanceShowBean { //组合对象
    private List<String> xData = new ArrayList<>();
    /**
     * Each inner list is one series. Nothing here checks that series lengths match xData, or that
     * barNames and lineNames have one entry per series, so callers building this bean must keep
     * those counts aligned.
     */
    private List<List<Float>> yBarDatas = new ArrayList<>();
    private List<List<Float>> yLineDatas = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    private List<String> barNames = new ArrayList<>();
    private List<String> lineNames = new ArrayList<>();
    private List<String> legendNames = new ArrayList<>();
    private List<Integer> images = new ArrayList<>();

    private List<String> tableHeaderNames = new ArrayList<>();
    /**
     * One inner list per table row of styled text. Row lengths are not checked against
     * tableHeaderNames.
     */
    private List<List<SpannableString>> cells = new ArrayList<>();

    private List<FinanceFilter> filters = new ArrayList<>();

    public List<String> getTableHeaderNames() {
        return tableHeaderNames;
    }

    public void setTableHeaderNames(List<String> tableHeaderNames) {
        this.tableHeaderNames = tableHeaderNames;
    }

    public List<List<SpannableString>> getCells() {
        return cells;
    }

    public void setCells(List<List<SpannableString>> cells) {
        this.cells = cells;
    }

    public List<String> getLegendNames() {
        return legendNames;
    }

    public void setLegendNames(List<String> legendNames) {
        this.legendNames = legendNames;
    }

    public List<FinanceFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<FinanceFilter> filters) {
        this.filters = filters;
    }

    /**
     * The accessor names use a lowercase letter after set/get (setxData, getyBarDatas), matching
     * the field names as written.
     */
    public void setxData(List<String> xData) {
        this.xData = xData;
    }

    public List<String> getxData() {
        return xData;
    }

    public void setyBarDatas(List<List<Float>> yBarDatas) {
        this.yBarDatas = yBarDatas;
    }

    public List<List<Float>> getyBarDatas() {
        return yBarDatas;
    }

    public void setyLineDatas(List<List<Float>> yLineDatas) {
        this.yLineDatas = yLineDatas;
    }

    public List<List<Float>> getyLineDatas() {
        return yLineDatas;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setBarNames(List<String> barNames) {
        this.barNames = barNames;
    }

    public List<String> getBarNames() {
        return barNames;
    }

    public void setLineNames(List<String> lineNames) {
        this.lineNames = lineNames;
    }

    public List<String> getLineNames() {
        return lineNames;
    }

    public void setImages(List<Integer> images) {
        this.images = images;
    }

    public List<Integer> getImages() {
        return images;
    }

}
