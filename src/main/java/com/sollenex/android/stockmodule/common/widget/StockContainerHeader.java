/*
 * Refresh header for SmartRefreshLayout that wraps a child view chosen by host app. At
 * construction it inflates one of two layouts, depending on which host AppRouter reports, and adds
 * it as a child. Every RefreshHeader callback and the ad-view helpers forward to that child, cast
 * to SnowballRefreshHeader, only when AppRouter.isXueqiuApp() is true. Otherwise each one does
 * nothing or returns 0 or false. getView returns this wrapper itself, so the refresh layout
 * handles the wrapper with the child inside it.
 */
package com.sollenex.android.stockmodule.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.sollenex.android.commonui.view.SnowballRefreshHeader;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.AppRouter;

public class StockContainerHeader extends LinearLayout implements RefreshHeader {

	/**
	 * Stays null when neither host check matches, so callers of getHeadView must allow for null.
	 */
	private View headView = null;

	public StockContainerHeader(Context context) {
		this(context, null);
	}

	public StockContainerHeader(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StockContainerHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public StockContainerHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setGravity(android.view.Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		inflateHeader(context);
	}

	private void inflateHeader(Context context) {
		// The casts below depend on this branch: on the Xueqiu host the adheader layout's root
		// must be a SnowballRefreshHeader, or each cast throws ClassCastException.
		if (AppRouter.isXueqiuApp()) {
			headView = LayoutInflater.from(context)
					.inflate(R.layout.stock_common_adheader, this,
							false);
		} else if (AppRouter.isXueyingApp()) {
			headView = LayoutInflater.from(context)
					.inflate(R.layout.stock_common_xueying_header, this,
							false);
		}
		if (headView != null) {
			addView(headView);
		}
	}

	/**
	 * Only the Xueqiu host accepts an ad view; on any other host the call is ignored.
	 */
	public void addCustomView(View view) {
		if (AppRouter.isXueqiuApp()) {
			((SnowballRefreshHeader) headView).setAdView(view);
		}
	}

	/**
	 * Returns the child's measured height for the given view on the Xueqiu host, and 0 otherwise.
	 */
	public float getCustomViewOffset(View view) {
		if (AppRouter.isXueqiuApp()) {
			return ((SnowballRefreshHeader) headView).measureHeight(view);
		} else {
			return 0;
		}
	}

	public void reset() {
		if (AppRouter.isXueqiuApp()) {
			((SnowballRefreshHeader) headView).removeAdView();
		}
	}

	@NonNull
	@Override
	public SpinnerStyle getSpinnerStyle() {
		// Translate style moves the header together with the content instead of leaving it fixed
		// behind it.
		return SpinnerStyle.Translate;
	}

	@Override
	public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
		if (AppRouter.isXueqiuApp()) {
			((SnowballRefreshHeader) headView).onInitialized(kernel, height, maxDragHeight);
		}
	}

	@Override
	public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
		if (AppRouter.isXueqiuApp()) {
			((SnowballRefreshHeader) headView).onMoving(isDragging, percent, offset, height, maxDragHeight);
		}
	}

	@Override
	public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
		if (AppRouter.isXueqiuApp()) {
			((SnowballRefreshHeader) headView).onReleased(refreshLayout, height, maxDragHeight);
		}
	}

	@Override
	public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
		if (AppRouter.isXueqiuApp()) {
			((SnowballRefreshHeader) headView).onStartAnimator(refreshLayout, height, maxDragHeight);
		}
	}

	@Override
	public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
		if (AppRouter.isXueqiuApp()) {
			// The value returned is the delay in milliseconds before the refresh layout finishes;
			// on other hosts 0 means there is no delay.
			return ((SnowballRefreshHeader) headView).onFinish(refreshLayout, success);
		} else {
			return 0;
		}
	}

	@Override
	public void onHorizontalDrag(float percent, int offset, int height) {
		if (AppRouter.isXueqiuApp()) {
			((SnowballRefreshHeader) headView).onHorizontalDrag(percent, offset, height);
		}

	}

	@Override
	public void setPrimaryColors(int... colors) {

	}

	@Override
	public boolean isSupportHorizontalDrag() {
		// Outside the Xueqiu host, horizontal drag is reported as unsupported.
		if (AppRouter.isXueqiuApp()) {
			return ((SnowballRefreshHeader) headView).isSupportHorizontalDrag();
		} else {
			return false;
		}
	}

	@Override
	public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
		if (AppRouter.isXueqiuApp()) {
			((SnowballRefreshHeader) headView).onStateChanged(refreshLayout, oldState, newState);
		}
	}

	public View getHeadView() {
		return headView;
	}

	@NonNull
	@Override
	public View getView() {
		return this;
	}
}
