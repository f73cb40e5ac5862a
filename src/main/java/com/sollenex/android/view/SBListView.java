/*
 * Wraps a PullToRefreshListViewWithMore and a BaseGroupAdapter so that pull-to-refresh and "get
 * more" each go through the SBListDataRequestListener. refreshData cancels any earlier request,
 * then asks the requester for a new one with a listener. That listener sends both success and
 * error to onRequestDataComplete. onRequestDataComplete first passes the raw result to the
 * requester and then merges it into the adapter's group. In mode 1 new rows go on top and older
 * rows are appended; in mode 2 results are reversed, older rows are prepended and the list is
 * scrolled. It then decides whether to show the "more" footer and the empty description.
 * setAdapter must be called before any data arrives, because completion and dataSize read
 * mAdapter.
 */
package com.sollenex.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollenex.android.view.widget.PullToRefreshListViewWithMore.OnRefreshListener;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sollenex.android.R;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.exception.ApiException;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.PagedGroup;
import com.sollenex.android.model.SnowBallType;
import com.sollenex.android.util.DebugLog;
import com.sollenex.android.view.adapter.BaseGroupAdapter;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import java.util.Collections;

public class SBListView<T extends SnowBallType> {

	private final static String TAG = SBListView.class.getSimpleName();

	/**
	 * Page size used to guess whether more data exists when the result is not a PagedGroup.
	 */
	public static final int DEFAULT_ONCE_RETURN_COUNT = 20;

	PullToRefreshListViewWithMore mPullToRefreshView = null;
	SBListDataRequestListener<T> mRequester = null;
	private Request<Group<T>> mRequest = null;
	private BaseGroupAdapter<T> mAdapter = null;
	private Context mContext = null;// 标示context
	private String emptyDataDesc = null;
	private boolean isShowMoreAction = true;// 是否显示加载更多视图
	private int onceReturnCount = DEFAULT_ONCE_RETURN_COUNT;// 一次请求返回的数量
	/**
	 * Set to the size of the last successful response (0 for null); error responses leave it
	 * unchanged.
	 */
	int lastestActualReturnSize = 0;// 最近一次从服务端返回的数据size

