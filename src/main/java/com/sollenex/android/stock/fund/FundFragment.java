/*
 * Shows a fund's detail header: latest net value and its change, period returns, tags, followers
 * and a growth line chart. Everything is filled from asynchronous requests keyed by a fund code
 * taken from the quote passed in the arguments. onCreate reads the quote, onCreateView inflates
 * the header and sizes the chart area, and onViewCreated builds the chart and its top bar before
 * starting the detail, follower and 30-day growth requests. Growth responses become ChartPoint
 * lines held by ChartAdapter, which FundChartView reads on refresh; detail responses fill the text
 * views and wire the fullscreen and more-detail actions. Period tabs call selectPeriod, which
 * marks the tab and reloads growth for that span.
 */
package com.sollenex.android.stock.fund;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.base.util.DensityUtil;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.logging.core.Logger;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.temp.classes.BaseFragment;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.model.fund.FundDetail;
import com.sollenex.android.common.model.fund.Growth;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.StockFollowersActivity;
import com.sollenex.android.stock.fund.FundChart.AbstractChart;
import com.sollenex.android.stock.fund.FundChart.ChartPoint;
import com.sollenex.android.stock.fund.FundChart.FundChartView;
import com.sollenex.android.stock.model.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are filled in lifecycle order: the quote and code in onCreate, header views in
 * onCreateView, and chart, tabs and income labels in setupChart during onViewCreated. Response
 * callbacks write to these fields, so they rely on that order having run.
 */
public class FundFragment extends BaseFragment {
    /**
     * Header price views found in onCreateView; showFundDetail resolves the same ids through
     * findView instead of reading these fields.
     */
    TextView currentPriceView;
    TextView changePriceView;
    TextView changePercentageView;

    FrameLayout chartContainer;
    LinearLayout tagContainer;

    FundChartView chartView;
    ChartAdapter chartAdapter;

    /**
     * Numeric part of the quote symbol, used as the id in the detail and growth requests and, with
     * an "F" prefix, as the symbol in tracking events.
     */
    String fundCode;
    /**
     * Period tabs created in setupTopBar; selectPeriod toggles their selected state and typeface,
     * and showFundDetail sets text on views with the same ids to show each period's return.
     */
    TextView monthView;
    TextView threeMonthView;
    TextView halfYearView;
    TextView yearView;

    /**
     * Show the last value of the first and second chart lines as percentages, written by
     * showIncome.
     */
    TextView income1View;
    TextView income2View;

    /**
     * label2Container is hidden when growth data has fewer than two lines; label1Container is only
     * stored.
     */
    View label2Container;
    View label1Container;

    /**
     * Styled chart attributes read in setupTopBar; they are recycled at its end, so this array
     * must not be read after setupTopBar returns.
     */
    public TypedArray chartAttrs;

    /**
     * Used both as the log tag and as the "type" property of tracking events.
     */
    final String fundType = "fund";
    private StockQuote stockQuote = null;

    /**
     * Gives the text color for a positive, negative or zero change; assigned in onCreateView, so
     * any method that colors text needs the view to have been created.
     */
    ChartScaler colorHelper = null;

    /**
     * Last parsed detail, replaced on each successful loadFundDetail response.
     */
    FundDetail fundDetail = null;

