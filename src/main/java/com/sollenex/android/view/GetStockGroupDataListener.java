/*
 * Callback for the stock-group fetch: either success or a Volley error.
 */
package com.sollenex.android.view;

import com.android.volley.VolleyError;

interface GetStockGroupDataListener {
    public abstract void onFailed(VolleyError error);

    public abstract void onSuccess();
}
