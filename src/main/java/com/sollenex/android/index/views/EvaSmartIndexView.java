/*
 * Shows a pull-to-refresh expandable list with one group per strategy title and one child row per
 * fund, where each title's fund list arrives separately. setTitles replaces the groups, and update
 * stores each fund response under the title's fd_code_array. Both call notifyDataSetChanged, and
 * the observer registered in initViews then expands group 0 and scrolls to the top. Each non-empty
 * group shows a column-header row followed by its funds. Refresh, header, show-more and fund taps
 * are forwarded to the Callback when one is set.
 */
package com.sollenex.android.index.views;

import android.content.Context;
import android.database.DataSetObserver;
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

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.index.model.SmartIndexItemRsp;
import com.sollenex.android.index.model.SmartIndexTitleRsp;
import com.sollenex.android.index.protocols.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能指数策略分组列表
 */
public class EvaSmartIndexView extends RefreshableView<SmartIndexTitleRsp.ItemsBean> {
    Context context;

    PullToRefreshExpandableListView refreshView;
    ExpandableListView listView;

    IndexAdapter adapter;
    Callback callback;
    View headerView;


    /**
     * Group order follows this list, and each title's fd_code_array is the key used to find its
     * funds in itemsByCode.
     */
    ArrayList<SmartIndexTitleRsp.ItemsBean> titles = new ArrayList<>();
    //标签对应的项目的详细信息
    public Map<String, SmartIndexItemRsp> itemsByCode = new HashMap<>();

