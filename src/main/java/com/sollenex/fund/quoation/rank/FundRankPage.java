/*
 * Shows fund rankings as a swipeable set of tabs, one per rank category, with a bar of period
 * buttons that choose the sort period of the visible tab. getView inflates the layout, and
 * bindViews asks the presenter for the categories of rank type "zsph". The presenter answers
 * through onFilterLoaded, which builds the typeMaps array; setupPagerAndHeader then creates one
 * rank view per entry, attaches the pager adapter and sticky header, and loads the first page of
 * the current tab. Rank views call back into the page to page, re-sort or open items, and each
 * list request returns through onRankLoaded. typeMaps, typeIndex, rankType, hasMore and period are
 * shared across all tabs, so every callback reads and updates the same page-level state.
 */
package com.sollenex.fund.quoation.rank;

import com.sollenex.fund.quoation.R;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.MVPPage;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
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

/**
 * Acts as the RankContract view for the presenter and as the callback target of both AIPRankView
 * and FundRankView, so both kinds of list report into the same handlers.
 */
@DJRouteNode(path = "/ranklist", desc = "基金排行页面", pageId = 59, alternate = {"/rank/performance"})
public class FundRankPage extends MVPPage implements View.OnTouchListener, CommonStickHeader.TabClickListener, AIPRankView.RankCallback, FundRankView.RankCallback, RankContract.RankView {
    // Holds one page per FundTypeMap entry once setupPagerAndHeader has set its adapter.
    private ViewPager pager;
    private LinearLayout stickHeaderContainer;
    // Rebuilt on every setupPagerAndHeader call and placed as the only child of
    // stickHeaderContainer.
    private CommonStickHeader stickHeader;

    // createPresenter is protected and can be overridden; every call site casts presenter to
    // RankContract.Presenter, so a replacement must implement that interface.
    @Override
    protected BasePresenter getPresenter() {
        return createPresenter();
    }

