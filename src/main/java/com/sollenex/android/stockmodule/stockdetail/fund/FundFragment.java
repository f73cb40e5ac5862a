/*
 * Shows a fund's header screen: unit net value, daily change, period-return buttons, follower
 * count, tags and a multi-line growth chart. newInstance stores the quote in the arguments, and
 * onCreate derives fundCode from its symbol. onViewCreated builds the chart, then loadData starts
 * three independent requests (detail, followers, growth) whose callbacks fill the views. The
 * chosen period lives in a static field shared by every instance; setPeriod restyles the buttons
 * and reloads the growth series. The nested ChartAdapter holds the parsed series and date range
 * that FundChartView reads when drawing.
 */
package com.sollenex.android.stockmodule.stockdetail.fund;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.click.TextHolder;
import com.sollenex.android.stockmodule.fund.FundChart.FundChartData;
import com.sollenex.android.stockmodule.fund.FundChart.FundChartView;
import com.sollenex.android.stockmodule.fund.FundChart.SeriesFundChartAdapter;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.android.stockmodule.stockdetail.fund.holder.FundDetailHolder;
import com.sollenex.android.stockmodule.stockdetail.model.QuoteHolder;
import com.sollenex.android.stockmodule.stockdetail.model.SymbolWrapper;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.headericon.HeaderIconGroup;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.headericon.StockHeaderIcon;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.headericon.StockHeaderIconHelper;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * 基金详情的Header，包含净值走势图表
 */

public class FundFragment extends AppBaseFragment {

	/**
	 * Theme attributes read by index in initChartHeader: index 3 is the period-button background
	 * and index 5 the tab text color. The array is recycled at the end of that method, so it must
	 * not be read afterwards.
	 */
	public TypedArray styleAttributes;

	private LinearLayout iconContainer;

	TextView currentPriceView;  // 当前价格
	TextView changePriceView;  // 涨跌值
	TextView changePercentView;	// 涨跌幅
	TextView monthButton; // 一月
	TextView threeMonthButton; // 三个月
	TextView halfYearButton; // 半年
	TextView yearButton; // 一年
	TextView income1View;
	TextView income2View;
	View label2Container;

	FundChartView chartView;
	FrameLayout chartContainer;
	LinearLayout tagContainer;

	/**
	 * Symbol lowercased with every 'f' removed, e.g. "F000001" becomes "000001"; used as the key
	 * for the fund API calls and prefixed with "F" again for tracking events.
	 */
	String fundCode;
	final String fundType = "fund";
	private StockQuote quote = null;
	PrivilegeConfig colorHelper = null;
	FundDetail fundDetail = null;//基金详细数据
	FundFragment.ChartAdapter chartAdapter;
	/**
	 * Set by updateQuote; the requests here read the static selectedPeriod instead.
	 */
	private int period = 30;//默认获取近一月数据
	/**
	 * Raised by onQuoteChanged when it could not reload at once, so that the next onViewCreated
	 * loads data even if delayed loading was requested.
	 */
	private boolean needsReload = false;
	View label1Container;
	/**
	 * When true, onViewCreated skips the first load unless needsReload is set.
	 */
	private boolean delayLoadData;