    /**
     * The callback is read when the event fires, not when the listener is created, so a callback
     * set later still gets events; with none set, events are dropped.
     */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (callback != null) {
                callback.onRefresh();
            }
        }
    };
    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onHeaderClick();
            }
        }
    };

    /**
     * Builds the whole view tree here, so refreshView, listView and adapter exist before
     * setTitles, update or refresh can be called.
     */
    public EvaSmartIndexView(final Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    public void setCallBack(Callback cb) {
        this.callback = cb;
    }

    @Override
    public void setTitles(List<SmartIndexTitleRsp.ItemsBean> titles) {
        // A null list leaves the old groups in place and does not end the refresh indicator.
        if (titles != null) {
            this.titles.clear();
            this.titles.addAll(titles);

            // This also fires the DataSetObserver from initViews, so group 0 is expanded and the
            // list scrolled to the top.
            adapter.notifyDataSetChanged();
            refreshView.onRefreshComplete();
        }
    }

    /**
     * obj must be a SmartIndexItemRsp or null; any other type throws ClassCastException. A later
     * call for the same code replaces the earlier response.
     */
    @Override
    public void update(String fd_code, Object obj) {

        SmartIndexItemRsp rsp = (SmartIndexItemRsp) obj;
        // A null response is still stored under the code; getChildrenCount treats it as zero
        // children.
        itemsByCode.put(fd_code, rsp);
        adapter.notifyDataSetChanged();

        // Selects the first group only when real data arrived and at least one group exists.
        if (rsp != null && titles.size() > 0) {
            listView.setSelectedGroup(0);
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without attaching, then added explicitly, so the layout params come from this
        // view as parent.
        View root = inflater.inflate(R.layout.eva_smart_index_view, this, false);
        addView(root);
        findViewById(R.id.ll_container).setFocusable(true);//获取焦点
        findViewById(R.id.ll_container).setFocusableInTouchMode(true);//获取焦点
        findViewById(R.id.ll_container).requestFocus();// 取得焦点

        refreshView = (PullToRefreshExpandableListView) findViewById(R.id.lv_smart_index);
        listView = refreshView.getRefreshableView();

        // The header is added before setAdapter below, the order ListView needs on older Android
        // versions.
        headerView = LayoutInflater.from(context).inflate(R.layout.smart_index_header_view, null, false);
        ImageView ivHeader = (ImageView) headerView.findViewById(R.id.iv_header_icon);
        ivHeader.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_congmingzhishu));
        ((TextView) headerView.findViewById(R.id.tv_header_content)).setText(ResourceUtil.getString(R.string.index_smart_explain));
        ((TextView) headerView.findViewById(R.id.tv_header_title)).setText(ResourceUtil.getString(R.string.index_tab_smart_index));
        listView.addHeaderView(headerView);
        headerView.setOnClickListener(headerClickListener);

        refreshView.setOnRefreshListener(refreshListener);

        adapter = new IndexAdapter();

        // The built-in indicator is removed because getGroupView draws its own arrow as a left
        // compound drawable.
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);

        // Group positions 0 to 3 get a fixed strategy label in the "click" property; any other
        // position is tracked without that property.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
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
                EventTracker.getInstance().track(event);
            }
        });

        // Runs on every notifyDataSetChanged, so each fund response from update re-expands group 0
        // and scrolls back to the top.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                listView.expandGroup(0);
                listView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    public void refresh() {
        refreshView.setRefreshing();
    }

    public class IndexAdapter extends BaseExpandableListAdapter {


        @Override
        public int getGroupCount() {
            return titles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Short-circuits before any title lookup while no fund response has arrived yet.
            if (itemsByCode.size() == 0) {
                return 0;
            }
            SmartIndexItemRsp itemRsp = itemsByCode.get(titles.get(groupPosition).fd_code_array);
            // Example: 3 funds give 4 children (header row plus 3 funds); a missing or empty list
            // gives 0, so that group shows no header row either.
            return itemRsp == null || itemRsp.items == null || itemRsp.items.size() == 0 ? 0 : itemRsp.items.size() + 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the title's name string, not the title bean.
            return titles.get(groupPosition).name;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Child 0 is the header row and maps to null; child n maps to fund n - 1. This assumes
            // a response exists for the group, which holds whenever getChildrenCount returned more
            // than zero.
            SmartIndexTitleRsp.ItemsBean item = titles.get(groupPosition);
            SmartIndexItemRsp itemRsp = itemsByCode.get(item.fd_code_array);
            // 第0项为表头，没有对应的基金数据
            return childPosition == 0 ? null : itemRsp.items.get(childPosition - 1);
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
            // Recycled group views are reused; the views are looked up again below on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.stock_rank_header, parent, false);
                GroupHolder holder = GroupHolder.bind(convertView);
                convertView.setTag(holder);
            }

            final SmartIndexTitleRsp.ItemsBean item = titles.get(groupPosition);

            // The arrow shows the expanded state: down when open, right when closed.
            int id = isExpanded ? R.drawable.arrow_down_blue : R.drawable.arrow_right_blue;
            TextView view = (TextView) convertView.findViewById(R.id.text);
            view.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
            view.setText(item.name);

            // The listener is reset on every bind so a recycled view reports its current title and
            // position.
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

        /**
         * 此方法在组内每一项显示的时候都会被调用
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A new view is inflated for every child and convertView is ignored, so header and
            // fund rows never reuse each other's layout.
            View view;

            //第0项为表头
            if (childPosition == 0) {
                // The header row hides the second text line of both columns and labels them one
                // month and half a year.
                view = LayoutInflater.from(context).inflate(R.layout.expand_child_yield_header, parent, false);
                view.findViewById(R.id.tv_yield_0_line2).setVisibility(View.GONE);
                view.findViewById(R.id.tv_yield_1_line2).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.tv_yield_0_line1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                ((TextView) view.findViewById(R.id.tv_yield_1_line1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                ((TextView) view.findViewById(R.id.tv_yield_0_line1)).setText("近一月");
                ((TextView) view.findViewById(R.id.tv_yield_1_line1)).setText("近半年");
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.index_eva_item, parent, false);
                // The fund row is wrapped so it can carry a divider below it.
                view = wrapWithDivider(view);

                // The divider container is stored under its own id as a keyed tag, because the
                // plain tag is used for the holder.
                view.setTag(R.id.stock_rank_group_divider, view.findViewById(R.id.stock_rank_group_divider));
                FundItemHolder holder = FundItemHolder.bind(view);
                view.setTag(holder);
            }

            String code = titles.get(groupPosition).fd_code_array;
            // Returns null when this group has no fund data; getChildrenCount reports zero
            // children in that case.
            if (itemsByCode.get(code) == null || itemsByCode.get(code).items == null || itemsByCode.get(code).items.size() == 0) {
                return null;
            }
            // Header rows carry no holder tag, so they skip binding and are returned as built
            // above.
            FundItemHolder holder = (FundItemHolder) view.getTag();
            if (holder != null) {
                //第0项为表头，数据下标减一
                int pos = childPosition >= 1 ? childPosition - 1 : childPosition;
                final SmartIndexItemRsp.ItemsBean t = itemsByCode.get(code).items.get(pos);
                holder.fdName.setText(t.fd_name);
                holder.fdCode.setText(t.fd_code);
                // An empty value shows "--"; otherwise the string is parsed to a double and passed
                // to formatNumber with 2.
                holder.yield0Text.setText(NumberFormatUtil.isEmpty(t.fund_derived.nav_grl1m) ? "--" : NumberFormatUtil.formatNumber(Double.valueOf(t.fund_derived.nav_grl1m), 2));
                holder.yield1Text.setText(NumberFormatUtil.isEmpty(t.fund_derived.nav_grl6m) ? "--" : NumberFormatUtil.formatNumber(Double.valueOf(t.fund_derived.nav_grl6m), 2));
                // Positive returns use the up color and negative returns the down color. Zero
                // keeps the layout's default color, because each row is freshly inflated.
                if (!NumberFormatUtil.isEmpty(t.fund_derived.nav_grl1m)) {
                    if (Double.valueOf(t.fund_derived.nav_grl1m) > 0) {
                        holder.yield0Text.setTextColor(ResourceUtil.getColor(R.color.fund_up));
                    } else if (Double.valueOf(t.fund_derived.nav_grl1m) < 0) {
                        holder.yield0Text.setTextColor(ResourceUtil.getColor(R.color.fund_down));
                    }
                }
                if (!NumberFormatUtil.isEmpty(t.fund_derived.nav_grl6m)) {
                    if (Double.valueOf(t.fund_derived.nav_grl6m) > 0) {
                        holder.yield1Text.setTextColor(ResourceUtil.getColor(R.color.fund_up));
                    } else if (Double.valueOf(t.fund_derived.nav_grl6m) < 0) {
                        holder.yield1Text.setTextColor(ResourceUtil.getColor(R.color.fund_down));
                    }
                }
                // The fund code is captured in a final local so the click listener reports this
                // row's fund.
                final String finalCode = t.fd_code;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemClick(finalCode);
                        }
                    }
                });

                // Only the last child of a group shows its divider, so a 10dp gap with a line
                // separates one group's funds from the next group.
                if (view.getTag(R.id.stock_rank_group_divider) != null) {
                    Log.d("test", "getChildView:divider添加成功 ");
                    ((View)view.getTag(R.id.stock_rank_group_divider)).setVisibility(isLastChild ? View.VISIBLE : View.GONE);
                }
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Builds a vertical wrapper holding the row and, below it, a 10dp-tall container with a 1px
     * line in the toolbar line color. The divider starts hidden. AbsListView.LayoutParams are used
     * because the wrapper is returned directly to the list.
     */
    private View wrapWithDivider(View view) {
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);

        container.addView(view);

        LinearLayout dividerContainer = new LinearLayout(context);
        dividerContainer.setOrientation(LinearLayout.VERTICAL);
        dividerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(10)));
        dividerContainer.setId(R.id.stock_rank_group_divider);

        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(ResourceUtil.getAttrColor(R.attr.attr_toolbar_line_color, context.getTheme()));

        dividerContainer.addView(divider);
        dividerContainer.setVisibility(View.GONE);

        container.addView(dividerContainer);

        return container;
    }

    /**
     * bind also hides tv_evaluate, so every fund row here omits that field.
     */
    public static class FundItemHolder {
        public TextView fdName;
        public TextView fdCode;
        public TextView yield0Text;
        public TextView yield1Text;

        public static FundItemHolder bind(View view) {
            FundItemHolder holder = new FundItemHolder();
            holder.yield1Text = (TextView) view.findViewById(R.id.tv_yield_1);
            holder.yield0Text = (TextView) view.findViewById(R.id.tv_yield_0);
            holder.fdCode = (TextView) view.findViewById(R.id.tv_fd_code);
            holder.fdName = (TextView) view.findViewById(R.id.tv_fd_name);
            view.findViewById(R.id.tv_evaluate).setVisibility(View.GONE);
            return holder;
        }
    }

    public static class GroupHolder {
        public TextView text;
        public View showMoreView;

        public static GroupHolder bind(View itemView) {
            GroupHolder holder = new GroupHolder();
            holder.text = (TextView) itemView.findViewById(R.id.text);
            holder.showMoreView = itemView.findViewById(R.id.show_more);
            return holder;
        }
    }

    /**
     * Every method is called from a view listener in this class. onShowMore receives the tapped
     * group's name, fd_code_array and position.
     */
    public interface Callback {
        void onShowMore(String name, String fd_code_array, int groupPosition);

        void onItemClick(String fd_code);

        void onRefresh();

        void onHeaderClick();
    }
}
