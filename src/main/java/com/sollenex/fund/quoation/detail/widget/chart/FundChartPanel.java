/*
 * Drives the full fund-detail chart section. Each load method issues one request through the
 * shared HTTP manager and hands the result to the inherited callback, while each render method
 * rebuilds a LinearLayout from scratch. Growth and estimated-NAV results go only to the callback,
 * and holding results loop back into renderHoldings on the same container. History pages are drawn
 * by renderHistory from whatever page the caller supplies. Every callback use is null-checked, so
 * a panel without a callback still requests and renders but notifies nobody, and its taps only log
 * events.
 */
package com.sollenex.fund.quoation.detail.widget.chart;

import com.sollenex.fund.quoation.R;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.ComputeNav;
import com.sollenex.fund.commonlib.model.NavHistoryItem;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.fund.FundHoldingInfo;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.BaseAxis;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.ScaledPercentFormatter;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.quoation.detail.widget.PercentChartAdapter;

import java.util.List;

/**
 * 基金详情页面板，实现{@link SectionBase}的：
 * <ul>
 * <li>加载收益曲线
 * <li>加载净值估算
 * <li>加载持仓明细
 * <li>加载历史净值
 * </ul>
 */
public class FundChartPanel extends SectionBase {

    public FundChartPanel() {
    }

    /**
     * Both factories build a new instance on each call: scaled-percent formatting for the chart
     * and a percent adapter for the axis.
     */
    @Override
    public BaseAxis createChartModel() {
        return new ScaledPercentFormatter();
    }

    @Override
    public BaseAxis createAxisModel() {
        return new PercentChartAdapter();
    }

    @Override
    public void clearLabels(TextView tvLabel1, TextView tvLabel2) {
        tvLabel1.setText("收益曲线");
        tvLabel2.setText("净值估算");
    }

    @Override
    public void loadGrowth(String fundCode, final String type, final boolean setTitle) {
        HttpSubscriber<Growth> subscriber = new HttpSubscriber<Growth>() {
            @Override
            public void onNext(Growth growth) {
                handleGrowth(growth);
            }

            // The result is reported as the primary growth only when setTitle is set and the
            // requested type matches the inherited title ignoring case, e.g. title "abc" and type
            // "ABC". Every successful result, primary or not, is then also passed to
            // onGrowthLoaded.
            public void handleGrowth(Growth growth) {
                if (setTitle && title.equalsIgnoreCase(type)) {
                    if (callback != null) {
                        callback.onPrimaryGrowthLoaded(growth);
                    }
                }
                if (callback != null) {
                    callback.onGrowthLoaded(type, growth);
                }
            }
        };
        FundHttpManager.getInstance().getTradeApi2().getGrowth(fundCode, type, subscriber);
    }

