/*
 * Drives the status detail screen by sending requests through the shared HTTP client and passing
 * results to the view callbacks, with a toast or dialog on failure. The view given to the
 * constructor is also used as the hosting StatusDetailActivity for results, progress and
 * finishing. loadStatus and loadStatusAndNews both continue into loadRecommendStocks once the
 * status arrives. The two zipped loaders send a pair of requests and combine the results only
 * after both succeed. The presenter keeps the status id, a retry counter for failures without an
 * error code, and its creation time, which is used to time the load event.
 */
package com.sollenex.android.community.presenter;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.DialogHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.data.local.status.cache.StatusCache;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.home.event.FollowUserEvent;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.RewardCash;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.StatusNews;
import com.sollenex.android.community.profile.StatusActionCallbacks;
import com.sollenex.android.community.timeline.event.StatusEvent;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.model.ShortStock;
import com.sollenex.android.stockmodule.model.StockFollowInfo;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func2;

public class StatusDetailPresenter implements StatusActionCallbacks.StatusActionBaseCallback {
    private StatusActionCallbacks.StatusActionCallback view;
    private StatusDetailActivity activity;
    private long statusId;
    /**
     * Counts the retries loadStatus has made after failures that carry no error code; the error
     * path resets it to 0 once it reaches 3.
     */
    private int retryCount = 0;
    /**
     * Set once at construction, so the duration that reportStatusEvent sends covers every retry
     * made since the presenter was built.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * The view must be a StatusDetailActivity, otherwise the cast throws ClassCastException; view
     * and activity then refer to the same object.
     */
    public StatusDetailPresenter(@NonNull StatusActionCallbacks.StatusActionCallback view, long statusId) {
        this.view = view;
        this.activity = ((StatusDetailActivity) view);
        this.statusId = statusId;
    }

    /**
     * On success the view marks the status unflagged, a success event is reported and the
     * related-stock lookup starts. referArg and cladid go to the request unchanged and are reused
     * on every retry.
     */
    public void loadStatus(final String referArg, final String cladid) {
        ApiManager.getHttpClient().getStatus(this.statusId, true, referArg, cladid, new HostBoundListener<Status>(this.activity) {
            public void onResponse(Status status) {
                this.onStatusLoaded(status);
            }

            private void onStatusLoaded(Status status) {
                LogManager.INSTANCE.debug("requestStatus() renderStatusView");
                StatusDetailPresenter.this.view.setStatusFlagged(status, false);
                StatusDetailPresenter.this.reportStatusEvent("success");
                StatusDetailPresenter.this.loadRecommendStocks(status);
            }

            public void onErrorResponse(SNBFClientException exception) {
                String errCode;
                exception.printStackTrace();
                // Errors that carry an error code are never retried. Code 20210 hands control back
                // to the view's onRetry, 31009 only hides the loading indicator, and any other
                // code shows the error message and reports a failed load.
                if (exception instanceof SNBFApiError) {
                    SNBFApiError se = (SNBFApiError) exception;
                    errCode = se.getErrorCode();
                    if ("20210".equals(errCode)) {
                        StatusDetailPresenter.this.view.onRetry();
                    } else if ("31009".equals(errCode)) {
                        StatusDetailPresenter.this.view.hideLoading();
                    } else {
                        ToastUtils.showToast(se.getMessage());
                        StatusDetailPresenter.this.reportStatusEvent("fail");
                    }
                    return;
                }
                // Network-level failures are retried up to three times
                if (StatusDetailPresenter.this.retryCount < 3) {
                    StatusDetailPresenter.this.retryCount += 1;
                    StatusDetailPresenter.this.loadStatus(referArg, cladid);
                } else if (StatusDetailPresenter.this.retryCount == 3) {
                    StatusDetailPresenter.this.retryCount = 0;
                    StatusDetailPresenter.this.view.showLoading();
                }
            }
        });
    }

