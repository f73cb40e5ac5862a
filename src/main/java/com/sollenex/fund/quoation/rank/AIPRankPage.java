/*
 * Shows fund rankings as a set of swipeable lists, one per fund type, with period buttons and a
 * bottom-sheet dialog for choosing the sort period. The config is requested when the page first
 * becomes visible, and onFilterLoaded turns it into rankPages before building the ViewPager, the
 * sticky tab header and the page-change listener. Each list view reports back through the
 * RankCallback methods, which become presenter loadRankList calls whose results return through
 * onRankLoaded. State shared across these paths includes currentPageIndex, rankType, the last page
 * remembered for each type, and one hasMore flag for all pages. When rankType is "aip", a fixed
 * title replaces the type tabs and the period bar can be hidden.
 */
package com.sollenex.fund.quoation.rank;

import com.sollenex.fund.quoation.R;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.logging.core.Logger;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.event.EventManager;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.MVPPage;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundUrlUtils;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.android.stockmodule.model.RankFilterConf;
import com.sollenex.fund.commonlib.model.RankItem;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonStickHeader;

@DJRouteNode(pageId = 190, desc = "\u57fa\u91d1\u6392\u884c\u9875\u9762", path = "/aiprank",
        alternate = "/rank/performance")
public class AIPRankPage extends MVPPage implements View.OnTouchListener, CommonStickHeader.TabClickListener,
        AIPRankView.RankCallback, FundRankView.RankCallback, RankContract.RankView {
    /**
     * Segmented control holding the three type tabs; syncTypeTab hides it when rankType is "aip".
     */
    View chooseTypeView;
    TextView investmentTab;
    TextView qdiiTab;
    TextView indexTab;

    /**
     * Stays null until onFilterLoaded runs, so click handlers check it first. Index i matches
     * ViewPager position i and typeModel[i] of the config.
     */
    FundRankPage.FundTypeMap[] rankPages;

    private ViewPager viewPager;

    /**
     * Built once and reused. setupPagerAndHeader clears the pager's listeners before adding it
     * again, so rebuilding the pager for a new config leaves a single copy registered.
     */
    ViewPager.OnPageChangeListener pageChangeListener;

    TextView dayYieldView;
    TextView weekYieldView;
    TextView monthYieldView;
    TextView threeMonthYieldView;

    TextView moreView;
    LinearLayout moreContainer;
    ImageView moreArrowView;
    RelativeLayout bottomTabBar;

    /**
     * Select the rounded-corner background in setTabStyle: 0 rounds the left end, 2 the right end,
     * and 1 is square on both sides.
     */
    final int POSITION_LEFT = 0;
    final int POSITION_CENTER = 1;
    final int POSITION_RIGHT = 2;

    /**
     * Last pager position seen under each type, written in onPageSelected. A type tab click and
     * setupPagerAndHeader move back to it, so each type reopens on the page the user left.
     */
    int yieldPageIndex = 0;
    int indexPageIndex = 0;
    int qdiiPageIndex = 0;

    /**
     * Period key last applied by onPeriodSelected. showSortDialog reads it to tick the matching
     * dialog row.
     */
    public String sortPeriod = "1m";

    /**
     * Index of the visible page in rankPages. onFilterLoaded sets it from the config's df type,
     * and onPageSelected updates it. Every period button and dialog row acts on this page.
     */
    private int currentPageIndex = 0;

    private View navBackView;
    private TextView titleView;
    private ImageView searchView;
    private LinearLayout stickHeaderContainer;

    /**
     * Never sent: loadRankData, onLoadNextPage, onTabSelected and onRankQuery all send the per-page
     * sortOrder.
     */
    String sortOrder = "desc";
    /**
     * A single flag for all pages, not one per page. onRankLoaded sets it from the result size. A
     * page change, tab select or new query resets it to true.
     */
    boolean hasMore = true;

    /**
     * Resolved from the host theme in the constructor and used only for the three type tabs. The
     * period bar uses fixed colors instead.
     */
    private int selectedTextColor;
    private int normalTextColor;
    private final Drawable leftSelectedBg;
    private final Drawable rightSelectedBg;
    private final Drawable centerSelectedBg;
    /**
     * One of "aip", "yield", "zsph" or "qdph" in the branches below. It is passed as the first
     * argument of every loadRankList request and decides which list view class createRankViews
     * builds.
     */
    private String rankType;
    private CommonStickHeader stickHeader;
    /**
     * Taken from the "source" param and appended to each opened item URL in onItemSelected. It
     * stays null when params is null.
     */
    String source;



    /**
     * Each call builds a fresh presenter through createPresenter. The casts to
     * RankContract.Presenter in this class depend on that return type.
     */
    @Override
    protected BasePresenter getPresenter() {
        return createPresenter();
    }

    /**
     * Theme colors and drawables are resolved against the host activity here, before any view
     * exists, so the tab click handlers can reuse them without looking them up again.
     */
    public AIPRankPage(WindowController windowController, Bundle params) {
        super(windowController, params);
        selectedTextColor = ResourceUtil.getThemeColor(R.attr.attr_action_sheet_text_color_select, getHostActivity());
        normalTextColor = ResourceUtil.getThemeColor(R.attr.attr_action_sheet_text_color, getHostActivity());


        leftSelectedBg = ResourceUtil.getThemeDrawable(R.attr.attr_nav_action_sheet_bg_left_select, getHostActivity());
        rightSelectedBg = ResourceUtil.getThemeDrawable(R.attr.attr_nav_action_sheet_bg_right_select, getHostActivity());
        centerSelectedBg = ResourceUtil.getThemeDrawable(R.attr.attr_nav_action_sheet_bg_center_select, getHostActivity());
        if (params!=null){
            source = params.getString("source");
            Logger.log("source : "+source);
        }
    }


    /**
     * The config is requested only when the page first becomes visible. The presenter answers
     * through onFilterLoaded, which builds the pager.
     */
    @Override
    public void firstVisible() {
        super.firstVisible();
        ((RankContract.Presenter) presenter).loadInitialData();
    }

    protected RankContract.Presenter createPresenter() {
        return new RankPresenter();
    }


    /**
     * Views are bound before loadData so callbacks from the presenter find them. setupBottomBar
     * runs last and sees whatever rankType has been set by then.
     */
    @Override
    public View getView() {
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.page_aip_rank, null, false);
        initViews(view);
        ((RankContract.Presenter) presenter).loadData(getData());
        setupBottomBar();
        return view;
    }

    /**
     * chooseTypeView and the period views must be found before bindTypeTabs and bindPeriodClicks
     * run, since both attach listeners to them.
     */
    private void initViews(View view) {
        navBackView = view.findViewById(R.id.iv_nav_bak);
        stickHeaderContainer = view.findViewById(R.id.ll_stick_header_container);
        navBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWindowController.showPrevious();
            }
        });

        viewPager = view.findViewById(R.id.v_pager);
        titleView = view.findViewById(R.id.tv_title);
        searchView = view.findViewById(R.id.search);

        chooseTypeView = view.findViewById(R.id.choose_type);

        dayYieldView = view.findViewById(R.id.day_yeild);
        weekYieldView = view.findViewById(R.id.week_yeild);
        monthYieldView = view.findViewById(R.id.month_yeild);
        threeMonthYieldView = view.findViewById(R.id.three_month_yeild);
        moreView = view.findViewById(R.id.more);
        moreContainer = view.findViewById(R.id.more_container);
        moreArrowView = view.findViewById(R.id.more_image);
        bottomTabBar = view.findViewById(R.id.bottom_tab_bar);

        bindTypeTabs();
        bindPeriodClicks();

        View statusBar = view.findViewById(R.id.status_bar);
        // The cast assumes the status bar spacer's parent is a LinearLayout. Its height is set to
        // the app's top padding so the header starts below the system status bar.
        LinearLayout.LayoutParams statusBarParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        statusBarParams.height = FundViewUtils.getFundTopPadding();
        statusBar.setLayoutParams(statusBarParams);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceRegistry.getInstance().getSearchService().openSearchPage(mWindowController);
            }
        });
    }

    /**
     * For "aip" the period bar is hidden. Otherwise the month button starts highlighted, which
     * matches the initial sortPeriod of "1m".
     */
    private void setupBottomBar() {

        if ("aip".equals(rankType)) {
            bottomTabBar.setVisibility(View.GONE);
        } else {
            onPeriodSelected("1m");
        }
    }

    /**
     * Each button asks the current page's list view to select a sort key. These handlers do not
     * restyle the buttons themselves, and they do nothing before onFilterLoaded has built
     * rankPages.
     */
    private void bindPeriodClicks() {
        dayYieldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rankPages != null && rankPages.length > 0) {
                    rankPages[currentPageIndex].rankView.selectSortType("td", 1, true);
                }

            }
        });
        weekYieldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rankPages != null && rankPages.length > 0) {
                    rankPages[currentPageIndex].rankView.selectSortType("1w", 1, true);
                }

            }
        });
        monthYieldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rankPages != null && rankPages.length > 0) {
                    rankPages[currentPageIndex].rankView.selectSortType("1m", 1, true);
                }

            }
        });
        threeMonthYieldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rankPages != null && rankPages.length > 0) {
                    rankPages[currentPageIndex].rankView.selectSortType("3m", 1, true);
                }

            }
        });
        // Periods longer than three months are offered only through the dialog, reached from the
        // "more" segment.
        moreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });
    }

    /**
     * Builds a bottom sheet of period rows. A row is shown only for orders the current page
     * offers, and the row matching sortPeriod is ticked. Picking a row closes the sheet and
     * applies that period to the current page.
     */
    private void showSortDialog() {
        final View alertDialogView = ViewInflater.inflate(R.layout.rank_sort_dialog, null);

        AlertDialog alertDialog = new AlertDialog.Builder(getHostActivity(), R.style.BottomDialogStyle)
                .create();
        alertDialog.show();

        // The window is set up after show(). AlertDialog installs its own content when it is first
        // shown, and the later setContentView call replaces that content.
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        dialogWindow.setContentView(alertDialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogWindow.setWindowAnimations(R.style.slideBottomDialogWindowAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The sheet spans the full screen width rather than the dialog theme's default width.
        lp.width = FundViewUtils.getScreenWidth(getHostActivity());
        dialogWindow.setAttributes(lp);

        // only the orders offered by the current page are shown
        if (rankPages != null && rankPages[currentPageIndex] != null) {
            // Rows are found by a view tag equal to the order key. A key with no tagged row is
            // skipped, and a row with no matching key keeps its layout visibility.
            for (FundRankPage.FundTypeMap.OrderTypeMap o : rankPages[currentPageIndex].orders) {
                if (o != null && alertDialogView.findViewWithTag(o.key) != null) {
                    alertDialogView.findViewWithTag(o.key).setVisibility(View.VISIBLE);
                }
            }
        }
        // Only the longer periods have a tick view. With "td", "1w" or "1m" nothing is ticked, and
        // an unknown key falls through without effect.
        switch (sortPeriod) {
            case "3m":
                alertDialogView.findViewById(R.id.three_month_check).setVisibility(View.VISIBLE);
                break;
            case "6m":
                alertDialogView.findViewById(R.id.six_month_check).setVisibility(View.VISIBLE);
                break;
            case "ty":
                alertDialogView.findViewById(R.id.from_year_check).setVisibility(View.VISIBLE);
                break;
            case "1y":
                alertDialogView.findViewById(R.id.year_check).setVisibility(View.VISIBLE);
                break;
            case "2y":
                alertDialogView.findViewById(R.id.two_year_check).setVisibility(View.VISIBLE);
                break;
            case "3y":
                alertDialogView.findViewById(R.id.three_year_check).setVisibility(View.VISIBLE);
                break;
            case "5y":
                alertDialogView.findViewById(R.id.five_year_check).setVisibility(View.VISIBLE);
                break;
            case "base":
                alertDialogView.findViewById(R.id.all_check).setVisibility(View.VISIBLE);
                break;

        }

        // Each row dismisses the sheet first, then asks the current page's view to switch to its
        // key with the same arguments the bar buttons pass.
        alertDialogView.findViewById(R.id.three_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                rankPages[currentPageIndex].rankView.selectSortType("3m", 1, true);
            }
        });

        alertDialogView.findViewById(R.id.six_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                rankPages[currentPageIndex].rankView.selectSortType("6m", 1, true);
            }
        });
        alertDialogView.findViewById(R.id.from_year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                rankPages[currentPageIndex].rankView.selectSortType("ty", 1, true);
            }
        });
        alertDialogView.findViewById(R.id.year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                rankPages[currentPageIndex].rankView.selectSortType("1y", 1, true);
            }
        });

        alertDialogView.findViewById(R.id.two_year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                rankPages[currentPageIndex].rankView.selectSortType("2y", 1, true);
            }
        });
        alertDialogView.findViewById(R.id.three_year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                rankPages[currentPageIndex].rankView.selectSortType("3y", 1, true);
            }
        });
        alertDialogView.findViewById(R.id.five_year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                rankPages[currentPageIndex].rankView.selectSortType("5y", 1, true);
            }
        });
        alertDialogView.findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                rankPages[currentPageIndex].rankView.selectSortType("base", 1, true);
            }
        });
        // Closes the sheet without changing the sort.
        alertDialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * For a plain button, the background and the text color are applied to the same view.
     */
    private void setPeriodButtonState(TextView btn, boolean selected, int position) {
        setTabStyle(btn, btn, selected, position);
    }

    /**
     * The background goes on view and the text color on btn. This lets the "more" segment style
     * its container and its label separately. A position outside 0 to 2 changes only the text
     * color.
     */
    private void setTabStyle(View view, TextView btn, boolean selected, int position) {
        if (selected) {
            if (position == POSITION_LEFT) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_main_color));
            } else if (position == POSITION_CENTER) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_main_color));
            } else if (position == POSITION_RIGHT) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_main_color));
            }
            btn.setTextColor(ResourceUtil.getColor(R.color.button_white));
        } else {
            if (position == POSITION_LEFT) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));
            } else if (position == POSITION_CENTER) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
            } else if (position == POSITION_RIGHT) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));
            }
            btn.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }
    }

    /**
     * Each tab reports a tracking event whose value is its index ("0" investment, "1" index, "2"
     * qdii). It then restyles all three tabs, switches the type, and moves the pager to that
     * type's remembered page.
     */
    void bindTypeTabs() {

        View view = (View) chooseTypeView;

        investmentTab = view.findViewById(R.id.investment);
        indexTab = view.findViewById(R.id.index);
        qdiiTab = view.findViewById(R.id.qdii);

        investmentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackEvent trackEvent = new DJEvent(10100, 17);
                trackEvent.addProperty("value", "0");
                EventManager.getInstance().report(trackEvent);

                investmentTab.setTextColor(selectedTextColor);
                investmentTab.setBackgroundDrawable(leftSelectedBg);
                qdiiTab.setTextColor(normalTextColor);
                qdiiTab.setBackgroundDrawable(null);
                indexTab.setTextColor(normalTextColor);
                indexTab.setBackgroundDrawable(null);
                // changeType returns early when this is already the current type. Clicking the
                // active tab then only restyles the tabs and repositions the pager.
                changeType("yield");
                viewPager.setCurrentItem(yieldPageIndex);
            }
        });

        indexTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackEvent trackEvent = new DJEvent(10100, 17);
                trackEvent.addProperty("value", "1");
                EventManager.getInstance().report(trackEvent);

                investmentTab.setTextColor(normalTextColor);
                investmentTab.setBackgroundDrawable(null);
                qdiiTab.setTextColor(normalTextColor);
                qdiiTab.setBackgroundDrawable(null);
                indexTab.setTextColor(selectedTextColor);
                indexTab.setBackgroundDrawable(rightSelectedBg);
                changeType("zsph");
                viewPager.setCurrentItem(indexPageIndex);
            }
        });

        qdiiTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackEvent trackEvent = new DJEvent(10100, 17);
                trackEvent.addProperty("value", "2");
                EventManager.getInstance().report(trackEvent);

                investmentTab.setTextColor(normalTextColor);
                investmentTab.setBackgroundDrawable(null);
                qdiiTab.setTextColor(selectedTextColor);
                qdiiTab.setBackgroundDrawable(centerSelectedBg);
                indexTab.setTextColor(normalTextColor);
                indexTab.setBackgroundDrawable(null);
                changeType("qdph");
                viewPager.setCurrentItem(qdiiPageIndex);
            }
        });
    }

    /**
     * An empty type, or one equal to rankType ignoring case, is ignored. For example, with
     * rankType "yield", changeType("zsph") stores "zsph" and asks the presenter for that type's
     * ranks, while changeType("YIELD") does nothing.
     */
    void changeType(String type) {
        if (StringFormatter.isEmpty(type) || type.equalsIgnoreCase(rankType)) {
            return;
        }
        rankType = type;
        ((RankContract.Presenter) presenter).loadRankTypes(rankType);
    }

    /**
     * Tabs are driven by performClick so styling and pager position follow the same path as a user
     * click. setType has already stored the type, so changeType returns early and no second
     * load is requested. An unknown type leaves the tabs as they are.
     */
    void syncTypeTab() {
        // The "aip" ranking has no type choice, so a fixed title replaces the tab strip.
        if ("aip".equals(rankType)) {
            titleView.setText("定投排行");
            titleView.setVisibility(View.VISIBLE);
            chooseTypeView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.GONE);
            chooseTypeView.setVisibility(View.VISIBLE);
            switch (rankType) {
                case "yield":
                    investmentTab.performClick();
                    break;
                case "zsph":
                    indexTab.performClick();
                    break;
                case "qdph":
                    qdiiTab.performClick();
                    break;
            }
        }
    }

    /**
     * Stores the type, syncs the tab strip, then pushes the type to any list views already built.
     * Before onFilterLoaded there are none, and createRankViews passes the type to each new view
     * instead.
     */
    @Override
    public void setType(String type) {
        this.rankType = type;
        syncTypeTab();
        if (rankPages != null) {
            for (FundRankPage.FundTypeMap r : rankPages) {
                r.rankView.setType(rankType);
            }
        }
    }


    /**
     * Returns without change when either the type list or the shared order list is missing. For
     * each type it builds a FundTypeMap with the type's orders, or the shared ones, and records
     * which order is the default. For example, three types with df on the second set
     * currentPageIndex to 1. When several entries carry df, the last one wins. When none does, the
     * previous value is kept.
     */
    @Override
    public void onFilterLoaded(RankFilterConf rankFilterConf) {

        if (rankFilterConf.typeModel == null || rankFilterConf.orderModel == null) {
            return;
        }

        rankPages = new FundRankPage.FundTypeMap[rankFilterConf.typeModel.length];
        for (int i = 0, length = rankFilterConf.typeModel.length; i < length; i++) {

            RankFilterConf.TypeModel typeModel = rankFilterConf.typeModel[i];
            FundRankPage.FundTypeMap fundTypeMap = new FundRankPage.FundTypeMap(typeModel.name, typeModel.k);
            if (typeModel.df) {
                currentPageIndex = i;
            }

            // a type without its own orders falls back to the shared ones
            RankFilterConf.OrderModel[] orderModels;
            if (typeModel.orderModel != null && typeModel.orderModel.length > 0) {
                orderModels = typeModel.orderModel;
            } else {
                orderModels = rankFilterConf.orderModel;
            }
            // orders is parallel to orderModels, so selectedOrderIndex j points at orderModels[j].
            fundTypeMap.orders = new FundRankPage.FundTypeMap.OrderTypeMap[orderModels.length];

            for (int j = 0; j < orderModels.length; j++) {
                RankFilterConf.OrderModel orderModel = orderModels[j];
                FundRankPage.FundTypeMap.OrderTypeMap orderTypeMap = new FundRankPage.FundTypeMap.OrderTypeMap();
                orderTypeMap.name = orderModel.name;
                orderTypeMap.key = orderModel.k;
                if (orderModel.df) {
                    fundTypeMap.selectedOrderIndex = j;
                }
                fundTypeMap.orders[j] = orderTypeMap;
            }
            rankPages[i] = fundTypeMap;
        }

        // The pager is built only after every rankPages entry is filled, because createRankViews
        // reads each entry's orders.
        setupPagerAndHeader();
    }

    /**
     * Builds one list view per page, attaches them to the pager and header, registers the page
     * listener, and opens the remembered page for the current type.
     */
    private void setupPagerAndHeader() {
        final View[] pageViews = createRankViews(rankPages);

        // All page views are created up front and kept in pageViews. instantiateItem adds the
        // prebuilt view and destroyItem only detaches it, so a page keeps its list while off
        // screen.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return rankPages[position].title;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews[position]);
                return pageViews[position];
            }

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Clearing happens before the header is built and before pageChangeListener is added
        // again, so a second onFilterLoaded does not leave a duplicate page listener.
        viewPager.clearOnPageChangeListeners();
        CommonStickHeader.Builder headerBuilder = new CommonStickHeader.Builder(getHostActivity())
                .setTitleTextSize(14).setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color))
                .setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color))
                .setNormalTypeface(Typeface.DEFAULT)
                .setSelectedTypeface(Typeface.DEFAULT_BOLD)
                .setIndicatorWidth(ResourceUtil.dpToPx(20))
                .setTabClickListener(this)
                .setViewPager(viewPager).setIndicatorStyle(1);
        stickHeader = headerBuilder.build();
        ((LinearLayout.LayoutParams) stickHeaderContainer.getLayoutParams()).width = WindowManager.LayoutParams.MATCH_PARENT;
        stickHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Drops the header from any earlier build before adding the new one.
        stickHeaderContainer.removeAllViews();
        stickHeaderContainer.addView(stickHeader);


        if (pageChangeListener == null) {
            pageChangeListener = new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                // Clears the page being left, then makes the new position current and loads it if
                // it has not loaded yet. It also resets hasMore, remembers the position for the
                // active type, shows the new page's selected period, and reports a 1-based
                // tracking event (position 2 sends 3).
                @Override
                public void onPageSelected(int position) {
                    // This must run before currentPageIndex is reassigned, or the reset would hit
                    // the newly selected page instead of the one being left.
                    rankPages[currentPageIndex].rankView.resetList();

                    currentPageIndex = position;

                    loadRankData(position);

                    hasMore = true;
                    rankPages[currentPageIndex].rankView.setHasMore(true);

                    // remember the selected page for each rank type
                    if (!StringFormatter.isEmpty(rankType)) {
                        if (rankType.equalsIgnoreCase("qdph")) {
                            qdiiPageIndex = position;
                        } else if (rankType.equalsIgnoreCase("yield")) {
                            yieldPageIndex = position;
                        } else if(rankType.equalsIgnoreCase("zsph")) {
                            indexPageIndex = position;
                        }
                    }

                    // The bar follows the new page's own selected order, since pages may sit on
                    // different periods.
                    onPeriodSelected(rankPages[currentPageIndex].orders[rankPages[currentPageIndex].selectedOrderIndex].key);

                    if ("aip".equals(rankType)) {
                        DJEvent aipRankClickEvent = new DJEvent(10130, position + 1);
                        EventManager.getInstance().report(aipRankClickEvent);
                    } else {
                        DJEvent djEvent = new DJEvent(10120, position + 1);
                        EventManager.getInstance().report(djEvent);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }
            };
        }

        viewPager.addOnPageChangeListener(pageChangeListener);

        // loadRankData is called directly because ViewPager does not fire onPageSelected when the
        // target is already the current item, as with 0 on a fresh adapter. With an empty rankType
        // nothing is loaded or positioned.
        if (!StringFormatter.isEmpty(rankType)) {
            switch (rankType) {
                case "yield":
                    loadRankData(yieldPageIndex);
                    viewPager.setCurrentItem(yieldPageIndex);
                    break;
                case "zsph":
                    loadRankData(indexPageIndex);
                    viewPager.setCurrentItem(indexPageIndex);
                    break;
                case "qdph":
                    loadRankData(qdiiPageIndex);
                    viewPager.setCurrentItem(qdiiPageIndex);
                    break;
                default:
                    loadRankData(0);
                    viewPager.setCurrentItem(0);
                    break;
            }
        }


    }

    /**
     * Requests page 1 with a page size of 20, and only while the page's loadState is 0. Later
     * pages go through onLoadNextPage. Null or empty rankPages does nothing.
     */
    private void loadRankData(int position) {
        if (rankPages != null && rankPages.length != 0) {
            FundRankPage.FundTypeMap fundTypeMap = rankPages[position];
            if (fundTypeMap.loadState == 0) {
                ((RankContract.Presenter) presenter).loadRankList(rankType, position, fundTypeMap.key, fundTypeMap.orders[fundTypeMap.selectedOrderIndex].key, 20, 1, rankPages[position].sortOrder);
            }
        }
    }

    /**
     * The view class depends on rankType. Each view is linked back into rankPages[i].rankView and
     * gets this page as its callback, so later code can reach a page's view through rankPages.
     */
    private View[] createRankViews(FundRankPage.FundTypeMap[] rankPages) {
        View[] result = new View[rankPages.length];
        if ("aip".equalsIgnoreCase(rankType)) {
            for (int i = 0, length = rankPages.length; i < length; i++) {
                AIPRankView rankView = new AIPRankView(getHostActivity());
                rankView.setType(rankType);
                rankView.setData(rankPages[i]);

                Logger.log("当前排序类型：" + rankPages[i].selectedOrderIndex);
                result[i] = rankView;
                rankPages[i].rankView = rankView;
                rankView.setRankCallback(this);
            }
        } else {
            for (int i = 0, length = rankPages.length; i < length; i++) {
                FundRankView rankView = new FundRankView(getHostActivity());
                rankView.setType(rankType);
                rankView.setConfData(rankPages[i]);
                // Runs once per page, so the bar ends up showing the last page's default order
                // until onPageSelected or a button click changes it.
                onPeriodSelected(rankPages[i].orders[rankPages[i].selectedOrderIndex].key);

                Logger.log("当前排序类型：" + rankPages[i].selectedOrderIndex);

                result[i] = rankView;
                rankPages[i].rankView = rankView;
                rankView.setRankCallback(this);


            }
        }
        return result;
    }

    /**
     * Items are applied only if the page's key and selected order still match the request, so a
     * reply that arrives after the user changed the order is not shown. hasMore is still updated
     * from it. Example: 20 items keep hasMore true, 12 set it false, and 0 also tells the view and
     * shows the no-more toast.
     */
    @Override
    public void onRankLoaded(int position, String type, String orderKey, OptionalPage<RankItem> result) {
        FundRankPage.FundTypeMap fundTypeMap = rankPages[position];
        if (fundTypeMap.key.equals(type)
                && fundTypeMap.orders[fundTypeMap.selectedOrderIndex].key.equals(orderKey)) {
            fundTypeMap.rankView.setItems(result);
        }
        Log.i("AIPRankPage--->", "showFunds: 数据条数："+result.items.get().size());
        // fewer items than a full page means the list has ended
        if (result.items.get().size()<20){
            hasMore=false;
            if (result.items.get().size()==0){
                fundTypeMap.rankView.setHasMore(hasMore);
                showNoMoreToast();
            }
        }else {
            hasMore=true;
        }

    }

    /**
     * The page number sent is loadState + 1, so loadState 2 requests page 3. When hasMore is
     * already false no request is made and the toast is shown. Either way the view is told the
     * current hasMore.
     */
    @Override
    public void onLoadNextPage(String type) {
        int position = findPageIndex(type);
        FundRankPage.FundTypeMap fundTypeMap = rankPages[position];

        if (hasMore) {
            ((RankContract.Presenter) presenter).loadRankList(rankType, position, fundTypeMap.key, fundTypeMap.orders[fundTypeMap.selectedOrderIndex].key, 20, fundTypeMap.loadState + 1, fundTypeMap.sortOrder);
        }else {
            showNoMoreToast();
        }
        fundTypeMap.rankView.setHasMore(hasMore);
    }

    /**
     * Short toast using the no_more_msg string.
     */
    private void showNoMoreToast() {
        Toast.makeText(getHostActivity(),ResourceUtil.getString(R.string.no_more_msg),Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads page 1 of the page whose key equals type, using its current selected order and
     * stored sortOrder. Tracking uses 10130/5 for "aip" and 10120/7 otherwise.
     */
    @Override
    public void onTabSelected(String type) {
        int pageIndex = findPageIndex(type);
        FundRankPage.FundTypeMap fundTypeMap = rankPages[pageIndex];
        hasMore = true;
        fundTypeMap.rankView.setHasMore(true);
        if ("aip".equals(rankType)) {
            DJEvent aipRankSwitchEvent = new DJEvent(10130, 5);
            EventManager.getInstance().report(aipRankSwitchEvent);
        } else {
            DJEvent djEvent = new DJEvent(10120, 7);
            EventManager.getInstance().report(djEvent);
        }
        ((RankContract.Presenter) presenter).loadRankList(rankType, pageIndex, fundTypeMap.key, fundTypeMap.orders[fundTypeMap.selectedOrderIndex].key, 20, 1, fundTypeMap.sortOrder);
    }

    /**
     * Tracks the fund code parsed from the URL, appends this page's source as a query parameter,
     * and opens the result through the router.
     */
    @Override
    public void onItemSelected(String url) {
        if ("aip".equalsIgnoreCase(rankType)) {
            EventUtils.trackEventWithProperties(10130, 812, new Pair<String, String>("symbol", FundUrlUtils.getFundCodeFromUrl(url)));
        } else {
            EventUtils.trackEventWithProperties(10120, 811, new Pair<String, String>("symbol", FundUrlUtils.getFundCodeFromUrl(url)));
        }
        url = FundStringUtil.appendQueryParam(url,"source",this.source);
        RouteManager.getInstance().openUrlSimple(mWindowController, url);
    }

    /**
     * First returns all five segments to normal, including the "more" label and dark arrow, then
     * highlights one. The keys "td", "1w", "1m" and "3m" highlight a button. Longer keys go to the
     * "more" segment, so "2y" sets sortPeriod to "2y" and shows the two-year label with a white
     * arrow. An unknown key leaves everything unselected and keeps sortPeriod.
     */
    @Override
    public void onPeriodSelected(String period) {
        setPeriodButtonState(dayYieldView, false, POSITION_LEFT);
        setPeriodButtonState(weekYieldView, false, POSITION_CENTER);
        setPeriodButtonState(monthYieldView, false, POSITION_CENTER);
        setPeriodButtonState(threeMonthYieldView, false, POSITION_CENTER);
        setTabStyle(moreContainer, moreView, false, POSITION_RIGHT);
        moreView.setText(ResourceUtil.getString(R.string.sort_more));
        moreArrowView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tab_icon_arrow));
        switch (period) {
            case "td":
                sortPeriod = "td";
                setPeriodButtonState(dayYieldView, true, POSITION_LEFT);
                break;
            case "1w":
                sortPeriod = "1w";
                setPeriodButtonState(weekYieldView, true, POSITION_CENTER);
                break;
            case "3m":
                sortPeriod = "3m";
                setPeriodButtonState(threeMonthYieldView, true, POSITION_CENTER);
                break;
            case "1m":
                sortPeriod = "1m";
                setPeriodButtonState(monthYieldView, true, POSITION_CENTER);
                break;
            case "6m":
                sortPeriod = "6m";
                setMoreLabel(ResourceUtil.getString(R.string.sort_six_month));
                break;
            case "ty":
                sortPeriod = "ty";
                setMoreLabel("今年");
                break;
            case "1y":
                sortPeriod = "1y";
                setMoreLabel(ResourceUtil.getString(R.string.sort_year));
                break;
            case "2y":
                sortPeriod = "2y";
                setMoreLabel(ResourceUtil.getString(R.string.sort_two_year));
                break;
            case "3y":
                sortPeriod = "3y";
                setMoreLabel(ResourceUtil.getString(R.string.sort_three_year));
                break;
            case "5y":
                sortPeriod = "5y";
                setMoreLabel(ResourceUtil.getString(R.string.sort_five_year));
                break;
            case "base":
                sortPeriod = "base";
                setMoreLabel("成立");
                break;
        }
    }


    /**
     * Stores the new sort order on the page matching type and resets hasMore. It then requests
     * page 1 for that page using that stored order.
     */
    @Override
    public void onRankQuery(String type, String orderKey, String sortOrder) {
        int pageIndex = findPageIndex(type);
        FundRankPage.FundTypeMap fundTypeMap = rankPages[pageIndex];
        rankPages[pageIndex].sortOrder = sortOrder;
        hasMore = true;
        fundTypeMap.rankView.setHasMore(true);
        ((RankContract.Presenter) presenter).loadRankList(rankType, pageIndex, fundTypeMap.key, orderKey, 20, 1, rankPages[pageIndex].sortOrder);
    }


    /**
     * Marks the "more" segment selected with the given label and the white arrow, used when the
     * active period has no button of its own.
     */
    private void setMoreLabel(String label) {
        moreArrowView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tab_icon_arrow_white));
        moreView.setText(label);
        setTabStyle(moreContainer, moreView, true, POSITION_RIGHT);

    }

    /**
     * Linear search by exact key. With no match it returns 0, so a callback with an unknown type
     * acts on the first page. rankPages must be non-null.
     */
    private int findPageIndex(String type) {
        for (int i = 0; i < rankPages.length; i++) {
            if (rankPages[i].key.equals(type)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Header tab taps only move the pager. Loading and state updates happen in onPageSelected.
     */
    @Override
    public void onTabClick(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public int getPageID() {
        return 59;
    }

    /**
     * No host title bar is requested. The layout supplies its own back button, title and search
     * icon.
     */
    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return null;
    }

    /**
     * Returning false leaves every touch unconsumed, so it passes on to the view's normal
     * handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
