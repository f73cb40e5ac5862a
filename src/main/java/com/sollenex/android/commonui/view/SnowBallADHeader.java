/*
 * A deprecated pull-to-refresh header that inflates a layout holding an ad container, a progress
 * image and a title. While refreshing, it spins the progress image with a view rotate animation.
 * Status strings are loaded once into public static fields shared by every instance, but only
 * refreshingText is ever shown, set once at construction. onInitialized keeps the refresh kernel,
 * which is then used to hold the spinner at 40dp on release and to animate it back to 0 when the
 * state returns to None. onStartAnimator starts an endless rotation, and onFinish stops it before
 * returning the bounce-back delay.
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
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.R;

@Deprecated
public class SnowBallADHeader extends RelativeLayout implements RefreshHeader {
    //<editor-fold desc="属性文本">
    public static String pullingText;
    /**
     * These static strings are shared across all instances and are loaded from the first
     * constructing context; later instances keep whatever values are already set.
     */
    public static String refreshingText;
    public static String loadingText;
    public static String releaseText;
    public static String finishText;
    public static String failedText;
    //</editor-fold>
    private ImageView progressView;//进度视图
    /**
     * Rotation comes from a view animation on progressView, not from this drawable.
     */
    private ProgressDrawable progressDrawable;//进度旋转动画

    /**
     * 40dp in pixels, used both as the minimum height and as the height the kernel holds the
     * spinner at on release.
     */
    private int headerHeight;
    protected int finishDuration = 500;//延迟500毫秒之后再弹回
    private TextView titleView;//标题文本
    /**
     * Null until onInitialized runs, which is why both uses check for null.
     */
    private RefreshKernel refreshKernel;//刷新内核RefreshKernel

    private Context context;
    private LinearLayout adContainer;

    //<editor-fold desc="ConstructorS">
    public SnowBallADHeader(Context context) {
        // Both shorter constructors delegate here, so initialization happens in exactly one place.
        this(context, null);
    }

    public SnowBallADHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnowBallADHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be stored before loadStrings and initView, which both read the field.
        this.context = context;
        // 内部的内容居中
        setGravity(Gravity.CENTER);
        // Strings must load first, because initView ends by showing refreshingText.
        loadStrings();
        initView(attrs);
    }
    //</editor-fold>

    private void loadStrings() {
        // Each string is loaded only while null, so a value assigned to the static field before
        // the first construction takes precedence over the resource.
        if (pullingText == null) {
            pullingText = context.getString(R.string.snb_header_pulling);
        }
        if (refreshingText == null) {
            refreshingText = context.getString(R.string.snb_header_refreshing);
        }
        if (loadingText == null) {
            loadingText = context.getString(R.string.snb_header_loading);
        }
        if (releaseText == null) {
            releaseText = context.getString(R.string.snb_header_release);
        }
        if (finishText == null) {
            finishText = context.getString(R.string.snb_header_finish);
        }
        if (failedText == null) {
            failedText = context.getString(R.string.snb_header_failed);
        }
    }

    private void initView(AttributeSet attrs) {
        // 宽高均自适应内容
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // 加载headerView
        View view = LayoutInflater.from(context).inflate(R.layout.common_ui_widget_header_with_advertise, this);
        adContainer = view.findViewById(R.id.ad_container);
        progressView = view.findViewById(R.id.progress);
        titleView = view.findViewById(R.id.refresh_title);
        progressDrawable = new ProgressDrawable();
        progressView.setImageDrawable(progressDrawable);

        // For example, 40dp becomes 120px at density 3.0.
        headerHeight = dpToPx(context, 40);
        setMinimumHeight(headerHeight);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SnowBallHeader);
        // The cast requires the progress view's parent in the inflated layout to be a
        // LinearLayout.
        LinearLayout.LayoutParams lpProgress = (LinearLayout.LayoutParams) progressView.getLayoutParams();
        lpProgress.rightMargin = ta.getDimensionPixelSize(R.styleable.SnowBallHeader_srlDrawableMarginRight, dpToPx(context, 20));
        // One attribute sets both width and height; when it is missing, the layout's own values
        // are kept.
        lpProgress.width = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableProgressSize, lpProgress.width);
        lpProgress.height = ta.getLayoutDimension(R.styleable.SnowBallHeader_srlDrawableProgressSize, lpProgress.height);

        // Overrides the 500ms default when srlFinishDuration is given.
        finishDuration = ta.getInt(R.styleable.SnowBallHeader_srlFinishDuration, finishDuration);


        // A supplied drawable replaces the default; otherwise a new gray ProgressDrawable is
        // installed.
        if (ta.hasValue(R.styleable.SnowBallHeader_srlDrawableProgress)) {
            progressView.setImageDrawable(ta.getDrawable(R.styleable.SnowBallHeader_srlDrawableProgress));
        } else {
            progressDrawable = new ProgressDrawable();
            progressDrawable.setColor(0xff666666);
            progressView.setImageDrawable(progressDrawable);
        }


        if (ta.hasValue(R.styleable.SnowBallHeader_srlTextSizeTitle)) {
            // The attribute value is already in pixels, hence COMPLEX_UNIT_PX; the fallback is 13
            // in scaled pixels.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.SnowBallHeader_srlTextSizeTitle, DisplayUtils.dipToPxInt(13.0F)));
        } else {
            titleView.setTextSize(13);
        }
        // Must come after the last attribute read, because a recycled TypedArray cannot be used.
        ta.recycle();

        // No other method changes the title, so it shows refreshingText in every state.
        titleView.setText(refreshingText);
    }

    //<editor-fold desc="RefreshHeader">
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // The rotation is cancelled before the layout waits out finishDuration and bounces back.
        stopRotate();
        return finishDuration;
    }

    private void stopRotate() {
        // Cancels the rotate animation that startRotate attached to the view.
        progressView.clearAnimation();
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Always Translate; unlike the other headers, no attribute can change it.
        return SpinnerStyle.Translate;
    }//指定为平移，不能null

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {


    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        refreshKernel = kernel;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int headerHeight, int maxDragHeight) {
        if (refreshKernel != null) {
            // this. selects the 40dp field, because the parameter of the same name shadows it; the
            // spinner settles at 40dp whatever height the layout passes.
            refreshKernel.animSpinner(this.headerHeight);
        }
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int headerHeight, int extendHeight) {
        // -1 equals Animation.INFINITE, so the spinner turns until onFinish clears it.
        startRotate(-1);

    }

    private void startRotate(int count) {
        // A new animation is loaded from R.anim.rotate_header on each call, so the repeat count
        // set below does not affect other starts.
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_header);
        rotateAnimation.setRepeatCount(count);
        progressView.startAnimation(rotateAnimation);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState){
            case None:
                // Returning to None animates the spinner back to 0, undoing the hold set in
                // onReleased.
                if (refreshKernel != null) {
                    refreshKernel.animSpinner(0);
                }

                break;
            // All other states leave the spinner position to the layout.
            default:
                break;
        }

    }

    @Override
    public void setPrimaryColors(int... colors) {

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

    public int dpToPx(Context context, float dp){
        // The cast truncates fractional pixel results toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
