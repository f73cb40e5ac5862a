/*
 * Receives the data index, not the adapter position, of a tapped page.
 */
package com.sollenex.android.common.widget.banner.listener;

public interface OnItemClickListener {
    public void onItemClick(int position);
}
