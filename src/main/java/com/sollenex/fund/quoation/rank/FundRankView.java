/*
 * Shows a fund ranking list whose rows and a header row of period tabs scroll sideways together,
 * on top of a load-more list. setConfData supplies the config of sort orders and must run before
 * setItems, selectSortType or load-more, since they read rankConfig. Taps on tabs cycle an order
 * kept in each tab's tag and go through selectSortType, which asks the RankCallback for a new
 * query. Pages come back through setItems, which replaces or appends rows at the header's current
 * offset. Drags and flings change one offset, and scrollContentTo applies it to the header, the
 * visible rows and the adapter.
 */
package com.sollenex.fund.quoation.rank;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.logging.core.Logger;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.RankItem;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.djbasiclib.utils.FundViewUtils;
import com.sollenex.fund.quoation.rank.widget.FundRankFilterDropView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the RankViewContract the presenter drives, and as the listener for the drop-down filter,
 * whose choices arrive in onItemSelected(int).
 */
public class FundRankView extends FrameLayout implements RankViewContract, FundRankFilterDropView.OnItemSelectListener {
    /**
     * Events this view sends outward; each carries the current config key, an asset code or a
     * period key.
     */
    public interface RankCallback {
        /**
         * Sent by onItemSelected(int) with rankConfig.key when the filter picks a different order
         * index.
         */
        void onTabSelected(String key);

        /**
         * Sent with the asset code of a tapped row; dropped when no callback is set.
         */
        void onItemSelected(String code);

        /**
         * Sent from the load-more gesture with rankConfig.key; without a callback the load-more
         * state is closed at once.
         */
        void onLoadNextPage(String key);

        /**
         * Sent by selectSortType with the config key, the key of the matched order, and "asc" or
         * "desc".
         */
        void onRankQuery(String key, String orderKey, String order);

        /**
         * Sent with one of the eleven period keys; the "mNav" key never triggers it.
         */
        void onPeriodSelected(String period);
    }

    // -1 when scrolled past the left edge, 1 when past the right edge, 0 otherwise
    private int edgeState;

    /**
     * Set by setConfData; this view also writes its selectedOrderIndex and loadState.
     */
    private FundRankPage.FundTypeMap rankConfig;
    private RankCallback rankCallback;
    /**
     * Set by setType; only the value "aip" changes anything, by hiding the adapter header.
     */
    private String type;
    private RecyclerView recyclerView;
    private RankAdapter adapter;
    /**
     * Time of the last filter choice; setItems measures from it so rows appear no sooner than 350
     * ms later.
     */
    private long requestTime;

    /**
     * Each constructor clears edgeState and builds the layout at once, so fields such as adapter
     * and typeContainer exist before any setter is called.
     */
    public FundRankView(Context context) {
        super(context);
        this.edgeState = 0;
        initView();
    }