    /**
     * Runs only when the status lists at least one correlated stock and has neither a paid mention
     * nor an offer; otherwise showStatus is never reached from here. getStockCorrelation must not
     * return null.
     */
    private void loadRecommendStocks(final Status status) {
        if (status.getStockCorrelation().size() > 0 && status.getPaidMention() == null && status.getOffer() == null) {
            // All correlated symbols go out in one request, joined with commas, so a correlation
            // of [A, B] is sent as "A,B".
            ApiManager.getHttpClient().getShortStocks(TextFormatter.join(status.getStockCorrelation(), ","), new HostBoundListener<List<ShortStock>>(this.activity) {
                public void onResponse(List<ShortStock> shortStocks) {
                    this.onStocksLoaded(shortStocks);
                }

                private void onStocksLoaded(List<ShortStock> shortStocks) {
                    // The raw cast requires the returned list to be an ArrayList; any other List
                    // implementation would throw ClassCastException here.
                    status.setRecommendStockItemBeans((ArrayList)shortStocks);
                    // The status is shown only after the stocks arrive. If this request fails, the
                    // error is only logged and this status is not passed to showStatus.
                    StatusDetailPresenter.this.view.showStatus(status);
                }

                public void onErrorResponse(SNBFClientException exception) {
                    LogManager.INSTANCE.error(exception);
                }
            });
        }
    }

    /**
     * Builds the status and news callbacks, subscribes the zip to them, and only then sends both
     * requests, so the merge can happen only after both have answered.
     */
    public void loadStatusAndNews(String referArg, String cladid, String newsId) {
        ObservableCallback<Status> statusCallback = new ObservableCallback<Status>(activity);
        ObservableCallback<StatusNews> newsCallback = new ObservableCallback<StatusNews>(activity);

        // zip pairs the first status with the first news item. If either source emits an error,
        // handleError runs and mergeStatusNews is never called.
        Observable.zip(statusCallback.observe(), newsCallback.observe(), (status, news) -> mergeStatusNews(status, news))
                    .subscribe(StatusDetailPresenter::ignoreError, this::handleError);

        ApiManager.getHttpClient().getStatus(statusId, true, referArg, cladid, statusCallback);
        ApiManager.getHttpClient().getStatusNews(newsId, statusId, newsCallback);

    }


    /**
     * Overwrites the status text with the news text and clears the picture sizes before showing
     * both, then starts the stock lookup. The null return only satisfies zip's function type, and
     * ignoreError receives it and discards it.
     */
    private Object mergeStatusNews(Status status, StatusNews news) {
        status.setText(news.getText());
        status.setPicSizes(new ArrayList<>());
        view.showNews(news, status);
        loadRecommendStocks(status);

        return null;
    }

    private static void ignoreError(Object object) {

    }

    /**
     * Every error shows a toast. Only errors that are not SNBFApiError also switch the view to its
     * loading state, which matches what loadStatus does after its retries run out.
     */
    private void handleError(Throwable throwable) {
        ToastUtils.showError(throwable);
        if (!(throwable instanceof SNBFApiError)) view.showLoading();
    }

    private static void ignoreValue(Object value) {

    }


    /**
     * Sends one tracking event holding the elapsed time, the status id and the given result. For
     * example, a load finishing 850 ms after construction reports duration "850".
     */
    private void reportStatusEvent(String result) {
        TrackEvent event = new TrackEvent(1700, 19);
        event.addProperty("duration", String.valueOf(System.currentTimeMillis() - this.startTime));
        event.addProperty("status_id", String.valueOf(this.statusId));
        event.addProperty("result", result);
        EventFacade.report(event);
    }

