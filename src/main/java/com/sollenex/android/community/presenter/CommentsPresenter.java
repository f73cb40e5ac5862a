/*
 * Loads a paged list of either statuses (mode 0) or comments (any other mode) into a
 * StatusCallback view, and also handles a reward count and a donation setting. loadPage sends one
 * request at a time, guarded by the loading flag, and keeps the server's next id as the cursor for
 * the following page; refresh restarts with no cursor. The handlers decide whether the view shows
 * or appends items, whether loading is shown and whether more pages exist, then publish 0 on a
 * shared message subject. Every HostBoundListener cast requires the view to be a CommentsFragment.
 */
package com.sollenex.android.community.presenter;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.MessageSubjects;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.model.parser.PagedIdList;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.fragment2.CommentsFragment;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.profile.StatusCallbacks;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;

import java.util.Locale;

public class CommentsPresenter implements StatusCallbacks.StatusBaseCallback {

    private StatusCallbacks.StatusCallback view;
    /**
     * 0 selects statuses; any other value selects comments.
     */
    private int listType = 0;
    /**
     * Sent with each page request; refresh sets it to 0 for a clean reload and 1 otherwise.
     */
    private int pageIndex = 0;
    private long lastStatusId = 0;
    /**
     * Cursor from the last response; 0 or less means there is no further page.
     */
    private long nextId = 0;

    /**
     * True from the moment a request is sent until its handler or error callback runs; loadPage
     * returns early while it is set, so overlapping calls are dropped.
     */
    boolean loading = false;

    public CommentsPresenter(StatusCallbacks.StatusCallback view, int mode) {
        this.listType = mode;
        this.view = view;
    }

    @Override
    public void start() {
        // Loads the first page from scratch and, independently, the reward count.
        refresh(true);
        loadRewardCount();
    }

    public void loadRewardCount() {
       ApiManager.getInstance();
       ApiManager.getHttpClient().fetchRewardCount(new HostBoundListener<Integer>((CommentsFragment) view) {

           @Override
           public void onResponse(Integer response) {
                // Unboxes the count before passing it to the view.
                handleCount((int)response);
           }

           @Override
           public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
           }

           void handleCount(int count){
               ((StatusCallbacks.StatusCallback)view).showRewardCount(count);
           }
       });
    }

    public void donate(double amount){
        // One key-value pair: the donation key from string resources and the amount times 100 as a
        // whole number, e.g. 12.5 becomes "1250".
        String[] keys = new String[]{
                ResourceUtil.getString(R.string.server_key_donate_amount)
        };
        String[] values = new String[]{
                String.format(Locale.CHINA,"%.0f",amount * 100)
        };
        ApiManager.getInstance();
        ApiManager.getHttpClient().updateSettings(keys,values,new HostBoundListener<RequestResult2>((CommentsFragment) view) {
            @Override
            public void onResponse(RequestResult2 response) {
                handleDonateResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            void handleDonateResult(RequestResult2 result){
                // Only a reported success updates the view, with amount times 100 as a double; an
                // unsuccessful result shows nothing.
                if(result.getSuccess()){
                   ((StatusCallbacks.StatusCallback)view).showRewardAmount(amount * 100);
                }
            }
        });
    }



    public void loadPage(final boolean loadMore) {

        if (loading) return;

        // Local cursor: 0 for a first page, otherwise the stored nextId.
        long nextId = 0;

        // Loading more needs a positive cursor; without one the call returns and nothing is
        // requested.
        if (loadMore) {
            if (this.nextId > 0) {
                nextId = this.nextId;
            }else{
                return;
            }
        }
        if (listType == 0){
            ApiManager.getInstance();
            // Requests 20 items from the chosen cursor; the 0 argument is fixed.
            ApiManager.getHttpClient().fetchStatusPage(pageIndex, 0, nextId, 20, new HostBoundListener<PagedIdList<Status>>((CommentsFragment) view) {
                @Override
                public void onResponse(PagedIdList<Status> response) {
                    onStatusPage(response);
                }
                @Override
                public void onErrorResponse(SNBFClientException error) {
                    // Clearing the flag lets the next call try again; the view's list is left as
                    // it was.
                    ToastUtils.showError(error);
                    loading = false;
                }
                void onStatusPage(PagedIdList<Status> statusPage){
                    handleStatusList(statusPage, loadMore);
                }
            });
        }else{
            ApiManager.getInstance();
            ApiManager.getHttpClient().fetchCommentPage(pageIndex, 0, nextId, 20, new HostBoundListener<PagedIdList<Comment>>((CommentsFragment) view) {
                @Override
                public void onResponse(PagedIdList<Comment> response) {
                    onCommentPage(response);
                }
                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ToastUtils.showError(error);
                    loading = false;
                }
                void onCommentPage(PagedIdList<Comment> commentPage){
                    handleCommentList(commentPage, loadMore);
                }
            });
        }
        // Set after the request is sent; the success handler clears it again.
        loading = true;
    }

    private void handleStatusList(PagedIdList<Status> response, boolean loadMore) {

        loading = false;

        // An empty status page, first or appended, sets loading on the view and returns without
        // touching nextId or hasMore.
        if (response.getList().size() == 0) {
            view.setLoading(true);
            return;
        }
        view.setLoading(false);

        if (loadMore) {
            view.appendStatuses(response.getList());
            nextId = response.getNextId();
        } else {
            view.showStatuses(response.getList());
            nextId = response.getNextId();
            // The empty case returned above, so get(0) has an element; a fresh page records its
            // first item's status id.
            lastStatusId = response.getList().get(0).getStatusId();
        }

        // A next id of 0 or less ends paging, e.g. nextId 0 sets hasMore false and a later
        // loadPage(true) returns at once.
        if (response.getNextId() <= 0) {
            view.setHasMore(false);
        } else {
            view.setHasMore(true);
        }

        MessageSubjects.noticeCountSubject.onNext(0);
    }
    private void handleCommentList(PagedIdList<Comment> response, boolean loadMore) {

        loading = false;

        // Unlike statuses, an empty comment page only stops early on a fresh load; an empty
        // appended page is still appended and its nextId stored.
        if (response.getList().size() == 0 && !loadMore) {
            view.setLoading(true);
            return;
        }
        view.setLoading(false);

        if (loadMore) {
            view.appendComments(response.getList());
            nextId = response.getNextId();
        } else {
            view.showComments(response.getList());
            nextId = response.getNextId();
            // Reached only with a non-empty list, so get(0) has an element.
            lastStatusId = response.getList().get(0).getStatusId();
        }

        if (response.getNextId() <= 0) {
            view.setHasMore(false);
        } else {
            view.setHasMore(true);
        }
        // Comments publish on followCountSubject, statuses on noticeCountSubject.
        MessageSubjects.followCountSubject.onNext(0);
    }

    public void refresh(boolean clean) {
        // Only pageIndex differs between the two modes; both load the first page with no cursor,
        // and a load already in progress turns this into a no-op.
        if (clean) {
            pageIndex = 0;
        } else {
            pageIndex = 1;
        }
        loadPage(false);
    }

    @Override
    public void destroy() {

    }
}
