/*
 * Caches the text view of one quick-search row along with its adapter.
 */
package com.sollenex.android.view.adapter;

import android.widget.TextView;

/**
 * 快速搜索用户列表的单元标签持有器
 */
class QuickSearchViewHolder {
    final QuickSearchUserAdapter adapter;
    TextView mTextView;

    QuickSearchViewHolder(QuickSearchUserAdapter adapter) {
        this.adapter = adapter;
    }

}
