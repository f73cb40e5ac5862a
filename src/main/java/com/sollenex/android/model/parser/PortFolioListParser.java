/*
 * Reads the quotes array of a response object into a Group of portfolios by reusing GroupParser
 * with a PortFolioParser for each element; without a quotes key the result is null.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.Group;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.SnowBallType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortFolioListParser implements Parser {

    @Override
    public SnowBallType parse(JSONObject obj) throws JSONException {
        if(obj.has("quotes")&&obj.getJSONArray("quotes")!=null){
            return parse(obj.getJSONArray("quotes"));
        }
        return null;
    }

    @Override
    public Group<PortFolio> parse(JSONArray jArray) {
        GroupParser parser=new GroupParser(new PortFolioParser());
        return parser.parse(jArray);
    }
}
