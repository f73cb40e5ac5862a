/*
 * Shows an index detail page with a header, a growth chart, an optional holding view, and a tabbed
 * list of related funds that can be re-sorted from a popup menu. getView inflates the layout and
 * wires the header and chart as page binders. firstVisible then gives them the component id and
 * asks the presenter for detail and trace data. The presenter's results come back through the
 * show* callbacks. bindTraces builds the tabs, the fund list adapter and the sort dialog. The
 * sortChoices map, keyed by tab position, ties the sort menu's highlight, the mode label and the
 * list order together.
 */
package com.sollenex.fund.quoation.detail.index;

import com.sollenex.fund.quoation.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.fund.EvaHoldingRsp;
import com.sollenex.fund.commonlib.model.fund.IndexDetail;
import com.sollenex.fund.commonlib.model.fund.IndexTraces;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.ui.widget.ScrollableHeaderContainer;
import com.sollenex.fund.quoation.detail.widget.indexdetail.CustomBehavior;
import com.sollenex.fund.quoation.detail.widget.indexdetail.CustomCoordinatorLayout;
import com.sollenex.fund.quoation.detail.widget.indexdetail.IndexDetailChartView;
import com.sollenex.fund.quoation.detail.widget.indexdetail.IndexDetailPageHeader;
import com.sollenex.fund.quoation.detail.widget.indexdetail.RelatedIndexAdapter;
import com.sollenex.fund.quoation.detail.widget.landscape.LandScapeIndexDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers the page for routing under page id 219, which getPageID also returns; the alternate
 * pattern captures a non-whitespace id from the path.
 */
@DJRouteNode(desc = "指数集结详情页", pageId = 219, path = "/index_detail", alternate = "/index-detail/(?<id>\\S+)")
public class IndexDetailPage extends FunctionPage implements IndexContract.IndexView {


    /**
     * Root of the inflated page layout; every findViews lookup and the bindTraces setup go through
     * it, so it must be set before either runs.
     */
    private View rootView;
    /**
     * Header binder that receives the component id in firstVisible and the IndexDetail result in
     * showIndexDetail.
     */
    private IndexDetailPageHeader header;
    /**
     * Holder that stays as laid out until showEvaHolding adds the holding view and makes it
     * visible.
     */
    private FrameLayout evaContainer;
    /**
     * Chart binder that receives the component id in firstVisible and Growth data in showGrowth.
     */
    private IndexDetailChartView chartView;
    /**
     * View made by the user service in getView; it is only added to evaContainer once a holding
     * response arrives.
     */
    private View evaView;
    /**
     * Index code from the page bundle; defaults to "" when the key is absent and feeds every
     * presenter load and the landscape intent.
     */
    private String componentId;
    private String name;
    /**
     * Layout whose intercepted touches are passed on to the app bar's CustomBehavior, when one is
     * still set.
     */
    private CustomCoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    /**
     * Label showing the name of the current sort option; tapping it or its indicator opens the
     * sort dialog anchored at its position.
     */
    private TextView indexModeView;
    private ImageView indexModeIndicator;

    /**
     * Opens the landscape activity for the selected tab; its click listener is only set once
     * bindTraces finds fund items.
     */
    private ImageView rotateScreenButton;

    private LinearLayout tabContainer;
    private RecyclerView itemsListView;
    private LinearLayout itemsTitleView;
    /**
     * Tab strip built in bindTraces; the rotate listener reads its selected index at click time,
     * after it has been assigned.
     */
    private ScrollableHeaderContainer headerContainer;
    /**
     * Created and attached in the constructor and detached in onRemoved, so view callbacks are
     * expected only between the two.
     */
    private IndexContract.IndexPresenter presenter;
    /**
     * Binders that get this page in attachPages and the component id in firstVisible.
     */
    private List<PageBinder> pages;
    private LinearLayout pageScrollPart;
    // Sort type chosen for each tab position
    private SparseArray<Integer> sortChoices = new SparseArray<>();


