/*
 * Fetches minute-history data for the chart through the shared HTTP service from FoundationConfig.
 * fetchMinute wraps the caller's callback in a HostBoundListener built on the Liveness client and
 * sends the request with the given parameters. FlatResponseParser turns the response's data object
 * into a TimeSharingList, which is passed to onSuccess; failures go to onError.
 */
package com.sollenex.android.stockchart.api;

import com.google.gson.JsonElement;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.model.TimeSharingList;

import java.util.Map;

public class ChartDataLoader implements ChartDataClient {

    /**
     * Passed to every listener this class creates.
     */
    private Liveness client;

    public ChartDataLoader(Liveness client) {
        this.client = client;
    }

    @Override
    public void fetchMinute(Map<String, String> parms, boolean isFutures, final ChartCallback<TimeSharingList> callback) {
        HostBoundListener<TimeSharingList> listener = new HostBoundListener<TimeSharingList>(client) {
            @Override
            public void onResponse(TimeSharingList timeSharingList) {
                notifyTimeSharing(timeSharingList);
            }

            public void notifyTimeSharing(TimeSharingList timeSharingList) {
                if (callback != null) {
                    callback.onSuccess(timeSharingList);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };
        FoundationConfig.getInstance().getHttpService().request("/v5/stock/chart/minute_history", parms, listener, new FlatResponseParser<>(TimeSharingList.class));
    }

    @Override
    public void fetchKline(Map<String, String> params, ChartCallback<JsonElement> callback) {

    }

    @Override
    public void fetchEventDates(Map<String, String> params, ChartCallback<JsonElement> callback) {
    }
}
