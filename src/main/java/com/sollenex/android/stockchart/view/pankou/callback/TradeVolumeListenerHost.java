/*
 * Single-method interface whose implementer is handed a PankouBuilder through
 * setTradeVolumeListener.
 */
package com.sollenex.android.stockchart.view.pankou.callback;

import com.sollenex.android.stockchart.view.pankou.PankouBuilder;

public interface TradeVolumeListenerHost {
    public void setTradeVolumeListener(PankouBuilder builder);
}
