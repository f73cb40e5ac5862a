/*
 * Shows an asset-analysis screen built around one ListView. Its header rows are an AnalyseHeader,
 * a period tab strip and a rank switcher, and its body is a ranked profit list. A second copy of
 * the tab strip is pinned above the list once the header scrolls away. The constructor wires the
 * views and shows any cached header data. firstVisible then fires the network loads: header info
 * (which also builds three swipeable explanation cards and refreshes the cache), monthly gains and
 * the profit list. selectedSection and sectionRanks decide which list is requested, and gainRate
 * carries the header's total yield into the second card.
 */
package com.sollenex.fund.account.analyse;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.logging.core.Logger;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.account.R;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.HoldingFund;
import com.sollenex.fund.commonlib.model.analyse.AnalyseInfoRsp;
import com.sollenex.fund.commonlib.model.analyse.AnalyseMonthGainRsp;
import com.sollenex.fund.commonlib.model.analyse.AnalyseProfitRsp;
import com.sollenex.fund.commonlib.ui.widget.CircleIndicator;
import com.sollenex.fund.commonlib.ui.widget.CommonStickHeader;
import com.sollenex.fund.djbasiclib.utils.CacheManager;

import java.util.HashMap;
import java.util.List;

@DJRouteNode(desc = "资产分析页", pageId = 103, path = "/analysis/assets")
public class AnalysePage extends FunctionPage implements AnalyseHeader.AnalyseHeaderCallback {

    /**
     * The current uid is appended to this prefix, so each logged-in user gets a separate cached
     * AnalyseInfoRsp; loadCachedInfo reads that key and fetchAnalyseInfo writes it.
     */
    final String cacheKeyPrefix = "analyse_key_data_";
    /**
     * Index order matches selectTab's switch: 0→"1m", 1→"6m", 2→"1y", 3→"all". Both tab strips are
     * built from this same array.
     */
    String[] tabTitles = {"近1月", "近6月", "近1年", "全部"};

    /**
     * Read once at construction; updateTitleBarAlpha uses it, minus the title bar height, as the
     * scroll distance over which the title bar goes from clear to fully colored.
     */
    final int headerHeight = ResourceUtil.getDimensionPixelSize(R.dimen.analyse_page_header_height);
    // 不同区间下用户选择的排名
    HashMap<String, String> sectionRanks = new HashMap<>();
    // 当前选择的区间
    String selectedSection = "1m";
    // 总收益率，用来设置卡片上的数字
    Double gainRate = Double.NaN;

    // 主容器
    View rootView;
    // 返回按钮
    ImageView backButton;

    // 状态栏占位
    View statusBarView;
    // 标题栏占位
    View titleBarView;
    // 标题文字
    TextView titleView;

    /**
     * Holds the fetched rows plus the synthetic placeholder, splitter and spacer rows that
     * loadProfitList appends.
     */
    ProfitAdapter adapter;
    ListView listView;

    // 头部视图
    AnalyseHeader headerView;

    FrameLayout explainContainer;           // 说明浮层容器，点击后隐藏
    // 卡片条目
    FrameLayout cardContainer;
    // 横向滚动卡片
    ViewPager viewPager;
    // 页码指示器
    CircleIndicator pageIndicator;

    // 吸性标题
    LinearLayout stickHeaderContainer;
    /**
     * Lives in the fixed container over the list and is shown only past the scroll threshold in
     * updateStickHeaderVisibility; bottomStickHeader scrolls with the list. selectTab keeps both
     * on the same index, so they look like one strip.
     */
    CommonStickHeader topStickHeader;
    CommonStickHeader bottomStickHeader;

    // 排名切换标题
    AnalyseRankTitle rankTitle;

    // 底部偏移
    View footerView;

    // 卡片视图
    View[] cardViews;
    /**
     * Created in bindCards, so this field and viewPager stay null until the first info response
     * arrives.
     */
    AnalysePage.CardPagerAdapter cardAdapter;

