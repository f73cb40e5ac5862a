/*
 * Lists the current user's favorite statuses in a pull-to-refresh list with paging, with pageNo
 * shared by the refresh, get-more and completion callbacks. Pull-to-refresh fetches page 1 only
 * when the adapter is empty; otherwise it answers at once with an empty group. Get-more advances
 * pageNo before requesting, and a failed get-more moves it back. Tapping a row opens
 * StatusDetailActivity, and a result code of 2 removes the returned status id from the list.
 */
package com.sollenex.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.client.DataRequest;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.Status;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.view.adapter.StatusListAdapter;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

public class MyFavoritesActivity extends BaseActivity implements
		SBListView.SBListDataRequestListener<Status> {

	/**
	 * Created in ensureUi, which must run before toRefreshing in onCreate.
	 */
	StatusSBListView mSWListView = null;
	/**
	 * Page number sent to requestFavorites, starting at 1.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favorites_fragement);
		ensureUi();
		mSWListView.toRefreshing();
	}

	private void ensureUi() {
		RemoteResourceManager mCacheManager = ((SnowBallApplication) this
				.getApplication()).getCacheManager();
		StatusListAdapter adapter = new StatusListAdapter(this, mCacheManager);
		PullToRefreshListViewWithMore l = (PullToRefreshListViewWithMore) findViewById(R.id.status_list);
		mSWListView = new StatusSBListView(l, this);
		mSWListView.setAdapter(adapter);

		mSWListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				// The click position is reduced by one before indexing the adapter, so a click at
				// position 1 reads item 0.
				Status status = (Status) mSWListView.getAdapter().getItem(position - 1);
				Intent intent = new Intent(MyFavoritesActivity.this,
						StatusDetailActivity.class);
				intent.putExtra("status", (Parcelable) status);
				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(intent, 1);
			}
		});

		findViewById(R.id.groupEdit);

		setTitle(R.string.my_favorites_title);
		mSWListView.setEmptyDataDesc(getString(R.string.no_favorites_yet));
	}

	private DataRequest<Group<Status>> refreshStatusData(
			ResponseListener<Group<Status>> listener) {
		return ((SnowBallApplication) getApplication()).getRequestManager()
				.requestFavorites(SnowBallApplication.getCurrentUserId(),
						pageNo, listener);
	}

	@Override
	public void onRequestDataComplete(Group<Status> data,
			Exception exception, boolean isMore) {
		if (data == null) {
			ErrorHandler.handle(this, exception);
			// Rolls back the increment from onGetMore: if page 3 fails, pageNo returns to 2, so
			// the next get-more asks for page 3 again.
			if (isMore && pageNo > 1) {
				pageNo--;
			}
			Group<Status> status = new Group<Status>();
			data = status;
		} else {
			data.size();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 2 from the detail screen counts as a deletion; the loop stops right
		// after removing the first match, so it does not keep iterating the changed group.
		if (requestCode == 1 && resultCode == 2) {
			long statusId = data.getLongExtra("delete_status_id", 0l);
			Group<Status> statusGroup = mSWListView.getAdapter().getGroup();
			for (Status status : statusGroup) {
				if (status.getStatusId() == statusId) {
					statusGroup.remove(status);
					break;
				}
			}
			mSWListView.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public Request<Group<Status>> onPullToRefresh(
			ResponseListener<Group<Status>> responseListener) {
		Group<Status> status = mSWListView.getAdapter().getGroup();
		// With items already shown, a refresh makes no request: the listener gets an empty group
		// directly and null is returned because no Request exists.
		if (status == null || status.size() == 0) {
			pageNo = 1;
			return refreshStatusData(responseListener);
		} else {
			responseListener.onResponse(new Group<Status>());
		}
		return null;
	}

	@Override
	public Request<Group<Status>> onGetMore(
			ResponseListener<Group<Status>> responseListener) {
		// Incremented before the request, so after page 1 the first get-more asks for page 2.
		pageNo++;
		return refreshStatusData(responseListener);
	}

}
