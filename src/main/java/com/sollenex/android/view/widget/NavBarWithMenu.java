/*
 * Runs action-bar list navigation over mItems and keeps the accepted choice in mSelected. The
 * bar's callback goes through onItemSelected, which ignores a repeat pick, hands the edit entry to
 * its own listener and lets NavMenuListener refuse a change. On an edit pick or a refusal, the bar
 * is moved back to mSelected. setSelectedNavigationItem sets mSelected before it moves the bar, so
 * any callback the bar makes for that move finds the item already selected and returns at once.
 */
package com.sollenex.android.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a drop-down list of menu items (groups) into the action bar's list navigation. The item
 * with id EDIT_GROUP_ITEM_ID opens the group editor instead of being selected.
 */
public class NavBarWithMenu {

    /**
     * An item with this id is never made the selection by addMenuItem or onItemSelected.
     */
    public static final int EDIT_GROUP_ITEM_ID = 99;

    public interface NavMenuListener {
        /**
         * @return false when the selection is rejected; the bar then goes back to the previous item.
         */
        boolean onNavMenuItemSelected(NavMenuItem item);
    }

    public interface OnEditGroupItemClickedListener {
        void onEditGroupItemClicked();
    }

    public static class NavMenuItem {
        private final int itemId;
        private final String itemTitle;
        /**
         * Set to the list size when the item is added, so it equals the item's position while
         * items are only appended. After removeAllItems, numbering restarts at 0.
         */
        private int itemIndex;

        public NavMenuItem(int itemId, String itemTitle, int itemIndex) {
            this.itemId = itemId;
            this.itemTitle = itemTitle;
            this.itemIndex = itemIndex;
        }

        public int getItemId() {
            return itemId;
        }

        public String getItemTitle() {
            return itemTitle;
        }

        public int getItemIndex() {
            return itemIndex;
        }

        @Override
        public String toString() {
            return itemTitle;
        }
    }

    private final ActionBar mActionBar;
    private final List<NavMenuItem> mItems = new ArrayList<NavMenuItem>();
    private final ArrayAdapter<NavMenuItem> mAdapter;
    private NavMenuListener mListener;
    private OnEditGroupItemClickedListener mEditListener;
    private NavMenuItem mSelected;

    public NavBarWithMenu(ActionBar actionBar) {
        mActionBar = actionBar;
        Context context = actionBar.getThemedContext();
        // The adapter is built over mItems itself, so changes to that list appear once
        // notifyDataSetChanged runs.
        mAdapter = new ArrayAdapter<NavMenuItem>(context, android.R.layout.simple_spinner_item, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getItemTitle());
                return view;
            }
        };
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        mActionBar.setListNavigationCallbacks(mAdapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                return onItemSelected(itemPosition);
            }
        });
    }

    /**
     * Returns true when the bar may keep the new position. Example: with items [A, edit(99)] and A
     * selected, picking position 1 moves the bar back to 0, calls the edit listener and returns
     * true, and mSelected stays A.
     */
    final boolean onItemSelected(int position) {
        if (position < 0 || position >= mItems.size()) {
            return false;
        }
        NavMenuItem item = mItems.get(position);
        // A repeat pick returns true without calling any listener. This also ends the callback
        // fired by restoreSelection.
        if (item == mSelected) {
            return true;
        }
        if (item.getItemId() == EDIT_GROUP_ITEM_ID) {
            restoreSelection();
            if (mEditListener != null) {
                mEditListener.onEditGroupItemClicked();
            }
            return true;
        }
        // With no listener set, every non-edit item is accepted.
        if (mListener != null && !mListener.onNavMenuItemSelected(item)) {
            restoreSelection();
            return false;
        }
        mSelected = item;
        return true;
    }

    private void restoreSelection() {
        // Before anything has been selected there is nothing to go back to, so the bar stays where
        // it is.
        int index = mSelected != null ? mItems.indexOf(mSelected) : -1;
        if (index >= 0) {
            mActionBar.setSelectedNavigationItem(index);
        }
    }

    public void setListNavigationCallbacks(NavMenuListener listener) {
        mListener = listener;
    }

    public void setOnEditGroupItemClickedListener(OnEditGroupItemClickedListener listener) {
        mEditListener = listener;
    }

    public void addMenuItem(int itemId, String title) {
        NavMenuItem item = new NavMenuItem(itemId, title, mItems.size());
        mItems.add(item);
        mAdapter.notifyDataSetChanged();
        // The first non-edit item becomes the selection without any listener being called.
        if (mSelected == null && itemId != EDIT_GROUP_ITEM_ID) {
            mSelected = item;
        }
    }

    public void removeAllItems() {
        mItems.clear();
        // Clearing mSelected lets the next addMenuItem choose a new default.
        mSelected = null;
        mAdapter.notifyDataSetChanged();
    }

    public int getNavigationItemCount() {
        return mItems.size();
    }

    /**
     * Linear search. When ids repeat, the first match wins; null means no item has that id.
     */
    public NavMenuItem getNavMenuItem(int itemId) {
        for (NavMenuItem item : mItems) {
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }

    public NavMenuItem getSelectedNavigationItem() {
        return mSelected;
    }

    /**
     * Selects the item of the same id, without calling the listener. An item of an id not in
     * the menu, or null, changes nothing.
     */
    public void setSelectedNavigationItem(NavMenuItem item) {
        if (item == null) {
            return;
        }
        NavMenuItem own = getNavMenuItem(item.getItemId());
        if (own == null) {
            return;
        }
        mSelected = own;
        mActionBar.setSelectedNavigationItem(mItems.indexOf(own));
    }
}
