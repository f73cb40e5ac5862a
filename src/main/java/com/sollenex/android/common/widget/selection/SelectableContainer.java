package com.sollenex.android.common.widget.selection;

/**
 * A view holding selectable items, which reports its items being checked or unchecked.
 */
public interface SelectableContainer {

    void setOnItemCheckedListener(OnItemCheckedListener listener);
}
