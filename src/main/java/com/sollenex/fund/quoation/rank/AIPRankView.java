/*
 * A FrameLayout that shows one fund ranking list with a dropdown of sort orders, and reports row
 * taps, order changes and next-page requests through a RankCallback. initView inflates the layout
 * and wires the adapter, the load-more listener and the filter toggle. setData must run before
 * selectSortType, onItemSelected, setItems, resetList or a load-more, since they all read
 * pageData. Picking a new order stamps lastShowTime, clears the list 300 ms later and asks the
 * callback to reload, while setItems delays rendering so items appear at least 350 ms after that
 * pick. pageData.loadState holds the last page number shown, so pages at or below it are not
 * appended again.
 */
package com.sollenex.fund.quoation.rank;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.RankItem;
import com.sollenex.fund.commonlib.ui.widget.CommonRefreshLayout;
import com.sollenex.fund.quoation.rank.widget.FundRankFilterDropView;

import java.util.Collections;

public class AIPRankView extends FrameLayout implements RankViewContract, FundRankFilterDropView.OnItemSelectListener {

    protected CommonRefreshLayout refreshLayout;
    protected View clickView;
    protected TextView titleView;
    protected TextView filterHint;
    protected ImageView arrowIcon;
    protected FundRankFilterDropView filterDropView;
    private FundRankPage.FundTypeMap pageData;
    private RecyclerView recyclerView;
    private RankListAdapter rankAdapter;
    private RankCallback rankCallback;
    /**
     * Time of the last filter selection in milliseconds; it is zero until the first one, so the
     * first setItems call shows its items with no delay.
     */
    private long lastShowTime;
    private String rankType;

    public AIPRankView(@NonNull Context context) {
        super(context);
        initView();
    }

