package com.sollenex.android.stockmodule.model.parser;

import com.sollenex.temp.stock.Stock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a stock of the quote-by-id answer. Each field is copied only when its key is present and
 * not null; "symbol" wins over "code" for the symbol.
 */
public class StockParser extends AbstractParser<Stock> {

    @Override
    public Stock parse(JSONObject json) throws JSONException {
        Stock stock = new Stock();
        if (hasKeyAndValueNotNull(json, "name")) {
            stock.setName(json.getString("name"));
        }
        if (hasKeyAndValueNotNull(json, "code")) {
            stock.setSymbol(json.getString("code"));
        }
        if (hasKeyAndValueNotNull(json, "symbol")) {
            stock.setSymbol(json.getString("symbol"));
        }
        if (hasKeyAndValueNotNull(json, "type")) {
            stock.setType(getInt(json, "type", -1));
        }
        return stock;
    }
}