    public FundRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.edgeState = 0;
        initView();
    }

    public FundRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.edgeState = 0;
        initView();
    }

    @Override
    public void setType(String type) {
        this.type = type;
        if ("aip".equals(type)) {
            this.adapter.setHeaderVisible(false);
        } else {
            this.adapter.setHeaderVisible(true);
        }
    }

    /**
     * Order matters: bindViews must run before anything reads refreshLayout, typeContainer or
     * filterDropView, and createPeriodViews needs typeContainer bound.
     */
    private void initView() {
        ViewInflater.inflate(R.layout.refresh_rv, this, true);
        bindViews(this);
        // Pull-to-refresh is off, so the layout only offers load-more; finishRefresh calls
        // elsewhere just close that state.
        this.refreshLayout.setEnableRefresh(false);
        this.recyclerView = this.refreshLayout.getRecyclerView();
        // type has not been set yet at this point, so the adapter gets whatever type holds during
        // construction.
        this.adapter = new RankAdapter(this.type);
        this.adapter.setOnItemClickListener(new RankAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String assetCode) {
                if (FundRankView.this.rankCallback != null) {
                    FundRankView.this.rankCallback.onItemSelected(assetCode);
                }
            }
        });
        this.recyclerView.setAdapter(this.adapter);
        // Without a callback the load-more state is finished right away, so the footer does not
        // stay in its loading state; with one, rankConfig must already be set.
        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (FundRankView.this.rankCallback != null) {
                    FundRankView.this.rankCallback.onLoadNextPage(FundRankView.this.rankConfig.key);
                } else {
                    FundRankView.this.refreshLayout.finishLoadMore();
                }
            }
        });
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                FundRankView.this.scrollContentTo(FundRankView.this.typeContainer.getScrollX());
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if ((recyclerView.getLayoutManager() instanceof LinearLayoutManager) && recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    Logger.log("\u6ed1\u52a8\u5230\u5e95");
					// Event codes are passed as they stand.
					EventManager.getInstance().report(new DJEvent(10300, 10));
                }
            }
        });
        // The filter starts hidden and sends its choices to onItemSelected(int) on this view.
        this.filterDropView.hide();
        this.filterDropView.setCallback(this);
        createPeriodViews();
        initScroller();
    }

    /**
     * Shows a tab only when sortTypes has an order whose key equals the tab tag's prefix; a tag
     * "3m_0" gives "3m", so that tab shows only if some order has key "3m". Reads sortTypes, so it
     * is only reached through setConfData.
     */
    private void updatePeriodVisibility(){
        for (View view : periodViews) {
            String period = ((String) view.getTag()).split("_")[0];
            view.setVisibility(View.GONE);
            for (FundRankPage.FundTypeMap.OrderTypeMap sortType : sortTypes) {
                if (sortType.key.equals(period)) {
                    view.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Builds the eleven period tabs in a fixed left-to-right order, each tagged
     * "<period>_<order>", and keeps each in its own field and in periodViews. The third tab starts
     * at order 1, and its title is the one createTabView gives a down arrow; every other tab
     * starts at order 0.
     */
    private void createPeriodViews() {
        View tab;
        tab = createTabView("\u65e5\u6da8\u5e45");
        tab.setTag("td_0");
        tab.setOnClickListener(periodClickListener);
        typeContainer.addView(tab);
        dailyView = tab;
        periodViews.add(tab);
        tab = createTabView("\u8fd11\u5468");
        tab.setTag("1w_0");
        tab.setOnClickListener(periodClickListener);
        typeContainer.addView(tab);
        weeklyView = tab;
        periodViews.add(tab);
        tab = createTabView("\u8fd11\u6708");
        tab.setTag("1m_1");
        tab.setOnClickListener(periodClickListener);
        typeContainer.addView(tab);
        monthlyView = tab;
        periodViews.add(tab);
        tab = createTabView("\u8fd13\u6708");
        tab.setTag("3m_0");
        tab.setOnClickListener(periodClickListener);
        typeContainer.addView(tab);
        threeMonthView = tab;
        periodViews.add(tab);
        tab = createTabView("\u8fd16\u6708");
        tab.setTag("6m_0");
        tab.setOnClickListener(periodClickListener);
        typeContainer.addView(tab);
        sixMonthView = tab;
        periodViews.add(tab);
        tab = createTabView("\u4eca\u5e74\u4ee5\u6765");
        tab.setTag("ty_0");
        tab.setOnClickListener(periodClickListener);
        typeContainer.addView(tab);
        yearToDateView = tab;
        periodViews.add(tab);
        tab = createTabView("\u8fd11\u5e74");
        tab.setTag("1y_0");
        tab.setOnClickListener(periodClickListener);
        typeContainer.addView(tab);
        oneYearView = tab;
        periodViews.add(tab);
        tab = createTabView("\u8fd12\u5e74");
        tab.setTag("2y_0");
        tab.setOnClickListener(periodClickListener);
        typeContainer.addView(tab);
        twoYearView = tab;
        periodViews.add(tab);
        tab = createTabView("\u8fd13\u5e74");
        tab.setTag("3y_0");
        tab.setOnClickListener(periodClickListener);
        typeContainer.addView(tab);
        threeYearView = tab;
        periodViews.add(tab);
        tab = createTabView("\u8fd15\u5e74");
        tab.setTag("5y_0");
        tab.setOnClickListener(periodClickListener);
        typeContainer.addView(tab);
        fiveYearView = tab;
        periodViews.add(tab);
        tab = createTabView("\u6210\u7acb\u4ee5\u6765");
        tab.setTag("base_0");
        tab.setOnClickListener(periodClickListener);
        typeContainer.addView(tab);
        sinceBaseView = tab;
        periodViews.add(tab);
    }

    @Override
    public void selectSortType(String selectedSortTypeKey,  int order, boolean scroll) {

        // Stays 0 when no key matches, so an unknown key queries the first order; with duplicate
        // keys the last match wins.
        int selectedPosition = 0;
        for (int i = 0; i < sortTypes.length; i++) {
            FundRankPage.FundTypeMap.OrderTypeMap sortType = sortTypes[i];
            if (sortType.key.equals(selectedSortTypeKey)) {
                selectedPosition = i;
            }
        }
        // The offset is itemWidth × position; position 3 with 270px columns gives 810, which
        // scrollContentTo still clamps.
        if (scroll) {
            scrollContentTo(itemWidth * selectedPosition);
        }
        rankConfig.selectedOrderIndex = selectedPosition;
        // A new order brings a new first page, so the list returns to the top.
        this.recyclerView.scrollToPosition(0);

        int orderKey = order;

        // Only order 2 gives ascending; 0, 1 and any other value give descending.
        if (2 == orderKey) {
            sortOrder = "asc";
        } else {
            sortOrder = "desc";
        }
        // The query goes out before the arrows change, and orders[selectedPosition].key equals the
        // given key whenever a match was found.
        this.rankCallback.onRankQuery(this.rankConfig.key, rankConfig.orders[selectedPosition].key, sortOrder);

        // Every tab goes back to the default arrow and order 0, so only the chosen tab keeps an
        // order and a later tap on another tab starts it at 1. The third tab is reset to "1m_0"
        // here, not to its starting "1m_1".
        ImageView imgd = dailyView.findViewById(R.id.image);
        imgd.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        dailyView.setTag("td_0");

        ImageView imgw = weeklyView.findViewById(R.id.image);
        imgw.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        weeklyView.setTag("1w_0");

        ImageView imgm1 = monthlyView.findViewById(R.id.image);
        imgm1.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        monthlyView.setTag("1m_0");

        ImageView imgm3 = threeMonthView.findViewById(R.id.image);
        imgm3.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        threeMonthView.setTag("3m_0");

        ImageView imgm6 = sixMonthView.findViewById(R.id.image);
        imgm6.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        sixMonthView.setTag("6m_0");

        ImageView imgty = yearToDateView.findViewById(R.id.image);
        imgty.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        yearToDateView.setTag("ty_0");

        ImageView imgy1 = oneYearView.findViewById(R.id.image);
        imgy1.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        oneYearView.setTag("1y_0");

        ImageView imgy2 = twoYearView.findViewById(R.id.image);
        imgy2.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        twoYearView.setTag("2y_0");

        ImageView imgy3 = threeYearView.findViewById(R.id.image);
        imgy3.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        threeYearView.setTag("3y_0");

        ImageView imgy5 = fiveYearView.findViewById(R.id.image);
        imgy5.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        fiveYearView.setTag("5y_0");

        ImageView imgb = sinceBaseView.findViewById(R.id.image);
        imgb.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
        sinceBaseView.setTag("base_0");

        int typeIndex;
        // Maps the key to a tab index. "mNav" gives 0 and updates mNavView, if set, without calling
        // onPeriodSelected. Any unknown key gives -1, which changes no tab and reports no period.
        switch (selectedSortTypeKey) {
            case "td":
                typeIndex = 1;
                break;
            case "1w":
                typeIndex = 2;
                break;
            case "1m":
                typeIndex = 3;
                break;
            case "3m":
                typeIndex = 4;
                break;
            case "6m":
                typeIndex = 5;
                break;
            case "ty":
                typeIndex = 6;
                break;
            case "1y":
                typeIndex = 7;
                break;
            case "2y":
                typeIndex = 8;
                break;
            case "3y":
                typeIndex = 9;
                break;
            case "5y":
                typeIndex = 10;
                break;
            case "base":
                typeIndex = 11;
                break;
            case "mNav":
                typeIndex = 0;
                break;
            default: typeIndex = -1;

        }

        // Each case reports its period, stores "<key>_<order>" in that tab's tag and sets its
        // arrow: 0 gives default, 1 down, 2 up; any other order leaves the default set above.
        switch (typeIndex) {
            case 0: //mNav
                // mNavView may be null; then the "mNav" key changes no view.
                if (mNavView == null) {
                    break;
                }
                mNavView.setTag("mNav_" + orderKey);
                if (0 == orderKey) {
                    ImageView img = mNavView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (1 == orderKey) {
                    ImageView img = mNavView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (2 == orderKey) {
                    ImageView img = mNavView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;
            // The next ten cases follow this pattern, each for its own tab and period key.
            case 1: //td
                this.rankCallback.onPeriodSelected("td");

                dailyView.setTag("td_" + orderKey);
                if (0 == orderKey) {
                    ImageView img = dailyView.findViewById(R.id.image);

                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (1 == orderKey) {
                    ImageView img = dailyView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (2 == orderKey) {
                    ImageView img = dailyView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;
            case 2: //1w
                this.rankCallback.onPeriodSelected("1w");

                weeklyView.setTag("1w_" + orderKey);
                if (0 == orderKey) {
                    ImageView img = weeklyView.findViewById(R.id.image);

                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (1 == orderKey) {
                    ImageView img = weeklyView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (2 == orderKey) {
                    ImageView img = weeklyView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;
            case 3: //1m
                this.rankCallback.onPeriodSelected("1m");

                monthlyView.setTag("1m_" + orderKey);
                if (0 == orderKey) {
                    ImageView img = monthlyView.findViewById(R.id.image);

                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (1 == orderKey) {
                    ImageView img = monthlyView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (2 == orderKey) {
                    ImageView img = monthlyView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;
            case 4: //3m
                this.rankCallback.onPeriodSelected("3m");

                threeMonthView.setTag("3m_" + orderKey);
                if (0 == orderKey) {
                    ImageView img = threeMonthView.findViewById(R.id.image);

                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (1 == orderKey) {
                    ImageView img = threeMonthView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (2 == orderKey) {
                    ImageView img = threeMonthView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;
            case 5: //6m
                this.rankCallback.onPeriodSelected("6m");

                sixMonthView.setTag("6m_" + orderKey);
                if (0 == orderKey) {
                    ImageView img = sixMonthView.findViewById(R.id.image);

                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (1 == orderKey) {
                    ImageView img = sixMonthView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (2 == orderKey) {
                    ImageView img = sixMonthView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;
            case 6: //ty
                this.rankCallback.onPeriodSelected("ty");

                yearToDateView.setTag("ty_" + orderKey);
                if (0 == orderKey) {
                    ImageView img = yearToDateView.findViewById(R.id.image);

                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (1 == orderKey) {
                    ImageView img = yearToDateView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (2 == orderKey) {
                    ImageView img = yearToDateView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;
            case 7: //1y
                this.rankCallback.onPeriodSelected("1y");

                oneYearView.setTag("1y_" + orderKey);
                if (0 == orderKey) {
                    ImageView img = oneYearView.findViewById(R.id.image);

                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (1 == orderKey) {
                    ImageView img = oneYearView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (2 == orderKey) {
                    ImageView img = oneYearView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;
            case 8: //2y
                this.rankCallback.onPeriodSelected("2y");

                twoYearView.setTag("2y_" + orderKey);
                if (0 == orderKey) {
                    ImageView img = twoYearView.findViewById(R.id.image);

                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (1 == orderKey) {
                    ImageView img = twoYearView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (2 == orderKey) {
                    ImageView img = twoYearView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;
            case 9: //3y
                this.rankCallback.onPeriodSelected("3y");

                threeYearView.setTag("3y_" + orderKey);
                if (0 == orderKey) {
                    ImageView img = threeYearView.findViewById(R.id.image);

                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (1 == orderKey) {
                    ImageView img = threeYearView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (2 == orderKey) {
                    ImageView img = threeYearView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;
            case 10: //5y
                this.rankCallback.onPeriodSelected("5y");

                fiveYearView.setTag("5y_" + orderKey);
                if (0 == orderKey) {
                    ImageView img = fiveYearView.findViewById(R.id.image);

                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (1 == orderKey) {
                    ImageView img = fiveYearView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (2 == orderKey) {
                    ImageView img = fiveYearView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;
            case 11: //base
                this.rankCallback.onPeriodSelected("base");

                sinceBaseView.setTag("base_" + orderKey);
                if (0 == orderKey) {
                    ImageView img = sinceBaseView.findViewById(R.id.image);

                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_default));
                } else if (1 == orderKey) {
                    ImageView img = sinceBaseView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
                } else if (2 == orderKey) {
                    ImageView img = sinceBaseView.findViewById(R.id.image);
                    img.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_up));
                }
                break;
            // Reached for typeIndex −1, that is, for keys with no tab.
            default:
                break;
        }
    }

    @Override
    public FundRankPage.FundTypeMap.OrderTypeMap[] getSortType() {
        return this.sortTypes;
    }

    @Override
    public void setHasMore(boolean hasMore) {
        Logger.log("\u80fd\u5426\u52a0\u8f7d\u66f4\u591a\uff1a" + hasMore);
        // No more pages ends load-more. Otherwise both the refresh and load-more states are finished.
        if (!hasMore) {
            this.refreshLayout.finishLoadMore();
        } else {
            this.refreshLayout.finishRefresh();
            this.refreshLayout.finishLoadMore();
        }
    }

    /**
     * Inflates one tab using typeContainer for layout params but does not attach it;
     * createPeriodViews adds it. A case-insensitive match on one fixed title gives that tab a down
     * arrow from the start.
     */
    View createTabView(String title) {
        View view = ViewInflater.inflate(R.layout.weekly_sale_title_type_item, this.typeContainer, false);
        ((TextView) view.findViewById(R.id.title)).setText(title);

        if (title.equalsIgnoreCase("\u8fd11\u6708")) {
            ImageView imageView = view.findViewById(R.id.image);

            imageView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.selfselection_tab_arrow_down));
        }

        return view;
    }

    /**
     * Touch slop and fling velocities come from ViewConfiguration scaled to the display, and the
     * decelerating interpolator shapes each fling.
     */
    private void initScroller() {
        this.scroller = new Scroller(getContext(), new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
        Logger.log("mTouchSlop : " + configuration.getScaledTouchSlop());
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public void collapseFilter() {
        this.filterDropView.collapse();
    }

    /**
     * Holds the items of the latest page only; each setItems replaces it.
     */
    List<RankItem> rankItems;

    int maxFlingVelocity;

    int minFlingVelocity;

    int touchSlop;
    Scroller scroller;

    /**
     * Obtained lazily by trackVelocity and recycled on up or cancel.
     */
    VelocityTracker velocityTracker;
    /**
     * Defaults to 11 until a setConfData call overwrites it.
     */
    public static int sortTypeCount = 11;
    /**
     * Number of sort columns; sets the scroll limits in scrollContentTo and fling. Stays 11 until
     * setConfData.
     */
    private int columnCount = 11;

    FundRankPage.FundTypeMap.OrderTypeMap[] sortTypes;
    /**
     * May be null; only the "mNav" case of selectSortType reads it.
     */
    View mNavView;

    /**
     * Pixel width of one column, shared by the header and the rows; field initializers run before
     * the constructor body, so it is ready when initView runs.
     */
    int itemWidth = ResourceUtil.getDimensionPixelSize(R.dimen.common_90dp);

    /**
     * Expects a config with non-null orders; it sets the scroll limit, fills the filter, moves the
     * header to the selected column and updates which period tabs show.
     */
    public void setConfData(FundRankPage.FundTypeMap config) {
        this.rankConfig = config;
        this.sortTypes = this.rankConfig.orders;
        // sortTypeCount is static, so it is shared by every FundRankView. Each view keeps its own
        // column count for its scroll limit.
        sortTypeCount = sortTypes.length;
        this.columnCount = sortTypes.length;
        this.filterDropView.setData(config.orders);
        this.filterDropView.setCurrentItem(config.selectedOrderIndex);
        // Selected index 2 with 270px columns gives 540, clamped as usual.
        scrollContentTo(config.selectedOrderIndex * this.itemWidth);

        updatePeriodVisibility();
    }

    @Override
    public void setItems(final OptionalPage<RankItem> page) {
        long delay = System.currentTimeMillis() - requestTime;

        rankItems = page.items.get();
        // The adapter gets the current orders before the posted runnable hands it rows.
        this.adapter.setSortTypes(this.rankConfig.orders);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                FundRankView.this.refreshLayout.finishRefresh();
                // Page 1 always replaces the rows; a higher page appends only if it exceeds
                // loadState, so a repeat of page 2 after loadState 2 is dropped. Rows take the
                // header's current offset.
                if (page.currentPage == 1) {
                    FundRankView.this.adapter.setItems(page.items.get(), FundRankView.this.typeContainer.getScrollX());
                }else if(page.currentPage > FundRankView.this.rankConfig.loadState){
                    FundRankView.this.adapter.appendItems(page.items.get(), FundRankView.this.typeContainer.getScrollX());
                }
                // Records the last page seen, even when that page was dropped.
                FundRankView.this.rankConfig.loadState = page.currentPage;
            }
        }, delay > 350 ? 0: (350-delay));
    }

    @Override
    public void resetList() {
        this.rankConfig.loadState = 0;
        this.adapter.setItems(Collections.EMPTY_LIST, this.typeContainer.getScrollX());
    }

    @Override
    public void onItemSelected(int position) {
        requestTime = System.currentTimeMillis();
        if (this.rankConfig.selectedOrderIndex != position) {
            // The clear runs 300 ms after requestTime, while setItems posts its rows no sooner
            // than 350 ms after it, so the old rows are gone before new ones show.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    FundRankView.this.resetList();
                }
            }, 300);
            this.rankConfig.selectedOrderIndex = position;
            if (this.rankCallback != null) {
                this.rankCallback.onTabSelected(this.rankConfig.key);
            }
        }
    }

    int deltaY;
    int deltaX;

    /**
     * Touch-down point and header offset, recorded on ACTION_DOWN in onInterceptTouchEvent and
     * read by onTouchEvent.
     */
    int downX;

    int startScrollX;

    int downY;

    /**
     * A horizontal drag needs its down point more than this distance above the view's bottom edge;
     * downs closer to the bottom never drag sideways.
     */
    int dragThreshold = ResourceUtil.getDimensionPixelSize(R.dimen.common_50dp);

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Blocks the parent first, then releases it below for downs on the left part.
                getParent().requestDisallowInterceptTouchEvent(true);
                this.downX = (int) ev.getX();
                this.downY = (int) ev.getY();
                // Stops a running fling so the new touch grabs the content where it stands.
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                }
                if (this.downX < FundViewUtils.getScreenWidthCompat(getContext()) - FundViewUtils.dpToPx(getContext(), 170.0F)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                this.startScrollX = this.typeContainer.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                this.deltaX = ((int) ev.getX()) - this.downX;
                this.deltaY = ((int) ev.getY()) - this.downY;
                if (this.downX < FundViewUtils.getScreenWidthCompat(getContext()) - FundViewUtils.dpToPx(getContext(), 170.0F)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // At the right edge a leftward finger move (deltaX < 0) would push further
                    // right, so the parent may take it; a rightward move clears the edge and keeps
                    // the gesture. The left edge mirrors this.
                    if (this.edgeState > 0) {
                        if (this.deltaX < 0) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            this.edgeState = 0;
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else if (this.edgeState < 0) {
                        if (this.deltaX > 0) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            this.edgeState = 0;
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    // Intercepts a mostly sideways move: deltaX 40, deltaY 10 and slop 24 give 40
                    // > 30 and 40 > 24, so it intercepts unless the down was within dragThreshold
                    // of the bottom.
                    if (Math.abs(this.deltaX) > Math.abs(this.deltaY) * 3 && Math.abs(this.deltaX) > this.touchSlop) {
                        if (getHeight() - this.downY > this.dragThreshold) {
                            return true;
                        }
                    }
                }
                break;
        }
        // Moves that are not intercepted fall to FrameLayout's default handling.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the tracker, so the fling velocity covers the whole drag.
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The target offset is startScrollX + (downX − x). For example, startScrollX 180,
                // downX 900 and x 800 give deltaX −100 and an offset of 280. deltaY is recomputed
                // here from the same touch-down point.
                this.deltaX = ((int) event.getX()) - this.downX;
                this.deltaY = ((int) event.getY()) - this.downY;
                if (Math.abs(this.deltaX) > Math.abs(this.deltaY) * 3 && Math.abs(this.deltaX) > this.touchSlop && getHeight() - this.downY > this.dragThreshold) {
                    scrollContentTo(this.startScrollX - this.deltaX);
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.downX = 0;
                // Velocity in px per second, capped at maxFlingVelocity. It is negated because a
                // leftward swipe (negative) should raise the offset, so −3000 px/s gives
                // fling(3000).
                this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                int velocity = (int) this.velocityTracker.getXVelocity();
                if (Math.abs(velocity) > this.minFlingVelocity) {
                    fling(-velocity);
                }
                // The next event obtains a fresh tracker.
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Lazily obtains the tracker; recycleVelocityTracker releases it.
     */
    void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Clamps the offset, marks edgeState when a limit is hit, and applies the offset to the header
     * and each visible row. edgeState is only set here, never cleared; onInterceptTouchEvent
     * clears it.
     */
    void scrollContentTo(int dx) {
        Logger.log("scroll:" + dx);
        // Negative offsets stop at 0 and mark the left edge.
        if (dx < 0) {
            this.edgeState = -1;
            dx = 0;
        }
        // The largest offset is (columnCount − 2) × itemWidth, e.g. 11 types with 270px columns
        // allow at most 2430.
        if (Math.abs(dx) > (this.columnCount - 2) * this.itemWidth) {
            this.edgeState = 1;
            dx = (this.columnCount - 2) * this.itemWidth;
        }
        this.typeContainer.scrollTo(dx, 0);
        // Each attached child must be a RankViewHolder; the adapter also stores the offset so rows
        // bound later match.
        for (int index = 0; index < this.recyclerView.getChildCount(); index++) {
            RankAdapter.RankViewHolder holder = (RankAdapter.RankViewHolder) this.recyclerView.getChildViewHolder(this.recyclerView.getChildAt(index));
            this.adapter.setScrollOffset(dx);
            holder.contentView.scrollTo(dx, 0);
        }
    }

    /**
     * Starts a horizontal fling from the header's current offset; computeScroll applies each
     * frame.
     */
    void fling(int velocity) {
        // The fling range is 0 to columnCount × itemWidth, and each step is clamped again by
        // scrollContentTo.
        this.scroller.fling(this.typeContainer.getScrollX(), this.typeContainer.getScrollY(), velocity, 0, 0, this.columnCount * this.itemWidth, 0, 0);
        // Invalidating leads to computeScroll, which keeps the fling going.
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            scrollContentTo(this.scroller.getCurrX());
            postInvalidate();
        }
    }

    /**
     * Safe to call twice, since the field is cleared after recycling.
     */
    void recycleVelocityTracker() {
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    /**
     * May be null; row taps and load-more check for it, selectSortType does not.
     */
    public void setRankCallback(RankCallback rankCallback) {
        this.rankCallback = rankCallback;
    }

    /**
     * Header row holding the period tabs; its scrollX is the shared offset read by setItems,
     * resetList and the scroll listener.
     */
    protected LinearLayout typeContainer;

    protected CommonRefreshLayout refreshLayout;

    protected FundRankFilterDropView filterDropView;

    /**
     * Looks up the views inflated from R.layout.refresh_rv; the casts need those ids to be of
     * these types.
     */
    private void bindViews(View contentView) {
        this.typeContainer = (LinearLayout) contentView.findViewById(R.id.type_container);
        this.refreshLayout = (CommonRefreshLayout) contentView.findViewById(R.id.can_refresh_layout);
        this.filterDropView = contentView.findViewById(R.id.vg_drop);
    }

    /**
     * One field per tab so selectSortType can reset and mark each by name.
     */
    View dailyView;
    View weeklyView;
    View monthlyView;
    View threeMonthView;
    View sixMonthView;
    View yearToDateView;
    View oneYearView;
    View twoYearView;
    View threeYearView;
    View fiveYearView;
    View sinceBaseView;

    /**
     * The same eleven tabs in creation order, walked by updatePeriodVisibility.
     */
    List<View> periodViews = new ArrayList<>();

    /**
     * Direction of the last query; "desc" until a selectSortType call with order 2.
     */
    String sortOrder = "desc";
    /**
     * Reads the tab's tag and re-queries with the next order, without moving the header.
     */
    OnClickListener periodClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            String tag = (String) view.getTag();
            if (!StringFormatter.isEmpty(tag)) {
                // tag is "<period>_<order>"; a click cycles the order between 1 (desc) and 2 (asc)
                String[] keys = tag.split("_");
                String key = keys[0];
                // "1w_0" gives 1 (desc), "1w_1" gives 2 (asc), and "1w_2" gives 3, which wraps to
                // 1.
                int order = Integer.valueOf(keys[1]) + 1;
                if (order > 2) {
                    order = 1;
                }

                selectSortType(key, order, false);
				// Reported after the query and the arrow update.
				EventManager.getInstance().report(new DJEvent(10150, 2));
            }
        }
    };
}