    /**
     * Stores the quote under "extra_portfolio"; onCreate reads it back under the same key, so both
     * must stay in step.
     */
    public static FundFragment newInstance(StockQuote portfolio) {
        FundFragment fragment = new FundFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_portfolio", portfolio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable("extra_portfolio");
            // Lower-cases the symbol and removes every "f", so "F000001" becomes "000001".
            fundCode = stockQuote.symbol.toLowerCase().replace("f", "");

            Logger.debug(fundType, fundCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Fetched here, before any request starts, because every response handler colors text with
        // it.
        colorHelper = ChartScaler.getInstance();

        View view = inflater.inflate(R.layout.fund_detail_header, container, false);

        chartContainer = (FrameLayout) view.findViewById(R.id.small_chart_fragment_container);
        // The chart area is as tall as half the screen width, e.g. 540 px high on a 1080 px wide
        // screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.getScreenWidth(getContext()) / 2);
        chartContainer.setLayoutParams(params);

        tagContainer = (LinearLayout) view.findViewById(R.id.tag_container);

        currentPriceView = (TextView) view.findViewById(R.id.stock_current_price);
        changePriceView = (TextView) view.findViewById(R.id.change_price);
        changePercentageView = (TextView) view.findViewById(R.id.change_percentage);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupChart must run first: it creates chartView, chartAdapter and the income labels that
        // the growth and detail callbacks write to.
        setupChart();
        loadFundDetail();
        loadFollowers();

        // Starts with 30 days to match the one-month tab that setupTopBar marks selected.
        loadGrowth(30);
    }

    /**
     * Makes two independent requests, the follower count and the top followers, and makes the
     * followers row open the full follower list.
     */
    private void loadFollowers() {
        final TextView followersView = (TextView) findView(R.id.stock_followers);
        getStockApi().fetchFollowerCount(stockQuote.symbol,
                new ClientCallback<Integer>(this) {
                    @Override
                    public void onResponse(Integer followers) {
                        // A positive count is formatted by NumberFormatUtil and shown with a
                        // suffix; zero hides the whole followers row, not just the text.
                        if (followers > 0) {
                            followersView.setText(String.format("%s人关注", NumberFormatUtil.formatCount((double) followers)));
                            followersView.setVisibility(View.VISIBLE);
                        } else {
                            findView(R.id.followers_container).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(SNBFClientException e) {
                        ToastUtil.showError(e);
                    }
                });
        // The click listener is set right away, so the row is tappable before the count arrives.
        findView(R.id.followers_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StockFollowersActivity.class);
                intent.putExtra("extra_symbol", stockQuote.symbol);
                intent.putExtra("extra_name", stockQuote.name);
                startActivity(intent);

                // Records the tap with the quote symbol as a property.
                TrackEvent event = new TrackEvent(1600, 9);
                event.addProperty("symbol", stockQuote.symbol);
                EventTracker.getInstance().track(event);
            }
        });

        // Asks for up to three users from offset 0; showHotUsers draws at most two of them.
        getStockApi().fetchHotFollowers(stockQuote.symbol, 0, 3, null,
                new ClientCallback<ArrayList<User>>(FundFragment.this) {
                    @Override
                    public void onResponse(ArrayList<User> users) {
                        Logger.debug(fundType, "hot icon size :  " + users.size());
                        showHotUsers(users);
                    }

                    @Override
                    public void onError(SNBFClientException e) {
                        ToastUtil.showError(e);
                    }
                });
    }

