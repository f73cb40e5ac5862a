/*
 * Maps one stock JSON object onto a Stock, copying name, code, English name and the hasexist flag
 * when hasKeyAndValueNotNull accepts each key.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.Stock;

import org.json.JSONException;
import org.json.JSONObject;

public class StockParser extends AbstractParser{

    /* (non-Javadoc)
     * @see com.sollenex.android.model.parser.Parser#parse(org.json.JSONObject)
     */
    @Override
    public Stock parse(JSONObject json) throws JSONException {
        Stock stock = new Stock();
        
        if(hasKeyAndValueNotNull(json, "name")){
        	stock.setName(json.getString("name"));
        }
        
        if(hasKeyAndValueNotNull(json, "code")){
        	stock.setCode(json.getString("code"));
        }
        
        // symbol is written to the same code field after code, so when both keys are present the
        // symbol value is the one kept.
        if(hasKeyAndValueNotNull(json, "symbol")){
        	stock.setCode(json.getString("symbol"));
        }
        
        if(hasKeyAndValueNotNull(json, "enName")){
        	stock.setEnName(json.getString("enName"));
        }
        
        if(hasKeyAndValueNotNull(json, "hasexist")){
        	stock.setHasExist(json.getBoolean("hasexist"));
        }
        
        return stock;
    }
}
