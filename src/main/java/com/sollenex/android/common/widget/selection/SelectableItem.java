package com.sollenex.android.common.widget.selection;

/**
 * An item that a SelectionController shows as the selected one or not.
 */
public interface SelectableItem {

    /** This item became the selected one (the others were unselected first). */
    void onSelected();

    void onUnselected();

    /** This item, already selected, was chosen again. */
    void onReselected();
}