    @Override
    public int getPageID() {
        return 103;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // No TitleBarConfig is given; the inflated layout carries its own status bar, title bar
        // and back button, which updateTitleBarAlpha recolors.
        return null;
    }

    public AnalysePage(WindowController controller, Bundle bundle) {
        super(controller, bundle);

        // 统计上报
        EventManager.getInstance().report(new DJEvent(10401, 0));

        // Inflated with no parent; the view is handed out through getView.
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.page_analyse_use_listview, null);

        // 返回
        backButton = (ImageView) rootView.findViewById(R.id.iv_action_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindowController.onBackPress();
            }
        });

        // 标题栏
        statusBarView = rootView.findViewById(R.id.status_bar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
        // The status-bar placeholder takes the same top padding that the sticky threshold and
        // calcFooterHeight subtract, so all three agree on where the visible content starts.
        layoutParams.height = FundViewUtils.getFundTopPadding();
        statusBarView.setLayoutParams(layoutParams);
        titleBarView = rootView.findViewById(R.id.title_bar);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);

        adapter = new ProfitAdapter();
        // A row tap reports an event, then routes using the row's type and code.
        adapter.listener = new ProfitAdapter.ProfitClickListener() {
            @Override
            public void onProfitClick(AnalyseProfitRsp profit) {
                // 统计上报
                EventManager.getInstance().report(new DJEvent(10401, 5));
                FundRouter.routeByInnerCode(mWindowController, profit.type, profit.code);
            }
        };

        // 主要部分是一个ListView
        listView = (ListView) rootView.findViewById(R.id.content);
        headerView = new AnalyseHeader(getHostActivity());
        headerView.setController(mWindowController);

        // 说明浮窗
        explainContainer = (FrameLayout) rootView.findViewById(R.id.fl_explain_container);
        cardContainer = (FrameLayout) rootView.findViewById(R.id.fl_card_container);

        // FrameLayout上绑定一个点击事件，用来关闭浮层容器
        explainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当前正在显示卡片，则隐藏卡片
                if (explainContainer.getVisibility() == View.VISIBLE) {
                    explainContainer.setVisibility(View.GONE);
                }
            }
        });

        // Lets AnalyseHeader call back into onLevelClick, onTabSelected and onTotalYieldChanged on
        // this page.
        headerView.callback = this;
        // 放进列表里
        listView.addHeaderView(headerView);

        // 吸性标题
        stickHeaderContainer = (LinearLayout) rootView.findViewById(R.id.stick_header);
        // Configured exactly like bottomStickHeader so the swap between the pinned strip and the
        // scrolling strip is not visible.
        topStickHeader = new CommonStickHeader.Builder(getHostActivity())
                .setTitles(tabTitles)
                .setTitleTextSize(14)
                .setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color))
                .setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color))
                .setNormalTypeface(Typeface.DEFAULT)
                .setSelectedTypeface(Typeface.DEFAULT_BOLD)
                .setIndicatorWidth(ResourceUtil.dpToPx(20))
                .setTabClickListener(new CommonStickHeader.TabClickListener() {
                    @Override
                    public void onTabClick(int index) {
                        selectTab(index, false);
                    }
                }).build();
        stickHeaderContainer.addView(topStickHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 吸性标题下的分割线
        View line = new View(getHostActivity());
        line.setBackgroundColor(ResourceUtil.getColor(R.color.line));
        // A 1-pixel divider added under the pinned strip inside the same container, so it shows
        // and hides with it.
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        stickHeaderContainer.addView(line, lineParam);

        // 放在listView中
        bottomStickHeader = new CommonStickHeader.Builder(getHostActivity())
                .setTitles(tabTitles)
                .setTitleTextSize(14)
                .setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color))
                .setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color))
                .setNormalTypeface(Typeface.DEFAULT)
                .setSelectedTypeface(Typeface.DEFAULT_BOLD)
                .setIndicatorWidth(ResourceUtil.dpToPx(20))
                .setTabClickListener(new CommonStickHeader.TabClickListener() {
                    @Override
                    public void onTabClick(int index) {
                        selectTab(index, false);
                    }
                }).build();
        // The header order is headerView (position 0), this strip (position 1), then rankTitle.
        // loadProfitList's scroll to position 1 and calcFooterHeight's height sum both depend on
        // this order.
        listView.addHeaderView(bottomStickHeader);

        // 排名切换标题
        rankTitle = new AnalyseRankTitle(getHostActivity());
        rankTitle.listener = new AnalyseRankTitle.TabSelectListener() {
            @Override
            public void onTabSelected(String tab) {
                // 保存当前选择的排名，重新加载列表
                sectionRanks.put(selectedSection, tab);
                // The choice is stored per section, so switching periods later restores each
                // period's own rank. The list reloads without scrolling.
                String rate = sectionRanks.get(selectedSection) != null ? sectionRanks.get(selectedSection)
                        : "1";
                loadProfitList(selectedSection, rate, false);
            }
        };
        listView.addHeaderView(rankTitle);

        footerView = new View(getHostActivity());
        footerView.setBackgroundColor(ResourceUtil.getColor(R.color.common_support_color));
        listView.addFooterView(footerView);

        // Every scroll event recomputes the pinned strip's visibility and the title bar colors
        // from the header's current offset.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 更新吸性标题的显示
                updateStickHeaderVisibility();
                // 更新顶部标题栏的透明度
                updateTitleBarAlpha(getScrollOffset());
            }
        });
        listView.setAdapter(adapter);

        // Start from offset 0 so the bars begin in their transparent/white state before any
        // scrolling.
        updateTitleBarAlpha(0);

        // 尝试从cache中获取信息
        loadCachedInfo();
    }

    // 尝试从cache中获取信息
    void loadCachedInfo() {
        // The key depends on whoever is logged in at this moment.
        String cacheKey = cacheKeyPrefix + LoginManager.getInstance().getUid();

        // 命中cache
        AnalyseInfoRsp cachedInfo = (AnalyseInfoRsp) CacheManager.getInstance(getHostActivity().getApplicationContext())
                .get(cacheKey, AnalyseInfoRsp.class);
        // On a cache miss the header keeps its initial content until fetchAnalyseInfo's response
        // arrives.
        if (cachedInfo != null) {
            headerView.updateHeader(cachedInfo);
        }
    }

    // 切换当前tab
    void selectTab(int index, boolean force) {
        DJEvent event = new DJEvent(10401, 4);
        switch (index) {
            case 0:
                event.addProperty("section", "1m");
                selectedSection = "1m";
                break;
            case 1:
                event.addProperty("section", "6m");
                selectedSection = "6m";
                break;
            case 2:
                event.addProperty("section", "1y");
                selectedSection = "1y";
                break;
            case 3:
                event.addProperty("section", "all");
                selectedSection = "all";
                break;
        }
        EventManager.getInstance().report(event);

        String rate = sectionRanks.get(selectedSection) != null ? sectionRanks.get(selectedSection)
                : "1";
        rankTitle.selectTab(rate.equals("1"));
        loadProfitList(selectedSection, rate, force);

        bottomStickHeader.setSelect(index);
        topStickHeader.setSelect(index);
    }

    private void updateStickHeaderVisibility() {
        // The threshold is the header height minus the top padding and title bar height, i.e. the
        // offset where the header's bottom meets the title bar. Example: header 900, padding 60,
        // title bar 120 gives 720, so offset 700 hides the strip and 750 shows it. Each branch
        // checks the current state so setVisibility runs only on a change.
        if (getScrollOffset() <= headerView.getHeight() - (FundViewUtils.getFundTopPadding() + ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_height)) && stickHeaderContainer.getVisibility() == View.VISIBLE) {
            stickHeaderContainer.setVisibility(View.GONE);
        } else if (stickHeaderContainer.getVisibility() == View.GONE && getScrollOffset() >= headerView.getHeight() - (FundViewUtils.getFundTopPadding() + ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_height))) {
            stickHeaderContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The scroll offset is the negated top of the header row: 0 at rest, growing as the header
     * moves up. It returns 0 before the header exists.
     */
    private int getScrollOffset() {
        if (headerView == null) {
            return 0;
        }
        return -headerView.getTop();
    }

    // 更新头部的透明度
    void updateTitleBarAlpha(int alpha) {
        // The argument is a scroll offset in pixels and is mapped linearly to 0–255 over
        // headerHeight minus TitleBar.titleBarHeight, then clamped. Example: headerHeight 600 and
        // title bar 150 give a span of 450, so offset 225 gives 127, a percent of about 0.5.
        // Negative offsets leave the colors unchanged.
        if (alpha >= 0) {
            // 整体控制当前标题栏的透明程度
            alpha = (alpha * 255) / (headerHeight - TitleBar.titleBarHeight);
            alpha = alpha > 255 ? 255 : alpha;
            float percent = alpha / 255.0f;

            // 标题文字颜色
            int titleTextColor = ResourceUtil.getThemeColor(R.attr.attr_nav_text_color, getHostActivity());

            // 状态栏颜色
            statusBarView.setBackgroundColor(ResourceUtil.evaluateThemeColor(percent, R.attr.attr_transparent, R.attr.attr_nav_color, getHostActivity()));
            // 返回按钮
            int iconColor = ResourceUtil.evaluateThemeColor(percent, R.attr.attr_white, R.attr.attr_nav_icon_color, getHostActivity());
            // SRC_IN tints the whole icon with the blended color, from white toward the nav icon
            // color.
            backButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            // 标题栏颜色
            titleBarView.setBackgroundColor(ResourceUtil.evaluateThemeColor(percent, R.attr.attr_transparent, R.attr.attr_nav_color, getHostActivity()));
            // 标题字体颜色
            titleView.setTextColor(ResourceUtil.evaluateColor(percent, ResourceUtil.getColor(R.color.white), titleTextColor));
        }
    }

    /**
     * The subscriber is registered through addSubscription before the request is sent. onNext
     * updates the header, builds the cards and writes the cache under the same uid key that
     * loadCachedInfo reads.
     */
    void fetchAnalyseInfo() {
        HttpSubscriber<AnalyseInfoRsp> subscriber = new HttpSubscriber<AnalyseInfoRsp>() {
            @Override
            public void onNext(AnalyseInfoRsp analyseInfoRsp) {
                // 更新头部视图的内容
                headerView.updateHeader(analyseInfoRsp);

                // 设置卡片内容，切记，设置总收益率的时候需要注意一下次序
                bindCards(analyseInfoRsp);

                // 写入缓存
                CacheManager.getInstance(getHostActivity().getApplicationContext())
                        .put(cacheKeyPrefix + LoginManager.getInstance().getUid(), analyseInfoRsp);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getConfigApi().fetchAssetInfo(subscriber);
    }

    /**
     * Card order is fixed: accumulated gain, total gain rate, rank. onTotalYieldChanged relies on
     * index 1 being the gain-rate card, and onTabSelected's index selects a card directly. The
     * indicator sits bottom-center, 10dp above the edge.
     */
    private void bindCards(AnalyseInfoRsp rsp) {
        // 数据设置
        cardViews = new View[]{
                createAccumGainCard(rsp),  // 累计收益
                createGainRateCard(rsp), // 总收益率
                createRankCard(rsp)    // 总收益率排名
        };
        viewPager = new ViewPager(getHostActivity());
        pageIndicator = new CircleIndicator(getHostActivity());
        pageIndicator.setDrawableRes(R.drawable.round_yellow_ffac12, R.drawable.round_gray);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        params.bottomMargin = ResourceUtil.dpToPx(10);

        cardAdapter = new AnalysePage.CardPagerAdapter();
        viewPager.setAdapter(cardAdapter);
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
        cardContainer.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cardContainer.addView(pageIndicator, params);
        // The dot count comes from the adapter, i.e. cardViews.length, which is 3 here.
        pageIndicator.setCircleCount(viewPager.getAdapter().getCount());
        updateIndicator();
    }

    // 更新indicator上面的小点点
    private void updateIndicator() {
        int offset = viewPager.getCurrentItem();
        // The modulo keeps the active dot within range. With 3 cards, item 2 maps to dot 2.
        int realPosition = offset % viewPager.getAdapter().getCount();
        pageIndicator.setActivePos(realPosition);
    }

    // 持仓规模排名卡片
    private View createRankCard(AnalyseInfoRsp rsp) {
        // The detail text comes from the profit_documents entry of type ASSETS_SIZE. Each line is
        // prefixed with "·" and ends with a newline, and if several entries match, the last one
        // wins.
        View item = LayoutInflater.from(getHostActivity()).inflate(R.layout.explain_card_item, null);

        TextView title = (TextView) item.findViewById(R.id.title);
        TextView number = (TextView) item.findViewById(R.id.number);
        TextView detail = (TextView) item.findViewById(R.id.detail);

        title.setText(ResourceUtil.getString(R.string.card_title_holding_size));

        if (rsp.profit_documents != null) {
            for (HoldingFund.ProfitDocuments doc : rsp.profit_documents) {
                if ("ASSETS_SIZE".equals(doc.type)) {
                    StringBuilder builder = new StringBuilder();
                    for (String s : doc.docs) {
                        builder.append("·" + s + "\n");
                    }
                    detail.setText(builder.toString());
                }
            }
        }

        // 处理数字
        String numberText = String.format("%.2f", rsp.gain_rank) + "%";

        // gain_rank is formatted to two decimals plus "%" (e.g. 12.3456 becomes "12.35%") and
        // inserted into the title string. The whole text gets the level-1 color at 14-size. The
        // number's span, found by its first occurrence, then gets the rate color at 30dp size,
        // layered over the base spans.
        SpannableString sp = new SpannableString(String.format(ResourceUtil.getString(R.string.analyse_rank_title), numberText));
        sp.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level1_color)), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14)), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(RateFormatUtils.getRateColor(rsp.gain_rank)), sp.toString().indexOf(numberText), sp.toString().indexOf(numberText) + numberText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_30dp)), sp.toString().indexOf(numberText), sp.toString().indexOf(numberText) + numberText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        number.setText(sp);

        // Same disabled state as the other two cards built in bindCards.
        item.setEnabled(false);
        return item;
    }

    // 总收益率
    private View createGainRateCard(AnalyseInfoRsp rsp) {
        View item = LayoutInflater.from(getHostActivity()).inflate(R.layout.explain_card_item, null);

        TextView title = (TextView) item.findViewById(R.id.title);
        TextView number = (TextView) item.findViewById(R.id.number);
        TextView detail = (TextView) item.findViewById(R.id.detail);

        title.setText(ResourceUtil.getString(R.string.total_gain_rate_title));

        if (rsp.profit_documents != null) {
            for (HoldingFund.ProfitDocuments doc : rsp.profit_documents) {
                // Only the GAIN_RATE document feeds this card's detail text, with the same
                // "·"-per-line format as the other cards.
                if ("GAIN_RATE".equals(doc.type)) {
                    StringBuilder builder = new StringBuilder();
                    for (String s : doc.docs) {
                        builder.append("·" + s + "\n");
                    }
                    detail.setText(builder.toString());
                }
            }
        }

        // 先使用已有的总收益率，之后由回调更新
        com.sollenex.fund.djbasiclib.utils.FundViewUtils.setSignedPercentText(getHostActivity(), number, gainRate);

        // The number shown here is gainRate as it stands now; onTotalYieldChanged rewrites it once
        // the header reports the total yield.
        item.setEnabled(false);
        return item;
    }

    // 累计收益数卡片
    private View createAccumGainCard(AnalyseInfoRsp rsp) {
        View item = LayoutInflater.from(getHostActivity()).inflate(R.layout.explain_card_item, null, false);

        TextView title = (TextView) item.findViewById(R.id.title);
        TextView number = (TextView) item.findViewById(R.id.number);
        TextView detail = (TextView) item.findViewById(R.id.detail);

        title.setText(ResourceUtil.getString(R.string.card_title_gain_total));

        if (rsp.profit_documents != null) {
            for (HoldingFund.ProfitDocuments doc : rsp.profit_documents) {
                if ("ACCUM_GAIN".equals(doc.type)) {
                    StringBuilder builder = new StringBuilder();
                    for (String s : doc.docs) {
                        builder.append("·" + s + "\n");
                    }
                    detail.setText(builder.toString());
                }
            }
        }

        // Unlike the gain-rate card, this number comes straight from the response's total_gain and
        // is not changed later.
        com.sollenex.fund.djbasiclib.utils.FundViewUtils.setSignedText(getHostActivity(), number, rsp.total_gain);

        item.setEnabled(false);
        return item;
    }

    // 加载月度收益列表
    void fetchMonthGain() {
        // The monthly gain list goes to the header unchanged; this page keeps no copy of it.
        HttpSubscriber<List<AnalyseMonthGainRsp>> subscriber = new HttpSubscriber<List<AnalyseMonthGainRsp>>() {
            @Override
            public void onNext(List<AnalyseMonthGainRsp> analyseMonthGainRsps) {
                headerView.renderMonthGains(analyseMonthGainRsps);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getConfigApi().fetchMonthlyProfit(subscriber);
    }

    // 发送网络请求，更新榜单数据
    void loadProfitList(String section, String rate, final boolean toTop) {
        // Each response rebuilds the list. It holds the real rows, or one itemType 1 placeholder
        // when the list is null or empty, followed by an itemType 2 splitter and an itemType 3
        // spacer. The spacer's height is computed after both extras are added, because
        // calcFooterHeight subtracts 2 from the size to count only the content rows.
        HttpSubscriber<List<AnalyseProfitRsp>> subscriber = new HttpSubscriber<List<AnalyseProfitRsp>>() {
            @Override
            public void onNext(List<AnalyseProfitRsp> profits) {
                // 每次数据刷新以后，后面还有两个元素
                adapter.profits.clear();
                if (null == profits || profits.size() == 0) {
                    AnalyseProfitRsp empty = new AnalyseProfitRsp();
                    empty.itemType = 1;
                    adapter.profits.add(empty);
                } else {
                    adapter.profits.addAll(profits);
                }
                AnalyseProfitRsp splitter = new AnalyseProfitRsp();
                splitter.itemType = 2;
                adapter.profits.add(splitter);
                AnalyseProfitRsp holder = new AnalyseProfitRsp();
                holder.itemType = 3;
                adapter.profits.add(holder);
                holder.height = calcFooterHeight();

                adapter.notifyDataSetChanged();

                // Scrolls so position 1, the scrolling tab strip, lands 60dp+8dp below the list
                // top. Only selectTab can pass true.
                if (toTop) {
                    listView.smoothScrollToPositionFromTop(1,
                            ResourceUtil.getDimensionPixelSize(R.dimen.common_60dp) + ResourceUtil.getDimensionPixelSize(R.dimen.common_8dp));
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getConfigApi().fetchTopProfit(section, rate, subscriber);
    }

    /**
     * Returns the spacer height needed so the list can scroll far enough for the rank header to
     * reach the title bar. Example: display 2000, padding 60, title bar 120 gives visible 1820.
     * Headers 900+120+100 plus 44dp (132) minus 180 gives 1072, leaving a gap of 748. Two 60dp
     * rows of 180px leave 388; minus a visible 120px pinned strip gives 268, and 2dp is then
     * added. Five rows (900 ≥ 748) give 0+2dp.
     */
    int calcFooterHeight() {
        int scrollOffset = getScrollOffset();
        // 排行榜头部在可见区域中的底部位置
        int topToHeaderHeight = headerView.getHeight() + bottomStickHeader.getHeight() + rankTitle.getHeight()
                + ResourceUtil.getDimensionPixelSize(R.dimen.common_item_height_44dp)
                - FundViewUtils.getFundTopPadding() - ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_height)
                - scrollOffset;    // 减去头部滚动距离

        int footerHeight = 0;
        // Takes the value from FundViewUtils.getDefaultDisplayHeight, minus the status bar padding
        // and the title bar height.
        int realContentHeight = FundViewUtils.getDefaultDisplayHeight(getHostActivity()) - FundViewUtils.getFundTopPadding() - ResourceUtil.getDimensionPixelSize(R.dimen.title_bar_height);
        int itemHeight = ResourceUtil.getDimensionPixelSize(R.dimen.common_60dp);
        // 当前内容可见部分的高度不超过距离屏幕顶部的距离
        if (topToHeaderHeight < realContentHeight) {
            footerHeight = realContentHeight - topToHeaderHeight;
            if (adapter.profits.size() >= 2) {
                // 那么如果之前的条目已经占满的实际高度的话，则不需要填充底部了
                if ((adapter.profits.size() - 2) * itemHeight >= footerHeight) {
                    footerHeight = 0;
                } else {
                    // 否则，底部占位补齐之前的空间
                    footerHeight -= (adapter.profits.size() - 2) * itemHeight;
                }
                // 还得考虑顶部吸性标题的影响
                if (topStickHeader.getVisibility() == View.VISIBLE) {
                    footerHeight -= topStickHeader.getHeight();
                }
            }
        }

        // A negative result (rows plus pinned strip exceed the gap) becomes 0; otherwise 2dp is
        // added.
        return footerHeight >= 0 ? footerHeight + ResourceUtil.getDimensionPixelSize(R.dimen.common_2dp) : 0;
    }

    /**
     * Runs all initial loads once the page is first shown: header info and cards, the header's 360
     * date range and holding chart, monthly gains and the current section's ranked list.
     */
    @Override
    public void firstVisible() {
        super.firstVisible();

        fetchAnalyseInfo();
        headerView.switchDateRange(360);
        headerView.getHoldingPercentChart();
        fetchMonthGain();

        // 加载当前tab下的排名列表
        String rate = sectionRanks.get(selectedSection) != null ? sectionRanks.get(selectedSection)
                : "1";
        loadProfitList(selectedSection, rate, false);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onLevelClick() {
        // 统计上报
        EventManager.getInstance().report(new DJEvent(10401, 2));
        FundRouter.openUserLevel(mWindowController);
    }

    /**
     * Called from the header with a card index. It shows the overlay and jumps to that card
     * without animation; before bindCards has run, only the empty overlay appears.
     */
    @Override
    public void onTabSelected(int index) {
        explainContainer.setVisibility(View.VISIBLE);

        if (viewPager != null) {
            // 切换到对应的卡片
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * The value is stored first so cards built later start with it. If the cards already exist,
     * only the gain-rate card's number is rewritten in place.
     */
    @Override
    public void onTotalYieldChanged(Double gainRate) {
        Logger.log("得到数据:" + gainRate);
        this.gainRate = gainRate;

        // 切记这里dataSet为空或者viewPager都可能为空，必须还得判断当前的数据已经加载
        if (cardViews != null && cardViews.length > 0 && cardViews[1] != null) {
            Logger.log("得到数据 回调设置");
            TextView number = (TextView) cardViews[1].findViewById(R.id.number);
            com.sollenex.fund.djbasiclib.utils.FundViewUtils.setSignedPercentText(getHostActivity(), number, this.gainRate);
            cardViews[1].requestLayout();
        }
    }

    /**
     * 附带数据的viewPagerAdapter
     */
    private class CardPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads cardViews live; bindCards assigns the array before creating this adapter, so
            // it is never read while null through this adapter.
            return cardViews.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the prebuilt card views themselves, so destroying a page only detaches the
            // view and it can be added again later.
            container.removeView(cardViews[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (cardViews.length == 0) {
                return null;
            }
            // The page object is the view itself, which is why isViewFromObject is a plain
            // identity check.
            container.addView(cardViews[position]);
            return cardViews[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
