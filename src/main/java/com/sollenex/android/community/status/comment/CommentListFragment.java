/*
 * Shows the comment list of one status inside a status detail screen and keeps it in step with a
 * presenter that loads, sorts and pages the comments. The arguments from newInstance are read in
 * onCreate, which also builds the presenter and layout manager and registers for bus events that
 * are unregistered in onDestroy. onViewCreated wires the adapter, refresh layout and scroll
 * listener, then starts loading. The presenter calls back into onCommentsLoaded, setComments and
 * the other public methods, and the first non-empty load posts a delayed jump to a target comment.
 * Visibility, pause time and new comments are reported as tracking events.
 */
package com.sollenex.android.community.status.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.sollenex.android.R;
import com.sollenex.android.base.StatusReporter;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.common.ad.AdEngine;
import com.sollenex.android.common.widget.SNBRecyclerView;
import com.sollenex.android.commonui.view.SnowBallFooter;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.presenter.CommentListPresenter;
import com.sollenex.android.community.profile.StatusActionCallbacks.StatusActionCallback;
import com.sollenex.android.community.status.StatusNavigator;
import com.sollenex.android.community.status.comment.inner.CommentScrollListener;
import com.sollenex.android.community.status.comment.inner.SmoothScrollLayoutManager;
import com.sollenex.android.community.status.comment.listener.CommentActions;
import com.sollenex.android.community.status.scrollbar.IScrollBar;
import com.sollenex.android.community.timeline.event.CommentPositionEvent;
import com.sollenex.android.community.event.CommentEditSuccess;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockmodule.stockdetail.view.SNBSmartRefreshLayout;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentListFragment extends AppBaseFragment {
    private SNBRecyclerView recyclerView;
    private CommentAdapter adapter;
    private CommentListPresenter presenter;
    private Status status;
    /**
     * When true, openTargetComment only collapses the header and ignores commentId.
     */
    private boolean positionToComment;
    /**
     * Id of the comment to jump to; only values above 0 trigger a scroll in openTargetComment.
     */
    private long commentId;
    private CommentScrollListener scrollListener;
    private StatusActionCallback activityHost;
    private SnowBallFooter footer;
    private SmoothScrollLayoutManager layoutManager;
    private SNBSmartRefreshLayout refreshLayout;
    /**
     * Kept as a field so that onDestroy can remove the same instance that onCommentsLoaded posted.
     */
    private Runnable scrollRunnable = () -> openTargetComment();

    /**
     * Holds !hasNext from the last onCommentsLoaded; addComment and setSortTypeTitle read it.
     */
    private boolean noMoreData = false;

    /**
     * Cleared only after a non-empty load, because an empty load returns early and the delayed
     * scroll has not been posted yet.
     */
    private boolean firstLoad = true;


    public CommentListFragment() {
    }

    /**
     * Runs on the main thread and ignores a null event; the ad engine state picks between an
     * impression call with the donate count and a status id report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdCommentShowEvent(CommentPositionEvent commentPositionEvent) {
        if (commentPositionEvent == null) {
            return;
        }
        Comment comment = commentPositionEvent.getComment();
        if (AdEngine.INSTANCE.isAdEnabled()) {
            AdEngine.INSTANCE.trackAdImpression(1, 3, 6, comment.getDonateCount());
        } else {
            StatusReporter.getInstance().reportStatusId(comment.getStatusId());
        }
    }

    /**
     * The keys written here must match the ones onCreate reads back.
     */
    public static CommentListFragment newInstance(Status status, boolean positionToComment, long commentId) {
        Bundle args = new Bundle();
        args.putParcelable("status", status);
        args.putBoolean("positionToComment", positionToComment);
        args.putLong("commentId", commentId);
        CommentListFragment fragment = new CommentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, status stays null and the flags keep their defaults of false and 0.
        if (getArguments() != null) {
            status = getArguments().getParcelable("status");
            positionToComment = getArguments().getBoolean("positionToComment");
            commentId = getArguments().getLong("commentId");
        }
        // These casts require the host activity to be an AppBaseActivity and a
        // StatusActionCallback, or a ClassCastException is thrown.
        presenter = new CommentListPresenter(
                (AppBaseActivity) getActivity(), this, status);
        activityHost = (StatusActionCallback) getActivity();
        // Built before any view exists, so getScrollOffsetProvider can return it even before
        // onViewCreated.
        layoutManager = new SmoothScrollLayoutManager(getActivity(), DisplayUtils.dpToPx(getActivity(), 200.0F));
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_status_detail_comment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views and adapter must exist before loading starts, because presenter callbacks
        // write into the adapter and the refresh layout.
        initViews();
        loadInitialData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEditSuccess(CommentEditSuccess editSuccess) {
        Comment comment = editSuccess.getComment();
        adapter.updateComment(comment);
    }

    private void initViews() {
        recyclerView = (SNBRecyclerView) findViewInLayout(R.id.status_detail_rv);
        refreshLayout = (SNBSmartRefreshLayout) findViewInLayout(R.id.refresh_layout);
        this.footer = (SnowBallFooter) findViewInLayout(R.id.snow_ball_footer);
        // A pull-to-refresh goes to the presenter through loadComments(true); the initial and
        // reload paths pass false.
        refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) layout -> {
            onRefreshRequested(layout);
        });
        adapter = new CommentAdapter(getActivity(), recyclerView, status);
        adapter.setSelectionListener(headerCallback);
        boolean isMySelf = AccountSession.getInstance().getTokenTime() == status.getUser().getUserId();
        // The adapter starts expanded only when the status has an offer that is not done and
        // isMySelf is true.
        if (status.getOffer() != null && !status.getOffer().isDone() && isMySelf) {
            adapter.setExpanded(true);
        }
        adapter.setClickListener(view -> onRefreshClick(view));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // The custom layout manager is given the RecyclerView it was just attached to.
        layoutManager.setRecyclerView(recyclerView);
        // The same listener is used later for highlighting a target comment and for header
        // progress on empty results.
        scrollListener = new CommentScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener);

        // Answers already carried in the status are shown at once, before any network load.
        if (status.getAnswers() != null) {
            setComments(status.getAnswers());
        }

        // Hidden until onCommentsLoaded shows or hides it from hasNext.
        footer.setVisibility(View.INVISIBLE);
    }

    private void onRefreshRequested(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        presenter.loadComments(true);
    }

    /**
     * Ends any running refresh, has the presenter trim its list, then fetches again with both
     * flags set.
     */
    private void onRefreshClick(View view) {
        refreshLayout.finishRefresh();
        presenter.trimComments();
        presenter.fetchComments(true, true);
    }

    /**
     * Set in onResume and read in onPause, so the reported stay time is in milliseconds.
     */
    private long listResumeTime = 0;

    @Override
    public void onResume() {
        super.onResume();
        listResumeTime = System.currentTimeMillis();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Sort types 1, 2 and 3 each map to a label; any other value sends an empty option_name.
        if (isVisibleToUser) {
            String optionName = "";
            if (getSortType() == 1) {
                optionName = "按最新";
            } else if (getSortType() == 2) {
                optionName = "按赞";
            } else if (getSortType() == 3) {
                optionName = "按最早";
            }
            TrackEvent event = new TrackEvent(1700, 56);
            event.addProperty("option_name", optionName);
            if (status != null) {
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
            }
            EventFacade.reportEvent(event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // For example, a resume at 10000 ms and a pause at 25000 ms reports a time of "15000".
        long stay = System.currentTimeMillis() - listResumeTime;
        TrackEvent event = new TrackEvent(1700, 59);
        if (status != null) {
            event.addProperty("status_id", String.valueOf(status.getStatusId()));
        }
        event.addProperty("time", String.valueOf(stay));
        EventFacade.reportEvent(event);
    }

    private void loadInitialData() {
        // Top comments are requested only when the status has an offer; the main list is always
        // loaded.
        if (status.getOffer() != null) {
            presenter.loadTopComments();
        }
        presenter.loadComments(false);
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public int getSortTitleRes() {
        // Falls back to 2 when nothing is stored; unknown values go to the default branch and get
        // the same title as 2.
        int sortType = SnowballPrefs.getMainPageCommentSort(getActivity(), 2);
        switch (sortType) {
            case 1:
                return R.string.comment_sort_reverse;
            case 3:
                return R.string.comment_sort_order;
            default:
            case 2:
                return R.string.comment_wonderful;
        }
    }

    public void addComment(Comment comment) {
        if (comment != null) {
            if (status.getPaidMention() != null && adapter != null && adapter.getAllCommentCount() == 0) {
                // hack：全部为0时，创建第一条时，需要整体刷新
                presenter.loadComments(false);
            } else if (comment.getReplyComment() == null) {
                // A new top-level comment is put at the head only under sort type 1 or once every
                // page is loaded; otherwise the list is just redrawn. For example, under sort type
                // 2 with more pages pending, the comment is not inserted.
                if (presenter.getCommentType() == 1) {
                    adapter.getAllComments().add(0, comment);
                } else if (noMoreData) {
                    adapter.getAllComments().add(0, comment);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            // 请求服务器，直接刷新
            presenter.loadComments(false);
        }
        // 如果是更新本地对话
        if (comment != null && comment.getReplyComment() != null && status != null) {
            // For a reply, the parent's reply count goes up by one before the adapter swaps the
            // parent entry for the reply.
            Comment oldComment = comment.getReplyComment();
            oldComment.setCommentReplyCount(oldComment.getCommentReplyCount() + 1);
            if (adapter != null) {
                adapter.replaceComment(oldComment, comment);
            }
        }
        // Sent on every path, including a null comment; the comment and parent ids are added only
        // when they exist.
        TrackEvent trackEvent = new TrackEvent(1700, 71);
        trackEvent.addProperty("status_id", String.valueOf(status.getStatusId()));
        if (comment != null) {
            trackEvent.addProperty("comment_id", String.valueOf(comment.getId()));
            if (comment.getReplyComment() != null) {
                trackEvent.addProperty("parent_comment_id", String.valueOf(comment.getReplyComment().getId()));
            }
        }
        EventFacade.reportEvent(trackEvent);
    }

    public void updateComment(Comment comment) {
        if (adapter != null) {
            adapter.updateComment(comment);
        }
    }

    public void removeComment(Comment comment) {
        if (adapter != null) {
            adapter.removeComment(comment);
        }
    }

    public void updateLikeState(boolean isLiked, long amount, long statusId) {
        if (adapter != null) {
            adapter.updateOfferAmount(isLiked, amount, statusId);
        }
    }

    /**
     * Despite its name, the argument is an adapter position. It is aligned to the top with 0 px,
     * after any fling in progress is stopped so that the fling cannot override the jump.
     */
    public void scrollToPosition(int offset) {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            recyclerView.stopScroll();
            LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
            layout.scrollToPositionWithOffset(offset, 0);
        }
    }

    public void stopScroll() {
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    /**
     * A negative position from the adapter is clamped, so -1 becomes 0, the top of the list.
     */
    public void scrollToSavedPosition() {
        if (adapter != null) {
            int offset = adapter.getAllCommentsPosition();
            if (offset < 0) {
                offset = 0;
            }
            if (recyclerView.getLayoutManager() != null) {
                LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
                layout.scrollToPositionWithOffset(offset, 0);
            }
        }
    }

    /**
     * Returns 0 when there is no view or layout manager, the same value as the first item.
     */
    public int getFirstVisiblePosition() {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
            return layout.findFirstVisibleItemPosition();
        }
        return 0;
    }

    public void reloadComments() {
        if (presenter != null) {
            presenter.loadComments(false);
        }
    }

    public void setSortType(int which) {
        if (presenter != null) {
            presenter.setCommentType(which);
        }
    }

    public int getSortType() {
        // Before the presenter exists, the stored preference is used with a default of 2.
        return presenter != null ? presenter.getCommentType() : SnowballPrefs.getMainPageCommentSort(getActivity(), 2);
    }

    public void loadOfferComments() {
        if (presenter != null) {
            presenter.loadTopComments();
        }
    }

    public void updateCommentText(long commentId, String text) {
        if (adapter != null) {
            adapter.updatePaidMentionState(commentId, text);
        }
    }

    /**
     * A null list or null adapter is ignored; otherwise rewards are turned off in the host before
     * the comments are shown.
     */
    public void setComments(List<Comment> allComments) {
        if (allComments != null && adapter != null) {
            activityHost.setRewardEnabled(false);
            adapter.setPaymentComments(allComments);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * hasNext drives the footer, noMoreData and load-more. Empty data asks the presenter for the
     * empty state and, under sort type 2, sets header progress to 1. It then returns before
     * finishing the refresh or posting the first scroll.
     */
    public void onCommentsLoaded(ArrayList<Comment> data, boolean hasNext, final int maxId) {
        StatusNavigator.setVisibleOrHideLater(footer, hasNext);
        noMoreData = !hasNext;
        if (data == null || data.size() == 0) {
            presenter.loadEmptyState();
            if (activityHost != null && getSortType() == 2) {
                if (scrollListener != null) {
                    scrollListener.setHeaderProgress(1);
                }
            }
            return;
        }
        adapter.setAllComments(data, maxId);
        adapter.notifyDataSetChanged();
        // Refresh is ended here only for lists of 20 or fewer; for example, 15 items end it and 25
        // do not.
        if (data.size() <= 20) {
            refreshLayout.finishRefresh();
        }
        // Ends load-more at once, marked successful, and tells the layout whether all data is
        // loaded.
        refreshLayout.finishLoadMore(0, true, noMoreData);
        refreshLayout.setEnableLoadMore(hasNext);
        refreshLayout.setEnableAutoLoadMore(hasNext);
        // The first non-empty load waits 500 ms before jumping to the target comment.
        if (firstLoad) {
            refreshLayout.postDelayed(scrollRunnable, 500);
            firstLoad = false;
        }
        // Rewards are enabled only when the adapter reports comments.
        activityHost.setRewardEnabled(hasComments());
    }

    public void clearAdapterSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }


    /**
     * Skips the jump if the fragment is detached. positionToComment takes precedence over
     * commentId, and the cast requires a StatusDetailActivity host.
     */
    private void openTargetComment() {
        if (getActivity() == null) {
            return;
        }
        if (positionToComment) {
            // 定位到第一条评论
            ((StatusDetailActivity) getActivity()).setHeaderExpanded(false);
        } else if (commentId > 0) {
            // 定位到某一条评论
            ((StatusDetailActivity) getActivity()).setHeaderExpanded(false);
            scrollToTargetComment(true);
        }
    }

    /**
     * The presenter returns -1 when commentId is not in its list. Otherwise the index is mapped to
     * an adapter position and scrolled to 200 dp below the top, and the highlight is posted to run
     * after that layout pass. When the comment is not found and force is true, the presenter is
     * asked to load new comments for that id.
     */
    public void scrollToTargetComment(final boolean force) {
        int pos = presenter.indexOfComment(commentId);
        if (pos > -1) {
            int finalPos = adapter.getAdapterPosition(pos);
            scrollListener.setHighlightPosition(finalPos);
            if (recyclerView.getLayoutManager() != null) {
                LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
                layout.scrollToPositionWithOffset(finalPos, (int) DensityUtils.dpToPx(200));
                recyclerView.post(() -> highlightTarget());
            }
        } else if (force) {
            presenter.loadNewComments(commentId);
        }
    }

    /**
     * Guards against the posted highlight running after the fragment has been removed.
     */
    private void highlightTarget() {
        if (isAdded()) {
            scrollListener.checkPendingHighlight(recyclerView);
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void updateTabCount(int count) {
        activityHost.setCount(count);
    }

    /**
     * Sets the empty message and clears the list, then ends load-more marked as not successful.
     */
    public void setSortTypeTitle(String title, int emptyType) {
        adapter.setEmptyMessage(title, emptyType);
        adapter.getAllComments().clear();
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadMore(0, false, noMoreData);
    }

    /**
     * The custom layout manager doubles as the scroll offset source for the scrollbar.
     */
    public IScrollBar.IListScrollView getScrollOffsetProvider() {
        return layoutManager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.unregisterListeners();
        // Stops a pending openTargetComment from running after destroy, then ends event delivery.
        refreshLayout.removeCallbacks(scrollRunnable);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * The answer comes entirely from the adapter's isAllCommentsOnly.
     */
    public boolean hasComments() {
        return adapter.isAllCommentsOnly();
    }

    /**
     * The header's sort option asks for its label from the current sort title, and passes its view
     * to the host as a TextView when it is selected.
     */
    private CommentActions.SortOption headerCallback = new CommentActions.SortOption() {
        @Override
        public void onSelected(View view) {
            if (activityHost != null) {
                activityHost.bindLabel((TextView) view);
            }
        }

        @Override
        public String getLabel() {
            return getString(getSortTitleRes());
        }
    };
}
