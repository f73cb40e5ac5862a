/*
 * Shows a two-tab page of buy and sell trading rules for one fund, with two PlanRateView instances
 * as the ViewPager's pages. initView inflates the layout, binds the tab headers and creates both
 * rate views. It then wires the header taps and the page-change listener, sets the adapter and can
 * jump to a starting tab. Rate data is fetched from firstVisible, and the same list is handed to
 * both views, each of which uses its own buy or sell fields. Selecting a tab restyles the headers
 * and records a tracking event that carries the fund code and the tab index.
 */
package com.sollenex.fund.quoation.detail.plan.planrate;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.plan.PlanRateItem;

import java.util.List;

@DJRouteNode(pageId = 115,path = "/plan/trade/rule",desc = "")
public class PlanRatePage extends FunctionPage{



	PlanRateView buyView;
	PlanRateView saleView;
	View rootView;

	protected TextView buyText;
	protected View buyImage;
	protected LinearLayout buyContainer;
	protected TextView saleText;
	protected View saleImage;
	protected LinearLayout saleContainer;
	protected ViewPager viewPager;


	String fundCode;
	String fundName;

    public PlanRatePage(WindowController controller, Bundle bundle) {
        super(controller, bundle);
        // Read before initView because the rate views and the rate request are built from
        // fundCode.
        fundCode = bundle.getString("key_code");
        fundName = bundle.getString("key_name");
        initView();
    }

	@Override
	public int getPageID() {
		return 115;
	}
	
	void createRateViews() {
		// The third argument selects the view's mode, 0 for buy and 1 for sell, and these values
		// match the pager positions that host each view.
		buyView = new PlanRateView(mWindowController, fundCode,0);
		saleView = new PlanRateView(mWindowController, fundCode,1);
	}

    void initView() {

		rootView = ViewInflater.inflate(R.layout.fund_rate_v2_layout, null);

		bindViews(rootView);

		createRateViews();

		buyContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});

		saleContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});

		// The listener is added before the adapter and before the optional setCurrentItem, so a
		// non-zero starting tab also goes through updateTabs and the tracking call.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				updateTabs(position);

				// Both branches send the same event ids with the fund code. Only the value
				// property differs: "0" for position 0 and "1" for any other position.
				Pair<String, String> quoteCodePair = new Pair<>("symbol", fundCode);

				if (position == 0){
					EventUtils.trackEventWithProperties(10710, 6, quoteCodePair, new Pair<>("value", "0"));
				} else {
					EventUtils.trackEventWithProperties(10710, 6, quoteCodePair, new Pair<>("value", "1"));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object o) {
				return view == o;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				switch (position){
					case 0:
						// Each rate view is created once and its root view reused, so destroyItem
						// only detaches it from the pager.
						container.removeView(buyView.getRootView());
						break;
					case 1:
						container.removeView(saleView.getRootView());
						break;
				}
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				switch (position){
					case 0:
						container.addView(buyView.getRootView());
						return buyView.getRootView();
					case 1:
						container.addView(saleView.getRootView());
						return saleView.getRootView();
				}

				return null;
			}
		});

		// Applies a starting tab only when mData holds this key; otherwise the pager stays at
		// position 0.
		if (mData.containsKey("")){
			viewPager.setCurrentItem(mData.getInt(""));
		}
    }

	/**
	 * Only positions 0 and 1 change anything. Any other value leaves both headers as they were.
	 */
	void updateTabs(int position) {
		AppCompatActivity activity = getHostActivity();
		switch (position){
			case 0:
				buyText.setTextAppearance(activity,R.style.TabTextBold);
				buyText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
				buyImage.setVisibility(View.VISIBLE);

				saleText.setTextAppearance(activity,R.style.TabTextNormal);
				saleText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
				saleImage.setVisibility(View.INVISIBLE);
				break;
			case 1:
				buyText.setTextAppearance(activity,R.style.TabTextNormal);
				buyText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
				buyImage.setVisibility(View.INVISIBLE);

				saleText.setTextAppearance(activity,R.style.TabTextBold);
				saleText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color));
				saleImage.setVisibility(View.VISIBLE);

				break;
		}
	}


    public void loadRates(){

		HttpSubscriber rateSub = new HttpSubscriber(){

			@Override
			public void onNext(Object t) {
				// The result is cast unchecked to a list of PlanRateItem, and both views receive
				// the same list instance.
				List<PlanRateItem> planRates = (List<PlanRateItem>) t;
				applyRates(planRates);
			}

			public void applyRates(List<PlanRateItem> planRates){
				buyView.updateRates(planRates);
				saleView.updateRates(planRates);
			}
		};

		addSubscription(rateSub);
		FundHttpManager.getInstance().getRankApi().getTradeConfig(fundCode, rateSub);
    }

	@Override
	public void firstVisible() {
		super.firstVisible();
		// The rate request is issued from firstVisible rather than from the constructor, after
		// both rate views already exist.
		loadRates();
	}

    @Override
	public TitleBar.TitleBarConfig getTitlebarParams() {
		// The main title is empty. The fund name goes into the subtitle of the first center item,
		// and that item's title size comes from common_fontsize_16.
		TitleBar.TitleBarConfig params =  TitleBar.createTitleConfig("");

		params.centerItems.get(0).subtitle = fundName;
		params.centerItems.get(0).titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16);

		return  params;
	}

	@Override
	public View getView() {
		return rootView;
	}

	private void bindViews(View v){
		this.buyText = (TextView) (v.findViewById(R.id.buy_text));
		this.buyImage = (View) (v.findViewById(R.id.buy_image));
		this.buyContainer = (LinearLayout) (v.findViewById(R.id.buy_container));
		this.saleText = (TextView) (v.findViewById(R.id.sale_text));
		this.saleImage = (View) (v.findViewById(R.id.sale_image));
		this.saleContainer = (LinearLayout) (v.findViewById(R.id.sale_container));
		this.viewPager = (ViewPager) (v.findViewById(R.id.viewpager));
	}
}
