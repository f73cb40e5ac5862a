/*
 * Builds a stock-detail fund page: a RecyclerView whose header holds a tab switcher, and whose
 * rows change with the chosen tab (capital flow, dragon-tiger list, block deals, margin trading,
 * connect holdings, short selling). Which tabs appear depends on the inherited stockQuote's type
 * and flags. Each tab has its own bean list and a helper, made on first use, that receives that
 * list and the shared adapter. The currentTab title is the single switch that loadTab, initView,
 * the load-more listener and the adapter's item-type and item-count logic all read, so those
 * branches must stay in step. Cached lists survive tab switches; a list that is still empty
 * triggers a first load through initView.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.common.ui.fragment.SimpleBaseFragment;
import com.sollenex.android.stockmodule.model.FundBaseBean;
import com.sollenex.android.stockmodule.quotecenter.fundlist.FundBigDealLoader;
import com.sollenex.android.stockmodule.quotecenter.fundlist.FundMarginTradingLoader;
import com.sollenex.android.stockmodule.quotecenter.holder.DragonTigerHolder;
import com.sollenex.android.stockmodule.quotecenter.subpage.BigDealHolder;
import com.sollenex.android.stockmodule.quotecenter.subpage.MarginTradingHolder;
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager;
import com.sollenex.android.stockmodule.stockdetail.fund.FundCapitalRefresher;
import com.sollenex.android.stockmodule.stockdetail.fund.FundDirectionHolder;
import com.sollenex.android.stockmodule.stockdetail.fund.FundDragonTigerLoader;
import com.sollenex.android.stockmodule.stockdetail.fund.ShareHoldingLoader;
import com.sollenex.android.stockmodule.stockdetail.fund.ShortSellingLoader;
import com.sollenex.android.stockmodule.stockdetail.fund.ShortSellingPager;
import com.sollenex.android.stockmodule.stockdetail.fund.TongHolder;
import com.sollenex.android.stockmodule.stockdetail.fund.ZuoKongHKHolder;
import com.sollenex.android.stockmodule.stockdetail.fund.ZuoKongUSHolder;
import com.sollenex.android.stockmodule.view.CustomLoadMoreView;
import com.sollenex.android.stockmodule.view.SNBTabSwitchButtonGroup;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment that hosts one shared FundPageAdapter and swaps its data list whenever the selected tab
 * changes.
 */
public class SDPageFundFragment extends SimpleBaseFragment {

    private RecyclerView recyclerView;
    private FundPageAdapter pageAdapter;
    /**
     * Read from arguments in initArguments; the value 1000 makes the dragon-tiger tab the initial
     * button when that tab exists.
     */
    private int type;

    /**
     * One helper per tab, each made lazily by its load method; null means that tab has not been
     * opened yet, which is why every caller checks for null first.
     */
    FundCapitalRefresher flowHelper;
    FundDragonTigerLoader dragonTigerHelper;
    FundBigDealLoader bigDealHelper;
    FundMarginTradingLoader marginTradingHelper;
    ShortSellingLoader shortSellingHkHelper;
    ShortSellingPager shortSellingUsHelper;
    ShareHoldingLoader shareHoldingHelper;

    /**
     * Tab titles act as the tab identifiers: they fill tabNames, are stored in currentTab and are
     * compared with equals everywhere, so changing one changes all the matching branches at once.
     */
    private final String flowTabTitle = "资金流向";
    private final String dragonTigerTabTitle = "龙虎榜";
    private final String bigDealTabTitle = "大宗交易";
    private final String marginTradingTabTitle = "融资融券";
    private final String shanghaiConnectTabTitle = "沪股通";
    private final String shenzhenConnectTabTitle = "深股通";
    private final String hongKongConnectTabTitle = "港股通";
    private final String shortSellingTabTitle = "做空数据";