    @Override
    public void renderGrowth(LinearLayout container, String fundCode, String content) {
        HttpSubscriber<ComputeNav> subscriber = new HttpSubscriber<ComputeNav>() {
            @Override
            public void onNext(ComputeNav t) {
                handleNav(t);
            }

            // A response-level error still delivers an empty ComputeNav, so the callback can
            // replace stale estimate values. Other failure paths are left to the base subscriber.
            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                if (callback != null) {
                    callback.onDataUpdated(new ComputeNav());
                }
            }


            public void handleNav(ComputeNav t) {
                if (callback != null) {
                    callback.onDataUpdated(t);
                }
            }
        };
        FundHttpManager.getInstance().getTradeApi2().getComputeNav(fundCode, subscriber);
    }

    /**
     * This method only fetches, and the rows are built in the success handler, so a failed request
     * leaves the container showing whatever it showed before.
     */
    @Override
    public void renderMessage(LinearLayout container, final String fundCode) {
        HttpSubscriber<FundHoldingInfo> subscriber = new HttpSubscriber<FundHoldingInfo>() {
            @Override
            public void onNext(FundHoldingInfo data) {
                handleHoldings(data);
            }

            public void handleHoldings(FundHoldingInfo data) {
                renderHoldings(container, data);
            }
        };
        FundHttpManager.getInstance().getTradeApi2().getFundHoldingInfo(fundCode, subscriber);
    }

    @Override
    public void renderHoldings(LinearLayout container, @Nullable FundHoldingInfo fundHoldingInfo) {
        // Clearing first makes repeated calls replace the rows instead of stacking them. The first
        // row added is the header built by the one-argument createEmptyView.
        container.removeAllViews();
        container.addView(createEmptyView(container));
        if (fundHoldingInfo != null) {
            List<FundHoldingInfo.StockData> stock_list = fundHoldingInfo.stock_list;
            if (stock_list != null && stock_list.size() > 0) {
                for (FundHoldingInfo.StockData stock : stock_list) {
                    View child = createHoldingItem(stock.name, stock.code, stock.currentPrice, stock.changePercentage, stock.percent, stock.xqUrl, container);
                    container.addView(child);
                    // The header counts as a child, so this check stops after the fifth stock:
                    // header plus five rows gives 6 > 5. At most five holdings are shown, however
                    // long the list is.
                    if (container.getChildCount() > 5) {
                        break;
                    }
                }
            } else {
                // An empty or null stock list falls back to the same placeholder row as a null
                // info.
                View child = createEmptyView(container, "暂无数据");
                container.addView(child);
            }
        } else {
            View child = createEmptyView(container, "暂无数据");
            container.addView(child);
        }
        // The footer link is added in every case, after the rows or the placeholder, so it is
        // always the last child.
        View child = createBottomTextView("查看基金持仓明细", container);
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The event is logged on every tap. Without a callback the symbol pair is null and
                // no page opens.
                EventUtils.trackEventWithProperties(10700, 26,
                        callback != null
                                ? new Pair<String, String>("symbol", callback.getFdCode())
                                : null);

                if (callback != null) {
                    // The bundle carries the fund code and name from the callback under the keys
                    // the opened page receives, together with the fixed page id.
                    Bundle bundle = new Bundle();
                    bundle.putString("key_fd_code", callback.getFdCode());
                    bundle.putString("key_name", callback.getFdName());
                    bundle.putInt("key_page_id", 2);
                    RouteManager.getInstance().openPage(callback.getController(), 23, bundle);
                }
            }
        });
        container.addView(child);
    }

    @Override
    public void renderHistory(LinearLayout container, @Nullable OptionalPage<NavHistoryItem> page) {
        // Unlike holdings, history has no row cap. The label header is added right after clearing.
        container.removeAllViews();
        container.addView(createRankItemView("日期", "日涨幅", "净值", container));
        // A null page, an absent item list and an empty list all show the placeholder.
        if (page != null && page.items.orNull() != null && page.items.orNull().size() > 0) {
            for (NavHistoryItem item : page.items.orNull()) {
                // Date, percentage and nav may each be absent, and orNull then passes null through
                // to createRankItemWithFont.
                container.addView(createRankItemWithFont(item.date.orNull(), item.percentage.orNull(), item.nav.orNull(), container));
            }
        } else {
            View child = createEmptyView(container, "暂无数据");
            container.addView(child);
        }
        View child = createBottomTextView("查看历史净值", container);
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventUtils.trackEventWithProperties(10700, 24,
                        callback != null
                                ? new Pair<String, String>("symbol", callback.getFdCode())
                                : null);
                // Opening the full history is delegated to the callback rather than routed from
                // here.
                if (callback != null) {
                    callback.openHistory();
                }
            }
        });
        container.addView(child);
    }

    /**
     * Builds the header row of the holdings list from the holding-item layout without attaching
     * it. Its texts come from the layout itself, the code line is hidden, and all four text
     * columns take the secondary text colour, which sets it apart from the stock rows.
     */
    View createEmptyView(ViewGroup container) {
        View view = ViewInflater.inflate(R.layout.fund_detail_chart_holding_item, container, false);
        ((TextView) view.findViewById(R.id.name)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        view.findViewById(R.id.code).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.two)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        ((TextView) view.findViewById(R.id.three)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        ((TextView) view.findViewById(R.id.four)).setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        return view;
    }

    /**
     * Fills one holding row, showing a dash instead of a number for any NaN column. The price
     * column is coloured by the change rate, not by the price.
     */
    View createHoldingItem(String name, String code, double current, double rate, double rationg, String xqUrl, ViewGroup container) {
        View view = ViewInflater.inflate(R.layout.fund_detail_chart_holding_item, container, false);
        ((TextView) view.findViewById(R.id.name)).setText(name);
        ((TextView) view.findViewById(R.id.code)).setText(code);
        ((TextView) view.findViewById(R.id.two)).setTextColor(RateFormatUtils.getRateColor(rate));
        ((TextView) view.findViewById(R.id.two)).setTypeface(FontUtils.getMediumTypeface(container.getContext().getApplicationContext()));

        if (Double.isNaN(current)) {
            ((TextView) view.findViewById(R.id.two)).setText("--");
        } else {
            ((TextView) view.findViewById(R.id.two)).setText(String.format("%.2f", current));
        }

        if (Double.isNaN(rate)) {
            ((TextView) view.findViewById(R.id.three)).setTextColor(RateFormatUtils.getRateColor(rate));
            ((TextView) view.findViewById(R.id.three)).setText("--");
        } else {
            // The rate is passed as Java's default double text, e.g. 1.5 becomes "1.5", and
            // bindIncreaseText handles its display from there.
            bindIncreaseText(((TextView) view.findViewById(R.id.three)), rate + "");
            ((TextView) view.findViewById(R.id.three)).setTypeface(FontUtils.getMediumTypeface(container.getContext().getApplicationContext()));
        }

        // The holding weight keeps two decimals and gains a percent sign, e.g. 12.3 becomes
        // "12.30%", while NaN shows "--%".
        if (Double.isNaN(rationg)) {
            ((TextView) view.findViewById(R.id.four)).setText("--%");
        } else {
            ((TextView) view.findViewById(R.id.four)).setText(String.format("%.2f", rationg) + "%");
            ((TextView) view.findViewById(R.id.four)).setTypeface(FontUtils.getMediumTypeface(container.getContext().getApplicationContext()));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventUtils.trackEventWithProperties(10700, 25,
                        callback != null
                                ? new Pair<String, String>("symbol", callback.getFdCode())
                                : null);

                // Routing needs the callback's controller, so a row tapped without a callback only
                // logs the event. A row with an empty quote URL shows a toast instead of opening a
                // page.
                if (callback != null) {
                    if (FundStringUtil.isEmpty(xqUrl)) {
                        Toast.makeText(v.getContext(), "暂无该股票行情信息", Toast.LENGTH_SHORT).show();
                    } else {
                        RouteManager.getInstance().openUrlSimple(callback.getController(), xqUrl);
                    }
                }
            }
        });
        return view;
    }

}
