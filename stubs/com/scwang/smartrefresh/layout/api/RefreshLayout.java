/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout), which no registry serves. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {

    RefreshLayout setFooterHeight(float dp);
    RefreshLayout setHeaderHeight(float dp);
    RefreshLayout setHeaderInsetStart(float dp);
    RefreshLayout setFooterInsetStart(float dp);
    RefreshLayout setDragRate(float rate);
    RefreshLayout setHeaderMaxDragRate(float rate);
    RefreshLayout setFooterMaxDragRate(float rate);
    RefreshLayout setHeaderTriggerRate(float rate);
    RefreshLayout setFooterTriggerRate(float rate);
    RefreshLayout setReboundInterpolator(@NonNull Interpolator interpolator);
    RefreshLayout setReboundDuration(int duration);
    RefreshLayout setRefreshFooter(@NonNull RefreshFooter footer);
    RefreshLayout setRefreshFooter(@NonNull RefreshFooter footer, int width, int height);
    RefreshLayout setRefreshHeader(@NonNull RefreshHeader header);
    RefreshLayout setRefreshHeader(@NonNull RefreshHeader header, int width, int height);
    RefreshLayout setRefreshContent(@NonNull View content);
    RefreshLayout setRefreshContent(@NonNull View content, int width, int height);
    RefreshLayout setEnableRefresh(boolean enabled);
    RefreshLayout setEnableLoadMore(boolean enabled);
    RefreshLayout setEnableAutoLoadMore(boolean enabled);
    RefreshLayout setEnableHeaderTranslationContent(boolean enabled);
    RefreshLayout setEnableFooterTranslationContent(boolean enabled);
    RefreshLayout setEnableOverScrollBounce(boolean enabled);
    RefreshLayout setEnablePureScrollMode(boolean enabled);
    RefreshLayout setEnableScrollContentWhenLoaded(boolean enabled);
    RefreshLayout setEnableScrollContentWhenRefreshed(boolean enabled);
    RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled);
    RefreshLayout setEnableOverScrollDrag(boolean enabled);
    RefreshLayout setEnableFooterFollowWhenLoadFinished(boolean enabled);
    RefreshLayout setEnableFooterFollowWhenNoMoreData(boolean enabled);
    RefreshLayout setEnableClipHeaderWhenFixedBehind(boolean enabled);
    RefreshLayout setEnableClipFooterWhenFixedBehind(boolean enabled);
    RefreshLayout setEnableNestedScroll(boolean enabled);
    RefreshLayout setDisableContentWhenRefresh(boolean disable);
    RefreshLayout setDisableContentWhenLoading(boolean disable);
    RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId);
    RefreshLayout setPrimaryColors(@ColorInt int... colors);
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);
    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);
    RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);
    RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener);
    RefreshLayout setNoMoreData(boolean noMoreData);
    RefreshLayout resetNoMoreData();
    RefreshLayout finishRefresh();
    RefreshLayout finishRefresh(int delayed);
    RefreshLayout finishRefresh(boolean success);
    RefreshLayout finishRefresh(int delayed, boolean success);
    RefreshLayout finishRefreshWithNoMoreData();
    RefreshLayout finishLoadMore();
    RefreshLayout finishLoadMore(int delayed);
    RefreshLayout finishLoadMore(boolean success);
    RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData);
    RefreshLayout finishLoadMoreWithNoMoreData();
    RefreshLayout closeHeaderOrFooter();

    @NonNull
    ViewGroup getLayout();

    @Nullable
    RefreshFooter getRefreshFooter();

    @Nullable
    RefreshHeader getRefreshHeader();

    @NonNull
    RefreshState getState();

    boolean isRefreshing();
    boolean isLoading();
    boolean autoRefresh();
    boolean autoRefresh(int delayed);
    boolean autoRefreshAnimationOnly();
    boolean autoRefresh(int delayed, int duration, float dragRate, boolean animationOnly);
    boolean autoLoadMore();
    boolean autoLoadMore(int delayed);
    boolean autoLoadMoreAnimationOnly();
    boolean autoLoadMore(int delayed, int duration, float dragRate, boolean animationOnly);
}
