/*
 * Fetches the users recommended for the stock symbol given at construction and shows them, and
 * sends batch follow requests for chosen user ids. Both requests use callbacks bound to the view
 * through a Liveness cast, so the view must implement Liveness too. A follow request ends in
 * onFollowDone, which hides the view's loading state, whether the server answers or the call
 * fails.
 */
package com.sollenex.android.common.userguide.presenter;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.common.userguide.RecommendUserByStock;
import com.sollenex.android.common.userguide.contract.UserRecommendContract;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;

import java.util.List;

public class RecommendUserPresenter implements UserRecommendContract.Presenter {
    private UserRecommendContract.View2 view;
    /**
     * Never changed after construction, so each start call requests users for this same symbol.
     */
    private String stockSymbol;

    public RecommendUserPresenter(UserRecommendContract.View2 view, String stockSymbol) {
        this.view = view;
        this.stockSymbol = stockSymbol;
    }

    /**
     * start passes the constructor's stock symbol as this argument.
     */
    public void loadRecommendUsers(String uid) {
        ApiManager.getInstance();
        ApiManager.getHttpClient().getRecommendUsersByStock(uid, new HostBoundListener<List<RecommendUserByStock>>((Liveness) view) {
            @Override
            public void onResponse(List<RecommendUserByStock> response) {
                showUsers(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            private void showUsers(List<RecommendUserByStock> response) {
                // The null check keeps the log line from throwing, and a null list is still passed
                // on to the view.
                LogManager.INSTANCE.debug("getRecommendUser onResponse response = " + (response != null ? response.toString() : ""));
                view.showRecommendUsers(response);
            }
        });
    }

    /**
     * 批量关注列表中用户
     */
    @Override
    public void followUsers(List<Long> uids) {
        // A null list throws here, and an empty list sends a zero-length array. The ids are moved
        // into an array because batchFollowUsers takes Long[].
        Long[] uidsArray = new Long[uids.size()];
        uids.toArray(uidsArray);
        ApiManager.getInstance();
        ApiManager.getHttpClient().batchFollowUsers(uidsArray, new HostBoundListener<RequestResult2>((Liveness) view) {
            @Override
            public void onResponse(RequestResult2 response) {
                handleFollowResult(response);

            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
                // Loading is hidden on failure as well, so a failed request still ends the loading
                // state.
                onFollowDone();
            }

            private void handleFollowResult(RequestResult2 response) {
                // The success flag is only logged, so a response with success false still ends in
                // onFollowDone and shows no message.
                LogManager.INSTANCE.debug("onResponse isSuccess = " + response.getSuccess());
                onFollowDone();
            }
        });
    }

    @Override
    public void onFollowDone() {
        view.hideLoading();
    }

    @Override
    public void start() {
        loadRecommendUsers(this.stockSymbol);
    }

    @Override
    public void destroy() {

    }
}
