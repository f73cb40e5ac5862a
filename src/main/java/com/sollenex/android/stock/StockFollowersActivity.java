/*
 * Shows a stock's followers in a paged list. It reads the stock symbol and name from the launching
 * intent, builds the list and a tappable header, then sends two requests together and zips their
 * results. mergeFollowers joins the two lists into one, putting a label row before each list it
 * keeps, and the adapter is told where the second section starts. Later pages come through the
 * PageDataSource callbacks, which share pageIndex with the first load: requestNextPage advances it
 * and onDataLoaded steps it back after a failed page.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.common.PagedListController.PageDataSource;
import com.sollenex.android.common.WebRouter;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.ReplierProfileActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.FollowerUserGroup;
import com.sollenex.android.community.model.User;
import com.sollenex.android.base.http.ActivityRequest;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.stock.adapter.StockFollowersAdapter;

import java.util.ArrayList;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * Stock follower list activity<br>
 * 个股关注者列表
 */
public class StockFollowersActivity extends BaseActivity implements PageDataSource<User> {
	
	private String symbol;
	private String stockName;
	private StockFollowersAdapter followersAdapter;
	private PagedListController<User> listHelper;
	/**
	 * 1-based follower page number; page 1 is fetched by loadFollowers, later pages by
	 * requestNextPage.
	 */
	private int pageIndex = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_followers);

		Intent params = getIntent();
		this.symbol = params.getStringExtra("extra_symbol");
		this.stockName = params.getStringExtra("extra_name");

		setTitle("个股粉丝");
		// Runs after symbol and stockName are read, because the adapter receives both straight
		// away.
		setupListView();

		loadFollowers();

		TrackEvent event = new TrackEvent(1603, 0);
		EventTracker.getInstance().trackEvent(event);
	}
	
	private void setupListView() {
		SNBPullToRefreshListView listView = (SNBPullToRefreshListView) this.findViewById(R.id.stock_followers_list_view);
		listHelper = new PagedListController<User>(listView, this);
		listHelper.setPullToRefreshEnabled(false);
		listHelper.setPageSize(0);

		this.followersAdapter = new StockFollowersAdapter(this);
		followersAdapter.setStockSymbol(symbol);
		followersAdapter.setStockName(stockName);
		listHelper.setAdapter(followersAdapter);

		listHelper.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list has two header rows before the first item
				User follower = (User) listHelper.getAdapter().getItem(position - 2);

				// Rows whose user id is not positive open nothing when tapped.
				if (follower.getUserId() > 0) {
					Intent intent = new Intent();
					intent.setClass(StockFollowersActivity.this, UserProfileActivity.class);
					intent.putExtra("extra_user", follower);

					startActivity(intent);
				}
			}
		});

		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.stock_list_follower_header, listHelper.j(), false);
		listHelper.a(headerView);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StockFollowersActivity.this, ReplierProfileActivity.class);
				intent.putExtra("extra_ui_mode", 2);
				intent.putExtra("extra_direct", true);
				// Pre-fills the composer with the stock name and symbol in the form $name(symbol)$
				// inside an anchor tag, with a trailing space.
				intent.putExtra("extra_auto_text", String.format(Locale.CHINA, "<a href=\\\"\\\">$%s(%s)$</a> ", stockName, symbol));
				startActivity(intent);
			}
		});
		headerView.findViewById(R.id.offer_tip_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebRouter.open("https://stocks.example/law/prize/faq", StockFollowersActivity.this);
			}
		});
	}
	
	private void loadFollowers() {
		showRequestingDialog();
		// zip waits for both requests and calls the combiner once with both lists; if either
		// fails, the error action runs instead, so the dialog is dismissed on both paths.
		Observable.zip(requestExperts(), requestPage(), new Func2<ArrayList<User>, ArrayList<User>, Object>() {
			@Override
			public Object call(ArrayList<User> experts, ArrayList<User> followers) {
				ArrayList<User> result = mergeFollowers(experts, followers);

				// This passes the raw expert count. With 3 experts it passes 3, while in the
				// merged list the follower label sits at index 4, because the expert label takes
				// index 0.
				followersAdapter.setSectionPosition(experts.size());
				listHelper.onDataLoaded(result, null, false);
				// An empty first follower page turns off load-more, since there is nothing to
				// continue from.
				if (followers.size() == 0) {
					listHelper.setLoadMoreEnabled(false);
				}

				return null;
			}
		}).subscribe(new Action1<Object>() {
			@Override
			public void call(Object o) {
				dismissProgressDialog();
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				dismissProgressDialog();
				ToastUtil.a(throwable);
			}
		});
	}

	private Observable<ArrayList<User>> requestExperts() {
		ActivityRequest<ArrayList<User>> request = new ActivityRequest<ArrayList<User>>(this);
		// Passes 0 where requestPage passes pageIndex; both ask for 15 items.
		getApiClient().c(symbol, 0, 15, request);

		return request.a(this);
	}

	private Observable<ArrayList<User>> requestPage() {
		ActivityRequest<ArrayList<User>> request = new ActivityRequest<ArrayList<User>>(this);
		getApiClient().d(symbol, pageIndex, 15, request);

		return request.a(this);
	}
	
	
	/**
	 * experts must not be null. The expert label is added only when experts is non-empty.
	 * Followers are added, under a label with the group's total count, only when the list is
	 * non-empty and is a FollowerUserGroup; any other list is dropped. For example, 2 experts and
	 * a group of 10 with total 57 give 14 rows: label, 2 experts, the label "全部关注者 57", then 10
	 * followers.
	 */
	private ArrayList<User> mergeFollowers(ArrayList<User> experts, ArrayList<User> followers) {
		ArrayList<User> mixedList = new ArrayList<User>();
		
		if(experts.size() > 0) {
			User experTip = new User();
			experTip.setScreenName("他们经常讨论这只股票");
			experTip.setRemark("可提问咨询");
			
			mixedList.add(experTip);
		}
		
		mixedList.addAll(experts);
		
		if(followers != null && followers.size() > 0) {
			
			if(followers instanceof FollowerUserGroup) {
				FollowerUserGroup followerGroup = (FollowerUserGroup) followers;
				
				User followerGourp = new User();
				String strTips = String.format(Locale.CHINA, "全部关注者 %d", followerGroup.getTotalCount());
				followerGourp.setScreenName(strTips);
				
				mixedList.add(followerGourp);
				mixedList.addAll(followers);
			}
		}
		
		return mixedList;
	}
	
	@Override
	protected void applyTheme() {

		// Picks the night or day style from the current theme mode.
		if (ThemeManager.getInstance().isNightMode()) {
			this.setTheme(R.style.SNB_Theme_Night);
		} else {
			this.setTheme(R.style.SNB_Theme);
		}
	}

	@Override
	public HttpRequest<ArrayList<User>> requestFirstPage(HttpCallback<ArrayList<User>> callback) {
		// The first page is loaded by loadFollowers instead.
		return null;
	}
	
	@Override
	public HttpRequest<ArrayList<User>> requestNextPage(HttpCallback<ArrayList<User>> callback) {
		// Increments before the request so the index names the page being fetched; onDataLoaded
		// undoes this if the fetch fails.
		pageIndex++;
		return getApiClient().d(symbol, pageIndex, 15, callback);
	}

	@Override
	public void onDataLoaded(ArrayList<User> users, Throwable throwable, boolean lastPage) {
		// The pageIndex > 1 check keeps the index from dropping below the first page.
		if (throwable != null && pageIndex > 1) {
			pageIndex--;
		}
	}
}
