/*
 * A load-more footer for the SmartRefresh layout library whose Lottie animation appears only after
 * the footer has been pulled at least 72dp. Below that offset, resetAnimation hides the view and
 * limits playback to the idle frames 0 to 12. Crossing the threshold shows the view and plays that
 * idle segment once. Once that playback ends, later move events switch to frames 12 to 18 and set
 * progress from how close the offset is to the footer height. State changes, release, and colors
 * are ignored.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.io.File;
import com.sollenex.android.commonui.R;

public class PopupFooter extends FrameLayout implements RefreshFooter {

    private Context context;
    private int finishDuration = 500;//延迟500毫秒之后再弹回
    private SpinnerStyle spinnerStyle = SpinnerStyle.Translate;//指定为平移，不能null

    /**
     * Set in init to 72dp in pixels and compared against every drag offset in onMoving.
     */
    private int triggerHeight = 0;//显示动画所需的最小偏移量

    /**
     * Together with pullStartFrame, this bounds the idle segment that plays when the threshold is
     * first crossed.
     */
    private int idleStartFrame = 0;//空闲状态的起始帧
    /**
     * Together with pullStartFrame, this bounds the segment that onMoving scrubs while the drag
     * continues.
     */
    private int pullEndFrame = 18;//拉动过程到某一百分比之后的帧
    private int pullStartFrame = 12;//开始拉动时的帧

    //<editor-fold desc="LottieAnimationView">
    private LottieAnimationView progressView;
    //</editor-fold>

    //<editor-fold desc="ConstructorS">
    public PopupFooter(Context context) {
        super(context, null);
        init(context, null);
    }

    public PopupFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public PopupFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    //</editor-fold>

    private void init(Context context, @Nullable AttributeSet attrs) {
        this.context = context;

        // getContext() already works here because super has run; this must come before any move
        // event reads the threshold.
        triggerHeight = dpToPx(getContext(), 72);

        // initView reads the context field, so it must run after the assignment above.
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.common_ui_widget_popup_footer, this);
        progressView = view.findViewById(R.id.progress);
        // The composition is loaded once; later frame limits select segments of this one file.
        progressView.setAnimation(getAnimationPath("popup_footer.json"));
        progressView.setVisibility(View.GONE);
        // Starts in the idle frame range, hidden, just as a drag below the threshold leaves it.
        resetAnimation();
    }

    //<editor-fold desc="RefreshFooter">
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // finishDuration is never reassigned in this class, so this always returns 500.
        return finishDuration;
    }


    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return spinnerStyle;
    }//指定为平移，不能null


    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // The flag is ignored and false is reported to the layout.
        return false;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // Any offset below the threshold resets on every move event, so pulling back under 72dp
        // hides the view, and the next crossing replays the idle segment.
        if (offset < triggerHeight) {
            resetAnimation();
            return;
        }

        // On the first event past the threshold, the idle range set by resetAnimation is played
        // once and the method returns without scrubbing.
        if (progressView.getVisibility() == View.GONE) {
            progressView.setVisibility(View.VISIBLE);
            progressView.playAnimation();
            return;
        }

        // Scrubbing waits until the idle playback has ended. Progress is 1 minus the gap between
        // height and offset divided by 8dp. Example at density 3.0 (8dp = 24px): height 300 and
        // offset 288 give 1 − 12/24 = 0.5, near frame 15, and offset 300 gives 1.0, frame 18.
        if (!progressView.isAnimating()) {
            progressView.setMinAndMaxFrame(pullStartFrame, pullEndFrame);
            progressView.setProgress(1 - (float) (height - offset) / dpToPx(getContext(), 8));
        }
    }

    /**
     * Limits playback to the idle frames and hides the view, so the next threshold crossing starts
     * from the idle segment again.
     */
    private void resetAnimation() {
        // 恢复状态
        progressView.setMinAndMaxFrame(idleStartFrame, pullStartFrame);
        progressView.setVisibility(View.GONE);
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

    //动画资源文件存在asset/文件中
    private static String getAnimationPath(String fileName) {
        // Gives a path relative to assets, e.g. lottie/refresh_footer/popup_footer.json.
        return "lottie" + File.separator + "refresh_footer" + File.separator + fileName;
    }

    private static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
