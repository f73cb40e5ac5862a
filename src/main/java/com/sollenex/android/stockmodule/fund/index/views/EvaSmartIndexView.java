/*
 * Shows a pull-to-refresh, expandable list of smart-index strategy groups under a fixed header,
 * where each group lists funds with one-month and six-month returns and a coupon marker. The host
 * supplies data in three independent calls: setTitles for the groups, updateExtra for each group's
 * funds keyed by the group's fd_code_array, and setCouponData for the coupon codes. Each call
 * stores its data in a field that IndexAdapter reads and then notifies the adapter. A data-set
 * observer expands the first group once per refresh cycle. User actions (pull, header tap,
 * show-more, fund tap) are forwarded to the registered Callback.
 */
package com.sollenex.android.stockmodule.fund.index.views;

import com.sollenex.android.stockmodule.R;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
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
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.fund.index.model.SmartIndexItemRsp;
import com.sollenex.android.stockmodule.fund.index.model.SmartIndexTitleRsp;
import com.sollenex.android.stockmodule.fund.index.protocols.RefreshableView;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaSmartIndexView extends RefreshableView<SmartIndexTitleRsp.ItemsBean> {

    SmartRefreshLayout smartRefreshLayout;
    ExpandableListView listView;
    ArrayList<SmartIndexTitleRsp.ItemsBean> titles = new ArrayList<>();
    public Map<String,SmartIndexItemRsp> itemDataMap = new HashMap<>();
    Map<String,Object> couponMap = new HashMap<>();
    IndexAdapter adapter;
    Callback callback;
    Context context;
    View headerView;
    /**
     * One-element flag shared by the pull-to-refresh listener and the data-set observer: it is
     * true once group 0 has been auto-expanded, and a pull-to-refresh resets it so the next data
     * change expands group 0 again.
     */
    final boolean[] expandedFlags = new boolean[]{false};

    OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshlayout) {
            if (callback != null) {
                callback.onSmartIndexRefresh();
                // The flag is reset only when a callback exists to reload data; refresh() below
                // does not reset it.
                expandedFlags[0] = false;
            }
        }
    };

    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback !=null){
                callback.onHeaderClick();
            }
        }
    };

    public EvaSmartIndexView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setCallBack(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setTitles(List<SmartIndexTitleRsp.ItemsBean> datas) {
        if (datas == null) {
            return;
        }
        titles.clear();
        titles.addAll(datas);
        adapter.notifyDataSetChanged();
        smartRefreshLayout.finishRefresh();
    }


    @Override
    public void setCouponData(JsonElement jsonElement) {
        JsonObject rootObject = jsonElement.getAsJsonObject();
        JsonObject dataObject = rootObject.get("data").getAsJsonObject();
        if (!dataObject.has("coupons")) {
            return;
        }
        JsonObject coupons = dataObject.get("coupons").getAsJsonObject();
        // Parses into a plain HashMap, so the values are Gson's generic types; only key presence
        // is used.
        Map map = new Gson().fromJson(coupons, new HashMap<String, Object>().getClass());
        couponMap.clear();
        couponMap.putAll(map);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateExtra(String type, Object data) {
        SmartIndexItemRsp extraGainRsp = (SmartIndexItemRsp) data;
        itemDataMap.put(type,extraGainRsp);
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        addView(LayoutInflater.from(context).inflate(R.layout.eva_smart_index_view, this, false));
        // Putting focus on the outer container at creation stops the list from taking initial
        // focus.
        findViewById(R.id.ll_container).setFocusable(true);
        findViewById(R.id.ll_container).setFocusableInTouchMode(true);
        findViewById(R.id.ll_container).requestFocus();
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.rv_smart_index);
        listView = (ExpandableListView) findViewById(R.id.lv_smart_index_content);
        // The header is added as a list header view, so it scrolls with the groups and is not one
        // of the adapter's groups.
        headerView = LayoutInflater.from(context).inflate(R.layout.smart_index_header_view, null, false);
        ((ImageView) headerView.findViewById(R.id.iv_header_icon)).
                setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_congmingzhishu));
        ((TextView) headerView.findViewById(R.id.tv_header_content)).setText(ResourceUtil.getString(R.string.index_smart_explain));
        ((TextView) headerView.findViewById(R.id.tv_header_title)).setText(ResourceUtil.getString(R.string.index_tab_smart_index));
        listView.addHeaderView(headerView);
        headerView.setOnClickListener(headerClickListener);
        smartRefreshLayout.setOnRefreshListener(refreshListener);
        adapter = new IndexAdapter();
        // Clearing the built-in group indicator leaves the arrow that getGroupView draws as the
        // only expand marker.
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                // Each expansion reports a tracking event; groups 0 to 3 get a fixed label per
                // position, and higher positions are reported without a click property.
                TrackEvent event = new TrackEvent(2810, 10);
                if (groupPosition == 0) {
                    event.addProperty("click", "红利策略");
                } else if (groupPosition == 1) {
                    event.addProperty("click", "基本面策略");
                } else if (groupPosition == 2) {
                    event.addProperty("click", "低波动策略");
                } else if (groupPosition == 3) {
                    event.addProperty("click", "价值策略");
                }
                EventFacade.report(event);
            }
        });

        // This observer runs on every notifyDataSetChanged from setTitles, setCouponData and
        // updateExtra, but group 0 is expanded only once per flag cycle, once titles exist. expandGroup also fires
        // the OnGroupExpandListener, so the auto-expand reports a tracking event for group 0 as
        // well.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (expandedFlags[0] == false && !titles.isEmpty()) {
                    listView.expandGroup(0);
                    expandedFlags[0] = true;
                }
            }

        });


    }

    @Override
    public void refresh() {
        if (callback != null) {
            callback.onSmartIndexRefresh();
        }
    }


    // Wraps a child row in a vertical container; the divider container is built but not attached to it.
    private View wrapWithDivider(View originChildView) {
        int height = (int) DisplayUtils.dipToPxFloat(10);

        LinearLayout wrapContainer = new LinearLayout(context);
        wrapContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        wrapContainer.setOrientation(LinearLayout.VERTICAL);

        wrapContainer.addView(originChildView);

        LinearLayout dividerContainer = new LinearLayout(context);
        dividerContainer.setOrientation(LinearLayout.VERTICAL);
        dividerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height));
        dividerContainer.setId(R.id.stock_rank_group_divider);
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_toolbar_line_color, context.getTheme()));
        dividerContainer.addView(divider);
        dividerContainer.setVisibility(View.GONE);
        return wrapContainer;
    }

    public class IndexAdapter extends BaseExpandableListAdapter {

        /**
         * Group and child rows read the enclosing view's titles, itemDataMap and couponMap
         * directly, so those collections must change before notifyDataSetChanged is called.
         */
        @Override
        public int getGroupCount() {
            return titles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group reports zero children until its item data arrives. Otherwise the count
            // is the items plus one column-header row: 3 items give 4 children, with the header at
            // 0 and the items at 1 to 3.
            SmartIndexItemRsp rsp = itemDataMap.get(titles.get(groupPosition).fd_code_array);
            if (itemDataMap.size() == 0 || rsp == null) {
                return 0;
            }
            return rsp.items.size() + 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return titles.get(groupPosition).name;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String code = titles.get(groupPosition).fd_code_array;
            // 第0项为表头，没有对应的基金数据
            return childPosition == 0 ? null : itemDataMap.get(code).items.get(childPosition - 1);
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
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.stock_rank_header, parent, false);
                convertView.setTag(HeaderHolder.bind(convertView));
            }
            // The holder stored as the tag is not read back; views are looked up by id on every
            // bind.
            final SmartIndexTitleRsp.ItemsBean item = titles.get(groupPosition);
            TextView titleText = (TextView) convertView.findViewById(R.id.text);
            Drawable indicatorDrawable = isExpanded ? ContextCompat.getDrawable(titleText.getContext(), R.drawable.arrow_down_blue) :
                    ContextCompat.getDrawable(titleText.getContext(), R.drawable.arrow_right_blue);
            if (indicatorDrawable != null) {
                // mutate() gives this drawable its own state, so the tint does not change other
                // uses of the same arrow resource.
                indicatorDrawable.mutate().setTint(ContextCompat.getColor(titleText.getContext(), R.color.color333333));
            }

            titleText.setCompoundDrawablePadding((int) DisplayUtils.dipToPx(titleText.getContext(), 16));
            titleText.setCompoundDrawablesWithIntrinsicBounds(indicatorDrawable, null, null, null);
            titleText.setText(item.name);

            // The listener is set again on every bind, so a recycled row always reports the group
            // it currently shows.
            convertView.findViewById(R.id.show_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onShowMore(item.name, item.fd_code_array, groupPosition);
                    }
                }
            });

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The header row gets two single-line column labels, one per return period, matching
            // yieldView0 and yieldView1 in the fund rows.
            if (childPosition == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.expand_child_yield_header, parent,
                        false);
                convertView.findViewById(R.id.tv_yield_0_line2).setVisibility(View.GONE);
                convertView.findViewById(R.id.tv_yield_1_line2).setVisibility(View.GONE);
                ((TextView) convertView.findViewById(R.id.tv_yield_0_line1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                ((TextView) convertView.findViewById(R.id.tv_yield_1_line1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                ((TextView) convertView.findViewById(R.id.tv_yield_0_line1)).setText("近一月");
                ((TextView) convertView.findViewById(R.id.tv_yield_1_line1)).setText("近半年");
            } else {
                convertView = LayoutInflater.from(context).
                        inflate(R.layout.index_eva_item, parent, false);
                // The fund row is wrapped in a vertical container; the tags are then set on the
                // wrapper, which is what the list receives.
                convertView = wrapWithDivider(convertView);
                convertView.setTag(R.id.stock_rank_group_divider, convertView.findViewById(R.id.stock_rank_group_divider));
                convertView.setTag(YieldHolder.bind(convertView));
            }

            String code = titles.get(groupPosition).fd_code_array;
            if (itemDataMap.get(code) == null || itemDataMap.get(code).items == null || itemDataMap.get(code).items.size() == 0) {
                // A group with no fund data returns the row unfilled; getChildrenCount already
                // reports zero children in that case.
                return convertView;
            }
            YieldHolder holder = (YieldHolder) convertView.getTag();
            // The header row has no YieldHolder tag, so child 0 always returns here.
            if (holder == null) {
                return convertView;
            }

            // child 0 is the column header, so item rows are shifted by one
            if (childPosition >= 1) {
                // Maps the list position to the item index: child 3 reads items.get(2), and child
                // 1 reads the first item.
                childPosition--;
            }
            final SmartIndexItemRsp.ItemsBean item = itemDataMap.get(code).items.get(childPosition);
            holder.nameView.setText(item.fd_name);
            holder.codeView.setText(item.fd_code);
            // Returns arrive as strings: an empty value shows "--", otherwise it is parsed and
            // formatted as a signed percentage with two decimals.
            holder.yieldView0.setText(TextFormatter.isEmpty(item.fund_derived.nav_grl1m) ? "--" : TextFormatter.formatSignedPercentNullable(
                    Double.valueOf(item.fund_derived.nav_grl1m), 2));
            holder.yieldView1.setText(TextFormatter.isEmpty(item.fund_derived.nav_grl6m) ? "--" : TextFormatter.formatSignedPercentNullable(
                    Double.valueOf(item.fund_derived.nav_grl6m), 2));

            // With an empty coupon map the icon keeps its layout visibility; otherwise it shows
            // only for fund codes present as keys.
            if (couponMap != null && couponMap.size() > 0) {
                boolean hasCoupon = couponMap.get(item.fd_code) == null ? false : true;
                holder.couponIcon.setVisibility(hasCoupon ? View.VISIBLE : View.GONE);
            }

            // Positive returns get the up color and negative ones the down color; zero or empty
            // values keep the layout's text color.
            if (!TextFormatter.isEmpty(item.fund_derived.nav_grl1m)) {
                if (Double.valueOf(item.fund_derived.nav_grl1m) > 0) {
                    holder.yieldView0.setTextColor(ResourceUtil.getColor(R.color.fund_up));
                } else if (Double.valueOf(item.fund_derived.nav_grl1m) < 0) {
                    holder.yieldView0.setTextColor(ResourceUtil.getColor(R.color.fund_down));
                }
            }

            if (!TextFormatter.isEmpty(item.fund_derived.nav_grl6m)) {
                if (Double.valueOf(item.fund_derived.nav_grl6m) > 0) {
                    holder.yieldView1.setTextColor(ResourceUtil.getColor(R.color.fund_up));
                } else if (Double.valueOf(item.fund_derived.nav_grl6m) < 0) {
                    holder.yieldView1.setTextColor(ResourceUtil.getColor(R.color.fund_down));
                }
            }
            final String fundCode = item.fd_code;
            // Tapping a fund row passes its fd_code to the callback; the header row gets no click
            // listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemClick(fundCode);
                    }
                }
            });

            // When a divider view is stored under this tag, it is shown only on the last child of
            // the group.
            if (convertView.getTag(R.id.stock_rank_group_divider) != null) {
                Log.d("test", "getChildView:divider添加成功 ");
                ((View) convertView.getTag(R.id.stock_rank_group_divider)).
                        setVisibility(isLastChild ? VISIBLE : GONE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child, including the header row, reports itself as selectable.
            return true;
        }
    }

    /**
     * onSmartIndexRefresh serves both pull-to-refresh and refresh(). onShowMore receives the group name,
     * its fd_code_array and the group position.
     */
    public interface Callback {
        void onItemClick(String code);

        void onShowMore(String groupName, String type, int position);

        void onSmartIndexRefresh();

        void onHeaderClick();
    }

    public static class YieldHolder {
        public TextView nameView;
        public TextView codeView;
        public TextView yieldView0;
        public TextView yieldView1;
        public ImageView couponIcon;

        /**
         * Besides caching the four text views and the coupon icon, binding hides the evaluation
         * label, which this list never fills.
         */
        public static YieldHolder bind(View convertView) {
            YieldHolder holder = new YieldHolder();
            holder.yieldView1 = (TextView) convertView.findViewById(R.id.tv_yield_1);
            holder.yieldView0 = (TextView) convertView.findViewById(R.id.tv_yield_0);
            holder.codeView = (TextView) convertView.findViewById(R.id.tv_fd_code);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_fd_name);
            holder.couponIcon = (ImageView) convertView.findViewById(R.id.iv_coupon);
            convertView.findViewById(R.id.tv_evaluate).setVisibility(GONE);
            return holder;
        }
    }

    public static class HeaderHolder {
        public TextView titleView;
        public View showMoreView;

        /**
         * Caches the title text and the show-more button of a group row.
         */
        public static HeaderHolder bind(View convertView) {
            HeaderHolder holder = new HeaderHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.text);
            holder.showMoreView = convertView.findViewById(R.id.show_more);
            return holder;
        }
    }
}
