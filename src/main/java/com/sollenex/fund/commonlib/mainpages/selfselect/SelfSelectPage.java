/*
 * Shows the user's fund watchlist as a main page, with a header of three market index quotes, two
 * sortable columns and actions on each item. Each time the page becomes visible it starts two
 * requests. The watchlist request caches its result under a key built from the access token and
 * then applies it, and reads that cache back when the request fails; the index quote request fills
 * the header slots. The shared funds field holds the parsed list: removal, pinning and the manage
 * and mode pages all read or replace it, and each confirmed server change rewrites the cache.
 * Column taps cycle the shared sortState, and returning to its default state reloads from the
 * server instead of sorting locally.
 */
package com.sollenex.fund.commonlib.mainpages.selfselect;

import com.sollenex.fund.djbasiclib.net.parser.PagedGroupParser;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.event.EventManager;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.mainwindow.BaseMainPage;
import com.sollenex.fund.commonlib.mainwindow.MainWindowController;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.PortfolioRsp;
import com.sollenex.fund.commonlib.model.SelfSelectFundItem;
import com.sollenex.fund.commonlib.model.StockMarketItemRsp;
import com.sollenex.fund.commonlib.moduleService.search.ISearchService;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.DJTipsView;
import com.sollenex.fund.commonlib.ui.widget.RecyclerViewWithEmpty;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;
import com.sollenex.fund.djbasiclib.utils.callback.ResultCallback;
import com.logging.core.Logger;

import java.util.Date;
import java.util.List;

/**
 * 自选页面
 */
public class SelfSelectPage extends BaseMainPage {
    /**
     * Latest watchlist, set by applyFundData, trimmed in place by cancelFollow and replaced by
     * syncFundOrder; it is the list handed to the manage and mode pages and stays null until the
     * first load succeeds.
     */
    private PagedGroup<SelfSelectFundItem> funds;
    private TextView computeNavExplainView;
    private TextView navExplainView;
    View rootView;
    RecyclerViewWithEmpty recyclerView;
    View headerView;
    SelfSelectAdapter adapter;
    ImageView iconArrow;
    ImageView navIconArrow;
    LinearLayout marketContainer;
    FrameLayout moreContainer;
    LinearLayout marketItem0;
    LinearLayout marketItem1;
    FrameLayout marketItem2;
    /**
     * The three header slots are grouped into parallel arrays, so index i of marketItems,
     * navValueViews, marketNameViews and percentViews all belong to the same slot, which lets
     * showMarketData fill slot i from the i-th quote.
     */
    ViewGroup[] marketItems;
    TextView navValue0;
    TextView navValue1;
    TextView navValue2;
    TextView[] navValueViews;
    TextView marketName0;
    TextView marketName1;
    TextView marketName2;
    TextView[] marketNameViews;
    TextView percentView0;
    TextView percentView1;
    TextView percentView2;
    TextView[] percentViews;
    ImageView modeButton;
    View emptyView;
    TextView manageButton;
    View searchView;
    /**
     * These are compile-time constants, which is what lets updateSortArrows use them as switch
     * case labels against the byte sortState; states 4 and 5 have no named constant and appear as
     * literals.
     */
    final int stateDefault = 0;
    final int stateDown = 1;
    final int stateUp = 2;
    //0 默认, 1 diff 降序, 2 diff 升序, 4 estNav 降序, 5 estNav 升序
    byte sortState = stateDefault;
    /**
     * Guards showManageTips so the tips bubble is built at most once per page instance, even
     * though applyFundData runs on every load.
     */
    boolean tipsShown = false;

    /**
     * Builds the whole view tree in the constructor, so getView can return it before any data
     * arrives; data loading only starts in visible.
     */
    public SelfSelectPage(MainWindowController controller, Bundle arguments) {
        super(controller, arguments);
        initView();
    }

