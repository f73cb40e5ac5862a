package com.sollenex.android.common.widget.selection;

import android.view.View;

import java.util.List;

/**
 * Keeps one of its items selected: choosing an item unselects the others and selects it, choosing
 * the selected one again reselects it. The outer listener hears of every choice.
 */
public class ItemSelectionManager {

    private List<? extends SelectableItem> items;

    private ItemSelectListener listener;

    private int selectedIndex = -1;

    public ItemSelectionManager(ItemSelectionHost host) {
        host.setSelectListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(View view, String itemId, int itemIndex, boolean byUser) {
                selectItem(view, itemId, itemIndex, byUser);
            }
        });
    }

    public void selectItem(View view, String itemId, int index, boolean byUser) {
        if (items == null || items.isEmpty() || index < 0 || index >= items.size()) return;
        if (index == selectedIndex) {
            items.get(index).onReselected();
        } else {
            for (SelectableItem item : items) {
                item.onUnselected();
            }
            items.get(index).onSelected();
            selectedIndex = index;
        }
        if (listener != null) listener.onItemSelected(view, itemId, index, byUser);
    }

    /** New items: none of them is selected yet. */
    public void setItems(List<? extends SelectableItem> items) {
        this.items = items;
        selectedIndex = -1;
    }

    public void setOnItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /** Forgets the items and the listener. */
    public void release() {
        items = null;
        listener = null;
        selectedIndex = -1;
    }
}
