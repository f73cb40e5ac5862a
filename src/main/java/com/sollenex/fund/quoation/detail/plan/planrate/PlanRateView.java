/*
 * Builds and fills one tab of trading rules, in buy or sell mode chosen by type, as a page that
 * PlanRatePage hosts in its pager. The constructor stores its inputs, and setupView inflates the
 * layout, sets the mode-specific labels and binds the TradeTime widget. updateRates then fills a
 * confirm-time table with one row per item, using the buy or sell date fields by mode. It also
 * rebuilds a list of tappable item names, each of which opens another page with the item's code,
 * name and the mode.
 */
package com.sollenex.fund.quoation.detail.plan.planrate;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.plan.PlanRateItem;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.quoation.detail.widget.TradeTime;

import java.util.List;

public class PlanRateView {
	WindowController windowController;
	View rootView;

	protected TextView subTitleOne;
	protected TextView subTitleTwo;
	protected TextView subTitleThree;
	protected LinearLayout confirmItemContainer;
	protected LinearLayout confirmLayout;
	protected TextView rateTitle;
	protected TextView rateExplain;
	protected LinearLayout rateItemContainer;
	protected TextView confirmTitle;
	protected TradeTime tradeTime;
	protected LinearLayout rateLayout;
	protected TextView holdingRateExplain;

	String fundCode;

	int type ;//0代表买入；1代表卖出；

	public PlanRateView(WindowController windowController, String fundCode, int type) {
		this.windowController = windowController;
		this.fundCode = fundCode;
		this.type = type;
		setupView();
	}

	void setupView() {
		rootView = ViewInflater.inflate(R.layout.plan_rate_v2, null);
		bindViews(rootView);

		// The modes differ in the confirm title, in the rule explanation (set only for sell) and
		// in the TradeTime type: 1 for buy, 2 for sell. A type other than 0 or 1 keeps the
		// inflated defaults.
		if (type == 0) {
			this.rateTitle.setText("");
			this.subTitleOne.setText("");
			this.subTitleTwo.setText("");
			this.subTitleThree.setText("");
			this.confirmTitle.setText("买入确认时间");
			this.rateExplain.setText("");
			this.tradeTime.setTitle("");
			this.tradeTime.bind(fundCode, "", "plan", true,windowController);
			this.tradeTime.setType((byte) 1);
			this.holdingRateExplain.setVisibility(View.GONE);
		} else if (type == 1) {
			this.holdingRateExplain.setVisibility(View.GONE);
			this.rateTitle.setText("");
			this.confirmTitle.setText("卖出确认时间");
			this.subTitleOne.setText("");
			this.subTitleTwo.setText("");
			this.subTitleThree.setText("");
			this.rateExplain.setText(ResourceUtil.getString(R.string.sale_rule));
			this.tradeTime.setTitle("");
			this.tradeTime.bind(fundCode, "", "plan", true,windowController);
			this.tradeTime.setType((byte) 2);
		}
	}

	View createTimeItem(ViewGroup parent,
										 CharSequence title1,
										 CharSequence title2,
										 CharSequence title3) {
		// Inflated with attachToRoot false, so the row takes its layout params from the parent and
		// the caller adds it.
		View v = ViewInflater.inflate(R.layout.fund_trade_time_item, parent, false);

		TextView subOne = (TextView) v.findViewById(R.id.sub_title_one);
		subOne.setText(title1);

		TextView subTwo = (TextView) v.findViewById(R.id.sub_title_two);
		subTwo.setText(title2);

		TextView subThree = (TextView) v.findViewById(R.id.sub_title_three);
		subThree.setText(title3);

		return v;
	}


	public void updateRates(List<PlanRateItem> rates) {
		// Only the confirm-time filler depends on type; the rate item list is rebuilt the same way
		// in both modes.
		if (type == 0) {
			fillBuyRates(rates);
		} else if (type == 1) {
			fillSaleRates(rates);
		}

		addRateItems(rates);
	}

