/*
 * Fetches the chart's network data: minute, futures minute, k-line, event dates, large-order
 * detail, price statistics and capital minute data. Every method follows the same path. It wraps
 * the caller's ChartCallback in a HostBoundListener built on the Liveness client, then passes the
 * parameter map and an endpoint path to the shared HTTP service from FoundationConfig.
 * FlatResponseParser turns the response's data object into the requested type. Success goes to
 * onSuccess and any SNBFClientException goes to onError; a null callback drops both.
 */
package com.sollenex.android.stockchart.api;

import com.google.gson.JsonElement;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.model.LargeOrderModel;
import com.sollenex.android.stockchart.model.PricePointsModel;
import com.sollenex.android.stockchart.model.TimeSharingList;

import java.util.Map;

public class ChartEventListener implements ChartDataClient {
    /**
     * Given to each HostBoundListener created here.
     */
    private Liveness client;

    public ChartEventListener(Liveness client) {
        this.client = client;
    }

    @Override
    public void fetchMinute(Map<String, String> parms, boolean isFutures, final ChartCallback<TimeSharingList> callback) {
        HostBoundListener<TimeSharingList> listener = new HostBoundListener<TimeSharingList>(client) {
            @Override
            public void onResponse(TimeSharingList timeSharingList) {
                notifyTimeSharing(timeSharingList);
            }

            // Helper on the anonymous listener, called only from onResponse.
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
        if (isFutures) {
            FoundationConfig.getInstance().getHttpService().request("/v5/stock/futures/chart/minute", parms, listener, new FlatResponseParser<>(TimeSharingList.class));
        } else {
            FoundationConfig.getInstance().getHttpService().request("/v5/stock/chart/minute", parms, listener, new FlatResponseParser<>(TimeSharingList.class));
        }
    }

    @Override
    public void fetchKline(Map<String, String> params,  final ChartCallback<JsonElement> callback) {
        HostBoundListener<JsonElement> listener = new HostBoundListener<JsonElement>(client) {
            @Override
            public void onResponse(JsonElement response) {
                notifyElement(response);
            }

            public void notifyElement(JsonElement response){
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
        FoundationConfig.getInstance().getHttpService().request("/v5/stock/chart/kline", params, listener, new FlatResponseParser<>(JsonElement.class));
    }

    @Override
    public void fetchEventDates(Map<String, String> params, final ChartCallback<JsonElement> callback) {
        HostBoundListener<JsonElement> listener = new HostBoundListener<JsonElement>(client) {
            @Override
            public void onResponse(JsonElement response) {
                notifyElement(response);
            }

            public void notifyElement(JsonElement response){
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
        FoundationConfig.getInstance().getHttpService().request("/v5/stock/chart/event/date_list", params, listener, new FlatResponseParser<>(JsonElement.class));
    }

    /**
     * This method is not part of ChartDataClient, so callers need this concrete type to use it. It
     * parses the large-order detail into LargeOrderModel.
     */
    public void fetchLargeOrder(Map<String, String> params,  final ChartCallback<LargeOrderModel> callback) {
        HostBoundListener<LargeOrderModel> listener = new HostBoundListener<LargeOrderModel>(client) {
            @Override
            public void onResponse(LargeOrderModel response) {
                notifyLargeOrder(response);
            }

            public void notifyLargeOrder(LargeOrderModel largeOrderModel){
                if (callback != null) {
                    callback.onSuccess(largeOrderModel);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

        };
        FoundationConfig.getInstance().getHttpService().request("/v5/stock/capital/l2/large_detail", params, listener, new FlatResponseParser<>(LargeOrderModel.class));
    }

    /**
     * Also outside the interface; parses price statistics into PricePointsModel.
     */
    public void fetchPricePoints(Map<String, String> params,  final ChartCallback<PricePointsModel> callback) {
        HostBoundListener<PricePointsModel> listener = new HostBoundListener<PricePointsModel>(client) {
            @Override
            public void onResponse(PricePointsModel response) {
                notifyPricePoints(response);
            }

            public void notifyPricePoints(PricePointsModel pricePointsModel){
                if (callback != null) {
                    callback.onSuccess(pricePointsModel);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

        };
        FoundationConfig.getInstance().getHttpService().request("/v5/stock/capital/l2/price_statistics", params, listener, new FlatResponseParser<>(PricePointsModel.class));
    }

    /**
     * Delivers capital minute data as a TimeSharingList, the same model fetchMinute uses. This
     * method is also outside the interface.
     */
    public void fetchCapitalMinute(Map<String, String> params, final ChartCallback<TimeSharingList> callback) {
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
        FoundationConfig.getInstance().getHttpService().request("/v5/stock/capital/l2/minute", params, listener, new FlatResponseParser<>(TimeSharingList.class));
    }
}
