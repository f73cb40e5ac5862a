/*
 * Holds the per-group UI state for the position list: whether the group is expanded, whether it
 * was last tapped, which header column's sort is active, and the sortable list that applies the
 * chosen order. PositionGroupViewHolder reads this state on every bind and changes it on taps.
 */
package com.sollenex.xueying.trade.adapter;

import com.sollenex.xueying.trade.model.TradePosition;
import com.sollenex.xueying.trade.sort.SortableList;

class PositionGroupState {
    private boolean expanded;
    private boolean selected;
    /**
     * Sort-column code written by the header taps: 1 is the first column, 4 the fourth and 5 the
     * position ratio; any other value leaves every header on its default sort icon.
     */
    private int type;
    private SortableList<TradePosition> listener;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SortableList<TradePosition> getListener() {
        return listener;
    }

    public void setListener(SortableList<TradePosition> listener) {
        this.listener = listener;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