    // Reads theme colours and drawables from the host activity. The optional "source" value is
    // later added to item URLs in onItemSelected, and a null bundle leaves it null.
    public FundRankPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        selectedTextColor = ResourceUtil.getThemeColor(R.attr.attr_action_sheet_text_color_select, getHostActivity());
        normalTextColor = ResourceUtil.getThemeColor(R.attr.attr_action_sheet_text_color, getHostActivity());
        bgLeftSelected = ResourceUtil.getThemeDrawable(R.attr.attr_nav_action_sheet_bg_left_select,getHostActivity());
        bgRightSelected = ResourceUtil.getThemeDrawable(R.attr.attr_nav_action_sheet_bg_right_select,getHostActivity());
        bgCenterSelected = ResourceUtil.getThemeDrawable(R.attr.attr_nav_action_sheet_bg_center_select,getHostActivity());
        if (bundle != null) {
            source = bundle.getString("source");
            Logger.log("source : " + source);
        }
    }


    @Override
    public void firstVisible() {
        super.firstVisible();
        ((RankContract.Presenter) presenter).loadInitialData();
    }


    protected RankContract.Presenter createPresenter() {
        return new RankPresenter();
    }



    // The search icon comes from the theme when AppConfig reports a logged-in user and from a
    // fixed drawable otherwise; both open the same search page.
    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig titleBarConfig = new TitleBar.TitleBarConfig();
        TitleBar.TitleBarItem left = TitleBar.createBackItem();
        titleBarConfig.leftItems.add(left);
        TitleBar.TitleBarItem center = TitleBar.createTitleItem("指数排行");
        TitleBar.TitleBarItem right;
        if (AppConfig.getInstance().isLoggedIn()) {
            right = TitleBar.createIconItem(ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_search, getHostActivity()));
        } else {
            right = TitleBar.createIconItem(ResourceUtil.getDrawable(R.drawable.icon_nav_search));
        }
        right.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceRegistry.getInstance().getSearchService().openSearchPage(mWindowController);
            }
        };
        titleBarConfig.centerItems.add(center);
        titleBarConfig.rightItems.add(right);
        return titleBarConfig;
    }


    // bindViews must run first, because selectDefaultPeriod uses bottomTabBar and the period views
    // it looks up. bindViews also starts the rank-type request.
    @Override
    public View getView() {
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.page_fund_rank, null, false);
        bindViews(view);
        ((RankContract.Presenter) presenter).loadData(getData());
        selectDefaultPeriod();
        return view;
    }


    // Hidden or shown by the layout only; no click handler is attached to it here.
    View chooseTypeView;
    // One entry per rank category, built in onFilterLoaded and indexed by pager position. It stays
    // null until the filter arrives, which is why the period buttons check it first.
    FundTypeMap[] typeMaps;
    // Looks up every view before wiring clicks, because the listeners and loadRankType touch those
    // fields.
    private void bindViews(View view) {
        stickHeaderContainer = view.findViewById(R.id.ll_stick_header_container);
        pager = view.findViewById(R.id.v_pager);
        chooseTypeView = view.findViewById(R.id.choose_type);
        dayYield = view.findViewById(R.id.day_yeild);
        weekYield = view.findViewById(R.id.week_yeild);
        monthYield = view.findViewById(R.id.month_yeild);
        threeMonthYield = view.findViewById(R.id.three_month_yeild);
        moreText = view.findViewById(R.id.more);
        moreContainer = view.findViewById(R.id.more_container);
        moreImage = view.findViewById(R.id.more_image);
        bottomTabBar = view.findViewById(R.id.bottom_tab_bar);
        topImage = view.findViewById(R.id.iv_top);
        bindPeriodClicks();
        // loadRankType returns early when rankType already equals "zsph", so calling getView again
        // does not repeat the request.
        loadRankType("zsph");
        pager.setCurrentItem(zsphPageIndex);
        topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://fundapp.example/activity/warband-team/zhishupaihang");

            }
        });
    }

    // Created once, on the first setupPagerAndHeader call, and re-added after each
    // clearOnPageChangeListeners so that only this one copy stays registered.
    ViewPager.OnPageChangeListener pageChangeListener;

    // Depends on rankType at the time getView runs: "aip" hides the whole period bar, and any
    // other type highlights the one-month tab.
    private void selectDefaultPeriod() {
        if ("aip".equals(rankType)) {
            bottomTabBar.setVisibility(View.GONE);
        } else {
            onPeriodSelected("1m");
        }
    }

    // Each fixed button passes its period key to the visible tab's rank view with centre
    // alignment. The "more" container opens a dialog for the longer periods.
    private void bindPeriodClicks() {
        dayYield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before onFilterLoaded has built typeMaps are ignored.
                if (typeMaps == null || typeMaps.length <= 0) return;
                typeMaps[typeIndex].rankView.selectSortType("td", ALIGN_CENTER, true);
            }
        });
        weekYield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeMaps == null || typeMaps.length <= 0) return;
                typeMaps[typeIndex].rankView.selectSortType("1w", ALIGN_CENTER, true);
            }
        });
        monthYield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeMaps == null || typeMaps.length <= 0) return;
                typeMaps[typeIndex].rankView.selectSortType("1m", ALIGN_CENTER, true);
            }
        });
        threeMonthYield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeMaps == null || typeMaps.length <= 0) return;
                typeMaps[typeIndex].rankView.selectSortType("3m", ALIGN_CENTER, true);
            }
        });
        moreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });

    }

    // Opens a bottom sheet that spans the display width, shows only the period options the current
    // tab supports, and marks the period currently chosen.
    private void showSortDialog() {
        View view = ViewInflater.inflate(R.layout.rank_sort_dialog, null);
        final AlertDialog d = new androidx.appcompat.app.AlertDialog.Builder(getHostActivity(), R.style.BottomDialogStyle).create();
        // The content view and window attributes are set after show, because an AlertDialog
        // installs its own layout when first shown and would replace content set earlier.
        d.show();
        Window window = d.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        window.setWindowAnimations(R.style.slideBottomDialogWindowAnim);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = FundViewUtils.getDefaultDisplayWidth(getHostActivity());
        window.setAttributes(wl);
        // Options are matched by view tag against the tab's order keys. For example, orders td,
        // 1w, 1m, 3m and 1y reveal the views tagged "3m" and "1y"; keys with no tagged view, such
        // as "td", are skipped.
        if (typeMaps != null && typeMaps[typeIndex] != null) {
            FundTypeMap.OrderTypeMap[] map = typeMaps[typeIndex].orders;
            for (FundTypeMap.OrderTypeMap m : map) {
                if (m == null || view.findViewWithTag(m.key) == null) {
                    continue;
                }
                view.findViewWithTag(m.key).setVisibility(View.VISIBLE);
            }
        }

        // Only the longer periods have check marks, so for "td", "1w" or "1m" no option appears
        // checked.
        switch (period) {
            case "3m":
                view.findViewById(R.id.three_month_check).setVisibility(View.VISIBLE);
                break;
            case "6m":
                view.findViewById(R.id.six_month_check).setVisibility(View.VISIBLE);
                break;
            case "ty":
                view.findViewById(R.id.from_year_check).setVisibility(View.VISIBLE);
                break;
            case "1y":
                view.findViewById(R.id.year_check).setVisibility(View.VISIBLE);
                break;
            case "2y":
                view.findViewById(R.id.two_year_check).setVisibility(View.VISIBLE);
                break;
            case "3y":
                view.findViewById(R.id.three_year_check).setVisibility(View.VISIBLE);
                break;
            case "5y":
                view.findViewById(R.id.five_year_check).setVisibility(View.VISIBLE);
                break;
            case "base":
                view.findViewById(R.id.all_check).setVisibility(View.VISIBLE);

        }
        // Each option closes the dialog before passing its key to the current tab's rank view, the
        // same call the fixed buttons make.
        view.findViewById(R.id.three_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                typeMaps[typeIndex].rankView.selectSortType("3m", ALIGN_CENTER, true);

            }
        });
        view.findViewById(R.id.six_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                typeMaps[typeIndex].rankView.selectSortType("6m", ALIGN_CENTER, true);
            }
        });
        view.findViewById(R.id.from_year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                typeMaps[typeIndex].rankView.selectSortType("ty", ALIGN_CENTER, true);
            }
        });
        view.findViewById(R.id.year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                typeMaps[typeIndex].rankView.selectSortType("1y", ALIGN_CENTER, true);
            }
        });
        view.findViewById(R.id.two_year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                typeMaps[typeIndex].rankView.selectSortType("2y", ALIGN_CENTER, true);
            }
        });
        view.findViewById(R.id.three_year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                typeMaps[typeIndex].rankView.selectSortType("3y", ALIGN_CENTER, true);
            }
        });
        view.findViewById(R.id.five_year).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                typeMaps[typeIndex].rankView.selectSortType("5y", ALIGN_CENTER, true);
            }
        });
        view.findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                typeMaps[typeIndex].rankView.selectSortType("base", ALIGN_CENTER, true);
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

    }

    // The four fixed period tabs. moreText, moreContainer and moreImage show the longer period
    // chosen through the dialog.
    TextView dayYield; // 日涨幅
    TextView weekYield;
    TextView monthYield;
    TextView threeMonthYield;
    TextView moreText;
    LinearLayout moreContainer;
    ImageView moreImage;

    // These choose a left-rounded, square or right-rounded background. onPeriodSelected passes the
    // matching literals 0, 1 and 2.
    final int ALIGN_LEFT = 0;
    final int ALIGN_CENTER = 1;
    final int ALIGN_RIGHT = 2;

    // Uses the text view both as the background holder and as the text whose colour changes.
    private void setTabState(TextView tv, boolean selected, int gravity) {
        applyTabStyle(tv, tv, selected, gravity);
    }

    // The background goes on view and the colour on tv, so a container and the text inside it can
    // be styled together. A gravity outside 0 to 2 changes only the text colour.
    private void applyTabStyle(View view, TextView tv, boolean selected, int gravity) {
        if (selected) {
            if (gravity == ALIGN_LEFT) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_main_color));
            } else if (gravity == ALIGN_CENTER) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_main_color));
            } else if (gravity == ALIGN_RIGHT) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_main_color));
            }
            tv.setTextColor(ResourceUtil.getColor(R.color.button_white));
        } else {
            if (gravity == ALIGN_LEFT) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));
            } else if (gravity == ALIGN_CENTER) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
            } else if (gravity == ALIGN_RIGHT) {
                view.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));
            }
            tv.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }
    }

    String sortOrder = "desc";
    // One flag for all tabs. onRankLoaded sets it from the size of the last response, and tab
    // changes and re-sorts set it back to true.
    boolean hasMore = true;

    RelativeLayout bottomTabBar;
    ImageView topImage;

    // Pager position last shown for each rank type. onPageSelected records it, and
    // setupPagerAndHeader restores it when that type's tabs are rebuilt.
    int yieldPageIndex = 0;//涨幅榜
    int zsphPageIndex = 0;//指数榜
    int qdphPageIndex = 0;

    // Empty input, or the same type in any letter case, is ignored; otherwise the presenter's
    // reply arrives later through onFilterLoaded.
    void loadRankType(String type) {
        if (StringFormatter.isEmpty(type) || type.equalsIgnoreCase(rankType)) {
            return;
        }
        rankType = type;
        ((RankContract.Presenter) presenter).loadRankTypes(rankType);
    }

    // Unlike loadRankType, this records the type without requesting categories, and passes it to
    // any rank views that already exist.
    @Override
    public void setType(String type) {
        rankType = type;
        if (typeMaps != null) {
            for (FundTypeMap m : typeMaps) {
                m.rankView.setType(rankType);
            }
        }
    }

    // The last period key onPeriodSelected accepted; showSortDialog reads it to place the check
    // mark. An unknown key leaves it unchanged.
    public String period = "1m";
    // Pager position of the visible tab. onFilterLoaded presets it to the category flagged df, and
    // onPageSelected updates it.
    private int typeIndex = 0;

    private String rankType;

    // A category uses its own order list when it has a non-empty one, and the shared list
    // otherwise. Example: categories [A, B(df)], where B has no orders, and shared orders [td, 1w,
    // 1m(df)] give typeIndex 1, B.orders td, 1w, 1m and selectedOrderIndex 2. With several df
    // flags the last one wins; with none, typeIndex keeps its previous value and
    // selectedOrderIndex stays 0.
    @Override
    public void onFilterLoaded(RankFilterConf model) {
        // If either list is missing, the existing tabs and pager are left as they are.
        if (model.typeModel == null || model.orderModel == null) return;
        typeMaps = new FundTypeMap[model.typeModel.length];
        for (int i = 0, s = model.typeModel.length; i < s; i++) {
            RankFilterConf.TypeModel mt = model.typeModel[i];
            FundTypeMap fm = new FundTypeMap(mt.name, mt.k);
            if (mt.df) {
                typeIndex = i;
            }
            RankFilterConf.OrderModel[] setOrderModel;
            if (mt.orderModel != null && mt.orderModel.length > 0) {
                setOrderModel = mt.orderModel;
            } else {
                setOrderModel = model.orderModel;
            }
            fm.orders = new FundTypeMap.OrderTypeMap[setOrderModel.length];
            for (int ii = 0; ii < setOrderModel.length; ii++) {
                RankFilterConf.OrderModel om = setOrderModel[ii];
                FundTypeMap.OrderTypeMap ot = new FundTypeMap.OrderTypeMap();
                ot.name = om.name;
                ot.key = om.k;
                if (om.df) {
                    fm.selectedOrderIndex = ii;
                }
                fm.orders[ii] = ot;
            }
            typeMaps[i] = fm;
        }
        setupPagerAndHeader();
    }

    // Creates the views once and hands the same instances to the adapter, which adds and removes
    // them by position and compares them by identity. It then rebuilds the header and selects and
    // loads the remembered tab.
    private void setupPagerAndHeader() {
        final View[] views = createRankViews(typeMaps);
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return views.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                FundTypeMap dd = typeMaps[position];
                return dd.title;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(views[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views[position]);
                return views[position];
            }

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        };
        pager.setAdapter(adapter);
        // Clears earlier listeners before the new header is bound, so a rebuild leaves only this
        // page's listener added below.
        pager.clearOnPageChangeListeners();
        stickHeader = new CommonStickHeader.Builder(getHostActivity())
                .setTitleTextSize(14)
                .setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color))
                .setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color))
                .setNormalTypeface(Typeface.DEFAULT)
                .setSelectedTypeface(Typeface.DEFAULT_BOLD)
                .setIndicatorWidth(ResourceUtil.dpToPx(20))
                .setTabClickListener(this)
                .setViewPager(pager)
                .setTabMode(1)
                .build();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) stickHeaderContainer.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        stickHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        stickHeaderContainer.removeAllViews();
        stickHeaderContainer.addView(stickHeader);
        // The tab being left is reset while typeIndex still points to it, so the update must come
        // after resetList. Example: moving from tab 0 to tab 2 resets tab 0, sets typeIndex to 2,
        // loads tab 2 if its loadState is 0, highlights tab 2's selected order, and records
        // position 3 as the event value.
        if (pageChangeListener == null) pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                FundTypeMap tt = typeMaps[typeIndex];
                tt.rankView.resetList();
                typeIndex = position;

                loadPageData(position);//加载某一页第一次出现的数据，不是某一页的所有数据
                hasMore = true;
                typeMaps[typeIndex].rankView.setHasMore(true);

                if (!StringFormatter.isEmpty(rankType)) {
                    if (rankType.equalsIgnoreCase("qdph")) {
                        qdphPageIndex = position;
                    } else if (rankType.equalsIgnoreCase("yield")) {
                        yieldPageIndex = position;
                    } else if (rankType.equalsIgnoreCase("zsph")) {
                        zsphPageIndex = position;
                    }
                }
                onPeriodSelected(typeMaps[typeIndex].orders[typeMaps[typeIndex].selectedOrderIndex].key);
                if ("aip".equals(rankType)) {
                    EventUtils.trackEvent(10130, position + 1);
                } else {
                    EventUtils.trackEvent(10120, position + 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        // Loads data explicitly before moving the pager. When the remembered index equals the
        // current item, setCurrentItem does not call onPageSelected, so this call is what loads
        // that tab. An empty rankType loads nothing.
        if (!StringFormatter.isEmpty(rankType)) {
            switch (rankType) {
                case "qdph":
                    loadPageData(qdphPageIndex);
                    pager.setCurrentItem(qdphPageIndex);
                    break;
                case "yield":
                    loadPageData(yieldPageIndex);
                    pager.setCurrentItem(yieldPageIndex);
                    break;
                case "zsph":
                    loadPageData(zsphPageIndex);
                    pager.setCurrentItem(zsphPageIndex);
                    break;
                default:
                    //加载第一页
                    loadPageData(0);
                    pager.setCurrentItem(0);
                    break;
            }
        }
    }

    // Requests page 1, 20 items, only while the tab's loadState is 0, using the tab's selected
    // order key and sort direction.
    private void loadPageData(int position) {
        if (typeMaps == null || typeMaps.length == 0) return;
        FundTypeMap tt = typeMaps[position];
        if (tt.loadState == 0) {
            ((RankContract.Presenter) presenter).loadRankList(rankType, position, tt.key, tt.orders[tt.selectedOrderIndex].key, 20, 1, typeMaps[position].sortOrder);
        }
    }


    // Makes AIPRankView pages for "aip" and FundRankView pages otherwise, and stores each view in
    // its FundTypeMap so callbacks can reach it by index. For the FundRankView case,
    // onPeriodSelected runs once per tab, so the last tab's selected order is the one left
    // highlighted.
    private View[] createRankViews(FundTypeMap[] key) {
        final View[] views = new View[key.length];
        if ("aip".equalsIgnoreCase(rankType)) {
            for (int i = 0, s = views.length; i < s; i++) {
                AIPRankView m = new AIPRankView(getHostActivity());
                m.setType(rankType);
                m.setData(key[i]);
                Logger.log("当前排序类型：" + key[i].selectedOrderIndex);
                views[i] = m;
                key[i].rankView = m;
                m.setRankCallback(this);
            }
        } else {
            for (int i = 0, s = views.length; i < s; i++) {
                FundRankView m = new FundRankView(getHostActivity());
                m.setType(rankType);
                m.setConfData(key[i]);
                onPeriodSelected(key[i].orders[key[i].selectedOrderIndex].key);
                Logger.log("当前排序类型：" + key[i].selectedOrderIndex);
                views[i] = m;
                key[i].rankView = m;
                m.setRankCallback(this);
            }
        }
        return views;
    }

    // The type index selects the tab that made the request. Items are shown only if the reply
    // matches that tab's category and currently selected order key, so a reply for an older order
    // is not shown, but hasMore is still updated from it.
    @Override
    public void onRankLoaded(int type, String categoryKey, String order, OptionalPage<RankItem> items) {
        FundTypeMap fundTypeMap = typeMaps[type];
        //定位目标基金排行
        if (fundTypeMap.key.equals(categoryKey) && fundTypeMap.orders[fundTypeMap.selectedOrderIndex].key.equals(order)) {
            fundTypeMap.rankView.setItems(items);
        }

        Log.i("rankdebug--->", "showFunds: 数据条数：" + items.items.get().size());
        // The page size is 20. Example: 20 items keep hasMore true; 7 items set it false without
        // telling the view; 0 items tell the view there is no more and show the toast.
        if (items.items.get().size() < 20) {
            hasMore = false;
            if (items.items.get().size() == 0) {
                fundTypeMap.rankView.setHasMore(hasMore);
                showNoMoreToast();
            }
        } else {
            hasMore = true;
        }
    }

    // Requests the page after loadState using the tab's own sortOrder. When hasMore is false it
    // only shows the toast.
    @Override
    public void onLoadNextPage(String categoryKey) {
        // indexOfType falls back to 0, so an unknown key acts on the first tab.
        int index = indexOfType(categoryKey);
        FundTypeMap m = typeMaps[index];
        if (hasMore) {
            ((RankContract.Presenter) presenter).loadRankList(rankType, index, m.key, m.orders[m.selectedOrderIndex].key, 20, m.loadState + 1, m.sortOrder);
        } else {
            showNoMoreToast();
        }
        // Passes the current flag to the view whether or not a request was sent.
        m.rankView.setHasMore(hasMore);
    }

    private void showNoMoreToast() {
        Toast.makeText(getHostActivity(), ResourceUtil.getString(R.string.no_more_msg), Toast.LENGTH_SHORT).show();
    }

    // Always reloads from page 1 with the tab's own sortOrder and re-enables load-more for that
    // tab.
    @Override
    public void onTabSelected(String categoryKey) {
        // Moves neither the pager nor typeIndex; it only reloads the tab named by the key.
        int index = indexOfType(categoryKey);
        FundTypeMap m = typeMaps[index];
        hasMore = true;
        m.rankView.setHasMore(true);
        // Reports a different event pair for "aip" than for the other rank types.
        if ("aip".equals(rankType)) {
            EventManager.getInstance().report(new DJEvent(10130, 5));
        } else {
            EventManager.getInstance().report(new DJEvent(10120, 7));
        }
        ((RankContract.Presenter) presenter).loadRankList(rankType, index, m.key, m.orders[m.selectedOrderIndex].key, 20, 1, m.sortOrder);
    }

    // itemCode is used as a route URL. The page's source value is added to it as a query parameter
    // before it is opened.
    @Override
    public void onItemSelected(String itemCode) {
        if ("aip".equalsIgnoreCase(rankType)) {
            EventUtils.trackEvent(10130, 812);
        } else {
            EventUtils.trackEvent(10120, 811);
        }
        String url = FundStringUtil.appendQueryParam(itemCode, "source", source);
        RouteManager.getInstance().openUrlSimple(mWindowController, url);
    }

    // Resets all four fixed tabs and the "more" container to unselected, with the default label
    // and arrow, before highlighting one. "td", "1w", "1m" and "3m" select a fixed tab; the longer
    // keys show their label in the "more" container with a white arrow. An unknown key leaves
    // everything unselected.
    @Override
    public void onPeriodSelected(String type) {
        setTabState(dayYield, false, 0);
        setTabState(weekYield, false, 1);
        setTabState(monthYield, false, 1);
        setTabState(threeMonthYield, false, 1);
        applyTabStyle(moreContainer, moreText, false, 2);
        moreText.setText(ResourceUtil.getString(R.string.sort_more));
        moreImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tab_icon_arrow));
        switch (type) {
            case "td":
                period = type;
                setTabState(dayYield, true, 0);
                break;
            case "1w":
                period = type;
                setTabState(weekYield, true, 1);
                break;
            case "1m":
                period = type;
                setTabState(monthYield, true, 1);
                break;
            case "3m":
                period = type;
                setTabState(threeMonthYield, true, 1);
                break;
            case "6m":
                period = type;
                showSortLabel(ResourceUtil.getString(R.string.sort_six_month));
                break;
            case "ty":
                period = type;
                showSortLabel("今年");
                break;
            case "1y":
                period = type;
                showSortLabel(ResourceUtil.getString(R.string.sort_year));
                break;
            case "2y":
                period = type;
                showSortLabel(ResourceUtil.getString(R.string.sort_two_year));
                break;
            case "3y":
                period = type;
                showSortLabel(ResourceUtil.getString(R.string.sort_three_year));
                break;
            case "5y":
                period = type;
                showSortLabel(ResourceUtil.getString(R.string.sort_five_year));
                break;
            case "base":
                period = type;
                showSortLabel("成立");
                break;
        }
    }


    // Stores the sort direction on the tab and reloads page 1 with the given orderKey.
    // selectedOrderIndex is not changed here, and onRankLoaded shows a reply only when its order
    // equals the selected order's key.
    @Override
    public void onRankQuery(String key, String orderKey, String order) {
        int index = indexOfType(key);
        FundTypeMap fm = typeMaps[index];
        typeMaps[index].sortOrder = order;
        hasMore = true;
        fm.rankView.setHasMore(hasMore);
        ((RankContract.Presenter) presenter).loadRankList(rankType, index, fm.key, orderKey, 20, 1, typeMaps[index].sortOrder);
    }


    // Puts the chosen period's label in the "more" container and styles it as selected, with
    // right-rounded corners.
    private void showSortLabel(String msg) {
        moreImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tab_icon_arrow_white));
        moreText.setText(msg);
        applyTabStyle(moreContainer, moreText, true, 2);
    }

    // Linear search by category key; the first match wins if keys repeat, and a missing key
    // returns 0.
    private int indexOfType(String key) {
        for (int i = 0; i < typeMaps.length; i++) {
            if (typeMaps[i].key.equals(key)) return i;
        }
        return 0;
    }

    private final Drawable bgLeftSelected;
    private final Drawable bgRightSelected;
    private final Drawable bgCenterSelected;

    private int selectedTextColor;
    private int normalTextColor;


    // Moving the pager this way runs onPageSelected whenever the index differs from the current
    // one.
    @Override
    public void onTabClick(int index) {
        pager.setCurrentItem(index);
    }

    // Per-tab state: the header title, the category key sent with requests, the available orders,
    // the chosen order, the sort direction, the load state and the view that shows the list.
    // rankView is set in createRankViews.
    public static class FundTypeMap {
        public String title;
        public String key;
        public FundTypeMap(String title, String key) {
            this.title = title;
            this.key = key;
        }
        /**
         * Changed only by onRankQuery, and sent with every list request for this tab.
         */
        public String sortOrder = "desc";
        public OrderTypeMap[] orders;
        /**
         * Stays 0 when no order in the list is flagged df.
         */
        public int selectedOrderIndex;
        public int loadState = 0;
        /**
         * Walks orders, so it expects orders to have been set.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (OrderTypeMap m : orders) {
                sb.append(m.toString()).append(";");
            }
            return String.format("FundTypeMap{title=%s key=%s orders=%s}", title, key, sb.toString());
        }
        public RankViewContract rankView;
        public static class OrderTypeMap {
            public String name;
            public String key;
            @Override
            public String toString() {
                return String.format("OrderTypeMap{name=%s key=%s}", name, key);
            }
        }
    }

    // Matches the pageId given in the route annotation.
    @Override
    public int getPageID() {
        return 59;
    }

    String source;

    // Returning false leaves the touch event unconsumed for other handlers.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
