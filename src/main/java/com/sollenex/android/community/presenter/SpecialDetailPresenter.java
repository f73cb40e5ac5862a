/*
 * Drives a special topic detail screen. start fetches the topic info, which in turn loads share
 * content and the first status page, and feeds the stock, user, cube and status sections to the
 * view. Later status pages come through loadNextPage, which uses page, maxPage and hasMore to keep
 * at most one page request in flight and to stop after the last page. The click handlers follow or
 * unfollow a cube, stock or user, report a tracking event, and update the view from the response.
 * Every listener casts the view to SpecialDetailActivity, so the view must be that activity.
 */
package com.sollenex.android.community.presenter;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.CubeHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.model.ShareContent;
import com.sollenex.android.community.SpecialDetailActivity;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.profile.CommunityCallbacks;
import com.sollenex.android.cube.adapter.CubeCardAdapter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.RecommendCube;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.JsonFieldReader;

import java.util.ArrayList;

import rx.Subscriber;

public class SpecialDetailPresenter implements CommunityCallbacks.CommunityBaseCallback {

    private ApiClient api;
    private CommunityCallbacks.CommunityCallback view;

    /**
     * Next status page to request; it starts at 1 and is incremented after each successful page.
     */
    private int page = 1;
    /**
     * Cleared while a page request is in flight and set again when it finishes, so it gates
     * overlapping calls rather than saying more data exists.
     */
    private boolean hasMore = true;

    private long specialId;
    private boolean firstLoad = true;
    /**
     * Count of sections seen in topic responses. It is only ever incremented, so repeated topic
     * loads add to it.
     */
    private int nonEmptySections = 0;

    /**
     * -1 until the first page reports its max page. A value of 0 stops paging without touching the
     * view.
     */
    private int maxPage = -1;

    public SpecialDetailPresenter(long specialId, @NonNull CommunityCallbacks.CommunityCallback view) {
        this.view = view;
        this.specialId = specialId;
        this.api =  ApiManager.getInstance().getHttpClient();
    }

    public void loadTopicInfo() {

        api.fetchSpecial(specialId, new HostBoundListener((SpecialDetailActivity) view) {
            @Override
            public void onResponse(Object baseData) {
                handleInfoResponse((JsonObject) baseData);
            }

            void handleInfoResponse(JsonObject baseData) {

                view.setRefreshing(false);

                // Share content and the first status page are requested only when the response
                // carries info; dispatchSections runs either way.
                if (!JsonFieldReader.isAbsent(baseData, "info")) {
                    JsonObject infoPart = baseData.get("info").getAsJsonObject();
                    final TopicInfo special = GsonHolder.GsonProvider.get().fromJson(infoPart, TopicInfo.class);
                    loadShareContent(special);
                    loadNextPage();
                    view.onTopicClick(special);
                    view.onLoadStart();
                }

                dispatchSections(baseData);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                view.setRefreshing(false);
                ToastUtils.showError(error, true);
            }
        });
    }

