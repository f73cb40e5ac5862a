/*
 * Shows index-enhanced fund groups in an expandable list under a fixed header, with
 * pull-to-refresh and coupon markers on fund rows. setTitles supplies the groups, updateExtra
 * supplies each group's fund rows keyed by index_code, and setCouponData supplies the coupon set.
 * Each of these calls notifies the adapter, which rebuilds the rows from the three shared
 * collections. A data-set observer on the adapter expands the first group once per load cycle. Row
 * clicks, show-more taps, refreshes and header taps are passed to the registered Callback.
 */
package com.sollenex.android.stockmodule.fund.index.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.fund.index.model.IndexEnhanceRsp;
import com.sollenex.android.stockmodule.fund.index.model.IndexEnhanceTitleRsp;
import com.sollenex.android.stockmodule.fund.index.protocols.RefreshableView;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaIndexEnhanceView extends RefreshableView<IndexEnhanceTitleRsp.ItemsBean> {
    /**
     * Group list. A group's position is its index here, and setTitles replaces the whole list.
     */
    ArrayList<IndexEnhanceTitleRsp.ItemsBean> titles = new ArrayList<>();
    /**
     * Fund rows per group, keyed by the group's index_code. Entries are only added or overwritten
     * here, never removed, so data for a code stays after that code leaves the titles.
     */
    public Map<String,IndexEnhanceRsp> indexRspMap = new HashMap<>();
    /**
     * Keyed by fund code. Only the presence of a key is read when binding rows; the values are
     * never used.
     */
    Map<String, Object> couponMap = new HashMap<>();
    IndexAdapter adapter;
    /**
     * Set to true after group 0 is auto-expanded. Pull-to-refresh clears it so the next data
     * change expands group 0 again.
     */
    final boolean[] expandedFlag = { false };
    SmartRefreshLayout refreshLayout;
    ExpandableListView expandableListView;
    View headerView;
    List<String> keys = new ArrayList<>();
    public interface Callback {
        void onEnhanceItemClick(String code);// fd_code
        void onEnhanceShowMore(String code, String codes, int groupPosition);// group name, fd_code_array
        void onEnhanceRefresh();
        void onEnhanceHeaderClick();
    }
    /**
     * May be null. Every use checks for null, so user actions are silently dropped until a
     * callback is set.
     */
    Callback callBack;
    public void setCallBack(Callback callBack) {
        this.callBack = callBack;
    }
    Context context;
    public EvaIndexEnhanceView(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    @Override
    public void setTitles(List<IndexEnhanceTitleRsp.ItemsBean> title) {
        // A null list is ignored and also skips finishRefresh, so a running refresh indicator
        // keeps spinning. An empty list clears every group.
        if (title == null) {
            return;
        }
        titles.clear();
        titles.addAll(title);
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();
    }
    @Override
    public void setCouponData(JsonElement data) {
        // Expects an object with a "data" object inside it. Without "coupons" the call changes
        // nothing and earlier coupons stay shown.
        JsonObject dataObject = data.getAsJsonObject().get("data").getAsJsonObject();
        if (dataObject.has("coupons")){
            JsonObject coupons = dataObject.get("coupons").getAsJsonObject();
            Gson gson = new Gson();
            HashMap emptyHashMap = new HashMap();
            // Gson reads the coupons object into a raw HashMap, so each coupon code becomes a key
            // with a Gson default-typed value.
            Map parsedCoupons = (Map) gson.fromJson(coupons, emptyHashMap.getClass());
            couponMap.clear();
            couponMap.putAll(parsedCoupons);
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void updateExtra(String key, Object indexRsp) {
        // indexRsp must be an IndexEnhanceRsp or this throws ClassCastException. A group shows rows
        // only when key equals its index_code.
        indexRspMap.put(key, (IndexEnhanceRsp) indexRsp);
        adapter.notifyDataSetChanged();
    }
    private void initView() {
        // Inflated without attaching, then added by hand, so the layout params come from this
        // view's own layout.
        View contentView = LayoutInflater.from(context).inflate(R.layout.eva_smart_index_view, this, false);
        addView(contentView);
        findViewById(R.id.ll_container).setFocusable(true);
        findViewById(R.id.ll_container).setFocusableInTouchMode(true);
        findViewById(R.id.ll_container).requestFocus();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.rv_smart_index);
        expandableListView = (ExpandableListView) findViewById(R.id.lv_smart_index_content);
        headerView = LayoutInflater.from(context).inflate(R.layout.smart_index_header_view, null, false);
        ImageView headerIconView = (ImageView) headerView.findViewById(R.id.iv_header_icon);
        headerIconView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_zhishuzengqiang));
        ((TextView) headerView.findViewById(R.id.tv_header_content)).setText(ResourceUtil.getString(R.string.index_enhance_explain));
        ((TextView) headerView.findViewById(R.id.tv_header_title)).setText(ResourceUtil.getString(R.string.index_tab_index_enhance));
        headerView.setOnClickListener(headerClickListener);
        // The header is added before setAdapter, the order that ListView needed on older platform
        // versions.
        expandableListView.addHeaderView(headerView);
        refreshLayout.setOnRefreshListener(refreshListener);
        adapter = new IndexAdapter();
        expandableListView.setAdapter(adapter);
        // The default indicator is removed because getGroupView draws its own arrow drawable.
        expandableListView.setGroupIndicator(null);
        expandableListView.setDivider(null);
        expandableListView.setVerticalScrollBarEnabled(false);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                TrackEvent event = new TrackEvent(2810, 14);
                // If the title lookup fails, the error is only logged and the event is still
                // reported without the click property.
                try {
                    event.addProperty("click", titles.get(groupPosition).name);
                } catch (Exception e) {
                    LogManager.INSTANCE.error("添加埋点:" + e.toString());
                }
                EventFacade.report(event);
            }
        });
        // Group 0 is expanded on the first data change with titles after the flag is cleared. That happens
        // once at start and again after each pull-to-refresh. Later notifications leave the groups
        // as the user set them.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if(!expandedFlag[0] && !titles.isEmpty()){
                    expandableListView.expandGroup(0);
                    expandedFlag[0] = true;
                }
            }
        });
    }
    @Override
    public void refresh() {
        if (callBack != null) {
            callBack.onEnhanceRefresh();
        }
    }
    OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            if (callBack != null) {
                callBack.onEnhanceRefresh();
                // The flag is cleared only when a callback exists. So the titles or data change
                // that follows the reload re-expands group 0.
                expandedFlag[0] = false;
            }
        }
    };
    OnClickListener headerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callBack != null) {
                callBack.onEnhanceHeaderClick();
            }
        }
    };
    public static class GroupViewHolder {
        public TextView text;
        public View showMore;
        /**
         * The holder is stored as the view tag, but getGroupView finds text and show_more by id on
         * each bind.
         */
        public static GroupViewHolder create(View view) {
            GroupViewHolder holder = new GroupViewHolder();
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.showMore = view.findViewById(R.id.show_more);
            return holder;
        }
    }
    public static class ChildViewHolder {
        public TextView yield1;
        public TextView yield0;
        public TextView fdCode;
        public TextView fdName;
        public ImageView couponIcon;
        public static ChildViewHolder create(View view) {
            ChildViewHolder holder = new ChildViewHolder();
            holder.yield1 = (TextView) view.findViewById(R.id.tv_yield_1);
            holder.yield0 = (TextView) view.findViewById(R.id.tv_yield_0);
            holder.fdCode = (TextView) view.findViewById(R.id.tv_fd_code);
            holder.fdName = (TextView) view.findViewById(R.id.tv_fd_name);
            holder.couponIcon = (ImageView) view.findViewById(R.id.iv_coupon);
            // Every row built with this holder hides the evaluate column.
            view.findViewById(R.id.tv_evaluate).setVisibility(GONE);
            return holder;
        }
    }
    public class IndexAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return titles.size();
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns the fund count plus one for the column-header row. For example, 3 funds give
            // 4 children: the header at 0 and funds at 1 to 3. With no funds it returns 0, which
            // also hides the header.
            if (indexRspMap.size() == 0 || indexRspMap.get(titles.get(groupPosition).index_code) == null
                    || indexRspMap.get(titles.get(groupPosition).index_code).items == null || indexRspMap.get(titles.get(groupPosition).index_code).items.size() == 0) {
                return 0;
            }
            return indexRspMap.get(titles.get(groupPosition).index_code).items.size() + 1;
        }
        @Override
        public Object getGroup(int groupPosition) {
            return titles.get(groupPosition).name;
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String key = titles.get(groupPosition).index_code;
            return indexRspMap.get(key).items.get(childPosition);
        }
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            // Group views are recycled. A holder tag is created only when a view is first
            // inflated.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.stock_rank_header, viewGroup, false);
                view.setTag(GroupViewHolder.create(view));
            }
            final IndexEnhanceTitleRsp.ItemsBean item = titles.get(groupPosition);
            TextView headerView = (TextView) view.findViewById(R.id.text);
            // The arrow points down when the group is expanded and right when collapsed. mutate()
            // stops the tint from changing other drawables loaded from the same resource.
            Drawable arrow = isExpanded ? ContextCompat.getDrawable(headerView.getContext(), R.drawable.arrow_down_blue) : ContextCompat.getDrawable(headerView.getContext(), R.drawable.arrow_right_blue);
            if (arrow != null) {
                arrow.mutate().setTint(ContextCompat.getColor(headerView.getContext(), R.color.color333333));
            }
            headerView.setCompoundDrawablePadding((int) DisplayUtils.dipToPx(headerView.getContext(), 16.0F));
            headerView.setCompoundDrawablesWithIntrinsicBounds(arrow, null, null, null);
            headerView.setText(item.name);
            // The listener is set again on every bind, so a recycled view reports the group it now
            // shows.
            view.findViewById(R.id.show_more).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onEnhanceShowMore(item.name, item.fd_code_array, groupPosition);
                    }
                }
            });
            return view;
        }
        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            // position 0 is the column header, fund rows start at 1
            if (childPosition == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.expand_child_yield_header, viewGroup, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.index_eva_item, viewGroup, false);
                view = wrapItem(view);
                // The wrapper's divider is kept under its own id key, and the holder goes in the
                // plain tag.
                view.setTag(R.id.stock_rank_group_divider, view.findViewById(R.id.stock_rank_group_divider));
                view.setTag(ChildViewHolder.create(view));
            }
            String key = titles.get(groupPosition).index_code;
            // This matches the zero-children case in getChildrenCount.
            if (indexRspMap.get(key) == null || indexRspMap.get(key).items == null || indexRspMap.get(key).items.size() == 0) {
                return null;
            }
            ChildViewHolder holder = (ChildViewHolder) view.getTag();
            // The column-header row has no holder tag, so it returns here unchanged after the data
            // check.
            if (holder == null) {
                return view;
            }
            // Only positions of 1 or more reach this line, so the row maps to the item one before
            // it. For example, childPosition 3 reads items[2].
            IndexEnhanceRsp.ItemsBean data = indexRspMap.get(key).items.get(childPosition >= 1 ? childPosition - 1 : childPosition);
            holder.fdName.setText(data.fd_name);
            final String fdCode = data.fd_code;
            holder.fdCode.setText(data.fd_code);
            // Both yields are shown with two decimals, or "--" when empty. yield0 comes from
            // fund_nav_grl6m and yield1 from nav_grl6m. Double.valueOf throws
            // NumberFormatException on text that is not a number.
            holder.yield0.setText(TextFormatter.isEmpty(data.fund_nav_grl6m) ? "--" : TextFormatter.formatFixed(Double.valueOf(data.fund_nav_grl6m), 2));
            holder.yield1.setText((TextFormatter.isEmpty(data.nav_grl6m) ? "--" : TextFormatter.formatFixed(Double.valueOf(data.nav_grl6m), 2)));
            // With no coupon data loaded, the icon keeps the visibility set in the layout. Once
            // any coupons are known, it shows only for funds whose code is a key.
            if (couponMap != null && couponMap.size() > 0) {
                boolean showCoupon = couponMap.get(data.fd_code) == null ? false : true;
                holder.couponIcon.setVisibility((showCoupon ? VISIBLE : GONE));
            }
            // Only values above or below zero are recolored. A zero value keeps the layout's
            // default text color.
            if (!TextFormatter.isEmpty(data.fund_nav_grl6m)) {
                if (Double.valueOf(data.fund_nav_grl6m) > 0) {
                    holder.yield0.setTextColor(ResourceUtil.getColor(R.color.fund_up));
                } else if (Double.valueOf(data.fund_nav_grl6m) < 0) {
                    holder.yield0.setTextColor(ResourceUtil.getColor(R.color.fund_down));
                }
            }
            if (!TextFormatter.isEmpty(data.nav_grl6m)) {
                if (Double.valueOf(data.nav_grl6m) > 0) {
                    holder.yield1.setTextColor(ResourceUtil.getColor(R.color.fund_up));
                } else if (Double.valueOf(data.nav_grl6m) < 0) {
                    holder.yield1.setTextColor(ResourceUtil.getColor(R.color.fund_down));
                }
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callBack != null) {
                        callBack.onEnhanceItemClick(fdCode);
                    }
                }
            });
            // The divider shows only under the last child of a group, which leaves a gap before
            // the next group header.
            if (view.getTag(R.id.stock_rank_group_divider) != null) {
                ((View) view.getTag(R.id.stock_rank_group_divider)).setVisibility((isLastChild ? VISIBLE : GONE));
            }
            return view;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
    /**
     * Wraps a row in a vertical LinearLayout with AbsListView params, which list children need. A
     * 10dp divider with a 1-pixel theme-colored line at its top sits under the row and is hidden
     * until getChildView shows it on the last child.
     */
    private View wrapItem(View view) {
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.addView(view);
        LinearLayout divider = new LinearLayout(context);
        divider.setOrientation(LinearLayout.VERTICAL);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) DisplayUtils.dipToPxFloat(10.0F)));
        divider.setId(R.id.stock_rank_group_divider);
        View line = new View(context);
        // The height is 1 raw pixel, not dp, so the line keeps the same thickness in pixels on
        // every density.
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_toolbar_line_color, context.getTheme()));
        divider.addView(line);
        divider.setVisibility(GONE);
        wrapper.addView(divider);
        return wrapper;
    }
}
