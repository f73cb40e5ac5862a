/*
 * Loads the topic list screen in two stages: start fetches the featured topics, and only when that
 * list arrives does it load the first page of topic infos. Later pages come from loadTopics(true).
 * page and maxPage hold the paging state across calls, and a call that is not load-more resets
 * them. The view must also be a TopicFeaturedListActivity, because each listener is bound to it
 * through a cast.
 */
package com.sollenex.android.community.presenter;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.community.TopicFeaturedListActivity;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.profile.TopicCallbacks;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;

public class TopicFeaturedPresenter implements TopicCallbacks.TopicBaseCallback {
    private TopicCallbacks.TopicCallback view;
    private ApiClient client;

    private int page = 1;
    /**
     * A value of 0 means the page count is still unknown, so loadTopics skips its limit check
     * until the first page response arrives.
     */
    private int maxPage = 0;

    public TopicFeaturedPresenter(TopicCallbacks.TopicCallback callback) {
        this.view = callback;
        ApiManager.getInstance();
        this.client = ApiManager.getHttpClient();
    }

    @Override
    public void start() {
        loadFeaturedTopics();
    }

    @Override
    public void destroy() {

    }

    public void loadFeaturedTopics() {
        client.getTopics(0, 0, new HostBoundListener<ArrayList<Topic>>((TopicFeaturedListActivity)view) {
            @Override
            public void onResponse(ArrayList<Topic> topics) {
                this.onTopicsLoaded(topics);
            }

            private void onTopicsLoaded(ArrayList<Topic> topics) {
                if (topics != null) {
                    view.onEmpty();
                    view.showTopics(topics);
                    // Topic infos are requested only after the featured topics succeed. A null
                    // list stops the chain and leaves the view untouched.
                    loadTopics(false);
                }
            }


            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception, true);
                view.onEmpty();
                view.setHasMore(false);
            }
        });
    }

    public void loadTopics(final boolean isLoadMore) {
        if (!isLoadMore) {
            page = 1;
            maxPage = 0;
        }

        // With a known page count, a request past the last page stops refreshing and returns
        // without any network call.
        if (maxPage != 0) {
            if (this.page > maxPage) {
                //没有更多了
                view.setRefreshing(false);
                return;
            }
        }

        client.getTopicInfos(page, 10, null, new HostBoundListener<PagedList<TopicInfo>>((TopicFeaturedListActivity)view) {
            @Override
            public void onResponse(PagedList<TopicInfo> topics) {
                this.onPageLoaded(topics);
            }

            private void onPageLoaded(PagedList<TopicInfo> topics) {
                // The next page is the returned page plus one. For example, page 3 of 3 sets page
                // to 4, so the next load-more returns early.
                page = topics.getPage() + 1;
                maxPage = topics.getMaxPage();

                view.showTopicInfos(isLoadMore, new ArrayList<>(topics.getList()));
                if (page > maxPage) {
                    view.setRefreshing(false);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtils.showError(exception, true);
                view.setRefreshing(false);
            }
        });
    }
}
