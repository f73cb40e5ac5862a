package com.sollenex.fund.commonlib.model;

/**
 * Steps of a progress view, read from JSON.
 */
public class ProgressStepModel {
    public Item[] items;

    public static class Item {
        public boolean needShowTop;
        public boolean needShowBottom;
        public boolean isHighLight;
        public String image;
        public String title;
        public String desc;
    }
}
