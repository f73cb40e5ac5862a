/*
 * Shows the users who liked one status as a paged list. Pages of 10 are fetched by the HTTP
 * client, and each response is appended to `LikedUserAdapter`. Each response also decides whether
 * load-more stays enabled. A generation counter makes `resetAndLoad` discard answers to earlier
 * requests. Follow and unfollow taps come back from the adapter through `changeFollowState`. On
 * success that method updates the user, the user cache and a local broadcast.
 */
package com.sollenex.android.community.status.liked;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.CommentRewardHelper;
import com.sollenex.android.base.util.DialogHelper;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.android.common.widget.SNBRecyclerView;
import com.sollenex.android.commonui.view.SnowBallFooter;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.status.StatusNavigator;
import com.sollenex.android.community.status.comment.inner.SmoothScrollLayoutManager;
import com.sollenex.android.community.status.scrollbar.IScrollBar;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockmodule.stockdetail.view.SNBSmartRefreshLayout;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;

public class LikedFragment extends AppBaseFragment {
    private SnowBallFooter footer;
    private SNBSmartRefreshLayout refreshLayout;
    private SNBRecyclerView recyclerView;
    private LikedUserAdapter adapter;
    private SmoothScrollLayoutManager layoutManager;
    /**
     * The next page to request. It restarts at 1 in `resetAndLoad` and advances after each
     * accepted response. A page-1 response clears the adapter first.
     */
    private int page = 1;
    /**
     * Bumped by resetAndLoad; responses of requests sent before the bump are ignored.
     */
    private int loadGeneration;
    /**
     * Recomputed only when the response is a `PagedGroup`; otherwise the previous value is kept.
     */
    private boolean hasMore = true;
    private long statusId;

    /**
     * The id travels in the arguments bundle, so it is restored when the system recreates the
     * fragment.
     */
    public static LikedFragment newInstance(long statusId) {
        Bundle bundle = new Bundle();
        bundle.putLong("statusId", statusId);
        LikedFragment fragment = new LikedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            statusId = getArguments().getLong("statusId");
        }
        // Created once per fragment, not once per view. This is why `onViewCreated` rebinds it and
        // `onDestroyView` detaches it: a `RecyclerView` rejects a layout manager that is still
        // attached to another view.
        layoutManager = new SmoothScrollLayoutManager(getActivity()
                , DisplayUtils.dpToPx(getActivity(), 200.0F));
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports the tab view only when the tab becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            // 赞TAB浏览
            TrackEvent event = new TrackEvent(1700, 58);
            event.addProperty("status_id", String.valueOf(statusId));
            EventFacade.reportEvent(event);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_status_detail_liked, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        footer = (SnowBallFooter) view.findViewById(R.id.snow_ball_footer);
        refreshLayout = (SNBSmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.status_detail_rv);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setRecyclerView(recyclerView);
        adapter = new LikedUserAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        // Load-more reuses `loadData` with the current page. It does not bump the generation.
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) o -> onRefresh(o));
        // Every new view starts again from page 1.
        resetAndLoad();
    }

    @Override
    public void onDestroyView() {
        if (recyclerView != null) recyclerView.setLayoutManager(null);
        super.onDestroyView();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadData();
    }

    public void changeFollowState(boolean follow, User targetUser) {
        // Without an activity the request is not sent, because the listener is bound to that
        // activity.
        if (getActivity() == null) return;
        HostBoundListener listener = new HostBoundListener((AppBaseActivity) getActivity()) {

            @Override
            public void onResponse(Object data) {
                handleResult((RequestResult2) data);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                DialogHelper.showErrorDialog(e, LikedFragment.this.getActivity());
            }

            public void handleResult(RequestResult2 result) {
                if (result.getSuccess()) {
                    applyFollowChange(targetUser, follow);
                } else {
                    DialogHelper.showMessageDialog(
                            result.getMessage(), LikedFragment.this.getActivity());
                }
            }
        };
        if (follow) {
            //关注操作
            ApiManager.getInstance().getHttpClient().followUser(targetUser.getUserId(), listener);
        } else {
            //取消关注
            ApiManager.getInstance().getHttpClient().unfollowUser(targetUser.getUserId(), listener);
        }
    }


    /**
     * Changes the given User in place and saves it to the cache. It then broadcasts the change
     * locally so other screens can update, and redraws the list.
     */
    private void applyFollowChange(User user, boolean follow) {
        if (user == null || getActivity() == null) return;
        user.setFollowing(follow);
        UserCacheManager.getInstance().saveUser(user);
        Intent intent = new Intent("intent_action_follow_status_update");
        intent.putExtra("extra_user", user);
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(getActivity());
        instance.sendBroadcast(intent);
        // Only a successful follow clears the shared flag; an unfollow leaves it as is.
        if (follow && CommentRewardHelper.attentionFollowed) {
            CommentRewardHelper.attentionFollowed = false;
        }
        adapter.notifyDataSetChanged();
    }

    public void updateUser(User target) {
        // Before the view exists the adapter is null and the update is dropped.
        if (adapter != null) adapter.updateFollowing(target);
    }

    /**
     * Say a request sent under generation 3 is pending when this runs. The generation becomes 4,
     * and the old response then sees 3 != 4 and returns without touching the list.
     */
    public void resetAndLoad() {
        loadGeneration++;
        page = 1;
        loadData();
    }

    public void loadData() {
        // Captured now so the response can be checked against any reset made while it was in
        // flight.
        final int generation = loadGeneration;
        ApiManager.getHttpClient().getStatusLikedUsers(statusId, page, 10, true
                , new HostBoundListener(this) {
                    @Override
                    public void onResponse(Object data) {
                        handleResponse((ArrayList<User>) data);
                    }


                    public void handleResponse(ArrayList<User> data) {
                        if (generation != loadGeneration) return;
                        if (data != null) {
                            // The list is cleared on arrival rather than when the request is sent,
                            // so old rows stay visible until page 1 comes back.
                            if (page == 1) adapter.clear();
                            adapter.addUsers(data);
                            adapter.notifyDataSetChanged();
                        }
                        if (data instanceof PagedGroup) {
                            // Example: 20 rows against a total of 25 gives true; 25 rows against
                            // 25 gives false.
                            hasMore = adapter.getItemCount() < ((PagedGroup) data).getTotalCount();
                        }
                        refreshLayout.setEnableLoadMore(hasMore);
                        // Ends the load-more animation after 100 ms as a success, and marks it as
                        // having no more data when `hasMore` is false.
                        refreshLayout.finishLoadMore(100, true, !hasMore);
                        page++;
                        // The footer stays while more pages remain and disappears one second after
                        // the last page.
                        StatusNavigator.setVisibleOrHideLater(footer, hasMore);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        // Fails the load at once. Because `page` and `hasMore` are unchanged, the
                        // next load-more asks for the same page again.
                        refreshLayout.finishLoadMore(0, false, false);
                    }
                });
    }

    public void scrollToTop() {
        if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
    }

    public void stopScrolling() {
        if (recyclerView != null) recyclerView.stopScroll();
    }

    /**
     * Handed to the scroll bar so it can follow the list's scroll position.
     */
    public IScrollBar.IListScrollView getScrollLayoutManager() {
        return layoutManager;
    }
}
