/*
 * Shows a pull-to-refresh list of index valuation rows (name, code, PE, PB and a low/mid/high
 * badge) that can be sorted by PE or by PB. update() takes a response, keeps its list in items for
 * display and copies it into originalItems so the received order can be restored. It then resets
 * any sort through the cancel branch of onClick. Two copies of the sort header exist: one scrolls
 * as a ListView header, and a fixed bar appears once that header has scrolled away. onClick keeps
 * the icons and title of both copies in step. The host learns of pull-to-refresh, full-screen taps
 * and row taps through RankCallback.
 */
package com.sollenex.android.index.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.DateFormatUtil;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;
import com.sollenex.android.index.model.IndexEvaRankRsp;
import com.sollenex.android.index.protocols.RefreshableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 指数 - 估值 - 估值排行
 */
public class EvaRankView extends RefreshableView<Object> implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {
    /**
     * items is the list the adapter draws and the one that sorts reorder in place; originalItems
     * holds the order as received and is only ever copied from, so sorting never disturbs it.
     */
    Context context;
    List<IndexEvaRankRsp.ItemsBean> items = new ArrayList<>();
    List<IndexEvaRankRsp.ItemsBean> originalItems = new ArrayList<>();

    // 0是不排序 1是降序 2是升序
    int peSortMode = 0;
    /**
     * Uses the same 0/1/2 scale as peSortMode; onClick clears the other mode whenever one changes,
     * so at most one of the two is non-zero.
     */
    int pbSortMode = 0;

    // normal
    @BindView(R.id.rv_index_rank)
    PullToRefreshListView mPullToRefreshListView;
    /**
     * These views belong to the two inflated list headers and are looked up by hand in
     * setupListView. The fixed bar below uses the same ids, so these header views are searched
     * within their own header views instead.
     */
    ImageView fullScreenView;
    ListView listView;
    TextView updateTimeView;
    LinearLayout sortPbLayout;
    LinearLayout sortPeLayout;
    ImageView sortPeIcon;
    ImageView sortPbIcon;
    TextView yieldNameView;
    ImageView cancelSortIcon;
    View yieldHeaderView;
    LinearLayout newIndexTitleLayout;
    View updateTimeHeaderView;

    // fixed item
    @BindView(R.id.ll_yield_header_bar) LinearLayout llHeaderBar;
    @BindView(R.id.ll_sort_pb) LinearLayout llHeaderBarSortPb;
    @BindView(R.id.ll_sort_pe) LinearLayout llHeaderBarSortPe;
    @BindView(R.id.iv_sort_pe) ImageView ivHeaderBarSortPe;
    @BindView(R.id.iv_sort_pb) ImageView ivHeaderBarSortPb;
    @BindView(R.id.iv_cancel_sort) ImageView ivHeaderBarCancelSort;
    @BindView(R.id.iv_full_screen) ImageView ivHeaderFullScreen;
    @BindView(R.id.tv_title_fd_name) TextView tvHeaderBarYieldName;

    /**
     * Set through setCallBack and may stay null; onClick and onRefresh only forward when it is
     * set.
     */
    RankCallback callback;

    /**
     * Lets the host react to a pull-to-refresh, a tap on any data row (with its item) and a tap on
     * either full-screen icon.
     */
    public interface RankCallback {
        void onRefreshRequested();
        void onItemClick(Object item);
        void onFullScreenRequested();
    }

    public void setCallBack(RankCallback callback) {
        this.callback = callback;
    }

    public EvaRankView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Returns the full-screen icon of the scrolling header, not the fixed bar copy; it is null
     * until setupListView has run.
     */
    public View getTipsAnchorView() {
        return fullScreenView;
    }

