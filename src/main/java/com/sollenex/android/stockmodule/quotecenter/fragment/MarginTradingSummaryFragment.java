/*
 * Shows the latest margin-trading summary figures and three switchable trend charts, either for a
 * category and industry code or, when the category is empty, from a default request. After the
 * view is created, readArguments and initViews build the text views and three chart fragments with
 * only the first shown, and loadSummary then sends one request. A response with a non-empty item
 * list is stored in summaryBean, its last item fills the text views, and the whole bean goes to
 * every chart fragment. Empty or null responses change nothing, and errors are reported through
 * ErrorNotifier. Tab changes only toggle which chart fragment is visible.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import com.sollenex.android.stockmodule.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.IndicatorTabLayout;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.FundMarginTradingBean;
import com.sollenex.android.stockmodule.util.TabIndicatorStyler;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

import java.util.Date;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * 融资融券Summary Fragment
 **/
public class MarginTradingSummaryFragment extends ThemedFragment {

	/**
	 * Both are set only from the arguments; an empty or null category selects the default request,
	 * which ignores indCode.
	 */
	private String indCode;
    private String category;
    /**
     * Null until the first usable response; the chart fragments are created with this null value
     * and receive data later through setBean.
     */
    private FundMarginTradingBean summaryBean;

    private TextView timeView;
    private TextView balanceAmountView;// 融资余额
    private TextView balanceRatioView;
    private TextView buyAmountView;// 融资买入额
    private TextView buyRatioView;
    private TextView netBalanceView;// 融资净买入额
    private TextView netRatioView;

    /**
     * Picks the text color for each percentage from its value, with getEqualCode used when the
     * value is missing.
     */
    private PrivilegeConfig colorResolver;

    private IndicatorTabLayout tabLayout = null;
    // 图表
    private MarginTradingChartFragment[] chartFragments;
    
