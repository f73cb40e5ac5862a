/*
 * Turns a quote's raw JSON into an ordered list of label/value pairs. The layout comes from an
 * asset file chosen by quote type in buildZoneKey, and it holds a "simple" map and a "full" map.
 * Each map ties a numeric position to a one-entry object: its key is the JSON field name and its
 * value is "label$format$argument". parseFields reads the positions in numeric order, parseField
 * looks up each field's value, and formatValue or applySpecialFormat renders it.
 * getQuoteFieldsWithUpdate first writes live snapshot numbers into the quote's cached JSON object,
 * so later calls see those numbers too.
 */
package com.sollenex.android.stockmodule.stockdetail.data;

import android.text.TextUtils;

import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.AssetReader;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.fragment.StockHeaderFragment;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.StockUtils;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.QuoteUpdateHours;
import com.sollenex.temp.stock.StockQuote;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过StockQuote解析要展示的行情字段
 */

public class QuoteFieldFormatter {
    private final StockHeaderFragment fragment;
    /**
     * Holds the layouts loaded from assets, keyed by zone key. It is static, so every instance
     * shares it, and the shown code never removes entries.
     */
    private static final LinkedHashMap<String , JSONObject> cache = new LinkedHashMap<>();

    public QuoteFieldFormatter(StockHeaderFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns null when a JSONException occurs, and an empty list when the quote has no JSON text.
     */
    public List<QuoteFieldFormatter.FormattedField> getQuoteFields(StockQuote quote, boolean isSimple) {
        try {
            JSONObject data_zone = null;
            // Parses _originalJson once and keeps the result on the quote. If the text is empty
            // the object stays null, and an empty list is returned.
            if (quote.originalJsonObject == null) {
                if (!TextUtils.isEmpty(quote._originalJson))
                    quote.originalJsonObject = new JSONObject(quote._originalJson);
            }
            if (quote.originalJsonObject == null) {
                return new ArrayList<>();
            }
            String mode = isSimple ? "simple" : "full";
            // buildZoneKey reads put_call_ind from the parsed object, so it has to run after the
            // parse above.
            String tmpKey = buildZoneKey(quote);
            // On a cache miss the asset "stock/data_zone/<key>.json" is read and stored, the same
            // steps loadDataZone takes.
            if(cache.get(tmpKey)!=null){
                data_zone = cache.get(tmpKey);
            }else{
                String zoneFile = String.format("stock/data_zone/%s.json", tmpKey);
                data_zone = new JSONObject(AssetReader.read(AppContext.appContext, zoneFile));
                cache.put(tmpKey, data_zone);
            }
            JSONObject jsonObject = quote.originalJsonObject;
            // getJSONObject throws when the layout has no section for the mode. That exception
            // reaches the catch below, so the method returns null.
            return parseFields(data_zone.getJSONObject(mode), jsonObject, quote);
        } catch (JSONException e) {
            LogManager.INSTANCE.error(e);
            return null;
        }
    }

    /**
     * The key is the type number. Type 32 gets a put/call suffix, and "<type>_cyb" replaces either
     * form when StockUtils.isCyb holds. For example, type 32 with put_call_ind "C" gives "32_wo",
     * and with any other value it gives "32_niu".
     */
    private String buildZoneKey(StockQuote quote) throws JSONException {
        String realTypeString = quote.type + "";
        //类型32的配置文件按put_call_ind区分
        if (quote.type == 32) {
            realTypeString = quote.type + getPutCallSuffix(quote.originalJsonObject);
        }
        if(StockUtils.isCyb(quote.type,quote.getSubType())) realTypeString = quote.type + "_cyb";
        return realTypeString;
    }

    /**
     * Any exception, including one from a quote whose JSON was never parsed, produces an empty
     * list rather than null.
     */
    public List<QuoteFieldFormatter.FormattedField> getQuoteFieldsWithUpdate(StockQuote quote, QuoteSnapshot update, QuoteUpdateHours updateHour, boolean isSimple) {
        List<QuoteFieldFormatter.FormattedField> fields = new ArrayList<>();
        try {
            quote.originalJsonObject.put("current", update.current);
            quote.originalJsonObject.put("percent", update.percent);
            quote.originalJsonObject.put("chg", update.change);
            quote.originalJsonObject.put("high", update.high);
            quote.originalJsonObject.put("low", update.low);
            // In the AFTER session only the extended volume and amount fields are written. For
            // quotes where isCyb holds, those values come from the quote itself instead of the
            // snapshot. In other sessions the regular volume and amount are replaced.
            if (updateHour != null && updateHour == QuoteUpdateHours.AFTER) {
                if(StockUtils.isCyb(quote.type,quote.getSubType())){
                    quote.originalJsonObject.put("volume_ext", quote.volumeExt);
                    quote.originalJsonObject.put("traded_amount_ext", quote.tradedAmountExt);
                }else {
                    quote.originalJsonObject.put("volume_ext", update.volume);
                    quote.originalJsonObject.put("traded_amount_ext", update.amount);
                }
            } else {
                quote.originalJsonObject.put("volume", update.volume);
                quote.originalJsonObject.put("amount", update.amount);
            }
            quote.originalJsonObject.put("market_capital", update.marketCapital);
            quote.originalJsonObject.put("float_market_capital", update.floatMarketCapital);
            quote.originalJsonObject.put("turnover_rate", update.turnoverRate);
            quote.originalJsonObject.put("avg_price", update.avgPrice);
            quote.originalJsonObject.put("amplitude", update.amplitude);
            // open and last_close are overwritten only when the snapshot carries them; otherwise
            // the earlier values stay.
            if (update.open != null) {
                quote.originalJsonObject.put("open", update.open);
            }
            if (update.lastClose != null) {
                quote.originalJsonObject.put("last_close", update.lastClose);
            }
            String mode = isSimple ? "simple" : "full";
            JSONObject data_zone = loadDataZone(quote);
            return parseFields(data_zone.getJSONObject(mode), quote.originalJsonObject, quote);
        } catch (Exception e) {
            return fields;
        }
    }

    private List<QuoteFieldFormatter.FormattedField> parseFields(JSONObject jsonFields, JSONObject timeJson, StockQuote quote) throws JSONException {
        List<QuoteFieldFormatter.FormattedField> fields = new ArrayList<>();
        // Keys are sorted as integers, so "10" comes after "2". A key that is not a number throws
        // NumberFormatException.
        List<Integer> orders = sortedIndexes(jsonFields.keys());
        for (Integer order : orders) {
            JSONObject fieldJson = jsonFields.getJSONObject(String.valueOf(order));
            // parseField never returns null, so every position yields exactly one field when
            // timeJson is present.
            QuoteFieldFormatter.FormattedField field = timeJson != null ? parseField(fieldJson, timeJson, quote) : null;
            if (field != null)
                fields.add(field);
        }
        return fields;
    }



    private List<Integer> sortedIndexes(Iterator<String> keys) {
        List<Integer> orders = new ArrayList<>();
        while (keys.hasNext()) {
            orders.add(Integer.parseInt(keys.next()));
        }
        Collections.sort(orders);
        return orders;
    }

    private QuoteFieldFormatter.FormattedField parseField(JSONObject zone, JSONObject fieldValues, StockQuote quote) throws JSONException {
        QuoteFieldFormatter.FormattedField field = new QuoteFieldFormatter.FormattedField();
        // Only the entry's first key is used. For example, {"high":"H$float$0.01"} gives the key
        // high, the label H and the parts float and 0.01.
        field.key = zone.keys().next();
        String[] parts = zone.getString(field.key).split("\\$");
        field.label = parts[0];
        Object fieldValue = null;
        if (fieldValues.has(field.key)) {
            fieldValue = fieldValues.get(field.key);
        }
        // A missing value, a JSON null (whose text is "null") or an empty value is shown as "--".
        if (fieldValue == null || "null".equals(fieldValue.toString()) || "".equals(fieldValue.toString()))
            field.value = "--";
        else {
            if (parts.length > 1) {
                field.value = formatValue(parts, fieldValue, quote);
            } else {
                field.value = fieldValue;
                applySpecialFormat(field,fieldValue, quote);
            }
        }
        return field;
    }
    /**
     * Matches on the label text from the layout, not on the key. 期权分类 turns C and P into display
     * strings and leaves other values unchanged. 行权价 goes through formatAmountString, and 未平仓合约数
     * gets a suffix from formatPeriod. 成交 and 成交量 are reformatted only when shouldFormatVolume
     * holds and the text contains ".0", as in "1200.0".
     */
    private void applySpecialFormat(QuoteFieldFormatter.FormattedField field, Object fieldValue, StockQuote mQuote) {
        if (field != null && !TextUtils.isEmpty(field.label) && field.label.equals("期权分类")) {
            switch (String.valueOf(fieldValue)) {
                case "C":
                    field.value = "看涨期权";
                    break;
                case "P":
                    field.value = "看跌期权";
                    break;
                default:
                    break;
            }
        } else if (field != null && !TextUtils.isEmpty(field.label) && field.label.equals("行权价")) {
            field.value = TextFormatter.formatAmountString(String.valueOf(field.value));
        } else if (field != null && !TextUtils.isEmpty(field.label) && field.label.equals("未平仓合约数")) {
            field.value = String.valueOf(field.value) + StockDataUtils.formatPeriod(mQuote.type);
        } else if (field != null && !TextUtils.isEmpty(field.label) && (field.label.equals("成交") || field.label.equals("成交量")) &&
                StockUtils.shouldFormatVolume(mQuote.type)) {
            if (fieldValue.toString().contains(".0")) {
                field.value = TextFormatter.formatAmountString(fieldValue.toString());
            } else {
                field.value = fieldValue;
            }
        }
    }
    /**
     * parts[1] is the format and parts[2] is an optional argument. Unknown formats return the raw
     * value. So does a three-part "date" when the quote type needs no market time zone. Numeric
     * formats throw NumberFormatException on text that is not a number.
     */
    private Object formatValue(String[] parts, Object fieldValue, StockQuote quote) throws JSONException {
        String format = parts[1];
        if (parts.length == 2) {
            switch (format) {
                case "pe"://参数个数是两个的简单处理的情况
                    // A negative ratio shows the loss string instead of a number. Otherwise the
                    // value gets two decimals, so 12.345 becomes "12.35".
                    if (Double.parseDouble(fieldValue.toString()) < 0) {
                        return fragment.getString(R.string.loss);
                    }
                    return String.format("%.2f", Double.parseDouble(fieldValue.toString()));
                case "pct":
                    // A value that already contains "%" passes through unchanged; 3.1 becomes
                    // "3.10%".
                    return fieldValue.toString().contains("%") ? fieldValue : String.format("%.2f%%", Double.parseDouble(fieldValue.toString()));
                case "date":
                    // The value is read as epoch milliseconds and formatted in the device's time
                    // zone.
                    return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(fieldValue.toString())));
                case "scale":
                    return TextFormatter.formatLargeNumber(Double.parseDouble(fieldValue.toString()));
                case "tick_size":
                    return StockUtils.formatWithTickSize(quote.tickSize, Double.parseDouble(fieldValue.toString()));
                case "lot_size":
                    return StockDataUtils.formatVolumeWithUnit(Double.parseDouble(fieldValue.toString()),
                            quote);
            }
        }else if (parts.length == 3) {
            String precision = parts[2];
            switch (format) {
                case "float":
                    // The third part is passed as the tick size. For example, "float$0.01" rounds
                    // the value to steps of 0.01.
                    return StockUtils.formatWithTickSize(Double.parseDouble(precision), Double.parseDouble(fieldValue.toString()));
                case "date"://参数个数是三个时按指定格式和市场时区处理日期
                    if (quote != null && StockUtils.needsMarketTimeZone(quote.type)) {
                        SimpleDateFormat sdf = new SimpleDateFormat(precision);
                        // Falls back to America/New_York when the quote carries no market time
                        // zone.
                        sdf.setTimeZone((quote == null || quote.market == null || TextUtils.isEmpty(quote.market.timeZone)) ?
                                TimeZone.getTimeZone("America/New_York") : TimeZone.getTimeZone(quote.market.timeZone));
                        return sdf.format(new Date(Long.parseLong(fieldValue.toString())));
                    }
                    break;
            }
        }
        return fieldValue;
    }

    /**
     * Throws JSONException when put_call_ind is absent. "P" or "C" gives "_wo"; any other value
     * gives "_niu".
     */
    private String getPutCallSuffix(JSONObject quoteJsonObject) throws JSONException {
        String putCallInd = quoteJsonObject.getString("put_call_ind");
        String putCallSuffix;
        if ("P".equals(putCallInd) || "C".equals(putCallInd)) {
            putCallSuffix = "_wo";
        } else {
            putCallSuffix = "_niu";
        }
        return putCallSuffix;
    }
    private JSONObject loadDataZone(StockQuote quote) throws JSONException {
        String tmpKey = buildZoneKey(quote);
        if(cache.get(tmpKey)!=null){
            return cache.get(tmpKey);
        }else {
            String zoneFile = String.format("stock/data_zone/%s.json", tmpKey);
            JSONObject data = new JSONObject(AssetReader.read(AppContext.appContext, zoneFile));
            cache.put(tmpKey, data);
            return data;
        }
    }

    /**
     * StockQuote字段组装成Entity
     */
    public static class FormattedField {
        /**
         * key is the JSON field name and label is the display text. value is the raw JSON value,
         * "--", or the formatted result.
         */
        public String key;
        public String label;
        public Object value;
    }
}
