/*
 * Pull-to-refresh header that shows a Lottie animation and a title, with a day or night variant
 * chosen by ThemeManager's night-mode check each time a state begins. Pulling down plays the pull
 * animation once, and once the refresh is released the loading animation loops until another state
 * replaces it. Most layout callbacks do nothing here: onFinish only returns the spring-back delay,
 * and getSpinnerStyle reports the style read from attributes.
 */
package com.sollenex.android.commonui.view;

import android.animation.ValueAnimator;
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
import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.theme2.DisplayUtils;

import java.io.File;

public class XueYingLottieRefreshHeader extends FrameLayout implements RefreshHeaderView {

    /**
     * Milliseconds returned by onFinish; srlFinishDuration overrides it.
     */
    private int finishDuration = 500;//延迟500毫秒之后再弹回
    private SpinnerStyle spinnerStyle = SpinnerStyle.Translate;
    private TextView titleText;
    private LottieAnimationView lottieView;
    private Context context;


    public XueYingLottieRefreshHeader(Context context) {
        // Passes null attrs, so initView falls back to every default.
        super(context, null);
        init(context, null);
    }

    public XueYingLottieRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public XueYingLottieRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.common_ui_widget_lottie_xue_ying_refresh_header, this);
        lottieView = v.findViewById(R.id.progress);
        titleText = v.findViewById(R.id.refresh_title);
        // Every styled attribute must be read before ta.recycle() at the end of this method.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SnowBallHeader);
        // The cast requires the inflated animation view to sit in a LinearLayout.
        LinearLayout.LayoutParams progressLayoutParams = (LinearLayout.LayoutParams) lottieView.getLayoutParams();
        progressLayoutParams.width = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableProgressSize, progressLayoutParams.width);
        progressLayoutParams.height = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableProgressSize, progressLayoutParams.height);
        progressLayoutParams.rightMargin = ta.getDimensionPixelSize(R.styleable.SnowBallHeader_srlDrawableMarginRight, dpToPx(context, 20.0f));

        finishDuration = ta.getInt(R.styleable.SnowBallHeader_srlFinishDuration, finishDuration);
        // The attribute value indexes SpinnerStyle.values(), so it must be a valid ordinal of that
        // enum or this throws ArrayIndexOutOfBoundsException; the default is Translate's ordinal.
        spinnerStyle = SpinnerStyle.values()[ta.getInt(R.styleable.SnowBallHeader_srlClassicsSpinnerStyle, spinnerStyle.ordinal())];
        // The title color changes only when the attribute is present, so otherwise the layout's
        // own color stays.
        if (ta.hasValue(R.styleable.SnowBallHeader_srlAccentColor)) {
            titleText.setTextColor(ta.getColor(R.styleable.SnowBallHeader_srlAccentColor, 0xff666666));
        }
        if (ta.hasValue(R.styleable.SnowBallHeader_srlTextSizeTitle)) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.SnowBallHeader_srlTextSizeTitle, DisplayUtils.dipToPxInt(13.0f)));
        } else {
            // 13 is read as sp here, while the attribute path passes pixels.
            titleText.setTextSize(13);
        }
        ta.recycle();
    }

    @Override
    public TextView getHeaderText() {
        return titleText;
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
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
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetY) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case None:
                break;
            case PullDownToRefresh:
                String animationName;
                // The day or night file is chosen at each pull, so a theme change takes effect on
                // the next pull.
                if (ThemeManager.getInstance().isNightModeLegacy(getContext())) {
                    animationName = "pull_down_night.json";
                } else {
                    animationName = "pull_down_day.json";
                }
                lottieView.setAnimation(getAnimationPath(animationName));
                // A repeat count of 0 plays the pull animation a single time.
                lottieView.setRepeatCount(0);
                lottieView.playAnimation();
                break;
            case Refreshing:

                break;
            case RefreshReleased:
                String animationName2;
                if (ThemeManager.getInstance().isNightModeLegacy(getContext())) {
                    animationName2 = "loading_night.json";
                } else {
                    animationName2 = "loading_day.json";
                }
                lottieView.setAnimation(getAnimationPath(animationName2));
                // Loops until a later state sets another animation; None and Refreshing leave the
                // current one running.
                lottieView.setRepeatCount(ValueAnimator.INFINITE);
                lottieView.playAnimation();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }


    private static String getAnimationPath(String fileName) {
        // Builds an asset-relative path such as lottie/refresh_header/loading_day.json, since
        // File.separator is "/" on Android; LottieAnimationView.setAnimation(String) loads it from
        // assets.
        return "lottie" + File.separator + "refresh_header" + File.separator + fileName;
    }

    /**
     * dp单位转换为PX
     */
    private static int dpToPx(Context c, float dp) {
        // The result is truncated toward zero; for example, 20 dp at density 2 gives 40 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
    }
}