    /**
     * Item-type ids returned by the MultiTypeDelegate; they are final fields with constant
     * initializers, which is what lets convertBean use them as switch case labels.
     */
    private final int itemTypeFlow = 0;
    private final int itemTypeDragonTiger = 1;
    private final int itemTypeBigDeal = 2;
    private final int itemTypeMarginHeader = 3;
    private final int itemTypeMargin = 4;
    private final int itemTypeShortHkHeader = 5;
    private final int itemTypeShortUsHeader = 6;
    private final int itemTypeShort = 7;
    private final int itemTypeShareHeader = 8;
    private final int itemTypeShare = 9;

    /**
     * Starts on the flow tab and changes only when a switch button is clicked; onVisible reloads
     * whatever tab is stored here.
     */
    private String currentTab = flowTabTitle;
    /**
     * Titles shown in the switcher, in button order; a button index from the click listener is an
     * index into this array.
     */
    private String[] tabNames;

    private SNBTabSwitchButtonGroup tabSwitchButtonGroup;

    /**
     * Packs the quote, the launch type and the tab title's value into the arguments Bundle;
     * initArguments reads the "type" key back.
     */
    public static SDPageFundFragment newInstance(StockQuote stockQuote, TabTitle title, int type) {

        SDPageFundFragment fragment = new SDPageFundFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", stockQuote);
        args.putInt("type", type);
        args.putString("title", title.value);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads only "type"; if there are no arguments it stays at its default of 0, which leaves the
     * flow tab as the default selection.
     */
    @Override
    public void initArguments() {
        super.initArguments();
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    /**
     * Only scrolls the list back to the top; recyclerView is null until loadData has run, so the
     * call is skipped before that.
     */
    @Override
    public void loadContent() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.stock_detail_page_list_fragment;
    }

    /**
     * Pausing the capital-flow refresher here keeps it from running while the fragment is hidden.
     */
    @Override
    public void onInvisible() {
        stopFlowHelper();
    }

    /**
     * Reloads the stored tab, which also restarts the flow refresher when the flow tab is current.
     */
    @Override
    public void onVisible() {
        loadTab(currentTab);
    }

    /**
     * Safe to call before the flow tab has ever been opened, since the refresher is only created
     * by loadFlow.
     */
    private void stopFlowHelper() {
        if (null != flowHelper)
            flowHelper.pause();
    }

    /**
     * Builds the list, the header with the tab switcher, the tab set for this quote and the
     * load-more dispatch; the adapter must exist before any load method runs, since they all
     * return early while it is null.
     */
    @Override
    public void loadData() {
        recyclerView = (RecyclerView) findViewById(R.id.nested_list_view);
        CommonLinearLayoutManager layoutManager = new CommonLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        pageAdapter = new FundPageAdapter(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing the RecyclerView as parent with attach set to false lets the header use the
        // list's layout params without being added to it directly.
        View headerView = inflater.inflate(R.layout.stock_detail_fund_indicator, recyclerView, false);
        pageAdapter.addHeaderView(headerView);
        pageAdapter.setLoadMoreView(new CustomLoadMoreView());
        // With setHeaderAndEmpty(true) the header, and with it the tab switcher, stays visible
        // while a tab has no rows.
        pageAdapter.setEmptyView(R.layout.empty_view, recyclerView);
        pageAdapter.setHeaderAndEmpty(true);
        recyclerView.setAdapter(pageAdapter);

        tabSwitchButtonGroup = (SNBTabSwitchButtonGroup) headerView.findViewById(R.id.bg_fund_indicator);
        // Tab set by quote type: types 11 and 82 always get flow, dragon-tiger and block deals,
        // plus a connect tab when isHuGuTong or isShenGuTong holds and margin trading when
        // canFinance holds. For example, a type 11 quote that can finance and is HuGuTong gets
        // five tabs: flow, Shanghai connect, dragon-tiger, block deals, margin trading.
        if ((stockQuote.type == 11 || stockQuote.type == 82)) {
            if (stockQuote.canFinance()) {
                if (stockQuote.isHuGuTong()) {
                    tabNames = new String[]{flowTabTitle, shanghaiConnectTabTitle, dragonTigerTabTitle, bigDealTabTitle, marginTradingTabTitle};
                } else if (stockQuote.isShenGuTong()) {
                    tabNames = new String[]{flowTabTitle, shenzhenConnectTabTitle, dragonTigerTabTitle, bigDealTabTitle, marginTradingTabTitle};
                } else {
                    tabNames = new String[]{flowTabTitle, dragonTigerTabTitle, bigDealTabTitle, marginTradingTabTitle};
                }
            } else {
                if (stockQuote.isHuGuTong()) {
                    tabNames = new String[]{flowTabTitle, shanghaiConnectTabTitle, dragonTigerTabTitle, bigDealTabTitle};
                } else if (stockQuote.isShenGuTong()) {
                    tabNames = new String[]{flowTabTitle, shenzhenConnectTabTitle, dragonTigerTabTitle, bigDealTabTitle};
                } else {
                    tabNames = new String[]{flowTabTitle, dragonTigerTabTitle, bigDealTabTitle};
                }
            }
        } else if (stockQuote.type == 30) {
            // For type 30, canSellEmpty adds the short-selling tab and isGangGuTong adds the Hong
            // Kong connect tab; with neither flag only the flow tab remains.
            if (stockQuote.canSellEmpty()) {
                if (stockQuote.isGangGuTong())
                    tabNames = new String[]{flowTabTitle, shortSellingTabTitle, hongKongConnectTabTitle};
                else
                    tabNames = new String[]{flowTabTitle, shortSellingTabTitle};
            } else {
                if (stockQuote.isGangGuTong())
                    tabNames = new String[]{flowTabTitle, hongKongConnectTabTitle};
                else
                    tabNames = new String[]{flowTabTitle};
            }
        } else if (stockQuote.type == 33) {
            // Type 33 gets the short-selling tab without checking canSellEmpty.
            tabNames = new String[]{flowTabTitle, shortSellingTabTitle};
        } else if (stockQuote.type == 0) {
            if (stockQuote.canSellEmpty()) {
                tabNames = new String[]{flowTabTitle, shortSellingTabTitle};
            } else {
                tabNames = new String[]{flowTabTitle};
            }
        } else {
            // Any other type gets only the flow tab, which hides the switcher below.
            tabNames = new String[]{flowTabTitle};
        }

        // params.height is in pixels; with a single tab the switcher is made invisible and shrunk
        // to a 1-pixel height, and otherwise it keeps the height from its layout.
        ViewGroup.LayoutParams params = tabSwitchButtonGroup.getLayoutParams();
        int height = (int) params.height;
        if (1 == tabNames.length) {
            height = 1;
            tabSwitchButtonGroup.setVisibility(View.INVISIBLE);
        } else {
            tabSwitchButtonGroup.setVisibility(View.VISIBLE);
        }
        params.height = height;
        tabSwitchButtonGroup.setLayoutParams(params);

        // Each click reports a tracking event and then switches the page to the clicked tab.
        tabSwitchButtonGroup.setOnSwitchButtonClickListener(new SNBTabSwitchButtonGroup.OnSwitchButtonClickListener() {
            @Override
            public void onSwitchButtonClick(String btnTitle, int index) {
                // Any exception thrown while building or reporting the event is swallowed, so a
                // tracking failure never blocks the tab switch that follows.
                try {
                    //埋点
                    TrackEvent trackEvent = new TrackEvent(1600, 97);
                    trackEvent.addProperty("type", String.valueOf(stockQuote.type));
                    trackEvent.addProperty("symbol", stockQuote.symbol);
                    trackEvent.addProperty("tab_name", tabNames[index]);
                    EventFacade.report(trackEvent);
                } catch (Exception e) {
                }

                // currentTab must be updated before loadTab, because setNewData causes a rebind
                // and the adapter's item types and counts are taken from currentTab.
                currentTab = tabNames[index];
                loadTab(currentTab);
            }
        });
        // indexOf returns -1 when the dragon-tiger tab is absent, and that is clamped to 0. For
        // example, with tabs {flow, Shanghai connect, dragon-tiger, block deals} and type 1000 the
        // default index is 2; with only {flow} it is 0.
        int defaultIndex = 0;
        if(type == 1000){//跳转龙虎榜
            defaultIndex = Arrays.asList(tabNames).indexOf(dragonTigerTabTitle);
            defaultIndex = defaultIndex < 0 ? 0 : defaultIndex;
        }
        tabSwitchButtonGroup.populateButtons(tabNames, defaultIndex);

        // Paging is routed by currentTab to the helper that owns that tab. The flow tab and the
        // Hong Kong short-selling tab have no branch here, so a load-more request on them does
        // nothing.
        pageAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (dragonTigerTabTitle.equals(currentTab) && null != dragonTigerHelper) {
                    dragonTigerHelper.loadMore();
                } else if (bigDealTabTitle.equals(currentTab) && null != bigDealHelper) {
                    bigDealHelper.loadNextPage();
                } else if (marginTradingTabTitle.equals(currentTab) && null != marginTradingHelper) {
                    marginTradingHelper.loadNextPage();
                } else if (shortSellingTabTitle.equals(currentTab) && StockUtils.isUsStock(stockQuote.type) && null != shortSellingUsHelper) {
                    shortSellingUsHelper.loadMore();
                } else if (shanghaiConnectTabTitle.equals(currentTab) || shenzhenConnectTabTitle.equals(currentTab) || (hongKongConnectTabTitle.equals(currentTab) && null != shareHoldingHelper)) {
                    shareHoldingHelper.loadMore();
                }
            }
        }, recyclerView);
    }

    /**
     * The flow refresher is paused first on every switch and restarted only by loadFlow, so it
     * runs only while the flow tab is the one shown.
     */
    private void loadTab(String tabTitle) {
        stopFlowHelper();
        if (flowTabTitle.equals(tabTitle)) {
            loadFlow();
        } else if (dragonTigerTabTitle.equals(tabTitle)) {
            loadDragonTiger();
        } else if (bigDealTabTitle.equals(tabTitle)) {
            loadBigDeal();
        } else if (marginTradingTabTitle.equals(tabTitle)) {
            loadMarginTrading();
        } else if (shortSellingTabTitle.equals(tabTitle)) {
            // The short-selling tab uses a different loader for US and Hong Kong quotes; for a
            // quote that matches neither check, the adapter data is left unchanged.
            if (StockUtils.isUsStock(stockQuote.type)) {
                loadShortSellingUs();
            } else if (StockUtils.isHkStock(stockQuote.type)) {
                loadShortSellingHk();
            }
        } else if (shanghaiConnectTabTitle.equals(tabTitle) || shenzhenConnectTabTitle.equals(tabTitle) || hongKongConnectTabTitle.equals(tabTitle)) {
            loadShareHolding();
        }
    }

    /**
     * The flow tab always holds exactly one bean: the refresher writes its data into that bean and
     * the adapter shows it as a single row.
     */
    ArrayList<FundBaseBean> flowData = new ArrayList<>();
    private void loadFlow() {
        if (null == pageAdapter) {
            return;
        }
        // The placeholder bean is created only once, so flowData.get(0) is always the same object
        // the refresher was given.
        if (0 == flowData.size()) {
            FundBaseBean fundBaseBean = new FundBaseBean();
            flowData.add(fundBaseBean);
        }

        // The refresher is bound to that bean, the quote and the adapter once, and reused on later
        // visits to the tab.
        if (null == flowHelper) {
            flowHelper = new FundCapitalRefresher(flowData.get(0), stockQuote, pageAdapter);
        }
        pageAdapter.setNewData(flowData);
        // restart runs after setNewData so the refresher begins once the adapter is showing the
        // flow bean.
        flowHelper.restart();
    }

    /**
     * Dragon-tiger rows live in this list, which the loader receives at construction and shares
     * with the adapter.
     */
    ArrayList<FundBaseBean> dragonTigerData = new ArrayList<>();
    private void loadDragonTiger() {
        if (null == pageAdapter) {
            return;
        }
        if (null == dragonTigerHelper) {
            dragonTigerHelper = new FundDragonTigerLoader(dragonTigerData, stockQuote, pageAdapter);
        }
        pageAdapter.setNewData(dragonTigerData);
        // An empty list means nothing has loaded yet, so initView starts the first request; when
        // data is already cached it is shown without a new request.
        if (0 == dragonTigerData.size()) {
            initView();
        }
    }

    /**
     * Block-deal rows; the same pattern as dragon-tiger, but paging goes through loadFirstPage and
     * loadNextPage.
     */
    ArrayList<FundBaseBean> bigDealData = new ArrayList<>();
    private void loadBigDeal() {
        if (null == pageAdapter) {
            return;
        }
        if (null == bigDealHelper) {
            bigDealHelper = new FundBigDealLoader(bigDealData, stockQuote, pageAdapter);
        }
        pageAdapter.setNewData(bigDealData);
        // Cached block deals are reused when the tab is opened again; only an empty list triggers
        // initView.
        if (0 == bigDealData.size()) {
            initView();
        }
    }

    /**
     * Margin-trading rows; the adapter treats index 0 of this list as the header row.
     */
    ArrayList<FundBaseBean> marginTradingData = new ArrayList<>();
    private void loadMarginTrading() {
        if (null == pageAdapter) {
            return;
        }
        if (null == marginTradingHelper) {
            marginTradingHelper = new FundMarginTradingLoader(marginTradingData, stockQuote, pageAdapter);
        }
        pageAdapter.setNewData(marginTradingData);
        // initView runs only while the list is still empty, and it calls loadFirstPage on the
        // margin loader.
        if (0 == marginTradingData.size()) {
            initView();
        }
    }

    /**
     * The Hong Kong short-selling tab holds one bean whose HKShortSellings list carries the
     * records, rather than one bean per row.
     */
    ArrayList<FundBaseBean> shortSellingHkData = new ArrayList<>();
    private void loadShortSellingHk() {
        if (null == pageAdapter) {
            return;
        }
        // The single bean is added only when the loader is first made, which guarantees get(0)
        // below never runs on an empty list.
        if (null == shortSellingHkHelper) {
            FundBaseBean fundBaseBean = new FundBaseBean();
            shortSellingHkData.add(fundBaseBean);
            shortSellingHkHelper = new ShortSellingLoader(shortSellingHkData, stockQuote, pageAdapter);
        }

        pageAdapter.setNewData(shortSellingHkData);
        // The tab counts as empty when that inner list has no records, not when the outer list
        // does.
        if (0 == shortSellingHkData.get(0).HKShortSellings.size()) {
            initView();
        }
    }

    /**
     * US short-selling rows; index 0 is shown by the US header holder and every later entry as a
     * plain row.
     */
    ArrayList<FundBaseBean> shortSellingUsData = new ArrayList<>();
    private void loadShortSellingUs() {
        if (null == pageAdapter) {
            return;
        }
        if (null == shortSellingUsHelper) {
            shortSellingUsHelper = new ShortSellingPager(shortSellingUsData, stockQuote, pageAdapter);
        }
        pageAdapter.setNewData(shortSellingUsData);
        if (0 == shortSellingUsData.size()) {
            initView();
        }
    }

    /**
     * Shared by the Shanghai, Shenzhen and Hong Kong connect tabs, so switching between them
     * reuses the same list and loader.
     */
    ArrayList<FundBaseBean> shareHoldingData = new ArrayList<>();
    private void loadShareHolding() {
        if (null == pageAdapter) {
            return;
        }
        if (null == shareHoldingHelper) {
            shareHoldingHelper = new ShareHoldingLoader(shareHoldingData, stockQuote, pageAdapter);
        }
        pageAdapter.setNewData(shareHoldingData);
        // An empty holdings list triggers initView, which calls refresh on the shared connect
        // loader.
        if (0 == shareHoldingData.size()) {
            initView();
        }
    }

    /**
     * Starts the first load for the current tab: load-more is turned back on, then the tab's
     * helper is asked to refresh or load its first page. The flow tab has no branch here, since
     * loadFlow restarts its refresher itself.
     */
    @Override
    public void initView() {
        if (pageAdapter == null) {
            return;
        }
        // Load-more is enabled before the helper is called, so paging works again after an earlier
        // tab may have ended it.
        pageAdapter.setEnableLoadMore(true);

        if (dragonTigerTabTitle.equals(currentTab) && null != dragonTigerHelper) {
            dragonTigerHelper.refresh();
        } else if (bigDealTabTitle.equals(currentTab) && null != bigDealHelper) {
            bigDealHelper.loadFirstPage();
        } else if (marginTradingTabTitle.equals(currentTab) && null != marginTradingHelper) {
            marginTradingHelper.loadFirstPage();
        } else if (shortSellingTabTitle.equals(currentTab) && StockUtils.isHkStock(stockQuote.type) && null != shortSellingHkHelper) {
            shortSellingHkHelper.refresh();
        } else if (shortSellingTabTitle.equals(currentTab) && StockUtils.isUsStock(stockQuote.type) && null != shortSellingUsHelper) {
            shortSellingUsHelper.refresh();
        } else if (shanghaiConnectTabTitle.equals(currentTab) || shenzhenConnectTabTitle.equals(currentTab) || (hongKongConnectTabTitle.equals(currentTab) && null != shareHoldingHelper)) {
            shareHoldingHelper.refresh();
        }
    }

    /**
     * One adapter serves every tab; item types, holders and item counts are all chosen from the
     * fragment's currentTab, so a tab change must be followed by setNewData to rebuild the rows.
     */
    public class FundPageAdapter extends BaseQuickAdapter<FundBaseBean, BaseViewHolder> {

        public FundPageAdapter(Context context) {
            // Starts with no data; each load method supplies its list through setNewData.
            super(null);

            // Picks the item type from the active tab rather than from the bean, except that in
            // list-style tabs the bean's position in the tab's list picks header or row.
            setMultiTypeDelegate(new MultiTypeDelegate<FundBaseBean>() {
                @Override
                protected int getItemType(FundBaseBean bean) {

                    if (flowTabTitle.equals(currentTab)) {
                        return itemTypeFlow;
                    } else if (dragonTigerTabTitle.equals(currentTab)) {
                        return itemTypeDragonTiger;
                    } else if (bigDealTabTitle.equals(currentTab)) {
                        return itemTypeBigDeal;
                    } else if (marginTradingTabTitle.equals(currentTab)) {
                        // indexOf uses equals, and index 0 is the first bean in marginTradingData,
                        // which gets the header layout while every other bean gets the row layout.
                        int index = marginTradingData.indexOf(bean);
                        if (index == 0) {
                            return itemTypeMarginHeader;
                        } else {
                            return itemTypeMargin;
                        }
                    } else if (shortSellingTabTitle.equals(currentTab)) {
                        if (StockUtils.isUsStock(stockQuote.type)) {
                            int index = shortSellingUsData.indexOf(bean);
                            if (index == 0) {
                                return itemTypeShortUsHeader;
                            } else {
                                return itemTypeShort;
                            }
                        } else if (StockUtils.isHkStock(stockQuote.type)) {
                            // The Hong Kong short-selling tab has a single bean, so it always uses
                            // the Hong Kong header layout.
                            return itemTypeShortHkHeader;
                        }
                    } else if (shanghaiConnectTabTitle.equals(currentTab) || shenzhenConnectTabTitle.equals(currentTab) || hongKongConnectTabTitle.equals(currentTab)) {
                        int index = shareHoldingData.indexOf(bean);
                        if (index == 0) {
                            return itemTypeShareHeader;
                        } else {
                            return itemTypeShare;
                        }
                    }
                    // Any case not matched above falls back to 0, the flow item type.
                    return 0;
                }
            });
            // Links each item type to its layout; createBaseViewHolder below tells holders apart
            // by these layout ids, so both places must change together.
            getMultiTypeDelegate()
                    .registerItemType(itemTypeFlow, R.layout.stock_detail_fund_tab_view)
                    .registerItemType(itemTypeDragonTiger, R.layout.item_dragon_tiger)
                    .registerItemType(itemTypeBigDeal, R.layout.itemview_big_deal)
                    .registerItemType(itemTypeMarginHeader, R.layout.item_fund_margin_trading_header)
                    .registerItemType(itemTypeMargin, R.layout.item_fund_margin_trading)
                    .registerItemType(itemTypeShortHkHeader, R.layout.item_fund_short_selling_hk_header)
                    .registerItemType(itemTypeShortUsHeader, R.layout.item_fund_short_selling_us_header)
                    .registerItemType(itemTypeShort, R.layout.item_fund_short_selling)
                    .registerItemType(itemTypeShareHeader, R.layout.item_fund_share_holding_header)
                    .registerItemType(itemTypeShare, R.layout.item_fund_share_holding)
            ;
        }

        @Override
        protected void convert(BaseViewHolder helper, FundBaseBean item) {
            convertBean(helper, item);
        }

        /**
         * The viewType argument is compared with layout ids, so it is the layout registered for
         * the item type and not the item-type constant.
         */
        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {

            //根据type的不同，加载不同的布局
            View view = getItemView(viewType, parent);

            // Each layout maps to its own holder class; the short-selling and connect header
            // holders also receive their loader so they can work with it directly.
            if (viewType == R.layout.item_dragon_tiger) {
                return new DragonTigerHolder(SDPageFundFragment.this.getContext(), view, stockQuote);
            } else if (viewType == R.layout.itemview_big_deal) {
                return new BigDealHolder(SDPageFundFragment.this.getContext(), view, stockQuote);
            } else if (viewType == R.layout.item_fund_margin_trading_header) {
                return new MarginTradingHolder.Header(SDPageFundFragment.this.getContext(), view, stockQuote);
            } else if (viewType == R.layout.item_fund_margin_trading) {
                return new MarginTradingHolder.Item(SDPageFundFragment.this.getContext(), view, stockQuote);
            } else if (viewType == R.layout.item_fund_short_selling_hk_header) {
                return new ZuoKongHKHolder(SDPageFundFragment.this.getContext(), view, stockQuote, shortSellingHkHelper);
            } else if (viewType == R.layout.item_fund_short_selling_us_header) {
                return new ZuoKongUSHolder.HeaderHolder(SDPageFundFragment.this.getContext(), view, stockQuote, shortSellingUsHelper);
            } else if (viewType == R.layout.item_fund_short_selling) {
                return new ZuoKongUSHolder.Holder(SDPageFundFragment.this.getContext(), view, stockQuote);
            } else if (viewType == R.layout.item_fund_share_holding_header) {
                return new TongHolder.HeaderHolder(SDPageFundFragment.this.getContext(), view, stockQuote, shareHoldingHelper);
            } else if (viewType == R.layout.item_fund_share_holding) {
                return new TongHolder.Holder(SDPageFundFragment.this.getContext(), view, stockQuote);
            } else {//itemTypeFlow
                // Any unmatched layout, including the flow tab's layout, gets the flow holder.
                return new FundDirectionHolder(SDPageFundFragment.this.getContext(), view, stockQuote);
            }
        }

        /**
         * Switches on the holder's item type (0–9) and binds only when the holder has the expected
         * class, so a mismatched holder is left unbound instead of failing on a cast.
         */
        protected void convertBean(BaseViewHolder holder, FundBaseBean bean) {
            int position;
            // holder.getItemViewType() here gives the item-type constants, which are the values
            // the switch cases use.
            switch (holder.getItemViewType()) {
                case itemTypeFlow:
                    if (holder instanceof FundDirectionHolder) {
                        ((FundDirectionHolder) holder).bindData(bean);
                    }
                    break;
                case itemTypeDragonTiger:
                    if (holder instanceof DragonTigerHolder && bean != null && null != dragonTigerHelper) {
                        // The layout position includes the header rows, so the header count is
                        // subtracted to get this bean's index in the dragon-tiger list.
                        position = holder.getLayoutPosition() - getHeaderLayoutCount();
                        ((DragonTigerHolder) holder).setData(bean.dragonTigerBeans, position, dragonTigerHelper.keys);
                    }
                    break;
                case itemTypeBigDeal:
                    if (holder instanceof BigDealHolder && bean != null) {
                        ((BigDealHolder) holder).bind(bean.fundBigDealBean);
                    }
                    break;
                case itemTypeMarginHeader:
                    // The margin header is bound with the whole margin list rather than with its
                    // own bean.
                    if (holder instanceof MarginTradingHolder.Header && bean != null) {
                        ((MarginTradingHolder.Header) holder).bindData(marginTradingData, null, false);
                    }
                    break;
                case itemTypeMargin:
                    if (holder instanceof MarginTradingHolder.Item && bean != null) {
                        ((MarginTradingHolder.Item) holder).bind(bean);
                    }
                    break;
                case itemTypeShortHkHeader:
                    if (holder instanceof ZuoKongHKHolder && bean != null) {
                        // needRestoreIndexRange asks for the holder's containers to be cleared
                        // once; the flag is reset right after, so later rebinds of the same bean
                        // don't clear them again.
                        if (bean.needRestoreIndexRange) {
                            ((ZuoKongHKHolder) holder).clearContainers();
                            bean.needRestoreIndexRange = false;
                        }
                        ((ZuoKongHKHolder) holder).bindShortSelling(bean.HKShortSellings);
                    }
                    break;
                case itemTypeShortUsHeader:
                    // The US short-selling header receives the whole US list; unlike the other
                    // cases, it binds even when bean is null.
                    if (holder instanceof ZuoKongUSHolder.HeaderHolder) {
                        ((ZuoKongUSHolder.HeaderHolder) holder).bindData(shortSellingUsData);
                    }
                    break;
                case itemTypeShort:
                    if (holder instanceof ZuoKongUSHolder.Holder && bean != null) {
                        ((ZuoKongUSHolder.Holder) holder).bindShortSelling(bean);
                    }
                    break;
                case itemTypeShareHeader:
                    if (holder instanceof TongHolder.HeaderHolder && bean != null) {
                        ((TongHolder.HeaderHolder) holder).bindData(shareHoldingData);
                    }
                    break;
                case itemTypeShare:
                    if (holder instanceof TongHolder.Holder && bean != null) {
                        ((TongHolder.Holder) holder).bindHolding(bean.shareHolding);
                    }
                    break;
            }
        }

        /**
         * Counts include the header rows. The flow tab and the Hong Kong short-selling tab always
         * show exactly one row after the header, while list tabs use the base count built from
         * their data list.
         */
        @Override
        public int getItemCount() {
            if (flowTabTitle.equals(currentTab)) {
                return getHeaderLayoutCount() + 1;
            } else if (dragonTigerTabTitle.equals(currentTab)) {
                return super.getItemCount();
            } else if (bigDealTabTitle.equals(currentTab)) {
                return super.getItemCount();
            } else if (marginTradingTabTitle.equals(currentTab)) {
                return super.getItemCount();
            } else if (shortSellingTabTitle.equals(currentTab)) {
                if (StockUtils.isUsStock(stockQuote.type)) {
                    return super.getItemCount();
                } else if (StockUtils.isHkStock(stockQuote.type)) {
                    // With one header row, the Hong Kong short-selling tab reports 2 items: the
                    // header and its single bean.
                    return getHeaderLayoutCount() + 1;
                }
            } else if (shanghaiConnectTabTitle.equals(currentTab) || shenzhenConnectTabTitle.equals(currentTab) || hongKongConnectTabTitle.equals(currentTab)) {
                return super.getItemCount();
            }
            // A tab matched by none of the branches, such as short selling for a quote that is
            // neither a US nor a Hong Kong stock, shows only the header rows.
            return getHeaderLayoutCount();
        }
    }
}
