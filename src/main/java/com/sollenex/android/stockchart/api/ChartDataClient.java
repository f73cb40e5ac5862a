/*
 * Contract for fetching chart data asynchronously: minute data with a futures flag, k-line data
 * and event dates. Each result is delivered through a ChartCallback rather than returned.
 */
package com.sollenex.android.stockchart.api;

import com.google.gson.JsonElement;
import com.sollenex.android.stockchart.model.TimeSharingList;

import java.util.Map;

public interface ChartDataClient {
    void fetchMinute(Map<String, String> parms, boolean isFutures, ChartCallback<TimeSharingList> callback);
    void fetchKline(Map<String, String> params, ChartCallback<JsonElement> callback);

    void fetchEventDates(Map<String, String> params, ChartCallback<JsonElement> callback);
}