    /**
     * Both strings go into the arguments, so readArguments gets them back after recreation.
     */
    public static MarginTradingSummaryFragment newInstance(String category, String indCode) {
        MarginTradingSummaryFragment fragment = new MarginTradingSummaryFragment();

        Bundle bundle = new Bundle();
        bundle.putString("extra_category", category);
        bundle.putString("extra_ind_code", indCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = themedInflater.inflate(R.layout.fragment_margin_trading_summary, container, false);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        readArguments();
        initViews(view);

        // Runs after initViews, because the response handlers write to the text views and chart
        // fragments that initViews creates.
        loadSummary();
    }

    private void readArguments() {
        if (getArguments() != null) {
            indCode = getArguments().getString("extra_ind_code");
            category = getArguments().getString("extra_category");
        }
    }

    private void loadSummaryByCategory() {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", category);
        params.put("ind_code", indCode);
        // All request values are strings, so the size is converted; indCode is sent as read, even
        // when null.
        params.put("size", String.valueOf(120));

        //设置监听
        ResponseListener<FundMarginTradingBean> listener =
                new ResponseListener<FundMarginTradingBean>() {

                    @Override
                    public void onResponse(FundMarginTradingBean data) {
                        if (data != null) {
                            // A response without items is ignored, so the screen keeps whatever it
                            // showed before rather than being cleared.
                            if (data.marginTradingItemList != null && data.marginTradingItemList.size() > 0) {
                                summaryBean = data;
                                bindSummary(data);
                                updateChartFragments();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException ex) {
                        // Errors leave the current figures unchanged; only a message is shown.
                        ex.printStackTrace();
                        ErrorNotifier.showError(ex);

                    }
                };
        //执行请求
        StockModuleManager.getInstance().getBasicApi().getForumMarginSummary(params, listener);

    }


    private void initViews(View view) {

        timeView = view.findViewById(R.id.tv_time);
        balanceAmountView = view.findViewById(R.id.margin_trading_amt_balance_number);
        balanceRatioView = view.findViewById(R.id.margin_trading_amt_balance_ration_value);
        buyAmountView = view.findViewById(R.id.margin_trading_buy_amt_number);
        buyRatioView = view.findViewById(R.id.margin_trading_buy_amt_ration_value);
        netBalanceView= view.findViewById(R.id.margin_trading_net_balance_number);
        netRatioView= view.findViewById(R.id.margin_trading_net_balance_ration_value);

        // 默认显示第一个图表
        tabLayout = view.findViewById(R.id.indicatorTabLayout);
        TabIndicatorStyler.styleTabLayout(tabLayout);
        // The array index equals both the tab position and the tabType given to each chart, so
        // position 1 shows the chart drawn with line type 3.
        chartFragments = new MarginTradingChartFragment[3];
        chartFragments[0] = MarginTradingChartFragment.newInstance(0, summaryBean);
        chartFragments[1] = MarginTradingChartFragment.newInstance(1, summaryBean);
        chartFragments[2] = MarginTradingChartFragment.newInstance(2, summaryBean);
        colorResolver = PrivilegeConfig.getInstance();

        // After recreation the child manager already holds restored chart fragments; removing them
        // first leaves only the three new instances in the container, so duplicate charts cannot
        // stack up.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof MarginTradingChartFragment) {
                getChildFragmentManager().beginTransaction().remove(restored).commitAllowingStateLoss();
            }
        }
        for (MarginTradingChartFragment f : chartFragments) {
            // Each chart is added hidden and then the first is shown, so exactly one chart is
            // visible at the start; commitAllowingStateLoss lets these commits run even after the
            // state was saved.
            getChildFragmentManager().beginTransaction().add(R.id.line_chart_container, f).hide(f).commitAllowingStateLoss();
        }
        getChildFragmentManager().beginTransaction().show(chartFragments[0]).commitAllowingStateLoss();

        tabLayout.setOnTabChangeListener(new IndicatorTabLayout.OnTabChangeListener() {

            @Override
            public void onTabSelected(String tabName, int position) {
                // Hides all three and then shows the selected one; position must be 0 to 2, or the
                // array access throws.
                for (MarginTradingChartFragment f : chartFragments) {
                    getChildFragmentManager().beginTransaction().hide(f).commitAllowingStateLoss();
                }
                getChildFragmentManager().beginTransaction().show(chartFragments[position]).commitAllowingStateLoss();
            }

        });
    }

    private void loadSummaryDefault() {
        // Uses the fixed argument 1 and handles results the same way as the category path.
        StockModuleManager.getInstance().getBasicApi().getMarginSummary(1, new ResponseListener<FundMarginTradingBean>() {
            @Override
            public void onResponse(FundMarginTradingBean data) {
                if (data != null) {
                    if (data.marginTradingItemList != null && data.marginTradingItemList.size() > 0) {
                        summaryBean = data;
                        bindSummary(data);
                        updateChartFragments();
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                ex.printStackTrace();
                ErrorNotifier.showError(ex);
            }
        });
    }

    private void updateChartFragments() {
        for (MarginTradingChartFragment f : chartFragments) {
            // Each fragment redraws at once through setBean, so their views must exist by the time
            // a response arrives.
            f.setBean(summaryBean);
        }
    }

    private void bindSummary(FundMarginTradingBean data) {
    
        // The last entry of the list supplies the date and every figure; onResponse has already
        // checked that the list is non-empty, so the index is at least 0.
        FundMarginTradingBean.FundMarginTradingItem dataItem = data.marginTradingItemList.get(data.marginTradingItemList.size() - 1);

        // Date treats td_date as milliseconds since the epoch, and it is formatted as
        // year-month-day; a null date leaves the time view blank.
        timeView.setText(dataItem.td_date == null ? "" :
                ResourceUtil.getFormattedString(R.string.margin_trading_update_time,
                        new Object[]{DateUtil.formatDate(new Date(dataItem.td_date), "yyyy-MM-dd")}));
        // Each amount shows "--" when missing; each percentage shows "--" in the equal color when
        // missing, and otherwise is formatted by formatSignedPercentNullable with precision 2 and
        // colored by resolveCode.
        balanceAmountView.setText(dataItem.margin_trading_amt_balance == null ? "--" : TextFormatter.formatLargeNumber(dataItem.margin_trading_amt_balance));
        balanceRatioView.setText(dataItem.margin_trading_amt_balance_percent == null ? "--" : TextFormatter.formatSignedPercentNullable(dataItem.margin_trading_amt_balance_percent, 2));
        balanceRatioView.setTextColor(dataItem.margin_trading_amt_balance_percent == null ? colorResolver.getEqualCode() : colorResolver.resolveCode(dataItem.margin_trading_amt_balance_percent));

        buyAmountView.setText(dataItem.margin_trading_buy_amt == null ? "--" : TextFormatter.formatLargeNumber(dataItem.margin_trading_buy_amt));
        buyRatioView.setText(dataItem.margin_trading_buy_amt_percent == null? "--": TextFormatter.formatSignedPercentNullable(dataItem.margin_trading_buy_amt_percent,2));
        buyRatioView.setTextColor(dataItem.margin_trading_buy_amt_percent == null ? colorResolver.getEqualCode() : colorResolver.resolveCode(dataItem.margin_trading_buy_amt_percent));

        String netBuy = dataItem.margin_trading_net_buy_amt != null ? TextFormatter.formatLargeNumber(dataItem.margin_trading_net_buy_amt) : "--";
        netBalanceView.setText(netBuy);

        netRatioView.setText(dataItem.margin_trading_net_buy_amt_percent == null ? "--" :
                TextFormatter.formatSignedPercentNullable(dataItem.margin_trading_net_buy_amt_percent,2));
        netRatioView.setTextColor(dataItem.margin_trading_net_buy_amt_percent == null ? colorResolver.getEqualCode() : colorResolver.resolveCode(dataItem.margin_trading_net_buy_amt_percent));
    }
	
	/**
	 * Public entry point for reloading; it does nothing once the fragment is detached, and the
	 * category decides which endpoint is called.
	 */
	public void loadSummary() {
	    if (!isAdded()) {
	        return;
        }
		if (!TextUtils.isEmpty(category)) {
			loadSummaryByCategory();
		} else {
			loadSummaryDefault();
		}


	}
}
