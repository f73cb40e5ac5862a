/*
 * Builds a StockSearchKeyword from one search-result JSON object, copying symbol, code, exchange,
 * Chinese and English names and a search name, each only when hasKeyAndValueNotNull accepts its
 * key.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.StockSearchKeyword;

import org.json.JSONException;
import org.json.JSONObject;

public class StockSearchKeywordParser extends AbstractParser{

    /* (non-Javadoc)
     * @see com.sollenex.android.model.parser.Parser#parse(org.json.JSONObject)
     */
    @Override
    public StockSearchKeyword parse(JSONObject json) throws JSONException {
        StockSearchKeyword stockSearchKeyword = new StockSearchKeyword();
        
        if(hasKeyAndValueNotNull(json, "symbol")){
        	stockSearchKeyword.setSymbol(json.getString("symbol"));
        }
        if(hasKeyAndValueNotNull(json, "code")){
        	stockSearchKeyword.setCode(json.getString("code"));
        }
        if(hasKeyAndValueNotNull(json, "exchange")){
        	stockSearchKeyword.setExchange(json.getString("exchange"));
        }
        if(hasKeyAndValueNotNull(json, "name")){
        	stockSearchKeyword.setName(json.getString("name"));
        }
        if(hasKeyAndValueNotNull(json, "enName")){
        	stockSearchKeyword.setEnName(json.getString("enName"));
        }
        if(hasKeyAndValueNotNull(json, "searchName")){
        	String searchName = json.getString("searchName");
        	// replaceAll takes a regular expression, and here the single space matches each space
        	// on its own, so "ab cd" becomes "ab|cd" and two adjacent spaces become "||"; other
        	// whitespace such as tabs is left as is.
        	searchName = searchName.replaceAll(" ", "|");
        	stockSearchKeyword.setSearchName(searchName);
        }
        return stockSearchKeyword;
    }
}
