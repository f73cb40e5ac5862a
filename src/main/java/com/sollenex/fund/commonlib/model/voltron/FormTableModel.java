package com.sollenex.fund.commonlib.model.voltron;

/**
 * Rows of a label/content table, read from JSON.
 */
public class FormTableModel {
    public Item[] items;

    public static class Item {
        public String title;
        public String desc;
    }
}
