/*
 * Wraps a scrolling child under a header strip and turns a downward drag at the child's top into a
 * refresh. The header is added first, so it sits above the child. The whole layout is scrolled
 * down by the header height to hide it, and a drag lowers that offset to reveal the header.
 * onInterceptTouchEvent takes a gesture from the child once the finger moves down past the touch
 * slop while the subclass reports its child at the top. onTouchEvent then moves the state through
 * pulling, release and refreshing, and setRefreshing and onRefreshComplete change the same state
 * from code.
 */
package com.sollenex.android.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * A view that wraps a scrolling view (the refreshable view) and refreshes it when pulled down at
 * its top (or up at its bottom): a header follows the finger, and releasing it past its height
 * starts a refresh that lasts until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Bit flags: MODE_BOTH is the OR of the other two, and canPullDown tests the pull-down bit of
     * mode with a bitwise AND.
     */
    public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
    public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
    public static final int MODE_BOTH = 0x3;

    /**
     * A drag moves from RESET to PULL_TO_REFRESH to RELEASE_TO_REFRESH; a release in any state but
     * RELEASE_TO_REFRESH goes back to RESET.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;
    /**
     * Finger travel is divided by this, so the header moves half as far as the finger and a 56dp
     * header needs a 112dp drag to reach release.
     */
    private static final float FRICTION = 2.0f;

    /** Told when the user asks for fresh data. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Told when a refresh has been completed. */
    public interface OnRefreshCompleteListener {
        void onRefreshComplete();
    }

    /** Told when the last item of the list comes into sight. */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    protected T refreshableView;

    private final LinearLayout header;
    private final TextView headerText;
    private final ProgressBar headerProgress;
    /**
     * 56dp converted to pixels once, e.g. 112px at a density of 2; it is both the header's height
     * and the scroll offset that hides it.
     */
    private final int headerHeight;
    private final int touchSlop;

    private int mode = MODE_PULL_DOWN_TO_REFRESH;
    private int currentMode = MODE_PULL_DOWN_TO_REFRESH;
    private int state = STATE_RESET;
    private boolean pullToRefreshEnabled = true;
    private boolean disableScrollingWhileRefreshing = true;
    private boolean beingDragged;
    /**
     * Y of the ACTION_DOWN; pull distance is measured from here, not from the previous move.
     */
    private float initialY;
    private float lastY;
    private OnRefreshListener onRefreshListener;
    private OnRefreshCompleteListener onRefreshCompleteListener;
    private android.animation.ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());

        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(GONE);
        // The progress bar is a square of half the header height and the text is inset by a
        // quarter of it, e.g. 56px and 28px for a 112px header.
        header.addView(headerProgress, new LayoutParams(headerHeight / 2, headerHeight / 2));
        headerText = new TextView(context);
        headerText.setPadding(headerHeight / 4, 0, 0, 0);
        header.addView(headerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));

        // This is called from this constructor, so a subclass override runs before the subclass's
        // own field initialisers; the view is stored in the field before addRefreshableView adds
        // it below the header.
        refreshableView = createRefreshableView(context, attrs);
        addRefreshableView(context, refreshableView);
        updateHeaderText();
    }

    /** The view this one wraps. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    protected void addRefreshableView(Context context, T refreshableView) {
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The header sits above the visible area until it is pulled into sight.
        if (state == STATE_RESET && !beingDragged) {
            // Skipped while refreshing or dragging, so a layout pass cannot snap a header that is
            // in sight back out of it.
            scrollTo(0, headerHeight);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshCompleteListener(OnRefreshCompleteListener listener) {
        onRefreshCompleteListener = listener;
    }

    /** Shows the given view in the header in place of its text and progress; null keeps them. */
    public void setRefreshHeader(View headerView) {
        // After a replacement, setState still updates the removed text and progress views, which
        // are no longer shown.
        if (headerView != null) {
            header.removeAllViews();
            header.addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
    }

    public boolean isPullToRefreshEnabled() {
        return pullToRefreshEnabled;
    }

    public void setDisableScrollingWhileRefreshing(boolean disable) {
        disableScrollingWhileRefreshing = disable;
    }

    /** MODE_PULL_DOWN_TO_REFRESH, MODE_PULL_UP_TO_REFRESH or MODE_BOTH. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The direction of the current (or last) refresh: pulled down at the top (1) or up at the end (2). */
    public int getMode() {
        return currentMode;
    }

    /** Shows the refreshing header and tells the listener, as a pull would (callers reload through it). */
    public void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * Does nothing while already refreshing. Otherwise the header either slides (doScroll) or
     * jumps to scroll 0, fully in sight, and onRefresh runs before this method returns.
     */
    public void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            currentMode = MODE_PULL_DOWN_TO_REFRESH;
            setState(STATE_REFRESHING);
            if (doScroll) {
                smoothScrollTo(0);
            } else {
                scrollTo(0, 0);
            }
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        }
    }

    /** Ends the refresh: the header goes back out of sight. */
    public void onRefreshComplete() {
        // Only a non-reset state is ended, so a second call neither slides the header again nor
        // notifies the complete listener again.
        if (state != STATE_RESET) {
            setState(STATE_RESET);
            smoothScrollTo(headerHeight);
            if (onRefreshCompleteListener != null) {
                onRefreshCompleteListener.onRefreshComplete();
            }
        }
    }

    private void setState(int newState) {
        state = newState;
        // The spinner shows only in REFRESHING, while the text is updated on every state change.
        headerProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        updateHeaderText();
    }

    private void updateHeaderText() {
        int text;
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                text = R.string.snb_header_release;
                break;
            case STATE_REFRESHING:
                text = R.string.snb_header_refreshing;
                break;
            default:
                text = R.string.snb_header_pulling;
        }
        headerText.setText(text);
    }

    private void smoothScrollTo(int y) {
        // A slide still running (setRefreshing's to 0) would end after this one and undo it.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        if (getScrollY() == y) {
            return;
        }
        final int from = getScrollY();
        android.animation.ValueAnimator animator = scrollAnimator = android.animation.ValueAnimator.ofInt(from, y);
        animator.setDuration(200);
        animator.addUpdateListener(a -> scrollTo(0, (Integer) a.getAnimatedValue()));
        animator.start();
    }

    private boolean canPullDown() {
        return (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullStart();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pullToRefreshEnabled) {
            return false;
        }
        // While refreshing with scrolling disabled, every event is taken from the child and then
        // consumed by onTouchEvent, so the child cannot scroll.
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel counts, because dy is positive when the finger is below the
                // down point; e.g. 20px down with a slop of 16px starts a drag.
                float dy = event.getY() - initialY;
                if (!isRefreshing() && dy > touchSlop && canPullDown()) {
                    lastY = event.getY();
                    beingDragged = true;
                }
                break;
            default:
                // Up, cancel and other actions end the drag and return false, so the child keeps
                // the later events.
                beingDragged = false;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pullToRefreshEnabled) {
            return false;
        }
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                // This is reached when no child took the down; claiming it only when a pull is
                // possible lets the rest of the gesture arrive here.
                return canPullDown();
            case MotionEvent.ACTION_MOVE:
                if (beingDragged || canPullDown()) {
                    beingDragged = true;
                    lastY = event.getY();
                    // E.g. with a 112px header, a finger 150px below the down point gives pulled
                    // 75 and scrollY 37. At 224px, pulled reaches 112, scrollY becomes 0 and the
                    // state becomes release. A finger above the down point clamps pulled to 0.
                    int pulled = (int) Math.max(0, (lastY - initialY) / FRICTION);
                    scrollTo(0, Math.max(0, headerHeight - pulled));
                    // A drag while refreshing moves the header but keeps the REFRESHING state and
                    // its text.
                    if (state != STATE_REFRESHING) {
                        setState(pulled >= headerHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // Slides to 0 to hold the header fully in sight, and calls onRefresh after the
                    // state is set, so isRefreshing already reports true inside it.
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        currentMode = MODE_PULL_DOWN_TO_REFRESH;
                        setState(STATE_REFRESHING);
                        smoothScrollTo(0);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh();
                        }
                    } else {
                        // A pull that is too short slides the header back out of sight.
                        setState(STATE_RESET);
                        smoothScrollTo(headerHeight);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
