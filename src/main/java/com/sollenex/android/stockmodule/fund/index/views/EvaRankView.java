/*
 * Shows a pull-to-refresh list of index valuation rows (name, code, PE, PB, valuation tag, coupon
 * icon) under three list headers: a horizontal banner strip, an update-date line and a column
 * header with PE/PB sort controls. A host fills it through updateExtra, setCouponData and
 * setBannerData, and gets row clicks, refresh requests and full-screen taps back through
 * EvaRankCallback. Sorting reorders the items list the adapter reads, while originalItems keeps
 * the server order so a sort can be undone. A second copy of the column header sits in the view's
 * own layout and appears once the list scrolls past the headers. Both copies use the same view
 * ids, so one click handler serves both and updates their icons together.
 */
package com.sollenex.android.stockmodule.fund.index.views;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.fund.index.model.EvaRankBannerRsp;
import com.sollenex.android.stockmodule.fund.index.model.IndexEvaRankRsp;
import com.sollenex.android.stockmodule.fund.index.protocols.RefreshableView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for every sort, cancel and full-screen control in both header copies,
 * and as the refresh listener of the pull-to-refresh container.
 */
public class EvaRankView extends RefreshableView<Object> implements View.OnClickListener, OnRefreshListener {
    EvaAdapter adapter;
    HorizontalScrollView bannerScroll;
    LinearLayout bannerContainer;
    View bannerHeader;
    /**
     * Replaced only when setBannerData receives an object with a "data" member; otherwise the
     * previous list is kept and rendered again.
     */
    ArrayList<EvaRankBannerRsp> banners;
    /**
     * The list the adapter reads. After updateExtra it is the same list object as the response's
     * items, so an in-place sort also reorders that response list.
     */
    List<IndexEvaRankRsp.ItemsBean> items = new ArrayList<>();
    /**
     * Snapshot of the server order. It holds the same bean objects as items, so coupon flags set
     * through one list show in the other.
     */
    List<IndexEvaRankRsp.ItemsBean> originalItems = new ArrayList<>();
    Context context;
    LinearLayout yieldHeaderBar;
    LinearLayout sortPbLayout;
    ImageView cancelSortIcon;
    LinearLayout sortPeLayout;
    ImageView sortPbIcon;
    ImageView sortPeIcon;
    TextView titleFdName;
    ImageView fullScreenIcon;
    SmartRefreshLayout refreshLayout;
    ListView listView;
    View yieldHeader;
    ImageView yieldCancelSortIcon;
    LinearLayout yieldSortPeLayout;
    LinearLayout yieldSortPbLayout;
    ImageView yieldSortPeIcon;
    ImageView yieldSortPbIcon;
    ImageView yieldFullScreenIcon;
    TextView yieldTitleFdName;
    LinearLayout newIndexTitleLayout;
    View updateTimeHeader;//指数更新头布局
    TextView updateTimeText;//指数更新

    /**
     * Sort states: 0 means unsorted, 1 descending, 2 ascending. Clicks advance 0→1→2→0, and a
     * click on one column sets the other to 0, so after any click at most one of them is nonzero.
     */
    int peSortState = 0;
    int pbSortState = 0;

    /**
     * Null checks guard refresh and full-screen calls, but the row click listener calls this
     * without a check, so it must be set before rows can be tapped.
     */
    EvaRankCallback callBack;

    /**
     * Implemented by the host: onItemClick gets the tapped row's bean, onRefreshRequested asks for
     * new data (answered through updateExtra), onFullScreenClick fires for either full-screen
     * icon.
     */
    public interface EvaRankCallback {
        void onItemClick(Object object);
        void onRefreshRequested();
        void onFullScreenClick();
    }

    public void setCallBack(EvaRankCallback callBack){
        this.callBack = callBack;
    }

