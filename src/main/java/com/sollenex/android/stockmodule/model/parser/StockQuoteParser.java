/*
 * Builds a StockQuoteV4 by mapping the object's JSON text with Gson and then passing the same
 * JSONObject to its fillFromJson; array input is rejected by the base class.
 */
package com.sollenex.android.stockmodule.model.parser;

import com.rensara.framework.base.GsonHolder;
import com.sollenex.temp.stock.StockQuoteV4;

import org.json.JSONException;
import org.json.JSONObject;

public class StockQuoteParser extends AbstractParser<StockQuoteV4> {
    @Override
    public StockQuoteV4 parse(JSONObject json) throws JSONException {
        StockQuoteV4 stockQuoteV4 = GsonHolder.GsonProvider.getGson().fromJson(json.toString(), StockQuoteV4.class);
        stockQuoteV4.fillFromJson(json);
        return stockQuoteV4;
    }
}
