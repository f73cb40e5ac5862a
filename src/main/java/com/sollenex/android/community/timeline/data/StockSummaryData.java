/*
 * Copies symbol, exchange, name and percentage out of one stock JSON object. Any key that is
 * missing or JSON null leaves its field null.
 */
package com.sollenex.android.community.timeline.data;

import com.google.gson.JsonObject;

public class StockSummaryData {

    /**
     * The constructor never sets label, so it stays null unless assigned later.
     */
    public String label;
    public String symbol;
    public String exchange;
    public String name;
    public String percentage;

    public StockSummaryData(JsonObject stockData) {
        if (stockData.has("symbol") && !stockData.get("symbol").isJsonNull()) {
            symbol = stockData.get("symbol").getAsString();
        }
        if (stockData.has("exchange") && !stockData.get("exchange").isJsonNull()) {
            exchange = stockData.get("exchange").getAsString();
        }
        if (stockData.has("name") && !stockData.get("name").isJsonNull()) {
            name = stockData.get("name").getAsString();
        }
        if (stockData.has("percentage") && !stockData.get("percentage").isJsonNull()) {
            // Percentage is kept as a string, whatever its JSON type.
            percentage = stockData.get("percentage").getAsString();
        }
    }

}
