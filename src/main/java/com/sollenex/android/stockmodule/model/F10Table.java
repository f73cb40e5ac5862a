package com.sollenex.android.stockmodule.model;

/**
 * A table of an F10 page: its title, subtitle, time and link, the column names, widths and
 * alignments, the rows of cell texts and the font size (0 for the table view's own).
 */
public class F10Table {
    private String title;
    private String subtitle;
    private String time;
    private String link;
    private String[] header;
    private String[][] rowdata;
    private int[] width;
    private String[] align;
    private int textSize;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTime() {
        return time;
    }

    public String getLink() {
        return link;
    }

    public String[] getHeader() {
        return header;
    }

    public String[][] getRowdata() {
        return rowdata;
    }

    public void setRowdata(String[][] rowdata) {
        this.rowdata = rowdata;
    }

    public int[] getWidth() {
        return width;
    }

    public String[] getAlign() {
        return align;
    }

    public int getTextSize() {
        return textSize;
    }
}
