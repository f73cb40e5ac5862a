package com.sollenex.android.trade.model;

/**
 * A header row of a position list; sectionType tells which section (or separator) it heads.
 */
public class SectionItem {
    private final int sectionType;

    public SectionItem(int sectionType) {
        this.sectionType = sectionType;
    }

    public int getSectionType() {
        return sectionType;
    }
}
