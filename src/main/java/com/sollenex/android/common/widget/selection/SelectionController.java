/*
 * Turns check events from a SelectableContainer into selection state on a list of SelectableItem
 * objects, then passes each event on to an optional listener. Events from the container and from
 * dispatchChecked go through the same callback.
 */
package com.sollenex.android.common.widget.selection;

import android.view.View;

import java.util.List;

public class SelectionController  {

    private SelectableContainer source;

    private List<? extends SelectableItem> items;

    private OnItemCheckedListener listener;

    public SelectionController(SelectableContainer source) {
        this.source = source;
        // Field initializers run before the constructor body, so callback is already set when it
        // is registered here.
        this.source.setOnItemCheckedListener(callback);
    }

    OnItemCheckedListener callback = new OnItemCheckedListener() {
        @Override
        public void onItemChecked(View view, String adapterTag, int position, boolean isChecked) {
            // With no items, the event is dropped and the outer listener is not told either.
            if (items == null || items.isEmpty()) return;
            // A new selection unselects every item and then selects that one. A repeated one only
            // tells that item it was chosen again.
            if (!isChecked) {
                resetItems();
                if (position >= 0 && position < items.size() && items.get(position) != null)
                    items.get(position).onSelected();
            } else {
                if (position >= 0 && position < items.size() && items.get(position) != null)
                    items.get(position).onReselected();
            }
            // The listener hears each event that reaches this point after the items are updated,
            // even when the position was out of range.
            if (listener != null) listener.onItemChecked(view, adapterTag, position, isChecked);
        }
    };

    public void dispatchChecked(View view, String adapterTag, int position, boolean isChecked) {
        callback.onItemChecked(view, adapterTag, position, isChecked);
    }

    public void setItems(List<? extends SelectableItem> items) {
        this.items = items;
    }

    public void resetItems() {
        if (items == null || items.size() == 0) return;
        for (SelectableItem item : items) {
            item.onUnselected();
        }
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }
}
