/*
 * Shows one product's daily gains as a list of horizontal bars and, for fund, plan and pf
 * products, a header with hold and total gain figures plus a two-card pager that explains each
 * gain type. The constructor reads the product code and builds the views. On first visibility the
 * page requests the daily gain list and, in parallel, holding data chosen by product type. If the
 * type is "info", the product info is fetched and cached before that choice is made. Holding data
 * fills the header figures and builds the cards. A header tab click moves the pager to the
 * matching card and shows the overlay; tapping the overlay hides it.
 */
package com.sollenex.fund.account.holding;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.HoldingFund;
import com.sollenex.fund.commonlib.model.appconf.ProductInfo;
import com.sollenex.fund.commonlib.model.plan.PlanHoldingRsp;
import com.sollenex.fund.commonlib.model.trade.DailyGain;
import com.sollenex.fund.commonlib.ui.widget.CircleIndicator;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 日收益页
 */
@DJRouteNode(pageId = 62, path = "/daily/gain", desc = "日收益页")
public class DailyGainPage extends FunctionPage {
    /**
     * Pager positions of the two cards. This stays 0 and totalGainTab is 1, matching the order in
     * which setupCards puts the hold card and then the total card into the cards array.
     */
    public static int holdGainTab;
    public static int totalGainTab = 1;
    View rootView;
    FrameLayout listContainer;
    CommonRefreshLayout refreshLayout;
    DailyGainAdapter gainAdapter;
    LinearLayout holdGainLayout;
    LinearLayout totalGainLayout;
    View headerView = null;

    FrameLayout cardContainer;
    ViewPager viewPager;
    CircleIndicator indicator;
    CardPagerAdapter pagerAdapter;
    /**
     * Prebuilt card views, index 0 for hold gain and index 1 for total gain. CardPagerAdapter adds
     * and removes these same instances instead of inflating new ones.
     */
    View[] cards;
    FrameLayout explainContainer;

    /**
     * Both header tabs report the same event and then jump the pager to their card.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_total_gain) {
                EventManager.getInstance().report(new DJEvent(12001, 2));
                selectTab(totalGainTab);
            } else if (id == R.id.ll_hold_gain) {
                EventManager.getInstance().report(new DJEvent(12001, 2));
                selectTab(holdGainTab);
            }
        }
    };
    /**
     * 产品代码
     */
    String code;

    /**
     * The code must be read from the bundle before initViews, because initViews uses it to decide
     * whether the tab header is added. A null bundle leaves code null.
     */
    public DailyGainPage(WindowController controller, Bundle bundle) {
        super(controller, bundle);
        if (bundle != null) {
            code = bundle.getString("key_code");
        }
        initViews();
        showBgLoading();
    }

    /**
     * Runs the two requests independently. The daily gain list drives the loading and error views,
     * while loadPageData only fills the header and the cards.
     */
    @Override
    public void firstVisible() {
        super.firstVisible();
        loadDailyGains();
        loadPageData();
    }

    /**
     * Picks the holding request by product type. A plan product uses loadPlanHolding, and a fund
     * or pf product uses loadHoldingFund. Any other known type loads nothing here, so no cards are
     * built.
     */
    private void loadPageData() {
        String type = ProductTypeManager.getProductTypeOrDefault(code);
        //产品类型未知的情况下，继续加载
        if (type.equalsIgnoreCase("info")) {
            loadProductInfo(code);
            return;
        }
        if (ProductTypeManager.isPlanProduct(code)) {
            loadPlanHolding();
        } else if (ProductTypeManager.isFundProduct(code) || ProductTypeManager.isPfProduct(code)) {
            loadHoldingFund();
        }

    }

    /**
     * 加载产品信息
     */
    private void loadProductInfo(final String productCode) {
        HttpSubscriber getFundSubscriber = new HttpSubscriber<ProductInfo.Info>() {
            @Override
            public void onNext(ProductInfo.Info info) {
                handleInfo(info);
            }

            // The type is cached, and the page data reloaded, only when the response has both a
            // code and a type. Otherwise, and on HTTP error, nothing further is requested.
            public void handleInfo(ProductInfo.Info info) {
                if (info != null && !FundStringUtil.isEmpty(info.code) && !FundStringUtil.isEmpty(info.type)) {
                    ProductTypeManager.putProductType(info.code, info.type);
                    loadPageData();
                }
            }

            @Override
            public void onHttpError(VolleyError e) {
            }
        };

        addSubscription(getFundSubscriber);
        FundHttpManager.getInstance().getTradeApi2().requestProductInfo(productCode, getFundSubscriber);
    }

