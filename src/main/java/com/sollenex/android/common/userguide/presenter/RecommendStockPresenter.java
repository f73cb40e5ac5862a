/*
 * Asks the HTTP client for recommended stocks when started and forwards the reply to its view,
 * while a failed request only raises an error toast. The callback is bound to the view through a
 * Liveness cast, so the view object must implement Liveness as well as the contract.
 */
package com.sollenex.android.common.userguide.presenter;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.common.userguide.contract.StockRecommendContract;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.List;

/**
 * Loads recommended stocks once on start and hands them to the view unchanged.
 */
public class RecommendStockPresenter implements StockRecommendContract.Presenter {
    /**
     * Also serves as the Liveness host for each request, so it must implement that type or the
     * cast in loadRecommendStocks throws ClassCastException.
     */
    private StockRecommendContract.View2 view;

    public RecommendStockPresenter(StockRecommendContract.View2 view) {
        this.view = view;
    }

    @Override
    public void start() {
        loadRecommendStocks();
    }

    @Override
    public void destroy() {

    }

    public void loadRecommendStocks() {
        ApiManager.getInstance();
        ApiManager.getHttpClient().getRecommendStocks(new HostBoundListener<List<RecommendStock>>((Liveness) view) {
            @Override
            public void onResponse(List<RecommendStock> response) {
                showStocks(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // On failure the view is not called, so it keeps whatever it showed before.
                ToastUtils.showError(exception);
            }

            private void showStocks(List<RecommendStock> response) {
                view.showRecommendStocks(response);
            }
        });
    }


}
