/*
 * Callback interface that receives a timestamp string paired with a long volume.
 */
package com.sollenex.android.stockchart.view.pankou.callback;

public interface TradeVolumeListener {
    public void onTradeVolume(String timestamp, long volume);
}
