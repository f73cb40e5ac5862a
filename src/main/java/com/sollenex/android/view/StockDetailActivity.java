/*
 * Shows one stock's detail screen as seven swipeable tabs: quote, four status feeds, users and a
 * calendar. onCreate reads the stock from the launching intent and gives each tab fragment its own
 * copy of the extras. It fills the parallel tabTiles and tabFragments arrays before the pager
 * adapter reads them through the activity. Tab changes broadcast whether the quote tab is showing
 * and tell the newly selected fragment it is visible. While the quote tab is current, key events
 * go to its fragment first. Landscape requests hide the tab strip and action bar and lock swiping.
 */
package com.sollenex.android.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.client.DataRequest;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.Status;
import com.sollenex.android.model.User;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.util.SearchParams;
import com.sollenex.android.util.TrackingEvent;
import com.sollenex.android.view.adapter.StatusListAdapter;
import com.sollenex.android.view.adapter.UserListAdapter;
import com.sollenex.android.view.widget.IViewPagerFragment;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;
import com.sollenex.android.view.widget.SwitchSwipeEnableViewPager;

public class StockDetailActivity extends SNBSherlockFragmentActivity {
	public static final String INTENT_ACTION_QUOTE_VISIBLE = "intent_action_quote_visible";
	public static final String INTENT_ACTION_QUOTE_INVISIBLE = "intent_action_quote_invisible";
	public static final String EXTRA_STOCK = "extra_stock";
	/**
	 * StatusesFragment reads this key with the literal "view_which", so the two strings must stay
	 * equal.
	 */
	private static final String VIEW_WHICH = "view_which";

	/**
	 * Both arrays are indexed by tab position; the adapter takes its page count from tabTiles and
	 * wraps fragment indexes modulo tabFragments.length.
	 */
	String[] tabTiles = null;
	Fragment[] tabFragments = null;

	/**
	 * These constants are positions in tabFragments (quote 0 through news 4) and also the
	 * view_which values that StatusesFragment branches on, so reordering the array breaks both
	 * uses.
	 */
	private static final int TAB_QUOTE = 0;
	private static final int TAB_ESSENCE = TAB_QUOTE + 1;
	private static final int TAB_DISCUSS = TAB_ESSENCE + 1;
	private static final int TAB_NOTICE = TAB_DISCUSS + 1;
	private static final int TAB_NEWS = TAB_NOTICE + 1;
	private static final int MENU_ITEM_WRITE = 1;

