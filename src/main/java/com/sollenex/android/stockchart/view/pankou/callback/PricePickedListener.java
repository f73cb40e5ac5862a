/*
 * Callback interface with one method that receives a float price.
 */
package com.sollenex.android.stockchart.view.pankou.callback;

public interface PricePickedListener {
    public void onPricePicked(float price);
}
