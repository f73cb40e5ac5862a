/*
 * Shows the user's watchlist funds as a vertical list of line charts of net value growth. The
 * period is picked from a bottom tab bar of one, three or six months or one year. Each row bind
 * looks up that period's per-position cache and either draws the cached response or requests it;
 * the reply is cached and then drawn only if the recycled holder still carries the same fund code
 * tag. Tab clicks change the shared period field and rebind every row. Opening a fund or plan sets
 * a flag, so the next time the page turns visible the watchlist is reloaded and, once the reply
 * arrives, the caches are cleared and the list is rebound.
 */
package com.sollenex.fund.quoation.selfselect;

import com.sollenex.fund.djbasiclib.net.parser.PagedGroupParser;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.logging.core.Logger;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.SelectPicRsp;
import com.sollenex.fund.commonlib.model.SelfSelectFundItem;
import com.sollenex.fund.commonlib.model.analyse.AnalyseTotalLineSeries;
import com.sollenex.fund.commonlib.ui.widget.RecyclerViewWithEmpty;
import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;
import com.sollenex.fund.commonlib.ui.widget.chart.UntouchableLineChartView;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.BaseAxis;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.quoation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered under the route path with page id 129, the same value getPageID returns.
 */
@DJRouteNode(desc = "自选基金-基金走势图页面", path = "/select/chart", pageId = 129)
public class SelectFundChartPage extends FunctionPage {

    View contentView;
    RecyclerViewWithEmpty recyclerView;
    View emptyView;
    FundChartAdapter adapter;
    LinearLayout bottomTabBar;

    TextView oneMonthTab;
    TextView threeMonthTab;
    TextView sixMonthTab;
    TextView oneYearTab;

    /**
     * Funds shown, one row per item. Read from the "key_data" parcelable of the opening bundle and
     * replaced whenever the watchlist is reloaded; null means zero rows.
     */
    private PagedGroup<SelfSelectFundItem> fundItems;

    /**
     * Position codes handed to setTabState to pick a tab's background shape: 0 left-rounded, 1
     * center, 2 right-rounded.
     */
    final int indexOneMonth = 0;
    final int indexThreeMonth = 1;
    final int indexSixMonth = 2;

    /**
     * Divisor from screen width to chart height; on a 1080 px wide screen 1080 / 3.2051282 is
     * about 336.96, cast to 336 px.
     */
    final float chartHeightRatio = 3.2051282f;
    /**
     * Set when the user leaves for a fund or plan detail page; visible() consumes it to reload the
     * watchlist once on return.
     */
    private boolean pendingRefresh;


    public SelectFundChartPage(WindowController wc, Bundle data) {
        super(wc, data);
        initView(data);
    }

    private void initView(Bundle data) {
        // Inflated without a parent; the page hands it over through getView.
        this.contentView = ViewInflater.inflate(R.layout.self_select_fund_pic_page, null);
        this.recyclerView = (RecyclerViewWithEmpty) contentView.findViewById(R.id.rv_fund_pics);
        bottomTabBar = (LinearLayout) contentView.findViewById(R.id.ll_bottom_tabbar_container);
        oneMonthTab = (TextView) contentView.findViewById(R.id.one_month_chart);
        threeMonthTab = (TextView) contentView.findViewById(R.id.three_month_chart);
        sixMonthTab = (TextView) contentView.findViewById(R.id.six_month_chart);
        oneYearTab = (TextView) contentView.findViewById(R.id.one_year_chart);
        oneMonthTab.setOnClickListener(tabClickListener);
        threeMonthTab.setOnClickListener(tabClickListener);
        sixMonthTab.setOnClickListener(tabClickListener);
        oneYearTab.setOnClickListener(tabClickListener);


        // A null bundle leaves fundItems null, so the adapter reports zero rows and the empty view
        // shows.
        if (data != null)
            fundItems = data.getParcelable("key_data");

        LinearLayoutManager llm = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        emptyView = contentView.findViewById(R.id.empty_view);
        ((TextView) emptyView.findViewById(R.id.content_text)).setText(ResourceUtil.getString(R.string.no_select_fund_msg));
        ((SimpleDraweeView) emptyView.findViewById(R.id.top_image)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.image_empty_nomessage));
        // The empty view shows when the adapter has no rows, and the listener below then hides the
        // period tabs since there is nothing to switch.
        recyclerView.setEmptyView(emptyView);
        recyclerView.setOnEmptyChangeListener(emptyChangeListener);

