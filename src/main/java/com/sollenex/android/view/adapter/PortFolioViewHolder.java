/*
 * Caches the name, symbol, price and change views and the delete icon of one portfolio row.
 */
package com.sollenex.android.view.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 
 * 自选股列表的单元标签持有器
 * 
 */
class PortFolioViewHolder {
    TextView stockName;
    TextView stockCode;
    TextView currentPrice;
    TextView change;
    ImageView deleteAttention;
}
