/*
 * Turns one stock-group JSON object into a StockGroup, copying name, id, order and creation time
 * and splitting the comma-separated stock list into codes; each key is read only when
 * hasKeyAndValueNotNull accepts it.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.StockGroup;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StockGroupParser extends AbstractParser{

    /* (non-Javadoc)
     * @see com.sollenex.android.model.parser.Parser#parse(org.json.JSONObject)
     */
    @Override
    public StockGroup parse(JSONObject json) throws JSONException {
        StockGroup stockgroup = new StockGroup();
        
        if(hasKeyAndValueNotNull(json, "name")){
        	stockgroup.setName(json.getString("name"));
        }
        
        if(hasKeyAndValueNotNull(json, "id")){
        	stockgroup.setGrouId(json.getInt("id"));
        }
        // The empty-string check matters because "".split(",") gives a one-element array holding
        // "", not an empty one; "600000,000001" gives two codes.
        if(hasKeyAndValueNotNull(json, "stocks") && !"".equals(json.getString("stocks"))){
        	stockgroup.setStockCodes(json.getString("stocks").split(","));
        }
        if(hasKeyAndValueNotNull(json, "createAt")){
        	stockgroup.setCreateAt(new Date(json.getLong("createAt")));
        }
        if(hasKeyAndValueNotNull(json, "orderId")){
        	stockgroup.setOrderId(json.getInt("orderId"));
        }
        
        return stockgroup;
    }
}
