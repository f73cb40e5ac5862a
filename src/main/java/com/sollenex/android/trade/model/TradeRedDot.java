package com.sollenex.android.trade.model;

/**
 * A badge over a trade action: an image, or a label drawn in the given style ("rect" or round), of the given size.
 */
public class TradeRedDot {
    private String image;
    private String label;
    private String style;
    private int width;
    private int height;

    public String getImage() {
        return image;
    }

    public String getLabel() {
        return label;
    }

    public String getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
