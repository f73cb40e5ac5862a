/*
 * Turns groups of trade positions into one flat list for a pinned-section list view: a header row
 * per group, then, when that group is expanded, its sorted positions followed by a spacer row.
 * setPositionGroups tags each position with its group currency and indexes positions by symbol,
 * keeping the previous index so changed prices can get a rise or fall cell background. It also
 * creates per-currency group state once, with the expanded flag read from account storage and a
 * sortable list. Every notifyDataSetChanged or notifyDataSetInvalidated rebuilds the flat items
 * before the base adapter is told, so getView always reads current data. Horizontal scroll offsets
 * are stored per scroll-view tag and reapplied to recycled rows, and row actions open order,
 * option, warrant and detail screens.
 */
package com.sollenex.xueying.trade.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.gson.JsonObject;
import com.rensara.framework.AppContext;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.OnViewClickListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.commonui.widget.PinnedSectionListView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.option.OptionListActivity;
import com.sollenex.android.stockmodule.quotecenter.activity.WarrantTableActivity;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.xueying.trade.TradeNavigator;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.api.AccountApi;
import com.sollenex.xueying.trade.account.model.Settings;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.common.UrlRouter;
import com.sollenex.xueying.trade.model.PositionGroup;
import com.sollenex.xueying.trade.model.ResultWrapper;
import com.sollenex.xueying.trade.model.TradePosition;
import com.sollenex.xueying.trade.sort.SortableList;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;
import com.sollenex.xueying.trade.util.StockConverter;
import com.sollenex.xueying.trade.view.HVScrollable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 持仓页Adapter
 */
public class PositionAdapter extends BaseGroupAdapter<Object> implements PinnedSectionListView.PinnedSectionListAdapter, PositionItemViewHolder.PositionActionListener, HVScrollable.ScrollableAdapter {

    //key为scroll_view的tag，value为横向滚动偏移
    private HashMap<String, Integer> scrollOffsets = new HashMap<>();

    //当前触摸项的key
    private String openedItemKey;
    //选中项的key
    private String selectedKey;

    /**
     * Read once per loadThemeColors call; it is passed to both view holders and decides whether
     * rising prices use the green or the red cell background.
     */
    private PrivilegeConfig colorScheme;
    /**
     * These hold drawable resource ids, not colour values, and priceColorFor returns one of them.
     */
    private int riseBackground;
    private int fallBackground;

    /**
     * The last non-null group list passed to setPositionGroups; rebuildItems builds the rows from
     * it.
     */
    private ArrayList<PositionGroup> positionGroups;
    /**
     * Maps symbol to position for the current data. A symbol that appears in more than one group
     * keeps only the last position indexed.
     */
    private HashMap<String, TradePosition> positionMap;
    /**
     * The symbol index from the update before the current one; priceColorFor compares against it.
     */
    private HashMap<String, TradePosition> previousPositionMap;

    /**
     * Keyed by currency. Entries are never removed, so the expanded flag and sort state of a
     * currency survive every data refresh.
     */
    private HashMap<String, PositionGroupState> groupStates;

    /**
     * All positions of every group that has a sort list, in group order. The list is cleared and
     * refilled on each update; showDetail pages through it.
     */
    private ArrayList<TradePosition> allPositions = new ArrayList<>();

    private boolean showAmount;
    private final Context context;

    private TradeAccount account;

    public PositionAdapter(Context context, TradeAccount account) {
        super(context, R.layout.xy_trade_position_list_item);
        this.context = context;
        loadThemeColors();
        groupStates = new HashMap<>();
        this.account = account;
    }