        adapter = new FundChartAdapter();
        // Row clicks go through the adapter's shared itemClick handler to this page-level
        // listener.
        adapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Keeps the period tab bar visible only while at least one chart row exists.
     */
    private RecyclerViewWithEmpty.OnEmptyChangeListener emptyChangeListener = new RecyclerViewWithEmpty.OnEmptyChangeListener() {
        @Override
        public void onEmptyChanged(boolean empty) {
            if (empty) {
                bottomTabBar.setVisibility(View.GONE);
            } else {
                bottomTabBar.setVisibility(View.VISIBLE);
            }
        }
    };


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // Title bar with a centered title and a back item that returns to the previous window.
        TitleBar.TitleBarItem titleItem = TitleBar.createTitleItem(ResourceUtil.getString(R.string.pics_compare_title));

        TitleBar.TitleBarItem backItem = TitleBar.createBackItem();
        backItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindowController.showPrevious();
            }
        };

        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig();
        config.centerItems.add(titleItem);
        config.leftItems.add(backItem);

        return config;
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public int getPageID() {
        return 129;
    }

    /**
     * Each tab reports a click event and stores its period string. It then rebinds all rows, so
     * bindItem reads the matching cache or fetches, and finally restyles the tabs through
     * selectPeriod.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.one_month_chart) {
                EventManager.getInstance().report(new DJEvent(10301, 5));
                period = "30";
                // notifyDataSetChanged rebinds every visible row with the new period; rows without
                // a cache entry for it start a request.
                adapter.notifyDataSetChanged();
            } else if (vid == R.id.three_month_chart) {
                EventManager.getInstance().report(new DJEvent(10301, 4));
                period = "90";
                adapter.notifyDataSetChanged();
                selectPeriod(period);
            } else if (vid == R.id.six_month_chart) {
                EventManager.getInstance().report(new DJEvent(10301, 3));
                period = "180";
                adapter.notifyDataSetChanged();
            } else if (vid == R.id.one_year_chart) {
                EventManager.getInstance().report(new DJEvent(10301, 2));
                period = "360";
                adapter.notifyDataSetChanged();
            }
            // Runs for every click, so a view matching no branch just restyles the tabs for the
            // unchanged period.
            selectPeriod(period);
        }
    };

    /**
     * Chart responses per period, keyed by adapter position rather than fund code, so they hold
     * only while fundItems keeps its order; bindFundList clears all four after a reload.
     */
    SparseArray<SelectPicRsp> oneMonthCache = new SparseArray<SelectPicRsp>(4);
    SparseArray<SelectPicRsp> threeMonthCache = new SparseArray<SelectPicRsp>(4);
    SparseArray<SelectPicRsp> sixMonthCache = new SparseArray<SelectPicRsp>(4);
    SparseArray<SelectPicRsp> oneYearCache = new SparseArray<SelectPicRsp>(4);

    /**
     * Current period in days, as sent to loadGrowth. It is also the switch key in bindItem,
     * cacheChart and selectPeriod, so only "30", "90", "180" and "360" have any effect.
     */
    String period = "30";

    /**
     * The type comes from the row's exchange field. "f" opens the fund page with the code after
     * stripping fund flags. "dj" first resolves a plan product id asynchronously and opens the
     * plan page only when one is found, else shows a short toast. Other types do nothing, and
     * pendingRefresh is set only when a page is opened.
     */
    private FundItemClickListener itemClickListener = new FundItemClickListener() {
        @Override
        public void onItemClick(String fdCode, String type) {
            if ("f".equalsIgnoreCase(type)) {
                pendingRefresh = true;
                FundRouter.routeWithSource(mWindowController, "fund", ProductTypeManager.stripFundFlags(fdCode), "dj_android_zx");
            } else if ("dj".equalsIgnoreCase(type)) {
                ProductTypeManager.queryPlanName(fdCode, new ProductTypeManager.ProductTypeCallback() {
                    @Override
                    public void onResult(String productId) {
                        if (!TextUtils.isEmpty(productId)) {
                            FundRouter.routeWithSource(mWindowController, "plan", productId, "dj_android_zx");
                            pendingRefresh = true;
                        } else {
                            Toast.makeText(getHostActivity(), "策略产品暂未上架", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    };

    /**
     * Holds one row's views. loadingLayout hosts the progress bar and the no-data text and covers
     * the chart until data is drawn.
     */
    public class ChartViewHolder extends RecyclerView.ViewHolder {
        UntouchableLineChartView chartView;
        TextView timeText;
        TextView rateText;
        TextView titleText;
        TextView codeText;

        FrameLayout loadingLayout;
        ProgressBar progressBar;
        TextView noDataText;

        public ChartViewHolder(View itemView) {
            super(itemView);
            chartView = (UntouchableLineChartView) itemView.findViewById(R.id.chart_view);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            rateText = (TextView) itemView.findViewById(R.id.tv_rate);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            codeText = (TextView) itemView.findViewById(R.id.tv_fund_code);
            loadingLayout = (FrameLayout) itemView.findViewById(R.id.fl_loading);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            noDataText = (TextView) itemView.findViewById(R.id.tv_no_data);
        }
    }

    /**
     * Fetches one fund's chart for the given period and draws it into the holder captured here,
     * provided that holder still shows the same fund.
     * Caching comes before drawing, so a later bind of this position reads the cache instead of
     * requesting again.
     */
    private void requestChart(final ChartViewHolder holder, final int position, final String time) {
        // The code is read at request time, so later checks compare against the fund this request
        // was made for even if the holder has since been rebound to another position.
        final String code = fundItems.get(position).code;
        Logger.info("开始请求曲线数据： code = " + code + " mTime = " + time);
        // Callbacks may arrive after the row scrolled away and its holder was reused, so every
        // path checks isHolderFor before touching views.
        HttpSubscriber sub = new HttpSubscriber() {
            @Override
            public void onNext(Object response) {
                handleResponse((SelectPicRsp) response);
            }

            @Override
            public void onRspError(int ret, String msg) {
                super.onRspError(ret, msg);
                // A server-side error draws the empty state with the default no-data text.
                if (isHolderFor(holder, code)) {
                    renderChart(holder, null, null);
                }
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                if (isHolderFor(holder, code)) {
                    // A network failure shows the network error message in place of the default
                    // no-data text.
                    renderChart(holder, null, ResourceUtil.getString(R.string.net_error_msg));
                }
            }

            public void handleResponse(SelectPicRsp rsp) {
                Logger.info("请求成功");
                // Cached whatever the holder currently shows, so the response is not lost when the
                // row was recycled meanwhile.
                cacheChart(position, rsp, time);
                if (!isHolderFor(holder, code)) {
                    return;
                }
                // Hides any crosshair left on a visible chart before redrawing.
                if (holder.chartView.getVisibility() == View.VISIBLE) {
                    holder.chartView.hideCrosshair();
                }
                renderChart(holder, rsp, null);
            }
        };
        addSubscription(sub);
        FundHttpManager.getInstance().getSnsApi().loadGrowth(code, time, sub);
    }

    /**
     * True only when the tag that bindItem put on the holder's itemView still equals this
     * request's code; a null code never matches.
     */
    private boolean isHolderFor(ChartViewHolder holder, String code) {
        return code != null && code.equals(holder.itemView.getTag(R.string.key_fdcode));
    }

    /**
     * Stores the response under the position in the cache for this period; a period outside the
     * four known strings stores nothing. SparseArray.append also replaces an existing entry at
     * that key.
     */
    private void cacheChart(int position, SelectPicRsp rsp, String mTime) {

        switch (mTime) {
            case "30":
                oneMonthCache.append(position, rsp);
                break;
            case "90":
                threeMonthCache.append(position, rsp);
                break;
            case "180":
                sixMonthCache.append(position, rsp);
                break;
            case "360":
                oneYearCache.append(position, rsp);
                break;
        }

    }

    /**
     * Draws a response into a row. A null response, or one with a null or empty growth list,
     * yields the empty state: the loading layout stays over the hidden chart with its progress bar
     * hidden, and the rate reads "--" in the neutral color. Otherwise a fresh NavChartAdapter gets
     * one series and the first and last dates as end labels, and the chart is shown.
     */
    private void renderChart(ChartViewHolder holder, SelectPicRsp rsp, String errorMsg) {
        if (rsp == null || rsp.getFund_nav_growth() == null || rsp.getFund_nav_growth().size() == 0) {
            holder.noDataText.setText("暂无数据");
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.chartView.setVisibility(View.GONE);
            holder.noDataText.setVisibility(View.VISIBLE);
            holder.rateText.setText("--");
            holder.rateText.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
            holder.progressBar.setVisibility(View.GONE);
            Log.i("jdoe---> ", "setLineData: 数据空 显示暂无数据");

            // A non-empty message replaces the default no-data text.
            if (errorMsg != null && !NumberFormatUtils.isEmptyString(errorMsg)) {
                holder.noDataText.setText(errorMsg);
            }
            return;
        }

        // A new axis adapter per draw, so no series or labels carry over from the fund this holder
        // showed before.
        NavChartAdapter adapter = new NavChartAdapter();
        holder.chartView.setAdapter(adapter);
        holder.chartView.hideCrosshair();

        int len = rsp.getFund_nav_growth().size();
        // Only one series is built. The loop still handles more, with series 0 drawn 4 wide and
        // any others 2, and colors taken from the line_colors array in order.
        AnalyseTotalLineSeries[] series = new AnalyseTotalLineSeries[1];

        for (int i = 0; i < series.length; i++) {
            series[i] = new AnalyseTotalLineSeries();
            series[i].color = ResourceUtil.getIntArray(R.array.line_colors)[i];
            series[i].data = new ArrayList<Double>(len);
            if (i == 0) {
                series[i].width = 4;
            } else {
                series[i].width = 2;
            }

            //设置上涨涨跌幅颜色
            Float rate;
            try {
                // The last point's growth is the period total. For example "0.0523" gives 5.23,
                // which is positive, so the up color and a leading plus sign are used. Zero shows
                // in neutral; a negative rate uses the down color and keeps its own minus sign.
                rate = Float.valueOf(rsp.getFund_nav_growth().get(len - 1).getGr_nav()) * 100;
                if (rate > 0) {
                    holder.rateText.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                } else if (rate == 0) {
                    holder.rateText.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                } else {
                    holder.rateText.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                }
                if (rate > 0) {
                    holder.rateText.setText(String.format(" +%s%%", NumberFormatUtils.formatTwoDecimals(rate)));
                } else {
                    holder.rateText.setText(String.format(" %s%%", NumberFormatUtils.formatTwoDecimals(rate)));
                }
            } catch (Exception e) {
                Logger.d(e.toString());
            }
        }
        try {
            // Each point adds one x name and, when its growth parses, one value; a failed parse is
            // logged and skips that value only.
            for (int i = 0; i < len; i++) {
                SelectPicRsp.FundNavGrowthBean pointData = rsp.getFund_nav_growth().get(i);
                for (int j = 0; j < series.length; j++) {
                    String x = pointData.getDate();

                    if (x != null) series[j].xnames.add(x);
                    else series[j].xnames.add(""); //添加空的x坐标 X坐标1：1对应

                    try {
                        series[j].data.add(Double.valueOf(pointData.getGr_nav()));
                    } catch (Exception e) {
                        Logger.d(e);
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(e);
        }

        // Wraps the typed series as the ChartSeries list the axis adapter takes.
        List<ChartSeries> dummy = new ArrayList<>();
        dummy.add(series[0]);

        adapter.setSeries(dummy);

        try {
            // The first and last point dates fill the outer two of the adapter's eight label
            // slots; on any failure both are blanked.
            adapter.setEndLabels(rsp.getFund_nav_growth().get(0).getDate(), rsp.getFund_nav_growth().get(len - 1).getDate());
        } catch (Exception e) {
            Logger.d(e);
            adapter.setEndLabels("", "");
        }
        // Redraws after series and labels are both set, then reveals the chart over the loading
        // layout.
        holder.chartView.updateFromAdapter();

        holder.loadingLayout.setVisibility(View.GONE);
        holder.chartView.setVisibility(View.VISIBLE);
    }


    /**
     * Binds fundItems into chart rows. All data and caches live in the enclosing page, so it reads
     * fundItems and period directly.
     */
    public class FundChartAdapter extends RecyclerView.Adapter {

        FundItemClickListener clickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ChartViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return fundItems == null ? 0 : fundItems.size();
        }

        public void setClickListener(FundItemClickListener listener) {
            this.clickListener = listener;
        }

        /**
         * Shared row click handler that reads the fund code and exchange type from the tags
         * bindItem set on the row.
         */
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fdcode = (String) v.getTag(R.string.key_fdcode);
                String sftype = (String) v.getTag(R.string.key_sftype);
                if (clickListener != null) {
                    clickListener.onItemClick(fdcode, sftype);
                }
            }
        };

        public ChartViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = ViewInflater.inflate(R.layout.fund_pic_item, parent, false);
            return new ChartViewHolder(view);
        }

        /**
         * Fills one row, tags it, sizes its chart and then either draws the cached response for
         * the current period or starts a request. The code tag must be set before requestChart,
         * because isHolderFor compares against it when the reply arrives.
         */
        public void bindItem(final ChartViewHolder holder, final int position) {

            if (fundItems == null || fundItems.size() == 0) return;

            holder.codeText.setText(fundItems.get(position).code);
            holder.titleText.setText(fundItems.get(position).name);

            holder.itemView.setTag(R.string.key_fdcode, fundItems.get(position).code);
            holder.itemView.setTag(R.string.key_sftype, fundItems.get(position).exchange);

            holder.itemView.setOnClickListener(itemClick);
            // The value computed here is assigned as the chart height, derived from screen width;
            // see chartHeightRatio.
            int width = (int) (FundViewUtils.getScreenWidth(getHostActivity()) / chartHeightRatio);
            ViewGroup.LayoutParams params = holder.chartView.getLayoutParams();
            params.height = width;

            // A period not among the four cases leaves the row's time label and chart untouched.
            switch (period) {
                case "30":
                    holder.timeText.setText(ResourceUtil.getString(R.string.select_one_month));
                    if (oneMonthCache.get(position) != null) {
                        renderChart(holder, oneMonthCache.get(position), null);
                    } else {
                        // A missing entry triggers a fetch whose reply fills oneMonthCache at this
                        // position.
                        requestChart(holder, position, period);
                    }
                    break;
                case "90":
                    holder.timeText.setText(ResourceUtil.getString(R.string.select_three_month));
                    if (threeMonthCache.get(position) != null) {
                        renderChart(holder, threeMonthCache.get(position), null);
                    } else {
                        requestChart(holder, position, period);
                    }
                    break;
                case "180":
                    holder.timeText.setText(ResourceUtil.getString(R.string.select_half_year));
                    if (sixMonthCache.get(position) != null) {
                        renderChart(holder, sixMonthCache.get(position), null);
                    } else {
                        requestChart(holder, position, period);
                    }
                    break;
                case "360":
                    holder.timeText.setText(ResourceUtil.getString(R.string.select_one_year));
                    if (oneYearCache.get(position) != null) {
                        renderChart(holder, oneYearCache.get(position), null);
                    } else {
                        requestChart(holder, position, period);
                    }
                    break;
            }
        }
    }

    @Override
    public void visible() {
        super.visible();
        if (pendingRefresh) {
            pendingRefresh = false;
            loadFundList();
        }
    }

    /**
     * Fetches the watchlist. A reply is stored in CacheManager under "selectfund" plus the current
     * access token and then bound. Errors reach only the default handlers, leaving the current
     * rows and caches in place.
     */
    private void loadFundList() {
        HttpSubscriber sub = new HttpSubscriber() {
            @Override
            public void onRspError(int ret, String msg) {
                super.onRspError(ret, msg);
            }

            @Override
            public void onNext(Object response) {
                handleFundList((JsonObject) response);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
            }

            @Override
            public void onCompleted() {
            }

            public void handleFundList(JsonObject json) {
                CacheManager.getInstance(getHostActivity().getApplicationContext())
                        .put("selectfund" + LoginManager2.getInstance().getAccessToken(), json);
                bindFundList(json);
            }
        };
        addSubscription(sub);
        FundHttpManager.getInstance().getSnsApi().loadWatchlist(sub);
    }

    /**
     * Replaces fundItems from the reply's "items" array. The caches are cleared because they are
     * keyed by position, which may now point at a different fund, and the rebind then requests
     * every visible chart afresh.
     */
    private void bindFundList(JsonObject json) {
        PagedGroupParser parser = new PagedGroupParser("items", new TypeToken<List<SelfSelectFundItem>>() {}.getType());
        fundItems = parser.parse(json.toString());
        oneMonthCache.clear();
        threeMonthCache.clear();
        sixMonthCache.clear();
        oneYearCache.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void invisible() {
        super.invisible();
    }

    /**
     * Row click callback taking the fund code and the exchange type tag.
     */
    public interface FundItemClickListener {
        void onItemClick(String fdCode, String type);
    }


    /**
     * The chosen tab gets the main-color background and white text, and the others get the normal
     * background and level-3 text color. By the index passed, the one-month tab uses the
     * left-rounded shape, the three- and six-month tabs the center shape, and the one-year tab the
     * right-rounded shape.
     */
    private void selectPeriod(String period) {


        switch (period) {
            case "30":
                setTabState(oneMonthTab, true, indexOneMonth);
                setTabState(threeMonthTab, false, indexThreeMonth);
                setTabState(sixMonthTab, false, indexThreeMonth);
                setTabState(oneYearTab, false, indexSixMonth);
                break;
            case "90":
                setTabState(oneMonthTab, false, indexOneMonth);
                setTabState(threeMonthTab, true, indexThreeMonth);
                setTabState(sixMonthTab, false, indexThreeMonth);
                setTabState(oneYearTab, false, indexSixMonth);
                break;
            case "180":
                setTabState(oneMonthTab, false, indexOneMonth);
                setTabState(threeMonthTab, false, indexThreeMonth);
                setTabState(sixMonthTab, true, indexThreeMonth);
                setTabState(oneYearTab, false, indexSixMonth);
                break;
            case "360":
                setTabState(oneMonthTab, false, indexOneMonth);
                setTabState(threeMonthTab, false, indexThreeMonth);
                setTabState(sixMonthTab, false, indexThreeMonth);
                setTabState(oneYearTab, true, indexSixMonth);
                break;
        }

    }

    /**
     * The index picks the shape drawable; an index outside 0 to 2 changes only the text color.
     */
    private void setTabState(TextView tab, boolean isSelect, int index) {
        if (isSelect) {
            if (index == indexOneMonth) {
                tab.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_main_color));
            } else if (index == indexThreeMonth) {
                tab.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_main_color));
            } else if (index == indexSixMonth) {
                tab.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_main_color));
            }
            tab.setTextColor(ResourceUtil.getColor(R.color.button_white));
        } else {
            if (index == indexOneMonth) {
                tab.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));
            } else if (index == indexThreeMonth) {
                tab.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
            } else if (index == indexSixMonth) {
                tab.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));
            }
            tab.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }
    }

    /**
     * Axis adapter for one chart with eight label slots of which only the ends are filled. It
     * turns off auto scaling, uses three ticks and widens the value range on both sides.
     */
    public static class NavChartAdapter extends BaseAxis {
        public List<ChartSeries> seriesList = new ArrayList<ChartSeries>();
        public List<String> labelList = new ArrayList<String>();

        public NavChartAdapter() {
            // Eight blank labels, so that set(0) and set(7) in setEndLabels stay in range.
            for (int i = 0; i < 8; ++i) {
                labelList.add("");
            }
        }

        @Override
        public List<ChartSeries> getSeries() {
            return seriesList;
        }

        @Override
        public List<String> getLabels() {
            return labelList;
        }

        /**
         * Values are growth fractions shown as signed percentages: 0.0123 gives "+1.23%", -0.05
         * gives "-5.00%" and 0 gives "0.00%". Infinite or NaN values give an empty string.
         */
        @Override
        public String formatValue(double v) {
            if (Double.isInfinite(v) || Double.isNaN(v)) {
                return "";
            }
            if (v > 0) {
                return String.format("+%.2f%%", v * 100);
            } else {
                return String.format("%.2f%%", v * 100);
            }

        }

        @Override
        public void setSeries(List<ChartSeries> series) {
            seriesList.clear();
            if (series != null) {
                seriesList.addAll(series);
            }
        }

        @Override
        public void setLabels(List<String> labels) {
            setEndLabels(labels.get(0), labels.get(1));
        }

        @Override
        public void setEndLabels(String startDate, String endDate) {
            labelList.set(0, startDate);
            labelList.set(7, endDate);
        }

        @Override
        public boolean isAutoScale() {
            return false;
        }

        /**
         * Pads the range that BaseAxis reports by one eighteenth of its span above the maximum.
         * With max 0.10 and min -0.08 the span is 0.18, so this gives 0.11 and getMin gives -0.09.
         */
        @Override
        public double getMax() {
            return (super.getMax() - super.getMin()) / 18.0 + super.getMax();
        }

        @Override
        public double getMin() {
            // Mirror of getMax below the minimum. Both read the parent's unpadded values, so each
            // pad comes from the same span.
            return -(super.getMax() - super.getMin()) / 18.0 + super.getMin();
        }

        @Override
        public String getNoDataText() {
            return super.getNoDataText();
        }

        @Override
        public int getTickCount() {
            return 3;
        }
    }

}
