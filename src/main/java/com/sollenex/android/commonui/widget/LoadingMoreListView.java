/*
 * Adds load-more paging to a ListView by appending a footer that holds a progress view and a text
 * line. An internal scroll listener calls OnLoadMoreListener when the list's last position scrolls
 * into view. The loading flag blocks further loads until the caller runs onLoadComplete, and
 * hasMore blocks them after setLoadFinished until enableLoadMore is called.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.commonui.R;

public class LoadingMoreListView extends ListView {

	/**
	 * Set when a load starts and cleared only by onLoadComplete; while it is true no new load is
	 * started.
	 */
	private boolean loading = false;
	private boolean hasMore = true;
	private boolean autoLoadMore = true;

	private ViewGroup footerView;

	private View footerProgress;

	private TextView footerText;

	private OnLoadMoreListener loadMoreListener;

	private OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			if (!autoLoadMore)
				return;

			if (!loading && hasMore && getCount() != 0) {
				int max = getLastVisiblePosition();

				// A load fires only when the last visible position is the list's final position,
				// for example count 21 with position 20 visible, and only if a listener is set. A
				// last position of 0 is excluded.
				if (max != 0 && max == getCount() - 1
						&& loadMoreListener != null) {
					loading = true;
					footerView.setVisibility(View.VISIBLE);
					footerText.setText(R.string.loading);
					footerProgress.setVisibility(View.VISIBLE);
					loadMoreListener.onLoadMore(LoadingMoreListView.this);
				}
			}
		}
	};

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		final OnScrollListener outerListener = l;

		// The internal listener runs before the caller's listener, so the loading flag is already
		// set when outer code sees the same scroll.
		super.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}

				if (outerListener != null) {
					outerListener.onScrollStateChanged(view, scrollState);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}

				if (outerListener != null) {
					outerListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
			}
		});
	}

	private void attachScrollListener() {
		super.setOnScrollListener(scrollListener);
	}

	public LoadingMoreListView(Context context,AttributeSet attrs) {
		super(context, attrs);
		// Setting footerView to GONE collapses the content of this wrapper, while the wrapper
		// stays registered as the list footer.
		FrameLayout fl = new FrameLayout(context);
		footerView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.common_ui_widget_list_load_more, null);

		footerText = (TextView) footerView
				.findViewById(R.id.load_more_text);
		footerProgress = footerView
				.findViewById(R.id.load_more_progress);
		footerText.setText(R.string.loading);

		fl.addView(footerView);
		addFooterView(fl);
		attachScrollListener();
		fl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}



	/**
	 * Stops scroll-triggered loads. A null or empty text hides the whole footer; otherwise the
	 * spinner is hidden and the text is shown.
	 */
	public void setLoadFinished(String findText) {
		hasMore = false;

		if (TextUtils.isEmpty(findText)) {
			footerView.setVisibility(View.GONE);
		} else {
			footerProgress.setVisibility(View.GONE);
			footerText.setText(findText);
		}
	}

	public void enableLoadMore() {
		hasMore = true;
	}

	public void onLoadComplete() {
		loading = false;

		// When auto loading is off, the progress view keeps its current visibility.
		if (autoLoadMore) {
			footerProgress.setVisibility(View.GONE);

		}
	}

	public interface OnLoadMoreListener {
		void onLoadMore(LoadingMoreListView listView);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		loadMoreListener = l;
	}

	/**
	 * Starts a load by hand with the same guards as the scroll path, but it neither calls the
	 * listener nor makes the footer visible. A true result means the caller should load now.
	 */
	public boolean loadMore() {
		if (!loading && hasMore && getCount() != 0) {
			loading = true;
			footerText.setText(R.string.loading);
			footerProgress.setVisibility(View.VISIBLE);
			return true;
		}

		return false;
	}


	public void setAutoLoadMore(boolean autoLoad) {
		this.autoLoadMore = autoLoad;
	}
}