    public void initView() {
        addView(LayoutInflater.from(context).inflate(R.layout.eva_rank_view, this, false));
        ButterKnife.bind(this);
        setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_background_color, context.getTheme()));
        setupListView();
        bindClickListeners();
    }

    private void setupListView() {
        // Both headers are inflated without a parent and added to the ListView, so list positions
        // 0 and 1 are the update-time and yield headers, and data rows start at position 2.
        updateTimeHeaderView = LayoutInflater.from(context).inflate(R.layout.update_time_header, null, false);
        yieldHeaderView = LayoutInflater.from(context).inflate(R.layout.eva_rank_yield_header, null, false);
        updateTimeView = (TextView) updateTimeHeaderView.findViewById(R.id.tv_update_time);
        fullScreenView = (ImageView) yieldHeaderView.findViewById(R.id.iv_full_screen);
        newIndexTitleLayout = (LinearLayout) yieldHeaderView.findViewById(R.id.ll_new_index_title);

        sortPeLayout = (LinearLayout) yieldHeaderView.findViewById(R.id.ll_sort_pe);
        sortPbLayout = (LinearLayout) yieldHeaderView.findViewById(R.id.ll_sort_pb);

        sortPeIcon = (ImageView) yieldHeaderView.findViewById(R.id.iv_sort_pe);
        sortPbIcon = (ImageView) yieldHeaderView.findViewById(R.id.iv_sort_pb);
        cancelSortIcon = (ImageView) yieldHeaderView.findViewById(R.id.iv_cancel_sort);

        yieldNameView = (TextView) yieldHeaderView.findViewById(R.id.tv_title_fd_name);

        adapter = new RankAdapter();

        // The headers are added before setAdapter, an order older Android versions require for
        // header views.
        listView = mPullToRefreshListView.getRefreshableView();
        listView.addHeaderView(updateTimeHeaderView);
        listView.addHeaderView(yieldHeaderView);
        listView.setAdapter(this.adapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible position and includes the headers. At 0 or 1 the
                // scrolling sort header is still on screen, so the fixed bar hides. At 2 the first
                // data row is on top, so the bar shows. Positions above 2 leave it as it was.
                if (i <= 1) {
                    llHeaderBar.setVisibility(GONE);
                } else if (i == 2) {
                    llHeaderBar.setVisibility(VISIBLE);
                }
            }
        });
    }

    private void bindClickListeners() {
        sortPbLayout.setOnClickListener(this);
        sortPeLayout.setOnClickListener(this);
        fullScreenView.setOnClickListener(this);
        ivHeaderFullScreen.setOnClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
        cancelSortIcon.setOnClickListener(this);
        ivHeaderBarCancelSort.setOnClickListener(this);
        llHeaderBarSortPb.setOnClickListener(this);
        llHeaderBarSortPe.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each scrolling header view and its fixed-bar twin share an id, so one case serves a tap
        // on either copy.
        switch (v.getId()) {
            case R.id.ll_sort_pe:
                // pe
                EventTracker.getInstance().trackEvent(new TrackEvent(2810, 7));
                // Choosing PE clears any PB sort, then PE cycles 0 → 1 → 2 → 0; e.g. a tap while
                // in mode 2 gives 3, which wraps to 0 and restores the received order.
                pbSortMode = 0;
                peSortMode ++;
                if (peSortMode > 2) peSortMode = 0;

                if (peSortMode == 0) {
                    // A fresh copy is taken so that a later in-place sort of items cannot reorder
                    // originalItems.
                    items = new ArrayList<>(originalItems);
                } else {
                    // Sorts items in place; mode 1 puts larger PE first, mode 2 smaller first. For
                    // PE values 12.5 and 30.0, mode 1 shows 30.0 then 12.5. Double.compare orders
                    // NaN above every other value.
                    Collections.sort(items, new Comparator<IndexEvaRankRsp.ItemsBean>() {
                        @Override
                        public int compare(IndexEvaRankRsp.ItemsBean o1, IndexEvaRankRsp.ItemsBean o2) {
                            if (peSortMode == 1)
                                return Double.compare(o2.pe, o1.pe);
                            else
                                return Double.compare(o1.pe, o2.pe);
                        }
                    });
                }
                // The PB sort was just cleared, so both PB icons go back to the default image
                // before the PE icons are set.
                ivHeaderBarSortPb.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                sortPbIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                if (peSortMode == 1) {
                    sortPeIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
                    ivHeaderBarSortPe.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
                    // While any sort is active, the yield-name title is hidden and the cancel icon
                    // takes its place in both header copies.
                    yieldNameView.setVisibility(View.GONE);
                    tvHeaderBarYieldName.setVisibility(View.GONE);
                    cancelSortIcon.setVisibility(View.VISIBLE);
                    ivHeaderBarCancelSort.setVisibility(View.VISIBLE);
                } else if (peSortMode == 2) {
                    sortPeIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
                    ivHeaderBarSortPe.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
                    yieldNameView.setVisibility(View.GONE);
                    tvHeaderBarYieldName.setVisibility(View.GONE);
                    cancelSortIcon.setVisibility(View.VISIBLE);
                    ivHeaderBarCancelSort.setVisibility(View.VISIBLE);
                } else if (peSortMode == 0) {
                    ivHeaderBarSortPe.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                    sortPeIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                    yieldNameView.setVisibility(View.VISIBLE);
                    tvHeaderBarYieldName.setVisibility(View.VISIBLE);
                    cancelSortIcon.setVisibility(View.GONE);
                    ivHeaderBarCancelSort.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                break;
            // Mirrors the PE branch: choosing PB clears the PE sort, cycles pbSortMode 0 → 1 → 2 →
            // 0, and restores or sorts items by pb.
            case R.id.ll_sort_pb:
                // pb
                EventTracker.getInstance().trackEvent(new TrackEvent(2810, 8));
                peSortMode = 0;
                pbSortMode ++;
                if (pbSortMode > 2) pbSortMode = 0;
                if (pbSortMode == 0) {
                    items = new ArrayList<>(originalItems);
                } else {
                    Collections.sort(items, new Comparator<IndexEvaRankRsp.ItemsBean>() {
                        @Override
                        public int compare(IndexEvaRankRsp.ItemsBean o1, IndexEvaRankRsp.ItemsBean o2) {
                            // Mode 1 puts larger PB first; mode 2 puts smaller first.
                            if (pbSortMode == 1)
                                return Double.compare(o2.pb, o1.pb);
                            else
                                return Double.compare(o1.pb, o2.pb);
                        }
                    });
                }
                adapter.notifyDataSetChanged();
                // The PE sort was just cleared, so both PE icons return to the default image.
                sortPeIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                ivHeaderBarSortPe.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                if (pbSortMode == 1) {
                    ivHeaderBarSortPb.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
                    sortPbIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
                    yieldNameView.setVisibility(View.GONE);
                    tvHeaderBarYieldName.setVisibility(View.GONE);
                    cancelSortIcon.setVisibility(View.VISIBLE);
                    ivHeaderBarCancelSort.setVisibility(View.VISIBLE);
                } else if (pbSortMode == 2) {
                    ivHeaderBarSortPb.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
                    sortPbIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
                    yieldNameView.setVisibility(View.GONE);
                    tvHeaderBarYieldName.setVisibility(View.GONE);
                    cancelSortIcon.setVisibility(View.VISIBLE);
                    ivHeaderBarCancelSort.setVisibility(View.VISIBLE);
                } else if (pbSortMode == 0) {
                    ivHeaderBarSortPb.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                    sortPbIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                    yieldNameView.setVisibility(View.VISIBLE);
                    tvHeaderBarYieldName.setVisibility(View.VISIBLE);
                    cancelSortIcon.setVisibility(View.GONE);
                    ivHeaderBarCancelSort.setVisibility(View.GONE);
                }
                break;
            // cancel sort
            case R.id.iv_cancel_sort:
                // Clears both sort modes, restores the received order, shows the title again and
                // resets all four sort icons. update() also runs this branch to reset the view
                // after new data.
                peSortMode = 0;
                pbSortMode = 0;
                items = new ArrayList<IndexEvaRankRsp.ItemsBean>(originalItems);
                adapter.notifyDataSetChanged();
                yieldNameView.setVisibility(View.VISIBLE);
                tvHeaderBarYieldName.setVisibility(View.VISIBLE);
                cancelSortIcon.setVisibility(View.GONE);
                ivHeaderBarCancelSort.setVisibility(View.GONE);

                ivHeaderBarSortPb.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                sortPbIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                sortPeIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                ivHeaderBarSortPe.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));

                break;
            case R.id.iv_full_screen:
                // Reached from either full-screen icon, since both share iv_full_screen.
                if (callback != null) {
                    callback.onFullScreenRequested();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Called by the pull-to-refresh list when the user pulls; the host is expected to load
        // data and pass it to update(), which ends the refreshing state.
        if (callback != null) {
            callback.onRefreshRequested();
        }
    }

    @Override
    public void refresh() {
        // Puts the list into its refreshing state from code; the state ends only when update()
        // calls onRefreshComplete.
        mPullToRefreshListView.setRefreshing();
    }

    @Override
    public void setTitles(List<Object> titles) {

    }

    @Override
    public void update(String key, Object data) {
        // Completes the refresh before the null check, so the indicator also stops when no data
        // arrives.
        mPullToRefreshListView.onRefreshComplete();
        if (data != null) {
            // data must be an IndexEvaRankRsp, or the cast throws; key is not used. items now
            // refers to the response's own list, while originalItems receives a separate copy
            // below.
            items = ((IndexEvaRankRsp)data).items;
            if (((IndexEvaRankRsp)data).items.size() > 0) {
                // The first item's ts is read as epoch milliseconds and shown as month-day. An
                // empty list leaves the previous label unchanged.
                long ts = ((IndexEvaRankRsp)data).items.get(0).ts;
                String dateStr = DateFormatUtil.format(new Date(ts), "MM-dd");
                updateTimeView.setText("更新于" + dateStr);
            }
            originalItems.clear();
            originalItems.addAll(items);
            this.adapter.notifyDataSetChanged();
            // cancelSortIcon has the id iv_cancel_sort, so this runs the cancel branch: a new
            // response always appears in received order with default icons, even if a sort was
            // active.
            onClick(cancelSortIcon);
        }
    }

    // 以下是adapter内容
    RankAdapter adapter;
    /**
     * Reads the outer items field on every call, so reassigning items in onClick or update takes
     * effect after notifyDataSetChanged.
     */
    public class RankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so a row's id changes when the list is sorted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (items == null || items.size() == 0) return null;

            // Holder pattern: a newly inflated row stores its looked-up TextViews in its tag, and
            // a recycled row reuses them from the tag.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.index_eva_item, parent, false);
                RankItemHolder holder = new RankItemHolder();
                holder.nameView = (TextView) view.findViewById(R.id.tv_fd_name);
                holder.evaluateView = (TextView) view.findViewById(R.id.tv_evaluate);
                holder.codeView = (TextView) view.findViewById(R.id.tv_fd_code);
                holder.yield0View = (TextView) view.findViewById(R.id.tv_yield_0);
                holder.yield1View = (TextView) view.findViewById(R.id.tv_yield_1);
                view.setTag(holder);
            }else {
                view = convertView;
            }

            RankItemHolder holder = (RankItemHolder) view.getTag();
            final IndexEvaRankRsp.ItemsBean item = items.get(position);
            holder.nameView.setText(item.name);
            holder.codeView.setText(item.index_code);
            // PE goes in the first yield column and PB in the second, each formatted to two
            // decimals.
            holder.yield0View.setText(NumberFormatUtil.formatNumber(item.pe, 2));
            holder.yield1View.setText(NumberFormatUtil.formatNumber(item.pb, 2));

            // Values 0, 1 and 2 show the low, mid and high badge with green, orange and red
            // backgrounds, and 99 hides the badge. Any other value leaves the badge as the
            // recycled row last showed it.
            switch (item.eva_type_int) {
                case 0:
                    // Visibility is set again in each case because a recycled row may have been
                    // hidden by case 99.
                    holder.evaluateView.setVisibility(VISIBLE);
                    holder.evaluateView.setText(ResourceUtil.getString(R.string.eva_low));
                    holder.evaluateView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rect_green_07aa31));
                    break;
                case 1:
                    holder.evaluateView.setVisibility(VISIBLE);
                    holder.evaluateView.setText(ResourceUtil.getString(R.string.eva_mid));
                    holder.evaluateView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rect_orange_ff7700));
                    break;
                case 2:
                    holder.evaluateView.setVisibility(VISIBLE);
                    holder.evaluateView.setText(ResourceUtil.getString(R.string.eva_high));
                    holder.evaluateView.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rect_red_ff4b34));
                    break;
                case 99:
                    holder.evaluateView.setVisibility(View.GONE);
                    break;
            }

            // A new listener is set on every bind so that the captured item matches what the row
            // shows now, including after a sort reorders positions.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemClick(item);
                }
            });
            return view;
        }
    }

    /**
     * Caches the five TextViews of one row so getView looks them up only when the row is inflated.
     */
    class RankItemHolder {
        TextView nameView;
        TextView evaluateView;
        TextView codeView;
        TextView yield0View;
        TextView yield1View;
    }
}