    /**
     * Reads the id and name from the bundle, both defaulting to "", and attaches the presenter
     * before any view exists. The presenter's callbacks touch views, so loads are only started
     * later in firstVisible.
     */
    public IndexDetailPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        pages = new ArrayList<>();
        componentId = mData.getString("key_component_id", "");
        name = mData.getString("key_name", "");
        presenter = new IndexPresenterImpl();
        presenter.attachView(this);
    }

    /**
     * Builds a title bar with a back item and a centered title that shows the name, with the
     * component id as its subtitle.
     */
    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig titleBarConfig = new TitleBar.TitleBarConfig();

        TitleBar.TitleBarItem leftItem = TitleBar.createBackItem();
        titleBarConfig.leftItems.add(leftItem);

        TitleBar.TitleBarItem titleItem = TitleBar.createTitleItem(name);
        // Names longer than 11 characters get the smaller 14 size so they fit. For example, a
        // 12-character name gets 14, while an 11-character or empty name gets 16.
        if (!TextUtils.isEmpty(name) && name.length() > 11) {
            titleItem.titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14);
        } else {
            titleItem.titleSize = ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16);
        }
        titleItem.subtitle = componentId;
        titleBarConfig.centerItems.add(titleItem);


        return titleBarConfig;
    }

    /**
     * Inflates the layout and prepares the binders. findViews must run before fillPages, because
     * fillPages adds the header and chart fields that findViews assigns, and attachPages needs the
     * list filled.
     */
    @Override
    public View getView() {
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.page_index_detail, null, false);
        findViews();
        createEvaView();
        fillPages();
        attachPages();

        return rootView;
    }

    /**
     * Hands this page to each binder so binders can reach the page.
     */
    private void attachPages() {
        for (PageBinder binder : pages) {
            binder.setPage(this);
        }
    }

    /**
     * Clears first so a repeated getView does not add the header and chart twice.
     */
    private void fillPages() {
        if (pages != null) {
            pages.clear();
            pages.add(header);
            pages.add(chartView);
        }
    }

    /**
     * The holding view is created up front but stays detached until showEvaHolding has a response
     * to bind.
     */
    private void createEvaView() {
        evaView = ServiceRegistry.getInstance().getUserService().createEvaHoldingView(getHostActivity());
    }

    private void findViews() {
        header = (IndexDetailPageHeader) rootView.findViewById(R.id.index_detail_header);
        evaContainer = (FrameLayout) rootView.findViewById(R.id.index_detail_eva_container);
        chartView = (IndexDetailChartView) rootView.findViewById(R.id.index_detail_chart_view);
        coordinatorLayout = (CustomCoordinatorLayout) rootView.findViewById(R.id.page_index_detail_root_coordinator);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.page_index_detail_root_appbar_layout);
        // Captured once and shared with the listener below. bindTraces later sets the behavior on
        // the same params object, so clearing it there makes the forwarding below stop.
        final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

        coordinatorLayout.setOnInterceptTouchListener(new CustomCoordinatorLayout.OnInterceptTouchListener() {
            @Override
            public void onIntercept() {
                // Forwards the touch only while the app bar behavior is a CustomBehavior; when it
                // is null, nothing happens.
                if (params.getBehavior() != null && params.getBehavior() instanceof CustomBehavior) {
                    ((CustomBehavior) params.getBehavior()).onInterceptTouch();
                }
            }
        });

        indexModeView = (TextView) rootView.findViewById(R.id.index_mode);
        indexModeIndicator = (ImageView) rootView.findViewById(R.id.index_mode_indicator);
        rotateScreenButton = (ImageView) rootView.findViewById(R.id.rotate_screen);
        tabContainer = (LinearLayout) rootView.findViewById(R.id.ll_tab_container);
        itemsListView = (RecyclerView) rootView.findViewById(R.id.items_list_view);
        // A vertical, non-reversed list; the adapter is attached later in bindTraces.
        itemsListView.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        itemsTitleView = (LinearLayout) rootView.findViewById(R.id.items_title_view);
        pageScrollPart = (LinearLayout) rootView.findViewById(R.id.page_index_scroll_part);
    }

    /**
     * On the first show, records event 14101 with sub-id 0, gives each binder the component id,
     * then requests the index detail and the traces. The traces come back through showTraces.
     */
    @Override
    public void firstVisible() {
        super.firstVisible();
        EventUtils.trackEvent(14101, 0);

        for (PageBinder binder : pages) {
            binder.setData(componentId);
        }

        presenter.loadIndexDetail(componentId);

        loadData(componentId);
    }


    /**
     * Detaches the presenter so later load results do not reach this removed page.
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        presenter.detachView();
    }

    /**
     * A null response leaves the holder untouched; otherwise the user service binds the data into
     * the holding view before it is added and shown.
     */
    @Override
    public void showEvaHolding(EvaHoldingRsp evaRsp) {
        if (evaRsp != null) {
            ServiceRegistry.getInstance().getUserService().bindEvaHoldingView(evaRsp, mWindowController, evaView);
            evaContainer.addView(evaView);
            evaContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the presenter for trace data; the result comes back through showTraces and bindTraces.
     */
    public void loadData(String code) {
        presenter.loadTraces(code);
    }

    /**
     * Asks the presenter for holding data; the result comes back through showEvaHolding.
     */
    public void loadExtra(String code) {
        presenter.loadEvaHolding(code);
    }

    @Override
    public void showTraces(IndexTraces p) {
        bindTraces(p);
    }

    @Override
    public void showIndexDetail(IndexDetail p) {
        header.showDetail(p);
    }

    /**
     * Requests growth data for a code and index; the result reaches the chart through showGrowth.
     */
    public void loadTraceData(String code, String index) {
        presenter.loadGrowth(code, index);
    }

    @Override
    public void showGrowth(Growth growth) {
        chartView.bindGrowth(growth);
    }

    /**
     * Builds the related-fund section from the traces. Each item in the traces is one tab, with a
     * fund type and a list of funds. This method sets up the rotate button, the adapter, the sort
     * dialog, the tab strip and the sort listeners. It starts out showing the first tab.
     */
    public void bindTraces(final IndexTraces traces) {

        // With no tabs at all, the list and its title are hidden and the app bar behavior is
        // removed, so the coordinator no longer forwards touches to it.
        if (traces.getItemList() == null || traces.getItemList().size() == 0) {
            itemsListView.setVisibility(View.GONE);
            itemsTitleView.setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            params.setBehavior(null);
            return;
        }


        // Turns false as soon as any tab has at least one fund. If every tab is empty, the section
        // is hidden just as when there are no tabs.
        boolean emptyItems = true;
        for (IndexTraces.Item item : traces.getItemList()) {
            if (item.getItems().size() > 0) {
                emptyItems = false;
                break;
            }
        }

        if (emptyItems) {
            itemsListView.setVisibility(View.GONE);
            itemsTitleView.setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            params.setBehavior(null);
            return;
        }


        // The intent carries the component id and the fund type of the tab selected at click time,
        // read from the tab strip built later in this method.
        rotateScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackEvent(14101, 2);

                Intent intent = new Intent(getHostActivity(), LandScapeIndexDetailActivity.class);
                intent.putExtra(LandScapeIndexDetailActivity.indexCodeExtraKey, componentId);
                intent.putExtra(LandScapeIndexDetailActivity.indexTypeExtraKey, traces.getItemList().get(headerContainer.getCurrentSelectedIndex()).getFundType());
                getHostActivity().startActivity(intent);

            }
        });


        // Tapping a fund code records event 14101 with sub-id 4 and that code, then routes by the
        // product type found for the code.
        final RelatedIndexAdapter adapter = new RelatedIndexAdapter(getHostActivity(), new RelatedIndexAdapter.OnFundCodeClickListener() {
            @Override
            public void onFundCodeClick(String code) {
                EventUtils.trackEventWithProperties(14101, 4, new Pair<String, String>("code", code));
                FundRouter.routeByInnerCode(mWindowController, ProductTypeManager.getProductType(code), code);
            }
        });


        final View sortView = LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_index_sort, null);
        // Keeps the menu's original background so it can be restored when the dialog opens below
        // the label instead of above it.
        final Drawable sortMenuBackground = sortView.findViewById(R.id.ll_sort_dlg_container).getBackground();

        final AlertDialog dialog = new AlertDialog.Builder(getHostActivity(), R.style.NoBgDialogStyle).create();


        // Each sort option carries its sort type as tag
        final ArrayList<TextView> sortViews = new ArrayList<>();
        // The tags are the sort types that sortFunds understands: 1 is one-year, 2 is tracking
        // error, 3 is total share, 4 is rate and 5 is excess earnings.
        final TextView totalShareView = (TextView) sortView.findViewById(R.id.index_sort_total_share);
        totalShareView.setTag(3);
        sortViews.add(totalShareView);
        final TextView oneYearView = (TextView) sortView.findViewById(R.id.index_sort_1y);
        oneYearView.setTag(1);
        sortViews.add(oneYearView);
        final TextView rateView = (TextView) sortView.findViewById(R.id.index_sort_rate);
        rateView.setTag(4);
        sortViews.add(rateView);
        final TextView traceErrorView = (TextView) sortView.findViewById(R.id.index_sort_trace_error);
        traceErrorView.setTag(2);
        sortViews.add(traceErrorView);
        final TextView excessView = (TextView) sortView.findViewById(R.id.index_sort_excess_earnings);
        excessView.setTag(5);
        sortViews.add(excessView);

        // Before any tab selection, the dialog highlights tab 0's stored choice; once a tab is
        // selected, this listener is replaced with one for that tab.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Without a stored choice, option 1 (one-year) is shown as selected. Each case
                // colors the chosen option and resets the other four, which clears the single
                // highlight a sort click leaves behind.
                int sort = sortChoices.get(0) == null ? 1 : sortChoices.get(0);
                switch (sort) {
                    case 1:
                        oneYearView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                        traceErrorView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        rateView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        totalShareView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        excessView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        break;
                    case 2:
                        traceErrorView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                        oneYearView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        rateView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        totalShareView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        excessView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        break;
                    case 3:
                        totalShareView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                        oneYearView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        traceErrorView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        rateView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        excessView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        break;
                    case 4:
                        rateView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                        totalShareView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        traceErrorView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        oneYearView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        excessView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        break;
                    case 5:
                        excessView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                        oneYearView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        traceErrorView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        totalShareView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        rateView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                        break;
                }
            }
        });


        // The first sort listeners are bound to tab 0's unsorted funds and fund type, so the first
        // sort click reorders tab 0.
        bindSortItems(sortViews, dialog, adapter, traces.getItemList().get(0).getItems(), 0, traces.getItemList().get(0).getFundType());

        // Shows the dialog, then sets its content and position every time, because the anchor may
        // have moved since the last opening.
        View.OnClickListener indexModeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                Window window = dialog.getWindow();
                window.setGravity(Gravity.TOP | Gravity.LEFT);
                window.setContentView(sortView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                WindowManager.LayoutParams params = window.getAttributes();
                // Right-aligns a 160dp-wide menu with a 20dp gap. For example, on a 1080px screen
                // where 160dp is 480px and 20dp is 60px, x = 1080 - 480 - 60 = 540.
                params.x = FundViewUtils.getDefaultDisplayWidth(getHostActivity())
                        - ResourceUtil.getDimensionPixelSize(R.dimen.common_160dp)
                        - ResourceUtil.getDimensionPixelSize(R.dimen.common_20dp);
                params.width = ResourceUtil.getDimensionPixelSize(R.dimen.common_160dp);

                int posArray[] = new int[2];
                indexModeView.getLocationInWindow(posArray);
                // Starts the menu at the label's y position within the window.
                params.y = posArray[1];

                // Show the menu above the anchor when it would run off the screen
                if (params.y + ResourceUtil.getDimensionPixelSize(R.dimen.index_sort_dialog_height)
                        > getHostActivity().getResources().getDisplayMetrics().heightPixels) {
                    // Flips the menu upward: it uses the downward menu background and moves up by
                    // the dialog height less 30dp. For example, with an anchor at 1800px, a dialog
                    // height of 400px and 30dp equal to 90px, y = 1800 - 400 + 90 = 1490.
                    sortView.findViewById(R.id.ll_sort_dlg_container).setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.common_menu_down));
                    params.y = posArray[1] - ResourceUtil.getDimensionPixelSize(R.dimen.index_sort_dialog_height)
                            + ResourceUtil.getDimensionPixelSize(R.dimen.common_30dp);
                } else {
                    // Restores the saved background when the menu fits below the label.
                    sortView.findViewById(R.id.ll_sort_dlg_container).setBackgroundDrawable(sortMenuBackground);
                }
                window.setAttributes(params);
            }
        };

        indexModeView.setOnClickListener(indexModeListener);
        indexModeIndicator.setOnClickListener(indexModeListener);


        // Tab titles are the fund types, in the same order as the traces' item list, so a tab's
        // position indexes that list directly.
        ArrayList<String> tabs = new ArrayList<>();
        for (IndexTraces.Item item : traces.getItemList()) {
            tabs.add(item.getFundType());
        }
        // Tab 0's funds are shown in the order received, and the sort menu shows the lines that
        // match tab 0's fund type.
        adapter.setFunds(traces.getItemList().get(0).getItems(), traces.getItemList().get(0).getFundType());
        toggleSortLines(sortView, traces.getItemList().get(0).getFundType());
        itemsListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        ScrollableHeaderContainer.Builder builder = new ScrollableHeaderContainer.Builder(getHostActivity());
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llParams.leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_margin);
        ScrollableHeaderContainer.OnTabSelectedListener tabSelectedListener;

        // Tabs show bold text in the tag color when selected and plain text in the secondary color
        // otherwise; each title is 12 in size with a left margin.
        headerContainer = builder.setTexts(tabs)
                .setTextSize(12)
                .setSelectedStyle(ResourceUtil.getColor(R.color.tag_text_color), Typeface.DEFAULT_BOLD)
                .setNormalStyle(ResourceUtil.getColor(R.color.dj_text_level2_color), Typeface.DEFAULT)
                .setLayoutParams(llParams)
                .setOnTabSelectedListener(tabSelectedListener = new ScrollableHeaderContainer.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(final int position) {

                        // Uses the sort type stored for this tab, or 1 when the tab has none yet.
                        // sortFunds then re-sorts from the tab's original list and records the
                        // choice again.
                        int sort = sortChoices.get(position) == null ? 1 : sortChoices.get(position);

                        final List<IndexTraces.Item.FundItem> funds = traces.getItemList().get(position).getItems();
                        final List<IndexTraces.Item.FundItem> items = sortFunds(funds, position, sort);
                        String indexType = traces.getItemList().get(position).getFundType();
                        // Sets the mode label to the text of the option whose tag matches the
                        // chosen sort type.
                        for (TextView textView : sortViews) {
                            if ((Integer) textView.getTag() == sort) {
                                indexModeView.setText(textView.getText());
                            }
                        }

                        // Replaces the dialog's highlight listener so it reads this tab's stored
                        // choice instead of tab 0's.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                int sort = sortChoices.get(position) == null ? 1 : sortChoices.get(position);
                                switch (sort) {
                                    case 1:
                                        oneYearView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                                        traceErrorView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        rateView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        totalShareView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        excessView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        break;
                                    case 2:
                                        traceErrorView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                                        oneYearView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        rateView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        totalShareView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        excessView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        break;
                                    case 3:
                                        totalShareView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                                        oneYearView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        traceErrorView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        rateView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        excessView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        break;
                                    case 4:
                                        rateView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                                        totalShareView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        traceErrorView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        oneYearView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        excessView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        break;
                                    case 5:
                                        excessView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                                        oneYearView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        traceErrorView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        totalShareView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        rateView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                                        break;
                                }
                            }
                        });

                        // Shows the excess-earnings option or the tracking-error option to match
                        // the new tab's fund type.
                        toggleSortLines(sortView, indexType);


                        // Records event 14101 with sub-id 3, and type "bd" or "zq" for these two
                        // fund types; any other type records nothing.
                        if (traces.getItemList().get(position).getFundType().equalsIgnoreCase("被动指数型")) {
                            EventUtils.trackEventWithProperties(14101, 3, new Pair<String, String>("type", "bd"));
                        } else if (traces.getItemList().get(position).getFundType().equalsIgnoreCase("增强指数型")) {
                            EventUtils.trackEventWithProperties(14101, 3, new Pair<String, String>("type", "zq"));
                        }

                        // Rebinds the sort options to this tab's unsorted funds, position and
                        // type, so each later sort starts from the original order of the current
                        // tab. The adapter, in contrast, gets the sorted copy.
                        bindSortItems(sortViews, dialog, adapter, funds, position, indexType);
                        adapter.setFunds(items, indexType);
                        adapter.notifyDataSetChanged();


                    }
                })
                .build();

        LinearLayout.LayoutParams hsvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        headerContainer.setLayoutParams(hsvParams);

        tabContainer.addView(headerContainer);


    }

    /**
     * Fund type "增强指数型" shows the excess-earnings line; any other type, "被动指数型" included, shows
     * the tracking-error line.
     */
    private void toggleSortLines(View sortView, String indexType) {
        if (indexType.equalsIgnoreCase("被动指数型")) {
            showTrackErrorLine(sortView);
        } else if (indexType.equalsIgnoreCase("增强指数型")) {
            showExcessLine(sortView);
        } else {
            showTrackErrorLine(sortView);
        }
    }

    /**
     * Hides excess earnings and its divider, line_4, and shows tracking error and its divider,
     * line_1.
     */
    private void showTrackErrorLine(View sortView) {
        final View excessLine = sortView.findViewById(R.id.line_4);
        final TextView excessView = (TextView) sortView.findViewById(R.id.index_sort_excess_earnings);
        excessLine.setVisibility(View.GONE);
        excessView.setVisibility(View.GONE);

        final View traceErrorLine = sortView.findViewById(R.id.line_1);
        final TextView traceErrorView = (TextView) sortView.findViewById(R.id.index_sort_trace_error);
        traceErrorLine.setVisibility(View.VISIBLE);
        traceErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of showTrackErrorLine: excess earnings and line_4 are shown, and tracking error
     * and line_1 are hidden.
     */
    private void showExcessLine(View sortView) {
        final View excessLine = sortView.findViewById(R.id.line_4);
        final TextView excessView = (TextView) sortView.findViewById(R.id.index_sort_excess_earnings);
        excessLine.setVisibility(View.VISIBLE);
        excessView.setVisibility(View.VISIBLE);

        final View traceErrorLine = sortView.findViewById(R.id.line_1);
        final TextView traceErrorView = (TextView) sortView.findViewById(R.id.index_sort_trace_error);
        traceErrorLine.setVisibility(View.GONE);
        traceErrorView.setVisibility(View.GONE);
    }


    /**
     * Gives each option a new listener holding its tag as the sort type, plus the current tab's
     * data. Listeners bound for an earlier tab are replaced, so a click always acts on the tab
     * passed here.
     */
    private void bindSortItems(List<TextView> views, AlertDialog dialog, RelatedIndexAdapter adapter, List<IndexTraces.Item.FundItem> items, int position, String indexType) {
        for (TextView fundItemView : views) {
            SortClickListener listener = new SortClickListener();
            listener.setup(dialog, (Integer) fundItemView.getTag(), adapter, items, position, indexType);
            fundItemView.setOnClickListener(listener);
        }
    }


    /**
     * Holds the data for one sort option on one tab. setup must be called before a click; without
     * it, onClick returns early.
     */
    public class SortClickListener implements View.OnClickListener {
        private AlertDialog dialog;
        private int sortType;
        private RelatedIndexAdapter adapter;
        private List<IndexTraces.Item.FundItem> funds;
        private int position;
        private String fundType;


        public void setup(AlertDialog dialog, int sortType, RelatedIndexAdapter adapter, List<IndexTraces.Item.FundItem> funds, int position, String fundType) {
            this.sortType = sortType;
            this.adapter = adapter;
            this.funds = funds;
            this.dialog = dialog;
            this.position = position;
            this.fundType = fundType;
        }

        @Override
        public void onClick(View view) {

            // Returns without closing the dialog when setup has not supplied funds and an adapter.
            if (funds == null || adapter == null) {
                return;
            }


            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // Only the tapped option is colored here. The other options are recolored by the
                // dialog's show listener the next time the dialog opens.
                textView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                indexModeView.setText(textView.getText());
            }

            // Sorts a copy of the tab's funds, which also stores this sort type for the tab. The
            // adapter then shows the result, and the dialog is closed.
            List<IndexTraces.Item.FundItem> items = sortFunds(funds, position, sortType);
            adapter.setFunds(items, fundType);
            adapter.notifyDataSetChanged();
            dialog.dismiss();
        }

    }

    /**
     * Returns a new sorted list and leaves the given list in its original order. It records
     * sortType for the position before sorting, so the choice is kept even when the list has fewer
     * than two funds.
     */
    public List<IndexTraces.Item.FundItem> sortFunds(final List<IndexTraces.Item.FundItem> items, final int position, final int sortType) {

        ArrayList<IndexTraces.Item.FundItem> list = new ArrayList<>(items);
        sortChoices.put(position, sortType);
        // Collections.sort is stable, so funds that compare equal, including every pair under an
        // unknown sort type, keep their original order.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                return compareFundItems((IndexTraces.Item.FundItem) o, (IndexTraces.Item.FundItem) t1);
            }

            // This comparator runs once per comparison, so the put into sortChoices also happens
            // as a side effect of sorting. sortFunds stores the same choice before sorting, so a
            // tab's sort type is remembered even for lists too short to compare. The dialog
            // highlight and the tab switch both read sortChoices, so they depend on sortFunds
            // having been called.
            public int compareFundItems(IndexTraces.Item.FundItem a, IndexTraces.Item.FundItem b) {
                // Remembers the sort type chosen for this tab
                sortChoices.put(position, sortType);
                // In each case a null value sorts after any non-null one, and two nulls are equal.
                // Types 1, 3 and 5 sort in descending order; for example, one-year values 5, null
                // and 8 sort as 8, 5, null. Types 2 and 4 sort in ascending order.
                switch (sortType) {
                    case 1:
                        if (a.getRelated1year() != null && b.getRelated1year() != null) {
                            if (a.getRelated1year() < b.getRelated1year()) {
                                return 1;
                            } else if (a.getRelated1year().equals(b.getRelated1year())) {
                                return 0;
                            } else {
                                return -1;
                            }
                        } else {
                            if (a.getRelated1year() == null && b.getRelated1year() == null) {
                                return 0;
                            } else {
                                return a.getRelated1year() == null ? 1 : -1;
                            }
                        }

                    case 2:
                        if (a.getTrackError() != null && b.getTrackError() != null) {
                            return a.getTrackError().compareTo(b.getTrackError());
                        } else {
                            if (a.getTrackError() == null && b.getTrackError() == null) {
                                return 0;
                            } else {
                                return a.getTrackError() == null ? 1 : -1;
                            }
                        }
                    case 3:
                        if (a.getTotalShare() != null && b.getTotalShare() != null) {
                            return b.getTotalShare().compareTo(a.getTotalShare());
                        } else {
                            if (a.getTotalShare() == null && b.getTotalShare() == null) {
                                return 0;
                            } else {
                                return a.getTotalShare() == null ? 1 : -1;
                            }
                        }
                    case 4:
                        if (a.getDeclareRate() != null && b.getDeclareRate() != null) {
                            return a.getDeclareRate().compareTo(b.getDeclareRate());
                        } else {
                            if (a.getDeclareRate() == null && b.getDeclareRate() == null) {
                                return 0;
                            } else {
                                return a.getDeclareRate() == null ? 1 : -1;
                            }
                        }
                    case 5:
                        if (a.getExcessEarnings() != null && b.getExcessEarnings() != null) {
                            return b.getExcessEarnings().compareTo(a.getExcessEarnings());
                        } else {
                            if (a.getExcessEarnings() == null && b.getExcessEarnings() == null) {
                                return 0;
                            } else {
                                return a.getExcessEarnings() == null ? 1 : -1;
                            }
                        }
                }
                // A sort type outside 1 to 5 treats every pair as equal, so the list keeps its
                // original order.
                return 0;
            }
        });
        return list;
    }

    /**
     * Returns 219, the same page id the route annotation declares.
     */
    @Override
    public int getPageID() {
        return 219;
    }
}
