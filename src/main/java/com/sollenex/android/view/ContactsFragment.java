/*
 * Shows the contacts screen: a three-tab pager of mutual follows, followed users and fans, red
 * badges for new fans and for recommended friends from the phone book and Weibo, and an action-bar
 * search that filters the mutual-follows tab into an overlay list. The badge counts arrive as
 * fragment arguments and are zeroed by local broadcasts, a badge tap or selecting the fans tab;
 * when a JSON string is kept in default shared preferences, the matching field there is zeroed
 * too. FollowEachOtherFragment lists friends from UserStore, fetches the account's phone and Weibo
 * binding on every start, and may offer to upload the device's phone contacts. UsersFragment pages
 * the followed or fan list from the server, choosing which by its VIEW_WHICH argument.
 */
package com.sollenex.android.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnActionExpandListener;
import com.actionbarsherlock.view.SubMenu;
import com.android.volley.Request;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.rensara.framework.base.GsonHolder;
import com.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.community.FindPeopleActivity;
import com.sollenex.android.message.GroupListActivity;
import com.sollenex.android.message.adapter.AlphabetIndexUserAdapter;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.User;
import com.sollenex.android.model.parser.UserParser;
import com.sollenex.android.preferences.ObjectPreferences;
import com.sollenex.android.util.ContactTextUtils;
import com.sollenex.android.util.DebugLog;
import com.sollenex.android.util.DeviceUtils;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.view.adapter.UserListAdapter;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;
import com.sollenex.android.view.widget.SwitchSwipeEnableViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle order matters: onCreate builds the tab fragments and registers the badge receiver,
 * onCreateView builds the search overlay list, and onActivityCreated attaches the pager, which
 * needs tabFragments to exist already.
 */
public class ContactsFragment extends BaseFragment {

    public static final String TAG = "ContactsFragment";
    /**
     * Item ids for the options menu; onOptionsItemSelected acts on MENU_ITEM_FIND_PEOPLE and
     * MENU_ITEM_FIND_SCAN, while search works through its expand listener and more through its
     * submenu.
     */
    private static final int MENU_ITEM_SEARCH = 1;
    private static final int MENU_ITEM_FIND_PEOPLE = 2;
    private static final int MENU_ITEM_FIND_SCAN = 3;
    private static final int MENU_ITEM_MORE = 4;
    /**
     * Values stored under VIEW_WHICH in a UsersFragment's arguments; refreshUserData loads fans
     * for VIEW_FANS and uses the friends endpoint for anything else, including
     * VIEW_ATTENTION_USERS.
     */
    private static final int VIEW_ATTENTION_USERS = 2;
    private static final int VIEW_FANS = 3;
    private static final String VIEW_WHICH = "view_which";

	/**
	 * 粉丝请求数量
	 */
	public final static String EXTRA_NEW_FANS_COUNT = "extra_new_fans_count";
    /**
     * Broadcast action whose receipt zeroes the "followers" field and the new-fans badge.
     */
    public final static String INTENT_FOLLOWER_COUNT = "intent_follower_count";
	/**
	 * 手机通迅录好友请求数量
	 */
	public final static String EXTRA_RECOMMEND_USER_COUNT_OF_CONTACT = "extra_recommend_user_count_of_contact";
	/**
	 * Broadcast action, sent when the phone-contacts shortcut is tapped, that zeroes the
	 * "contact_friends" count and its badge.
	 */
	public final static String INTENT_RECOMMEND_USER_OF_CONTACT_COUNT = "intent_recommend_user_of_contact_count";
	/**
	 * 微博好友请求数量
	 */
	public final static String EXTRA_RECOMMEND_USER_COUNT_OF_WEIBO = "extra_recommend_user_count_of_weibo";
	/**
	 * Broadcast action, sent when the Weibo shortcut is tapped, that zeroes the "weibo_friends"
	 * count and its badge.
	 */
	public final static String INTENT_RECOMMEND_USER_OF_WEIBO_COUNT = "intent_recommend_user_of_weibo_count";
	
	/**
	 * Broadcast action that only redraws the badges from the current counts;
	 * FollowEachOtherFragment sends it once its view exists.
	 */
	public final static String INTENT_UPDATE_UNREAD_COUNT = "intent_update_unread_count";

	/**
	 * Badge counts, seeded from arguments in onViewCreated and reset to zero by clearUnreadCount;
	 * updateRedCountUI renders them.
	 */
	int newFansCount;
	private int recommendUserOfContactCount;
	private int recommendUserOfWeiboCount;
	
	/**
	 * Index 0 must stay a FollowEachOtherFragment because searchUserAction casts it;
	 * ViewPagerAdapter overwrites entries with the instances it actually attaches.
	 */
	Fragment[] tabFragments = null;
	/**
	 * Their length is the pager's page count, so it must equal the length of tabFragments.
	 */
	String[] tabTiles = null;

    SwitchSwipeEnableViewPager mViewPager = null;
	private TabPageIndicator pageerIndicator = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabTiles = new String[]{"互相关注","关注","粉丝"};
        Fragment mutualFollowFragment = FollowEachOtherFragment.newInstance();
        Fragment followingFragment = new UsersFragment();
		Bundle followingArgs = new Bundle();
		// The same UsersFragment class serves two tabs; only this argument tells them apart.
		followingArgs.putInt(VIEW_WHICH, VIEW_ATTENTION_USERS);
		followingFragment.setArguments(followingArgs);

