/*
 * Reads one stock's weight change from JSON. The initial -1 and "no_data" values mark keys that
 * were absent, while JSON nulls map to 0 or "--".
 */
package com.sollenex.android.community.timeline.data;

import com.google.gson.JsonObject;

public class StockWeightData {
    public float targetWeight = -1, prevWeightAdjusted = -1, price = -1;
    public String stockSymbol = "no_data", stockName = "no_data";

    public StockWeightData(JsonObject weightData) {
        // Both weights are read only when both keys exist. If either is missing, both stay -1.
        if (weightData.has("target_weight") && weightData.has("prev_weight_adjusted")) {
            targetWeight = weightData.get("target_weight").isJsonNull() ? 0 : weightData.get("target_weight").getAsFloat();
            prevWeightAdjusted = weightData.get("prev_weight_adjusted").isJsonNull() ? 0 : weightData.get("prev_weight_adjusted").getAsFloat();
        }
        // A null or missing price leaves the -1 sentinel.
        if (weightData.has("price") && !weightData.get("price").isJsonNull()) {
            price = weightData.get("price").getAsFloat();
        }
        // Symbol and name are also paired: both must be present, or both keep "no_data".
        if (weightData.has("stock_symbol") && weightData.has("stock_name")) {
            stockSymbol = weightData.get("stock_symbol").isJsonNull() ? "--" : weightData.get("stock_symbol").getAsString();
            stockName = weightData.get("stock_name").isJsonNull() ? "--" : weightData.get("stock_name").getAsString();
        }
    }
}
