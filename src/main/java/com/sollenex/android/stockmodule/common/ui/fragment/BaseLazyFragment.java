/*
 * Fragment base that caches its inflated root view and turns visibility notifications into hook
 * calls. It is driven through the public dispatchVisible and dispatchInvisible methods, which no
 * lifecycle method here calls. Until onActivityCreated sets isViewCreated, each of them reposts
 * itself on the shared handler every 100 ms. The first visible dispatch runs loadData and then
 * onFirstVisible, and later ones run onShownAgain; the first invisible dispatch runs
 * onFirstInvisible, and later ones run onHiddenAgain. Each dispatch then ends with onVisible or
 * onInvisible.
 */
package com.sollenex.android.stockmodule.common.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.sollenex.temp.Refreshable;

/**
 * 自定义Fragment,实现Fragment懒加载处理
 *
 */

public abstract class BaseLazyFragment extends Refreshable {
	protected View rootView;
	private boolean firstLoad = true;
	private boolean firstInvisible = true;
	/**
	 * 只在显示&&完成创建fragment后初次调用[loadData]
	 */
	protected Handler handler = new Handler();
	// 是否可视
	protected boolean isVisibleToUser = false;
	protected boolean isViewCreated = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs initArguments and inflates only on the first call, because rootView is never
		// cleared. Later calls return the same cached view, and arguments are not read again.
		if (null == rootView) {
			initArguments();
			rootView = inflater.inflate(getLayoutId(), container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isViewCreated = true;
	}

	@Override
	protected View findViewInLayout(int id) {
		// Looks ids up in the cached root once it exists, and otherwise falls back to the
		// superclass lookup.
		return rootView == null ? super.findViewInLayout(id) : rootView.findViewById(id);
	}

	@Override
	public void onDestroyView() {
		if (handler != null) {
			// Removes every pending post on the handler, including queued dispatch retries, before
			// the view goes away.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	public void onFirstVisible() {
	}

	public void onVisible() {
	}

	public void onInvisible() {
	}

	public void onFirstInvisible() {
	}

	public void onHiddenAgain() {
	}

	public void onShownAgain() {
	}

	public void dispatchVisible() {

		if (isViewCreated) {
			if (firstLoad) {
				firstLoad = false;
				loadData();
				onFirstVisible();
			} else {
				onShownAgain();
			}
			onVisible();

			isVisibleToUser = true;
		} else {

			// The view is not ready yet, so this retries in 100 ms and keeps retrying until
			// onActivityCreated has run.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dispatchVisible();
				}
			}, 100);
		}
	}

	public void dispatchInvisible() {
		if (isViewCreated) {
			if (firstInvisible) {
				firstInvisible = false;
				onFirstInvisible();
			} else {
				onHiddenAgain();
			}

			onInvisible();

			isVisibleToUser = false;
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dispatchInvisible();
				}
			}, 100);
		}
	}

	public abstract int getLayoutId();

	public void initArguments() {
	}

	public abstract void initView();

	public abstract void loadData();

}