    /**
     * Rising prices get green cells when the version flag is unchanged and red cells otherwise,
     * and night theme swaps in the night drawables. The constructor calls this once, so it must be
     * called again after a theme or scheme change.
     */
    public void loadThemeColors() {
        colorScheme = PrivilegeConfig.getInstance();
        if (!colorScheme.isVersionChanged()) {
            riseBackground = R.drawable.bg_portfolio_cell_green;
            fallBackground = R.drawable.bg_portfolio_cell_red;
            if (ThemeManager.getInstance().getTheme() == SNBThemeType.NIGHT) {
                riseBackground = R.drawable.bg_portfolio_cell_green_night;
                fallBackground = R.drawable.bg_portfolio_cell_red_night;
            }
        } else {
            riseBackground = R.drawable.bg_portfolio_cell_red;
            fallBackground = R.drawable.bg_portfolio_cell_green;
            if (ThemeManager.getInstance().getTheme() == SNBThemeType.NIGHT) {
                riseBackground = R.drawable.bg_portfolio_cell_red_night;
                fallBackground = R.drawable.bg_portfolio_cell_green_night;
            }
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View contentView;
        // View types are 1 for a group header, 0 for a spacer and 2 for a position row; see
        // getItemViewType.
        if (getItemViewType(position) == 1) {
            contentView = createGroupView(position, view, parent, (ResultWrapper) getItem(position));
        } else if (getItemViewType(position) == 0) {
            contentView = SpacerFactory.createSpacer(context, view);
        } else {
            contentView = createPositionView(position, view, parent);
        }

        if (null != contentView) {
            restoreScroll(contentView, position);
        }
        return contentView;
    }

    /**
     * The saved offset is looked up by the scroll view's string tag. If there is none, a recycled
     * view is scrolled back to 0 so it does not keep the offset of the row it last showed.
     */
    private void restoreScroll(View contentView, final int position) {
        View scrollView = contentView.findViewById(R.id.scroll_view);
        if (scrollView != null && scrollView.getTag() instanceof String) {
            if (scrollOffsets.get(scrollView.getTag()) != null) {
                if (scrollView.getScrollX() != scrollOffsets.get(scrollView.getTag())) {
                    scrollView.scrollTo(scrollOffsets.get(scrollView.getTag()), 0);
                }
            } else if (scrollView.getScrollX() != 0) {
                scrollView.scrollTo(0, 0);
            }
        }

        if (contentView.findViewById(R.id.scroll_view_container) != null) {
            // Bound again on every getView, so the listener on a recycled container is replaced
            // and reads the item at this position. A group header records its currency, and a
            // position records its tag, which bindPositions sets to the group currency. Returning
            // false leaves the touch for the scroll view to handle.
            contentView.findViewById(R.id.scroll_view_container).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (getItem(position) instanceof ResultWrapper) {
                        if (((ResultWrapper) getItem(position)).getPayload() instanceof PositionGroup) {
                            openedItemKey = ((PositionGroup) ((ResultWrapper) getItem(position)).getPayload()).getCurrency();
                        }
                    } else if (getItem(position) instanceof TradePosition) {
                        openedItemKey = ((TradePosition) getItem(position)).getTag();
                    }

                    return false;
                }
            });
        }
    }

    private View createGroupView(int position, View convertView, ViewGroup parent, ResultWrapper item) {
        // The group state can be null here. rebuildItems adds a header for every non-null group,
        // but ensureGroupState only runs for groups whose position list is not null.
        PositionGroupViewHolder viewHolder = PositionGroupViewHolder.obtain(this.context, colorScheme, convertView, parent, R.layout.xy_trade_home_group_item);
        PositionGroup positionGroup = (PositionGroup) item.getPayload();
        viewHolder.bind(this, positionGroup, groupStates.get(positionGroup.getCurrency()), showAmount);
        return viewHolder.rootView;
    }

    private View createPositionView(int position, View convertView, ViewGroup parent) {
        PositionItemViewHolder viewHolder = PositionItemViewHolder.create(context, colorScheme, account, convertView, parent, R.layout.xy_trade_position_list_item);
        TradePosition itemData = (TradePosition) getItem(position);
        // Tells the holder whether this row closes its section, i.e. it is the last adapter row or
        // the next row is a spacer.
        final boolean isLastInSection = isLastOfSection(position);
        viewHolder.bind(itemData, isLastInSection, priceColorFor(itemData), this);
        return viewHolder.rootView;
    }

    /**
     * 判断当前position的item是否是adapter中最后一项，或者下一项是分组间隔项
     *
     * @param position 当前index
     * @return true 最后一项
     */
    private boolean isLastOfSection(int position) {
        // Despite the names, the first flag is true for the final row of the whole adapter and the
        // second when the following row is a spacer (type 0). The position < getCount() - 1 check
        // keeps getItemViewType(position + 1) inside the list.
        final boolean isLastInGroup = position == getCount() - 1;
        final boolean isLastInAdapter = position < getCount() - 1 && getItemViewType(position + 1) == 0;
        return isLastInGroup || isLastInAdapter;
    }

    /**
     * Gives a background only when the symbol exists in both the previous and current index and
     * its market price moved. For example, 10.0 to 10.5 returns riseBackground and 10.5 to 10.0
     * returns fallBackground. A missing entry or an equal price returns Color.TRANSPARENT, which
     * is 0.
     */
    private int priceColorFor(TradePosition itemData) {
        if (previousPositionMap == null) {
            return Color.TRANSPARENT;
        }
        if (previousPositionMap.get(itemData.getSymbol()) == null) {
            return Color.TRANSPARENT;
        }
        if (positionMap == null) {
            return Color.TRANSPARENT;
        }
        if (positionMap.get(itemData.getSymbol()) == null) {
            return Color.TRANSPARENT;
        }
        double prevPrice = previousPositionMap.get(itemData.getSymbol()).getMarketPrice();
        double currPrice = positionMap.get(itemData.getSymbol()).getMarketPrice();
        if (currPrice == prevPrice) {
            return Color.TRANSPARENT;
        }
        return currPrice > prevPrice ? riseBackground : fallBackground;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType returns, 0, 1 and 2, so the list view
        // recycles each kind of row only into the same kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof ResultWrapper) {
            // rebuildItems creates headers as ResultWrapper(3, group) and spacers as
            // ResultWrapper(0), so the code alone separates them. Any object that is not a wrapper
            // is treated as a position.
            if (((ResultWrapper) getItem(position)).getCode() != 0) {
                return 1;
            } else {
                return 0;
            }
        }

        return 2;
    }

    /**
     * The key is a scroll view's tag and the value is its horizontal scroll offset, despite the
     * parameter name. restoreScroll reads it back.
     */
    public void putScrollOffset(String key, int position) {
        scrollOffsets.put(key, position);
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        // No row type is pinned, so the pinned-section list never pins a header.
        return false;
    }

    private static class SpacerFactory {
        /**
         * A new spacer is 0 dip high with the theme background colour. A recycled spacer is
         * returned as is, because only spacers are recycled into type 0.
         */
        static View createSpacer(Context context, View convertView) {
            if (null == convertView) {
                convertView = new View(context);
                convertView.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_background_color, context.getTheme()));
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dipToPx(context, 0)));
            }

            return convertView;
        }
    }

    public void setPositionGroups(ArrayList<PositionGroup> positions) {
        // A null list is ignored and the current rows stay.
        if (positions == null) {
            return;
        }

        this.positionGroups = positions;

        // Must run before notifyDataSetChanged: rebuildItems relies on the group states and sort
        // lists that updateGroups fills in.
        updateGroups(positionGroups);
        notifyDataSetChanged();
    }

    private void rebuildItems() {
        // With no groups ever set, the existing items are kept. An empty group list empties the
        // adapter.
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
            // Example: USD expanded with two positions and HKD collapsed gives [USD header,
            // position, position, spacer, HKD header]. A collapsed group adds its header only,
            // with no spacer.
            items.add(new ResultWrapper(3, positionGroups.get(i)));

            PositionGroupState positionGroupState = groupStates.get(positionGroups.get(i).getCurrency());
            // The selected flag marks a state whose expansion should be saved. persistGroupState
            // clears it after writing, so each change is stored once.
            persistGroupState(positionGroups.get(i).getCurrency(), positionGroupState);

            if (null != positionGroupState && positionGroupState.isExpanded() && positionGroupState.getListener() != null) {
                // Positions come from the group's sort list in its current order, not from the raw
                // group list.
                items.addAll(positionGroupState.getListener().getSortedItems());
                items.add(new ResultWrapper(0));
            }
        }

        this.items = items;
    }

    //持久化如果group折叠态
    private void persistGroupState(String currency, PositionGroupState state) {
        // Only selected states are written, and the flag is reset first so later rebuilds skip the
        // write.
        if (state != null && state.isSelected()) {
            state.setSelected(false);
            XYTradeStorageHelp.getAccountStorage().putBoolean(groupStorageKey(currency), state.isExpanded());
        }
    }

    private boolean loadGroupState(String currency) {
        // Defaults to false, so a currency with no stored value starts collapsed.
        return XYTradeStorageHelp.getAccountStorage().getBoolean(groupStorageKey(currency), false);
    }

    private String groupStorageKey(String currency) {
        // Gives one storage key per currency, the fixed prefix joined to the currency by an
        // underscore.
        return String.format("%s_%s", "key_trade_home_group_state", currency);
    }

    /**
     * Runs only for a currency with no state yet. The expanded flag is loaded from storage just
     * once, and later updates reuse the same state and sort list.
     */
    private void ensureGroupState(String currency) {
        if (groupStates.get(currency) == null) {
            PositionGroupState groupState = new PositionGroupState();

            //是否展开
            groupState.setExpanded(loadGroupState(currency));

            groupState.setListener(createSortState());
            groupStates.put(currency, groupState);
        }
    }

    //更新持仓列表，allPositions, positionMap两个持仓值需要更新
    private void updateGroups(ArrayList<PositionGroup> positionGroups) {
        // allPositions is cleared before the loop refills it, so it holds only this update's
        // positions.
        this.allPositions.clear();
        // The current index becomes the previous one only if it exists. On the first update
        // previousPositionMap stays null and every price background is transparent.
        if (positionMap != null) {
            previousPositionMap = positionMap;
        }
        positionMap = new HashMap<>();

        for (int i = 0; i < positionGroups.size(); i++) {
            PositionGroup group = positionGroups.get(i);
            if (group == null || group.getPositionList() == null) {
                continue;
            }
            ensureGroupState(group.getCurrency());
            bindPositions(group);
            indexPositions(group);
        }
    }

    private void bindPositions(PositionGroup group) {
        // Every position is tagged with its group currency, which the touch listener uses as its
        // scroll key. Positions join allPositions and the sort list only when the state has a
        // listener.
        PositionGroupState state = groupStates.get(group.getCurrency());
        for (TradePosition tradePosition : group.getPositionList()) {
            tradePosition.setTag(group.getCurrency());
        }
        if (state != null && state.getListener() != null) {
            allPositions.addAll(group.getPositionList());
            state.getListener().setItems(group.getPositionList());
        }
    }

    private void indexPositions(PositionGroup group) {
        // A later position with the same symbol overwrites an earlier one.
        if (positionMap == null) {
            return;
        }

        for (TradePosition tradePosition : group.getPositionList()) {
            positionMap.put(tradePosition.getSymbol(), tradePosition);
        }
    }

    /**
     * Each cycleMap entry lists, in order, the sort-state ids its key steps through; key 1
     * alternates states 1 and 4, and key 2 steps through 1, 2 and 3. indexMap gives the icon for
     * each state id: 1 is the default icon, 2 and 4 the down icon, 3 the up icon.
     */
    private SortableList<TradePosition> createSortState() {
        SortableList<TradePosition> list = new SortableList<>();

        SparseArray<ArrayList<Integer>> cycleMap = new SparseArray<>();
        //各排序方式依次切换的状态
        cycleMap.put(1, new ArrayList<Integer>(Arrays.asList(1, 4)));
        cycleMap.put(2, new ArrayList<Integer>(Arrays.asList(1, 2, 3)));
        list.setCycleMap(cycleMap);

        //排序状态对应的图标
        SparseArray<Integer> indexMap = new SparseArray<>();
        // Icons are resolved against the trade module's current theme, not the adapter context's
        // theme, so they follow that theme manager.
        ContextThemeWrapper wrapperContext = new ContextThemeWrapper(context, com.sollenex.xueying.trade.base.ThemeManager.getInstance().getCurrentThemeRes());
        indexMap.put(1, DisplayUtils.getThemeResourceId(R.attr.attr_icon_sort_default, wrapperContext.getTheme()));
        indexMap.put(4, DisplayUtils.getThemeResourceId(R.attr.attr_icon_sort_down, wrapperContext.getTheme()));

        indexMap.put(3, DisplayUtils.getThemeResourceId(R.attr.attr_icon_sort_up, wrapperContext.getTheme()));
        indexMap.put(2, DisplayUtils.getThemeResourceId(R.attr.attr_icon_sort_down, wrapperContext.getTheme()));
        list.setIndexMap(indexMap);
        return list;
    }

    @Override
    public void notifyDataSetChanged() {
        // Items must be rebuilt before super notifies observers, because the list view reads
        // getCount and getItem at once. setShowAmount and setSelectedCode rebuild through here
        // too.
        rebuildItems();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        rebuildItems();
        super.notifyDataSetInvalidated();
    }

    public void setShowAmount(boolean showAmount) {
        this.showAmount = showAmount;
        notifyDataSetChanged();
    }

    @Override
    public String getScrollTag() {
        // Returns the key recorded by the last row touch; prepare clears it to null.
        return openedItemKey;
    }

    @Override
    public void prepare() {
        openedItemKey = null;
    }

    @Override
    public void setSelectedCode(String selectedCode) {
        this.selectedKey = selectedCode;
        notifyDataSetChanged();
    }

    @Override
    public String getSelectedCode() {
        return selectedKey;
    }

    @Override
    public void onBuy(TradePosition position) {
        // Until the one-time dialog has been shown, the tap opens the dialog only, and no order
        // page or tracking event follows.
        if (isFirstClick()) {
            showNewLayoutDialog();
        } else {
            StockQuote stockQuote = toStockQuote(position);
            AppBaseActivity activity = resolveActivity();
            if (activity != null) {
                // Opens the order page on the buy side with quantity 0. If no activity can be
                // resolved, nothing opens but the click is still tracked.
                TradeNavigator.openOrderPage(activity, account, stockQuote, null, true, 0);
            }
            trackClick("buy");
        }
    }

    @Override
    public void onSell(TradePosition position) {
        if (isFirstClick()) {
            showNewLayoutDialog();
        } else {
            StockQuote stockQuote = toStockQuote(position);
            AppBaseActivity activity = resolveActivity();
            if (activity != null) {
                // Same path as onBuy, but the boolean is false for the sell side.
                TradeNavigator.openOrderPage(activity, account, stockQuote, null, false, 0);
            }
            trackClick("sell");
        }
    }

    private AppBaseActivity resolveActivity() {
        // Works for an activity or for an androidx ContextThemeWrapper one level around it. Any
        // other context gives null.
        if (context instanceof AppBaseActivity) {
            return (AppBaseActivity) context;
        }
        if (context instanceof ContextThemeWrapper && (((ContextThemeWrapper) context).getBaseContext() instanceof AppBaseActivity)) {
            return ((AppBaseActivity) ((ContextThemeWrapper) context).getBaseContext());
        }
        return null;
    }

    @Override
    public void onLiquidate(TradePosition position) {
        if (isFirstClick()) {
            showNewLayoutDialog();
        } else {
            StockQuote stockQuote = toStockQuote(position);
            AppBaseActivity activity = resolveActivity();
            // A long position opens a sell for its full quantity and a short one opens a buy for
            // the absolute quantity; for example, -200 opens a buy of 200. Zero shows a toast
            // instead. The quantity is cast to int, so any fraction is dropped.
            if (position.getQuantity() > 0) {
                if (activity != null) {
                    TradeNavigator.openOrderPage(activity, account, stockQuote, null, false, (int) position.getQuantity());
                }
            } else if (position.getQuantity() < 0) {
                if (activity != null) {
                    TradeNavigator.openOrderPage(activity, account, stockQuote, null, true, 0 - ((int) position.getQuantity()));
                }
            } else {
                ErrorNotifier.showToast("当前暂无持仓");
            }
            trackClick("close");
        }
    }

    /**
     * Unlike the trade actions, this skips the first-click dialog.
     */
    @Override
    public void onQuote(TradePosition position) {
        StockQuote stockQuote = toStockQuote(position);
        // If the privilege manager reports the market as open, the option list opens for this
        // stock. Otherwise a fixed link opens through UrlRouter.
        if (UserPrivilegeManager.getInstance().isMarketOpen()) {
            Intent optionListIntent = new Intent(getContext(), OptionListActivity.class);
            optionListIntent.putExtra("extra_stock", stockQuote);
            getContext().startActivity(optionListIntent);
        } else {
            UrlRouter.openLink("https://broker.example/activity/level/setting?action=qq_lv1", context);
        }

        trackClick("opt");
    }

    @Override
    public void onWarrant(TradePosition position) {
        Intent intent = new Intent(getContext(), WarrantTableActivity.class);
        StockQuote stockQuote = toStockQuote(position);
        // The area defaults to US and becomes HK or CN by the stock type.
        String exchangeArea = "US";
        if (StockUtils.isHkStock(stockQuote.type)) {
            exchangeArea = "HK";
        } else if (StockUtils.isCnStock(stockQuote.type)) {
            exchangeArea = "CN";
        }
        intent.putExtra("EXTRA_EXCHANGE_AREA", exchangeArea);

        Bundle bundle = new Bundle();
        // Uses the underlying symbol when there is one, otherwise the position's own symbol.
        bundle.putString("symbol", TextUtils.isEmpty(stockQuote.underlyingSymbol) ? stockQuote.symbol : stockQuote.underlyingSymbol);
        bundle.putBoolean("extra_is_option", true);
        intent.putExtras(bundle);
        context.startActivity(intent);

        trackClick("war");
    }

    @Override
    public void showDetail(TradePosition position) {
        ArrayList<TradePosition> positions = getAllPositions();
        if (getContext() != null && null != positions && positions.size() > 0) {
            // Finds the start index by symbol in allPositions. If the symbol is not there, -1 is
            // passed on.
            int startIndex = indexOfPosition(positions, position);
            StockConverter.openStockDetail(StockConverter.toStockList(positions), startIndex, getContext());
        }
        // Tracked even when no detail page is opened.
        trackClick("price");
    }

    @Override
    public boolean isSelectionMode() {
        Settings settings = AccountManager.getInstance().getSettings();
        // Currency trading is off when settings are missing, for a paper account, or when running
        // in the "com.sollenex.android" package.
        boolean isSupportCurrencyTrading = settings != null ? settings.getFdTrade().isSupportCurrencyTrading() : false;
        isSupportCurrencyTrading = account.isPtAccount() ? false : isSupportCurrencyTrading;
        isSupportCurrencyTrading = "com.sollenex.android".equals(AppContext.application.getPackageName()) ? false : isSupportCurrencyTrading;

        return isSupportCurrencyTrading;
    }

    public boolean isFirstClick() {
        // True only while the new order layout is disabled and the flag, which defaults to true,
        // has not been cleared. showNewLayoutDialog clears it, so the dialog shows at most once
        // unless a failed switch sets it back.
        return !TradeNavigator.isNewOrderLayoutEnabled() && XYTradeStorageHelp.getXidStorage().getBoolean("xy_first_click_position_item", true);
    }

    private StockQuote toStockQuote(TradePosition position) {
        StockQuote stockQuote = new StockQuote();
        stockQuote.setSymbol(position.getSymbol());
        stockQuote.setUnderlyingSymbol(position.getUnderlyingSymbol());
        stockQuote.setType(position.getType());
        return stockQuote;
    }

    private int indexOfPosition(ArrayList<TradePosition> positions, TradePosition position) {
        if (position == null || null == positions || positions.size() <= 0) {
            return -1;
        }
        for (int i = 0; i < positions.size(); i++) {
            if (position.getSymbol() != null && position.getSymbol().equals(positions.get(i).getSymbol())) {
                return i;
            }
        }
        return -1;
    }

    private void showNewLayoutDialog() {
        AlertDialogBuilder.DialogBuilder.create(context)
                .setTitle("切换至新版下单布局")
                .setMessage((CharSequence) "此处买入、卖出、平仓的快捷操作仅针对新版下单页布局适用，" +
                        "您当前下单页布局仍为旧版，建议您尽快切换至新版布局，" +
                        "切换完成后可支持区分买卖方向、订单预览等最新功能。\n\n温馨提示：" +
                        "您可随时在【设置】-【下单页设置】中切换下单布局；以及可在【设置】-【持仓页设置】中开启或关闭此处的持仓快捷交易入口。")
                .setConfirmButton("去切换", new OnViewClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchToNewLayout();
                    }
                })
                .setCancelButton("继续使用旧版")
                .show();

        // Cleared right after the dialog is shown, whichever button is chosen.
        XYTradeStorageHelp.getXidStorage().putBoolean("xy_first_click_position_item", false);
    }

    private void switchToNewLayout() {
        long xid = AccountManager.getInstance().getXid();
        // The listener is bound to the context when it is a Liveness, otherwise to the resolved
        // activity.
        AccountApi.Companion.getInstance().updateSetting(xid, "FD_TRADE", "enable-order-direction-plus", true, new HostBoundListener<JsonObject>(context instanceof Liveness ? (Liveness) context : (Liveness) resolveActivity()) {
            @Override
            public void onResponse(JsonObject jsonObject) {
                onSwitchSuccess(jsonObject);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                //更新失败，继续保持默认值
                XYTradeStorageHelp.getXidStorage().putBoolean("xy_first_click_position_item", true);
            }

            public void onSwitchSuccess(JsonObject response) {
                ErrorNotifier.showToast("切换成功");
                // Reloads account settings after the server accepts the new setting.
                AccountManager.getInstance().refreshSettings();
            }
        });
    }

    /**
     * Returns the live list, not a copy; the next setPositionGroups clears and refills it.
     */
    public ArrayList<TradePosition> getAllPositions() {
        return allPositions;
    }

    private void trackClick(String type) {
        // Every action uses the same event ids and differs only in the type property.
        TrackEvent event = new TrackEvent(22000, 19);
        event.addProperty("type", type);
        EventFacade.report(event);
    }
}