	private SwitchSwipeEnableViewPager mViewPager = null;
	private TabPageIndicator pageerIndicator = null;
	private PortFolio mPortFolio = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sotck_detail_actionbar);
		// The stock extra is required: getName and getSymbol are called on it directly here and in
		// the fragments.
		mPortFolio = getIntent().getParcelableExtra(EXTRA_STOCK);

		setTitle(mPortFolio.getName());
		getSupportActionBar().setSubtitle("");

		tabTiles = new String[] { getString(R.string.quote),
				getString(R.string.essence), getString(R.string.discuss), getString(R.string.remind), getString(R.string.statuses_news),
				getString(R.string.position), getString(R.string.statuses_calendar),};

		Fragment mQuoteFragment = new QuoteFragment();
		// Each fragment gets a fresh Bundle copy, so the putInt calls below on one tab's arguments
		// do not reach the other tabs.
		mQuoteFragment.setArguments(new Bundle(getIntent().getExtras()));

		Fragment mEssenceFragment = new StatusesFragment();
		Bundle essenceFragmentBundle = new Bundle(getIntent().getExtras());
		// The four status tabs share one fragment class; this value selects which feed
		// refreshStatusData requests.
		essenceFragmentBundle.putInt(VIEW_WHICH, TAB_ESSENCE);
		mEssenceFragment.setArguments(essenceFragmentBundle);

		Fragment mDiscussFragment = new StatusesFragment();
		Bundle discussFragmentBundle = new Bundle(getIntent().getExtras());
		discussFragmentBundle.putInt(VIEW_WHICH, TAB_DISCUSS);
		mDiscussFragment.setArguments(discussFragmentBundle);

		Fragment mNoticeFragment = new StatusesFragment();
		Bundle noticeFragmentBundle = new Bundle(getIntent().getExtras());
		noticeFragmentBundle.putInt(VIEW_WHICH, TAB_NOTICE);
		mNoticeFragment.setArguments(noticeFragmentBundle);

		Fragment mNewsFragment = new StatusesFragment();
		Bundle newsFragmentBundle = new Bundle(getIntent().getExtras());
		newsFragmentBundle.putInt(VIEW_WHICH, TAB_NEWS);
		mNewsFragment.setArguments(newsFragmentBundle);

		Fragment mUsersFragment= new UsersFragment();
		mUsersFragment.setArguments(new Bundle(getIntent().getExtras()));

		Fragment mCalendarFragment = new InvestmentCalendarActivity.InvestmentCalendarFragment();
		Bundle bundle = new Bundle(getIntent().getExtras());
		// The calendar fragment gets the symbol under its own key, separate from the stock parcel
		// already in the extras.
		bundle.putString("sotkc_symbol_extra", mPortFolio.getSymbol());
		mCalendarFragment.setArguments(bundle);

	    tabFragments = new Fragment[] {
	    		mQuoteFragment,
	    		mEssenceFragment,
	    		mDiscussFragment,
	    		mNoticeFragment,
	    		mNewsFragment,
	    		mUsersFragment,
	    		mCalendarFragment};

		// The adapter keeps a reference to this activity and reads tabFragments and tabTiles on
		// demand, so both must be set before the pager is attached.
		ViewPagerAdapter tabFragmentsAdapter = new ViewPagerAdapter(this,
				getSupportFragmentManager());
		// Set up the ViewPager, attaching the adapter and setting up a listener
		// for when the
		// user swipes between sections.
		mViewPager = (SwitchSwipeEnableViewPager) findViewById(R.id.expressions_pager);
		mViewPager.setAdapter(tabFragmentsAdapter);
		// 保留所有标签页的fragment
		mViewPager.setOffscreenPageLimit(tabFragments.length);
		pageerIndicator = (TabPageIndicator) findViewById(R.id.expressions_titles);
		pageerIndicator.setViewPager(mViewPager);
		pageerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				// Visible is broadcast when the quote tab is selected, invisible when any other
				// tab is.
				if (position == TAB_QUOTE) {
					LocalBroadcastManager.getInstance(StockDetailActivity.this)
							.sendBroadcast(
									new Intent(
											INTENT_ACTION_QUOTE_VISIBLE));
				} else {
					LocalBroadcastManager.getInstance(StockDetailActivity.this)
							.sendBroadcast(
									new Intent(
											INTENT_ACTION_QUOTE_INVISIBLE));
				}
				((IViewPagerFragment) tabFragments[position]).onPageVisiable();
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 首次进入时显示引导界面
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The flag defaults to true when absent, so the guide opens on each launch until false is
		// stored under this key.
		boolean isFirstRun = settings.getBoolean(
				getString(R.string.setting_key_first_run), true);
		if (isFirstRun) {
			Intent intent = new Intent(this, GuideTutorialActivity.class);
			intent.putExtra("extra_which_view",
					getString(R.string.stock_guide));
			startActivity(intent);
		}

		addLog();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Resolves the write icon from the current theme; getResourceId returns 0 if the theme
		// does not define the attribute.
		TypedArray typedArray = getTheme().obtainStyledAttributes(
				new int[] { R.attr.snb_write_status });
		int writeIconId = typedArray.getResourceId(0, 0);
		typedArray.recycle();
		// The item id MENU_ITEM_WRITE is what onOptionsItemSelected matches to open the composer.
		menu.add(Menu.NONE, MENU_ITEM_WRITE, 0, "发表讨论")
				.setIcon(writeIconId)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case MENU_ITEM_WRITE:
			// The composer opens only when the stock has a non-empty name. For name "Foo" and
			// symbol "ABC" the prefilled text is "$Foo(ABC)$".
			if (mPortFolio.getName() != null && !mPortFolio.getName().equals("")){
				Intent intent = new Intent(this, WriteStatusActivity.class);
				intent.putExtra("extra_write_type", 3);
				intent.putExtra("extra_auto_add_text", "$" + mPortFolio.getName() + "("
						+ mPortFolio.getSymbol() + ")$");
				startActivity(intent);
			}
			break;
		default:
			// Other menu ids, such as the home button, are left to the base activity's handling.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Replacing the stock changes what the write menu and addLog use; the tab fragments keep the
	 * stock already copied into their arguments.
	 */
	public void setPortFolio(PortFolio portFolio) {
		this.mPortFolio = portFolio;
	}

	/**
	 * 添加行为轨迹
	 */
	private void addLog() {
		// No event is queued when the stock has no symbol, because the URL, extra and stock field
		// all depend on it.
		String symbol = mPortFolio.getSymbol();
		if (symbol != null) {
			TrackingEvent event = new TrackingEvent("http://stocks.example/S/"
					+ symbol, "stock_view", getString(R.string.statuses_mystock));
			event.setExtra(symbol);
			event.setStockSymbol(symbol);

			((SnowBallApplication) getApplication()).addPendingEvent(event);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Landscape gives the quote content the whole screen: tab strip gone, swiping off, action
		// bar hidden. Portrait restores all three, and other values only reach the base call.
		if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			pageerIndicator.setVisibility(View.GONE);
			mViewPager.setSwipeEnable(false);
			getSupportActionBar().hide();
		} else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			pageerIndicator.setVisibility(View.VISIBLE);
			mViewPager.setSwipeEnable(true);
			getSupportActionBar().show();
		}

		super.setRequestedOrientation(requestedOrientation);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The quote fragment gets the event first only while its page is current; if it returns
		// false the normal dispatch runs. It must implement OnKeyEventLiseter.
		if (mViewPager != null
				&& mViewPager.getCurrentItem() == TAB_QUOTE
				&& (((OnKeyEventLiseter) tabFragments[TAB_QUOTE])
						.dispatchKeyEvent(event))) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected Boolean shouldSupportSwipeBack() {
		// Swipe-back is offered only outside landscape and on the first tab, so horizontal swipes
		// on later tabs move between pages.
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
				&& mViewPager.getCurrentItem() == 0;
	}

	/**
	 * Lets the quote tab consume key events before the activity handles them.
	 */
	public interface OnKeyEventLiseter {
		boolean dispatchKeyEvent(KeyEvent event);
	}

	/**
	 * Lists statuses for the stock in a pull-to-refresh list. The feed is chosen by viewWhich from
	 * the arguments. pageNo advances on each get-more and steps back when that load fails.
	 */
	public static class StatusesFragment extends BaseFragment implements
			SBListView.SBListDataRequestListener<Status>, IViewPagerFragment{
		StatusSBListView mSWListView = null;
		int pageNo = 1;
		String stockSymbol = null;
		private StatusListAdapter statusAdapter = null;
		/**
		 * Holds 1 only until onViewCreated overwrites it with the argument.
		 */
		int viewWhich=1;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.pull_to_refresh_list, container,
					false);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			 PortFolio portFolio = (PortFolio) getArguments().getParcelable(StockDetailActivity.EXTRA_STOCK);
			 stockSymbol = portFolio.getSymbol();
			// A missing key yields 0, which matches no status tab and so falls into the notice
			// branch of refreshStatusData.
			viewWhich = getArguments().getInt("view_which", 0);
			ensureUi();
		}

		/**
		 * Starts a refresh only when the list is empty, so returning to a loaded tab does not
		 * reload it.
		 */
		public void onPageVisiable() {
			if (mSWListView != null && mSWListView.getAdapter() != null && mSWListView.getAdapter().getCount() == 0) {
				mSWListView.toRefreshing();
			}
		}

		private void ensureUi() {
			RemoteResourceManager requestManager = ((SnowBallApplication) getApplication()).getCacheManager();
			// The adapter survives view recreation, so rows already loaded reappear when the view
			// is rebuilt.
			if(statusAdapter==null){
				statusAdapter = new StatusListAdapter(getActivity(),requestManager);
			}
			PullToRefreshListViewWithMore pullToRefreshWeiboListView = (PullToRefreshListViewWithMore) this
					.findViewById(R.id.pull_refresh_list);
			mSWListView = new StatusSBListView(pullToRefreshWeiboListView,this);
			mSWListView.setAdapter(statusAdapter);
			mSWListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The adapter index is one less than the clicked list position; for example,
					// position 3 opens item 2.
					Status status = (Status) mSWListView.getAdapter().getItem(position - 1);
					Intent intent = new Intent(getContext(),
							StatusDetailActivity.class);
					intent.putExtra("status", (Parcelable) status);

					startActivityForResult(intent, 1);

					// Only essence-tab clicks are tracked. The page and the fixed count of 20 are
					// recorded with the status id and its zero-based position.
					if (viewWhich == TAB_ESSENCE) {
						TrackingEvent event = new TrackingEvent("statuses_search",
								"status_search_click_view_status",
								getString(R.string.statuses_mystock));
						event.setSource("android_stock");
						SearchParams params = new SearchParams();
						params.page=pageNo;
						params.count=20;
						params.statusId=String.valueOf(status.getStatusId());
						event.setParams(params.build());
						event.setStockSymbol(stockSymbol);
						event.setPosition(position - 1);
						event.setPage(pageNo);

						((SnowBallApplication) getApplication()).addPendingEvent(event);
					}
				}
			});
		}

		private DataRequest<Group<Status>> refreshStatusData(boolean append,
				ResponseListener<Group<Status>> responseListener) {
			SnowBallApplication application = (SnowBallApplication) getApplication();
			SnowBallClient snowBallClient = application.getRequestManager();
			DataRequest<Group<Status>> request =null;

			// Discussion searches with "user", essence searches with "all" plus "alpha", and news
			// asks for the news type. Notice and any other value ask for the notice type.
			if (viewWhich == TAB_DISCUSS) {
				request= snowBallClient.searchStatuses(null, stockSymbol, "user",pageNo, null, responseListener);
			} else if (viewWhich == TAB_ESSENCE) {
				request= snowBallClient.searchStatuses(null, stockSymbol, "all",
						pageNo, "alpha", responseListener);
			} else if (viewWhich == TAB_NEWS) {
				String statusType = getString(R.string.news);
				request= snowBallClient.getStockStatuses(stockSymbol, statusType, pageNo, responseListener);
			} else {
				String statusType = getString(R.string.notice);
				request= snowBallClient.getStockStatuses(stockSymbol, statusType, pageNo, responseListener);
			}
			return request;
		}

		@Override
		public void onRequestDataComplete(Group<Status> data, Exception error,
				boolean append) {
			// On a failed get-more the page number is stepped back, so the next get-more asks for
			// the same page again.
			if (data == null) {
				ErrorHandler.handle(getActivity(), error);
				Group<Status> statuses = new Group<Status>();
				if (append) {
					pageNo--;
				}
			} else if (!append && data.size() != 0) {
				// A successful refresh that has rows clears the old ones; an empty refresh leaves
				// the current list untouched.
				mSWListView.clearData();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops in-flight requests only if the list was built, since onViewCreated may not
			// have run.
			if (null != mSWListView) {
				mSWListView.stopRequesting();
			}
		}

		@Override
		public Request<Group<Status>> onPullToRefresh(
				ResponseListener<Group<Status>> refreshResponseListener) {
			// A pull fetches page pageNo only when the list is empty. Otherwise it answers at once
			// with an empty group and returns null, so no network request is made.
			Group<Status> oldStatusList = (Group<Status>) mSWListView.getAdapter()
					.getGroup();

			if (oldStatusList == null || oldStatusList.size() == 0) {
				return this.refreshStatusData(false, refreshResponseListener);
			} else {
				refreshResponseListener.onResponse(new Group<Status>());
				return null;
			}
		}

		@Override
		public Request<Group<Status>> onGetMore(
				ResponseListener<Group<Status>> refreshResponseListener) {
			// The page advances before the request; onRequestDataComplete steps it back if the
			// load fails.
			pageNo++;
			return this.refreshStatusData(true, refreshResponseListener);
		}
	}

	/**
	 * Lists users linked to the stock, paging by item offset in steps of 20 and reopening a
	 * profile on click.
	 */
	public static class UsersFragment extends BaseFragment implements
			SBListView.SBListDataRequestListener<User>,IViewPagerFragment{
		SBListView<User> mHotUserListView = null;
		private UserListAdapter userListAdapter = null;
		private RemoteResourceManager requestManager=null;
		private int pageNo = 1;
	    private String mStockSymbol=null;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The cache manager is fetched here so it is ready when onViewCreated builds the
			// adapter.
			requestManager = ((SnowBallApplication)getApplication()).getCacheManager();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
	        return inflater.inflate(R.layout.pull_to_refresh_list, container, false);
		}

		@Override
		public void onPageVisiable() {
			if (mHotUserListView != null && mHotUserListView.getAdapter() != null && mHotUserListView.getAdapter().getCount() == 0) {
				mHotUserListView.toRefreshing();
			}
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

	        PortFolio portFolio = (PortFolio) getArguments().getParcelable(StockDetailActivity.EXTRA_STOCK);
	        mStockSymbol = portFolio.getSymbol();
			// The adapter is created once and kept across view recreation, with recommendation
			// reasons shown.
			if(userListAdapter==null){
				userListAdapter = new UserListAdapter(getActivity(),requestManager);
				userListAdapter.setShowRecommendReason(true);
			}
			PullToRefreshListViewWithMore pullToRefreshListView = (PullToRefreshListViewWithMore)findViewById(R.id.pull_refresh_list)
					.findViewById(R.id.pull_refresh_list);
			mHotUserListView = new SBListView<User>(pullToRefreshListView, this);
			mHotUserListView.setAdapter(userListAdapter);
			mHotUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row offset is the same as in the status list: adapter index is the
					// clicked position minus one.
					User user = (User)mHotUserListView.getAdapter().getItem(position-1);
					Intent intent = new Intent(getActivity(),UserProfileActivity.class);
					intent.putExtra("extra_user", (Parcelable) user);
					startActivity(intent);
				}
			});
		}

		@Override
		public void onRequestDataComplete(Group<User> data, Exception error,
	                                      boolean append) {
			// On a failed get-more the page is stepped back. Unlike the status lists, any
			// successful non-append result resets the page and clears the list, even an empty one.
			if (data == null) {
				ErrorHandler.handle(getContext(), error);
				Group<User> users = new Group<User>();
				if (append) {
					pageNo--;
				}
	        } else if (!append) {
				pageNo = 1;
				mHotUserListView.clearData();
			}
		}

	    private Request<Group<User>> refreshUserData(int pageNo,
	                                                 ResponseListener<Group<User>> responseListener) {
	        SnowBallApplication application = (SnowBallApplication) getApplication();
	        SnowBallClient snowBallClient = application.getRequestManager();
	        // The page is turned into an item offset: page 1 gives 0 and page 3 gives 40.
	        Request<Group<User>> request = snowBallClient.getStockUsers(mStockSymbol,
					(pageNo - 1) * 20, responseListener);
	        return request;
	    }

		@Override
		public Request<Group<User>> onPullToRefresh(
				ResponseListener<Group<User>> updateDataResponseListener) {
	        // Before refreshing, the notification with id 4 is removed from the status bar.
	        NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
	        nm.cancel(4);
			// A refresh always requests page 1; pageNo itself is reset to 1 only when a successful
			// result arrives.
			return this.refreshUserData(1,updateDataResponseListener);
		}

	    @Override
	    public Request<Group<User>> onGetMore(
	            ResponseListener<Group<User>> updateDataResponseListener) {
	        // The page advances before the request and steps back in onRequestDataComplete if the
	        // load fails.
	        pageNo += 1;
	        return this.refreshUserData( pageNo,updateDataResponseListener);
	    }
	}

	/**
	 * Serves pages straight from the activity's arrays, so the activity decides which fragment
	 * instances the pager shows.
	 */
	static class ViewPagerAdapter extends FragmentPagerAdapter {
		final StockDetailActivity activity;

		public ViewPagerAdapter(StockDetailActivity activity, FragmentManager fm) {
			super(fm);
			this.activity=activity;
		}

		@Override
		public Fragment getItem(int position) {
			// The modulo keeps the index in range; with seven fragments, position 7 would map to
			// the quote tab.
			return activity.tabFragments[position % activity.tabFragments.length];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return activity.tabTiles[position % activity.tabTiles.length];
		}

		@Override
		public int getCount() {
			// The page count comes from the titles, so a title added without a fragment would make
			// pages repeat earlier fragments.
			return activity.tabTiles.length;
		}
	}
}
