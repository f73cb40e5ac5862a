package com.sollenex.android.common.widget.selection;

/**
 * A view holding selectable items, which reports an item chosen by the user.
 */
public interface ItemSelectionHost {

    void setSelectListener(ItemSelectListener listener);
}
