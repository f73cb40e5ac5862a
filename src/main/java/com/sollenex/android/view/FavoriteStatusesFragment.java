/*
 * Shows the signed-in user's favorite statuses in a paged pull-to-refresh list and keeps the last
 * shown list in UserStore between visits. onViewCreated builds the list through ensureUi, which
 * fills the adapter from the group saved under key 7, and then starts a refresh. The list widget
 * calls onPullToRefresh or onGetMore, which set pageNo and build the request, and hands the result
 * to onRequestDataComplete. onDestroy writes the shown group back under key 7, and
 * onActivityResult removes a status that the detail screen reports as deleted.
 */
package com.sollenex.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.Status;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.view.adapter.StatusListAdapter;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

/**
 * Shows favorite statuses for the id from SnowBallApplication.getCurrentUserId() in a paged
 * pull-to-refresh list. It starts from the group stored in UserStore under key 7.
 */
public class FavoriteStatusesFragment extends BaseFragment implements SBListView.SBListDataRequestListener<Status>{
	/**
	 * Rebuilt on every ensureUi call, so it always wraps the current view, while statusAdapter
	 * survives view recreation.
	 */
	StatusSBListView mSWListView = null;
	/**
	 * Page sent by refreshStatusData. onPullToRefresh resets it to 1 and onGetMore increments it
	 * before each request.
	 */
	private int pageNo = 1;
	private StatusListAdapter statusAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		return inflater.inflate(R.layout.searchable_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ensureUi();
		
		// The loading animation is shown only when nothing is on screen yet, for example when the
		// cached group was empty.
		boolean anim = mSWListView.getAdapter().getCount() == 0;
		
		mSWListView.toRefreshing(anim);
	}
	
	private void ensureUi(){
		RemoteResourceManager cacheManager = ((SnowBallApplication)getApplication()).getCacheManager();
		
		// 初始化statusAdapter
		if (statusAdapter == null) {
			// Created once per fragment, so a recreated view reuses the adapter and whatever rows
			// it already holds.
			statusAdapter = new StatusListAdapter(getActivity(), cacheManager);
			
			//Cached group.
			Group<Status> cacheGroup = new Group<Status>(UserStore.getInstance(getContext()).getGroup(7));
			// An empty cache leaves the adapter without a group, so the list starts blank and
			// relies on the refresh.
			if (cacheGroup.size() > 0){
				statusAdapter.setGroup(cacheGroup);
			}
		}
				
		PullToRefreshListViewWithMore view = (PullToRefreshListViewWithMore)findViewById(R.id.listview1);
		mSWListView = new StatusSBListView(view, this);
		mSWListView.setAdapter(statusAdapter);
		
		mSWListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of adapter indexes, so position 1 maps to item 0.
				Status status = (Status) mSWListView.getAdapter().getItem(position - 1);
				
				Intent intent = new Intent(getContext(), StatusDetailActivity.class);
				intent.putExtra("status", (Parcelable) status);
				// Request code 1 is the one onActivityResult checks for.
				getActivity().startActivityForResult(intent, 1);
			}
		});
		
		setTitle(R.string.lbl_favorite_statuses);
		
		mSWListView.setEmptyDataDesc(getString(R.string.lbl_empty_favorite_statuses));
	}

	
	private Request<Group<Status>> refreshStatusData(boolean isGetMore, ResponseListener<Group<Status>> listener){
		// isGetMore is not passed on. The page comes from pageNo, which the caller has already
		// updated.
		return ((SnowBallApplication)getApplication()).getRequestManager().getFavoriteStatuses(SnowBallApplication.getCurrentUserId(), pageNo, listener);
	}

	@Override
	public void onRequestDataComplete(Group<Status> data, Exception reason, boolean isGetMore) {
		// A failed request is reported and treated as an empty result, so the list is not cleared.
		if (data == null) {
			ErrorHandler.handle(getContext(), reason);
			data = new Group<Status>();
		} else {
			data.size();
		}

		// Existing rows are dropped only when page 1 brings new data, so a refresh that returns
		// nothing keeps the old list.
		if (data != null && data.size() > 0 && pageNo == 1) {
			mSWListView.clearData();
		}
	}
	
	@Override
	public void onDestroy(){
		// An empty list is not saved, so the stored group under key 7 is not overwritten with
		// nothing.
		if (mSWListView != null && mSWListView.dataSize() > 0){
			Group<Status> sg = mSWListView.getAdapter().getGroup();
			UserStore.getInstance(getContext()).saveGroup(sg,
					7);
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 4) {
            // Falls back to 0 when the extra is missing.
            long id = data.getLongExtra("delete_status_id", 0);
            
            Group<Status> group = mSWListView.getAdapter().getGroup();
            for (Status s : group) {
                if (s.getStatusId() == id) {
                    // Breaking right after the removal stops the for-each from advancing over a
                    // modified group, which would throw ConcurrentModificationException.
                    group.remove(s);
                    break;
                }
            }
            mSWListView.getAdapter().notifyDataSetChanged();
        }
	}

	@Override
	public Request<Group<Status>> onPullToRefresh(ResponseListener<Group<Status>> listener) {
		pageNo = 1;
		return refreshStatusData(false, listener);
	}

	@Override
	public Request<Group<Status>> onGetMore(ResponseListener<Group<Status>> listener) {
		pageNo++;
		return refreshStatusData(true, listener);
	}
}
