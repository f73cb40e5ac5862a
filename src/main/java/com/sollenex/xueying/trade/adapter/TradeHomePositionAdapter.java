/*
 * Feeds a grouped list of trading positions to a ListView. Each group is a header row, and an
 * expanded group is followed by its positions, in its sort list's order, and then a spacer row.
 * setPositionGroups stores the groups, keeps the previous prices for up/down backgrounds, and
 * creates state for each new group: an expanded flag loaded from trade storage plus a fresh sort
 * list. It then calls notifyDataSetChanged, overridden to rebuild the flat items from
 * positionGroups and groupStates before redrawing. Rows with a horizontal scroll view get their
 * offset restored from scrollPositions, and touching a row stores its group key or position id as
 * the scroll tag.
 */
package com.sollenex.xueying.trade.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.widget.PinnedSectionListView;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.sort.SortableList;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;
import com.sollenex.xueying.trade.model.ListEntry;
import com.sollenex.xueying.trade.model.PositionGroup;
import com.sollenex.xueying.trade.model.TradePosition;
import com.sollenex.xueying.trade.view.scroll.ScrollTagHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TradeHomePositionAdapter extends BaseGroupAdapter<Object> implements PinnedSectionListView.PinnedSectionCallback, ScrollTagHolder {

    private PrivilegeConfig marketConfig;
    /**
     * Drawable resource ids, not colors, chosen by updateColorTheme and returned by
     * priceTrendColor as a row background after a price move.
     */
    private int upColor;
    private int downColor;

    /**
     * Expanded flag and sort list per group key. Entries are created once and kept across updates,
     * so expansion and sort order outlive refreshes.
     */
    private HashMap<String, GroupState> groupStates;
    private ArrayList<PositionGroup> positionGroups;
    private final Context context;
    private boolean collapsed;

    /**
     * Positions keyed by position key for the latest update; previousPositions holds the update
     * before it, and priceTrendColor compares the two.
     */
    private HashMap<String, TradePosition> positions;
    private HashMap<String, TradePosition> previousPositions;
    /**
     * Horizontal offsets keyed by a scroll view's String tag, filled by saveScrollPosition. A tag
     * with no entry is scrolled back to 0.
     */
    private HashMap<String, Integer> scrollPositions = new HashMap<>();
    /**
     * All positions from groups that have a sort list, in group order, cleared and refilled on
     * each setPositionGroups; getAllPositions hands out this same list.
     */
    private ArrayList<TradePosition> allPositions = new ArrayList<>();
    /**
     * Key of the last touched row, set by the touch listener and read or cleared through the
     * ScrollTagHolder methods.
     */
    private String scrollTag;

    public TradeHomePositionAdapter(Context context) {
        super(context, R.layout.xy_trade_position_list_item);
        this.context = context;
        updateColorTheme();
        groupStates = new HashMap<>();
    }

    /**
     * Picks background drawables for price moves. With red-up off, up is green and down is red;
     * with it on, the pair is swapped. The night theme switches to the night variant of the same
     * pair. The ids are cached in fields, so call this again and redraw after the theme or the
     * setting changes.
     */
    public void updateColorTheme() {

        marketConfig = PrivilegeConfig.getInstance();
        if (!marketConfig.isRedUp()) {
            upColor = R.drawable.bg_portfolio_cell_green;
            downColor = R.drawable.bg_portfolio_cell_red;
            if (ThemeManager.getInstance().getThemeType() == SNBThemeType.NIGHT) {
                upColor = R.drawable.bg_portfolio_cell_green_night;
                downColor = R.drawable.bg_portfolio_cell_red_night;
            }
        } else {
            upColor = R.drawable.bg_portfolio_cell_red;
            downColor = R.drawable.bg_portfolio_cell_green;
            if (ThemeManager.getInstance().getThemeType() == SNBThemeType.NIGHT) {
                upColor = R.drawable.bg_portfolio_cell_red_night;
                downColor = R.drawable.bg_portfolio_cell_green_night;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = null;

        // View types: 1 is a group header entry, 0 a spacer entry, 2 anything else (a
        // TradePosition).
        if (getItemViewType(position) == 1) {
            view = createGroupView(position, convertView, parent, (ListEntry) getItem(position));

        } else if (getItemViewType(position) == 0) {
            view = SpacerFactory.createSpacer(context, convertView);

        } else {
            view = createPositionView(position, convertView, parent);
        }

        if (view == null) {
            return view;
        }
        // 处理滚动条位置
        restoreScrollState(view, position);

        return view;
    }

    /**
     * Restores the offset only when the row has a scroll_view with a String tag, and calls
     * scrollTo only when the offset differs. A row with no saved offset is reset to 0 so a
     * recycled view does not keep another row's offset.
     */
    private void restoreScrollState(View view, final int position) {
        View scrollView = view.findViewById(R.id.scroll_view);
        if (scrollView != null
                && scrollView.getTag() instanceof String) {
            if (scrollPositions.get(scrollView.getTag()) != null) {
                if (scrollView.getScrollX() != scrollPositions.get(scrollView.getTag())) {
                    scrollView.scrollTo(scrollPositions.get(scrollView.getTag()), 0);
                }
            } else {
                if (scrollView.getScrollX() != 0) {
                    scrollView.scrollTo(0, 0);
                }
            }
        }

        // 记录被触摸的滚动条Tag
        if (view.findViewById(R.id.scroll_view_container) != null) {
            view.findViewById(R.id.scroll_view_container).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionevent) {
                    // The item is looked up again at touch time by the position captured at bind.
                    // Returning false lets the touch carry on to the scroll view.
                    if (getItem(position) instanceof ListEntry
                            && ((ListEntry) getItem(position)).getItem() instanceof PositionGroup) {
                        scrollTag = ((PositionGroup) ((ListEntry) getItem(position)).getItem()).getKey();
                    } else if (getItem(position) instanceof TradePosition) {
                        scrollTag = ((TradePosition) getItem(position)).getPositionId();
                    }
                    return false;
                }
            });
        }
    }

    private View createGroupView(int position, View convertView, ViewGroup parent, final ListEntry listEntry) {
        GroupViewHolder holder = GroupViewHolder.create(context, marketConfig, convertView, parent, R.layout.xy_trade_home_group_item);
        final PositionGroup positionGroup = (PositionGroup) listEntry.getItem();
        // The group's state can be null here, since state is only created for groups that had a
        // position list, and bind gets it as is.
        holder.bind(this, positionGroup, groupStates.get(positionGroup.getKey()), collapsed);

        return holder.rootView;
    }

    private View createPositionView(int position, View convertView, ViewGroup parent) {
        PositionViewHolder holder = PositionViewHolder.create(context, marketConfig, convertView, parent, R.layout.xy_trade_position_list_item);

        TradePosition position1 = (TradePosition) getItem(position);
        holder.bind(position1, isLastInSection(position), priceTrendColor(position1));
        return holder.rootView;
    }

    /**
     * A position is last in its section when it is the last row overall or the next row is a
     * spacer, which follows every expanded group's positions.
     */
    private boolean isLastInSection(int position) {
        boolean first = position == getCount() - 1;
        boolean second = (position < getCount() - 1) && getItemViewType(position + 1) == 0;
        return first || second;
    }

    /**
     * Returns 0 when the price is unchanged or the position is missing from either map, as on the
     * first update while previousPositions is null. Example: previous 10.0 and current 10.5 give
     * upColor; 10.0 and 9.8 give downColor. Prices are compared exactly as doubles.
     */
    private int priceTrendColor(TradePosition position) {
        int flag = 0;
        if (previousPositions != null && previousPositions.get(position.getKey()) != null
                && positions != null && positions.get(position.getKey()) != null) {
            double prevPrice = previousPositions.get(position.getKey()).getPrice();
            double currentPrice = positions.get(position.getKey()).getPrice();
            if (currentPrice == prevPrice) {
                flag = 0;
            } else {
                flag = currentPrice > prevPrice ? upColor : downColor;
            }
        }
        return flag;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof ListEntry) {
            if (((ListEntry) getItem(position)).getType() != 0) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }

    public void saveScrollPosition(String key, int position) {
        scrollPositions.put(key, position);
    }

    /**
     * Null is ignored and the current groups stay. updatePositionMaps must run before
     * notifyDataSetChanged so group states exist and sort lists hold the new positions when
     * rebuildItems reads them.
     */
    public void setPositionGroups(ArrayList<PositionGroup> positionGroups) {
        if (positionGroups == null) {
            return;
        }

        this.positionGroups = positionGroups;

        updatePositionMaps(positionGroups);

        notifyDataSetChanged();
    }

    /**
     * For each non-null group this adds a header entry of type 3. If that group is expanded and
     * has a sort list, its sorted positions and a spacer entry of type 0 follow. Example: A
     * (expanded, 2 positions) and B (collapsed) give [header A, pos, pos, spacer, header B]. Null
     * groups leave items unchanged; an empty list clears them.
     */
    private void rebuildItems() {
        if (positionGroups == null) {
            return;
        }

        ArrayList<Object> items = new ArrayList<>();

        if (positionGroups.size() == 0) {
            this.items = items;
            return;
        }

        for (int i = 0; i < positionGroups.size(); i++) {
            if (positionGroups.get(i) == null) {
                continue;
            }
            items.add(new ListEntry(3, positionGroups.get(i)));

            GroupState state = groupStates.get(positionGroups.get(i).getKey());
            if (state == null) {
                continue;
            }
            // Pending expansion changes are written during the rebuild, so storage is only updated
            // when the list is refreshed.
            persistGroupState(positionGroups.get(i).getKey(), state);

            if (state.isExpanded() && state.getSortConfig() != null) {
                items.addAll(state.getSortConfig().getSortedItems());
                items.add(new ListEntry(0));
            }
        }

        this.items = items;
    }

    /**
     * Writes only when the dirty flag is set and clears it, so each change is stored once.
     */
    private void persistGroupState(String groupKey, GroupState groupState) {
        if (groupState.isDirty()) {
            groupState.setDirty(false);
            XYTradeStorageHelp.getTradeStorage().putBoolean(buildStateKey(groupKey), groupState.isExpanded());
        }
    }

    /**
     * A group with nothing saved starts collapsed.
     */
    private boolean loadGroupState(String groupKey) {
        return XYTradeStorageHelp.getTradeStorage().getBoolean(buildStateKey(groupKey), false);
    }

    /**
     * One storage key per group; group key "abc" gives "key_trade_home_group_state_abc".
     */
    private String buildStateKey(String groupKey) {
        return String.format("%s_%s", "key_trade_home_group_state", groupKey);
    }

    /**
     * State is created only once per key, so later updates keep the expanded flag and the current
     * sort choice.
     */
    private void ensureGroupState(String groupKey) {
        if (groupStates.get(groupKey) == null) {
            GroupState state = new GroupState();
            state.setExpanded(loadGroupState(groupKey));
            state.setSortConfig(createSortConfig());
            groupStates.put(groupKey, state);
        }
    }

    /**
     * The current map becomes the previous one before being replaced, so prices can be compared
     * from the second update on. Groups with a null position list get no state and add no
     * positions.
     */
    private void updatePositionMaps(ArrayList<PositionGroup> positionGroups) {
        allPositions.clear();
        if (positions != null) {
            previousPositions = positions;
        }
        positions = new HashMap<>();
        for (int i = 0; i < positionGroups.size(); i++) {
            PositionGroup group = positionGroups.get(i);
            if (group != null
                    && group.getPositions() != null) {
                ensureGroupState(group.getKey());
                attachGroupPositions(group);
                indexGroupPositions(group);
            }
        }
    }

    /**
     * Stamps each position with its group key. When the group has a sort list, its positions are
     * also added to allPositions and handed to the sort list, which rebuildItems later asks for
     * the sorted order.
     */
    private void attachGroupPositions(PositionGroup group) {
        GroupState groupState = groupStates.get(group.getKey());
        // 添加groupKey进行分组
        for (TradePosition position: group.getPositions()) {
            position.setGroupKey(group.getKey());
        }
        if(groupState != null && groupState.getSortConfig() != null) {
            allPositions.addAll(group.getPositions());
            groupState.getSortConfig().setItems(group.getPositions());
        }
    }

    /**
     * If two groups hold the same position key, the later group's position wins.
     */
    private void indexGroupPositions(PositionGroup group) {
        if(positions == null) {
            return;
        }
        for (TradePosition position: group.getPositions()) {
            positions.put(position.getKey(), position);
        }
    }

    /**
     * The cycle map lists state sequences per key (key 1: 1, 4; key 2: 1, 2, 3). The index map
     * gives each state an icon: 1 default, 2 and 4 down, 3 up.
     */
    private SortableList<TradePosition> createSortConfig() {
        SortableList<TradePosition> positionSortConfig = new SortableList<>();

        SparseArray<ArrayList<Integer>> sortOrders = new SparseArray<>();
        sortOrders.put(1,
                new ArrayList<>(Arrays.asList(1, 4)));
        sortOrders.put(2,
                new ArrayList<>(Arrays.asList(1, 2, 3)));
        positionSortConfig.setCycleMap(sortOrders);

        SparseArray<Integer> icons = new SparseArray<>();
        icons.put(1,
                ResourceUtil.resolveResId(R.attr.attr_icon_sort_default, context.getTheme()));
        icons.put(4,
                ResourceUtil.resolveResId(R.attr.attr_icon_sort_down, context.getTheme()));

        icons.put(3,
                ResourceUtil.resolveResId(R.attr.attr_icon_sort_up, context.getTheme()));
        icons.put(2,
                ResourceUtil.resolveResId(R.attr.attr_icon_sort_down, context.getTheme()));
        positionSortConfig.setIndexMap(icons);

        return positionSortConfig;
    }

    /**
     * Every refresh, including the one from setCollapsed, rebuilds items before the base class
     * redraws the list.
     */
    @Override
    public void notifyDataSetChanged() {
        rebuildItems();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        rebuildItems();
        super.notifyDataSetInvalidated();
    }

    @Override
    public boolean isPinned(int index) {
        return false;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;

        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Three types, spacer 0, header 1 and position 2, must match getItemViewType.
        return 3;
    }

    @Override
    public String getScrollTag() {
        return scrollTag;
    }

    @Override
    public void clearScrollTag() {
        this.scrollTag = null;
    }

    public ArrayList<TradePosition> getAllPositions() {
        return allPositions;
    }

    /**
     * Spacers are plain views with the theme background and a 10dp height. A recycled spacer is
     * returned as is, since its look never changes.
     */
    private static class SpacerFactory {

        static View createSpacer(Context context, View convertView) {

            View view = convertView;
            if (view == null) {
                view = new View(context);
                view.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_background_color,
                        context.getTheme()));
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        (int) ResourceUtil.dp(context, 10.0F)));
            }

            return view;
        }
    }
}