    /**
     * Inflates the page, wires every click handler and sets up the list with its adapter and
     * layout manager; it loads no data itself.
     */
    private void initView() {
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.self_select_fund_page, null, false);
        View statusBarView = rootView.findViewById(R.id.status_bar);
        // The status bar spacer gets the top padding as its height so the page content starts
        // below the status bar.
        ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
        lp.height = com.sollenex.fund.commonlib.fundutils.FundViewUtils.getFundTopPadding();
        statusBarView.setLayoutParams(lp);

        manageButton = (TextView) rootView.findViewById(R.id.tv_manage);
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DJEvent event = new DJEvent(10300, 5);
                EventManager.getInstance().report(event);
                openManagePage();
            }
        });

        headerView = rootView.findViewById(R.id.header_container);
        recyclerView = (RecyclerViewWithEmpty) rootView.findViewById(R.id.can_content_view);
        iconArrow = (ImageView) rootView.findViewById(R.id.icon_arrow);
        navIconArrow = (ImageView) rootView.findViewById(R.id.compute_nav_icon_arrow);
        marketContainer = (LinearLayout) rootView.findViewById(R.id.ll_market_container);
        moreContainer = (FrameLayout) rootView.findViewById(R.id.fl_more);

        marketItem0 = (LinearLayout) rootView.findViewById(R.id.ll_market_item_0);
        marketItem1 = (LinearLayout) rootView.findViewById(R.id.ll_market_item_1);
        marketItem2 = (FrameLayout) rootView.findViewById(R.id.fl_market_item_2);
        marketItems = new ViewGroup[]{
                marketItem0,
                marketItem1,
                marketItem2
        };

        navValue0 = (TextView) rootView.findViewById(R.id.tv_nav_0);
        navValue1 = (TextView) rootView.findViewById(R.id.tv_nav_1);
        navValue2 = (TextView) rootView.findViewById(R.id.tv_nav_2);
        navValueViews = new TextView[]{
                navValue0,
                navValue1,
                navValue2
        };

        marketName0 = (TextView) rootView.findViewById(R.id.tv_market_name_0);
        marketName1 = (TextView) rootView.findViewById(R.id.tv_market_name_1);
        marketName2 = (TextView) rootView.findViewById(R.id.tv_market_name_2);
        marketNameViews = new TextView[]{
                marketName0,
                marketName1,
                marketName2
        };

        percentView0 = (TextView) rootView.findViewById(R.id.tv_per_0);
        percentView1 = (TextView) rootView.findViewById(R.id.tv_per_1);
        percentView2 = (TextView) rootView.findViewById(R.id.tv_per_2);
        percentViews = new TextView[]{
                percentView0,
                percentView1,
                percentView2
        };

        computeNavExplainView = (TextView) rootView.findViewById(R.id.tv_compute_nav_explain);
        navExplainView = (TextView) rootView.findViewById(R.id.tv_nav_explain);

        modeButton = (ImageView) rootView.findViewById(R.id.pic_mode);
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DJEvent event = new DJEvent(10300, 4);
                EventManager.getInstance().report(event);
                Bundle b = new Bundle();
                // Passes the current funds field as it is; before the first successful load this
                // is null.
                b.putParcelableArrayList("key_data", funds);
                RouteManager.getInstance().openPage(controller.getWindowController(), 129, b);
            }
        });
        marketItem0.setOnClickListener(itemClickListener);
        marketItem1.setOnClickListener(itemClickListener);
        marketItem2.setOnClickListener(itemClickListener);
        moreContainer.setOnClickListener(itemClickListener);


        // Tapping the first column title and tapping its arrow both advance the diff sort with
        // identical logic.
        rootView.findViewById(R.id.right_tv_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DJEvent event = new DJEvent(10300, 1);
                EventManager.getInstance().report(event);
                // Cycles 0 → 1 → 2 → 0. If a nav sort (4 or 5) is active it first falls back to 0,
                // so the tap starts at 1; e.g. 5 → 0 → 1 gives descending diff order. The second
                // check wraps 2 + 1 = 3 back to 0.
                if (sortState >= 3) {
                    sortState = stateDefault;
                }
                sortState++;
                if (sortState >= 3) {
                    sortState = stateDefault;
                }
                updateSortArrows();
            }
        });

        iconArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DJEvent event = new DJEvent(10300, 1);
                EventManager.getInstance().report(event);
                if (sortState >= 3) {
                    sortState = stateDefault;
                }
                sortState++;
                if (sortState >= 3) {
                    sortState = stateDefault;
                }
                updateSortArrows();
            }
        });



        navIconArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state from 0 to 3 is moved to 3 so the increment lands on 4: e.g. 2 → 3 → 4
                // (nav descending), 4 → 5 (ascending), and 5 → 6, which exceeds 5 and wraps to 0,
                // the default order.
                if (!(sortState >= 4) && !(sortState < 0)) {
                    sortState = 3;
                }
                sortState++;
                if (sortState > 5) {
                    sortState = stateDefault;
                }
                updateSortArrows();
            }
        });
        // Same cycle as the nav arrow, for taps on the second column title.
        rootView.findViewById(R.id.right_tv_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(sortState >= 4) && !(sortState < 0)) {
                    sortState = 3;
                }
                sortState++;
                if (sortState > 5) {
                    sortState = stateDefault;
                }
                updateSortArrows();
            }
        });

        searchView = rootView.findViewById(R.id.search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                ISearchService searchService = ServiceRegistry.getInstance().getSearchService();
                // The search service is looked up at click time; when none is registered the tap
                // does nothing.
                if (searchService != null) {
                    searchService.openSearchPage(controller.getWindowController(), "self_selected_page");
                }
            }
        });
        adapter = new SelfSelectAdapter();
        adapter.setListener(new SelfSelectAdapter.OnSelfSelectListener() {
            @Override
            public void onItemClick(String code, String type) {
                // "f" items route to the fund page using the code after stripFundFlags; "dj" items
                // first resolve a plan code asynchronously; any other type is ignored.
                if ("f".equalsIgnoreCase(type)) {
                    TrackEvent event = new DJEvent(10300, 801);
                    event.addProperty("symbol", ProductTypeManager.stripFundFlags(code));
                    EventManager.getInstance().report(event);
                    FundRouter.routeWithSource(controller.getWindowController(), "fund", ProductTypeManager.stripFundFlags(code), "dj_android_zx");
                } else if ("dj".equalsIgnoreCase(type)) {
                    ProductTypeManager.queryPlanName(code, new ProductTypeManager.ProductTypeCallback() {
                        @Override
                        public void onResult(String planCode) {
                            // An empty plan code means no plan is available, so a toast is shown
                            // instead of navigating.
                            if (!TextUtils.isEmpty(planCode)) {
                                TrackEvent event = new DJEvent(10300, 801);
                                event.addProperty("symbol", planCode);
                                EventManager.getInstance().report(event);
                                FundRouter.routeWithSource(controller.getWindowController(), "plan", planCode, "dj_android_zx");
                            } else {
                                Toast.makeText(getHostActivity(), "策略产品暂未上架", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }

            }

            @Override
            public void onItemLongClick(final SelfSelectFundItem item, int index) {
                TrackEvent event = new DJEvent(10300, 6);
                event.addProperty("symbol", item.code);
                EventManager.getInstance().report(event);
                // Menu positions map to actions in the dialog below: 0 pins, 1 removes, 2 opens
                // the manage page.
                int operationsRes = R.array.self_select_operations;
                if (item == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                builder.setItems(operationsRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Pinning only runs in the default order; in any sorted state a toast
                            // is shown and nothing changes.
                            if (sortState != stateDefault) {
                                Toast.makeText(getHostActivity(), "在排序状态下不支持置顶", Toast.LENGTH_SHORT).show();
                            } else {
                                pinFund(item);
                            }
                        } else if (which == 1) {
                            removeFund(item);
                        } else if (which == 2) {
                            openManagePage();
                        }
                        // The dialog is dismissed after every choice, including a refused pin.
                        dialog.dismiss();
                    }
                });
                // The title is only set when the item has a name, so an unnamed item gets an
                // untitled menu.
                if (!FundStringUtil.isEmpty(item.name)) builder.setTitle(item.name);
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onLoginClick() {
                // After a successful login the watchlist is synced for this page, and the funds
                // are reloaded only once the sync reports done; a failed login leaves the page
                // unchanged.
                LoginManager2.getInstance().showLoginPage(controller.getWindowController(),
                        new LoginManager2.LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                LoginManager2.getInstance().syncWatchlist(SelfSelectPage.this,
                                        new LoginManager2.SyncCallback() {
                                            @Override
                                            public void onDone() {
                                                loadFunds();
                                            }
                                        },
                                        true);
                                Logger.info(" has login ");
                            }

                            @Override
                            public void onLoginFailed() {

                            }
                        });
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnEmptyChangeListener(new RecyclerViewWithEmpty.OnEmptyChangeListener() {
            @Override
            public void onEmptyChanged(boolean isEmpty) {
                // The column header row is hidden while the list shows its empty view and comes
                // back once items exist.
                if (isEmpty) {
                    headerView.setVisibility(View.GONE);
                } else {
                    headerView.setVisibility(View.VISIBLE);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    // True once the visible extent plus the scroll offset reaches the total range,
                    // i.e. the list is at its bottom; e.g. range 2000, extent 800, offset 1200
                    // gives 2000 ≥ 2000. It is checked on every scroll callback, so further
                    // scrolling at the bottom reports again.
                    if ((recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()) >= recyclerView.computeVerticalScrollRange()) {
                        EventManager.getInstance().report(new DJEvent(10300, 10));
                    }
                }
            }
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Shows the manage hint inside the page container at 20dp across and the status bar height
     * plus 48dp down; the flag makes later calls return at once.
     */
    private void showManageTips() {
        if (tipsShown) {
            return;
        }
        new DJTipsView.Builder(getHostActivity())
                .setOffsetX((int) FundViewUtils.dpToPx(getHostActivity(), 20.0F))
                .setOffsetY((int) (FundViewUtils.getStatusBarHeight(getHostActivity()) + FundViewUtils.dpToPx(getHostActivity(), 48.0F)))
                .setParent((ViewGroup) rootView.findViewById(R.id.fl_container))
                .setGravity(DJTipsView.Gravity.LEFT)
                .setStyle(DJTipsView.Style.TEXT_ON_LEFT)
                .setText("点击可管理自选基金")
                .setTipsKey("key_feature_manage_portfolio")
                .build()
                .show();
        tipsShown = true;
    }

    /**
     * Opens the manage page with the current funds list under "key_data", the same key the mode
     * button uses.
     */
    private void openManagePage() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_data", funds);
        RouteManager.getInstance().openPage(controller.getWindowController(), 144, bundle);
    }

    /**
     * Shared by the three market slots and the more button, told apart by view id. A market slot
     * uses its view tag as the route target; with no tag it falls back to the same page the more
     * button opens.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = (String) v.getTag();
            int id = v.getId();
            if (id == R.id.ll_market_item_0 || id == R.id.ll_market_item_1 || id == R.id.fl_market_item_2) {
                DJEvent event = new DJEvent(10300, 2);
                EventManager.getInstance().report(event);
                if (FundStringUtil.isEmpty(url)) {
                    Logger.info("大盘url为空");
                    RouteManager.getInstance().openPageSimple(controller.getWindowController(), 116);
                    return;
                }
                //通过统一路由跳转到指定url
                FundRouter.routeFundCode(controller.getWindowController(), url);
            } else if (id == R.id.fl_more) {
                DJEvent event = new DJEvent(10300, 3);
                EventManager.getInstance().report(event);
                RouteManager.getInstance().openPageSimple(controller.getWindowController(), 116);
            }
        }
    };


    /**
     * Removal is delegated to cancelFollow; nothing changes locally until the server confirms.
     */
    private void removeFund(SelfSelectFundItem item) {
        cancelFollow(item);
    }

    /**
     * Asks the server to drop the item using its code and the current access token, then on a
     * success flag updates the local list, the cache and the adapter.
     */
    private void cancelFollow(final SelfSelectFundItem item) {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onRspSuccess((JsonObject) o);
            }

            public void onRspSuccess(JsonObject jsonObject) {
                try {
                    // A missing "success" field or a payload that is not a JSON object throws into
                    // the catch, which shows the same failure toast as a false flag.
                    if (jsonObject.get("success").getAsBoolean()) {
                        PortfolioRsp portfolioRsp = new PortfolioRsp();
                        // The item is removed from the shared funds list in place, and the trimmed
                        // list is written to the cache under the per-token key so a later cache
                        // fallback does not bring it back.
                        funds.remove(item);
                        portfolioRsp.items = funds;
                        CacheManager.getInstance(getHostActivity().getApplicationContext()).put("selectfund" + LoginManager2.getInstance().getAccessToken(), portfolioRsp);
                        // With the last fund gone the market header is hidden and the login tip
                        // turned off; otherwise the tip follows the anonymous state, as in
                        // applyFundData.
                        if (funds == null || funds.size() == 0) {
                            marketContainer.setVisibility(View.GONE);
                            adapter.sortItems(sortState);
                            adapter.setShowLoginTip(false);
                        } else {
                            adapter.setShowLoginTip(LoginManager2.getInstance().isAnonymous());
                            marketContainer.setVisibility(View.VISIBLE);
                            adapter.sortItems(sortState);
                        }
                        adapter.setItems(funds);
                        updateEmptyView();
                        Toast.makeText(getHostActivity(), ResourceUtil.getString(R.string.cancel_follow_succ), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getHostActivity(), ResourceUtil.getString(R.string.cancel_follow_fail), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(e.toString());
                    Toast.makeText(getHostActivity(), ResourceUtil.getString(R.string.cancel_follow_fail), Toast.LENGTH_SHORT).show();

                }
            }
        };
        // Registered with the page before the request is made, so the base page holds the
        // subscription while it is pending.
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSnsApi().cancelStore(item.code, LoginManager2.getInstance().getAccessToken(), subscriber);
    }

    /**
     * Moves the item to the top of the adapter, then sends the adapter's new order to the server.
     */
    private void pinFund(SelfSelectFundItem item) {
        if (adapter != null) {
            adapter.moveToTop(item);
            syncFundOrder();
        }
    }

    /**
     * Takes the adapter's current order as the new funds list and sends it as a comma-joined code
     * string; e.g. codes A, B, C give "A,B,C", with no trailing comma.
     */
    private void syncFundOrder() {
        funds = adapter.getItems();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < funds.size(); i++) {
            if (funds.get(i) instanceof SelfSelectFundItem) {
                sb.append(funds.get(i).code);
                if (i < funds.size() - 1) {
                    sb.append(",");
                }
            }
        }
        String ids = sb.toString();
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onRspSuccess((JsonObject) o);
            }

            public void onRspSuccess(JsonObject jsonObject) {
                try {
                    // On success the new order is cached and the list is reloaded from the server,
                    // so the shown order ends up as the server returns it; failures are only
                    // logged and the local order stays as moved.
                    if (jsonObject.get("success").getAsBoolean()) {
                        PortfolioRsp portfolioRsp = new PortfolioRsp();
                        portfolioRsp.items = funds;
                        CacheManager.getInstance(getHostActivity().getApplicationContext()).put("selectfund" + LoginManager2.getInstance().getAccessToken(), portfolioRsp);
                        loadFunds();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(e.toString());
                }
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSnsApi().modifyOrder(ids, LoginManager2.getInstance().getAccessToken(), subscriber);
    }

    /**
     * Fetches the index quotes for the header; only success is handled, so on error the slots keep
     * their previous text.
     */
    private void loadMarketIndices() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onRspSuccess((List) o);
            }

            public void onRspSuccess(List<StockMarketItemRsp> items) {
                showMarketData(items);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSnsApi().loadIndexQuote(subscriber);
    }

    /**
     * Quote i fills header slot i, and the view arrays hold three slots.
     */
    private void showMarketData(List<StockMarketItemRsp> items) {
        for (int i = 0; i < items.size(); i++) {
            StockMarketItemRsp item = items.get(i);
            // An empty name keeps whatever label the slot already shows.
            if (!FundStringUtil.isEmpty(item.name)) {
                marketNameViews[i].setText(item.name);
            }
            // The percentage is formatted to two decimals with a "+" only for positive values:
            // 1.234 gives "+1.23%", -0.5 gives "-0.50%" and 0 gives "0.00%". The current value
            // takes the same rate colour, so both texts follow the sign of the change.
            double rateValue = Double.valueOf(item.percentage);
            percentViews[i].setTextColor(RateFormatUtils.getRateColor(rateValue));
            String rateText = String.format("%.2f%%", rateValue);
            if (rateValue > 0) {
                percentViews[i].setText("+" + rateText);
            } else {
                percentViews[i].setText(rateText);
            }
            double navValue = item.current;
            navValueViews[i].setTextColor(RateFormatUtils.getRateColor(rateValue));
            String navText = String.format("%.2f", navValue);
            navValueViews[i].setText(navText);
        }
    }

    @Override
    public void invisible() {
        super.invisible();
    }

    /**
     * Applies sortState to the arrow icons and the list, with at most one arrow showing a
     * direction. State 0 does not sort locally but reloads from the server to restore the stored
     * order; states 1, 2, 4 and 5 go to adapter.sortItems; any other value leaves everything
     * unchanged.
     */
    private void updateSortArrows() {
        switch (sortState) {
            case stateDefault:
                iconArrow.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                navIconArrow.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                loadFunds();
                break;
            case stateDown:
                iconArrow.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                navIconArrow.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                adapter.sortItems(sortState);
                break;
            case stateUp:
                iconArrow.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                navIconArrow.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                adapter.sortItems(sortState);
                break;
            case 4:
                iconArrow.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                navIconArrow.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                adapter.sortItems(sortState);
                break;

            case 5:
                iconArrow.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                navIconArrow.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                adapter.sortItems(sortState);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the empty view by login state and hands it to the list. The logged-out variant also
     * gets a login button that follows the same login, sync and reload flow as the list's login
     * tip. It runs after each data change, so the choice tracks the current login.
     */
    private void updateEmptyView() {
        if (LoginManager2.getInstance().isLoggedIn()) {
            emptyView = rootView.findViewById(R.id.self_select_empty_has_login);
        } else {
            emptyView = rootView.findViewById(R.id.self_select_empty_no_login);
            emptyView.findViewById(R.id.login_xueqiu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginManager2.getInstance().showLoginPage(controller.getWindowController(),
                            new LoginManager2.LoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    LoginManager2.getInstance().syncWatchlist(SelfSelectPage.this,
                                            new LoginManager2.SyncCallback() {
                                                @Override
                                                public void onDone() {
                                                    loadFunds();
                                                }
                                            },
                                            true);
                                    Logger.info(" has login ");
                                }

                                @Override
                                public void onLoginFailed() {

                                }
                            });
                }
            });
        }
        recyclerView.setEmptyView(emptyView);
    }

    /**
     * Cache fallback: reads the JSON stored under "selectfund" plus the current access token and
     * applies it as if it came from the network; a miss is only logged. Because the key includes
     * the token, a different login reads a different entry.
     */
    private void loadLocalFunds() {
        CacheManager.getInstance(getHostActivity().getApplicationContext()).getWithCallback("selectfund" + LoginManager2.getInstance().getAccessToken(), JsonObject.class, new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                applyFundData(result);
            }

            @Override
            public void onFailure(Exception e) {
                Logger.d(e.toString());
            }
        });
    }

    /**
     * Requests the watchlist. A successful response is cached raw before being applied, and a
     * response error or an HTTP error falls back to loadLocalFunds after the base handling runs.
     */
    private void loadFunds() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                onRspSuccess((JsonObject) o);
            }

            @Override
            public void onRspError(int status, String errorMsg) {
                super.onRspError(status, errorMsg);
                loadLocalFunds();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                loadLocalFunds();
            }

            public void onRspSuccess(JsonObject jsonObject) {
                CacheManager.getInstance(getHostActivity().getApplicationContext())
                        .put("selectfund" + LoginManager2.getInstance().getAccessToken(), jsonObject);
                applyFundData(jsonObject);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSnsApi().loadWatchlist(subscriber);
    }

    /**
     * Parses the "items" array into the funds list and rebuilds everything derived from it. The
     * date helpers run before setItems because they clear the latest date on each item in place.
     * The current sortState is applied again after setItems, so a reload keeps the user's chosen
     * order.
     */
    private void applyFundData(JsonObject jsonObject) {
        PagedGroupParser parser = new PagedGroupParser<SelfSelectFundItem>("items",
                new TypeToken<List<SelfSelectFundItem>>() {
                }.getType());
        PagedGroup<SelfSelectFundItem> portfolioRsp = parser.parse(jsonObject.toString());
        funds = portfolioRsp;
        // An empty list hides the market header and the login tip; a non-empty one shows the
        // header and shows the tip only for anonymous users.
        if (funds == null || funds.size() == 0) {
            marketContainer.setVisibility(View.GONE);
            adapter.setShowLoginTip(false);
        } else {
            adapter.setShowLoginTip(LoginManager2.getInstance().isAnonymous());
            marketContainer.setVisibility(View.VISIBLE);
        }

        // Each date label is shown only when at least one item carries a nonzero date, and it
        // shows the latest one.
        String estDate = latestEstNavDate(funds);
        if (FundStringUtil.isEmpty(estDate)) {
            computeNavExplainView.setVisibility(View.GONE);
        } else {
            computeNavExplainView.setVisibility(View.VISIBLE);
            computeNavExplainView.setText(estDate);
        }

        String date = latestNavDate(funds);
        if (FundStringUtil.isEmpty(date)) {
            navExplainView.setVisibility(View.GONE);
        } else {
            navExplainView.setVisibility(View.VISIBLE);
            navExplainView.setText(date);
        }

        adapter.setItems(funds);
        updateEmptyView();
        adapter.sortItems(sortState);
        showManageTips();
    }

    /**
     * Two passes: the first finds the largest navDate, the second sets navDate to 0 on every item
     * holding that value, so only older dates remain on items. E.g. dates 100, 200, 200 become
     * 100, 0, 0, and the label is 200 formatted as month and day. When every date is 0, including
     * an empty list, it returns "" and the caller hides the label.
     */
    private String latestNavDate(PagedGroup<SelfSelectFundItem> funds) {
        long date = 0;
        for (SelfSelectFundItem item : funds) {
            if (item.navDate > date) {
                date = item.navDate;
            }
        }
        for (SelfSelectFundItem item : funds) {
            if (item == null) {
                continue;
            }
            if (item.navDate == date) {
                item.navDate = 0;
            }
        }
        if (0 == date) {
            return "";
        }
        Date date1 = new Date(date);
        return DateUtils.formatDate(date1, DateUtils.monthDayPattern);
    }

    /**
     * Same two-pass logic as latestNavDate, applied to estNavDate for the estimated value column
     * label.
     */
    private String latestEstNavDate(PagedGroup<SelfSelectFundItem> funds) {
        long date = 0;
        for (SelfSelectFundItem item : funds) {
            if (item.estNavDate > date) {
                date = item.estNavDate;
            }
        }
        for (SelfSelectFundItem item : funds) {
            if (item == null) {
                continue;
            }
            if (item.estNavDate == date) {
                item.estNavDate = 0;
            }
        }
        if (0 == date) {
            return "";
        }
        Date date1 = new Date(date);
        return DateUtils.formatDate(date1, DateUtils.monthDayPattern);
    }

    /**
     * Each time the page becomes visible, both the watchlist and the index quotes are fetched
     * again.
     */
    @Override
    public void visible() {
        super.visible();
        loadFunds();
        loadMarketIndices();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        return 10006;
    }

}