		Fragment fansFragment = new UsersFragment();
		Bundle fansArgs = new Bundle();
		fansArgs.putInt(VIEW_WHICH, VIEW_FANS);
		fansFragment.setArguments(fansArgs);
		
		// Pager order is mutual follows, following, fans; onPageSelected and searchUserAction rely
		// on these positions.
		tabFragments = new Fragment[]{mutualFollowFragment, followingFragment, fansFragment};
		
		//注册红色提醒计数广播。
		IntentFilter filter = new IntentFilter();
		filter.addAction(ContactsFragment.INTENT_FOLLOWER_COUNT);
		filter.addAction(ContactsFragment.INTENT_RECOMMEND_USER_OF_CONTACT_COUNT);
		filter.addAction(ContactsFragment.INTENT_RECOMMEND_USER_OF_WEIBO_COUNT);
		filter.addAction(ContactsFragment.INTENT_UPDATE_UNREAD_COUNT);
		// Registered here and unregistered in onDestroy, so broadcasts are handled even while the
		// view is gone; updateRedCountUI then returns early but the counts still change.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateUnreadCountReceiver, filter);
        
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Without this call onCreateOptionsMenu is not called for this fragment and the search
		// item would not appear.
		setHasOptionsMenu(true);
		setTitle(R.string.title_contacts);
		
		View contentView = inflater.inflate(R.layout.fragment_contacts, container, false);

