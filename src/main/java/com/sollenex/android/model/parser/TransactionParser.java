/*
 * Converts one transaction JSON object into a Transaction, copying the id from tid, the symbol,
 * type code, share count, price, comment, commission, tax and per-unit share and dividend values.
 * Each key is read only when hasKeyAndValueNotNull accepts it, so missing keys keep the
 * Transaction's defaults. Both date and createAt arrive as strings and go through
 * TimeFormatter.parseDate. A value the typed getter cannot convert raises JSONException, which
 * ends the whole parse.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.Transaction;
import com.sollenex.android.util.TimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionParser extends AbstractParser{

    /* (non-Javadoc)
     * @see com.sollenex.android.model.parser.Parser#parse(org.json.JSONObject)
     */
    @Override
    public Transaction parse(JSONObject json) throws JSONException {
        Transaction trans = new Transaction();
        
        if(hasKeyAndValueNotNull(json, "tid")){
        	trans.setId(json.getLong("tid"));
        }
        
        if(hasKeyAndValueNotNull(json, "symbol")){
        	trans.setSymbol(json.getString("symbol"));
        }
        
        if(hasKeyAndValueNotNull(json, "type")){
        	trans.setType(json.getInt("type"));
        }
        
        if(hasKeyAndValueNotNull(json, "date")){
            trans.setDate(TimeFormatter.parseDate(json.getString("date")));
        }
        if(hasKeyAndValueNotNull(json, "shares")){
        	// shares is read with getInt, so a fractional number is cut to its integer part, while
        	// unitShares below is read as a double.
        	trans.setShares(json.getInt("shares"));
        }
        
        if(hasKeyAndValueNotNull(json, "price")){
        	trans.setPrice(json.getDouble("price"));
        }
        
        if(hasKeyAndValueNotNull(json, "comment")){
            trans.setComment(json.getString("comment"));
        }
        
        if(hasKeyAndValueNotNull(json, "createAt")){
            trans.setCreateAt(TimeFormatter.parseDate(json.getString("createAt")));
        }
        
        if(hasKeyAndValueNotNull(json, "commission")){
        	trans.setCommission(json.getDouble("commission"));
        }
        
        if(hasKeyAndValueNotNull(json, "commissionRat")){
        	trans.setCommissionRat(json.getDouble("commissionRat"));
        }
        
        if(hasKeyAndValueNotNull(json, "tax")){
        	trans.setTax(json.getDouble("tax"));
        }
        
        if(hasKeyAndValueNotNull(json, "taxRate")){
        	trans.setTaxRate(json.getDouble("taxRate"));
        }
        if(hasKeyAndValueNotNull(json, "unitShares")){
        	trans.setUnitShares(json.getDouble("unitShares"));
        }
        if(hasKeyAndValueNotNull(json, "unitDividend")){
        	trans.setUnitDividend(json.getDouble("unitDividend"));
        }
        
        return trans;
    }
}
