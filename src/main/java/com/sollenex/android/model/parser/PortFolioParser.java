/*
 * Turns one JSON object of a portfolio quote into a PortFolio. Each key that is present and not
 * JSON null is read with the matching typed getter and passed to a setter; absent keys leave the
 * PortFolio's own defaults. Arrays of quotes come through AbstractParser.parse(JSONArray), which
 * calls this for each object element.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.PortFolio;
import com.sollenex.android.util.TimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One quote of the user's portfolio. Each field is copied only when its key is present and not
 * null.
 */
public class PortFolioParser extends AbstractParser<PortFolio> {

    /**
     * Overriding parseObject also serves parse(JSONObject), because AbstractParser routes that
     * call here.
     */
    @Override
    public PortFolio parseObject(JSONObject json) throws JSONException {
        PortFolio p = new PortFolio();
        if (hasKeyAndValueNotNull(json, "symbol")) {
            p.setSymbol(json.getString("symbol"));
        }
        if (hasKeyAndValueNotNull(json, "code")) {
            p.setCode(json.getString("code"));
        }
        if (hasKeyAndValueNotNull(json, "name")) {
            p.setName(json.getString("name"));
        }
        if (hasKeyAndValueNotNull(json, "exchange")) {
            p.setExchange(json.getString("exchange"));
        }
        if (hasKeyAndValueNotNull(json, "type")) {
            p.setType(json.getString("type"));
        }
        // The JSON key "currency_unit" is stored as the price currency.
        if (hasKeyAndValueNotNull(json, "currency_unit")) {
            p.setPriceCurrency(json.getString("currency_unit"));
        }
        // getDouble also accepts a numeric string such as "12.5"; a value it cannot turn into a
        // number throws JSONException and aborts the whole parse.
        if (hasKeyAndValueNotNull(json, "current")) {
            p.setCurrent(json.getDouble("current"));
        }
        if (hasKeyAndValueNotNull(json, "change")) {
            p.setChange(json.getDouble("change"));
        }
        if (hasKeyAndValueNotNull(json, "percentage")) {
            p.setPercentage(json.getDouble("percentage"));
        }
        if (hasKeyAndValueNotNull(json, "last_close")) {
            p.setLast_close(json.getDouble("last_close"));
        }
        if (hasKeyAndValueNotNull(json, "count")) {
            p.setCount(json.getInt("count"));
        }
        // Both time keys arrive as strings and are converted by TimeFormatter.parse before they
        // are stored.
        if (hasKeyAndValueNotNull(json, "time")) {
            p.setUpdatedTime(TimeFormatter.parse(json.getString("time")));
        }
        if (hasKeyAndValueNotNull(json, "afterHoursChg")) {
            p.setAfterHoursChg(json.getDouble("afterHoursChg"));
        }
        if (hasKeyAndValueNotNull(json, "afterHoursPct")) {
            p.setAfterHoursPct(json.getDouble("afterHoursPct"));
        }
        if (hasKeyAndValueNotNull(json, "afterHoursTime")) {
            p.setAfterHoursTime(TimeFormatter.parse(json.getString("afterHoursTime")));
        }
        if (hasKeyAndValueNotNull(json, "following")) {
            p.setFollowing(json.getBoolean("following"));
        }
        return p;
    }
}
