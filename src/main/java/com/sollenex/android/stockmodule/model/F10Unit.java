package com.sollenex.android.stockmodule.model;

/**
 * The layout of an F10 table as the unit JSON gives it: title and date, the column heads, widths,
 * alignments, text size and styles, which columns stay on one line, and the rows of texts.
 */
public class F10Unit {

    private String title;
    private String time;
    private String[] header;
    private int[] width;
    private String[] align;
    private int textsize;
    private String[] textstyle;
    private Boolean[] singleLine;
    private String[][] rowdata;
    private String subtitle;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String[] getHeader() {
        return header;
    }

    public int[] getWidth() {
        return width;
    }

    public String[] getAlign() {
        return align;
    }

    public int getTextsize() {
        return textsize;
    }

    public String[] getTextstyle() {
        return textstyle;
    }

    public Boolean[] getSingleLine() {
        return singleLine;
    }

    public String[][] getRowdata() {
        return rowdata;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLink() {
        return link;
    }
}