    /**
     * 加载日收益数据
     */
    private void loadDailyGains() {
        HttpSubscriber subscriber = new HttpSubscriber<List<DailyGain>>() {
            @Override
            public void onNext(List<DailyGain> dailyGains) {
                handleGains(dailyGains);
            }

            // On a network failure the loading view is replaced by an error view. Its retry
            // re-requests the list and puts the loading view back.
            @Override
            public void onHttpError(VolleyError e) {
                dismissDefaultView();
                showErroView(new WindowController.RetryListener() {
                    @Override
                    public void onRetry() {
                        loadDailyGains();
                        showBgLoading();
                    }
                }, true);
            }

            // A server-side error gets the base class handling and only removes the loading view;
            // no retry view is offered.
            @Override
            public void onRspError(int code, String msg) {
                super.onRspError(code, msg);
                dismissDefaultView();
            }

            public void handleGains(List<DailyGain> dailyGains) {
                //数据为空时显示空视图
                if (dailyGains == null || dailyGains.size() <= 0) {
                    refreshLayout.setEmptyView(WindowController.createEmptyView("还没有收益", R.drawable.image_empty_nomessage));
                } else {
                    gainAdapter.setGains(dailyGains);
                }
                dismissDefaultView();
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getDailyGains(code, subscriber);
    }

    /**
     * Builds the view tree once, from the constructor. The list sits inside a CommonRefreshLayout
     * that is created here and added to listContainer, and the card container is sized from the
     * screen width.
     */
    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.daily_gain_page, null, false);
        listContainer = rootView.findViewById(R.id.listview_container);
        refreshLayout = new CommonRefreshLayout(getHostActivity());
        // Pull-to-refresh and load-more are both turned off. The refresh listener below would
        // re-request only the daily gain list.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadDailyGains();
            }
        });

        gainAdapter = new DailyGainAdapter();
        ListView listView = refreshLayout.getListView();
        // The header exists only if the product type is already known as fund, plan or pf when the
        // page is constructed. showSummaryGains does nothing while headerView is null.
        if (ProductTypeManager.isFundProduct(code) || ProductTypeManager.isPlanProduct(code)||ProductTypeManager.isPfProduct(code)) {
            // 基金、组合的页面有tab
            Logger.log("add header");
            headerView = ViewInflater.inflate(R.layout.daily_gain_header, null);
            // The header is added before setAdapter, which older ListView versions require.
            listView.addHeaderView(headerView);
            holdGainLayout = headerView.findViewById(R.id.ll_hold_gain);
            totalGainLayout = headerView.findViewById(R.id.ll_total_gain);
            holdGainLayout.setOnClickListener(tabClickListener);
            totalGainLayout.setOnClickListener(tabClickListener);
        }
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setAdapter(gainAdapter);
        listContainer.addView(refreshLayout);
        cardContainer = rootView.findViewById(R.id.fl_card_container);
        explainContainer = rootView.findViewById(R.id.fl_explain_container);
        explainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideExplain();
            }
        });
        layoutCardContainer();
    }

    /**
     * With no holding data yet, viewPager is null, so only the overlay is shown. The pager is
     * switched without animation.
     */
    private void selectTab(int tabPosition) {
        if (viewPager != null) {
            viewPager.setCurrentItem(tabPosition, false);
        }
        //显示蒙层
        explainContainer.setVisibility(View.VISIBLE);
    }

    private void hideExplain() {
        explainContainer.setVisibility(View.GONE);
    }

    /**
     * 设置卡片容器的LayoutParams
     */
    private void layoutCardContainer() {
        // Width is about 76% of the screen, and height is about 87% of that width. For example, a
        // 1080 px screen gives 823 px wide and 713 px high. The existing params object is edited
        // in place.
        int parentWidth = FundViewUtils.getScreenWidthCompat(getHostActivity());
        int width = (int) (parentWidth * 0.76266664f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardContainer.getLayoutParams();
        params.width = width;
        params.height = (int) (width * 0.86713284f);
        params.gravity = Gravity.CENTER;
    }

    /**
     * Renders one row per DailyGain, followed by a trailing sentinel entry drawn as a footer text
     * row. Each bar's length is scaled against the largest absolute gain.
     */
    private class DailyGainAdapter extends BaseAdapter {
        private final int spacing = 12;
        /**
         * 所有数据
         */
        public List<DailyGain> gains = new ArrayList<DailyGain>();
        /**
         * 最大收益（绝对值）
         */
        private double maxGain;
        /**
         * 最大收益的日期
         */
        private long maxDate;
        private final int barBaseDp = 140;
        /**
         * Minimum bar length in pixels. Every bar is at least this long, even for a zero gain.
         */
        private final int barBase = ResourceUtil.dpToPx(barBaseDp);
        private int barMaxWidth;

        private DailyGainAdapter() {
            // Extra length a bar can grow by: the screen width minus 164dp. With a 1080 px screen
            // at density 3, this is 1080 - 492 = 588 px.
            barMaxWidth = FundViewUtils.getScreenWidth(getHostActivity()) - ResourceUtil.dpToPx(164);
        }

        /**
         * Takes the caller's list itself, not a copy, and appends an empty DailyGain to it so the
         * last position becomes the footer. The scan uses >=, so among equal maximums the later
         * entry sets maxDate. An empty non-null list ends up holding only the sentinel.
         */
        public void setGains(List<DailyGain> gains) {
            if (gains == null || gains.size() == 0) {
                this.gains.clear();
            }
            if (gains != null) {
                this.gains = gains;
                for (DailyGain gain : this.gains) {
                    if (Math.abs(gain.dailyGain) >= maxGain) {
                        maxDate = gain.tradeDate;
                        maxGain = Math.abs(gain.dailyGain);
                    }
                }
                DailyGain empty = new DailyGain();
                this.gains.add(empty);
            }
            Logger.log("screenW:" + FundViewUtils.getScreenWidthCompat(getHostActivity()));
            Logger.log("maxGain:" + maxGain);
            Logger.log("最大长度:" + (this.barMaxWidth + barBase));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return gains.size();
        }

        /**
         * Returns the position rather than the DailyGain; rows read their data from gains
         * directly.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A recycled footer is a FrameLayout and is discarded, so a fresh histogram row is
         * inflated in its place. With 3 gains plus the sentinel, count is 4. Row 0 gets a 5dp top
         * margin, row 2 gets a 5dp bottom margin, and row 3 is the footer. With a single gain, row
         * 0 takes only the first-row branch. Exceptions are logged, and the view is returned as it
         * stands.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null || view instanceof FrameLayout) {
                view = ViewInflater.inflate(R.layout.daily_gain_histogram, viewGroup, false);
            }
            try {
                if (i == getCount() - 1) {
                    //最后一行单独处理
                    return createFooter();
                }
                if (i == 0) {
                    ((AbsListView.LayoutParams) view.findViewById(R.id.fl_item_container).getLayoutParams()).height = ResourceUtil.dpToPx(51);
                    ((FrameLayout.LayoutParams) view.findViewById(R.id.fl_bg).getLayoutParams()).topMargin = ResourceUtil.dpToPx(5);
                } else if (i == getCount() - 2) {
                    ((AbsListView.LayoutParams) view.findViewById(R.id.fl_item_container).getLayoutParams()).height = ResourceUtil.dpToPx(51);
                    ((FrameLayout.LayoutParams) view.findViewById(R.id.fl_bg).getLayoutParams()).bottomMargin = ResourceUtil.dpToPx(5);
                }
                bindGain(view, gains.get(i));
            } catch (Exception e) {
                Logger.logError(e);
            }

            return view;
        }

        /**
         * Builds a new footer every time; its FrameLayout type is what getView checks to avoid
         * recycling it.
         */
        View createFooter() {
            FrameLayout container = new FrameLayout(getHostActivity());
            TextView footerText = new TextView(getHostActivity());
            footerText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
            footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12));
            footerText.setText(R.string.trade_daily_gain_bottom_text);
            FrameLayout.LayoutParams footerParans = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            footerParans.gravity = Gravity.CENTER;
            container.addView(footerText, footerParans);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ResourceUtil.getDimensionPixelOffset(R.dimen.common_item_height_44dp));
            container.setLayoutParams(params);
            container.setPadding(ResourceUtil.dpToPx(12), 0, ResourceUtil.dpToPx(12), ResourceUtil.dpToPx(22));
            return container;
        }

        /**
         * The bar length is barBase plus a share of barMaxWidth proportional to abs(gain) /
         * maxGain. Using the numbers above, a gain of -50 with a maximum of 200 gives a scale of
         * 0.25 and 420 + 147 = 567 px. If every gain is 0, the ratio is NaN, the int cast yields
         * 0, and every bar is barBase long.
         */
        void bindGain(View view, DailyGain gain) {
            double scale = Math.abs(gain.dailyGain) / maxGain;
            int barWidth = barBase + (int) (scale * barMaxWidth);
            //日期
            TextView textView = view.findViewById(R.id.time);
            // tradeDate is used as epoch milliseconds.
            textView.setText(DateUtils.formatDate(new Date(gain.tradeDate), DateUtils.datePattern));
            //日收益
            TextView dailyGainTv = view.findViewById(R.id.daily_gain);
            //收益条
            FrameLayout gainBar = view.findViewById(R.id.fl_gain_histogram);
            //收益比例
            ((FrameLayout.LayoutParams) gainBar.getLayoutParams()).width = barWidth;
            // Positive values get an explicit "+". The sign of the gain also picks the up, down or
            // balance color for the bar.
            if (gain.dailyGain > 0) {
                dailyGainTv.setText("+" + FundStringUtil.formatNumber(gain.dailyGain));
                gainBar.setBackgroundColor(ResourceUtil.getColor(R.color.dj_fund_up));
            } else if (gain.dailyGain < 0) {
                dailyGainTv.setText(FundStringUtil.formatNumber(gain.dailyGain));
                gainBar.setBackgroundColor(ResourceUtil.getColor(R.color.dj_fund_down));
            } else {
                dailyGainTv.setText(FundStringUtil.formatNumber(gain.dailyGain));
                gainBar.setBackgroundColor(ResourceUtil.getColor(R.color.dj_fund_balance));
            }
        }
    }

    /**
     * Last holding response, stored by the card builders.
     */
    private HoldingFund holdingFund;
    private PlanHoldingRsp planHolding;

    /**
     * On success the header figures are filled, when the response is non-null. The cards are built
     * regardless, so a null response yields cards with titles but no figure or detail text.
     */
    void loadHoldingFund() {
        HttpSubscriber gainSubscriber = new HttpSubscriber<HoldingFund>() {
            @Override
            public void onNext(HoldingFund holdingFund) {
                handleHolding(holdingFund);
            }

            public void handleHolding(HoldingFund holdingFund) {
                if (holdingFund != null) {
                    showSummaryGains(holdingFund.totalGain, holdingFund.holdGain);
                }
                setupCards(holdingFund);
            }
        };
        addSubscription(gainSubscriber);
        FundHttpManager.getInstance().getTradeApi2().getHoldingFund(code, gainSubscriber);
    }

    /**
     * Each call creates a new ViewPager and indicator and adds them to cardContainer. The
     * indicator sits bottom-centred, 10dp above the bottom, and follows page changes through
     * onPageSelected.
     */
    private void setupCards(Object holdObject) {
        cards = new View[]{createHoldCard(holdObject), createTotalCard(holdObject)};
        viewPager = new ViewPager(getHostActivity());
        indicator = new CircleIndicator(getHostActivity());
        indicator.setDrawableRes(R.drawable.round_yellow_ffac12, R.drawable.round_gray);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = ResourceUtil.dpToPx(10);
        pagerAdapter = new CardPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //增加ViewPager
        cardContainer.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        //增加指示器
        cardContainer.addView(indicator, params);
        //设置数量
        indicator.setCircleCount(viewPager.getAdapter().getCount());
        //点选第一个
        updateIndicator();
    }

    /**
     * 持有收益说明
     */
    private View createHoldCard(Object data) {
        // Title, figure and bullet text come from whichever holding type was passed. A null or
        // unknown object leaves only the title set.
        List<HoldingFund.ProfitDocuments> docs = null;
        View card = ViewInflater.inflate(R.layout.explain_card_item, null, false);
        TextView title = card.findViewById(R.id.title);
        TextView number = card.findViewById(R.id.number);
        TextView detail = card.findViewById(R.id.detail);
        title.setText(ResourceUtil.getString(R.string.card_title_holding_gain));
        if (data instanceof HoldingFund) {
            holdingFund = (HoldingFund) data;
            docs = holdingFund.profit_documents;
        } else if (data instanceof PlanHoldingRsp) {
            planHolding = (PlanHoldingRsp) data;
            docs = planHolding.profit_documents;
        }
        if (docs != null) {
            for (HoldingFund.ProfitDocuments document : docs) {
                // Each text of a HOLD_GAIN entry becomes a "·"-prefixed line ending in a newline.
                // If several entries match, the last one's text is kept.
                if ("HOLD_GAIN".equals(document.type)) {
                    StringBuilder sb = new StringBuilder();
                    for (String doc : document.docs) {
                        sb.append("·" + doc + "\n");
                    }
                    detail.setText(sb.toString());
                }
            }
        }
        //持有收益
        if (data != null) {
            if (data instanceof HoldingFund) {
                showGain(number, ((HoldingFund) data).holdGain);
            } else if (data instanceof PlanHoldingRsp) {
                showGain(number, ((PlanHoldingRsp) data).holdGain);
            }
        }
        // Disabled, which in Android also stops the card view from handling clicks.
        card.setEnabled(false);
        return card;
    }

    /**
     * 累计收益说明
     */
    private View createTotalCard(Object data) {
        // Same steps as createHoldCard, but it reads ACCUM_GAIN texts and the total gain figure.
        List<HoldingFund.ProfitDocuments> docs = null;
        View card = ViewInflater.inflate(R.layout.explain_card_item, null, false);
        TextView title = card.findViewById(R.id.title);
        TextView number = card.findViewById(R.id.number);
        TextView detail = card.findViewById(R.id.detail);
        title.setText(ResourceUtil.getString(R.string.card_title_gain_total));

        if (data instanceof HoldingFund) {
            holdingFund = (HoldingFund) data;
            docs = holdingFund.profit_documents;
        } else if (data instanceof PlanHoldingRsp) {
            planHolding = (PlanHoldingRsp) data;
            docs = planHolding.profit_documents;
        }
        if (docs != null) {
            for (HoldingFund.ProfitDocuments document : docs) {
                if ("ACCUM_GAIN".equals(document.type)) {
                    StringBuilder sb = new StringBuilder();
                    for (String doc : document.docs) {
                        sb.append("·" + doc + "\n");
                    }
                    detail.setText(sb.toString());
                }
            }
        }
        //累计收益
        if (data != null) {
            if (data instanceof HoldingFund) {
                showGain(number, ((HoldingFund) data).totalGain);
            } else if (data instanceof PlanHoldingRsp) {
                showGain(number, ((PlanHoldingRsp) data).totalGain);
            }
        }
        card.setEnabled(false);
        return card;
    }

    /**
     * Mirrors the pager's current item onto the indicator. No-op until setupCards has created the
     * pager.
     */
    private void updateIndicator() {
        if (viewPager != null) {
            int selectPos = viewPager.getCurrentItem();
            //修正指示器偏移
            selectPos = selectPos % viewPager.getAdapter().getCount();
            indicator.setActivePos(selectPos);
        }
    }

    /**
     * Pages are the card views themselves, so the page object and its view are the same instance.
     */
    private class CardPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return cards.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(cards[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (cards.length == 0) {
                return null;
            }
            container.addView(cards[position]);
            return cards[position];
        }
    }

    /**
     * Writes a gain figure centred in the card. NaN shows "--" in the balance color. Otherwise
     * positive values get "+" and the up color, negative values the down color, and zero the
     * balance color.
     */
    private void showGain(TextView tv, double gain) {
        if (Double.isNaN(gain)) {
            tv.setText("--");
            tv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
        } else if (gain > 0) {
            tv.setText("+" + FundStringUtil.formatNumber(gain));
            tv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
        } else if (gain < 0) {
            tv.setText(FundStringUtil.formatNumber(gain));
            tv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
        } else {
            tv.setText(FundStringUtil.formatNumber(gain));
            tv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
        }
        tv.setGravity(Gravity.CENTER);
    }

    /**
     * 加载组合持仓收益
     */
    void loadPlanHolding() {
        // The plan counterpart of loadHoldingFund. It passes the PlanHoldingRsp to the same header
        // and card code, which reads holdGain, totalGain and profit_documents from it.
        HttpSubscriber subscriber = new HttpSubscriber<PlanHoldingRsp>() {
            @Override
            public void onNext(PlanHoldingRsp holdingRsp) {
                handlePlanHolding(holdingRsp);
            }

            public void handlePlanHolding(PlanHoldingRsp holdingRsp) {
                if (holdingRsp != null) {
                    showSummaryGains(holdingRsp.totalGain, holdingRsp.holdGain);
                }
                setupCards(holdingRsp);
            }
        };

        addSubscription(subscriber);
        FundHttpManager.getInstance().getTradeApi2().getPlanHolding(code, subscriber);
    }

    /**
     * 设置累计收益和持有收益
     */
    void showSummaryGains(double totalGain, double holdGain) {
        // Both fields get the same placeholder text for the case FundStringUtil.setChangeText
        // handles with it.
        if (headerView != null) {
            TextView total = headerView.findViewById(R.id.total);
            FundStringUtil.setChangeText(totalGain, total, "暂无收益");
            TextView hold = headerView.findViewById(R.id.hold);
            FundStringUtil.setChangeText(holdGain, hold, "暂无收益");
        }
    }


    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("收益明细");
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Matches the pageId declared in the route annotation.
     */
    @Override
    public int getPageID() {
        return 62;
    }
}
