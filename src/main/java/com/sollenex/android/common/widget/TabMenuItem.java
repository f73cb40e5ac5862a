/*
 * Holds the name, icon and unread-indicator views of one tab, filled in by
 * TabMenuItem_ViewBinding.
 */
package com.sollenex.android.common.widget;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sollenex.android.R;

public class TabMenuItem {
    @BindView(R.id.tab_name)
    public TextView nameView;
    @BindView(R.id.tab_icon)
    public ImageView iconView;
    @BindView(R.id.unread_count)
    public ImageView unreadImageView;
}