	void addRateItems(final List<PlanRateItem> rates) {
		// Cleared first so that repeated updates replace the rows instead of appending to them.
		rateItemContainer.removeAllViews();
		for (int i = 0; i < rates.size(); i++) {
			PlanRateItem rate = rates.get(i);

			View rateItem = createRateItem(rateItemContainer, rate.fd_name, rate.fd_code);
			rateItemContainer.addView(rateItem);
		}
	}

	/**
	 * 填充申购规则
	 */
	void fillBuyRates(List<PlanRateItem> rates) {
		// A null or empty list hides the whole confirm section and returns without clearing the
		// old rows.
		if (rates==null || rates.size() == 0) {
			confirmLayout.setVisibility(View.GONE);
			return;
		} else {
			confirmItemContainer.removeAllViews();
			for (int i = 0; i < rates.size(); i++) {

				PlanRateItem rate = rates.get(i);
				// Each row shows the name, the buy confirm date and the total buy days;
				// concatenating with "" turns the fields into text.
				View v = createTimeItem(confirmItemContainer, rate.fd_name,
						rate.buy_confirm_date + "",
						rate.all_buy_days + "");

				// Hides the divider of the last row only. With three items, only the row at i == 2
				// loses its line.
				if (i == rates.size() - 1) {
					v.findViewById(R.id.line).setVisibility(View.GONE);
				}
				confirmItemContainer.addView(v);
			}
		}
	}

	/**
	 * 填充赎回规则
	 */
	void fillSaleRates(List<PlanRateItem> rates) {
		if (rates==null || rates.size() == 0) {
			confirmLayout.setVisibility(View.GONE);
			return;
		} else {
			confirmItemContainer.removeAllViews();
			for (int i = 0; i < rates.size(); i++) {

				PlanRateItem rate = rates.get(i);
				// Same row layout as the buy case, filled with the sale confirm date and the total
				// sale days.
				View v = createTimeItem(confirmItemContainer, rate.fd_name,

						rate.sale_confirm_date + "",
						rate.all_sale_days + "");
				if (i == rates.size() - 1) {
					v.findViewById(R.id.line).setVisibility(View.GONE);
				}
				confirmItemContainer.addView(v);
			}
		}
	}

	/**
	 * name and code are final so the click listener can capture them for the bundle it builds.
	 */
	View createRateItem(ViewGroup parent, final String name,final String code) {
		View v = ViewInflater.inflate(R.layout.plan_rate_item, parent, false);

		TextView title = (TextView) v.findViewById(R.id.title);

		title.setText(name);

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("key_code",code);
				bundle.putString("key_name",name);
				// Adds the mode to the bundle as 0 for buy or 1 for sell; any other type adds
				// nothing.
				if (type==0){
					bundle.putInt("",0);
				}else if (type ==1){
					bundle.putInt("",1);
				}

				// Opens the target page through RouteManager with the same window controller, so
				// it is shown in the same window flow as this page.
				RouteManager.getInstance().openPage(windowController,114,bundle);
			}
		});
		return v;
	}


	public View getRootView() {
		return rootView;
	}

	private void bindViews(View v) {
		this.tradeTime = (TradeTime) (v.findViewById(R.id.trade_time));
		this.confirmTitle = (TextView) (v.findViewById(R.id.confirm_title));
		this.subTitleOne = (TextView) (v.findViewById(R.id.sub_title_one));
		this.subTitleTwo = (TextView) (v.findViewById(R.id.sub_title_two));
		this.subTitleThree = (TextView) (v.findViewById(R.id.sub_title_three));
		this.confirmItemContainer = (LinearLayout) (v.findViewById(R.id.comfirm_item_container));
		this.confirmLayout = (LinearLayout) (v.findViewById(R.id.confirm_layout));
		this.rateTitle = (TextView) (v.findViewById(R.id.rate_title));
		this.rateExplain = (TextView) (v.findViewById(R.id.rate_explain));
		this.rateItemContainer = (LinearLayout) (v.findViewById(R.id.rate_item_container));
		this.holdingRateExplain = (TextView) (v.findViewById(R.id.plan_holding_rate_explain));
		this.rateLayout = (LinearLayout) (v.findViewById(R.id.rate_layout));
	}
}