    public void loadRewards() {
        ApiManager.getHttpClient().getRewards(this.statusId, 21, 1, new HostBoundListener<PagedList<RewardCash>>(activity) {

            @Override
            public void onResponse(PagedList<RewardCash> rewards) {
                onRewardsLoaded(rewards);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            private void onRewardsLoaded(PagedList<RewardCash> rewards) {
                // A null page is skipped, so the view keeps whatever reward list it already shows.
                if (rewards != null) {
                    view.showRewardList(rewards.getList());
                }
            }
        });
    }

    public void loadOriginal(long id) {
        ApiManager.getHttpClient().getOriginal(id, new HostBoundListener<Original>(activity) {

            @Override
            public void onResponse(Original original) {
                onOriginalLoaded(original);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            private void onOriginalLoaded(Original original) {
                view.showOriginal(original);
            }
        });
    }

    public void loadFavoriteState() {
        ApiManager.getHttpClient().getFavoriteState(this.statusId, new HostBoundListener<Boolean>(activity) {

            @Override
            public void onResponse(Boolean isFavorite) {
                onFavoriteStateLoaded(isFavorite);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            private void onFavoriteStateLoaded(Boolean isFavorite) {
                // The second argument is true for this initial load and false for the update made
                // in setFavorite.
                view.setButtonStates(isFavorite, true);
            }
        });
    }

    /**
     * One listener serves both the add and the remove call. The view is updated from the requested
     * isFavorite value, not from the returned status.
     */
    public void setFavorite(final boolean isFavorite) {
        HostBoundListener<Status> listener = new HostBoundListener<Status>(activity) {

            @Override
            public void onResponse(Status status) {
                onFavoriteUpdated(status);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            private void onFavoriteUpdated(Status status) {
                view.setButtonStates(isFavorite, false);
                if (isFavorite) {
                    SNBNoticeManager.INSTANCE.showToast(activity, 3, activity.getString(R.string.aleady_favorited));
                } else {
                    SNBNoticeManager.INSTANCE.showToast(activity, 3, activity.getString(R.string.aleady_canceled));
                    Intent intent = new Intent();
                    intent.putExtra("delete_status_id", statusId);
                    activity.setResult(4, intent);
                }
            }
        };

        if (isFavorite) {
            ApiManager.getHttpClient().addFavorite(statusId, listener);
        } else {
            ApiManager.getHttpClient().removeFavorite(statusId, listener);
        }

    }

    /**
     * Sends like or unlike. On success the view's commentable flag is set to the opposite of
     * liked, and the response body is only logged.
     */
    public void setLiked(final boolean liked) {
        HostBoundListener<JsonObject> listener = new HostBoundListener<JsonObject>(activity) {

            @Override
            public void onResponse(JsonObject response) {
                onLikeUpdated(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            private void onLikeUpdated(JsonObject response) {
                LogManager.INSTANCE.debug("updateStatusLikeState response = " + response);
                view.setCommentable(!liked);
            }
        };

        if (liked) {
            ApiManager.getHttpClient().likeStatus(statusId, listener);
        } else {
            ApiManager.getHttpClient().unlikeStatus(statusId, listener);
        }
    }

    public void loadOffer() {
        // Fetches the whole status again through the four-argument getStatus overload with a null
        // refer argument, only to pass its offer to the view. That offer can be null, as the check
        // in loadRecommendStocks allows.
        ApiManager.getHttpClient().getStatus(this.statusId, true, null, new HostBoundListener<Status>(activity) {
            public void onResponse(Status status) {
                onOfferLoaded(status);
            }

            private void onOfferLoaded(Status status) {
                view.showOffer(status.getOffer());
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }
        });
    }

    /**
     * Follows or unfollows userId. Only a successful result updates the view and posts a
     * FollowUserEvent on the default EventBus; an unsuccessful result shows its message in a
     * dialog, and a request error shows an error dialog.
     */
    public void toggleReward(final boolean follow, final long userId) {
        HostBoundListener<RequestResult2> listener = new HostBoundListener<RequestResult2>(activity) {

            @Override
            public void onResponse(RequestResult2 requestResult) {
                onRewardToggled(requestResult);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                DialogHelper.showErrorDialog(exception, activity);
            }

            private void onRewardToggled(RequestResult2 requestResult) {
                if (requestResult.getSuccess()) {
                    view.setRepostable(follow);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new FollowUserEvent(follow, userId));
                } else {
                    DialogHelper.showMessageDialog(requestResult.getMessage(), activity);
                }
            }
        };

        if (follow) {
            ApiManager.getHttpClient().followUser(userId, listener);
        } else {
            ApiManager.getHttpClient().unfollowUser(userId, listener);
        }
    }

    /**
     * Follows the same flow as toggleReward but for a stock symbol and without an event post.
     * Following also passes 1 to followStock.
     */
    public void toggleStockFollow(final boolean follow, String symbol) {
        HostBoundListener<RequestResult2> listener = new HostBoundListener<RequestResult2>(activity) {

            @Override
            public void onResponse(RequestResult2 requestResult) {
                onStockToggled(requestResult);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                DialogHelper.showErrorDialog(exception, activity);
            }

            private void onStockToggled(RequestResult2 requestResult) {
                if (requestResult.getSuccess()) {
                    view.setRepostable(follow);
                } else {
                    DialogHelper.showMessageDialog(requestResult.getMessage(), activity);
                }
            }
        };

        if (follow) {
            ApiManager.getHttpClient().followStock(symbol, 1, listener);
        } else {
            ApiManager.getHttpClient().unfollowStock(symbol, listener);
        }
    }

    public void deleteStatus() {
        // Progress is shown before the request, and both the success and the error handler hide it
        // again.
        this.activity.showProgress();
        ApiManager.getHttpClient().deleteStatus(this.statusId, new HostBoundListener<RequestResult2>(activity) {

            @Override
            public void onResponse(RequestResult2 requestResult) {
                this.onDeleted(requestResult);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                activity.hideProgress();
                ToastUtils.showError(exception);
            }

            // On success the steps run in this order: post a sticky StatusEvent carrying only the
            // id, send a local broadcast, drop the cached status, then set result code 2 with the
            // id and finish. Because the event is sticky, subscribers that register later still
            // receive it.
            private void onDeleted(RequestResult2 requestResult) {
                activity.hideProgress();
                ToastUtils.showToast(R.string.delete_sccuess);

                Status s = new Status();
                s.setStatusId(statusId);
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new StatusEvent(s));

                Intent intendBroadcast = new Intent("com.sollenex.android.action.statusDelete");
                intendBroadcast.putExtra("delete_status_id", statusId);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intendBroadcast);

                StatusCache.getInstance().removeStatus(statusId);

                Intent intent = new Intent();
                intent.putExtra("delete_status_id", statusId);

                activity.setResult(2, intent);
                activity.finish();
            }
        });
    }

    public void setTop() {
        // Calls topStatus with 1 and the status id. Any response is treated as success here,
        // unlike cancelTop, which checks the success field.
        ApiManager.getHttpClient().topStatus(1, statusId, new HostBoundListener<JsonObject>(this.activity) {
            @Override
            public void onResponse(JsonObject res) {
                onTopUpdated(res);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception, true);
            }

            private void onTopUpdated(JsonObject res) {
                ToastUtils.showToast("置顶成功");
                StatusDetailPresenter.this.view.setLikeable(true);
            }
        });
    }

    public void cancelTop() {
        ApiManager.getHttpClient().cancelTopStatus(1, new HostBoundListener<JsonObject>(this.activity) {
            @Override
            public void onResponse(JsonObject res) {
                this.onTopCancelled(res);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception, true);
            }

            private void onTopCancelled(JsonObject res) {
                // The response must contain a success member, because Gson's get returns null for
                // a missing key. A JSON null or false value leaves the view unchanged.
                if (!res.get("success").isJsonNull() && res.get("success").getAsBoolean()) {
                    ToastUtils.showToast("取消置顶成功");
                    StatusDetailPresenter.this.view.setLikeable(false);
                }
            }
        });
    }

    public void loadStockFollow(String symbol) {
        ApiManager.getHttpClient().getStockFollowInfo(symbol, new HostBoundListener<StockFollowInfo>(this.activity) {
            @Override
            public void onResponse(StockFollowInfo response) {
                this.onStockFollowLoaded(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception, true);
            }

            private void onStockFollowLoaded(StockFollowInfo response) {
                // The view's forwardable flag follows the isFollowing field of the symbol's follow
                // info.
                StatusDetailPresenter.this.view.setForwardable(response.isFollowing);
            }
        });
    }

    public void refreshStatus(String refArg, String cladid) {
        ApiManager.getHttpClient().getStatus(this.statusId, true, refArg, cladid, new HostBoundListener<Status>(this.activity) {
            public void onResponse(Status status) {
                this.onRefreshed(status);
            }

            private void onRefreshed(Status status) {
            }

            public void onErrorResponse(SNBFClientException exception) {
            }
        });
    }

    /**
     * Zips the status and reward responses so that showRewards receives both at once, with the
     * reward list copied into a new ArrayList. The page's list must not be null, and an error from
     * either request is only toasted.
     */
    public void loadStatusAndRewards() {

        ObservableCallback<Status> statusCallback = new ObservableCallback<Status>(activity);
        ObservableCallback<PagedList<RewardCash>> rewardCallback = new ObservableCallback<PagedList<RewardCash>>(activity);

        Observable.zip(statusCallback.observe(), rewardCallback.observe(), new Func2<Status, PagedList<RewardCash>, Object>() {

            @Override
            public Object call(Status status, PagedList<RewardCash> rewardCashPagedList) {
                view.showRewards(status, new ArrayList<>(rewardCashPagedList.getList()));
                return null;
            }

        }).subscribe(StatusDetailPresenter::ignoreValue, ToastUtils::showError);

        ApiManager.getHttpClient().getStatus(statusId, true, null, statusCallback);
        ApiManager.getHttpClient().getRewards(statusId, 20, 1, rewardCallback);
    }

    @Override
    public void start() {

    }

    @Override
    public void destroy() {

    }
}
