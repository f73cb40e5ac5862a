/*
 * Watches comment-list scrolling for two jobs. As the list moves or settles, it derives a header
 * progress between 0 and 1 from how far the all-comments header has scrolled past, and passes each
 * new value to the host activity's showRate. Separately, a position stored with
 * setHighlightPosition waits until checkPendingHighlight finds it on screen, and that row's
 * background then blinks once after a short delay. Each step returns early once the fragment is no
 * longer added.
 */
package com.sollenex.android.community.status.comment.inner;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.community.profile.StatusActionCallbacks;
import com.sollenex.android.community.status.comment.CommentAdapter;
import com.sollenex.android.community.status.comment.CommentListFragment;
import com.sollenex.android.community.status.comment.listener.CommentActions;

/**
 * 评论列表的滑动监听器
 */
public class CommentScrollListener extends RecyclerView.OnScrollListener {
    private CommentListFragment fragment;
    /**
     * Holds the last reported value, and a new value is sent only when it differs.
     * setHeaderProgress lets the owner sync this value so an equal one is not sent again.
     */
    private float headerProgress;
    /**
     * -1 means no highlight is pending. checkPendingHighlight resets it to -1 once the blink is
     * scheduled, so each request blinks at most once.
     */
    private int highlightPosition = -1;
    private boolean dragging;

    public CommentScrollListener(CommentListFragment fragment) {
        this.fragment = fragment;
    }

    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
    }

    public void setHeaderProgress(float headerProgress) {
        this.headerProgress = headerProgress;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        updateHeaderProgress(recyclerView);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        dragging = false;
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (this.fragment == null || !this.fragment.isAdded()) {
                return;
            }
            updateHeaderProgress(recyclerView);
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            dragging = true;
        }
    }

    public void checkPendingHighlight(RecyclerView listView) {
        if (highlightPosition >= 0 && listView.getLayoutManager() != null) {
            if (this.fragment == null || !this.fragment.isAdded()) {
                return;
            }

            // Both casts assume a LinearLayoutManager. A pending position outside the visible
            // range stays stored for a later check.
            int firstVisiblePosition = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
            int lastVisiblePosition = ((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition();
            int _position = highlightPosition;
            if (_position >= firstVisiblePosition && _position <= lastVisiblePosition) {
                scheduleHighlight(listView, _position);
                highlightPosition = -1;
            }
        }
    }

    private void scheduleHighlight(RecyclerView recyclerView, int position) {
        // After the 500 ms delay the blink runs on the list's message queue. picHighlight
        // re-checks the fragment and the row, because either may be gone by then.
        recyclerView.postDelayed(() -> picHighlight(recyclerView, position), 500);
    }

    private void picHighlight(RecyclerView recyclerView, int position) {
        if (this.fragment == null || !this.fragment.isAdded() || recyclerView.getLayoutManager() == null) {
            return;
        }
        View picView = recyclerView.getLayoutManager().findViewByPosition(position);
        if (picView == null) {
            return;
        }
        // The row must contain a comment_background view, which is shown for the blink and hidden
        // again when the animation ends.
        View view = picView.findViewById(R.id.comment_background);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        Animation picAnimation = AnimationUtils.loadAnimation(this.fragment.getActivity(), R.anim.comment_background_blink);
        picAnimation.setAnimationListener(new CommentActions.AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(picAnimation);
    }

    private void updateHeaderProgress(RecyclerView recyclerView) {
        // A list with a single child is skipped, which leaves the last reported progress
        // unchanged.
        if (this.fragment == null || !this.fragment.isAdded() || recyclerView.getChildCount() == 1 || recyclerView.getAdapter() == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        // Stays 1 when the first visible item is past the header position, meaning the header is
        // fully scrolled away.
        float progress = 1;

        CommentAdapter adapter = (CommentAdapter) recyclerView.getAdapter();
        int scrollPosition = adapter.getAllCommentsPosition();
        // A negative position means the adapter has no all-comments header, so nothing is
        // reported.
        if (scrollPosition < 0) {
            return;
        }
        int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (pos <= scrollPosition) {
            if (pos < scrollPosition) {
                progress = 0;
            } else if (pos == scrollPosition) {
                View itemView = recyclerView.getChildAt(0);
                // Progress grows only while the header's top is more than half its height above
                // the list top. It rises linearly from 0 at the halfway point to 1 when the header
                // is fully off screen.
                if (itemView != null && itemView.getId() == R.id.cmy_status_detail_all_comment_header && itemView.getMeasuredHeight() > 0) {
                    int headerHeight = itemView.getMeasuredHeight();
                    int offset = Math.abs(itemView.getTop());
                    if (offset > headerHeight / 2) {
                        // With a 100 px header scrolled 80 px off the top, this gives (80 - 50) /
                        // 50 = 0.6.
                        progress = (offset - headerHeight / 2f) / (headerHeight / 2f);
                    } else {
                        progress = 0;
                    }
                } else if (itemView != null) {
                    // If the first child is not the header, progress is 0 unless that child sits
                    // past the header's position, in which case it stays 1.
                    int adapterPosition = recyclerView.getLayoutManager().getPosition(itemView);
                    if (adapterPosition <= scrollPosition) {
                        if (adapterPosition < scrollPosition) {
                            progress = 0;
                        } else {
                            progress = 0;
                        }
                    }
                } else {
                    progress = 0;
                }
            }
        }

        if (headerProgress != progress) {
            headerProgress = progress;
            // The host activity must implement StatusActionCallback for the cast that follows.
            if (fragment.getActivity() != null) {
                ((StatusActionCallbacks.StatusActionCallback) fragment.getActivity()).showRate(headerProgress);
            }
        }
    }
}
