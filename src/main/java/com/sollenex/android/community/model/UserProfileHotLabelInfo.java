package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;

/**
 * A stock label on a profile: the stock's name and symbol and how many of the user's statuses are
 * about it. changeColor marks the selected label.
 */
public class UserProfileHotLabelInfo {

    private String name;
    private String symbol;
    private int count;
    @SerializedName("change_color")
    private boolean changeColor;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getCount() {
        return count;
    }

    public boolean getChangeColor() {
        return changeColor;
    }

    public void setChangeColor(boolean changeColor) {
        this.changeColor = changeColor;
    }
}
