/*
 * Fetches up to 10 stock suggestions for a keyword and passes them to a SuggestResultCallback;
 * start runs this for the constructor keyword. The callback is cast to Liveness for
 * HostBoundListener, so it must implement both types.
 */
package com.sollenex.android.common.search.presenter;

import android.text.TextUtils;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.common.search.listener.SuggestCallbacks;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

/**
 * 股票的搜索建议：SuggestList的Presenter
 */
public class StockSuggestPresenter implements SuggestCallbacks.SuggestLoadCallback {

    private SuggestCallbacks.SuggestResultCallback callback;
    private String keyword;

    public StockSuggestPresenter(SuggestCallbacks.SuggestResultCallback resultCallback, String keyword) {
        this.callback = resultCallback;
        this.keyword = keyword;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void start() {
        suggest(keyword);
    }

    public void suggest(final String keyword) {
        // An empty keyword sends no request and calls nothing, so the view keeps whatever it
        // showed before.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        ApiManager.getInstance();
        ApiManager.getHttpClient().suggestStocks(keyword, 10, new HostBoundListener((Liveness) callback) {
            @Override
            public void onResponse(Object response) {
                // The response is cast unchecked to ArrayList<Stock> before it is handed to the
                // callback.
                onResult((ArrayList<Stock>) response);
            }

            public void onResult(ArrayList<Stock> gegu) {
                callback.onSuggestionsLoaded(keyword, gegu);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // A failure is delivered as an empty list rather than null, so the view can treat
                // it as no suggestions for that keyword.
                callback.onSuggestionsLoaded(keyword, new ArrayList<Stock>());
            }
        });
    }

}
