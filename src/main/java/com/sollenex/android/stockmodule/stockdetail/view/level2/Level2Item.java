/*
 * Holds one side of a level-2 row for DetailLevel2View: a display text and colour, the volume and
 * order count used for the average-lots figure, and the detail values listed in the grid.
 */
package com.sollenex.android.stockmodule.stockdetail.view.level2;

import java.util.ArrayList;
import java.util.List;

public class Level2Item {
    private String text;
    /**
     * DetailLevel2View reads 0 as no colour and leaves the description colour unchanged.
     */
    private int color;
    private long volume;
    private int count;
    private List<Level2Row> details = new ArrayList<>();


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public List<Level2Row> getDetails() {
        return details;
    }

    public void setDetails(List<Level2Row> details) {
        this.details = details;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
