/*
 * Mutable row holder with a title, two display strings and a change value. It has no Gson
 * annotations, so code fills it through the setters, and every field is null until set.
 */
package com.sollenex.android.stockmodule.model.f10.cn;

public class F10CNShareHoldersTable {
    private String title;
    private String scaleOne;
    private String scaleTwo;
    private Double holdersNumChg;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScaleOne() {
        return scaleOne;
    }

    public void setScaleOne(String scaleOne) {
        this.scaleOne = scaleOne;
    }

    public String getScaleTwo() {
        return scaleTwo;
    }

    public void setScaleTwo(String scaleTwo) {
        this.scaleTwo = scaleTwo;
    }

    public Double getHoldersNumChg() {
        return holdersNumChg;
    }

    public void setHoldersNumChg(Double holdersNumChg) {
        this.holdersNumChg = holdersNumChg;
    }
}