	/**
	 * A pull gesture always reloads from the top, never loads more, and hides the empty
	 * description.
	 */
	private OnRefreshListener pullToRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			refreshData(false);
			mPullToRefreshView.removeEmptyDescView();
		}

	};

	public SBListView(PullToRefreshListViewWithMore pullToRefreshView,
			SBListDataRequestListener<T> requester) {
		this.mRequester = requester;
		this.mContext = pullToRefreshView.getContext();
		mPullToRefreshView = pullToRefreshView;

		// Fast scrolling follows a shared preference and is on when the preference is unset.
		boolean isFastScrollEnable = PreferenceManager
				.getDefaultSharedPreferences(getContext()).getBoolean(
						getContext().getResources().getString(
								R.string.Pref_FastScrollForConversation), true);
		mPullToRefreshView.getRefreshableView().setFastScrollEnabled(isFastScrollEnable);

		mPullToRefreshView.setOnRefreshListener(pullToRefreshListener);
		mPullToRefreshView.setOnMoreClickListener(getMoreClickListener);

		this.emptyDataDesc = getContext().getString(R.string.no_status_text);

		pullToRefreshView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断是否可见
				if (mPullToRefreshView.isShowingGetMoreView()
						&& mPullToRefreshView.isLastItemVisible()) {
					// Scrolling is finished
					// 滑动结束进行加载更多
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// 回调
						if (getMoreClickListener != null
								&& getMode() == 1) {
							// Loads more automatically when scrolling stops on the last item with
							// the footer showing, but only in mode 1; a null view is passed since
							// the click handler ignores it.
							getMoreClickListener.onClick(null);
						}
					}

				}

				// The adapter is told when the list is touch-scrolling or flinging; on idle the
				// flag is cleared and the rows are redrawn.
				if (getAdapter() != null) {
					BaseGroupAdapter<T> adapter = getAdapter();
					switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:
						adapter.setScrolling(false);
						adapter.notifyDataSetChanged();
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						adapter.setScrolling(true);
						break;
					case OnScrollListener.SCROLL_STATE_FLING:
						adapter.setScrolling(true);
						break;
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void refreshData(final boolean loadMore) {
		// Both outcomes are routed into onRequestDataComplete only while a requester is set; a
		// success also records the response size for the hasMore check.
		ResponseListener<Group<T>> listener = new ResponseListener<Group<T>>() {
			@Override
			public void onResponse(Group<T> group) {
				if (mRequester != null) {
					lastestActualReturnSize = group == null ? 0 : group.size();
					SBListView.this.onRequestDataComplete(group, null, loadMore);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mRequester != null) {
					SBListView.this.onRequestDataComplete(null, error, loadMore);
				}
			}
		};

		try {
			// Cancels the in-flight request so that a late response to it is not merged over the
			// new one.
			stopRequesting();
			if (loadMore) {
				mRequest = onGetMore(listener);
			} else {
				mRequest = onPullToRefresh(listener);
			}

		} catch (Exception e) {
			// A failure while building the request is reported like a failed response, so the
			// loading views are still reset.
			onRequestDataComplete(null, e, loadMore);
		}

	}

	/**
	 * Always returns false, whether or not a request was cancelled.
	 */
	public boolean stopRequesting() {
		if (mRequest != null && !mRequest.isCanceled()) {
			mRequest.cancel();
		}
		return false;
	}

	View.OnClickListener getMoreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shows the footer spinner before requesting; onRequestDataComplete hides it when a
			// load-more finishes.
			mPullToRefreshView.showLoadingMoreProgress(true);
			refreshData(true);
		}
	};

	public void onRequestDataComplete(Group<T> result, Exception exception,
			boolean loadMore) {
		// The requester sees the result before the merge, so it can clear old rows or adjust items
		// first; on failure it receives null and the exception.
		mRequester.onRequestDataComplete(result, exception, loadMore);
		if (result == null) {
			// A null result becomes an empty group, so the merge below adds nothing.
			result = new Group<T>();
		}

		ListView listView = getActualListView();

		Group<T> existGroup = mAdapter.getGroup();

		// Mode 1: existing [C,D] with refresh result [A,B] gives [A,B,C,D]; a load-more result [E]
		// gives [C,D,E].
		if (getMode() == 1) {
			if (loadMore) {
				existGroup.addAll(result);
				// 加载成功刷新列表
				mPullToRefreshView.showLoadingMoreProgress(false);
			} else {
				existGroup.addAll(0, result);
				mPullToRefreshView.onRefreshComplete();

			}

		} else if (getMode() == 2) {
			// Mode 2 reverses the batch in place: existing [C,D] with load-more result [X,Y] gives
			// [Y,X,C,D], and a refresh result [X,Y] gives [C,D,Y,X].
			Collections.reverse(result);
			if (loadMore) {
				existGroup.addAll(0, result);
				// 加载成功刷新列表
				mPullToRefreshView.showLoadingMoreProgress(false);
			} else {
				existGroup.addAll(result);
				mPullToRefreshView.onRefreshComplete();
			}
		}

		mAdapter.notifyDataSetChanged();

		// Footer decisions are made only after a success; a PagedGroup states hasMore itself, and
		// any other group is judged by counts.
		if (exception == null) {
			final boolean hasMore;
			if (result instanceof PagedGroup) {
				hasMore = ((PagedGroup) result).hasMore();
			} else {
				// Reads as (refresh and at least onceReturnCount rows) or (last response filled a
				// page). With 20: a refresh leaving 25 rows gives true, and a load-more whose
				// response had 7 gives false.
				if (!loadMore && (existGroup == null
						|| existGroup.size() >= onceReturnCount)
						|| lastestActualReturnSize >= onceReturnCount) {
					// 如果是下拉刷新
					// 如果最后的数据大于等于每次default值；或者最近一次请求返回数据多余default值
					// 认为还有更多数据需要加载
					// 否则认为本次是只适用于刷新数据
					hasMore = true;
				} else {
					hasMore = false;
				}
			}

			if (hasMore && this.isShowMoreAction) {
				mPullToRefreshView.addGetMoreView();
			} else {
				mPullToRefreshView.removeGetMoreView();
				// The empty description is removed only when rows exist; refreshView or an error
				// shows it otherwise.
				if (dataSize() != 0) {
					mPullToRefreshView.removeEmptyDescView();
				}
			}
		} else if (exception != null && existGroup != null
				&& existGroup.size() < onceReturnCount) {
			// After an error with less than a page of rows, a hint to refresh replaces the list's
			// empty text.
			mPullToRefreshView.showEmptyDataDesc(mContext
					.getString(R.string.up_refresh));
		}

		// Mode 2 scrolling: after prepending n older rows, selecting position n keeps the old
		// first row in view; after a refresh the list jumps to the last row.
		if (getMode() == 2) {

			if (loadMore) {
				listView.setSelection(result.size());
			} else {
				listView.setSelection(getAdapter().getCount());
			}
		}

		DebugLog.d();
	}

	public void addHeaderView(View view) {
		getActualListView().addHeaderView(view);
	}

	public void addFooterView(View view) {
		getActualListView().addFooterView(view);
	}

	public void toRefreshing() {
		mPullToRefreshView.setRefreshing();
	}

	/**
	 * true maps to setRefreshing on the wrapped view and false to calling its onRefresh directly.
	 */
	public void toRefreshing(boolean loadMore) {
		if (loadMore) {
			toRefreshing();
		} else {
			mPullToRefreshView.onRefresh();
		}
	}

	public void scrollToTop() {
		getActualListView().setSelection(0);
	}

	public void setSelection(int position) {
		getActualListView().setSelection(position);
	}

	public Request<Group<T>> onGetMore(ResponseListener<Group<T>> listener)
			throws ApiException {
		return mRequester.onGetMore(listener);
	}

	public Request<Group<T>> onPullToRefresh(ResponseListener<Group<T>> listener)
			throws ApiException {
		return mRequester.onPullToRefresh(listener);
	}

	public void setShowMoreAction(boolean isShowMoreAction) {
		this.isShowMoreAction = isShowMoreAction;
		// Re-applies the footer and empty-text rules with the new setting.
		refreshView();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getActualListView().setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		getActualListView().setOnItemLongClickListener(listener);
	}

	public void setAdapter(BaseGroupAdapter<T> adapter) {
		this.mAdapter = adapter;
		// Only invalidation re-applies the footer and empty view; plain data changes are handled
		// by onRequestDataComplete.
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
			}

			@Override
			public void onInvalidated() {
				refreshView();
			}
		});
		// An adapter that already has rows gets its footer and empty-text state right away.
		if (mAdapter.getCount() > 0) {
			refreshView();
		}
		mPullToRefreshView.setAdapter(mAdapter);
	}

	/**
	 * Footer is shown only when enabled and rows exist, and the empty description only when no
	 * rows exist.
	 */
	final void refreshView() {
		if (mAdapter != null) {
			if (isShowMoreAction && mAdapter.getCount() > 0) {
				mPullToRefreshView.addGetMoreView();
			} else {
				mPullToRefreshView.removeGetMoreView();
			}

			if (dataSize() == 0) {
				mPullToRefreshView.showEmptyDataDesc(emptyDataDesc);
			} else {
				mPullToRefreshView.removeEmptyDescView();
			}
		}

	}

	public final void setPullToRefreshEnabled(boolean isValue) {
		mPullToRefreshView.setPullToRefreshEnabled(isValue);
	}

	public void setVisibility(int visibility) {
		mPullToRefreshView.setVisibility(visibility);
		mPullToRefreshView.invalidate();
	}

	/**
	 * Only modes 1 and 2 are merged in onRequestDataComplete; any other mode adds no rows.
	 */
	public int getMode() {
		return mPullToRefreshView.getMode();
	}

	public BaseGroupAdapter<T> getAdapter() {
		return mAdapter;
	}

	public void setGroup(Group<T> group) {
		mAdapter.setGroup(group);
	}

	/**
	 * Empties the group in place without notifying the adapter; the caller or the next merge
	 * triggers the redraw.
	 */
	public void clearData() {
		if (mAdapter.getGroup() != null) {
			getAdapter().getGroup().clear();
		}
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Counts adapter rows, so it needs setAdapter to have been called first.
	 */
	public int dataSize() {
		return getAdapter().getCount();
	}

	public ListView getActualListView() {
		return (ListView) mPullToRefreshView.getRefreshableView();
	}

	public void setEmptyDataDesc(String emptyDataDesc) {
		this.emptyDataDesc = emptyDataDesc;
	}

	/**
	 * Threshold shared by the hasMore guess and the error hint.
	 */
	public void setOnceReturnCount(int onceReturnCount) {
		this.onceReturnCount = onceReturnCount;
	}

	public void showLoadMoreView() {
		mPullToRefreshView.addGetMoreView();
	}

	public boolean isShowingGetMoreView() {
		return mPullToRefreshView.isShowingGetMoreView();
	}

	/**
	 * Supplies the refresh and load-more requests, which may return null, and is notified of each
	 * completion before the merge.
	 */
	public interface SBListDataRequestListener<T extends SnowBallType> {

		Request<Group<T>> onGetMore(ResponseListener<Group<T>> listener) throws ApiException;

		Request<Group<T>> onPullToRefresh(ResponseListener<Group<T>> listener) throws ApiException;

		void onRequestDataComplete(Group<T> result,Exception e, boolean loadMore);

	}
}