	/**
	 * Packs the quote and delay flag into the arguments so they survive fragment re-creation;
	 * onCreate reads them back under the same keys.
	 */
	public static FundFragment newInstance(StockQuote quote, boolean delayLoadData) {
		FundFragment fragment = new FundFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_portfolio", quote);
		bundle.putBoolean("extra_delay_load_data", delayLoadData);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			quote = getArguments().getParcelable("extra_portfolio");
			delayLoadData = getArguments().getBoolean("extra_delay_load_data", false);
			// Requires a quote with a non-null symbol in the arguments.
			fundCode = quote.symbol.toLowerCase().replace("f", "");
			LogManager.instance.debug(fundCode);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		colorHelper = PrivilegeConfig.getInstance();
		View view = inflater.inflate(R.layout.fund_detail_header, container, false);
		chartContainer = (FrameLayout) view.findViewById(R.id.small_chart_fragment_container);
		// Chart area is half the screen height, e.g. 1000 px on a 2000 px screen.
		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeightCompat(getContext()) / 2);
		chartContainer.setLayoutParams(layoutParams);
		tagContainer = (LinearLayout) view.findViewById(R.id.tag_container);
		currentPriceView = (TextView) view.findViewById(R.id.stock_current_price);
		changePriceView = (TextView) view.findViewById(R.id.change_price);
		changePercentView = (TextView) view.findViewById(R.id.change_percentage);
		iconContainer = (LinearLayout) view.findViewById(R.id.icon_container);
		// Tapping the icon row posts the current symbol on the EventBus instead of handling it
		// here.
		iconContainer.setOnClickListener(new DebouncedClickListener() {
			@Override
			protected void onSingleClick(View v) {
				EventBus.getDefault().post(new TextHolder(quote.symbol));
			}

		});
		return view;
	}

	@Override
	public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The chart and its header must exist before any load, because the growth and detail
		// callbacks write into chartView, chartAdapter and the period buttons.
		initChart();
		if (!delayLoadData || needsReload) {
			// Uses the static selectedPeriod, so a period chosen on another instance carries over.
			loadData(selectedPeriod);
		}
		// Registering after the views exist lets the sticky HeaderIconGroup delivered on
		// registration fill iconContainer right away; onDestroyView unregisters to match.
		EventBus.getDefault().register(this);
	}

	/**
	 * The three requests are independent and their callbacks may arrive in any order.
	 */
	private void loadData(int period) {
		loadFundDetail();
		loadFollowers();
		loadGrowth(period);
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * Refreshes detail and followers for a new quote; setPeriod stores the period, restyles the
	 * buttons and reloads growth.
	 */
	public void updateQuote(StockQuote stockQuote, int selectedPeriod) {
        this.period = selectedPeriod;
        setQuote(stockQuote);
        loadFundDetail();
        loadFollowers();
        setPeriod(selectedPeriod);
    }

    //重置为默认周期（近一月）
    public static void resetPeriod() {
        selectedPeriod = 30;
    }

    /**
     * Shared by all instances; one of 30, 90, 180 or 360 days, and only those four values restyle
     * the buttons.
     */
    private static int selectedPeriod = 30;

    public int getSelectedPeriod() {
        return selectedPeriod;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshHeaderIcon(HeaderIconGroup pair) {
        if (pair != null && pair.icons != null && TextUtils.equals(pair.title, quote.symbol)) {
            EventBus.getDefault().removeStickyEvent(pair);
            iconContainer.removeAllViews();
            for (StockHeaderIcon stockHeaderIcon : pair.icons) {
                ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.iv_stock_header_icon, iconContainer, false);
                imageView.setImageResource(StockHeaderIconHelper.getIconResId(getContext(), stockHeaderIcon.type, quote));
                iconContainer.addView(imageView);
            }
        }
    }

    /**
     * Fetches the follower count and wires the follower row to open the follower list and report a
     * tracking event.
     */
    private void loadFollowers() {
		final TextView followersView = (TextView) findViewInLayout(R.id.stock_followers);
		// Listeners to fetch followers count
		StockModuleManager.getInstance().getStockApi().fetchRecommendCount(quote.symbol, new HostBoundListener<Integer>(FundFragment.this) {
			@Override
			public void onResponse(Integer response) {
				// A count of zero or less hides the whole follower row. Counts of 10000 and up use
				// the shorter format string, since formatWithUnit then shortens the number.
				if (response > 0) {
					followersView.setText(String.format(response >= 10000 ? "%s雪球用户关注" : "%s位雪球用户关注", TextFormatter.formatWithUnit((double) response.intValue())));
					followersView.setVisibility(View.VISIBLE);
					findViewInLayout(R.id.followers_container).setVisibility(View.VISIBLE);
				} else {
					findViewInLayout(R.id.followers_container).setVisibility(View.GONE);
				}
			}

			@Override
			public void onErrorResponse(SNBFClientException exception) {
				// Errors are shown to the user here, while the fund detail and growth requests
				// only log them.
				ErrorNotifier.showError(exception);
			}
		});
		findViewInLayout(R.id.followers_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("extra_stock", quote);
				DefaultUrlOpener.INSTANCE.open(getContext(), "/stock_followers", bundle);
				TrackEvent event = new TrackEvent(1600, 9);
				event.addProperty("symbol", quote.symbol);
				EventFacade.report(event);
			}
		});
    }

	/**
	 * Order matters: initChartHeader sets chartView.pointListener, so chartView must be created
	 * first. The header is added to the container before the chart.
	 */
	void initChart() {
		chartView = new FundChartView(getActivity());
		chartView.addFullScreenButton();
		initChartHeader();
		FrameLayout.LayoutParams chartParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Leaves 55dp at the top of the container, where the header inflated in initChartHeader
		// sits, and 5dp on each side.
		chartParams.topMargin = (int) ChartUtils.dpToPx(getContext(), 55f);
		chartParams.leftMargin = (int) ChartUtils.dpToPx(getContext(), 5f);
		chartParams.rightMargin = (int) ChartUtils.dpToPx(getContext(), 5f);
		chartContainer.addView(chartView, chartParams);

		chartAdapter = new FundFragment.ChartAdapter(getContext());
		chartView.setAdapter(chartAdapter);


	}

	/**
	 * Rebuilds the tag row from scratch. With no tags the row is hidden even when a rating exists;
	 * otherwise the rating is appended as one more tag after the fund tags.
	 */
	void showTags(FundDetail fundDetail) {
		tagContainer.removeAllViews();
		if (fundDetail.op_fund == null || fundDetail.op_fund.fund_tags == null || fundDetail.op_fund.fund_tags.size() == 0) {
			tagContainer.setVisibility(View.GONE);
			return;
		}
		tagContainer.setVisibility(View.VISIBLE);
		for (int i = 0; i < fundDetail.op_fund.fund_tags.size(); i++) {
			String fundName = fundDetail.op_fund.fund_tags.get(i).name;
			// Only the first tag skips the left margin, so the row starts flush.
			tagContainer.addView(createTagView(fundName, i == 0));
		}
		if (!TextUtils.isEmpty(fundDetail.rating)) {
			tagContainer.addView(createTagView("晨星" + fundDetail.rating + "级", false));
		}
	}

	/**
	 * Builds one tag with 2dp padding, 11dp text converted to pixels, and a 3dp left margin unless
	 * it is the first tag.
	 */
	TextView createTagView(String text, boolean first) {
		int padding = (int) DisplayUtils.dipToPx(getContext(), 2f);
		TextView tag = new TextView(getContext());
		tag.setText(text);
		tag.setPadding(padding, padding, padding, padding);
		tag.setTextColor(getContext().getResources().getColor(R.color.org));
		tag.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_fund_rating));
		tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dipToPx(getContext(), 11f));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (!first) {
			params.leftMargin = (int) DisplayUtils.dipToPx(getContext(), 3f);
		}
		tag.setLayoutParams(params);
		return tag;
	}

	/**
	 * Shows the latest value of the first series, and of the second when present, as a percentage.
	 * The stored values are fractions, so 0.0512 becomes "5.12%". With one series the second label
	 * is hidden and shows "--".
	 */
	void showIncome(List<FundChartData> series) {
		if (series == null || series.size() == 0) {
			return;
		}
        // Takes the last element, which is the most recent day because showGrowth appends days in
        // response order.
        double data = series.get(0).values.get(series.get(0).values.size() - 1) * 100;
        income1View.setTextColor(colorHelper.resolveCode(data));
        income1View.setText(String.format("%.2f", data) + "%");
        if (series.size() < 2) {
            label2Container.setVisibility(View.GONE);
            income2View.setTextColor(colorHelper.resolveCode(0));
            income2View.setText("--");
        } else {
            label2Container.setVisibility(View.VISIBLE);
            TextView tvLabel2Income = (TextView) label2Container.findViewById(R.id.tv_label2_title);
            tvLabel2Income.setText(series.get(1).name + " ");
            double data2 = series.get(1).values.get(series.get(1).values.size() - 1) * 100;
            income2View.setTextColor(colorHelper.resolveCode(data2));
            income2View.setText(String.format("%.2f", data2) + "%");
        }
	}

	/**
	 * User-driven period change: reports a tracking event, then applies the period the same way as
	 * programmatic changes.
	 */
	void selectPeriod(final int dates) {
		TrackEvent event = new TrackEvent(1600, 100);
		event.addProperty("symbol", "F" + fundCode);
		event.addProperty("type", fundType);
		EventFacade.report(event);
		setPeriod(dates);
	}

	/**
	 * Writes the static field, so every instance sees the new period.
	 */
	private void setPeriod(int selectedPeriod) {
		FundFragment.selectedPeriod = selectedPeriod;
		updatePeriodButtons(selectedPeriod);
		loadGrowth(selectedPeriod);
	}

	private void updatePeriodButtons(int selectedPeriod) {
		// Each case selects exactly one button and bolds it. Any other value leaves the buttons as
		// they were.
		switch (selectedPeriod) {
			case 30:
				monthButton.setSelected(true);
				monthButton.setTypeface(null, Typeface.BOLD);
				threeMonthButton.setSelected(false);
				threeMonthButton.setTypeface(null, Typeface.NORMAL);
				halfYearButton.setSelected(false);
				halfYearButton.setTypeface(null, Typeface.NORMAL);
				yearButton.setSelected(false);
				yearButton.setTypeface(null, Typeface.NORMAL);
				break;
			case 90:
				monthButton.setSelected(false);
				monthButton.setTypeface(null, Typeface.NORMAL);
				threeMonthButton.setSelected(true);
				threeMonthButton.setTypeface(null, Typeface.BOLD);
				halfYearButton.setSelected(false);
				halfYearButton.setTypeface(null, Typeface.NORMAL);
				yearButton.setSelected(false);
				yearButton.setTypeface(null, Typeface.NORMAL);
				break;
			case 180:
				monthButton.setSelected(false);
				monthButton.setTypeface(null, Typeface.NORMAL);
				threeMonthButton.setSelected(false);
				threeMonthButton.setTypeface(null, Typeface.NORMAL);
				halfYearButton.setSelected(true);
				halfYearButton.setTypeface(null, Typeface.BOLD);
				yearButton.setSelected(false);
				yearButton.setTypeface(null, Typeface.NORMAL);
				break;
			case 360:
				monthButton.setSelected(false);
				monthButton.setTypeface(null, Typeface.NORMAL);
				threeMonthButton.setSelected(false);
				threeMonthButton.setTypeface(null, Typeface.NORMAL);
				halfYearButton.setSelected(false);
				halfYearButton.setTypeface(null, Typeface.NORMAL);
				yearButton.setSelected(true);
				yearButton.setTypeface(null, Typeface.BOLD);
				break;
		}
	}

	@SuppressLint("ResourceType")
	void initChartHeader() {
		ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fund_chart_top, chartContainer, false);

		styleAttributes = getActivity().getTheme().obtainStyledAttributes(new int[]{com.sollenex.android.stockchart.R.attr.attr_chart_border_color, com.sollenex.android.stockchart.R.attr.attr_chart_split_color, com.sollenex.android.stockchart.R.attr.attr_chart_text_color, com.sollenex.android.stockchart.R.attr.attr_chart_period_selected_bg, com.sollenex.android.stockchart.R.attr.attr_text_level1_color, com.sollenex.android.stockchart.R.attr.attr_chart_tab_text_color});

		monthButton = (TextView) view.findViewById(R.id.month);
		monthButton.setBackgroundResource(styleAttributes.getResourceId(3, 0));
		monthButton.setTextColor(getResources().getColorStateList(styleAttributes.getResourceId(5, 0)));
		threeMonthButton = (TextView) view.findViewById(R.id.three_month);
		threeMonthButton.setBackgroundResource(styleAttributes.getResourceId(3, 0));
		threeMonthButton.setTextColor(getResources().getColorStateList(styleAttributes.getResourceId(5, 0)));
		halfYearButton = (TextView) view.findViewById(R.id.half_year);
		halfYearButton.setBackgroundResource(styleAttributes.getResourceId(3, 0));
		halfYearButton.setTextColor(getResources().getColorStateList(styleAttributes.getResourceId(5, 0)));
		yearButton = (TextView) view.findViewById(R.id.year);
		yearButton.setBackgroundResource(styleAttributes.getResourceId(3, 0));
		yearButton.setTextColor(getResources().getColorStateList(styleAttributes.getResourceId(5, 0)));
		// Restyles the buttons for the stored period before any data arrives, so the selection
		// shows immediately.
		updatePeriodButtons(selectedPeriod);
		monthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPeriod(30);
			}
		});
		threeMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPeriod(90);
			}
		});
		halfYearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPeriod(180);
			}
		});
		yearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPeriod(360);
			}
		});
		income1View = (TextView) view.findViewById(R.id.tv_label1_income);
		income2View = (TextView) view.findViewById(R.id.tv_label2_income);
		label2Container = (View) view.findViewById(R.id.label2_container);
		label1Container = (View) view.findViewById(R.id.label1_container);
		final TextView timeView = (TextView) view.findViewById(R.id.time);
		final TextView navView = (TextView) view.findViewById(R.id.nav);
		final TextView productView = (TextView) view.findViewById(R.id.product);
		final TextView hs300View = (TextView) view.findViewById(R.id.hs300);
		// The result of this lookup is not kept.
		view.findViewById(R.id.cycle_container);
		final View labelContainer = view.findViewById(R.id.label_container);
		final View touchContainer = view.findViewById(R.id.touch_container);
		chartContainer.addView(view);
		// While the user touches the chart (show is true), the touch readout with date, net value
		// and change replaces the label row. On release the label row returns and a tracking event
		// is reported.
		chartView.pointListener = new FundChartView.PointSelectListener() {
			@Override
			public void onPointSelected(String date, String value1, double value2, String label1, double label1Data, boolean show) {
				if (show) {
                    timeView.setText(date);
					navView.setText("净值 " + value1);

					if (Double.isNaN(value2)) {
                        productView.setText("涨幅 " + "--");
                    } else {
                        // Positive values get an explicit "+", while negative ones already carry
                        // "-" from String.format. For example 1.234 gives "+1.23%" and -0.5 gives
                        // "-0.50%".
                        String percentage = value2 > 0 ? "+" + String.format("%.2f", value2) + "%" : String.format("%.2f", value2) + "%";
                        Spannable spannable = new SpannableString("涨幅 " + percentage);
                        // The span covers only the percentage, found by indexOf in the combined
                        // text, so the "涨幅 " prefix keeps its default color.
                        spannable.setSpan(new ForegroundColorSpan( colorHelper.resolveCode(value2)),
                                spannable.toString().indexOf(percentage),
                                spannable.toString().indexOf(percentage) + percentage.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        productView.setText(spannable);
                    }

					hs300View.setVisibility(View.GONE);
                    labelContainer.setVisibility(View.GONE);
                    touchContainer.setVisibility(View.VISIBLE);

				} else {
					TrackEvent event = new TrackEvent(1600, 101);
					event.addProperty("symbol", "F" + fundCode);
					event.addProperty("type", fundType);
					EventFacade.report(event);
                    labelContainer.setVisibility(View.VISIBLE);
                    touchContainer.setVisibility(View.GONE);
				}
			}
		};

		// After this line styleAttributes must not be read again.
		styleAttributes.recycle();
	}

	/**
	 * If the quote or its symbol is null, the exception is swallowed and the previous fundCode is
	 * kept.
	 */
	public void setQuote(StockQuote quote) {
		this.quote = quote;
		try {
			fundCode = this.quote.symbol.toLowerCase().replace("f", "");
		} catch (Exception ex) {}
	}

    /**
     * Puts placeholders back into the header and empties the chart. Each view is null-checked
     * because findViewInLayout may not find it, and nothing happens when shouldInitChart is false.
     */
    public void resetViews(boolean shouldInitChart) {
	    if (shouldInitChart) {
            final TextView followersView = (TextView) findViewInLayout(R.id.stock_followers);
            AutoResizeTextView currentPriceView = (AutoResizeTextView) findViewInLayout(R.id.stock_current_price);
            final TextView changePriceView = (TextView) findViewInLayout(R.id.change_price);
            final TextView changeRateView = (TextView) findViewInLayout(R.id.change_percentage);
            final TextView month = (TextView) findViewInLayout(R.id.month);
            final TextView halfYear = (TextView) findViewInLayout(R.id.half_year);
            final TextView threeMonth = (TextView) findViewInLayout(R.id.three_month);
            final TextView year = (TextView) findViewInLayout(R.id.year);
            if (followersView != null) {
                followersView.setText("-人关注");
            }
            if (currentPriceView != null) {
                currentPriceView.setTextColor(colorHelper.resolveCode(0));
                currentPriceView.setText("--");
            }
            if (changePriceView != null) {
                changePriceView.setText("");
            }
            if (changeRateView != null) {
                changeRateView.setText("");
            }
            if (month != null) {
                month.setText(getString(R.string.nearly_one_month));
            }
            if (halfYear != null) {
                halfYear.setText(getString(R.string.nearly_six_month));
            }
            if (threeMonth != null) {
                threeMonth.setText(getString(R.string.nearly_three_month));
            }
            if (year != null) {
                year.setText(getString(R.string.nearly_one_year));
            }
            // Clearing the lines and date labels before recycling the bitmap and invalidating
            // makes the next draw show an empty chart.
            if (chartAdapter != null && chartView != null) {
                chartAdapter.setLines(null);
                chartAdapter.setDateRange("", "");
                chartView.recycleBitmap();
                chartView.invalidate();
            }
        }
	}

	/**
	 * Binds a parsed fund detail to the header. Any exception, such as a null fund_derived or an
	 * unparseable number, is logged. Steps after the failing one are skipped, including showTags.
	 */
	void bindFundDetail(FundDetail fundDetail) {
		if (fundDetail == null) {
			return;
		}
		try {
			// Daily growth in percent, 0 when absent. It drives the color and sign of the price,
			// change and percentage views.
			double nav_grtd = 0;

			if (!TextUtils.isEmpty(fundDetail.fund_derived.nav_grtd)) {
				nav_grtd = Double.valueOf(fundDetail.fund_derived.nav_grtd);
			}
			// Announces the data's end date paired with the symbol to other listeners.
			EventBus.getDefault().post(new StringPair(fundDetail.fund_derived.end_date, quote.symbol));
			AutoResizeTextView currentPriceView = (AutoResizeTextView) findViewInLayout(R.id.stock_current_price);
			currentPriceView.setTextColor(colorHelper.resolveCode(nav_grtd));
			currentPriceView.setText(fundDetail.fund_derived.unit_nav);

			TextView changePriceView = (TextView) findViewInLayout(R.id.change_price);
			changePriceView.setTextColor(colorHelper.resolveCode(nav_grtd));
			// Only the "+" is added; a negative value already prints its "-".
			String flag = (nav_grtd > 0 ? "+" : "");
			String changeString;
			try {
				// Change is printed to four decimals, e.g. "+0.0123"; a missing or unparseable
				// nav_growth shows "--" instead of aborting the bind.
				changeString = String.format("%s%.4f", flag, Double.valueOf(fundDetail.fund_derived.nav_growth));
			} catch (Exception e) {
				changeString = "--";
			}
			SpannableString changeText = new SpannableString(changeString);
			changePriceView.setText(changeText);

			TextView changeRateView = (TextView) findViewInLayout(R.id.change_percentage);
			changeRateView.setTextColor(colorHelper.resolveCode(nav_grtd));
			changeRateView.setText(new SpannableString(String.format("%s%.2f%%", flag, nav_grtd)));

			TextView month = (TextView) findViewInLayout(R.id.month);
			// Each period button shows its label plus a colored return, e.g. nav_grl1m "2.345"
			// gives "近一月 2.35%" with only "2.35%" colored. Empty fields leave the button text
			// unchanged.
			if (!TextUtils.isEmpty(fundDetail.fund_derived.nav_grl1m)) {
				double nav_grl1m = Double.valueOf(fundDetail.fund_derived.nav_grl1m);
                String str = String.format("%.2f", nav_grl1m) + "%";
                Spannable spannable = new SpannableString("近一月 " + str);
                spannable.setSpan(new ForegroundColorSpan(colorHelper.resolveCode(nav_grl1m)),
                        spannable.toString().indexOf(str),
                        spannable.toString().indexOf(str) + str.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                month.setText(spannable);
			}
			TextView threeMonth = (TextView) findViewInLayout(R.id.three_month);
			if (!TextUtils.isEmpty(fundDetail.fund_derived.nav_grl3m)) {
				double nav_grl3m = Double.valueOf(fundDetail.fund_derived.nav_grl3m);
                String str = String.format("%.2f", nav_grl3m) + "%";
                Spannable spannable = new SpannableString("近三月 " + str);
                spannable.setSpan(new ForegroundColorSpan(colorHelper.resolveCode(nav_grl3m)),
                        spannable.toString().indexOf(str),
                        spannable.toString().indexOf(str) + str.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                threeMonth.setText(spannable);
			}
			TextView halfYear = (TextView) findViewInLayout(R.id.half_year);
			if (!TextUtils.isEmpty(fundDetail.fund_derived.nav_grl6m)) {
				double nav_grl6m = Double.valueOf(fundDetail.fund_derived.nav_grl6m);
                String str = String.format("%.2f", nav_grl6m) + "%";
                Spannable spannable = new SpannableString("近半年 " + str);
                spannable.setSpan(new ForegroundColorSpan(colorHelper.resolveCode(nav_grl6m)),
                        spannable.toString().indexOf(str),
                        spannable.toString().indexOf(str) + str.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                halfYear.setText(spannable);
			}

			// For the year button the view is looked up only when the field is present, unlike the
			// other three buttons.
			if (!TextUtils.isEmpty(fundDetail.fund_derived.nav_grl1y)) {
				TextView year = (TextView) findViewInLayout(R.id.year);
				double nav_grl1y = Double.valueOf(fundDetail.fund_derived.nav_grl1y);
                String str = String.format("%.2f", nav_grl1y) + "%";
                Spannable spannable = new SpannableString("近一年 " + str);
                spannable.setSpan(new ForegroundColorSpan(colorHelper.resolveCode(nav_grl1y)),
                        spannable.toString().indexOf(str),
                        spannable.toString().indexOf(str) + str.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                year.setText(spannable);
			}
			View moreInfoView = findViewInLayout(R.id.stock_info_more);
			moreInfoView.setVisibility(View.VISIBLE);
			moreInfoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TrackEvent event = new TrackEvent(1600, 102);
					event.addProperty("symbol", "F" + fundCode);
					event.addProperty("type", fundType);
					EventFacade.report(event);
					// The tracking event is reported on every tap, but the rank screen opens only
					// when daily growth is present.
					if (!TextUtils.isEmpty(fundDetail.fund_derived.nav_grtd)) {
						Intent intent = new Intent();
						intent.setClass(getContext(), FundRankActivity.class);
						intent.putExtra("rank_detail_data_key", fundDetail);
						getActivity().startActivity(intent);
					}
				}
			});

			chartView.fullScreenListener = new FundChartView.FullScreenListener() {
				@Override
				public void onFullScreenClick() {
					TrackEvent event = new TrackEvent(1600, 106);
					event.addProperty("symbol", "F" + fundCode);
					event.addProperty("type", fundType);
					EventFacade.report(event);
					// The detail is posted for the full-screen view only when fund_derived and
					// nav_grtd are both present.
					if (fundDetail.fund_derived == null || fundDetail.fund_derived.nav_grtd == null) {
						return;
					}

					EventBus.getDefault().post(new FundDetailHolder(fundDetail));
				}
			};

			showTags(fundDetail);
		} catch (Exception e) {
			LogManager.instance.error(e);
		}

	}

	/**
	 * Fetches fund detail by fundCode. On result_code 0 it binds the header and writes the new
	 * values back into the shared quote.
	 */
	void loadFundDetail() {
		// 加载基金基本信息
		StockModuleManager.getInstance().getFundApi().fetchFundDetail(fundCode, new HostBoundListener<JsonObject>(FundFragment.this) {
			@Override
			public void onResponse(JsonObject response) {
				try {
					if (response.has("result_code") && response.get("result_code").getAsInt() == 0) {
						fundDetail = GsonHolder.GsonProvider.getGson().fromJson(response.get("data").getAsJsonObject(), FundDetail.class);
						bindFundDetail(fundDetail);

						// 更新Portfolio
						quote.change = Double.valueOf(fundDetail.fund_derived.nav_growth);
						quote.current = Double.valueOf(fundDetail.fund_derived.unit_nav);
						// An empty daily growth leaves the percent at 0.
						quote.percent = TextUtils.isEmpty(fundDetail.fund_derived.nav_grtd)
								? 0f : Float.valueOf(fundDetail.fund_derived.nav_grtd);
						// Tells listeners this symbol's quote object has been updated.
						EventBus.getDefault().post(new SymbolWrapper(quote.symbol));
					}
				} catch (Exception e) {
					LogManager.instance.error(e);
				}
			}

			@Override
			public void onErrorResponse(SNBFClientException exception) {
				LogManager.instance.debug(exception.getLocalizedMessage());
			}
		});

	}

	/**
	 * Fetches the growth series for the given number of days. On result_code 0 it hands the parsed
	 * data to showGrowth; a failure is only logged and the chart keeps its old series.
	 */
	private void loadGrowth(int dates) {
		StockModuleManager.getInstance().getFundApi().fetchFundGrowth(fundCode, dates, new HostBoundListener<JsonObject>(FundFragment.this) {
			@Override
			public void onResponse(JsonObject response) {
				if (response.has("result_code") && response.get("result_code").getAsInt() == 0) {
					Growth growth = GsonHolder.GsonProvider.getGson().fromJson(response.get("data").getAsJsonObject(), Growth.class);
					showGrowth(growth);
				}
			}

			@Override
			public void onErrorResponse(SNBFClientException exception) {
				LogManager.instance.debug(exception.getLocalizedMessage());
			}
		});

	}

    /**
     * needsReload is raised first and cleared only when this instance reloads. If the view is gone
     * or the symbol differs, the flag stays set for the next onViewCreated.
     */
    public void onQuoteChanged(QuoteHolder quoteHolder) {
		needsReload = true;
        // Only an update for the same symbol is applied, so a quote for another security never
        // replaces this one.
        if (getView() == null || quote == null || !TextUtils.equals(quote.symbol, quoteHolder.quote.symbol)) {
            return;
        }
        needsReload = false;
        quote = quoteHolder.quote;
        loadFundDetail();
        loadFollowers();
        // 这里从设置quote之后，重新加载数据，需要沿用已存的selectedPeriod变量，不是清空
        setPeriod(selectedPeriod);
    }

	/**
	 * Feeds the chart: holds up to the series set by showGrowth plus a two-entry start/end date
	 * label list, pads the value range, and formats fraction values as percentages.
	 */
	static public class ChartAdapter extends SeriesFundChartAdapter {
		/**
		 * Owned by the adapter; setLines copies into this list, so the caller's list can change
		 * without affecting the chart.
		 */
		public List<FundChartData> lines = new ArrayList<FundChartData>();
		public List<String> dateLabels = new ArrayList<String>();
		Context context;
		PrivilegeConfig colorHelper = PrivilegeConfig.getInstance();
		public ChartAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Null clears the series, which the chart draws as empty.
		 */
		public void setLines(List<FundChartData> lines) {
			this.lines.clear();
			if (lines != null)
				this.lines.addAll(lines);
		}

		/**
		 * The chart gets exactly two labels, the first and last date.
		 */
		public void setDateRange(String start, String end) {
			dateLabels.clear();
			dateLabels.add(start);
			dateLabels.add(end);
		}

		@Override
		public List<FundChartData> getSeries() {
			return lines;
		}

		@Override
		public double getMaxValue() {
            // Adds one eighteenth of the range above the maximum, e.g. min 0 and max 0.18 give a
            // top of 0.19, so the highest point does not touch the border.
            return super.getMaxValue() + (super.getMaxValue() - super.getMinValue()) / 18d;
        }

		@Override
		public double getMinValue() {
		    // Mirrors getMaxValue below the minimum; with min 0 and max 0.18 the bottom becomes
		    // -0.01.
		    return super.getMinValue() - (super.getMaxValue() - super.getMinValue()) / 18d;
        }

		@Override
		public String formatValue(double value) {
			// Values are fractions, so 0.0123 becomes "1.23%".
			return String.format("%.2f", value * 100) + "%";
		}

		@Override
		public int getValueColor(double value) {
			// Colors follow the sign and size of the value through the shared color rules.
			return colorHelper.resolveCode(value);
		}

		@Override
		public int getLabelColor(String label) {
			return context.getResources().getColor(com.sollenex.android.stockchart.R.color.chart_text_color);
		}

		@Override
		public List<String> getLabels() {
			return dateLabels;
		}

		@Override
		public String formatLabel(String rawValue) {
			return rawValue;
		}

		@Override
		public int getYCount() {
			return 6;
		}

        @Override
        public int getLabelPadding() {
            return 8;
        }
    }

	/**
	 * Converts growth data into chart series and redraws. Missing or empty data clears the chart
	 * but leaves the return labels unchanged.
	 */
	public void showGrowth(Growth growth) {
		if (growth == null || growth.fundNavGrowth == null || growth.fundNavGrowth.length == 0 || growth.growthLines == null || growth.growthLines.length == 0) {
			chartAdapter.setLines(null);
			LogManager.instance.debug("has not data");
			chartView.setNeedInvalid(true);
			chartView.invalidate();
			return;
		}
		// At most three lines are charted; with five growth lines only the first three are used.
		FundChartData[] items = new FundChartData[growth.growthLines.length <= 3 ? growth.growthLines.length : 3];
		int count = growth.fundNavGrowth.length;
		for (int j = 0; j < items.length; j++) {
			items[j] = new FundChartData();
			// The first line, the fund itself, gets the main line color, and the others share the
			// comparison color.
			if (j == 0) {
				items[j].lineColor = getContext().getResources().getColor(com.sollenex.android.stockchart.R.color.chart_line_color);
			}
			else {
				items[j].lineColor = getContext().getResources().getColor(com.sollenex.android.stockchart.R.color.chart_average_color);
			}
			if (j == 0)
				items[j].lineStyle = 2;
			else
				items[j].lineStyle = 2;
			items[j].values = new ArrayList<Double>(count);
			items[j].name = growth.growthLines[j].lineName;
		}

		//取出每日走势数据
		for (int i = 0; i < count; i++) {
			JsonObject item = growth.fundNavGrowth[i];
			for (int j = 0; j < items.length; j++) {

				JsonElement value = item.get(growth.growthLines[j].lineKey);
				JsonElement date = item.get("date");
				JsonElement nav = item.get("nav");
				JsonElement percentage = item.get("percentage");

				if (value != null) {//净值
					try {
						items[j].values.add(value.getAsDouble());
					} catch (Exception ex) {
						items[j].values.add(0d);
					}
				} else {
					items[j].values.add(0d);
				}
				if (date != null) {//日期
					try {
						items[j].dates.add(date.getAsString());
					} catch (Exception ex) {
						LogManager.instance.error(ex);
					}
				}
				if (nav != null) {//单位净值
					try {
						items[j].labels.add(nav.getAsString());
					} catch (Exception ex) {
						LogManager.instance.error(ex);
					}
				}
				if (percentage != null) {//涨幅
					try {
						// Stored as a fraction like the values, e.g. 1.5 becomes 0.015.
						items[j].rawValues.add(percentage.getAsDouble() / 100);
					} catch (Exception ex) {
						LogManager.instance.error(ex);
					}
				}
			}
		}
		ArrayList<FundChartData> lines = new ArrayList<FundChartData>();
		for (int j = 0; j < items.length; j++) {
			lines.add(items[j]);
		}
		chartAdapter.setLines(lines);
		// Updates the return labels from the same series just given to the adapter.
		showIncome(lines);
		try {
			// The date range spans the first and last day in response order; a missing or
			// non-string date gives empty labels instead of failing.
			chartAdapter.setDateRange(growth.fundNavGrowth[0].get("date").getAsString(), growth.fundNavGrowth[count - 1].get("date").getAsString());
		} catch (Exception ex) {
			LogManager.instance.error(ex);
			chartAdapter.setDateRange("", "");
		}
		// Marks the chart for a full redraw so the new series replaces the cached drawing.
		chartView.setNeedInvalid(true);
		chartView.invalidate();
	}

}
