/*
 * Shows a collapsible strip of index quotes for three markets, one ViewPager page per market, each
 * page an IndexQuoteFragment built by the inner MarketPagerAdapter. The constructors inflate
 * nothing, so attachFragment, directly or through setContainerFragment, must run before any other
 * method; it calls initView, which builds the adapter and wires the tabs, page listener, arrow and
 * mask. collapse and expand move every instantiated fragment between display modes 1 and 2 and
 * toggle the tab strip, whose visibility is what isExpanded reports. currentMarketIndex is shared
 * by the setters, onPageSelected and getItem to name the selected market.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.android.stockmodule.util.TabIndicatorStyler;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockMultiMarketIndexQuoteView extends FrameLayout {
	private TabPageIndicator tabIndicator;
	private SwitchSwipeEnableViewPager viewPager;
	private MarketPagerAdapter pagerAdapter;
	private View contractArrow;
	private View maskView;
	private View tabWrapper;
	private View rootView;
	/**
	 * Pager position of the selected market, 0 to 2, in the order the markets are added in
	 * initView.
	 */
	private int currentMarketIndex;
	/**
	 * True only when setCurrentMarket got an unknown name; onPageSelected then saves each newly
	 * selected page to StockPreferences.
	 */
	private boolean useDefaultMarket;
	private Fragment containerFragment;
	private boolean containerIsChildFragment;
	/**
	 * Kept so fragments created later in getItem also get the channel, not only those present when
	 * setService ran.
	 */
	private MessageChannel quoteService;
	private ArrayList<StockQuote> shanghaiShenzhenQuotes;
	private ArrayList<StockQuote> hongKongQuotes;
	private ArrayList<StockQuote> usQuotes;
	private ExpandContractListener expandContractListener;
	/**
	 * Read in getItem and instantiateItem, so only fragments instantiated after it is set receive
	 * it.
	 */
	public StockIndexQuoteView.OnRefreshSelectedQuoteListener quoteListener;
	private boolean singleLineNeverShow = false;
	private Context context;

	public StockMultiMarketIndexQuoteView(@NonNull Context context) {
		super(context, null);
		this.context = context;
	}

	public StockMultiMarketIndexQuoteView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}


	/**
	 * Runs once per attachFragment call; the fragment manager depends on containerFragment and
	 * containerIsChildFragment, so those must be set before this runs.
	 */
	private void initView(Context context) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.stock_multi_market_index_quote, this, true);
		this.rootView = rootView.findViewById(R.id.rootView);
		tabWrapper = rootView.findViewById(R.id.multi_market_index_tab_wrapper);
		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.multi_market_index_tab);
		TabIndicatorStyler.stylePageIndicator(tabIndicator);
		viewPager = (SwitchSwipeEnableViewPager) rootView.findViewById(R.id.multi_market_index_pager);
		contractArrow = rootView.findViewById(R.id.contract_arrow);
		//判断fragment类型
		FragmentManager fragmentManager;
		// A nested container needs its child fragment manager; with no container the context must
		// be an AppBaseActivity or the cast throws ClassCastException.
		if (containerFragment != null) {
			if (containerIsChildFragment)
				fragmentManager = containerFragment.getChildFragmentManager();
			else
				fragmentManager = containerFragment.getFragmentManager();
		} else {
			AppBaseActivity activity = (AppBaseActivity) context;
			fragmentManager = activity.getSupportFragmentManager();
		}
		pagerAdapter = new MarketPagerAdapter(fragmentManager);
		shanghaiShenzhenQuotes = new ArrayList<>(3);
		shanghaiShenzhenQuotes.add(new StockQuote("SH000001", "上证指数", 12));
		shanghaiShenzhenQuotes.add(new StockQuote("SZ399001", "深证成指", 12));
		shanghaiShenzhenQuotes.add(new StockQuote("SZ399006", "创业板指", 60));
		hongKongQuotes = new ArrayList<>(3);
		hongKongQuotes.add(new StockQuote("HKHSI", "恒生指数", 31));
		hongKongQuotes.add(new StockQuote("HKHSCEI", "国企指数", 31));
		hongKongQuotes.add(new StockQuote("HKHSCCI", "红筹指数", 31));
		usQuotes = new ArrayList<>(3);
		usQuotes.add(new StockQuote(".DJI", "道琼斯", 3));
		usQuotes.add(new StockQuote(".IXIC", "纳斯达克", 3));
		usQuotes.add(new StockQuote(".INX", "标普500", 3));

		// Insertion order fixes page positions: 0, 1 and 2, which setCurrentMarket,
		// setCurrentMarketByStockType and getSelectQuote hard-code.
		pagerAdapter.addMarket("沪深", shanghaiShenzhenQuotes);
		pagerAdapter.addMarket("港股", hongKongQuotes);
		pagerAdapter.addMarket("美股", usQuotes);

		// With three pages a limit of 3 keeps every page's fragment instantiated, so loops over
		// pagerAdapter.fragments reach all markets.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
		// Sends a tracking event on each new tab selection, with a different event when hosted by
		// StockDetailActivity.
		tabIndicator.setmTabNewselectedListener(new TabPageIndicator.OnTabNewSelectedListener() {
			@Override
			public void onTabNewSelected(int position) {
				if (context instanceof StockDetailActivity){
					EventFacade.reportPosition(1600, 117);
				}else {
					TrackEvent event1 = new TrackEvent(1200, 28);
					event1.addProperty("location", "2");
					EventFacade.report(event1);
				}
			}
		});
		viewPager.setOnPageChangeListener(pageChangeListener);
		contractArrow.setOnClickListener(collapseClickListener);
		maskView = rootView.findViewById(R.id.mask_view);
		maskView.setOnTouchListener(new MaskTouchListener());

		// Hiding the height helper is deferred to a posted runnable, so it happens after the
		// current work on the UI thread instead of during inflation.
		this.post(new Runnable() {
			@Override
			public void run() {
				View view = rootView.findViewById(R.id.view_pager_height_help);
				view.setVisibility(GONE);
			}
		});
	}

	/**
	 * market must be non-null or equals throws NullPointerException; for example "港股" gives index
	 * 1 and leaves the choice unsaved.
	 */
	public void setCurrentMarket(String market) {

		if (market.equals("沪深")){
			this.currentMarketIndex = 0;
			useDefaultMarket = false;
		}else if (market.equals("港股")){
			this.currentMarketIndex = 1;
			useDefaultMarket = false;
		}else if (market.equals("美股")){
			this.currentMarketIndex = 2;
			useDefaultMarket = false;
		}else {
			// Any other name falls back to the saved market, defaulting to 0, and turns on saving
			// of later page changes.
			this.currentMarketIndex = StockPreferences.getQuoteIndexMarketSelected(0);
			useDefaultMarket = true;
		}
		viewPager.setCurrentItem(currentMarketIndex, false);
	}

	/**
	 * US is tested before HK; every other stock type lands on page 0.
	 */
	public void setCurrentMarketByStockType(int stockType) {
		if (StockUtils.isUsStock(stockType))
			currentMarketIndex = 2;
		else if (StockUtils.isHkStock(stockType))
			currentMarketIndex = 1;
		else
			currentMarketIndex = 0;
		viewPager.setCurrentItem(currentMarketIndex, false);
	}

	/**
	 * Maps the pager position to its market name and quote list, then asks the fragment with that
	 * tabName for its inner selection; with no matching fragment index 0 is used. For example, on
	 * page 2 with the fragment reporting 1, the result is the ".IXIC" quote from usQuotes.
	 */
	public StockQuote getSelectQuote() {
		int currentPosition = viewPager.getCurrentItem();
		String marketName;
		ArrayList<StockQuote> quotes;
		int selectedIndex = 0;
		if (currentPosition == 1) {
			marketName = "港股";
			quotes = hongKongQuotes;
		} else if (currentPosition == 2) {
			marketName = "美股";
			quotes = usQuotes;
		} else {
			marketName = "沪深";
			quotes = shanghaiShenzhenQuotes;
		}
		for (IndexQuoteFragment indexQuoteFragment : pagerAdapter.fragments) {
			if (TextUtils.equals(marketName, indexQuoteFragment.tabName)) {
				selectedIndex = indexQuoteFragment.getInnerSelectIndex();
				break;
			}
		}
		return quotes.get(selectedIndex);
	}

	public void setService(final MessageChannel service) {
		this.quoteService = service;
		// Fragments already instantiated get the channel on the next UI-thread turn; later ones
		// get it from quoteService in getItem.
		this.post(new Runnable() {
			@Override
			public void run() {
				List<IndexQuoteFragment> fragmentList = pagerAdapter.fragments;
				if (fragmentList != null)
					for (IndexQuoteFragment StockIndexQuoteFragment : fragmentList) {
						StockIndexQuoteFragment.setService(service);
					}
			}
		});
	}

	/**
	 * Tells every instantiated fragment, by market name, which page is selected according to
	 * currentMarketIndex.
	 */
	public void refreshQuotes() {
		this.post(new Runnable() {
			@Override
			public void run() {
				if (pagerAdapter != null && pagerAdapter.fragments != null && pagerAdapter.fragments.size() > 0) {
					for (int i = 0; i < pagerAdapter.fragments.size(); i++) {
						IndexQuoteFragment indexQuoteFragment = pagerAdapter.fragments.get(i);
						indexQuoteFragment.setSelectPage(pagerAdapter.marketNames.get(currentMarketIndex));
					}
				}
			}
		});
	}

	public void pauseAndCollapse() {
		collapse();
		List<IndexQuoteFragment> fragmentList = pagerAdapter.fragments;
		if (fragmentList != null)
			for (IndexQuoteFragment StockIndexQuoteFragment : fragmentList) {
				StockIndexQuoteFragment.onPause();
			}
		tabWrapper.setVisibility(GONE);
	}

	/**
	 * Returns true, consuming the back press, only when the current page's fragment exists and is
	 * not loading; otherwise the caller handles it.
	 */
	public boolean handleBackPress() {
		if (viewPager != null && pagerAdapter != null && pagerAdapter.fragments != null && viewPager.getCurrentItem() < pagerAdapter.fragments.size() && !pagerAdapter.fragments.get(viewPager.getCurrentItem()).isLoading()) {
			collapse();
			return true;
		}
		return false;
	}

	public void setContainerFragment(Fragment fragment) {
		attachFragment(fragment, false);
	}

	public void attachFragment(Fragment fragment, boolean isChild) {
		this.containerFragment = fragment;
		this.containerIsChildFragment = isChild;
		initView(context);
	}

	public boolean hasContainerFragment() {
		return this.containerFragment != null;
	}

	/**
	 * Undoes expand: display mode 1, refresh stopped, tabs hidden, swiping off, then the listener
	 * is told false.
	 */
	public void collapse() {
		List<IndexQuoteFragment> fragmentList = pagerAdapter.fragments;
		if (fragmentList != null) {
			for (IndexQuoteFragment indexQuoteFragment : fragmentList) {
				indexQuoteFragment.setDisplayMode(1);
				indexQuoteFragment.stopRefresh();
			}
		}
		tabWrapper.setVisibility(GONE);
		viewPager.setSwipeEnable(false);
		if (expandContractListener != null)
			expandContractListener.onExpandChanged(false);
	}

	/**
	 * Display mode 2 and refresh started for each fragment, the indicator synced to the pager
	 * page, swiping allowed, and the root animated in before the listener hears true.
	 */
	public void expand() {
		List<IndexQuoteFragment> fragmentList = pagerAdapter.fragments;
		if (fragmentList != null) {
			for (IndexQuoteFragment indexQuoteFragment : fragmentList) {
				indexQuoteFragment.setDisplayMode(2);
				indexQuoteFragment.startRefresh();
			}
		}
		tabWrapper.setVisibility(VISIBLE);
		tabIndicator.setCurrentItem(viewPager.getCurrentItem());

		viewPager.setSwipeEnable(true);

		{
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_market_index_in);
			rootView.startAnimation(animation);
		}
		if (expandContractListener != null)
			expandContractListener.onExpandChanged(true);
	}

	public void setOnExpandContractListener(ExpandContractListener listener) {
		this.expandContractListener = listener;
	}

	public void setSingleLineNeverShow(boolean neverShow) {
		this.singleLineNeverShow = neverShow;
	}

	public boolean isExpanded() {
		return tabWrapper.getVisibility() == VISIBLE;
	}

	/**
	 * Given to every fragment in instantiateItem; a click on a fragment's single-line view expands
	 * the whole strip.
	 */
	private StockIndexQuoteView.OnSingleLineViewClickListener arrowClickListener = new StockIndexQuoteView.OnSingleLineViewClickListener() {
		@Override
		public void onClick(View view) {
			StockMultiMarketIndexQuoteView.this.expand();
		}
	};
	/**
	 * Turns pager swiping off while a chart is pressed, so horizontal drags go to the chart, and
	 * back on when the press ends.
	 */
	private PressListener chartSwipeListener = new PressListener() {
		@Override
		public void onPressStart(float x, float y) {

			viewPager.setSwipeEnable(false);
		}

		@Override
		public void onPressMove(float x, float y) {

		}

		@Override
		public void onPressPause(float x, float y) {

		}

		@Override
		public void onPressEnd() {
			viewPager.setSwipeEnable(true);
		}
	};

	/**
	 * A touch on the mask collapses and is consumed unless the current page's fragment is loading;
	 * missing pager state also counts as not loading.
	 */
	private class MaskTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (viewPager == null || pagerAdapter == null || pagerAdapter.fragments == null || viewPager.getCurrentItem() >= pagerAdapter.fragments.size() || !pagerAdapter.fragments.get(viewPager.getCurrentItem()).isLoading()) {
				collapse();
				return true;
			}
			return false;
		}
	}

	private View.OnClickListener collapseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			collapse();
		}
	};


	/**
	 * fragments holds what instantiateItem returned and marketNames the page order;
	 * marketQuotesMap links each name to its quote list.
	 */
	public class MarketPagerAdapter extends FragmentPagerAdapter {
		List<IndexQuoteFragment> fragments = new ArrayList<>();
		ArrayList<String> marketNames = new ArrayList<>();
		public Map<String, ArrayList<StockQuote>> marketQuotesMap = new HashMap<>();

		public MarketPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addMarket(String marketName, ArrayList<StockQuote> quotes) {
			marketQuotesMap.put(marketName, quotes);
			marketNames.add(marketName);
		}


		/**
		 * The fragment's first argument is the name at currentMarketIndex, so each new page knows
		 * which market is selected when it is created.
		 */
		@Override
		public Fragment getItem(int position) {
			String currentMarketName = marketNames.get(currentMarketIndex);
			if (currentMarketIndex == 1)
				currentMarketName = marketNames.get(1);
			else if (currentMarketIndex == 2)
				currentMarketName = marketNames.get(2);
			String marketName = marketNames.get(position);
			IndexQuoteFragment stockIndexQuoteFragment = IndexQuoteFragment.newInstance(currentMarketName, marketName, marketNames, marketQuotesMap.get(marketNames.get(position)));
			stockIndexQuoteFragment.setSingleLineNeverShow(singleLineNeverShow);
			stockIndexQuoteFragment.setOnRefreshSelectedQuoteListener(quoteListener);
			if (quoteService != null)
				stockIndexQuoteFragment.setService(quoteService);
			return stockIndexQuoteFragment;
		}

		/**
		 * super returns a fragment already held by the FragmentManager without calling getItem, so
		 * the listeners are attached here again for reused fragments too.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			IndexQuoteFragment fragment = (IndexQuoteFragment) super.instantiateItem(container, position);
			fragment.setOnRefreshSelectedQuoteListener(quoteListener);
			fragment.setSingleLineNeverShow(singleLineNeverShow);
			fragment.setChartPressListener(chartSwipeListener);
			fragment.setOnSingleLineViewClickListener(arrowClickListener);
			fragments.add(fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return marketNames.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return marketNames.get(position);
		}

		/**
		 * POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping current
		 * fragments.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Pager state is neither saved nor restored, so after recreation pages are rebuilt from
		 * the adapter.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	public interface ExpandContractListener {
		void onExpandChanged(boolean expanded);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Saves the page only in the fallback mode set by setCurrentMarket, then shares the
			// new index with getItem and refreshQuotes.
			if (useDefaultMarket)
				StockPreferences.setQuoteIndexMarketSelected(position);
			currentMarketIndex = position;
			String marketName = pagerAdapter.marketNames.get(position);
			// The indicator and the fragment are updated only if an instantiated fragment has this
			// market's tabName.
			for (IndexQuoteFragment indexQuoteFragment : pagerAdapter.fragments) {
				if (TextUtils.equals(marketName, indexQuoteFragment.tabName)) {
					tabIndicator.setCurrentItem(position);
					indexQuoteFragment.setSelectPage(marketName);
					break;
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
}
