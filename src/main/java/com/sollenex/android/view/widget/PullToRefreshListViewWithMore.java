/*
 * Puts a ListView into a vertical LinearLayout and gives it rows of its own: a header whose text
 * shows the pull state, a tappable "get more" footer and an optional footer holding the empty
 * text. Every touch on the list passes through onListTouch. It measures the drag from the point
 * where the list's top came into view and sets mState to idle or release-to-refresh. Lifting past
 * mPullDistance calls setRefreshing, and the refreshing state holds until onRefreshComplete or
 * onRefreshComplete-free resetHeader via a new pull is not possible, because touches are ignored
 * while refreshing. Most other public methods pass straight through to the inner ListView.
 */
package com.sollenex.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * A list that refreshes when pulled down from its top, with a "get more" row at its end and a
 * text for an empty list. The refresh row is the list's first header, so list positions run one
 * ahead of the adapter's.
 */
public class PullToRefreshListViewWithMore extends LinearLayout {

    /** Refresh at the top, more at the end. */
    public static final int MODE_PULL_DOWN_TO_REFRESH = 1;
    /** Refresh at the end, more at the top. */
    public static final int MODE_PULL_UP_TO_REFRESH = 2;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;

    private final ListView mListView;
    private final TextView mHeaderText;
    private final LinearLayout mMoreView;
    private final TextView mMoreText;
    private final ProgressBar mMoreProgress;
    private final TextView mEmptyView;
    private OnRefreshListener mOnRefreshListener;
    private View.OnClickListener mOnMoreClickListener;
    private boolean mShowingMore;
    private boolean mShowingEmpty;
    private boolean mPullToRefreshEnabled = true;
    private int mMode = MODE_PULL_DOWN_TO_REFRESH;
    private int mState = STATE_IDLE;
    private float mDownY = -1;
    private final int mPullDistance;

    public PullToRefreshListViewWithMore(Context context) {
        this(context, null);
    }

    public PullToRefreshListViewWithMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The pull needed to refresh is six touch slops; for example, a slop of 8 px means a 48 px
        // drag.
        mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 6;

