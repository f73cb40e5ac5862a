/*
 * A FrameLayout that serves as the SmartRefreshLayout header by wrapping an inner
 * RefreshHeaderView chosen by XueYingRefreshHeaderFactory. Construction inflates a container
 * layout, adds the inner view to its header_container and takes the inner view's label so this
 * class can set status text itself. Most callbacks are passed straight to the inner view;
 * onStateChanged and onFinish first update the label, and onReleased and onStateChanged also move
 * the spinner through the RefreshKernel captured in onInitialized. Until onInitialized runs the
 * kernel is null and those spinner moves are skipped.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.sollenex.android.commonui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 雪缨刷新头部Header
 * <p>
 * header最小高度为 52dp
 */
public class XueYingRefreshHeader extends FrameLayout implements RefreshHeader {

    /**
     * Kept from construction; initTexts and initHeader both read it, so initView stores it before
     * calling them.
     */
    private Context context;
    private RefreshHeaderView headerView;
    /**
     * 刷新结束后返回给刷新组件的时长
     */
    protected int finishDuration = 500;

    /**
     * Label text per refresh state. onStateChanged replaces the label only for states present here
     * with a non-null value, so a state such as None leaves whatever text was last shown.
     */
    private Map<RefreshState, String> stateTexts = new HashMap<>();
    private String refreshSuccessText;
    private String refreshFailText;
    /**
     * Null until onInitialized; onReleased and onStateChanged check it before animating the
     * spinner.
     */
    private RefreshKernel refreshKernel;
    /**
     * Minimum header height in pixels, 52dp converted by dpToPx, and the offset the spinner moves
     * to on release; at density 3.0 that is 156.
     */
    private int headerHeight;

    private TextView headerText;
    private FrameLayout adContainer;

    public XueYingRefreshHeader(Context context) {
        super(context, null);
        initView(context, null);
    }

    public XueYingRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context, attrs);
    }

    public XueYingRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        initTexts();
        initHeader(attrs);
    }

    private void initTexts() {
        stateTexts.put(RefreshState.PullDownToRefresh, context.getString(R.string.hk_us_deal_priority));
        stateTexts.put(RefreshState.Refreshing, context.getString(R.string.hk_us_deal_priority));
        stateTexts.put(RefreshState.RefreshReleased, context.getString(R.string.hk_us_deal_priority));
        stateTexts.put(RefreshState.ReleaseToRefresh, context.getString(R.string.hk_us_deal_priority));
        stateTexts.put(RefreshState.Loading, context.getString(R.string.hk_us_deal_priority));
        stateTexts.put(RefreshState.ReleaseToTwoLevel, context.getString(R.string.hk_us_deal_priority));

        // Default success text; setRefreshSuccessContent can replace it at any time before
        // onFinish reads it.
        refreshSuccessText = context.getString(R.string.hk_us_deal_priority);
        refreshFailText = context.getString(R.string.snb_header_failed);
    }

    private void initHeader(AttributeSet attrs) {

        // With this view passed as the root, the layout is attached directly to this FrameLayout
        // and the call returns this, so findViewById searches the inflated children.
        View container = LayoutInflater.from(context).inflate(R.layout.common_ui_widget_refresh_header_container, this);
        FrameLayout headerContainer = container.findViewById(R.id.header_container);

        // The inner header is chosen once per instance: the Lottie-based header when
        // refresh_header Lottie assets exist, otherwise XueYingHeader.
        headerView = XueYingRefreshHeaderFactory.create(context, attrs);

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        headerContainer.addView(headerView.getView(), lp);

        adContainer = container.findViewById(R.id.ad_container);

        headerText = headerView.getHeaderText();

        // Keeps the header at least 52dp tall even when the inner view measures smaller.
        headerHeight = dpToPx(context, 52);
        setMinimumHeight(headerHeight);

        headerText.setText(context.getString(R.string.hk_us_deal_priority));

    }

    /**
     * 刷新成功时显示的文字
     */
    public void setRefreshSuccessContent(String refreshSuccessText) {
        this.refreshSuccessText = refreshSuccessText;
    }

    public void setRefreshFailContent(String refreshFailText) {
        this.refreshFailText = refreshFailText;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int headerHeight, int extendHeight) {
        // Uses the field this.headerHeight, not the parameter of the same name, so after release
        // the spinner moves to this view's own 52dp height whatever height the layout passed in.
        if (refreshKernel != null) {
            refreshKernel.animSpinner(this.headerHeight);
        }
        headerView.onReleased(refreshLayout, headerHeight, extendHeight);
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
        headerView.onStartAnimator(refreshLayout, height, extendHeight);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean isSuccess) {

        // The label is set before the inner header's onFinish runs, so anything the inner header
        // writes to the same label there replaces this text.
        if (isSuccess) {
            headerText.setText(refreshSuccessText);
        } else {
            headerText.setText(refreshFailText);
        }

        headerView.onFinish(refreshLayout, isSuccess);
        // Returns finishDuration, 500 ms unless a subclass changes it, and discards the value
        // returned by the inner header's onFinish.
        return finishDuration;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drag is reported as unsupported, yet onHorizontalDrag still forwards any
        // calls to the inner view.
        return false;
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        return headerView.getSpinnerStyle();
    }

    @Override
    public void setPrimaryColors(int... colors) {
        headerView.setPrimaryColors(colors);
    }

    @Override
    @NonNull
    public View getView() {
        // Returns this wrapper rather than the inner view, so the refresh layout measures and
        // places the whole container, including ad_container.
        return this;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
        // Kept for the spinner moves in onReleased and onStateChanged, then passed on so the inner
        // header gets the same kernel.
        refreshKernel = kernel;
        headerView.onInitialized(kernel, height, extendHeight);
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        headerView.onMoving(isDragging, percent, offset, height, maxDragHeight);
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
        headerView.onHorizontalDrag(percentX, offsetX, offsetMax);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // For example, entering Refreshing shows its mapped string, while None has no entry and
        // keeps the success or fail text written by onFinish.
        if (stateTexts.containsKey(newState) && stateTexts.get(newState) != null) {
            headerText.setText(stateTexts.get(newState));
        }

        headerView.onStateChanged(refreshLayout, oldState, newState);
//        状态机恢复到 None 才算真的刷新结束！
        if (newState == RefreshState.None) {
            // Only after the inner header has seen the state change is the spinner moved back to 0
            // on None, closing the header.
            if (refreshKernel != null) {
                refreshKernel.animSpinner(0);
            }
        }
    }

    /**
     * Converts dp to pixels with the screen density, and the cast truncates; 52dp at density 2.625
     * is 136.5, which becomes 136.
     */
    private static int dpToPx(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }

}
