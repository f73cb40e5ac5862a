/*
 * A load-more footer built on the SmartRefresh InternalClassics base, whose inherited arrow,
 * progress and title views it restyles and updates by refresh state. The constructor fills the
 * shared static strings once, then applies SnowBallFooter attributes for sizes, margins,
 * drawables, finish delay, spinner style, text size and colors. mNoMoreData controls
 * onStartAnimator, onFinish and onStateChanged. While it is set, the footer shows noMoreText with
 * the arrow hidden, skips the base animator, returns a finish delay of 0 and ignores state
 * changes. setNoMoreData changes the flag and the visible text only when the value actually
 * differs.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalClassics;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.sollenex.android.commonui.R;

public class SnowBallFooter extends InternalClassics<SnowBallFooter> implements RefreshFooter {
    //<editor-fold desc="属性文本">
    public static String pullingText;
    /**
     * Like the other static strings, this is shared across instances and loaded only while still
     * null.
     */
    public static String releaseText;
    public static String loadingText;
    public static String refreshingText;
    public static String finishText;
    public static String failedText;
    public static String noMoreText;
    //</editor-fold>

    protected boolean mNoMoreData = false;

    /**
     * The shorter constructors delegate here, so every instance goes through this setup.
     */
    public SnowBallFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //<editor-fold desc="载入字符串资源">
        if (pullingText == null) {
            // Loading only when null lets a value assigned before the first construction replace
            // the resource text.
            pullingText = context.getString(R.string.snb_footer_pulling);
        }
        if (releaseText == null) {
            releaseText = context.getString(R.string.snb_footer_release);
        }
        if (loadingText == null) {
            loadingText = context.getString(R.string.snb_footer_loading);
        }
        if (refreshingText == null) {
            refreshingText = context.getString(R.string.snb_footer_refreshing);
        }
        if (finishText == null) {
            finishText = context.getString(R.string.snb_footer_loading);
        }
        if (failedText == null) {
            failedText = context.getString(R.string.snb_footer_failed);
        }
        if (noMoreText == null) {
            noMoreText = context.getString(R.string.snb_footer_nothing);
        }
        //</editor-fold>

        View arrowView = mArrowView;
        // Local aliases for the inherited arrow and progress views, used to read their layout
        // params.
        View progressView = mProgressView;

        // A DensityUtil instance supplies dip2px for the default margin below.
        com.scwang.smartrefresh.layout.util.DensityUtil converter = new com.scwang.smartrefresh.layout.util.DensityUtil();

        mTitleText.setTextColor(0xff666666);
        // In the layout editor preview, loadingText is shown; at runtime the footer starts with
        // pullingText.
        mTitleText.setText(isInEditMode() ? loadingText : pullingText);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SnowBallFooter);
        // Both casts require the arrow and progress views to sit in a RelativeLayout.
        RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        RelativeLayout.LayoutParams lpProgress = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        lpProgress.rightMargin = ta.getDimensionPixelSize(R.styleable.SnowBallFooter_srlDrawableMarginRight, converter.dip2px(20.0F));
        // The arrow copies the progress margin, so both take the same spot and can swap visibility
        // without shifting the title; the default is 20dp.
        lpArrow.rightMargin = lpProgress.rightMargin;
        lpArrow.width = ta.getLayoutDimension(R.styleable.SnowBallFooter_srlDrawableArrowSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.SnowBallFooter_srlDrawableArrowSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(R.styleable.SnowBallFooter_srlDrawableProgressSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.SnowBallFooter_srlDrawableProgressSize, lpProgress.height);
        // srlDrawableSize is read after the per-view size attributes, so when set it overrides
        // both. For example, arrow size 24dp with drawable size 18dp leaves the arrow at 18dp;
        // each read keeps the previous value when its attribute is absent.
        lpArrow.width = ta.getLayoutDimension(R.styleable.SnowBallFooter_srlDrawableSize, lpArrow.width);
        lpArrow.height = ta.getLayoutDimension(R.styleable.SnowBallFooter_srlDrawableSize, lpArrow.height);
        lpProgress.width = ta.getLayoutDimension(R.styleable.SnowBallFooter_srlDrawableSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.SnowBallFooter_srlDrawableSize, lpProgress.height);

        // mFinishDuration and mSpinnerStyle are base-class fields, so the base class uses the
        // attribute values directly.
        mFinishDuration = ta.getInt(R.styleable.SnowBallFooter_srlFinishDuration, mFinishDuration);
        // The attribute integer indexes SpinnerStyle.values(); a value outside the enum range
        // throws ArrayIndexOutOfBoundsException.
        mSpinnerStyle = SpinnerStyle.values()[ta.getInt(R.styleable.SnowBallFooter_srlClassicsSpinnerStyle, mSpinnerStyle.ordinal())];

        // A supplied arrow drawable is used as is; otherwise a gray ArrowDrawable is created.
        if (ta.hasValue(R.styleable.SnowBallFooter_srlDrawableArrow)) {
            mArrowView.setImageDrawable(ta.getDrawable(R.styleable.SnowBallFooter_srlDrawableArrow));
        } else {
            mArrowDrawable = new com.scwang.smartrefresh.layout.internal.ArrowDrawable();
            mArrowDrawable.setColor(0xff666666);
            mArrowView.setImageDrawable(mArrowDrawable);
        }

        // Same choice for the progress image: either the supplied drawable or a gray
        // ProgressDrawable.
        if (ta.hasValue(R.styleable.SnowBallFooter_srlDrawableProgress)) {
            mProgressView.setImageDrawable(ta.getDrawable(R.styleable.SnowBallFooter_srlDrawableProgress));
        } else {
            mProgressDrawable = new ProgressDrawable();
            mProgressDrawable.setColor(0xff666666);
            mProgressView.setImageDrawable(mProgressDrawable);
        }

        if (ta.hasValue(R.styleable.SnowBallFooter_srlTextSizeTitle)) {
            // The attribute is in pixels, so COMPLEX_UNIT_PX is used; the fallback is 16 scaled
            // pixels.
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.SnowBallFooter_srlTextSizeTitle, com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(16f)));
        } else {
            mTitleText.setTextSize(16);
        }

        // Colors are applied only when set, with the accent color applied after the primary color.
        if (ta.hasValue(R.styleable.SnowBallFooter_srlPrimaryColor)) {
            setPrimaryColor(ta.getColor(R.styleable.SnowBallFooter_srlPrimaryColor, 0));
        }
        if (ta.hasValue(R.styleable.SnowBallFooter_srlAccentColor)) {
            setAccentColor(ta.getColor(R.styleable.SnowBallFooter_srlAccentColor, 0));
        }

        // Recycling must follow the last attribute read.
        ta.recycle();
    }

    public SnowBallFooter(Context context) {
        this(context, null);
    }

    public SnowBallFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // With no more data, the base animator is skipped, so the progress view is not started.
        if (!mNoMoreData) {
            super.onStartAnimator(refreshLayout, height, maxDragHeight);
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if (!mNoMoreData) {
            // The result text is set before delegating; the base method supplies the delay that is
            // returned.
            mTitleText.setText(success ? finishText : failedText);
            return super.onFinish(refreshLayout, success);
        }
        // With no more data, a delay of 0 lets the layout finish without waiting.
        return 0;
    }

    @Override
    @Deprecated
    public void setPrimaryColors(@ColorInt int... colors) {
        // Colors are forwarded only for FixedBehind; in every other spinner style this call does
        // nothing.
        if (mSpinnerStyle == SpinnerStyle.FixedBehind) {
            super.setPrimaryColors(colors);
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Repeated calls with the same value leave the views untouched; the method always returns
        // true to the layout.
        if (mNoMoreData != noMoreData) {
            mNoMoreData = noMoreData;
            View arrowView = mArrowView;
            // Showing noMoreText with the arrow hidden is the state that the checks on mNoMoreData
            // elsewhere preserve.
            if (noMoreData) {
                mTitleText.setText(noMoreText);
                arrowView.setVisibility(GONE);
            } else {
                mTitleText.setText(pullingText);
                arrowView.setVisibility(VISIBLE);
            }
        }
        return true;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        View arrowView = mArrowView;
        // While no more data is set, state changes are ignored so noMoreText stays visible.
        if (mNoMoreData) {
            return;
        }
        switch (newState) {
            case None:
                // There is no break here: None also runs the PullUpToLoad branch, which shows
                // pullingText and turns the arrow to 180.
                arrowView.setVisibility(VISIBLE);
            case PullUpToLoad:
                mTitleText.setText(pullingText);
                // rotation sets an absolute angle; ReleaseToLoad turns the arrow back to 0, so the
                // arrow flips as the pull crosses the release point.
                arrowView.animate().rotation(180);
                break;
            case Loading:
            // Both loading states hide the arrow and show loadingText.
            case LoadReleased:
                arrowView.setVisibility(GONE);
                mTitleText.setText(loadingText);
                break;
            case ReleaseToLoad:
                mTitleText.setText(releaseText);
                arrowView.animate().rotation(0);
                break;
            case Refreshing:
                mTitleText.setText(refreshingText);
                arrowView.setVisibility(GONE);
                break;
            case LoadFinish:
                mTitleText.setText(finishText);
                arrowView.setVisibility(VISIBLE);
                // rotationBy is relative, adding 90 to the current angle; for example, 0 becomes
                // 90. States not listed here leave the text and arrow unchanged.
                arrowView.animate().rotationBy(90);
                break;
        }
    }
}
