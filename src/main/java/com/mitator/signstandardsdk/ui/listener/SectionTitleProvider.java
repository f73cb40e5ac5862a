package com.mitator.signstandardsdk.ui.listener;

/**
 * Gives the title of the section an item belongs to (the page number of a document image).
 */
public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
