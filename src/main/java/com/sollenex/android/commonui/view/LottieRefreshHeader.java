/*
 * A pull-to-refresh header for the SmartRefresh layout library that shows a Lottie animation next
 * to a title text. Construction inflates a layout and reads SnowBallHeader styled attributes for
 * the animation size and margin, finish delay, spinner style, and title color and size. While the
 * user drags, onMoving scrubs the animation's progress by pull distance. onStateChanged loads and
 * plays a one-shot pull animation, picked by night mode, on PullDownToRefresh, and a looping
 * animation on RefreshReleased. Animation files are loaded by a path relative to the assets
 * folder.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.theme2.DisplayUtils;

import java.io.File;
import com.sollenex.android.commonui.R;

public class LottieRefreshHeader extends FrameLayout implements RefreshHeaderView {

    private TextView titleView;

    private Context context;
    /**
     * Replaced by srlFinishDuration in initAttributes when that attribute is set, and handed to
     * the layout from onFinish.
     */
    private int finishDuration = 500;//延迟500毫秒之后再弹回
    /**
     * May be replaced from the srlClassicsSpinnerStyle attribute, which is read as an enum
     * ordinal.
     */
    private SpinnerStyle spinnerStyle = SpinnerStyle.Translate;//指定为平移，不能null


    //<editor-fold desc="LottieAnimationView">
    private LottieAnimationView progressView;
    //</editor-fold>

    //<editor-fold desc="ConstructorS">
    public LottieRefreshHeader(Context context) {
        // Each constructor calls initView only after super, so every instance inflates its layout
        // once, with the attribute-free defaults here.
        super(context, null);
        initView(context, null);
    }

    public LottieRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context, attrs);
    }

    public LottieRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    //</editor-fold>

    private void initView(Context context, @Nullable AttributeSet attrs) {
        // The field must be set before initAttributes, because inflation and attribute lookup read
        // it instead of the parameter.
        this.context = context;
        initAttributes(attrs);
    }


    private void initAttributes(AttributeSet attrs) {
        // Inflating with this as root attaches the layout to the header, so the returned view is
        // this and the lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.common_ui_widget_lottie_refresh_header, this);
        progressView = view.findViewById(R.id.progress);
        titleView = view.findViewById(R.id.refresh_title);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SnowBallHeader);
        // The cast assumes the progress view's parent in the layout is a LinearLayout; any other
        // parent throws ClassCastException here.
        LinearLayout.LayoutParams lpProgress = (LinearLayout.LayoutParams) progressView.getLayoutParams();
        // Width and height read the same attribute, so a set value makes the animation square;
        // without it each keeps its layout value.
        lpProgress.width = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableProgressSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableProgressSize, lpProgress.height);
        // Defaults to 20dp in pixels, e.g. 60px at density 3.0.
        lpProgress.rightMargin = ta.getDimensionPixelSize(R.styleable.SnowBallHeader_srlDrawableMarginRight, dpToPx(context, 20));

        finishDuration = ta.getInt(R.styleable.SnowBallHeader_srlFinishDuration, finishDuration);
        // The stored integer indexes SpinnerStyle.values(), so a value outside the enum's range
        // throws ArrayIndexOutOfBoundsException; the default keeps Translate.
        spinnerStyle = SpinnerStyle.values()[ta.getInt(R.styleable.SnowBallHeader_srlClassicsSpinnerStyle, spinnerStyle.ordinal())];

        // Without the attribute, the title keeps the color from the layout.
        if (ta.hasValue(R.styleable.SnowBallHeader_srlAccentColor)) {
            titleView.setTextColor(ta.getColor(R.styleable.SnowBallHeader_srlAccentColor, 0xff666666));
        }

        if (ta.hasValue(R.styleable.SnowBallHeader_srlTextSizeTitle)) {
            // The attribute arrives in pixels, so COMPLEX_UNIT_PX is needed; the else branch
            // passes 13 in scaled pixels through the one-argument setter.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.SnowBallHeader_srlTextSizeTitle, DisplayUtils.dipToPxInt(13.0F)));
        } else {
            titleView.setTextSize(13);
        }

        // The TypedArray cannot be read after recycle, so this must stay after the last attribute
        // read.
        ta.recycle();
    }

    @Override
    public TextView getHeaderText() {
        return titleView;
    }

    //<editor-fold desc="RefreshHeader">
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // The same delay is returned whether the refresh succeeded or failed.
        return finishDuration;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return spinnerStyle;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // 进度为偏移量与参考高度之比，最大为1
        float totalHeight = height == maxDragHeight ? height * 0.4f : height * 1.3f;
        // Clamping the offset caps progress at 1. Example: height 200 and maxDragHeight 500 give a
        // reference of 260, so offset 130 yields 0.5 and offset 400 yields 1.0; if both heights
        // are 200 the reference is 80, so offset 40 yields 0.5.
        float realPercent = offset >= totalHeight ? totalHeight : offset;
        float progress = realPercent / totalHeight;
        // Only finger drags scrub the animation, so offsets reported during the layout's own
        // rebound leave the animation where it is.
        if (isDragging) {
            progressView.setProgress(progress);
        }
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int headerHeight, int extendHeight) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case PullDownToRefresh:
                // 下拉
                String fileName;
                // Night mode chooses which variant of the one-shot pull animation is loaded.
                if (ThemeManager.getInstance().isNightModeLegacy(getContext())) {
                    fileName = "loading_1_night.json";
                } else {
                    fileName = "loading_1.json";
                }
                // Each transition loads the file again, replacing whatever animation was set
                // before.
                progressView.setAnimation(getAnimationPath(fileName));
                // A repeat count of 0 plays the pull animation once and stops on its last frame.
                progressView.setRepeatCount(0);
                progressView.playAnimation();
                break;
            case RefreshReleased:
                // 释放刷新，无限循环
                progressView.setAnimation(getAnimationPath("loading_2.json"));
                // -1 makes the animation repeat without end until another setAnimation replaces
                // it.
                progressView.setRepeatCount(-1);
                progressView.playAnimation();
                break;
            // Every other state leaves the current animation and its progress untouched.
            default:
                break;
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
    //</editor-fold>

    //动画资源文件存在asset/文件中
    private static String getAnimationPath(String fileName) {
        return "lottie" + File.separator + "refresh_header" + File.separator + fileName;
    }

    private static int dpToPx(Context context, float dp) {
        // The cast truncates, so fractional pixel results round toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