    /**
     * initView runs here, so every view field is bound once the constructor returns.
     */
    public EvaRankView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * The layout is inflated without attaching and then added, so it becomes this view's only
     * child. bindViews must run before initListView, which uses listView, and bindClickListeners
     * must run last because it needs views from both.
     */
    public void initView() {
        View v = LayoutInflater.from(context).inflate(R.layout.eva_rank_view, this, false);
        addView(v);
        bindViews(v);
        setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_background_color, context.getTheme()));
        initListView();
        bindClickListeners();
    }

    /**
     * Binds the controls of the layout itself: refresh container, list, the pinned header bar and
     * its sort, cancel, title and full-screen views. The same ids occur again in the in-list
     * column header, which initListView binds on its own.
     */
    private void bindViews(View v){
        refreshLayout = (SmartRefreshLayout)v.findViewById(R.id.rv_index_rank);
        listView = (ListView)v.findViewById(R.id.lv_index_content);
        yieldHeaderBar = (LinearLayout)v.findViewById(R.id.ll_yield_header_bar);
        sortPbLayout = (LinearLayout)v.findViewById(R.id.ll_sort_pb);
        sortPeLayout = (LinearLayout)v.findViewById(R.id.ll_sort_pe);
        sortPbIcon = (ImageView)v.findViewById(R.id.iv_sort_pb);
        sortPeIcon = (ImageView)v.findViewById(R.id.iv_sort_pe);
        cancelSortIcon = (ImageView)v.findViewById(R.id.iv_cancel_sort);
        titleFdName = (TextView)v.findViewById(R.id.tv_title_fd_name);
        fullScreenIcon = (ImageView)v.findViewById(R.id.iv_full_screen);
    }

    /**
     * Returns the full-screen icon of the in-list column header, not the pinned one held in
     * fullScreenIcon.
     */
    public View getTipsAnchorView(){
        return yieldFullScreenIcon;
    }



    /**
     * Caches a row's child views in the row's tag so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView nameText;
        TextView evaluateText;
        TextView codeText;
        TextView yield0Text;
        TextView yield1Text;
        ImageView couponIcon;
    }

    /**
     * Inflates the three headers, binds the in-list header controls and wires the list to the
     * adapter.
     */
    private void initListView() {
        updateTimeHeader = LayoutInflater.from(context).inflate(R.layout.update_time_header, null, false);
        yieldHeader = LayoutInflater.from(context).inflate(R.layout.eva_rank_yield_header, null, false);
        bannerHeader = LayoutInflater.from(context).inflate(R.layout.eva_rank_banner_header, null);
        bannerHeader.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_color_bg, context.getTheme()));

        bannerScroll = bannerHeader.findViewById(R.id.sv_banner_container);
        bannerContainer = (LinearLayout) bannerHeader.findViewById(R.id.ll_banner_container);

        updateTimeText = (TextView) updateTimeHeader.findViewById(R.id.tv_update_time);

        yieldFullScreenIcon = (ImageView) yieldHeader.findViewById(R.id.iv_full_screen);
        newIndexTitleLayout = (LinearLayout) yieldHeader.findViewById(R.id.ll_new_index_title);
        yieldSortPeLayout = (LinearLayout) yieldHeader.findViewById(R.id.ll_sort_pe);
        yieldSortPbLayout = (LinearLayout) yieldHeader.findViewById(R.id.ll_sort_pb);
        yieldSortPeIcon = (ImageView) yieldHeader.findViewById(R.id.iv_sort_pe);
        yieldSortPbIcon = (ImageView) yieldHeader.findViewById(R.id.iv_sort_pb);
        yieldCancelSortIcon = (ImageView) yieldHeader.findViewById(R.id.iv_cancel_sort);
        yieldTitleFdName = (TextView) yieldHeader.findViewById(R.id.tv_title_fd_name);



        adapter = new EvaAdapter();
        // Headers go in before setAdapter, and the order fixes their list positions 0, 1 and 2.
        listView.addHeaderView(bannerHeader);
        listView.addHeaderView(updateTimeHeader);
        listView.addHeaderView(yieldHeader);
        listView.setAdapter(adapter);
        // Divider removed and height zero, so rows and headers sit flush.
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Headers sit at positions 0 (banners), 1 (update time) and 2 (yield header), so
                // the pinned bar stays hidden while any header is the first visible row and
                // appears once the first data row (position 3) or a later one is at the top; this breaks if the
                // headers are added in a different order or a header is added or removed.
                if(firstVisibleItem <= 2){
                    yieldHeaderBar.setVisibility(View.GONE);
                }else{
                    yieldHeaderBar.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    /**
     * Both copies of each control get the same listener, so either copy triggers the same branch
     * in onClick.
     */
    private void bindClickListeners(){
        yieldSortPbLayout.setOnClickListener(this);
        yieldSortPeLayout.setOnClickListener(this);
        yieldFullScreenIcon.setOnClickListener(this);
        fullScreenIcon.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        yieldCancelSortIcon.setOnClickListener(this);
        cancelSortIcon.setOnClickListener(this);
        sortPbLayout.setOnClickListener(this);
        sortPeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A single id test matches the pinned and the in-list control alike, since both header
        // layouts use the same ids.
        int id = v.getId();
        if(id == R.id.ll_sort_pb){//pb
            EventFacade.report(new TrackEvent(2810, 8));
            peSortState = 0;
            // Example: successive clicks move pbSortState 0→1 (descending), 1→2 (ascending), then
            // 2→3, which sortByPb wraps to 0 and uses to restore server order. Icons are set after
            // the sort, so they see the wrapped value.
            pbSortState++;
            sortByPb();
            adapter.notifyDataSetChanged();
            // PE sort is dropped, so its icon goes back to default in both copies.
            yieldSortPeIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
            sortPeIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
            // Sorted states hide the name title and show the cancel icon in both copies; state 0
            // reverses that.
            if (pbSortState == 1) {
                sortPbIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
                yieldSortPbIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
                yieldTitleFdName.setVisibility(View.GONE);
                titleFdName.setVisibility(View.GONE);
                yieldCancelSortIcon.setVisibility(View.VISIBLE);
                cancelSortIcon.setVisibility(View.VISIBLE);
            } else if (pbSortState == 2) {
                sortPbIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
                yieldSortPbIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
                yieldTitleFdName.setVisibility(View.GONE);
                titleFdName.setVisibility(View.GONE);
                yieldCancelSortIcon.setVisibility(View.VISIBLE);
                cancelSortIcon.setVisibility(View.VISIBLE);
            } else if(pbSortState == 0){
                sortPbIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                yieldSortPbIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                yieldTitleFdName.setVisibility(View.VISIBLE);
                titleFdName.setVisibility(View.VISIBLE);
                yieldCancelSortIcon.setVisibility(View.GONE);
                cancelSortIcon.setVisibility(View.GONE);
            }
        }else if(id == R.id.ll_sort_pe){//pe
            EventFacade.report(new TrackEvent(2810, 7));
            // Mirrors the PB branch with the two columns swapped; here the adapter is notified
            // after the icons change.
            pbSortState = 0;
            peSortState++;
            sortByPe();
            sortPbIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
            yieldSortPbIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
            if (peSortState == 1) {
                yieldSortPeIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
                sortPeIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_down, context.getTheme()));
                yieldTitleFdName.setVisibility(View.GONE);
                titleFdName.setVisibility(View.GONE);
                yieldCancelSortIcon.setVisibility(View.VISIBLE);
                cancelSortIcon.setVisibility(View.VISIBLE);
            } else if (peSortState == 2) {
                yieldSortPeIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
                sortPeIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_up, context.getTheme()));
                yieldTitleFdName.setVisibility(View.GONE);
                titleFdName.setVisibility(View.GONE);
                yieldCancelSortIcon.setVisibility(View.VISIBLE);
                cancelSortIcon.setVisibility(View.VISIBLE);
            } else if(peSortState == 0){
                sortPeIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                yieldSortPeIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
                yieldTitleFdName.setVisibility(View.VISIBLE);
                titleFdName.setVisibility(View.VISIBLE);
                yieldCancelSortIcon.setVisibility(View.GONE);
                cancelSortIcon.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }else if(id == R.id.iv_cancel_sort){
            peSortState = 0;
            pbSortState = 0;
            // A copy rather than the snapshot itself, so a later in-place sort leaves
            // originalItems untouched.
            items = new ArrayList<>(originalItems);
            adapter.notifyDataSetChanged();
            yieldTitleFdName.setVisibility(View.VISIBLE);
            titleFdName.setVisibility(View.VISIBLE);
            yieldCancelSortIcon.setVisibility(View.GONE);
            cancelSortIcon.setVisibility(View.GONE);
            sortPbIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
            yieldSortPbIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
            yieldSortPeIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
            sortPeIcon.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_sort_default, context.getTheme()));
        }else if(id == R.id.iv_full_screen){//全屏
            if(callBack != null) {
                callBack.onFullScreenClick();
            }
        }
    }

    /**
     * Wraps state 3 to 0 first, then either restores server order or sorts items in place. The
     * comparator reads peSortState on each compare, so the direction follows the state. Example:
     * PE 12.5, 8.0, 30.1 gives 30.1, 12.5, 8.0 in state 1 and 8.0, 12.5, 30.1 in state 2.
     * Collections.sort is stable, so equal values keep their current relative order.
     * Double.compare puts NaN after every number.
     */
    private void sortByPe() {
        if (peSortState > 2) {
            peSortState = 0;
        }
        if (peSortState == 0) {
            items =  new ArrayList<>(originalItems);
        } else {
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareItems((IndexEvaRankRsp.ItemsBean) o1, (IndexEvaRankRsp.ItemsBean) o2);
                }

                public int compareItems(IndexEvaRankRsp.ItemsBean o1, IndexEvaRankRsp.ItemsBean o2) {
                    if (peSortState == 1) {//降序
                        return Double.compare(o2.pe, o1.pe);
                    } else {
                        return Double.compare(o1.pe, o2.pe);
                    }
                }
            });
        }

    }

    /**
     * Same cycle as sortByPe, applied to the pb field: state 1 descending, state 2 ascending,
     * state 0 or a wrapped 3 restores a copy of the server order.
     */
    private void sortByPb() {
        if (pbSortState > 2) {
            pbSortState = 0;
        }
        if (pbSortState == 0) {
            items = new ArrayList<>(originalItems);
        } else {
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareItems((IndexEvaRankRsp.ItemsBean) o1, (IndexEvaRankRsp.ItemsBean) o2);
                }

                public int compareItems(IndexEvaRankRsp.ItemsBean o1, IndexEvaRankRsp.ItemsBean o2) {
                    if (pbSortState == 1) {
                        return Double.compare(o2.pb, o1.pb);
                    } else {
                        return Double.compare(o1.pb, o2.pb);
                    }
                }
            });
        }
    }

    /**
     * Refreshing is left to the host, which answers through updateExtra.
     */
    @Override
    public void refresh() {
        if(callBack != null){
            callBack.onRefreshRequested();
        }
    }

    @Override
    public void updateExtra(String key, Object adviseData) {
        // Runs before the null check, so the refresh indicator stops even when no data arrives.
        refreshLayout.finishRefresh();

        if (adviseData == null) {
            return;
        }
        // The payload must be an IndexEvaRankRsp with a non-null items list, since size() is
        // called on it.
        IndexEvaRankRsp data = (IndexEvaRankRsp)adviseData;
        this.items = data.items;
        if(data.items.size() > 0){
            // The date comes from the first row's ts in epoch milliseconds, formatted month-day.
            // For example, a timestamp on 5 March gives "03-05" and the text "更新于03-05". With no
            // rows the previous text stays.
            Long date = data.items.get(0).ts;
            Date ddate = new Date(date);
            String s = DateUtil.format(ddate, "MM-dd");
            updateTimeText.setText("更新于" + s);
        }
        // The snapshot is taken before re-sorting, so cancel returns to the new server order.
        originalItems.clear();
        originalItems.addAll(this.items);
        // Any active sort is applied again to the new rows. Icons are left alone because they
        // already show that state.
        if (pbSortState != 0) {
            sortByPb();

        }
        if (peSortState != 0) {
            sortByPe();
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Expects {"data": {index_code: flag}}. A flag of 1 sets hasCoupon true and any other integer
     * sets it false. Rows whose code is absent keep their previous flag.
     */
    @Override
    public void setCouponData(JsonElement rsp) {
        JsonObject data = rsp.getAsJsonObject().get("data").getAsJsonObject();

        for (IndexEvaRankRsp.ItemsBean item : items) {
            if(data.has(item.index_code)){
                int coupon = data.get(item.index_code).getAsInt();
                item.hasCoupon = (coupon == 1);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTitles(List<Object> itemList) {

    }

    /**
     * Called by the pull gesture. The indicator keeps spinning until updateExtra calls
     * finishRefresh.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        if(callBack != null){
            callBack.onRefreshRequested();
        }
    }

    // banner

    public void setBannerData(JsonElement rsp) {
        // A null response hides the whole banner header.
        if(rsp == null){
            bannerHeader.setVisibility(GONE);
            return;
        }
        String rspString = rsp.toString();
        Log.d("EvaRankView", "succ: " + rspString);

        // A non-object or a reply without "data" leaves banners as they were, so renderBanners
        // shows the previous set again.
        if(rsp.isJsonObject()){
            JsonObject data = (JsonObject)rsp;
            if(data.has("data")){
                JsonObject jObj = (JsonObject) data.get("data");
                JsonArray array = (JsonArray)jObj.get("items");
                banners = new ArrayList<>();

                // Each element of data.items is mapped onto one EvaRankBannerRsp, in array order.
                for (JsonElement item : array) {
                    Gson gson = new Gson();
                    EvaRankBannerRsp items = gson.fromJson(item, EvaRankBannerRsp.class);
                    banners.add(items);
                }
            }
        }

        renderBanners();
    }

    /**
     * With no banners it returns without touching visibility, so the header keeps its last state.
     */
    private void renderBanners() {
        if (banners == null || banners.size() <= 0) {
            return;
        }

        bannerHeader.setVisibility(VISIBLE);
        bannerContainer.setVisibility(VISIBLE);
        // Old banner views are cleared first, so repeated calls don't stack copies.
        bannerContainer.removeAllViews();
        // Each banner is 140dp wide at full height, with a 10dp spacer between neighbours but not
        // after the last. Example: 3 banners give 5 children and 3×140 + 2×10 = 440dp of
        // scrollable width.
        for (int i = 0; i < banners.size(); i++) {
            EvaRankBannerRsp banner = banners.get(i);
            View view = createBannerItem(banner);
            bannerContainer.addView(view, new ViewGroup.LayoutParams((int) DisplayUtils.dipToPxFloat(140),-1));
            if (i < banners.size() - 1) {
                View spaceView = new View(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DisplayUtils.dipToPxFloat(10), -1);
                bannerContainer.addView(spaceView, params);

            }
        }

    }

    /**
     * Builds one banner card showing the banner's image and title; the card opens the banner's
     * link when tapped.
     */
    private View createBannerItem(EvaRankBannerRsp banner) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_banner_item, null);

        NetImageView bannerIv = (NetImageView) view.findViewById(R.id.iv_banner_bg);
        TextView title = (TextView) view.findViewById(R.id.tv_banner_title);

        bannerIv.loadImage(banner.imageUrl);
        title.setText(banner.title);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no link the tap does nothing.
                if (banner != null && banner.linkUrl != null){
                    DefaultUrlOpener.INSTANCE.open(context, banner.linkUrl);
                }
            }
        });

        return view;
    }

    /**
     * Binds rows from the outer items field, so replacing that field and calling
     * notifyDataSetChanged is enough to show new or re-sorted data.
     */
    public class EvaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the list then shows only headers.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions here exclude headers; ListView subtracts the header count before calling
            // the adapter.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it changes when a sort moves a row.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (items == null || items.size() == 0) {
                return null;
            }
            ViewHolder holder;
            // A new row is inflated only when no recycled one is passed in; either way the holder
            // is read back from the tag below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.index_eva_item, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_fd_name);
                holder.evaluateText = (TextView) convertView.findViewById(R.id.tv_evaluate);
                holder.codeText = (TextView) convertView.findViewById(R.id.tv_fd_code);
                holder.yield0Text = (TextView) convertView.findViewById(R.id.tv_yield_0);
                holder.yield1Text = (TextView) convertView.findViewById(R.id.tv_yield_1);
                holder.couponIcon = (ImageView) convertView.findViewById(R.id.iv_coupon);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();

            //绑定数据
            final IndexEvaRankRsp.ItemsBean item = items.get(position);
            holder.nameText.setText(item.name);

            holder.codeText.setText(item.index_code);

            // PE and PB are shown with two fixed decimals, for example 12.345 as "12.35".
            holder.yield0Text.setText(TextFormatter.formatFixed(item.pe, 2));
            holder.yield1Text.setText(TextFormatter.formatFixed(item.pb, 2));
            holder.couponIcon.setVisibility(item.hasCoupon ? View.VISIBLE : View.GONE);


            //eva_type tag
            switch (item.eva_type_int) {
                // eva_type_int 0, 1 and 2 show the low, mid and high labels, each with its own
                // background; 99 hides the label.
                case 0:
                    holder.evaluateText.setVisibility(View.VISIBLE);
                    holder.evaluateText.setText(ResourceUtil.getString(R.string.eva_low));
                    holder.evaluateText.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rect_green_07aa31));
                    break;
                case 1:
                    holder.evaluateText.setVisibility(View.VISIBLE);
                    holder.evaluateText.setText(ResourceUtil.getString(R.string.eva_mid));
                    holder.evaluateText.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rect_orange_ff7700));
                    break;
                case 2:
                    holder.evaluateText.setVisibility(View.VISIBLE);
                    holder.evaluateText.setText(ResourceUtil.getString(R.string.eva_high));
                    holder.evaluateText.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.rect_red_ff4b34));
                    break;
                case 99:
                    holder.evaluateText.setVisibility(View.GONE);
                    break;
            }

            // The listener is set again on every bind so a recycled row reports the bean now at
            // its position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onItemClick(item);
                }
            });
            return convertView;
        }
    }

}
