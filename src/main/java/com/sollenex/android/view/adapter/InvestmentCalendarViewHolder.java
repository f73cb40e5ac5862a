/*
 * Caches the time and content TextViews of one calendar row, together with the adapter that
 * created it.
 */
package com.sollenex.android.view.adapter;

import android.widget.TextView;

/**
 * 投资日历事件列表的单元标签持有器
 * 
 */
class InvestmentCalendarViewHolder {
    final InvestmentCalendarEventAdapter adapter;
    TextView mTime;
    TextView mEvent;

    InvestmentCalendarViewHolder(InvestmentCalendarEventAdapter adapter) {
        this.adapter = adapter;
    }

}