    public AIPRankView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AIPRankView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // Stops the load-more indicator started by onLoadMore, for either value of hasMore.
        refreshLayout.finishLoadMore();
    }

    private void initView() {
        ViewInflater.inflate(R.layout.aip_refresh_rv, this, true);
        findViews(this);
        // Pull-to-refresh is turned off, so this view only pages forward through load-more.
        refreshLayout.setEnableRefresh(false);
        recyclerView = refreshLayout.getRecyclerView();
        rankAdapter = new RankListAdapter();
        // Row taps pass the fund code to the callback and are ignored while no callback is set.
        rankAdapter.setItemListener(new RankListAdapter.ItemListener() {
            @Override
            public void onItemClick(String code) {
                if (null != rankCallback) {
                    rankCallback.onItemSelected(code);
                }
            }
        });
        recyclerView.setAdapter(rankAdapter);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // With no callback nothing would answer the request, so the indicator is stopped
                // here instead of spinning; with a callback, pageData must already be set to read
                // its key.
                if (null != rankCallback) {
                    rankCallback.onLoadNextPage(pageData.key);
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        clickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter();
            }
        });
        // The dropdown starts hidden, and its selections come back to this view through
        // onItemSelected.
        filterDropView.hide();
        filterDropView.setCallback(this);
    }

    private void findViews(View view) {
        arrowIcon = view.findViewById(R.id.icon_arrow);
        titleView = view.findViewById(R.id.right_tv_0);
        filterHint = view.findViewById(R.id.right_tv_1);
        clickView = view.findViewById(R.id.v_click);
        refreshLayout = view.findViewById(R.id.can_refresh_layout);
        filterDropView = view.findViewById(R.id.vg_drop);
    }

    /**
     * The arrow turns to 180 degrees while the dropdown is open and back to 0 when it closes,
     * keeping it in step with isExpanded.
     */
    private void toggleFilter() {
        if (filterDropView.isExpanded()) {
            filterDropView.collapse();
            arrowIcon.animate().rotation(0).start();
        } else {
            filterDropView.show();
            arrowIcon.animate().rotation(180).start();
        }
    }

    @Override
    public void collapseFilter() {
        filterDropView.collapse();
        arrowIcon.animate().rotation(0).start();
    }

    public void onRankStateChanged(String type, int position, boolean isLoading) {

    }

    @Override
    public void setType(String type) {
        this.rankType = type;
        // Only the type "aip" hides the filter hint and the item labels; any other type, including
        // null, shows both.
        if ("aip".equals(type)) {
            filterHint.setVisibility(GONE);
            rankAdapter.setShowLabel(false);
        } else {
            filterHint.setVisibility(VISIBLE);
            rankAdapter.setShowLabel(true);
        }
    }

    @Override
    public void selectSortType(String sortTypeKey, int order, boolean scroll) {
        // the order picked in the filter is the one with that key
        for (int i = 0; i < pageData.orders.length; i++) {
            // Selection goes through onItemSelected so the title, list reset and callback run as
            // they do for a tap; a key matching no order changes nothing.
            if (pageData.orders[i].key.equals(sortTypeKey)) {
                filterDropView.setCurrentItem(i);
                onItemSelected(i);
                return;
            }
        }
    }

    @Override
    public Object[] getSortType() {
        return new Object[0];
    }

    /**
     * Keeps the page data and shows its orders, marking selectedOrderIndex in both the dropdown
     * and the title, so that index must lie within orders.
     */
    public void setData(FundRankPage.FundTypeMap pageData) {
        this.pageData = pageData;
        filterDropView.setData(this.pageData.orders);
        filterDropView.setCurrentItem(this.pageData.selectedOrderIndex);
        titleView.setText(this.pageData.orders[this.pageData.selectedOrderIndex].name);
    }

    @Override
    public void setItems(final OptionalPage<RankItem> page) {
        // show the items no sooner than 350 ms after the last filter selection
        long delto = System.currentTimeMillis() - lastShowTime;
        // If the last selection was 100 ms ago, delto is 100 and the runnable waits 250 ms; once
        // 350 ms or more have passed it runs with no delay.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefresh();
                // Page 1 replaces the list; a later page is appended only when its number is above
                // loadState, so a page that arrives twice or out of order is dropped, yet
                // loadState still takes the arriving number.
                if (page.currentPage == 1) {
                    rankAdapter.replaceItems(page.items.get());
                } else {
                    if (page.currentPage > pageData.loadState) {
                        rankAdapter.appendItems(page.items.get());
                    }
                }
                pageData.loadState = page.currentPage;
            }
        }, delto > 350 ? 0 : 350 - delto);
    }

    @Override
    public void resetList() {
        // Zeroing loadState means any later page number counts as new again.
        pageData.loadState = 0;
        rankAdapter.replaceItems(Collections.<RankItem>emptyList());
    }

    @Override
    public void onItemSelected(int position) {
        // The timestamp is set before the same-index check, so reselecting the current order still
        // delays the next setItems.
        lastShowTime = System.currentTimeMillis();
        arrowIcon.animate().rotation(0).start();

        // Reselecting the current order only turns the arrow back; the list, the title and the
        // callback are left alone.
        if (pageData.selectedOrderIndex == position) {
            return;
        }
        // clear the list after 300 ms
        postDelayed(new Runnable() {
            @Override
            public void run() {
                resetList();
            }
        }, 300);
        // Because setItems waits at least 350 ms from lastShowTime, the clear posted for 300 ms
        // runs before the new order's items are drawn.
        pageData.selectedOrderIndex = position;
        titleView.setText(pageData.orders[position].name);
        // The callback receives the page key so it can reload this list under the new order.
        if (rankCallback != null) {
            rankCallback.onTabSelected(pageData.key);
        }
    }

    public void setRankCallback(RankCallback rankCallback) {
        this.rankCallback = rankCallback;
    }

    /**
     * onTabSelected and onLoadNextPage both receive the page key, for a reload after an order
     * change and for the next page; onItemSelected receives the fund code of the tapped row.
     */
    public interface RankCallback {

        void onTabSelected(String key);

        void onLoadNextPage(String currentTab);

        void onItemSelected(String code);
    }

}
