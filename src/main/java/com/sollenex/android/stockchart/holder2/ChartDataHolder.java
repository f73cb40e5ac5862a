/*
 * Holds a title, subtitle, label list and value list; the title has no getter and is read back
 * only by splicing it into the first value.
 */
package com.sollenex.android.stockchart.holder2;

import java.util.ArrayList;

public class ChartDataHolder {

    private String title;
    private String subtitle;
    private ArrayList<String> labels;
    private ArrayList<String> values;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    /**
     * 返回 values，其第一项被替换为 title
     */
    public ArrayList<String> getValuesWithTitle() {
        // Overwrites element 0 of the stored list itself, so the list passed to setValues loses
        // its original first entry; a null or empty list is returned unchanged.
        if (values != null && values.size() > 0) {
            values.set(0, title);
        }
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }
}
