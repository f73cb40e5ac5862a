package com.sollenex.android.commonui.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Child contract that XueYingRefreshHeader forwards every callback to. It adds getHeaderText so
 * the wrapper can write its own state texts.
 */
public interface RefreshHeaderView extends g {

    @Override
    void a(@NonNull i kernel, int height, int extendHeight);

    @Override
    void a(@NonNull j refreshLayout, int height, int max);

    @Override
    void a(boolean isDragging, float current, int offset, int height, int maxDragHeight);

    @Override
    void b(@NonNull j refreshLayout, int height, int extendHeight);

    @Override
    int a(@NonNull j refreshLayout, boolean success);

    @Override
    void a(float percentX, int offsetX, int offsetMax);

    @Override
    void setPrimaryColors(@ColorInt int... colors);

    @Override
    @NonNull
    SpinnerStyle getSpinnerStyle();

    @Override
    @NonNull
    View getView();

    @Override
    void a(@NonNull j refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);

    /**
     * The wrapper calls setText on the result during its own construction, so this must not return
     * null.
     */
    TextView getHeaderText();
}