        mListView = new ListView(context);
        mListView.setId(android.R.id.list);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 12 dp in pixels: at density 2.0 this gives 24 px of padding.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setPadding(pad, pad, pad, pad);
        mHeaderText.setVisibility(View.GONE);
        // The row itself stays in the list; only its text is hidden, so the hidden row takes no height.
        LinearLayout header = new LinearLayout(context);
        header.addView(mHeaderText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Added as not selectable, so taps on the refresh row never reach the item click listener.
        mListView.addHeaderView(header, null, false);

        mMoreView = new LinearLayout(context);
        mMoreView.setGravity(Gravity.CENTER);
        mMoreView.setPadding(pad, pad, pad, pad);
        mMoreProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mMoreProgress.setVisibility(View.GONE);
        mMoreView.addView(mMoreProgress);
        mMoreText = new TextView(context);
        mMoreText.setText(R.string.view_ptr_get_more);
        mMoreView.addView(mMoreText);
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the progress spinner shows is ignored, so a load already running is
                // not requested twice.
                if (mOnMoreClickListener != null && mMoreProgress.getVisibility() != View.VISIBLE) {
                    mOnMoreClickListener.onClick(v);
                }
            }
        });

        mEmptyView = new TextView(context);
        mEmptyView.setGravity(Gravity.CENTER);
        // Twice the vertical padding, so the empty text stands apart from the rows.
        mEmptyView.setPadding(pad, pad * 2, pad, pad * 2);

        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onListTouch(event);
            }
        });
    }

    final boolean onListTouch(MotionEvent event) {
        // While disabled, while refreshing or in the other mode, events are left entirely to the
        // list.
        if (!mPullToRefreshEnabled || mState == STATE_REFRESHING || mMode != MODE_PULL_DOWN_TO_REFRESH) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A drag counts only from a down made with the list's top in view; -1 marks that
                // there is no start point.
                mDownY = isFirstItemVisible() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began lower down starts counting once the list reaches its top, so a
                // pull can begin in the middle of a gesture.
                if (mDownY < 0 && isFirstItemVisible()) {
                    mDownY = event.getY();
                }
                if (mDownY >= 0) {
                    // Example: down at y=100 and a move to y=160 with mPullDistance 48 gives
                    // pulled=60, which selects the release state and its text.
                    float pulled = event.getY() - mDownY;
                    if (pulled > 0) {
                        mHeaderText.setVisibility(View.VISIBLE);
                        boolean release = pulled >= mPullDistance;
                        mState = release ? STATE_RELEASE_TO_REFRESH : STATE_IDLE;
                        mHeaderText.setText(release ? R.string.view_ptr_release_to_refresh
                                : R.string.view_ptr_pull_to_refresh);
                    } else {
                        // Moving back above the start point hides the text and returns to idle.
                        resetHeader();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                // A cancel never starts a refresh, even past the distance.
                if (mState == STATE_RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing();
                } else {
                    resetHeader();
                }
                break;
        }
        // Always returns false, so the ListView still gets every event and scrolls as usual.
        return false;
    }

    private void resetHeader() {
        mState = STATE_IDLE;
        mHeaderText.setVisibility(View.GONE);
    }

    private boolean isFirstItemVisible() {
        // The top counts as visible when position 0 is first and its top is not above the padding.
        // An empty list counts as at the top.
        if (mListView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = mListView.getChildAt(0);
        return first == null || first.getTop() >= mListView.getPaddingTop();
    }

    public ListView getRefreshableView() {
        return mListView;
    }

    public int getMode() {
        return mMode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnMoreClickListener(View.OnClickListener listener) {
        mOnMoreClickListener = listener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        mPullToRefreshEnabled = enabled;
        // A refresh already running keeps its row until onRefreshComplete.
        if (!enabled && mState != STATE_REFRESHING) {
            resetHeader();
        }
    }

    /**
     * Shows the refreshing row and asks the listener for fresh data.
     */
    public void setRefreshing() {
        mState = STATE_REFRESHING;
        mHeaderText.setVisibility(View.VISIBLE);
        mHeaderText.setText(R.string.view_ptr_refreshing);
        // Scrolls to position 0, the refresh row, so the refreshing text is in view.
        mListView.setSelection(0);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    public void onRefresh() {
        setRefreshing();
    }

    public void onRefreshComplete() {
        resetHeader();
    }

    public void addGetMoreView() {
        if (!mShowingMore) {
            // The flag keeps the footer from being added twice. Every call also puts the row back
            // to its idle text.
            mListView.addFooterView(mMoreView, null, false);
            mShowingMore = true;
        }
        showLoadingMoreProgress(false);
    }

    public void removeGetMoreView() {
        if (mShowingMore) {
            mListView.removeFooterView(mMoreView);
            mShowingMore = false;
        }
    }

    public boolean isShowingGetMoreView() {
        return mShowingMore;
    }

    public void showLoadingMoreProgress(boolean loading) {
        mMoreProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mMoreText.setText(loading ? R.string.view_ptr_loading_more : R.string.view_ptr_get_more);
    }

    /**
     * The header is added before any adapter, so getAdapter here is the list's wrapping adapter,
     * and its count includes the header and footers. Example: with 10 rows plus the more footer
     * the count is 12, and this returns true once position 11 shows.
     */
    public boolean isLastItemVisible() {
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        return mListView.getLastVisiblePosition() >= adapter.getCount() - 1;
    }

    /**
     * The text is updated on every call, but the row is added only once.
     */
    public void showEmptyDataDesc(String desc) {
        mEmptyView.setText(desc);
        if (!mShowingEmpty) {
            mListView.addFooterView(mEmptyView, null, false);
            mShowingEmpty = true;
        }
    }

    public void removeEmptyDescView() {
        if (mShowingEmpty) {
            mListView.removeFooterView(mEmptyView);
            mShowingEmpty = false;
        }
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return mListView.getAdapter();
    }

    /**
     * Added after the refresh row, so it appears below it.
     */
    public void addHeaderView(View view) {
        mListView.addHeaderView(view);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mListView.setOnScrollListener(listener);
    }
}
