/*
 * Builds one CountryCode from one JSON object by copying its three string fields.
 */
package com.sollenex.android.common.model.parser;

import com.sollenex.android.common.model.CountryCode;
import com.sollenex.android.model.parser.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one entry of the country_code asset: {"cn_name": "中国", "py_name": "zhongguo", "code": "86"}.
 */
public class CountryCodeParser extends AbstractParser<CountryCode> {

    @Override
    public CountryCode parse(JSONObject json) throws JSONException {
        // getString throws JSONException when any of the three keys is missing, so a bad entry
        // fails the whole parse and never yields a half-filled code.
        CountryCode countryCode = new CountryCode();
        countryCode.cnName = json.getString("cn_name");
        countryCode.pyName = json.getString("py_name");
        countryCode.code = json.getString("code");
        return countryCode;
    }
}
