/*
 * Loads one original column's header and its paged timeline into an OriginalColumnActivity.
 * onRefresh fetches the original, stores its user, requests share text and then loads the first
 * timeline page through setFollowed(true); onError refetches the original only to update the
 * follow state. setFollowed pages through the timeline with page, maxPage and canLoad, allowing
 * one request at a time and stopping once page passes the last page the server reported. user
 * stays null until onRefresh has received an original with a user, and setMuted relies on it.
 */
package com.sollenex.android.community.presenter;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.model.ShareContent;
import com.sollenex.android.community.OriginalColumnActivity;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.profile.ToggleCallbacks;
import com.sollenex.android.foundation.http.SNBFClientException;

public class OriginalPresenter implements ToggleCallbacks.ToggleCallback {

    private OriginalColumnActivity activity;
    private long originalId;

    /**
     * Next page to request, starting at 1.
     */
    private int page = 1;
    /**
     * -1 means no page has loaded since the last reset; otherwise the server's last page number.
     */
    private int maxPage = -1;
    /**
     * False while a timeline request is in flight, so repeated calls do nothing.
     */
    private boolean canLoad = true;

    private User user;

    public OriginalPresenter(OriginalColumnActivity activity, long orignalId) {
        this.activity = activity;
        this.originalId = orignalId;
    }

    @Override
    public void onRefresh() {
        ApiManager.getInstance();
        ApiManager.getHttpClient().getOriginal(originalId, new HostBoundListener<Original>(activity) {

            @Override
            public void onResponse(Original response) {
                handleOriginal(response);
            }

            private void handleOriginal(Original original) {
                // An original without a user leaves the screen unbound and loads no timeline.
                if (original.getUser() != null) {
                    user = original.getUser();

                    loadShareContent(user);

                    activity.bindHeader(original);
                    activity.initAdapter(user);
                    // Starts the timeline from page 1.
                    setFollowed(true);
                }
            }

            @Override
            public void onErrorResponse(final SNBFClientException error) {
                ToastUtils.showErrorMessage(error, true);
            }
        });
    }

    @Override
    public void onError() {
        ApiManager.getHttpClient().getOriginal(originalId, new HostBoundListener<Original>(activity) {

            @Override
            public void onResponse(Original response) {
                handleFollowState(response);
            }

            private void handleFollowState(Original original) {
                if (original.getUser() != null) {
                    // Only the follow state is refreshed; the header and timeline are left as they
                    // are.
                    activity.updateFollowState(original.getUser().isFollowing());
                }
            }

            @Override
            public void onErrorResponse(final SNBFClientException error) {
                ToastUtils.showErrorMessage(error, true);
            }
        });
    }


    public void loadShareContent(User user) {

        ApiManager.getInstance();
        // Sends fixed arguments 12 and 0L with the user's id and screen name; failures are ignored
        // and the share text stays unset.
        ApiManager.getHttpClient().fetchShareContent(12, 0L, user.getUserId(), user.getScreenName(), new HostBoundListener<ShareContent>(activity) {
            @Override
            public void onResponse(ShareContent response) {
                handleShareContent(response);
            }

            private void handleShareContent(ShareContent shareContent) {

                if (shareContent != null) {
                    activity.setShareText(shareContent.getContent());
                }
            }

            @Override
            public void onErrorResponse(final SNBFClientException error) {
            }
        });
    }


    @Override
    public void setFollowed(final boolean beginLoad) {

        // A fresh load resets paging before the checks below.
        if (beginLoad) {
            maxPage = -1;
            page = 1;
        }

        // A maxPage of 0 stops paging without changing the loading indicator.
        if (maxPage == 0) {
            return;
        }

        // Example: with maxPage 3, page 4 is past the end, so the indicator is hidden and nothing
        // is requested.
        if (maxPage != -1 && page > maxPage) {
            activity.setLoadingVisible(false);
            return;
        }

        if (!canLoad) return;

        canLoad = false;

        activity.setLoadingVisible(true);

        ApiManager.getInstance();
        ApiManager.getHttpClient().fetchOriginalTimeline(originalId, page, 20, new HostBoundListener<PagedList<PublicTimelineStatus>>(activity) {

            @Override
            public void onResponse(PagedList<PublicTimelineStatus> response) {
                handleStatusPage(response);
            }

            @Override
            public void onErrorResponse(final SNBFClientException error) {
                ToastUtils.showError(error);
                activity.setLoadingVisible(false);
                // page stays unchanged on failure, so the next call retries the same page once
                // canLoad is released.
                if (page == maxPage) {
                    activity.removeLoadMoreView();
                }
                canLoad = true;

            }

            private void handleStatusPage(PagedList<PublicTimelineStatus> response) {
                activity.appendStatuses(response.getList(), beginLoad);
                // The cursor comes from the response, then advances: response page 3 of maxPage 3
                // removes the load-more view and leaves page at 4.
                page = response.getPage();
                maxPage = response.getMaxPage();

                if (page == response.getMaxPage()) {
                    activity.removeLoadMoreView();
                }

                page++;
                canLoad = true;
            }
        });
    }


    @Override
    public void setMuted(final boolean beginLoad) {
        // Requires user to have been set by a completed onRefresh; the flag is written to that
        // stored object.
        user.setFollowing(beginLoad);
    }


    @Override
    public void start() {
        // start loads only the header; the timeline follows once the original arrives.
        onRefresh();
    }


    @Override
    public void destroy() {

    }
}
