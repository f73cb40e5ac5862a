/*
 * Lets the user browse people by category and search for them by name. The side list starts with
 * two built-in entries, marked by negative ids, and GetIndustrysTask appends the loaded industries
 * after them. The main list pages users for the selected entry. Users and the current page are
 * kept per category id in dataCache and pageNos, so switching back restores them without a reload.
 * Refresh and get-more go through refreshUserData, which picks the request by currentIndustryId,
 * and results merge into the cache in onRequestDataComplete. Typing in the action-bar search box
 * calls searchUser on each change, and the results fill a separate autocomplete list.
 */
package com.sollenex.android.view;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.client.DataRequest;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.Industry;
import com.sollenex.android.model.User;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.util.SearchParams;
import com.sollenex.android.util.TrackingEvent;
import com.sollenex.android.view.adapter.BaseGroupAdapter.ItemActionListener;
import com.sollenex.android.view.adapter.UserListAdapter;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FindPeopleActivity extends BaseActivity implements
		SBListView.SBListDataRequestListener<User> {
	
	/**
	 * The two negative ids mark the built-in entries. Any other id is passed to getIndustryUsers
	 * as an industry id.
	 */
	private static final int XUEQIU_RECOMMEND_ID = -1;
	
	private static final int GUESS_YOU_LIKE_ID = -2;
	
	SBListView<User> userListView = null;
	
	/**
	 * Starts on the recommend entry, which is item 0 in the side list and matches
	 * IndustryListAdapter's initial selectedPos of 0.
	 */
	int currentIndustryId = XUEQIU_RECOMMEND_ID;
	
	/**
	 * Page of the category on screen. It is saved to pageNos when the user leaves a category and
	 * read back on return.
	 */
	int pageNo = 1;
	
	/**
	 * Users loaded so far, keyed by category id, so a category already visited is shown without a
	 * network call.
	 */
	Map<Integer, Group<User>> dataCache = new HashMap<Integer, Group<User>>();
	
	Map<Integer, Integer> pageNos = new HashMap<Integer, Integer>();
	
	IndustryListAdapter industryListAdapter = null;
	
	ListView autoCompleteList = null;
	
	/**
	 * The same Group instance is given to the autocomplete adapter, so filling it in place and
	 * calling notifyDataSetChanged updates that list.
	 */
	private Group<User> autoCompleteListData = null;
	
	/**
	 * Latest search request, kept so that a new keystroke can cancel it before sending the next
	 * query.
	 */
	private Request<Group<User>> realtimeGetStocksRequest = null;
	
	/**
	 * Kept so that expanding the search box again removes the old watcher instead of stacking a
	 * second one.
	 */
	private TextWatcher searchTextWatcher = null;
	
	private static final int MENU_ITEM_SEARCH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_people);
		
		ensureUi();
		
		userListView.toRefreshing();
	}
	
	final void searchUser(String query) {
		// A cancelled Volley request does not deliver its response, so an older query cannot
		// overwrite newer suggestions.
		if (realtimeGetStocksRequest != null && !realtimeGetStocksRequest.isCanceled()){
			realtimeGetStocksRequest.cancel();
		}
		
		ResponseListener<Group<User>> listener = new ResponseListener<Group<User>>()
    	{
			@Override
			public void onResponse(Group<User> data) {
				onGetStocksTaskComplete(data, null);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				onGetStocksTaskComplete(null, error);
			}
    		
    	};
    	
		// Always asks for the first page of 10 users, and the tracking parameters below repeat the
		// same query, page and count.
		realtimeGetStocksRequest = ((SnowBallApplication)getApplication()).getRequestManager()
				.searchUsers(query, 1, 10, listener);
		
		// tracking
		TrackingEvent event = new TrackingEvent("users/search", "user_search_query", getString(R.string.app_name));
		event.setSource("android_search");
		SearchParams params = new SearchParams();
		params.query = query;
		params.page = 1;
		params.count = 10;
		event.setParams(params.build());
		((SnowBallApplication)getApplication()).addPendingEvent(event);
	}
	
	final void onGetStocksTaskComplete(Group<User> data, Exception reason){
    	if (data == null){
    		ErrorHandler.handle(this, reason);
    	}else{
    		// An empty result leaves the previous suggestions on screen rather than clearing them.
    		if (data.size() > 0) {
    			autoCompleteListData.clear();
    			autoCompleteListData.addAll(data);
    			((UserListAdapter)autoCompleteList.getAdapter()).notifyDataSetChanged();
			}
    	}
    }
	
	private void ensureUi(){
		setTitle("找人");
		
		RemoteResourceManager cacheManager = ((SnowBallApplication)getApplication()).getCacheManager();
		UserListAdapter userListAdapter = new UserListAdapter(this, cacheManager, R.layout.user_list_item);
		
		PullToRefreshListViewWithMore view = (PullToRefreshListViewWithMore)findViewById(R.id.listview1);
		userListView = new SBListView<User>(view, this);
		userListView.setAdapter(userListAdapter);
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of adapter indexes, so position 1 is adapter item
				// 0.
				User sr = (User) userListView.getAdapter().getItem(position - 1);
				
				Intent intent = new Intent(FindPeopleActivity.this, UserProfileActivity.class);
				intent.putExtra("extra_user", (Parcelable) sr);
				
				startActivity(intent);
				
				// tracking
				if (currentIndustryId == XUEQIU_RECOMMEND_ID) {
					SnowBallApplication app = (SnowBallApplication)getApplication();
					TrackingEvent event = new TrackingEvent("recommend/pofriends", "user_profile_view", getString(R.string.app_name));
					event.setUserId(SnowBallApplication.getCurrentUserId());
					event.setPage(pageNo);
					event.setPosition(position);
					event.setSource("android_people_interest");
					app.addPendingEvent(event);
				}
			}
		});
		
		ListView industryListView = (ListView) findViewById(R.id.industry_list);
		industryListAdapter = new IndustryListAdapter(this, this);
		industryListView.setAdapter(industryListAdapter);
		
		// The built-in entries take side-list indexes 0 and 1. Industries from the server are
		// appended after them in onGetIndustrysTaskComplete.
		Group<Industry> industryGroup = new Group<Industry>();
		Industry xueqiuRecommendIndustry = new Industry();
		xueqiuRecommendIndustry.setId(XUEQIU_RECOMMEND_ID);
		xueqiuRecommendIndustry.setName(getString(R.string.lbl_xueqiu_recommend));
		Industry guessYouLikeIndustry = new Industry();
		guessYouLikeIndustry.setId(GUESS_YOU_LIKE_ID);
		guessYouLikeIndustry.setName(getString(R.string.lbl_guess_you_like));
		industryGroup.add(xueqiuRecommendIndustry);
		industryGroup.add(guessYouLikeIndustry);
		industryListAdapter.setGroup(industryGroup);
		
		industryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the entry that is already selected does nothing.
				if (industryListAdapter.selectedPos != position) {
					industryListAdapter.selectedPos = position;
					industryListAdapter.notifyDataSetChanged();
					
					Industry industry = (Industry) industryListAdapter.getGroup().get(position);
				
					int preIndustryId = currentIndustryId;
					// save page state.
					pageNos.put(preIndustryId, pageNo);
					
					currentIndustryId = industry.getId();
					
					// If this category has no saved page, pageNo keeps its current value.
					if (pageNos.containsKey(currentIndustryId)) {
						pageNo = pageNos.get(currentIndustryId);
					}
					userListView.scrollToTop();
					userListView.setShowMoreAction(true);
					
					UserListAdapter listAdapter = (UserListAdapter)userListView.getAdapter();
					// Guess mode shows recommendation reasons. Recommend mode tracks follow
					// actions. Plain industries have pull-to-refresh turned off.
					if (currentIndustryId == GUESS_YOU_LIKE_ID) {
						listAdapter.setShowRecommendReason(true);
						listAdapter.setAddedAttentionIAL(null);
						userListView.setPullToRefreshEnabled(true);
					} else if (currentIndustryId == XUEQIU_RECOMMEND_ID){
						listAdapter.setShowRecommendReason(false);
						listAdapter.setAddedAttentionIAL(new ItemActionListener() {
							public void onPerform(int position) {
								SnowBallApplication app = (SnowBallApplication)getApplication();
								TrackingEvent event = new TrackingEvent("recommend/pofriends", "user_follow", getString(R.string.app_name));
								event.setUserId(SnowBallApplication.getCurrentUserId());
								event.setPage(pageNo);
								event.setPosition(position);
								event.setSource("android_people_interest");
								app.addPendingEvent(event);
							}
						});
						userListView.setPullToRefreshEnabled(true);
					} else {
						listAdapter.setShowRecommendReason(false);
						listAdapter.setAddedAttentionIAL(null);
						userListView.setPullToRefreshEnabled(false);
					}
					
					// A cached category is shown again at once. Otherwise the list is emptied, any
					// running request is stopped and a fresh load begins.
					if (dataCache.containsKey(currentIndustryId)) {
						userListView.setGroup(new Group<User>(dataCache.get(currentIndustryId)));
					} else {
						userListView.getAdapter().setGroup(null);
						userListView.stopRequesting();
						userListView.toRefreshing();
					}
				}
			}
		});
		
		// Industries load off the main thread. The progress bar stays visible until
		// onGetIndustrysTaskComplete hides it.
		new GetIndustrysTask(this).execute();
		
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		
		// init autocomplete list.
		autoCompleteList = (ListView) findViewById(R.id.autocompleteList);
		autoCompleteListData = new Group<User>();
		final UserListAdapter autoCompleteAdapter = new UserListAdapter(this, cacheManager);
		autoCompleteAdapter.setGroup(autoCompleteListData);
		autoCompleteList.setAdapter(autoCompleteAdapter);
		autoCompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This is a plain ListView, so position indexes the adapter directly, without the
				// one-row offset used by the main list.
				User u = (User) autoCompleteAdapter.getGroup().get(position);
				Intent intent = new Intent(FindPeopleActivity.this, UserProfileActivity.class);
				intent.putExtra("extra_user", (Parcelable) u);
				
				startActivity(intent);
			}
		});
	}

	
	/**
	 * Recommend and industry entries page by number. Guess mode instead sends how many users the
	 * list already holds, for example 20 rows shown gives getGuessUsers(20), both on refresh and
	 * on get-more.
	 */
	private DataRequest<Group<User>> refreshUserData(int pageNo, ResponseListener<Group<User>> listener){
		SnowBallClient client = ((SnowBallApplication)getApplication()).getRequestManager();
		DataRequest<Group<User>> request;
		if (currentIndustryId == XUEQIU_RECOMMEND_ID){
			request = client.userService.getRecommendUsers(pageNo, listener);
		} else if (currentIndustryId == GUESS_YOU_LIKE_ID){
			int count = userListView.getAdapter().getCount();
			request = client.userService.getGuessUsers(count, listener);
		} else{
			int id = currentIndustryId;
			request = client.userService.getIndustryUsers(id, pageNo, listener);
		}
		
		return request;
	}
	
	@Override
	public void onRequestDataComplete(Group<User> data, Exception reason, boolean isGetMore) {
		// A failed load is reported and then handled as an empty page, so the cache and the list
		// keep what they had.
		if (data == null) {
			ErrorHandler.handle(this, reason);
			data = new Group<User>();
		} else {
			data.size();
		}

		// Rows are replaced only when a refresh, not a get-more, returns data.
		if (data.size() > 0 && !isGetMore) {
			userListView.clearData();
		}
		
		
		if (dataCache.containsKey(currentIndustryId)){
			Group<User> tmpGroup = dataCache.get(currentIndustryId);
			
			if (currentIndustryId == GUESS_YOU_LIKE_ID) {
				// 过滤掉已在列表中的用户
				Iterator<User> itr = data.iterator();
				while (itr.hasNext()) {
					User u = itr.next();
					for (User gu : tmpGroup) {
						if (gu.getScreenName().equals(u.getScreenName())) {
							itr.remove();
							break;
						}
					}
				}
			}
			
			// A refresh with data replaces the cached users and a get-more appends to them. For
			// example, 10 cached plus a get-more of 10 gives 20.
			if (!isGetMore && data.size() > 0) {
				tmpGroup.clear();
			}
			tmpGroup.addAll(new Group<User>(data));
		}else{
			// The first response for a category creates its cache entry, even when that response
			// is empty.
			Group<User> tmpGroup = new Group<User>(data);
			dataCache.put(currentIndustryId, tmpGroup);
		}
		
		if (data.size() > 0) {
			// tracking, recommend user view
			if (currentIndustryId == XUEQIU_RECOMMEND_ID) {
				SnowBallApplication app = (SnowBallApplication)getApplication();
				TrackingEvent event = new TrackingEvent("recommend/pofriends", "recommend_user_view", getString(R.string.app_name));
				event.setUserId(SnowBallApplication.getCurrentUserId());
				event.setPage(pageNo);
				event.setSource("android_people_interest");
				app.addPendingEvent(event);
			}
		}
	}
	
	public void onGetIndustrysTaskComplete(Group<Industry> data, Exception reason){
		// Hidden whether the load succeeded or failed.
		findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
		
		if (data == null){
    		ErrorHandler.handle(this, reason);
    	}else{
    		// Appends after the two built-in entries, so their indexes 0 and 1 stay the same.
    		industryListAdapter.getGroup().addAll(data);
    		industryListAdapter.notifyDataSetChanged();
    	}
	}

	@Override
	public Request<Group<User>> onPullToRefresh(ResponseListener<Group<User>> listener) {
		// pageNo holds the page of the current category only. The value for the previous category
		// was saved in pageNos when the user switched.
		pageNo = 1;
		return refreshUserData(pageNo, listener);
	}

	@Override
	public Request<Group<User>> onGetMore(ResponseListener<Group<User>> listener) {
		pageNo++;
		return refreshUserData(pageNo, listener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Resolves the themed search icon to a drawable id. 0 means the theme does not define it.
		// The TypedArray must be recycled once read.
		TypedArray ta = getTheme()
				.obtainStyledAttributes(
						new int[] { R.attr.ic_cab_search });
		int searchIcon = ta.getResourceId(0, 0);
		ta.recycle();
		MenuItem mi = menu.add(0, MENU_ITEM_SEARCH, 0, R.string.action_search)
				.setIcon(searchIcon)
				.setActionView(R.layout.action_expand_search_view);
		// Always shown in the action bar, and it expands into the search field defined by the
		// action view layout.
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		// 设置搜索框提示文字
		TextView tv = (TextView)menu.getItem(0).getActionView().findViewById(R.id.actionview_search_text);
		tv.setHint(R.string.action_search);
		
		menu.getItem(0).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionCollapse(MenuItem arg0) {
				// Collapsing hides the suggestions and clears the query.
				findViewById(R.id.autocompleteList).setVisibility(View.GONE);
				EditText tv = (EditText)arg0.getActionView().findViewById(R.id.actionview_search_text);
				tv.setText(null);
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem arg0) {
				final EditText tv = (EditText)arg0.getActionView().findViewById(R.id.actionview_search_text);
				// Each expand builds a new watcher, so the previous one is detached first to avoid
				// running two searches per keystroke.
				if (searchTextWatcher != null) {
					tv.removeTextChangedListener(searchTextWatcher);
				}
				searchTextWatcher = new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Every change with text sends a search, and the previous search request
						// is cancelled first. Empty text hides the suggestions.
						if (s.length() > 0) {
							if (autoCompleteList.getVisibility() != View.VISIBLE) {
								autoCompleteList.setVisibility(View.VISIBLE);
							}
							searchUser(s.toString());
						} else if (s.length() == 0) {
							autoCompleteList.setVisibility(View.INVISIBLE);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				};
				tv.addTextChangedListener(searchTextWatcher);
				// Posted so that focus and the soft keyboard are requested after the expanded view
				// has been laid out.
				tv.post(new Runnable() {
					@Override
					public void run() {
						tv.requestFocus();
						InputMethodManager input = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						input.showSoftInput(tv, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			    return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
}
