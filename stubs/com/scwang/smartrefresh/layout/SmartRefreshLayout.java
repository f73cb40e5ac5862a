/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout), which no registry serves. */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Pull-down-to-refresh and pull-up-to-load layout: a header above the content, the content and a
 * footer below it. Dragging the content past its top (or bottom) pulls the header (or footer) in;
 * releasing past the trigger height starts a refresh (or load), which finishRefresh (or
 * finishLoadMore) ends.
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    protected int mHeaderHeight;
    protected int mFooterHeight;
    /** id of the view that moves up with the footer (set by subclasses) */
    protected int mFooterTranslationViewId = View.NO_ID;
    protected int mHeaderInsetStart;
    protected int mFooterInsetStart;
    protected float mDragRate = 0.5f;
    protected float mHeaderMaxDragRate = 2.5f;
    protected float mFooterMaxDragRate = 2.5f;
    protected float mHeaderTriggerRate = 1f;
    protected float mFooterTriggerRate = 1f;
    protected int mReboundDuration = 300;
    protected Interpolator mReboundInterpolator = new DecelerateInterpolator();

    protected boolean mEnableRefresh = true;
    protected boolean mEnableLoadMore = false;
    protected boolean mEnableAutoLoadMore = true;
    protected boolean mEnableHeaderTranslationContent = true;
    protected boolean mEnableFooterTranslationContent = true;
    // Set by the constructor and setEnableOverScrollBounce but read nowhere in this stub, so a
    // fling that reaches the content's end never bounces the header or footer out, as it can in
    // the library.
    protected boolean mEnableOverScrollBounce = true;
    protected boolean mEnablePureScrollMode = false;
    // This flag and the next are only stored here: after a load or refresh finishes, the content
    // is not scrolled to show the new rows, which the library does when they are on.
    protected boolean mEnableScrollContentWhenLoaded = true;
    protected boolean mEnableScrollContentWhenRefreshed = true;
    // checkAutoLoadMore never reads this flag; it needs the content to be scrollable upward, so
    // content shorter than the layout never loads more on its own, whatever this flag says.
    protected boolean mEnableLoadMoreWhenContentNotFull = true;
    protected boolean mEnableOverScrollDrag = false;
    // Only stored: the footer is not kept in view after the last load or when there is no more
    // data, as the library does when this is on.
    protected boolean mEnableFooterFollowWhenLoadFinished = false;
    // These two clip flags are only stored; this stub has no fixed-behind header or footer to
    // clip.
    protected boolean mEnableClipHeaderWhenFixedBehind = true;
    protected boolean mEnableClipFooterWhenFixedBehind = true;
    // Only stored: this stub implements no nested scrolling parent, so a nested scrolling child
    // cannot pull the header or footer as it can in the library.
    protected boolean mEnableNestedScrolling = false;
    // This flag and the next are only stored: the content still takes touches while a refresh or
    // load runs, where the library blocks them when they are set.
    protected boolean mDisableContentWhenRefresh = false;
    protected boolean mDisableContentWhenLoading = false;
    protected boolean mFooterNoMoreData = false;
    /** Whether load more was switched on or off by name (XML or setEnableLoadMore). */
    protected boolean mManualLoadMore = false;

    protected RefreshHeader mRefreshHeader;
    protected RefreshFooter mRefreshFooter;
    protected View mRefreshContent;
    protected int[] mPrimaryColors;

    protected OnRefreshListener mRefreshListener;
    protected OnLoadMoreListener mLoadMoreListener;
    protected OnMultiPurposeListener mOnMultiPurposeListener;

    protected RefreshState mState = RefreshState.None;
    protected int mSpinner;
    protected ValueAnimator reboundAnimator;
    protected final Kernel mKernel = new Kernel();
    protected final Paint mPaint = new Paint();
    protected int mHeaderBackgroundColor;
    protected int mFooterBackgroundColor;

    private final int mTouchSlop;
    private float mTouchX;
    private float mTouchY;
    private int mTouchSpinner;
    private boolean mIsBeingDragged;
    private final ViewTreeObserver.OnScrollChangedListener mScrollWatcher = this::checkAutoLoadMore;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipToPadding(false);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = DensityUtil.dp2px(100);
        mFooterHeight = DensityUtil.dp2px(60);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SmartRefreshLayout);
        mDragRate = ta.getFloat(R.styleable.SmartRefreshLayout_srlDragRate, mDragRate);
        mHeaderMaxDragRate = ta.getFloat(R.styleable.SmartRefreshLayout_srlHeaderMaxDragRate, mHeaderMaxDragRate);
        mFooterMaxDragRate = ta.getFloat(R.styleable.SmartRefreshLayout_srlFooterMaxDragRate, mFooterMaxDragRate);
        mHeaderTriggerRate = ta.getFloat(R.styleable.SmartRefreshLayout_srlHeaderTriggerRate, mHeaderTriggerRate);
        mFooterTriggerRate = ta.getFloat(R.styleable.SmartRefreshLayout_srlFooterTriggerRate, mFooterTriggerRate);
        mEnableRefresh = ta.getBoolean(R.styleable.SmartRefreshLayout_srlEnableRefresh, mEnableRefresh);
        mReboundDuration = ta.getInt(R.styleable.SmartRefreshLayout_srlReboundDuration, mReboundDuration);
        mEnableLoadMore = ta.getBoolean(R.styleable.SmartRefreshLayout_srlEnableLoadMore, mEnableLoadMore);
        mManualLoadMore = ta.hasValue(R.styleable.SmartRefreshLayout_srlEnableLoadMore);
        mHeaderHeight = ta.getDimensionPixelOffset(R.styleable.SmartRefreshLayout_srlHeaderHeight, mHeaderHeight);
        mFooterHeight = ta.getDimensionPixelOffset(R.styleable.SmartRefreshLayout_srlFooterHeight, mFooterHeight);
        mHeaderInsetStart = ta.getDimensionPixelOffset(R.styleable.SmartRefreshLayout_srlHeaderInsetStart, 0);
        mFooterInsetStart = ta.getDimensionPixelOffset(R.styleable.SmartRefreshLayout_srlFooterInsetStart, 0);
        mEnableAutoLoadMore = ta.getBoolean(R.styleable.SmartRefreshLayout_srlEnableAutoLoadMore, mEnableAutoLoadMore);
        mEnableHeaderTranslationContent = ta.getBoolean(R.styleable.SmartRefreshLayout_srlEnableHeaderTranslationContent, mEnableHeaderTranslationContent);
        mEnableFooterTranslationContent = ta.getBoolean(R.styleable.SmartRefreshLayout_srlEnableFooterTranslationContent, mEnableFooterTranslationContent);
        mEnablePureScrollMode = ta.getBoolean(R.styleable.SmartRefreshLayout_srlEnablePureScrollMode, mEnablePureScrollMode);
        mEnableOverScrollBounce = ta.getBoolean(R.styleable.SmartRefreshLayout_srlEnableOverScrollBounce, mEnableOverScrollBounce);
        mEnableOverScrollDrag = ta.getBoolean(R.styleable.SmartRefreshLayout_srlEnableOverScrollDrag, mEnableOverScrollDrag);
        mEnableLoadMoreWhenContentNotFull = ta.getBoolean(R.styleable.SmartRefreshLayout_srlEnableLoadMoreWhenContentNotFull, mEnableLoadMoreWhenContentNotFull);
        mEnableNestedScrolling = ta.getBoolean(R.styleable.SmartRefreshLayout_srlEnableNestedScrolling, mEnableNestedScrolling);
        mDisableContentWhenRefresh = ta.getBoolean(R.styleable.SmartRefreshLayout_srlDisableContentWhenRefresh, mDisableContentWhenRefresh);
        mDisableContentWhenLoading = ta.getBoolean(R.styleable.SmartRefreshLayout_srlDisableContentWhenLoading, mDisableContentWhenLoading);
        int primary = ta.getColor(R.styleable.SmartRefreshLayout_srlPrimaryColor, 0);
        int accent = ta.getColor(R.styleable.SmartRefreshLayout_srlAccentColor, 0);
        if (primary != 0) {
            mPrimaryColors = accent != 0 ? new int[]{primary, accent} : new int[]{primary};
        } else if (accent != 0) {
            mPrimaryColors = new int[]{0, accent};
        }
        ta.recycle();
    }

    // ---- children ----

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && mRefreshHeader == null) {
                mRefreshHeader = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter && mRefreshFooter == null) {
                mRefreshFooter = (RefreshFooter) child;
                mEnableLoadMore = mEnableLoadMore || !mManualLoadMore;
            } else if (mRefreshContent == null) {
                mRefreshContent = child;
            }
        }
        initInternals();
    }

    private void initInternals() {
        if (mRefreshHeader != null) {
            if (mPrimaryColors != null) {
                mRefreshHeader.setPrimaryColors(mPrimaryColors);
            }
            mRefreshHeader.onInitialized(mKernel, mHeaderHeight, (int) (mHeaderHeight * mHeaderMaxDragRate));
        }
        if (mRefreshFooter != null) {
            if (mPrimaryColors != null) {
                mRefreshFooter.setPrimaryColors(mPrimaryColors);
            }
            mRefreshFooter.onInitialized(mKernel, mFooterHeight, (int) (mFooterHeight * mFooterMaxDragRate));
            mRefreshFooter.setNoMoreData(mFooterNoMoreData);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(mScrollWatcher);
        if (reboundAnimator != null) {
            reboundAnimator.cancel();
        }
    }

    // ---- measure and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int contentHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int measuredContentHeight = 0;
        if (mRefreshContent != null && mRefreshContent.getVisibility() != GONE) {
            ViewGroup.LayoutParams lp = mRefreshContent.getLayoutParams();
            int hSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || lp.height == LayoutParams.WRAP_CONTENT
                    && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                    ? MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
            mRefreshContent.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), hSpec);
            measuredContentHeight = mRefreshContent.getMeasuredHeight();
        }
        if (mRefreshHeader != null) {
            mHeaderHeight = measureInternal(mRefreshHeader.getView(), contentWidth, mHeaderHeight);
        }
        if (mRefreshFooter != null) {
            mFooterHeight = measureInternal(mRefreshFooter.getView(), contentWidth, mFooterHeight);
        }
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height
                : measuredContentHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    /** Measures a header or footer; a fixed layout height wins, else its own height, else the default. */
    private int measureInternal(View view, int width, int defaultHeight) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int height = defaultHeight;
        if (lp != null && lp.height > 0) {
            height = lp.height;
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (view.getMeasuredHeight() > 0) {
                height = view.getMeasuredHeight();
            } else {
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        return height;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mRefreshContent != null && mRefreshContent.getVisibility() != GONE) {
            int offset = contentOffset();
            mRefreshContent.layout(left, top + offset, left + mRefreshContent.getMeasuredWidth(),
                    top + offset + mRefreshContent.getMeasuredHeight());
        }
        if (mRefreshHeader != null) {
            View v = mRefreshHeader.getView();
            // Headers and footers always slide in with the spinner here, since getSpinnerStyle is
            // never asked; the library also lays them out scaled, fixed behind or in front of the
            // content, or matching the layout, by their style.
            int headerTop = top + mHeaderInsetStart + (mSpinner > 0 ? mSpinner : 0) - v.getMeasuredHeight();
            v.layout(left, headerTop, left + v.getMeasuredWidth(), headerTop + v.getMeasuredHeight());
            v.setVisibility(mSpinner > 0 ? VISIBLE : INVISIBLE);
        }
        if (mRefreshFooter != null) {
            View v = mRefreshFooter.getView();
            int bottom = getMeasuredHeight() - getPaddingBottom() - mFooterInsetStart;
            int footerTop = bottom + (mSpinner < 0 ? mSpinner : 0);
            v.layout(left, footerTop, left + v.getMeasuredWidth(), footerTop + v.getMeasuredHeight());
            v.setVisibility(mSpinner < 0 ? VISIBLE : INVISIBLE);
        }
    }

    private int contentOffset() {
        if (mSpinner > 0 && mEnableHeaderTranslationContent) {
            return mSpinner;
        }
        if (mSpinner < 0 && mEnableFooterTranslationContent) {
            return mSpinner;
        }
        return 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mSpinner > 0 && mHeaderBackgroundColor != 0) {
            mPaint.setColor(mHeaderBackgroundColor);
            canvas.drawRect(0, getPaddingTop(), getWidth(), getPaddingTop() + mSpinner, mPaint);
        } else if (mSpinner < 0 && mFooterBackgroundColor != 0) {
            mPaint.setColor(mFooterBackgroundColor);
            canvas.drawRect(0, getHeight() - getPaddingBottom() + mSpinner, getWidth(), getHeight() - getPaddingBottom(), mPaint);
        }
        super.dispatchDraw(canvas);
    }

    // ---- touch ----

    private boolean contentCanScroll(int direction) {
        return mRefreshContent != null && mRefreshContent.canScrollVertically(direction);
    }

    private boolean canLoadMore() {
        return mEnableLoadMore && !mFooterNoMoreData && !mEnablePureScrollMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = ev.getX();
                mTouchY = ev.getY();
                mTouchSpinner = mSpinner;
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState.isOpening || mState.isFinishing) {
                    return false;
                }
                float dy = ev.getY() - mTouchY;
                float dx = ev.getX() - mTouchX;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && (mEnableRefresh || mEnableOverScrollDrag) && !contentCanScroll(-1)) {
                        mIsBeingDragged = true;
                    } else if (dy < 0 && (canLoadMore() || mEnableOverScrollDrag) && !contentCanScroll(1)) {
                        mIsBeingDragged = true;
                    }
                    if (mIsBeingDragged) {
                        mTouchY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsBeingDragged) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled() && super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int spinner = mTouchSpinner + (int) ((ev.getY() - mTouchY) * mDragRate);
                if (spinner > 0 && !mEnableRefresh && !mEnableOverScrollDrag) {
                    spinner = 0;
                } else if (spinner < 0 && !canLoadMore() && !mEnableOverScrollDrag) {
                    spinner = 0;
                }
                spinner = Math.min(spinner, (int) (mHeaderHeight * mHeaderMaxDragRate));
                spinner = Math.max(spinner, (int) (-mFooterHeight * mFooterMaxDragRate));
                if (spinner > 0 && mEnableRefresh) {
                    notifyStateChanged(spinner >= mHeaderHeight * mHeaderTriggerRate
                            ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (spinner < 0 && canLoadMore()) {
                    notifyStateChanged(-spinner >= mFooterHeight * mFooterTriggerRate
                            ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                moveSpinner(spinner, true);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                overSpinner();
                return true;
            default:
                return true;
        }
    }

    /** After a drag: start what the drag reached, or let the spinner go back. */
    protected void overSpinner() {
        if (mState == RefreshState.ReleaseToRefresh) {
            startRefresh(true);
        } else if (mState == RefreshState.ReleaseToLoad) {
            startLoadMore(true);
        } else {
            if (mState == RefreshState.PullDownToRefresh) {
                notifyStateChanged(RefreshState.PullDownCanceled);
            } else if (mState == RefreshState.PullUpToLoad) {
                notifyStateChanged(RefreshState.PullUpCanceled);
            }
            animSpinner(0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mSpinner == 0 && !mState.isOpening) {
                        notifyStateChanged(RefreshState.None);
                    }
                }
            });
        }
    }

    // ---- spinner ----

    protected void moveSpinner(int spinner, boolean isDragging) {
        if (mSpinner == spinner) {
            return;
        }
        mSpinner = spinner;
        // the library pulls a default header where the layout names none: its listener hears the header's moves alike
        if (spinner >= 0) {
            int max = (int) (mHeaderHeight * mHeaderMaxDragRate);
            float percent = mHeaderHeight == 0 ? 0 : spinner * 1f / mHeaderHeight;
            if (mRefreshHeader != null) {
                mRefreshHeader.onMoving(isDragging, percent, spinner, mHeaderHeight, max);
            }
            if (mOnMultiPurposeListener != null) {
                mOnMultiPurposeListener.onHeaderMoving(mRefreshHeader, isDragging, percent, spinner, mHeaderHeight, max);
            }
        }
        if (mRefreshFooter != null && spinner <= 0) {
            int max = (int) (mFooterHeight * mFooterMaxDragRate);
            float percent = mFooterHeight == 0 ? 0 : -spinner * 1f / mFooterHeight;
            mRefreshFooter.onMoving(isDragging, percent, -spinner, mFooterHeight, max);
            if (mOnMultiPurposeListener != null) {
                mOnMultiPurposeListener.onFooterMoving(mRefreshFooter, isDragging, percent, -spinner, mFooterHeight, max);
            }
        }
        requestLayout();
        invalidate();
    }

    protected void animSpinner(int endSpinner, @Nullable Animator.AnimatorListener listener) {
        if (reboundAnimator != null) {
            reboundAnimator.cancel();
        }
        if (mSpinner == endSpinner) {
            reboundAnimator = null;
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }
        reboundAnimator = ValueAnimator.ofInt(mSpinner, endSpinner);
        reboundAnimator.setDuration(mReboundDuration);
        reboundAnimator.setInterpolator(mReboundInterpolator);
        reboundAnimator.addUpdateListener(a -> moveSpinner((int) a.getAnimatedValue(), false));
        if (listener != null) {
            reboundAnimator.addListener(listener);
        }
        reboundAnimator.start();
    }

    protected void notifyStateChanged(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(this, old, state);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.onStateChanged(this, old, state);
        }
        if (mOnMultiPurposeListener != null) {
            mOnMultiPurposeListener.onStateChanged(this, old, state);
        }
    }

    protected void startRefresh(boolean notify) {
        notifyStateChanged(RefreshState.RefreshReleased);
        int max = (int) (mHeaderHeight * mHeaderMaxDragRate);
        if (mRefreshHeader != null) {
            mRefreshHeader.onReleased(this, mHeaderHeight, max);
        }
        if (mOnMultiPurposeListener != null) {
            mOnMultiPurposeListener.onHeaderReleased(mRefreshHeader, mHeaderHeight, max);
        }
        animSpinner(mHeaderHeight, null);
        notifyStateChanged(RefreshState.Refreshing);
        if (mRefreshHeader != null) {
            mRefreshHeader.onStartAnimator(this, mHeaderHeight, max);
        }
        if (mOnMultiPurposeListener != null) {
            mOnMultiPurposeListener.onHeaderStartAnimator(mRefreshHeader, mHeaderHeight, max);
        }
        if (notify) {
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
            if (mOnMultiPurposeListener != null) {
                mOnMultiPurposeListener.onRefresh(this);
            }
        }
    }

    protected void startLoadMore(boolean notify) {
        notifyStateChanged(RefreshState.LoadReleased);
        int max = (int) (mFooterHeight * mFooterMaxDragRate);
        if (mRefreshFooter != null) {
            mRefreshFooter.onReleased(this, mFooterHeight, max);
            if (mOnMultiPurposeListener != null) {
                mOnMultiPurposeListener.onFooterReleased(mRefreshFooter, mFooterHeight, max);
            }
        }
        animSpinner(-mFooterHeight, null);
        notifyStateChanged(RefreshState.Loading);
        if (mRefreshFooter != null) {
            mRefreshFooter.onStartAnimator(this, mFooterHeight, max);
            if (mOnMultiPurposeListener != null) {
                mOnMultiPurposeListener.onFooterStartAnimator(mRefreshFooter, mFooterHeight, max);
            }
        }
        if (notify) {
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore(this);
            }
            if (mOnMultiPurposeListener != null) {
                mOnMultiPurposeListener.onLoadMore(this);
            }
        }
    }

    /** Starts loading when the content has been scrolled to its end, if auto load is on. */
    private void checkAutoLoadMore() {
        if (mEnableAutoLoadMore && canLoadMore() && mState == RefreshState.None && mLoadMoreListener != null
                && mRefreshContent != null && contentCanScroll(-1) && !contentCanScroll(1)) {
            startLoadMore(true);
        }
    }

    // ---- RefreshLayout ----

    @Override
    public SmartRefreshLayout setFooterHeight(float dp) {
        mFooterHeight = DensityUtil.dp2px(dp);
        requestLayout();
        return this;
    }

    @Override
    public SmartRefreshLayout setHeaderHeight(float dp) {
        mHeaderHeight = DensityUtil.dp2px(dp);
        requestLayout();
        return this;
    }

    @Override
    public SmartRefreshLayout setHeaderInsetStart(float dp) {
        mHeaderInsetStart = DensityUtil.dp2px(dp);
        requestLayout();
        return this;
    }

    @Override
    public SmartRefreshLayout setFooterInsetStart(float dp) {
        mFooterInsetStart = DensityUtil.dp2px(dp);
        requestLayout();
        return this;
    }

    @Override
    public SmartRefreshLayout setDragRate(float rate) {
        mDragRate = rate;
        return this;
    }

    @Override
    public SmartRefreshLayout setHeaderMaxDragRate(float rate) {
        mHeaderMaxDragRate = rate;
        return this;
    }

    @Override
    public SmartRefreshLayout setFooterMaxDragRate(float rate) {
        mFooterMaxDragRate = rate;
        return this;
    }

    @Override
    public SmartRefreshLayout setHeaderTriggerRate(float rate) {
        mHeaderTriggerRate = rate;
        return this;
    }

    @Override
    public SmartRefreshLayout setFooterTriggerRate(float rate) {
        mFooterTriggerRate = rate;
        return this;
    }

    @Override
    public SmartRefreshLayout setReboundInterpolator(@NonNull Interpolator interpolator) {
        mReboundInterpolator = interpolator;
        return this;
    }

    @Override
    public SmartRefreshLayout setReboundDuration(int duration) {
        mReboundDuration = duration;
        return this;
    }

    @Override
    public SmartRefreshLayout setRefreshFooter(@NonNull RefreshFooter footer) {
        return setRefreshFooter(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public SmartRefreshLayout setRefreshFooter(@NonNull RefreshFooter footer, int width, int height) {
        if (mRefreshFooter != null) {
            removeView(mRefreshFooter.getView());
        }
        mRefreshFooter = footer;
        mEnableLoadMore = mEnableLoadMore || !mManualLoadMore;
        View view = footer.getView();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        addView(view, lp != null ? lp : new LayoutParams(width, height));
        footer.onInitialized(mKernel, mFooterHeight, (int) (mFooterHeight * mFooterMaxDragRate));
        footer.setNoMoreData(mFooterNoMoreData);
        if (mPrimaryColors != null) {
            footer.setPrimaryColors(mPrimaryColors);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setRefreshHeader(@NonNull RefreshHeader header) {
        return setRefreshHeader(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public SmartRefreshLayout setRefreshHeader(@NonNull RefreshHeader header, int width, int height) {
        if (mRefreshHeader != null) {
            removeView(mRefreshHeader.getView());
        }
        mRefreshHeader = header;
        View view = header.getView();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        addView(view, lp != null ? lp : new LayoutParams(width, height));
        header.onInitialized(mKernel, mHeaderHeight, (int) (mHeaderHeight * mHeaderMaxDragRate));
        if (mPrimaryColors != null) {
            header.setPrimaryColors(mPrimaryColors);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setRefreshContent(@NonNull View content) {
        return setRefreshContent(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public SmartRefreshLayout setRefreshContent(@NonNull View content, int width, int height) {
        if (mRefreshContent != null) {
            removeView(mRefreshContent);
        }
        mRefreshContent = content;
        addView(content, 0, new LayoutParams(width, height));
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        mEnableHeaderTranslationContent = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableFooterTranslationContent(boolean enabled) {
        mEnableFooterTranslationContent = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        mEnableOverScrollBounce = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnablePureScrollMode(boolean enabled) {
        mEnablePureScrollMode = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableScrollContentWhenLoaded(boolean enabled) {
        mEnableScrollContentWhenLoaded = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableScrollContentWhenRefreshed(boolean enabled) {
        mEnableScrollContentWhenRefreshed = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        mEnableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableFooterFollowWhenLoadFinished(boolean enabled) {
        mEnableFooterFollowWhenLoadFinished = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableFooterFollowWhenNoMoreData(boolean enabled) {
        return setEnableFooterFollowWhenLoadFinished(enabled);
    }

    @Override
    public SmartRefreshLayout setEnableClipHeaderWhenFixedBehind(boolean enabled) {
        mEnableClipHeaderWhenFixedBehind = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableClipFooterWhenFixedBehind(boolean enabled) {
        mEnableClipFooterWhenFixedBehind = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableNestedScroll(boolean enabled) {
        mEnableNestedScrolling = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setDisableContentWhenRefresh(boolean disable) {
        mDisableContentWhenRefresh = disable;
        return this;
    }

    @Override
    public SmartRefreshLayout setDisableContentWhenLoading(boolean disable) {
        mDisableContentWhenLoading = disable;
        return this;
    }

    @Override
    public SmartRefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId) {
        int[] colors = new int[primaryColorId.length];
        for (int i = 0; i < primaryColorId.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        return setPrimaryColors(colors);
    }

    @Override
    public SmartRefreshLayout setPrimaryColors(@ColorInt int... colors) {
        mPrimaryColors = colors;
        if (mRefreshHeader != null) {
            mRefreshHeader.setPrimaryColors(colors);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.setPrimaryColors(colors);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        return setOnLoadMoreListener(listener);
    }

    @Override
    public SmartRefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        mOnMultiPurposeListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        mFooterNoMoreData = noMoreData;
        if (mRefreshFooter != null) {
            mRefreshFooter.setNoMoreData(noMoreData);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout resetNoMoreData() {
        return setNoMoreData(false);
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        // Closes at once in this stub; the library waits up to 300 ms, minus the time the header
        // has already been open, so a fast reply still shows the header briefly.
        return finishRefresh(0, true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed, boolean success) {
        return finishRefresh(delayed, success, null);
    }

    public SmartRefreshLayout finishRefresh(int delayed, final boolean success, final Boolean noMoreData) {
        postDelayed(() -> {
            if (mState != RefreshState.Refreshing && mState != RefreshState.RefreshReleased) {
                if (noMoreData != null) {
                    setNoMoreData(noMoreData);
                }
                return;
            }
            notifyStateChanged(RefreshState.RefreshFinish);
            int duration = 0;
            if (mRefreshHeader != null) {
                duration = mRefreshHeader.onFinish(this, success);
            }
            if (mOnMultiPurposeListener != null) {
                mOnMultiPurposeListener.onHeaderFinish(mRefreshHeader, success);
            }
            if (noMoreData != null) {
                setNoMoreData(noMoreData);
            }
            postDelayed(() -> animSpinner(0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mState == RefreshState.RefreshFinish) {
                        notifyStateChanged(RefreshState.None);
                    }
                }
            }), Math.max(0, duration));
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefreshWithNoMoreData() {
        return finishRefresh(0, true, Boolean.TRUE);
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        // Closes at once in this stub; the library, like finishRefresh, waits up to 300 ms minus
        // the time the footer has been open.
        return finishLoadMore(0, true, false);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed) {
        return finishLoadMore(delayed, true, false);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success, false);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed, final boolean success, final boolean noMoreData) {
        postDelayed(() -> {
            if (mState != RefreshState.Loading && mState != RefreshState.LoadReleased) {
                if (noMoreData) {
                    setNoMoreData(true);
                }
                return;
            }
            notifyStateChanged(RefreshState.LoadFinish);
            int duration = 0;
            if (mRefreshFooter != null) {
                duration = mRefreshFooter.onFinish(this, success);
                if (mOnMultiPurposeListener != null) {
                    mOnMultiPurposeListener.onFooterFinish(mRefreshFooter, success);
                }
            }
            if (noMoreData) {
                setNoMoreData(true);
            }
            postDelayed(() -> animSpinner(0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mState == RefreshState.LoadFinish) {
                        notifyStateChanged(RefreshState.None);
                    }
                }
            }), Math.max(0, duration));
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        return finishLoadMore(0, true, true);
    }

    @Override
    public SmartRefreshLayout closeHeaderOrFooter() {
        if (mState == RefreshState.Refreshing) {
            finishRefresh();
        } else if (mState == RefreshState.Loading) {
            finishLoadMore();
        } else if (mSpinner != 0) {
            animSpinner(0, null);
        }
        return this;
    }

    @NonNull
    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Nullable
    @Override
    public RefreshFooter getRefreshFooter() {
        return mRefreshFooter;
    }

    @Nullable
    @Override
    public RefreshHeader getRefreshHeader() {
        return mRefreshHeader;
    }

    @NonNull
    @Override
    public RefreshState getState() {
        return mState;
    }

    @Override
    public boolean isRefreshing() {
        return mState == RefreshState.Refreshing;
    }

    @Override
    public boolean isLoading() {
        return mState == RefreshState.Loading;
    }

    @Override
    public boolean autoRefresh() {
        return autoRefresh(0, mReboundDuration, 1f, false);
    }

    @Override
    public boolean autoRefresh(int delayed) {
        return autoRefresh(delayed, mReboundDuration, 1f, false);
    }

    @Override
    public boolean autoRefreshAnimationOnly() {
        return autoRefresh(0, mReboundDuration, 1f, true);
    }

    /** Opens the header and starts a refresh (without telling the listener if animationOnly). */
    @Override
    public boolean autoRefresh(int delayed, final int duration, float dragRate, final boolean animationOnly) {
        // dragRate is ignored here, so the header always opens to exactly its height, while the
        // library opens it to the header height times dragRate. The duration also replaces
        // mReboundDuration for every later rebound, not just this opening.
        if (mState != RefreshState.None || !mEnableRefresh || mEnablePureScrollMode) {
            return false;
        }
        postDelayed(() -> {
            if (mState != RefreshState.None) {
                return;
            }
            mReboundDuration = duration;
            startRefresh(!animationOnly);
        }, Math.max(0, delayed));
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        return autoLoadMore(0, mReboundDuration, 1f, false);
    }

    @Override
    public boolean autoLoadMore(int delayed) {
        return autoLoadMore(delayed, mReboundDuration, 1f, false);
    }

    @Override
    public boolean autoLoadMoreAnimationOnly() {
        return autoLoadMore(0, mReboundDuration, 1f, true);
    }

    @Override
    public boolean autoLoadMore(int delayed, final int duration, float dragRate, final boolean animationOnly) {
        // As in autoRefresh, dragRate is ignored and the duration becomes the rebound duration of
        // all later animations; the footer always opens to its own height.
        if (mState != RefreshState.None || !canLoadMore()) {
            return false;
        }
        postDelayed(() -> {
            if (mState != RefreshState.None) {
                return;
            }
            mReboundDuration = duration;
            startLoadMore(!animationOnly);
        }, Math.max(0, delayed));
        return true;
    }

    // ---- layout params ----

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends MarginLayoutParams {

        /**
         * Read from layout XML but never used in this stub; the library paints this colour behind
         * the header or footer. Only a colour sent through requestDrawBackgroundFor is drawn here.
         */
        public int backgroundColor = 0;
        /**
         * Parsed from layout XML but never read in this stub, so the style changes nothing about
         * where the header or footer is laid out.
         */
        public SpinnerStyle spinnerStyle = null;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SmartRefreshLayout_Layout);
            backgroundColor = ta.getColor(R.styleable.SmartRefreshLayout_Layout_layout_srlBackgroundColor, backgroundColor);
            if (ta.hasValue(R.styleable.SmartRefreshLayout_Layout_layout_srlSpinnerStyle)) {
                spinnerStyle = SpinnerStyle.values()[ta.getInt(R.styleable.SmartRefreshLayout_Layout_layout_srlSpinnerStyle, 0)];
            }
            ta.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    // ---- kernel ----

    public class Kernel implements RefreshKernel {

        @NonNull
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }

        @Override
        public RefreshKernel setState(@NonNull RefreshState state) {
            switch (state) {
                case Refreshing:
                    startRefresh(true);
                    break;
                case Loading:
                    startLoadMore(true);
                    break;
                case RefreshFinish:
                    finishRefresh();
                    break;
                case LoadFinish:
                    finishLoadMore();
                    break;
                default:
                    notifyStateChanged(state);
                    break;
            }
            return this;
        }

        @Override
        public RefreshKernel moveSpinner(int spinner, boolean isDragging) {
            SmartRefreshLayout.this.moveSpinner(spinner, isDragging);
            return this;
        }

        @Override
        public RefreshKernel animSpinner(int endSpinner) {
            SmartRefreshLayout.this.animSpinner(endSpinner, null);
            return this;
        }

        @Override
        public RefreshKernel requestDrawBackgroundFor(@NonNull RefreshInternal internal, int backgroundColor) {
            if (internal == mRefreshHeader) {
                mHeaderBackgroundColor = backgroundColor;
            } else if (internal == mRefreshFooter) {
                mFooterBackgroundColor = backgroundColor;
            }
            invalidate();
            return this;
        }

        @Override
        public RefreshKernel requestNeedTouchEventFor(@NonNull RefreshInternal internal, boolean request) {
            // Has no effect in this stub: the header or footer does not get touches while it is
            // refreshing or loading, which the library allows after this request.
            return this;
        }

        @Override
        public RefreshKernel requestDefaultTranslationContentFor(@NonNull RefreshInternal internal, boolean translation) {
            // This overrides a value the host set with setEnableHeaderTranslationContent or
            // setEnableFooterTranslationContent; the library lets the host's setting stand over
            // the component's request.
            if (internal == mRefreshHeader) {
                mEnableHeaderTranslationContent = translation;
            } else if (internal == mRefreshFooter) {
                mEnableFooterTranslationContent = translation;
            }
            return this;
        }

        @Override
        public RefreshKernel requestRemeasureHeightFor(@NonNull RefreshInternal internal) {
            requestLayout();
            return this;
        }

        @Override
        public RefreshKernel requestFloorDuration(int duration) {
            // Has no effect in this stub; the library keeps this duration for the two-level
            // header's second floor.
            return this;
        }
    }
}