		RemoteResourceManager resourceManager = 
				((SnowBallApplication) getApplication()).getCacheManager();
		// Overlay list for search results; searchUserAction sets a new group on its adapter on
		// each text change.
		final ListView listView = (ListView) contentView.findViewById(R.id.listView);
		UserListAdapter adapter;
		adapter = new UserListAdapter(getActivity(), resourceManager, R.layout.listitem_user_small_row);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// This list has no header row, so position indexes the adapter directly, unlike
				// the two nested lists below.
				ListAdapter adapter = listView.getAdapter();
				User user = (User) adapter.getItem(position);
				Intent intent = new Intent(getActivity(), UserProfileActivity.class);
				intent.putExtra("extra_user", (Parcelable) user);
				startActivity(intent);
			}
		});

		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The child fragment manager owns the tab fragments because they live inside this
		// fragment; on recreation it restores them and ViewPagerAdapter.instantiateItem picks them
		// up.
		ViewPagerAdapter adapter = new ViewPagerAdapter(this, getChildFragmentManager());
		
		mViewPager = (SwitchSwipeEnableViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(adapter);
		// A limit equal to the page count keeps the views of all three tabs alive while another
		// tab shows.
		mViewPager.setOffscreenPageLimit(tabFragments.length);
		
		pageerIndicator = (TabPageIndicator) findViewById(R.id.pager_indicator);
        pageerIndicator.setViewPager(mViewPager);
		pageerIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if (getActivity() instanceof SlidingMenuBaseActivity) {
					SlidingMenu menu = ((SlidingMenuBaseActivity) getActivity())
							.getSlidingMenu();
					// Tab 0 clears the ignored views and other tabs add mViewPager to them.
					// addSlidingIgnoreView repeats the add for non-first tabs on resume and
					// pause.
					if (position == 0) {
						menu.clearIgnoredViews();
					} else {
						menu.addIgnoredView(mViewPager);
					}
				}
				// Position 2 is the fans tab; opening it with a non-zero count zeroes the new-fans
				// badge and the stored "followers" field.
				if (position == 2 && newFansCount > 0) {
					clearUnreadCount("followers");
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		addSlidingIgnoreView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		addSlidingIgnoreView();
	}
	
	/**
	 * Registers the pager as an ignored view of the sliding menu whenever the current tab is not
	 * 0, matching what onPageSelected does on a tab change.
	 */
	private void addSlidingIgnoreView() {
		if (mViewPager.getCurrentItem() != 0 && getActivity() instanceof SlidingMenuBaseActivity) {
			SlidingMenuBaseActivity activity = (SlidingMenuBaseActivity) getActivity();
			activity.getSlidingMenu().addIgnoredView(mViewPager);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (getActivity() instanceof SlidingMenuBaseActivity) {
			SlidingMenuBaseActivity activity = (SlidingMenuBaseActivity) getActivity();
			// This always clears the ignored views as tab 0 in onPageSelected, whatever tab is
			// showing.
			activity.getSlidingMenu().clearIgnoredViews();
		}
	}

	//通过姓名拼音拼音首字母、备注名、个人信息简介搜搜用户。
	final void searchUserAction(String queryText){

		// The result list is the overlay built in onCreateView, whose adapter is the
		// UserListAdapter set there.
		ListView listView = (ListView) findViewById(R.id.listView);
		UserListAdapter userListAdapter = (UserListAdapter) listView.getAdapter();

		// Hits are bucketed by which field matched, so the final group is ordered screen name,
		// then pinyin of name or remark, then remark, then description.
		Group<User> target = new Group<User>();
		Group<User> screenNameHitSearchList = new Group<User>();
		Group<User> pinyinHitSearchList = new Group<User>();
		Group<User> remarkHitSearchList = new Group<User>();
		Group<User> descripHitSearchList = new Group<User>();
		
		// An empty query, or a mutual-follows tab whose view has not yet built its adapter, leaves
		// all buckets empty, so the overlay is cleared rather than left with stale hits.
		if (!TextUtils.isEmpty(queryText) && tabFragments[0] != null &&
				((FollowEachOtherFragment)tabFragments[0]).friendsListAdpater != null) {
			AlphabetIndexUserAdapter friendsListAdpater = ((FollowEachOtherFragment)tabFragments[0]).friendsListAdpater;
			// The else-if chain puts each friend in at most one bucket, the first field that
			// contains the query as a case-sensitive substring. Example: a friend whose name lacks
			// "zs" but whose name pinyin contains it lands in the pinyin bucket and is not checked
			// against remark or description.
			for (int i=0; i<friendsListAdpater.getCount(); i++){
				com.sollenex.android.community.model.User user = (com.sollenex.android.community.model.User) friendsListAdpater.getItem(i);
				if(user == null)
					continue;
				String screenName = user.getScreenName();
				String pinyinScreenName = user.getPinyinScreenName();//姓名的拼音首字母
				String remark = user.getRemark();
				String pinyinRemark = user.getPinyinRemark();// 备注的拼音首字母
				String descrip = user.getDescription();
				
				// 匹配姓名
				if(screenName.contains(queryText)){
					// Each hit is converted because the overlay adapter and its profile screen
					// take the other User type.
					screenNameHitSearchList.add(olderUser(user));
				}// 匹配姓名拼音首字母
				else if(pinyinScreenName!= null && pinyinScreenName.contains(queryText)){
					pinyinHitSearchList.add(olderUser(user));
				}// 匹配备注
				else if(remark != null && remark.contains(queryText)){
					remarkHitSearchList.add(olderUser(user));
				}// 匹配备注拼音首字母
				else if(pinyinRemark!= null && pinyinRemark.contains(queryText)){
					pinyinHitSearchList.add(olderUser(user));
				} //匹配个人简介
				else if(descrip!= null && descrip.contains(queryText)){
				    descripHitSearchList.add(olderUser(user));
				}
				
			}
		}
		// 先是匹配昵称用户，其次是匹配拼音。
		target.addAll(screenNameHitSearchList);
		target.addAll(pinyinHitSearchList);
		target.addAll(remarkHitSearchList);
		target.addAll(descripHitSearchList);

		userListAdapter.setGroup(target);
	}

	/**
	 * The friend (the newer User the friends list holds) as the older User of the search list and
	 * its profile screen: the fields the two share, under their JSON names.
	 */
	static User olderUser(com.sollenex.android.community.model.User friend) {
		try {
			// Gson serializes the friend and UserParser reads the resulting object, so a field
			// carries over only where both sides use the same key.
			return new UserParser().parseUser(new JSONObject(GsonHolder.getGson().toJson(friend)));
		} catch (JSONException e) {
			// Rethrown unchecked so searchUserAction, called from a text watcher, need not declare
			// a checked exception; a parse failure ends the search with this exception.
			throw new IllegalStateException(e);
		}
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without arguments the counts keep their current values and this first redraw is skipped.
		Bundle bundle = getArguments();
		if (null != bundle) {
			// getInt returns 0 for an absent key, so a missing count just hides its badge.
			newFansCount = bundle.getInt(EXTRA_NEW_FANS_COUNT);
			recommendUserOfContactCount = bundle.getInt(EXTRA_RECOMMEND_USER_COUNT_OF_CONTACT);
			recommendUserOfWeiboCount = bundle.getInt(EXTRA_RECOMMEND_USER_COUNT_OF_WEIBO);
			updateRedCountUI();
		}
	}

	final void updateRedCountUI(){
		// The badges live in the view tree, so before onCreateView or after the view is destroyed
		// only the counts change.
		if(this.getView() == null)
			return;
		
		String newFansCountTxt;
		// Example: 0 gives "" and a hidden badge, 7 gives "+7", and 100 or more gives "+N",
		// keeping the badge short.
		if (newFansCount == 0) {
			newFansCountTxt = "";
		} else if (newFansCount >= 100) {
			newFansCountTxt = "N";
		} else {
			newFansCountTxt = String.valueOf(newFansCount);
		}
		
		//显示新粉丝红色小标记。
		TextView tvNewFansCount = (TextView) findViewById(R.id.fans_new_count);
		if(tvNewFansCount != null){
			tvNewFansCount.setText("+" + newFansCountTxt);
			tvNewFansCount.setVisibility(newFansCountTxt.equals("") ? View.GONE : View.VISIBLE);
		}
		
		TextView tvContactsRequestCount = (TextView) findViewById(R.id.contact_friends_new_count);
		// The contact badge has no click handler; it is cleared by the broadcast sent from the
		// phone-contacts shortcut.
		if(tvContactsRequestCount != null){
			if (recommendUserOfContactCount > 0) {
				tvContactsRequestCount.setText(String.valueOf(recommendUserOfContactCount));
				tvContactsRequestCount.setVisibility(View.VISIBLE);
			} else {
				tvContactsRequestCount.setVisibility(View.GONE);
			}
		}
		
		TextView tvWeiboFriendsRequestCount = (TextView) findViewById(R.id.weibo_friends_new_count);
		if(tvWeiboFriendsRequestCount != null){
			if (recommendUserOfWeiboCount > 0) {
				tvWeiboFriendsRequestCount.setText(String.valueOf(recommendUserOfWeiboCount));
				tvWeiboFriendsRequestCount.setVisibility(View.VISIBLE);
				// Tapping the Weibo badge zeroes that count; each redraw sets a new listener in
				// place of the previous one.
				tvWeiboFriendsRequestCount.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clearUnreadCount("weibo_friends");
					}
				});
				
			} else {
				tvWeiboFriendsRequestCount.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The order of attrs sets the indices read below: 1 gives the search icon and 2 the more
		// icon.
		int[] attrs = { R.attr.overlayImage, R.attr.ic_cab_search, R.attr.ic_menu_more };
		TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);

		// 搜索按钮
		MenuItem itemSearch = menu.add(Menu.NONE, MENU_ITEM_SEARCH, Menu.NONE, R.string.search_beta);
		// Collapsible action view: expanding swaps the icon for fragment_search_view, and the
		// expand listener below wires its text box.
		itemSearch.setIcon(typedArray.getResourceId(1, 0))
				.setActionView(R.layout.fragment_search_view)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
								| MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Order 4 for the more submenu; inside it the scan item has order 1 and so sorts after
		// find-people, which has order Menu.NONE (0).
		SubMenu subMenuMore = menu.addSubMenu(Menu.NONE, MENU_ITEM_MORE, 4, "更多");

		subMenuMore.add(Menu.NONE, MENU_ITEM_FIND_PEOPLE, Menu.NONE, "找人");
		subMenuMore.add(Menu.NONE, MENU_ITEM_FIND_SCAN, 1, "扫二维码关注好友");
		
		MenuItem subMenuItemMore = subMenuMore.getItem();
		subMenuItemMore.setIcon(typedArray.getResourceId(2, 0));
		subMenuItemMore.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		// Relies on the search item sitting at index 0 of this menu, as the first item added here.
		MenuItem searchItem = menu.getItem(0);
		searchItem.setOnActionExpandListener(new OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				View v = item.getActionView();
				final EditText searchAutoCompleteTextView = (EditText) v.findViewById(R.id.searchAutoCompleteTextView);
				searchAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Each text change shows the overlay only for non-empty text and reruns
						// the full search over the friends adapter.
						if (s.length() > 0) {
							findViewById(R.id.listView).setVisibility(
									View.VISIBLE);
						} else {
							findViewById(R.id.listView).setVisibility(
									View.GONE);
						}
						searchUserAction(s.toString());
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				
				// 强制弹出输入键盘。
				searchAutoCompleteTextView.post(new Runnable() {  
					@Override  
					public void run() {  
						searchAutoCompleteTextView.requestFocus();
						InputMethodManager imm = (InputMethodManager) getActivity()  
								.getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.showSoftInput(searchAutoCompleteTextView, 1);  
					}  
				});
				
				return true;
			}
			
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				findViewById(R.id.listView).setVisibility(View.GONE);

				View v = item.getActionView();
				EditText searchAutoCompleteTextView = (EditText) v.findViewById(R.id.searchAutoCompleteTextView);
				// setText(null) fires onTextChanged with an empty string, so searchUserAction also
				// empties the overlay's group.
				searchAutoCompleteTextView.setText(null);
				return true;
			}
		});
	}

	/**
	 * The field is zeroed inside the JSON under "new_message_str_key" only when that preference is
	 * non-empty. A malformed value is printed and ignored. Either way the
	 * matching local count is reset and the badges are redrawn. Only "followers",
	 * "contact_friends" and "weibo_friends" have a local count.
	 */
	final void clearUnreadCount(String field) {
        try {
            SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String jsonString = pres.getString("new_message_str_key", "");
            // A missing preference reads as "", so no JSON is created from scratch; only an
            // existing object is updated.
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);
                // put replaces the field's value or adds the key if absent, keeping every other
                // field of the stored object.
                json.put(field, 0);
                // commit writes synchronously on the calling thread, which is the main thread for
                // the tab switch, the badge tap and the local broadcast receiver.
                pres.edit().putString("new_message_str_key", json.toString()).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		// Any other field name updates only the stored JSON, then still redraws.
		if (field.equals("followers")) {
			newFansCount = 0;
		} else if (field.equals("contact_friends")) {
			recommendUserOfContactCount = 0;
		} else if (field.equals("weibo_friends")) {
			recommendUserOfWeiboCount = 0;
		}
		updateRedCountUI();//刷新UI。
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only find-people reports the item as handled; the scan branch starts its helper and then
		// falls through to return false.
		if (item.getItemId() == MENU_ITEM_FIND_PEOPLE){
			Intent intent = new Intent(this.getActivity(), FindPeopleActivity.class);
			startActivity(intent);
			return true;
		}else if(item.getItemId() == MENU_ITEM_FIND_SCAN){
			new com.google.c.d.a.a(getActivity()).a(com.google.c.d.a.a.c, this);
		}
		return false;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result reaching this fragment, whatever its requestCode, is passed to the same
		// helper class the scan item uses, together with the context.
		com.google.c.d.a.a.a(com.google.c.d.a.a.a(requestCode, resultCode, intent), getContext());
	}


    /**
	 * 收到未读消息计数更新的广播.
	 */
	private BroadcastReceiver updateUnreadCountReceiver = new BroadcastReceiver() {
		@Override
		 public void onReceive(Context context, Intent intent) {
	        // Actions map to fields of the stored JSON as followers, contact_friends and
	        // weibo_friends; INTENT_UPDATE_UNREAD_COUNT only redraws.
	        String action = intent.getAction();
	        if (action == ContactsFragment.INTENT_FOLLOWER_COUNT) {
				clearUnreadCount("followers");
	        }else if (action == ContactsFragment.INTENT_RECOMMEND_USER_OF_CONTACT_COUNT) {
				clearUnreadCount("contact_friends");
	        }
			else if (action == ContactsFragment.INTENT_RECOMMEND_USER_OF_WEIBO_COUNT) {
				clearUnreadCount("weibo_friends");
	        }
			else if (action == ContactsFragment.INTENT_UPDATE_UNREAD_COUNT) {
				updateRedCountUI();
	        }
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; otherwise the broadcast manager would keep
		// holding the receiver and through it this fragment.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateUnreadCountReceiver);
	}

	/**
	 * Pages read and write the owning fragment's arrays directly, so what instantiateItem stores
	 * is seen by searchUserAction.
	 */
	static class ViewPagerAdapter extends FragmentPagerAdapter {

	    final ContactsFragment fragment;

	    public ViewPagerAdapter(ContactsFragment fragment, FragmentManager fm) {
	        super(fm);
	        this.fragment = fragment;
	    }

	    @Override
	    public Fragment getItem(int pos) {
	        // Asked only for a page the fragment manager does not already hold; since getCount
	        // equals the array length the modulo maps each page to itself, e.g. pos 2 gives the
	        // fans tab.
	        return fragment.tabFragments[pos % fragment.tabFragments.length];
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        Fragment tabFragment = (Fragment) super.instantiateItem(container, position);
	        // On recreation the fragment manager hands back a restored tab without calling
	        // getItem; storing it keeps tabFragments[0] the live FollowEachOtherFragment whose
	        // adapter search reads.
	        fragment.tabFragments[position % fragment.tabFragments.length] = tabFragment;
	        return tabFragment;
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        return fragment.tabTiles[position % fragment.tabTiles.length];
	    }

	    @Override
	    public int getCount() {
	        return fragment.tabTiles.length;
	    }
	}

	public static class FollowEachOtherFragment extends BaseFragment {
		
		/**
		 * Set by GetAccountBindInfo and passed to FindPeopleFromContactActivity.
		 */
		boolean hadBoundPhone = false;
		String phoneNumber = null;
		/**
		 * 0 when the account has no third-party bindings, 1 when a sina entry's flag is true, 2
		 * when it is false; passed to FindPeopleActivity.
		 */
		int weiBoBindStatus = 0;
		/**
		 * Makes the contact-upload check run at most once per fragment instance, although bind
		 * info is fetched again on every start.
		 */
		boolean hadCheckedDeviceIsMatchContacts = false;
		/**
		 * Created in onCreateView and read by ContactsFragment.searchUserAction; null until this
		 * tab's view is built.
		 */
		AlphabetIndexUserAdapter friendsListAdpater = null;
		public static final FollowEachOtherFragment newInstance() {
			return new FollowEachOtherFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setTitle(R.string.title_contacts);
			View contentView = inflater.inflate(R.layout.fragment_follow_each_other, container, false);
			final StickyListHeadersListView listView = (StickyListHeadersListView) contentView.findViewById(R.id.friends_list_view);
			View quickLinysView = LayoutInflater.from(getContext()).inflate(R.layout.listheader_friends_shortcut_action, null);
			// The shortcut header becomes row 0, so item positions are one ahead of adapter
			// indices, hence position-1 in the click handler.
			listView.addHeaderView(quickLinysView);
			this.friendsListAdpater = new AlphabetIndexUserAdapter(getContext());
			listView.setDrawingListUnderStickyHeader(true);
			listView.setAreHeadersSticky(true);
			listView.setIndexScrollEnabled(true);
			listView.setAdapter(this.friendsListAdpater);
			
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					com.sollenex.android.community.model.User user = (com.sollenex.android.community.model.User) friendsListAdpater.getItem(position-1);
					if(user != null){
						Intent intent = new Intent(getActivity(), com.sollenex.android.community.UserProfileActivity.class);
						intent.putExtra("extra_user", (Parcelable) user);
						startActivity(intent);
					}
				}
			});
			
			// The shortcut buttons are found inside the list's header view.
			listView.findViewById(R.id.imgbtn_find_people_from_phone).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(FollowEachOtherFragment.this.getActivity(), FindPeopleFromContactActivity.class);
					intent.putExtra("extra_had_bound_phone", hadBoundPhone);
					intent.putExtra("extra_phone_number", phoneNumber);
					FollowEachOtherFragment.this.startActivity(intent);
					// Tells the enclosing ContactsFragment to zero this source's recommendation
					// count as the screen opens; the Weibo button does the same for its count.
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ContactsFragment.INTENT_RECOMMEND_USER_OF_CONTACT_COUNT));
				}
			});
			listView.findViewById(R.id.imgbtn_find_people_from_weibo).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(FollowEachOtherFragment.this.getActivity(), FindPeopleActivity.class);
					intent.putExtra("extra_bound_weibo_status", weiBoBindStatus);
					FollowEachOtherFragment.this.startActivity(intent);
	                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ContactsFragment.INTENT_RECOMMEND_USER_OF_WEIBO_COUNT));
				}
			});
			
			listView.findViewById(R.id.imgbtn_find_people_from_group).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(FollowEachOtherFragment.this.getActivity(), GroupListActivity.class);
					FollowEachOtherFragment.this.startActivity(intent);
				}
			});
			
			System.currentTimeMillis();
			String.format("---- createContactsFragment");
			DebugLog.d();
			
			return contentView;
		}
		
		@Override
		public void onResume() {
			super.onResume();
			
			// Reloaded on every resume so friend changes made on other screens show on return.
			initFriendsListData();
			
			// The empty tip follows the adapter count just loaded; a null adapter hides it.
			View tipsView = findViewById(R.id.group_empty_tips);
			if(this.friendsListAdpater != null && this.friendsListAdpater.getCount() == 0){
				tipsView.setVisibility(View.VISIBLE);
			}else{
				tipsView.setVisibility(View.GONE);
			}
		}
		
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Sent once this tab's views are in place so ContactsFragment runs updateRedCountUI
			// again.
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ContactsFragment.INTENT_UPDATE_UNREAD_COUNT));
		}
		
		private void initFriendsListData(){
			if(this.friendsListAdpater != null){
				// Friends come from local storage through UserStore, not from the network.
				List<com.sollenex.android.community.model.User> list = UserStore.getInstance(getContext()).getFriends();
				this.friendsListAdpater.setUsers(list);
				
				View listView = findViewById(R.id.friends_list_view);
				listView.invalidate();
			}
		}
		
		final void checkDeviceIsMatchContacts() {
	        // Fetches the contacts device id from the server on a worker thread, then compares it
	        // on the main thread with this device's id.
	        new AsyncTask<Void, Void, String>() {

	            private Exception mReason = null;

	            @Override
	            protected void onPreExecute() {
	                super.onPreExecute();
	            }

	            @Override
	            protected String doInBackground(Void... params) {
	                SnowBallClient client = ((SnowBallApplication) getApplication()).getRequestManager();

	                String device = null;

	                try {
	                    device = client.userApi.getContactsDevice();
	                } catch (Exception e) {
	                    mReason = e;
	                }

	                return device;
	            }

	            @Override
	            protected void onPostExecute(String result) {
	                // The fragment may have been detached while the request ran; no dialog or
	                // error is shown then.
	                if (getActivity() == null) {
	                    return;
	                }
	                if (mReason != null) {
	                    ErrorHandler.handle(getActivity(), mReason);
	                } else {
	                    // 相等表示之前通讯录内容已经上传了
	                    if (TextUtils.isEmpty(result)
	                            || result.equals(PreferenceManager.getDefaultSharedPreferences(
	                                    getActivity()).getString(
	                                    "device_id", DeviceUtils.getDeviceId(getActivity())))) {
	                        return;
	                    }
	                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
	                            .setNegativeButton(getString(R.string.label_cancel), null)
	                            .setPositiveButton(getString(R.string.action_confirm),
	                                    new DialogInterface.OnClickListener() {

	                                        @Override
	                                        public void onClick(DialogInterface dialog, int which) {
	                                            // getContacts() is evaluated here in the click
	                                            // handler, so the contacts query runs on the main
	                                            // thread before the upload task starts.
	                                            new UploadContactsTask(FollowEachOtherFragment.this)
	                                                    .execute(getContacts());
	                                        }
	                                    }).setMessage(getString(R.string.msg_upload_contacts_confirm))
	                            .create();
	                    alertDialog.show();
	                }
	            }

	        }.execute();
	    }

		final List<String> getContacts() {
			// Reads every phone-number row of the device contacts, so a person with two numbers
			// yields two entries.
			List<String> contacts = null;
			Uri URI_CONTACT = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String[] PROJECTION_CONTACT = new String[] {
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER };
			Cursor cursor = getActivity().getContentResolver().query(URI_CONTACT, PROJECTION_CONTACT,
					null, null, null);
			contacts = new ArrayList<String>();
			while (cursor.moveToNext()) {
				String phoneNumber = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				String NAME = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				// 只保留号码中的数字
				for (char c : phoneNumber.toCharArray()) {
					if (!(c >= 48 && c <= 57)) {
						phoneNumber = phoneNumber.replace(String.valueOf(c), "");
					}
				}
				// The name is JSON-quoted (a null name becomes the text "null"), while the
				// digits-only phone needs no escaping. Example entry: {"name" : "Ann","phone":
				// "861380000"}.
				String contact = "{\"name\" : " + JSONObject.quote(String.valueOf(NAME)) + ",\"phone\": \"" + phoneNumber + "\"}";
				// Exact duplicates, same name and same digits, are kept once.
				if (!contacts.contains(contact)) {
					contacts.add(contact);
				}
			}
	        cursor.close();
			return contacts;
		}

		private boolean isSpecialCharacter(char c) {
			return c == '_' || c == '-' || c >= '0' && c <= '9';
		}
		@Override
		public void onStart() {
			super.onStart();
		    // Runs on every start, so binding changes made on other screens are picked up on
		    // return.
		    new GetAccountBindInfo(this).execute();
		}

		/**
		 * Holds the fragment directly and checks getActivity() after the request, doing nothing
		 * once the fragment is detached.
		 */
		static class GetAccountBindInfo extends AsyncTask<Void, Void, JSONObject> {

		    final FollowEachOtherFragment fragment;
		    private Exception mReason = null;

		    GetAccountBindInfo(FollowEachOtherFragment fragment) {
		        this.fragment = fragment;
		    }
		    
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		    }

		    @Override
		    protected JSONObject doInBackground(Void... params) {
		        SnowBallClient client = ((SnowBallApplication) fragment.getApplication())
		                .getRequestManager();

		        JSONObject bindInfo = null;

		        try {
		            bindInfo = client.userApi.getAccountBindInfo();
		        } catch (Exception e) {
		            // The failure is kept and reported in onPostExecute on the main thread instead
		            // of here on the worker thread.
		            mReason = e;
		        }

		        return bindInfo;
		    }

		    @Override
		    protected void onPostExecute(JSONObject result) {
		        if (fragment.getActivity() == null) {
		            return;
		        }
		        if (mReason != null) {
		            ErrorHandler.handle(fragment.getActivity(), mReason);
		        } else if (result != null) {
		            try {
		                // A missing, empty or literal "null" telephone all count as no bound
		                // phone.
		                if (result.has("telephone")
		                        && !TextUtils.isEmpty(result.getString("telephone")) 
		                        && !result.getString("telephone").equals("null")) {
		                	//将电话号缓存下来 
		                    fragment.hadBoundPhone = true;
		                    fragment.phoneNumber = result.getString("telephone");
		                    
		                    // The first bound-phone result of this instance triggers the
		                    // contact-upload check; later starts skip it.
		                    if(!fragment.hadCheckedDeviceIsMatchContacts){
		                    	fragment.checkDeviceIsMatchContacts();
		                        fragment.hadCheckedDeviceIsMatchContacts = true;
		                    }
		                } else {
		                	fragment.hadBoundPhone = false;
		                }

		                // A present but empty array still passes, as its text is "[]"; the loop
		                // then runs zero times and leaves weiBoBindStatus unchanged.
		                if (result.has("oauthbind")
		                        && !TextUtils.isEmpty(result.getString("oauthbind"))) {
		                    JSONArray oauthBinds = result.getJSONArray("oauthbind");
		                    for (int i = 0; i < oauthBinds.length(); i++) {
		                        // Each entry is an array whose first element is compared with
		                        // "sina" and whose fourth is read as a boolean; if several sina
		                        // entries exist, the last one decides.
		                        JSONArray element = oauthBinds.getJSONArray(i);
		                        if (element.getString(0).equals("sina")) {
		                            if (element.getBoolean(3)) {
		                                //如果有绑定微博
		                                fragment.weiBoBindStatus = 1;
		                            } else {
		                                fragment.weiBoBindStatus = 2;
		                            }
		                        }
		                    }
		                } else {
		                	// 帐号无绑定第三方信息
		                    fragment.weiBoBindStatus = 0;
		                }

		            } catch (JSONException e) {
		                // A parse error here still lets the raw response be saved below.
		                ErrorHandler.handle(fragment.getContext(), e);
		            }
		            
		            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
		            Editor editor = settings.edit();
		            // Stores the whole response text under "bound_info", however far the parsing
		            // above got.
		            editor.putString("bound_info", result.toString());
		            editor.commit();

		        }
		    }
		}

		/**
		 * Sends the "name"/"phone" JSON strings from getContacts with this device's id and, on
		 * success, caches them locally.
		 */
		static class UploadContactsTask extends AsyncTask<List<String>, Void, Boolean> {

		    final FollowEachOtherFragment fragment;
		    private Exception mReason = null;
		    private List<String> contactList = null;

		    UploadContactsTask(FollowEachOtherFragment fragment) {
		        this.fragment = fragment;
		    }
		    
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		    }

		    @Override
		    protected Boolean doInBackground(List<String>... params) {
		        SnowBallClient client = ((SnowBallApplication) fragment.getApplication())
		                .getRequestManager();
		        String device = PreferenceManager.getDefaultSharedPreferences(
		                fragment.getActivity()).getString("device_id", DeviceUtils.getDeviceId(fragment.getActivity()));
		        // Kept so onPostExecute can cache the exact list that was sent.
		        contactList = params[0];
		        Boolean b = null;

		        try {
		            // A failure leaves b null and records the reason for onPostExecute.
		            b = client.uploadContacts(device, params[0]);
		        } catch (Exception e) {
		            mReason = e;
		        }

		        return b;
		    }

		    @Override
		    protected void onPostExecute(Boolean result) {
		        if (fragment.getActivity() == null) {
		            return;
		        }
		        if (mReason != null) {
		            ErrorHandler.handle(fragment.getActivity(), mReason);
		        } else if (result) {
		            
		            SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
		            try {
		                // Each entry is parsed back from its JSON string, both values pass through
		                // ContactTextUtils.encode, and the list of maps is stored under
		                // "contacts".
		                if(contactList!=null && contactList.size()>0){
		                    List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
		                    for (String str : contactList) {
		                        JSONObject obj = new JSONObject(str);
		                        String name = obj.getString("name");
		                        String phone = obj.getString("phone");
		                        
		                        String nameToUpload = ContactTextUtils.encode(name);
		                        String phoneToUpload = ContactTextUtils.encode(phone);
		                        Map<String, String> map = new HashMap<String, String>();

		                        map.put("name", nameToUpload);
		                        map.put("phone", phoneToUpload);

		                        contacts.add(map);
		                    }
		                    ObjectPreferences.putList(sharedPre, contacts, "contacts");
		                }
		                
		            } catch (JSONException e) {
		                // A bad entry stops the loop before putList, so nothing is cached, yet the
		                // toast and the uploaded flag below still follow.
		                ErrorHandler.handle(fragment.getActivity(), e);
		            }
		            Toast.makeText(fragment.getActivity(), "通讯录上传成功!", Toast.LENGTH_SHORT).show();
		            
		            Editor editor = sharedPre.edit();
		            // Records that contacts were uploaded, under the key named by that string
		            // resource.
		            editor.putBoolean(fragment.getString(R.string.setting_is_upload_contant), true);
		            editor.commit();
		        }
		    }
		}
	}

	public static class UsersFragment extends BaseFragment implements SBListView.SBListDataRequestListener<User> {
	    SBListView<User> mUserListView = null;
	    private UserListAdapter userListAdapter = null;
	    private RemoteResourceManager resourceManager = null;
	    /**
	     * Page last requested: starts at 1, reset by pull-to-refresh, advanced before each
	     * load-more request and stepped back when a load fails. Example: on page 3, get-more asks
	     * for 4; if that fails pageNo returns to 3, so the next get-more asks for 4 again.
	     */
	    private int pageNo = 1;
	    /**
	     * Overwritten from the arguments in onViewCreated before any request.
	     */
	    private int viewWhich = 3;
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        resourceManager = ((SnowBallApplication) getApplication()).getCacheManager();
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        super.onCreateView(inflater, container, savedInstanceState);
	        setTitle(R.string.title_contacts);
	        return inflater.inflate(R.layout.fragment_contacts_users, container, false);
	    }

	    @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	        super.onViewCreated(view, savedInstanceState);
	        // Arguments are required here; a missing VIEW_WHICH reads as 0, which loads the
	        // friends list like VIEW_ATTENTION_USERS.
	        viewWhich = getArguments().getInt(VIEW_WHICH, 0);
	        // The adapter outlives view recreation, so its loaded users survive and the empty
	        // check below skips an automatic reload.
	        if (userListAdapter == null) {
	            userListAdapter = new UserListAdapter(getActivity(), resourceManager);
	        }

	        PullToRefreshListViewWithMore listView = (PullToRefreshListViewWithMore) (findViewById(
	                R.id.pull_to_refresh_list).findViewById(R.id.pull_to_refresh_list));
	        mUserListView = new SBListView<User>(listView, this);
	        mUserListView.setAdapter(userListAdapter);
	        mUserListView.setOnItemClickListener(new OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                // Position is shifted by one, as for a list whose first row is a header ahead
	                // of the users.
	                User user = (User) mUserListView.getAdapter().getItem(position-1);
	                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
	                intent.putExtra("extra_user", (Parcelable) user);
	                startActivity(intent);
	            }
	        });

	        // A fresh fragment with no data starts a refresh at once; a recreated view that still
	        // has data does not.
	        if (mUserListView.getAdapter().getCount() == 0) {
	            mUserListView.toRefreshing();
	        }
	    }

	    @Override
	    public Request<Group<User>> onPullToRefresh(ResponseListener<Group<User>> listener) {
	        pageNo = 1;
	        return refreshUserData(pageNo, listener);
	    }

	    @Override
	    public Request<Group<User>> onGetMore(ResponseListener<Group<User>> listener) {
	        pageNo += 1;
	        return refreshUserData(pageNo, listener);
	    }

	    @Override
	    public void onRequestDataComplete(Group<User> result, Exception e, boolean isPullToRefresh) {
	        // A null result means the request failed; the exception goes to ErrorHandler and
	        // pageNo is stepped back so the same page is asked for next time.
	        if (result == null) {
	            ErrorHandler.handle(getContext(), e);
	            pageNo -= 1;
	        }
	        if (!isPullToRefresh) {
	            userListAdapter.setGroup(new Group<User>());
	        }
	    }

	    /**
	     * The pageNo parameter shadows the field and carries the page the caller chose.
	     */
	    private Request<Group<User>> refreshUserData(int pageNo, ResponseListener<Group<User>> listener) {
	        SnowBallClient client = ((SnowBallApplication) getApplication()).getRequestManager();
	        Request<Group<User>> request;

	        if (viewWhich == VIEW_FANS) {
	            long userId = SnowBallApplication.getCurrentUserId();
	            // Fans come from the user-list endpoint with the current user's id, 20 per page
	            // and a null key; other tabs use getFriends with the same page number.
	            request = client.userApi.getUserList(new BasicNameValuePair[] {
	                    new BasicNameValuePair("uid", String.valueOf(userId)),
	                    new BasicNameValuePair("pageNo", String.valueOf(pageNo)),
	                    new BasicNameValuePair("size", "20"),
	                    new BasicNameValuePair("key", null) }, listener);
	        } else {
	            long userId = SnowBallApplication.getCurrentUserId();
	            request = client.getFriends(String.valueOf(userId), pageNo, listener);
	        }

	        return request;
	    }
	}

}
