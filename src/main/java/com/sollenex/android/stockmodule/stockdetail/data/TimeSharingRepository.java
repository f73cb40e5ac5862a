/*
 * Adapts the chart library's ChartDataClient interface to the module API. Each fetch wraps the
 * caller's ChartCallback in a HostBoundListener tied to the Liveness given to the constructor,
 * then sends the matching minute, K-line or event-date request. Responses and errors go straight
 * through to the callback, and with a null callback the result is dropped.
 */
package com.sollenex.android.stockmodule.stockdetail.data;

import com.google.gson.JsonElement;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.api.ChartCallback;
import com.sollenex.android.stockchart.api.ChartDataClient;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockmodule.StockModuleManager;

import java.util.Map;

public class TimeSharingRepository implements ChartDataClient {
    /**
     * Handed to every listener this instance creates; all requests share the same object.
     */
    private Liveness client;

    public TimeSharingRepository(Liveness client) {
        this.client = client;
    }

    @Override
    public void fetchMinute(Map<String, String> params, boolean hasPre, final ChartCallback<TimeSharingList> callback) {
        HostBoundListener<TimeSharingList> listener = new HostBoundListener<TimeSharingList>(client) {
            @Override
            public void onResponse(TimeSharingList response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };

        // The request goes out only after the listener is built. params pass through unchanged, so
        // the caller has to supply every query value.
        StockModuleManager.getInstance().getBasicApi().getMinuteChart(params, listener);
    }

    @Override
    public void fetchKline(Map<String, String> params, final ChartCallback<JsonElement> callback) {
        HostBoundListener<JsonElement> listener = new HostBoundListener<JsonElement>(client) {
            @Override
            public void onResponse(JsonElement response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };

        // K-line data comes back as a raw JsonElement, and parsing is left to the callback.
        StockModuleManager.getInstance().getBasicApi().getKlineChart(params, listener);
    }

    @Override
    public void fetchEventDates(Map<String, String> params, final ChartCallback<JsonElement> callback) {
        HostBoundListener<JsonElement> listener = new HostBoundListener<JsonElement>(client) {
            @Override
            public void onResponse(JsonElement response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };

        // Follows the same forwarding pattern as the two fetches above, here for the event-date
        // list.
        StockModuleManager.getInstance().getBasicApi().getEventDateList(params, listener);
    }
}