    /**
     * Shows the first two hot followers as round avatars stacked in a FrameLayout, or hides the
     * container when fewer than two came back.
     */
    private void showHotUsers(ArrayList<User> users) {
        FrameLayout hotFollowers = (FrameLayout) findView(R.id.stock_hot_user_container);
        if (users.size() < 2) {
            hotFollowers.setVisibility(View.GONE);
        } else {
            // Avatar side is 16dp; the rounded displayer uses half of it as corner radius, so each
            // avatar is drawn as a circle.
            int width = (int) com.sollenex.android.stockchart.util.DensityUtil.dp2px(getContext(), 16);

            DisplayImageOptions options = ImageCacheUtil.newOptionsBuilder()
                    .showImageForEmptyUri(R.drawable.profile_blue_30)
                    .showImageOnFail(R.drawable.profile_blue_30)
                    .showImageOnLoading(R.drawable.profile_blue_30)
                    .displayer(new RoundedBitmapDisplayer(width / 2)).build();

            // avatars overlap by 5dp
            int leftMargin = 0;
            // Two avatars are drawn even when three are fetched; the size check above keeps
            // users.get(1) in range.
            for (int i = 0; i < 2; i++) {
                User user = users.get(i);
                ImageView imageView = new ImageView(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
                params.setMargins(leftMargin, 0, 0, 0);

                imageView.setLayoutParams(params);

                ImageLoader.getInstance().displayImage(user.getProfileLargeImageUrl(), imageView, options);
                // Each next avatar starts 16dp - 5dp = 11dp further right, so the second one sits
                // at 11dp and, being added later, covers the last 5dp of the first.
                leftMargin = (int) (leftMargin + (width - com.sollenex.android.stockchart.util.DensityUtil.dp2px(getContext(), 5)));

                hotFollowers.addView(imageView);
            }
        }
    }

    /**
     * Builds the chart view, adds the period bar to the same container, then places the chart and
     * attaches a fresh adapter; called from onViewCreated.
     */
    void setupChart() {
        chartView = new FundChartView(getActivity());
        chartView.init();
        // Must come after chartView is created and initialized, because setupTopBar assigns
        // chartView.pointListener.
        setupTopBar();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // The chart is pushed 55dp down so it sits below the top bar, which was added to the same
        // FrameLayout first, with 5dp margins on both sides.
        layoutParams.topMargin = (int) com.sollenex.android.stockchart.util.DensityUtil.dp2px(getContext(), 55);
        layoutParams.leftMargin = (int) com.sollenex.android.stockchart.util.DensityUtil.dp2px(getContext(), 5);
        layoutParams.rightMargin = (int) com.sollenex.android.stockchart.util.DensityUtil.dp2px(getContext(), 5);

        chartContainer.addView(chartView, layoutParams);

        // showGrowth writes into this adapter and then asks chartView to refresh.
        chartAdapter = new ChartAdapter(getContext());
        chartView.setAdapter(chartAdapter);
    }

    void showFundTags(FundDetail fundDetail) {
        // Cleared first so repeated detail loads do not pile up tags.
        tagContainer.removeAllViews();

        // No fund info, no tag list or an empty list hides the row; in that case the rating tag is
        // not shown either.
        if (fundDetail.op_fund == null || fundDetail.op_fund.fund_tags == null || fundDetail.op_fund.fund_tags.size() == 0) {
            tagContainer.setVisibility(View.GONE);

        } else {
            tagContainer.setVisibility(View.VISIBLE);

            for (int i = 0; i < fundDetail.op_fund.fund_tags.size(); i++) {
                String tag = fundDetail.op_fund.fund_tags.get(i).name;
                // Only the first tag gets no left margin, so tags end up 3dp apart.
                tagContainer.addView(createTagView(tag, i == 0));
            }

            if (!TextUtils.isEmpty(fundDetail.rating)) {
                // The rating tag goes after all fund tags, and only when rating text is present.
                tagContainer.addView(createTagView("晨星" + fundDetail.rating + "级", false));
            }

        }
    }

    /**
     * Builds one tag chip with 2dp padding on every side, 11dp text, the org text color and the
     * rating background.
     */
    TextView createTagView(String tag, boolean isfirst) {
        int margin = (int) DensityUtil.dp2px(getContext(), 2);
        TextView textView = new TextView(getContext());
        textView.setText(tag);
        textView.setPadding(margin, margin, margin, margin);

        textView.setTextColor(getContext().getResources().getColor(R.color.org));
        textView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_fund_rating));
        // The size is converted from dp to pixels first, so COMPLEX_UNIT_PX keeps it
        // density-independent.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(getContext(), 11));

        LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        if (!isfirst) {
            marginLayoutParams.leftMargin = (int) DensityUtil.dp2px(getContext(), 3);
        }

        textView.setLayoutParams(marginLayoutParams);

