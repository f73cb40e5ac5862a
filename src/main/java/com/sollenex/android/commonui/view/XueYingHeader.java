/*
 * Pull-to-refresh header for the SmartRefresh layout that shows a progress image beside a title.
 * The layout's callbacks drive it: onInitialized keeps the RefreshKernel, onReleased asks the
 * kernel to settle the spinner at defaultMinHeight, and onStartAnimator spins the image without
 * end. onFinish stops the spin and returns the delay before the header springs back, and
 * onStateChanged turns the image with the two 150 ms rotations. The text fields are static, so
 * every instance shares them.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.sollenex.android.commonui.R;

public class XueYingHeader extends RelativeLayout implements RefreshHeader, RefreshHeaderView {

    /**
     * Filled by the first instance's initTexts and kept by later ones; assigning them before
     * construction overrides the defaults.
     */
    public static String pullingText;
    public static String loadingText;
    public static String releaseText;
    public static String refreshingText;
    public static String finishText;
    public static String failureText;
    protected int finishDuration = 500;//延迟500毫秒之后再弹回
    private Context context;
    private TextView titleText;
    private LinearLayout adContainer;
    private ImageView progressView;
    private ProgressDrawable progressDrawable;
    private RotateAnimation rotateUpAnimation;
    private RotateAnimation rotateDownAnimation;
    private int defaultMinHeight;
    private RefreshKernel refreshKernel;

    public XueYingHeader(Context context) {
        this(context, null);
    }

    public XueYingHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XueYingHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setGravity(Gravity.CENTER);
        initTexts();
        initView(attrs);
    }


    /**
     * All six texts default to the same R.string.loading resource, and only a text that is still
     * null gets filled.
     */
    private void initTexts() {
        if (pullingText == null) pullingText = context.getString(R.string.loading);
        if (loadingText == null) loadingText = context.getString(R.string.loading);
        if (releaseText == null) releaseText = context.getString(R.string.loading);
        if (refreshingText == null) refreshingText = context.getString(R.string.loading);
        if (finishText == null) finishText = context.getString(R.string.loading);
        if (failureText == null) failureText = context.getString(R.string.loading);
    }

    /**
     * 初始化View
     */
    private void initView(AttributeSet attrs) {
        // The inflated layout is attached to this view, so the children found below live inside
        // it.
        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        View v = LayoutInflater.from(context)
                .inflate(R.layout.common_ui_widget_header_xueying, this);
        adContainer = v.findViewById(R.id.ad_container);
        progressView = v.findViewById(R.id.progress);
        titleText = v.findViewById(R.id.refresh_title);
        progressDrawable = new ProgressDrawable();
        progressView.setImageDrawable(progressDrawable);
        // 40 dp becomes both the minimum height and the height the spinner settles at after
        // release; setDefaultMinHeight replaces both.
        defaultMinHeight = dpToPx(context, 40.0f);
        setMinimumHeight(defaultMinHeight);
        // Every styled attribute must be read before ta.recycle() below.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SnowBallHeader);
        LinearLayout.LayoutParams progressLayoutParams = (LinearLayout.LayoutParams) progressView.getLayoutParams();
        progressLayoutParams.rightMargin = ta.getDimensionPixelSize(R.styleable.SnowBallHeader_srlDrawableMarginRight, dpToPx(context, 20.0f));
        progressLayoutParams.width = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableProgressSize, progressLayoutParams.width);
        progressLayoutParams.height = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableProgressSize, progressLayoutParams.height);
        finishDuration = ta.getInt(R.styleable.SnowBallHeader_srlFinishDuration, finishDuration);
        // A drawable attribute wins; otherwise the blue loading logo replaces the ProgressDrawable
        // set just above.
        if (ta.hasValue(R.styleable.SnowBallHeader_srlDrawableProgress)) {
            progressView.setImageDrawable(ta.getDrawable(R.styleable.SnowBallHeader_srlDrawableProgress));
        } else {
            progressView.setImageDrawable(context.getResources().getDrawable(R.drawable.common_loading_logo_blue));
        }
        if (ta.hasValue(R.styleable.SnowBallHeader_srlTextSizeTitle)) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.SnowBallHeader_srlTextSizeTitle, com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(13.0f)));
        } else {
            // Without the attribute the title uses setTextSize(float), which reads 13 as sp, while
            // the attribute path passes pixels.
            titleText.setTextSize(13.0f);
        }
        ta.recycle();
        titleText.setText(loadingText);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // Both rotations pivot at the image center and fill after, so the image stays at -180
        // degrees after rotateUp until rotateDown turns it back to 0.
        rotateUpAnimation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(linearInterpolator);
        rotateUpAnimation.setDuration(150);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(linearInterpolator);
        rotateDownAnimation.setDuration(150);
        rotateDownAnimation.setFillAfter(true);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        clearProgressAnimation();
        // The layout waits this many milliseconds before hiding the header: srlFinishDuration, or
        // 500.
        return finishDuration;
    }

    private void clearProgressAnimation() {
        progressView.clearAnimation();
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetY) {

    }

    @Override
    public TextView getHeaderText() {
        return titleText;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
        refreshKernel = kernel;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
        // The kernel is only known after onInitialized, so a release before that leaves the
        // spinner where the layout puts it.
        if (refreshKernel != null) {
            refreshKernel.animSpinner(defaultMinHeight);
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int extendHeight) {
        // -1 is Animation.INFINITE, so the rotation runs until onFinish clears it.
        startProgressAnimation(-1);
    }

    private void startProgressAnimation(int repeatCount) {
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_header);
        rotate.setRepeatCount(repeatCount);
        progressView.startAnimation(rotate);
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case None:
                // None has no break, so after resetting the spinner and rotating back it falls
                // into the PullDownToRefresh break, which adds nothing more.
                if (refreshKernel != null) {
                    refreshKernel.animSpinner(0);
                }
                progressView.clearAnimation();
                progressView.startAnimation(rotateDownAnimation);
            case PullDownToRefresh:
                //下拉刷新
                break;
            case Refreshing:
                //刷新中
                break;
            case ReleaseToRefresh:
                //放开刷新
                progressView.clearAnimation();
                progressView.startAnimation(rotateUpAnimation);
                break;
        }
    }

    public int dpToPx(Context context, float dp) {
        // The result is truncated toward zero; for example, 20 dp at density 1.5 gives 30 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void setDefaultMinHeight(int height) {
        // The next onReleased reads defaultMinHeight, so the new value also becomes the settle
        // height.
        defaultMinHeight = height;
        setMinimumHeight(defaultMinHeight);
    }
}