    /**
     * True once at least two sections were counted, for example stocks plus a non-empty statuses
     * list.
     */
    public boolean hasContent() {
        return nonEmptySections > 1;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    /**
     * Counts the sections first, then renders them, because the final check that calls onRetry
     * needs the complete count.
     */
    private void dispatchSections(@NonNull JsonObject baseData) {

        // stocks, users and cubes each count when isAbsent reports them present, and only these
        // three clear firstLoad. statuses count only when their items array has at least one
        // entry.
        if (!JsonFieldReader.isAbsent(baseData, "stocks")) {
            nonEmptySections++;
            firstLoad = false;
        }

        if (!JsonFieldReader.isAbsent(baseData, "users")) {
            nonEmptySections++;
            firstLoad = false;
        }

        if (!JsonFieldReader.isAbsent(baseData, "cubes")) {
            nonEmptySections++;
            firstLoad = false;
        }

        if (!JsonFieldReader.isAbsent(baseData, "statuses")) {
            JsonObject statusPart = baseData.get("statuses").getAsJsonObject();
            if (!JsonFieldReader.isAbsent(statusPart, "items")) {
                int items = statusPart.get("items").getAsJsonArray().size();
                if (items > 0) {
                    nonEmptySections++;
                }
            }
        }

        if (!JsonFieldReader.isAbsent(baseData, "stocks")) {
            final JsonElement stockPart = baseData.get("stocks");
            final ArrayList<RecommendStock> recommendStocks = GsonHolder.GsonProvider.get().fromJson(stockPart, new TypeToken<ArrayList<RecommendStock>>(){}.getType());
            view.showStocks(recommendStocks);
        }

        if (!JsonFieldReader.isAbsent(baseData, "users")) {
            final JsonElement userPart = baseData.get("users");
            final ArrayList<User> users = GsonHolder.GsonProvider.get().fromJson(userPart, new TypeToken<ArrayList<User>>(){}.getType());
            view.showUsers(users);
        }

        if (!JsonFieldReader.isAbsent(baseData, "cubes")) {
            final JsonElement cubePart = baseData.get("cubes");
            final ArrayList<RecommendCube> recommendCubeList = GsonHolder.GsonProvider.get().fromJson(cubePart, new TypeToken<ArrayList<RecommendCube>>(){}.getType());
            ArrayList<Cube> allCubeList = new ArrayList<>();
            // Each RecommendCube is unwrapped to its Cube, which receives the owner, the follow
            // state from isHasExist and the recommendation reason before display.
            for (final RecommendCube recommendCube : recommendCubeList) {
                final Cube cube = recommendCube.getCube();
                cube.setOwner(recommendCube.getOwner());
                cube.setFollowing(recommendCube.isHasExist());
                cube.setRecommendReason(recommendCube.getRecommendReason());
                allCubeList.add(cube);
            }
            view.showCubes(allCubeList);
        }

        // onRetry fires only for a non-empty statuses list once at least two sections were
        // counted. Example: users present and three status items give a count of 2.
        if (!JsonFieldReader.isAbsent(baseData, "statuses") && nonEmptySections > 1) {
            JsonObject statusPart = baseData.get("statuses").getAsJsonObject();
            if (!JsonFieldReader.isAbsent(statusPart, "items")) {
                int items = statusPart.get("items").getAsJsonArray().size();
                if (items > 0) {
                    view.onRetry();
                }
            }
        }
    }

    /**
     * Requests share content with the arguments 6 and 0 plus the topic id and title. Non-null
     * content goes to onKeywordClick, and errors are ignored.
     */
    public void loadShareContent(TopicInfo topicInfo) {
        api.fetchShareContent(6, 0L, topicInfo.getTopicId(), topicInfo.getTopicTitle(), new HostBoundListener((SpecialDetailActivity) view) {
            @Override
            public void onResponse(Object shareContent) {
                handleShareContent((ShareContent) shareContent);
            }

            void handleShareContent(ShareContent shareContent) {
                if (shareContent != null) {
                    view.onKeywordClick(shareContent.getContent());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }

    /**
     * Example: with maxPage 3, loading page 3 calls onLoadEnd and moves page to 4. The next call
     * sees 4 > 3, calls setEmpty(false) and returns.
     */
    public void loadNextPage() {

        if (maxPage == 0) {
            return;
        }

        if (maxPage != -1 && page > maxPage) {
            view.setEmpty(false);
            return;
        }

        // hasMore is cleared before the request, so calls that arrive meanwhile do nothing until
        // the callback restores it on success or error.
        if (hasMore) {
            hasMore = false;
            view.setEmpty(true);
            api.fetchSpecialStatuses(specialId, page, 10, new HostBoundListener((SpecialDetailActivity) view) {

                @Override
                public void onResponse(Object baseData) {
                    handlePage((PagedList<Status>) baseData);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error);
                    view.setEmpty(false);

                    // Here page is compared with maxPage directly. While maxPage is still -1, it
                    // never equals page, so onLoadEnd is not called.
                    if (page == maxPage) {
                        view.onLoadEnd();
                    }

                    // Restored so the same page can be requested again, since page was not
                    // advanced.
                    hasMore = true;
                }

                void handlePage(PagedList<Status> statuses) {
                    view.showStatuses(statuses.getList());

                    // maxPage is stored before the comparison so that later calls stop at the
                    // limit.
                    maxPage = statuses.getMaxPage();

                    if (page == statuses.getMaxPage()) {
                        view.onLoadEnd();
                    }

                    page++;
                    hasMore = true;
                }
            });
        }
    }

    /**
     * Each follow callback forwards the returned cube and the holder to the view. The tracking
     * event below is reported right away, before the follow result arrives.
     */
    public void onCubeClick(final Cube cube, final CubeCardAdapter.CubeViewHolder holder) {

        CubeHelper.followCubeWithShare(
                cube,
                (SpecialDetailActivity) view,
                new CubeHelper.CubeFollowListener() {
                    @Override
                    public void onFollowStart(Cube responseCube) {
                        view.onCubeClick(responseCube, holder);
                    }

                    @Override
                    public void onFollowSuccess(Cube responseCube) {
                        view.onCubeClick(responseCube, holder);
                    }

                    @Override
                    public void onFollowFailure(Cube responseCube) {
                        view.onCubeClick(responseCube, holder);
                    }
                },
                false
        );

        TrackEvent event = new TrackEvent(2001, 4);
        event.addProperty("special_id", String.valueOf(specialId));
        event.addProperty("symbol", cube.getSymbol());
        EventFacade.report(event);
    }

    public void onStockClick(final RecommendStock stock, final View stockView) {
        HostBoundListener listener = new HostBoundListener((SpecialDetailActivity) view) {
            @Override
            public void onResponse(Object response) {
                handleResult((RequestResult2) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            void handleResult(RequestResult2 result) {
                // The followed-list broadcast goes out whenever a result arrives, whether or not
                // it reports success.
                final Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                intent.putExtra("extra_portfolio_category", 1);
                LocalBroadcastManager.getInstance((SpecialDetailActivity) view).sendBroadcast(intent);
                // On success the local flag is flipped to match the server and the view is told;
                // otherwise only a failure toast is shown.
                if (result.getSuccess()) {
                    stock.setHasExist(!stock.isHasExist());
                    view.onStockClick(stock, stockView);
                } else {
                    ToastUtils.showToast(((SpecialDetailActivity) view).getString(R.string.operation_failed));
                }
            }
        };

        // The current flag chooses the call: a followed stock is unfollowed, otherwise it is
        // followed with the argument 1.
        if (stock.isHasExist()) {
            api.unfollowStock(stock.getSymbol(), listener);
        } else {
            api.followStock(stock.getSymbol(), 1, listener);
        }

        TrackEvent event = new TrackEvent(2001, 5);
        event.addProperty("special_id", String.valueOf(specialId));
        event.addProperty("symbol", stock.getSymbol());
        EventFacade.report(event);
    }

    /**
     * Toggles following of the user through an observable callback bound to the activity and
     * reports the tracking event immediately.
     */
    public void onUserClick(final User user, final View userView) {

        final ObservableCallback<RequestResult2> callback = new ObservableCallback<>((SpecialDetailActivity) view);

        if (user.isFollowing()) {
            api.unfollowUser(user.getUserId(), callback);
        } else {
            api.followUser(user.getUserId(), callback);
        }

        callback.observeActivity((SpecialDetailActivity) view)
                .subscribe(new Subscriber<RequestResult2>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext, so isFollowing already reflects a successful toggle.
                        // A mutual follow then sends the friends update through the activity's
                        // sendBroadcast rather than LocalBroadcastManager.
                        UserCacheManager.getInstance().updateUser(user);

                        if (user.isFollowing() && user.isFollowMe()) {
                            ((SpecialDetailActivity) view).sendBroadcast(new Intent("intent_action_update_friends"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showError(e);
                    }

                    @Override
                    public void onNext(RequestResult2 requestResult) {
                        // The flag is flipped only when the server reports success.
                        if (requestResult.getSuccess()) {
                            user.setFollowing(!user.isFollowing());
                            view.onUserClick(user, userView);
                        }
                    }
                });

        TrackEvent event = new TrackEvent(2001, 3);
        event.addProperty("special_id", String.valueOf(specialId));
        event.addProperty("user_id", String.valueOf(user.getUserId()));
        EventFacade.report(event);
    }

    /**
     * Only triggers the topic load; the status pages follow from its response.
     */
    @Override
    public void start() {
        loadTopicInfo();
    }

    @Override
    public void destroy() {

    }

}