        return textView;
    }

    //income显示第一项和第二项
    void showIncome(List<ChartPoint> chartPoints) {
        // Null or empty data leaves both labels with their earlier text. The income is the last
        // value of a line times 100: a last value of 0.0523 gives 5.23, shown as "5.23%".
        if (chartPoints != null && chartPoints.size() != 0) {
            double income = chartPoints.get(0).values.get(chartPoints.get(0).values.size() - 1) * 100;
            income1View.setTextColor(colorHelper.getChangeColor(income));
            income1View.setText(String.format("%.2f", income) + "%");

            // With a single line the second label is hidden and its value reset to "--" in the
            // zero-change color.
            if (chartPoints.size() < 2) {
                label2Container.setVisibility(View.GONE);
                income2View.setTextColor(colorHelper.getChangeColor(0.0));
                income2View.setText("--");
            } else {
                label2Container.setVisibility(View.VISIBLE);

                TextView titleView = (TextView) label2Container.findViewById(R.id.tv_label2_title);

                // The second label's title comes from the line name plus a trailing space; the
                // first label's title is not changed here.
                titleView.setText(chartPoints.get(1).name + " ");
                income = chartPoints.get(1).values.get(chartPoints.get(1).values.size() - 1) * 100;

                income2View.setTextColor(colorHelper.getChangeColor(income));
                income2View.setText(String.format("%.2f", income) + "%");
            }
        }
    }

    /**
     * Handles a tab click: records a tracking event, marks the matching tab selected and bold and
     * the others plain, then reloads growth for that many days.
     */
    void selectPeriod(int period) {
        TrackEvent event = new TrackEvent(1600, 100);
        event.addProperty("symbol", "F" + fundCode);
        event.addProperty("type", fundType);
        EventTracker.getInstance().track(event);

        // Values other than 30, 90, 180 and 360 leave the tabs as they are but still reach
        // loadGrowth.
        switch (period) {
            case 30:
                monthView.setSelected(true);
                monthView.setTypeface(null, Typeface.BOLD);
                threeMonthView.setSelected(false);
                threeMonthView.setTypeface(null, Typeface.NORMAL);
                halfYearView.setSelected(false);
                halfYearView.setTypeface(null, Typeface.NORMAL);
                yearView.setSelected(false);
                yearView.setTypeface(null, Typeface.NORMAL);

                break;
            case 90:
                monthView.setSelected(false);
                monthView.setTypeface(null, Typeface.NORMAL);
                threeMonthView.setSelected(true);
                threeMonthView.setTypeface(null, Typeface.BOLD);
                halfYearView.setSelected(false);
                halfYearView.setTypeface(null, Typeface.NORMAL);
                yearView.setSelected(false);
                yearView.setTypeface(null, Typeface.NORMAL);

                break;
            case 180:
                monthView.setSelected(false);
                monthView.setTypeface(null, Typeface.NORMAL);
                threeMonthView.setSelected(false);
                threeMonthView.setTypeface(null, Typeface.NORMAL);
                halfYearView.setSelected(true);
                halfYearView.setTypeface(null, Typeface.BOLD);
                yearView.setSelected(false);
                yearView.setTypeface(null, Typeface.NORMAL);

                break;
            case 360:
                monthView.setSelected(false);
                monthView.setTypeface(null, Typeface.NORMAL);
                threeMonthView.setSelected(false);
                threeMonthView.setTypeface(null, Typeface.NORMAL);
                halfYearView.setSelected(false);
                halfYearView.setTypeface(null, Typeface.NORMAL);
                yearView.setSelected(true);
                yearView.setTypeface(null, Typeface.BOLD);

                break;
        }

        // Every call refetches; growth results are not kept per period.
        loadGrowth(period);
    }

    /**
     * Inflates the period bar with its tabs, income labels and touch read-out, styles the tabs
     * from theme attributes, and installs the chart's point listener that switches between the
     * period labels and the touch read-out.
     */
    void setupTopBar() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(
                getContext()).inflate(R.layout.fund_chart_top, chartContainer, false);

        // Array order matters: index 3 is the selected-period background and index 5 the tab text
        // color list, both read below.
        chartAttrs = getActivity().getTheme().obtainStyledAttributes(
                new int[]{R.attr.attr_chart_border_color,
                        R.attr.attr_chart_split_color,
                        R.attr.attr_chart_text_color,
                        R.attr.attr_chart_period_selected_bg,
                        R.attr.attr_text_level1_color,
                        R.attr.attr_chart_tab_text_color,});

        monthView = (TextView) layout.findViewById(R.id.month);
        // A theme without the attribute yields 0, which setBackgroundResource takes as no
        // background.
        monthView.setBackgroundResource(chartAttrs.getResourceId(3, 0));
        monthView.setTextColor(getResources().getColorStateList(chartAttrs.getResourceId(5, 0)));

        threeMonthView = (TextView) layout.findViewById(R.id.three_month);
        threeMonthView.setBackgroundResource(chartAttrs.getResourceId(3, 0));
        threeMonthView.setTextColor(getResources().getColorStateList(chartAttrs.getResourceId(5, 0)));

        halfYearView = (TextView) layout.findViewById(R.id.half_year);
        halfYearView.setBackgroundResource(chartAttrs.getResourceId(3, 0));
        halfYearView.setTextColor(getResources().getColorStateList(chartAttrs.getResourceId(5, 0)));

        yearView = (TextView) layout.findViewById(R.id.year);
        yearView.setBackgroundResource(chartAttrs.getResourceId(3, 0));
        yearView.setTextColor(getResources().getColorStateList(chartAttrs.getResourceId(5, 0)));

        //select one month
        monthView.setSelected(true);
        // This initial selection matches the 30-day load started in onViewCreated.
        monthView.setTypeface(null, Typeface.BOLD);

        monthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(30);
            }
        });

        threeMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(90);
            }
        });

        halfYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(180);
            }
        });

        yearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriod(360);
            }
        });

        // These views live in this bar and are written by showIncome, so showGrowth needs
        // setupTopBar to have run.
        income1View = (TextView) layout.findViewById(R.id.tv_label1_income);
        income2View = (TextView) layout.findViewById(R.id.tv_label2_income);

        label2Container = layout.findViewById(R.id.label2_container);
        label1Container = layout.findViewById(R.id.label1_container);

        // Captured as finals so the point listener below can update them.
        final TextView timeView = (TextView) layout.findViewById(R.id.time);
        final TextView navView = (TextView) layout.findViewById(R.id.nav);
        final TextView productView = (TextView) layout.findViewById(R.id.product);
        final TextView hs300View = (TextView) layout.findViewById(R.id.hs300);

        layout.findViewById(R.id.cycle_container);
        final View labelContainer = layout.findViewById(R.id.label_container);
        final View touchContainer = layout.findViewById(R.id.touch_container);

        // Added before chartView, so the chart added later in setupChart is drawn above this bar
        // wherever they overlap.
        chartContainer.addView(layout);

        chartView.pointListener = new FundChartView.PointSelectListener() {
            @Override
            public void onPointSelected(String time, String nav, double product, String hs300time, double hs300, boolean isTouch) {
                // isTouch true fills and shows the read-out for the reported point; false restores
                // the period labels.
                if (isTouch) {
                    timeView.setText(time);
                    navView.setText("净值 " + nav);

                    // A NaN product shows "--" instead of a number.
                    if (Double.isNaN(product)) {
                        productView.setText("涨幅 " + "--");
                    } else {
                        String text;
                        // Only positive values get a "+": 1.234 becomes "+1.23%", -0.5 becomes
                        // "-0.50%" and 0 becomes "0.00%".
                        if (product > 0) {
                            text = String.format("+%.2f", product) + "%";
                        } else {
                            text = String.format("%.2f", product) + "%";
                        }

                        Spannable span = new SpannableString("涨幅 " + text);
                        ForegroundColorSpan span2 = new ForegroundColorSpan(colorHelper.getChangeColor(product));

                        // The color span covers just the number, found by its position in the full
                        // text, so the prefix keeps the default color.
                        span.setSpan(span2, span.toString().indexOf(text), span.toString().indexOf(text) + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        productView.setText(span);
                    }

                    // In touch mode the hs300 line is hidden; the hs300 values passed in are not
                    // displayed.
                    hs300View.setVisibility(View.GONE);

                    labelContainer.setVisibility(View.GONE);
                    touchContainer.setVisibility(View.VISIBLE);
                } else {
                    // Returning to the label view records a tracking event each time.
                    TrackEvent event = new TrackEvent(1600, 101);
                    event.addProperty("symbol", "F" + fundCode);
                    event.addProperty("type", fundType);
                    EventTracker.getInstance().track(event);

                    labelContainer.setVisibility(View.VISIBLE);
                    touchContainer.setVisibility(View.GONE);
                }
            }
        };

        // Recycled once all tab styling has been read; chartAttrs holds no usable values after
        // this.
        chartAttrs.recycle();
    }

    /**
     * Fills the header from a parsed detail: net value, change, change percent, the four period
     * returns, the more-detail and fullscreen actions, and the tags. A null detail does nothing.
     */
    void showFundDetail(final FundDetail fundDetail) {
        if (fundDetail == null) {
            return;
        }

        // Any parse failure below ends the whole update at that point. A malformed period growth
        // field is one example. Views not yet reached keep their previous text, and the tags
        // and click listeners are not set.
        try {
            // The day's growth percent decides the color and sign of all three header numbers;
            // empty text counts as 0, giving the zero-change color and no sign.
            double derivedNav = 0;
            if (!TextUtils.isEmpty(fundDetail.fund_derived.nav_grtd)) {
                derivedNav = Double.valueOf(fundDetail.fund_derived.nav_grtd);
            }

            TextView timeView = (TextView) findView(R.id.time);
            timeView.setText(fundDetail.fund_derived.end_date);

            AutoResizeTextView currentPriceView = (AutoResizeTextView) findView(R.id.stock_current_price);
            currentPriceView.setTextColor(colorHelper.getChangeColor(derivedNav));
            currentPriceView.setText(fundDetail.fund_derived.unit_nav);

            TextView changePrice = (TextView) findView(R.id.change_price);
            changePrice.setTextColor(colorHelper.getChangeColor(derivedNav));
            String str;
            // The sign comes from nav_grtd, not nav_growth: nav_grtd "1.5" with nav_growth
            // "0.0123" shows "+0.0123" and "+1.50%".
            if (derivedNav > 0) {
                str = "+";
            } else {
                str = "";
            }
            String changeText;
            // This parse has its own fallback: a bad nav_growth shows "--" and the update goes on,
            // while other parse failures end the update.
            try {
                changeText = String.format("%s%.4f", str, Double.valueOf(fundDetail.fund_derived.nav_growth));
            } catch (Exception e) {
                changeText = "--";
            }
            changePrice.setText(new SpannableString(changeText));

            TextView changePercentage = (TextView) findView(R.id.change_percentage);
            changePercentage.setTextColor(colorHelper.getChangeColor(derivedNav));
            changePercentage.setText(new SpannableString(String.format("%s%.2f%%", str, derivedNav)));

            TextView monthView = (TextView) findView(R.id.month);
            String text;
            double nav;
            // Each period tab becomes its label plus the return rounded to two decimals, with only
            // the number colored, e.g. "2.345" shows as 2.35%. Empty text leaves the tab's current
            // text.
            if (!TextUtils.isEmpty(fundDetail.fund_derived.nav_grl1m)) {
                nav = Double.valueOf(fundDetail.fund_derived.nav_grl1m);
                text = String.format("%.2f", nav) + "%";
                Spannable span = new SpannableString("近一月 " + text);
                span.setSpan(new ForegroundColorSpan(colorHelper.getChangeColor(nav)),
                        span.toString().indexOf(text),
                        span.toString().indexOf(text) + text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                monthView.setText(span);
            }

            TextView threeMonthView = (TextView) findView(R.id.three_month);
            if (!TextUtils.isEmpty(fundDetail.fund_derived.nav_grl3m)) {
                nav = Double.valueOf(fundDetail.fund_derived.nav_grl3m);
                text = String.format("%.2f", nav) + "%";
                Spannable span = new SpannableString("近三月 " + text);
                span.setSpan(new ForegroundColorSpan(colorHelper.getChangeColor(nav)),
                        span.toString().indexOf(text),
                        span.toString().indexOf(text) + text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                threeMonthView.setText(span);
            }

            TextView halfyearView = (TextView) findView(R.id.half_year);

            if (!TextUtils.isEmpty(fundDetail.fund_derived.nav_grl6m)) {
                nav = Double.valueOf(fundDetail.fund_derived.nav_grl6m);
                text = String.format("%.2f", nav) + "%";
                Spannable span = new SpannableString("近半年 " + text);
                span.setSpan(new ForegroundColorSpan(colorHelper.getChangeColor(nav)),
                        span.toString().indexOf(text),
                        span.toString().indexOf(text) + text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                halfyearView.setText(span);
            }

            // Same as the tabs above for one year; here the view is looked up only when a value
            // exists.
            if (!TextUtils.isEmpty(fundDetail.fund_derived.nav_grl1y)) {
                TextView yearView = (TextView) findView(R.id.year);
                nav = Double.valueOf(fundDetail.fund_derived.nav_grl1y);
                text = String.format("%.2f", nav) + "%";
                Spannable span = new SpannableString("近一年 " + text);
                span.setSpan(new ForegroundColorSpan(colorHelper.getChangeColor(nav)),
                        span.toString().indexOf(text),
                        span.toString().indexOf(text) + text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                yearView.setText(span);
            }

            View moreDetailView = findView(R.id.stock_info_more);
            // The more-detail entry is revealed only once a detail has loaded.
            moreDetailView.setVisibility(View.VISIBLE);
            moreDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackEvent event = new TrackEvent(1600, 102);
                    event.addProperty("symbol", "F" + fundCode);
                    event.addProperty("type", fundType);
                    EventTracker.getInstance().track(event);

                    // The tap is tracked either way, but the rank screen opens only when nav_grtd
                    // is non-empty.
                    if (!TextUtils.isEmpty(fundDetail.fund_derived.nav_grtd)) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), FundRankActivity.class);
                        intent.putExtra("rank_detail_data_key", fundDetail);
                        getActivity().startActivity(intent);
                    }
                }
            });

            // Replaces any earlier listener, so fullscreen uses the detail from the latest
            // successful load.
            chartView.fullscreenListener = new FundChartView.FullscreenListener() {
                @Override
                public void onFullscreenClick() {
                    TrackEvent event = new TrackEvent(1600, 106);
                    event.addProperty("symbol", "F" + fundCode);
                    event.addProperty("type", fundType);
                    EventTracker.getInstance().track(event);

                    // Requires fund_derived and nav_grtd to be non-null; unlike the more-detail
                    // check, an empty nav_grtd passes.
                    if (fundDetail.fund_derived != null && fundDetail.fund_derived.nav_grtd != null) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), FundBigChartActivity.class);
                        intent.putExtra("rank_detail_data_key", fundDetail);
                        getActivity().startActivity(intent);
                    }
                }
            };

            // Tags come last, so they are rebuilt only when every earlier step succeeded.
            showFundTags(fundDetail);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the fund detail; a zero result_code parses data into fundDetail, renders it, then
     * copies net value, change and percent back into stockQuote.
     */
    void loadFundDetail() {
        AlgorithmApi.getInstance();
        AlgorithmApi.getService().fetchFundDetail(fundCode, new ClientCallback<JsonObject>(FundFragment.this) {
            @Override
            public void onResponse(JsonObject jsonObject) {
                try {
                    // Any other result_code, or none, leaves the screen and quote unchanged.
                    if (jsonObject.has("result_code") &&
                            jsonObject.get("result_code").getAsInt() == 0) {
                        fundDetail = GsonHolder.getGson().fromJson(
                                jsonObject.get("data").getAsJsonObject(), FundDetail.class);

                        showFundDetail(fundDetail);

                        // Runs after showFundDetail, so a parse failure here leaves the screen
                        // updated while the quote is only partly updated; percent falls back to 0
                        // when nav_grtd is empty.
                        stockQuote.change = Double.valueOf(fundDetail.fund_derived.nav_growth);
                        stockQuote.current = Double.valueOf(fundDetail.fund_derived.unit_nav);
                        stockQuote.percent = TextUtils.isEmpty(fundDetail.fund_derived.nav_grtd)
                                ? 0f : Float.valueOf(fundDetail.fund_derived.nav_grtd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(SNBFClientException e) {
                // Errors are only logged here, while the follower requests show a toast.
                Logger.debug(fundType, e.getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches growth over the given number of days and passes a zero-result_code response to
     * showGrowth; other codes change nothing and errors are only logged.
     */
    private void loadGrowth(int days) {
        getStockApi().fetchFundGrowth(fundCode, days, new ClientCallback<JsonObject>(FundFragment.this) {
            @Override
            public void onResponse(JsonObject jsonObject) {
                if (jsonObject.has("result_code") &&
                        jsonObject.get("result_code").getAsInt() == 0) {
                    Growth growth = GsonHolder.getGson().fromJson(jsonObject.get("data").getAsJsonObject(), Growth.class);
                    showGrowth(growth);
                }
            }

            @Override
            public void onError(SNBFClientException e) {
                Logger.debug(fundType, e.getLocalizedMessage());
            }
        });
    }

    /**
     * Swaps the quote and reloads the detail; fundCode is not recomputed, so the request still
     * uses the code set in onCreate, and the new quote receives the parsed values.
     */
    public void setQuote(StockQuote quote) {
        stockQuote = quote;
        loadFundDetail();
    }

    /**
     * Turns the growth response into at most three chart lines, fills them row by row, sets the
     * date range and refreshes the chart. No rows or no line definitions clear the chart instead.
     */
    public void showGrowth(Growth growth) {
        if (growth == null || growth.fundNavGrowth == null || growth.fundNavGrowth.length == 0 ||
                growth.growthLines == null || growth.growthLines.length == 0) {
            chartAdapter.setData((List<ChartPoint>) null);
            Logger.debug(fundType, "has not data");
            chartView.refresh();
        } else {
            // Line definitions beyond three are dropped; five definitions give length 3.
            int length = growth.growthLines.length > 3 ? 3 : growth.growthLines.length;

            int size = growth.fundNavGrowth.length;
            ChartPoint[] points = new ChartPoint[length];

            for (int i = 0; i < length; i++) {
                points[i] = new ChartPoint();

                // The first line uses the main line color and the rest the average color; every
                // width is 2.
                if (i == 0) {
                    points[i].color = getContext().getResources().getColor(R.color.chart_line_color);
                } else {
                    points[i].color = getContext().getResources().getColor(R.color.chart_average_color);
                }

                if (i == 0) {
                    points[i].lineWidth = 2;
                } else {
                    points[i].lineWidth = 2;
                }

                // Lists are sized to the row count, one value per row for each line.
                points[i].values = new ArrayList<>(size);
                points[i].name = growth.growthLines[i].lineName;
            }

            // Each row is a JSON object; each line reads its own key from it, while date, nav and
            // percentage come from the same row for every line.
            for (int i = 0; i < size; i++) {
                JsonObject jsonObject = growth.fundNavGrowth[i];

                for (int j = 0; j < length; j++) {
                    JsonElement value = jsonObject.get(growth.growthLines[j].lineKey);
                    JsonElement date = jsonObject.get("date");
                    JsonElement nav = jsonObject.get("nav");
                    JsonElement percentage = jsonObject.get("percentage");

                    // A missing or non-numeric value becomes 0, so each line keeps exactly one
                    // value per row and the lines stay aligned.
                    if (value != null) {
                        try {
                            double amount = value.getAsDouble();
                            points[j].values.add(amount);
                        } catch (Exception e) {
                            points[j].values.add((double) 0);
                        }
                    } else {
                        points[j].values.add((double) 0);
                    }

                    // Dates, navs and percentages are skipped when absent or unreadable, so these
                    // lists can end up shorter than values.
                    if (date != null) {
                        try {
                            String name = date.getAsString();
                            points[j].dates.add(name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (nav != null) {
                        try {
                            String text = nav.getAsString();
                            points[j].navs.add(text);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (percentage != null) {
                        try {
                            double value1 = percentage.getAsDouble();
                            // Percentages arrive in percent and are stored as fractions: 3.5 is
                            // stored as 0.035.
                            points[j].percentages.add(value1 / 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            ArrayList<ChartPoint> list = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                list.add(points[i]);
            }

            // The adapter copies the line references into its own list, then showIncome reads the
            // last value of each line.
            chartAdapter.setData(list);
            showIncome(list);

            // The range labels are the first and last row dates; if either is missing both labels
            // become empty.
            try {
                chartAdapter.setDateRange(growth.fundNavGrowth[0].get("date").getAsString(),
                        growth.fundNavGrowth[size - 1].get("date").getAsString());
            } catch (Exception e) {
                e.printStackTrace();
                chartAdapter.setDateRange("", "");
            }

            chartView.refresh();
        }

    }

    /**
     * Chart data source: holds the current lines and two end date labels, pads the value range at
     * both ends, and formats values as percents colored by sign.
     */
    public static class ChartAdapter extends AbstractChart {
        /**
         * Lines the chart draws; setData changes the contents in place, so this reference stays
         * the same.
         */
        public List<ChartPoint> dataList = new ArrayList<>();
        public List<String> dateLabels = new ArrayList<>();

        ChartScaler colorHelper = ChartScaler.getInstance();
        Context context;

        public ChartAdapter(Context context) {
            this.context = context;
        }

        /**
         * Clears first, so a null argument leaves the chart with no lines.
         */
        public void setData(List<ChartPoint> dataList) {
            this.dataList.clear();
            if (dataList != null) {
                this.dataList.addAll(dataList);
            }
        }

        /**
         * Holds exactly two labels after each call, start then end.
         */
        public void setDateRange(String start, String end) {
            this.dateLabels.clear();
            this.dateLabels.add(start);
            this.dateLabels.add(end);
        }

        @Override
        public List<ChartPoint> getLines() {
            return dataList;
        }

        /**
         * With a base max of 0.10 and min of -0.08 the range is 0.18, so the padded max is 0.10 +
         * 0.01 = 0.11.
         */
        @Override
        public double getMaxValue() {
            // widen the range by 1/18 above
            return super.getMaxValue() + (super.getMaxValue() - super.getMinValue()) / 18;
        }

        /**
         * The same example gives a padded min of -0.08 - 0.01 = -0.09.
         */
        @Override
        public double getMinValue() {
            // widen the range by 1/18 below
            return super.getMinValue() + (super.getMinValue() - super.getMaxValue()) / 18;
        }

        @Override
        public int getRowCount() {
            return 6;
        }

        /**
         * Timestamps are shown exactly as received.
         */
        @Override
        public String formatTime(String timeStamp) {
            String text = timeStamp;

            return text;
        }

        /**
         * Values are fractions, so 0.0523 shows as "5.23%".
         */
        @Override
        public String formatValue(double d) {
            return String.format("%.2f", 100 * d) + "%";
        }

        @Override
        public int getValueColor(double value) {
            return colorHelper.getChangeColor(value);
        }

        /**
         * Every label gets the same chart text color; the argument is not used.
         */
        @Override
        public int getLabelColor(String s) {
            return context.getResources().getColor(R.color.chart_text_color);
        }

        @Override
        public List<String> getDateLabels() {
            return dateLabels;
        }

        @Override
        public int getLabelTextSize() {
            return 8;
        }
    }
}
