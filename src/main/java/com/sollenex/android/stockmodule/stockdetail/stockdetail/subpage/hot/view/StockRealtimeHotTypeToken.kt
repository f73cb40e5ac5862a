/*
 * Gives Gson the StockRealtimeHot type for parsing the realtime hot response.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view

import com.google.gson.reflect.TypeToken
import com.sollenex.android.stockmodule.model.StockRealtimeHot

class StockRealtimeHotTypeToken : TypeToken<StockRealtimeHot>() {
}
