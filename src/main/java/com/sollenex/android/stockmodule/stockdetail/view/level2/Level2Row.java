package com.sollenex.android.stockmodule.stockdetail.view.level2;

/**
 * One cell of the level-2 detail grid: the order value, whether it is coloured by rise/fall,
 * and whether it stands for the cut-off rest of the list ("...").
 */
public class Level2Row {
    private String value;
    private boolean colored;
    private boolean rise;
    private boolean ellipsis;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isColored() {
        return colored;
    }

    public boolean isRise() {
        return rise;
    }

    public boolean isEllipsis() {
        return ellipsis;
    }

    public void setEllipsis(boolean ellipsis) {
        this.ellipsis = ellipsis;
    }
}
