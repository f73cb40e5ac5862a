/*
 * Declares the header contract shared by the refresh header implementations. It restates the
 * SmartRefreshLayout RefreshHeader callbacks for setup, drag movement, release, animation start,
 * finish, state changes, colors, spinner style and view. It also adds access to the header's
 * status label, so a wrapping header can write its own status strings into it.
 */
package com.sollenex.android.commonui.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshHeaderView extends RefreshHeader {

    @Override
    void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight);

    @Override
    void onReleased(@NonNull RefreshLayout refreshLayout, int height, int max);

    @Override
    void onMoving(boolean isDragging, float current, int offset, int height, int maxDragHeight);

    @Override
    void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight);

    @Override
    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);

    @Override
    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    @Override
    void setPrimaryColors(@ColorInt int... colors);

    @Override
    @NonNull
    SpinnerStyle getSpinnerStyle();

    @Override
    @NonNull
    View getView();

    @Override
    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);

    /**
     * Returns the label that shows refresh status. XueYingRefreshHeader keeps this result and
     * calls setText on it without a null check, both during construction and on each state change.
     */
    TextView getHeaderText();
}
