/*
 * Binds a mixed list of header markers (ResultWrapper) and TradePosition rows for a pinned-section
 * list, where headers become a sortable column title row or a 10dp spacer and positions become
 * rows with quantity, price, profit and ratio columns. setItems pulls the positions out, sorts
 * them with sortHelper and writes them back into the same list, while keeping the previous and
 * current snapshots keyed by symbol. A bound row flashes when its market price moved between those
 * snapshots. Clicks on header titles change the sort and reorder the shared item list, and every
 * row and header is scrolled to one shared scrollOffset so their horizontal columns stay aligned.
 */
package com.sollenex.xueying.trade.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.framework.message.MessageBus;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.DrawableUtil;
import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.PinnedSectionListView;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.UserInfo2;
import com.sollenex.gear.common.AuthModels;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.gear.common.util.QueryStringUtil;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.NumberFormatUtils;
import com.sollenex.xueying.trade.R;
import com.sollenex.xueying.trade.model.ResultWrapper;
import com.sollenex.xueying.trade.model.TradePosition;
import com.sollenex.xueying.trade.sort.ExchangeComparator;
import com.sollenex.xueying.trade.sort.NumericComparator;
import com.sollenex.xueying.trade.sort.SortableList;
import com.sollenex.xueying.trade.util.TradeViewUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradePositionListAdapter extends BaseGroupAdapter<Object> implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Drawable used to flash a row whose price fell; chosen together with upBackgroundRes in
     * initColorResources according to the colour policy and night theme.
     */
    private int downBackgroundRes;
    private boolean isToday = false;
    private final Context context;
    private int itemBackgroundRes;
    /**
     * Horizontal offset applied to each row's and header's scroll_view on bind, so recycled views
     * line up with the one the user scrolled.
     */
    private int scrollOffset;
    /**
     * Which header column carries the sort icon: 1, 4 or 5 after a click, and 0 (no icon) until
     * the first click.
     */
    private int sortColumn;
    private int upBackgroundRes;
    /**
     * Number of ResultWrapper headers in the items, recounted before each notifyDataSetChanged or
     * notifyDataSetInvalidated.
     */
    private int headerCount;
    private PrivilegeConfig colorPolicy = null;
    /**
     * Symbol-to-position snapshot from the setItems call before the latest one; starts empty, so
     * the first load never flashes.
     */
    private Map<String, TradePosition> previousPositions;
    /**
     * Symbol-to-position snapshot from the latest setItems call; null until the first call.
     */
    private Map<String, TradePosition> currentPositions;
    /**
     * Holds the extracted positions and yields them in the order chosen by the last header click.
     */
    private SortableList<TradePosition> sortHelper;
    private boolean flashEnabled = true;
    private final boolean showShareButton;
    public TradePositionListAdapter(Context context) {
        this(context, false);
    }

    /**
     * context is assigned before initSortHelper because that method resolves icons from
     * context.getTheme(); reordering these lines would pass a null context.
     */
    public TradePositionListAdapter(Context context, boolean showShareButton) {
        super(context, R.layout.xy_trade_position_list_item);
        this.context = context;
        previousPositions = new HashMap<>();
        initColorResources();
        initSortHelper();
        this.showShareButton = showShareButton;
    }

    /**
     * Cached child views of a position row, stored as the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    private static class ViewHolder {
        View container;
        TextView nameView;
        TextView symbolView;
        TextView quantityView;
        TextView marketValueView;
        TextView marketPriceView;
        TextView costPriceView;
        TextView profitView;
        TextView profitRateView;
        TextView ratioView;
        ImageView statusTag;
        View futuresTag;
        View gainWrapper;
        View animBackground;
        View shareButton;
    }

    /**
     * The cycle map holds two click cycles, key 1 with states 1 and 4 and key 2 with states 1, 2
     * and 3; the first argument of setOrder in the header click handlers is 1 for the
     * exchange/symbol column and 2 for the profit and ratio columns. The index map turns each
     * state into a theme icon: 1 default, 2 and 4 down, 3 up. The value getCurrentIndex returns is
     * later drawn as a resource, so each state used must have an entry here.
     */
    private void initSortHelper() {
        sortHelper = new SortableList<>();

        SparseArray<ArrayList<Integer>> clickMap = new SparseArray<>();
        clickMap.put(1, new ArrayList<>(Arrays.asList(1, 4)));
        clickMap.put(2, new ArrayList<>(Arrays.asList(1, 2, 3)));
        sortHelper.setCycleMap(clickMap);

        SparseArray<Integer> resourceMap = new SparseArray<>();
        resourceMap.put(1, DisplayUtils.getThemeResourceId(R.attr.attr_icon_sort_default, context.getTheme()));
        resourceMap.put(4, DisplayUtils.getThemeResourceId(R.attr.attr_icon_sort_down, context.getTheme()));
        resourceMap.put(3, DisplayUtils.getThemeResourceId(R.attr.attr_icon_sort_up, context.getTheme()));
        resourceMap.put(2, DisplayUtils.getThemeResourceId(R.attr.attr_icon_sort_down, context.getTheme()));
        sortHelper.setIndexMap(resourceMap);
    }

    /**
     * Recounts headers before the list refreshes so headerCount matches the items the views will
     * be bound from.
     */
    @Override
    public void notifyDataSetChanged() {
        updateHeaderCount();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        updateHeaderCount();
        super.notifyDataSetInvalidated();
    }

    private void updateHeaderCount() {
        headerCount = 0;
        for (int i = 0; i < getItems().size(); i++) {
            if (getItem(i) instanceof ResultWrapper) {
                headerCount++;
            }
        }
    }

    /**
     * Whether title headers show their header_line divider; read on each header bind, so it
     * applies to headers built after the change.
     */
    private boolean showHeaderLine = true;

    public void setShowHeaderLine(boolean showHeaderLine) {
        this.showHeaderLine = showHeaderLine;
    }

    /**
     * ResultWrapper items are headers and everything else is treated as a TradePosition; any other
     * object type would fail the cast in buildPositionView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof ResultWrapper) {
            return buildHeaderView(position, convertView, parent);
        } else {
            return buildPositionView(position, convertView, parent);
        }
    }

    private View buildPositionView(final int position, View convertView, final ViewGroup parent) {
        // The base adapter inflates or recycles the xy_trade_position_list_item layout; a null tag
        // means a freshly inflated row that needs its holder built.
        View rowView = super.getView(position, convertView, parent);

        final ViewHolder holder;
        if (rowView.getTag() == null) {
            holder = new ViewHolder();
            holder.animBackground = rowView.findViewById(R.id.trade_position_anim_background);
            holder.container = rowView.findViewById(R.id.trade_position_list_item_container);
            holder.nameView = (TextView) rowView.findViewById(R.id.column_1_row_1);
            holder.symbolView = (TextView) rowView.findViewById(R.id.column_1_row_2);
            holder.quantityView = (TextView) rowView.findViewById(R.id.column_2_row_1);
            holder.marketValueView = (TextView) rowView.findViewById(R.id.column_2_row_2);
            holder.marketPriceView = (TextView) rowView.findViewById(R.id.column_3_row_1);
            holder.costPriceView = (TextView) rowView.findViewById(R.id.column_3_row_2);
            holder.profitView = (TextView) rowView.findViewById(R.id.column_4_row_1);
            holder.profitRateView = (TextView) rowView.findViewById(R.id.column_4_row_2);
            holder.ratioView = (TextView) rowView.findViewById(R.id.position_list_position_ratio);
            holder.statusTag = (ImageView) rowView.findViewById(R.id.status_tag);
            holder.futuresTag = rowView.findViewById(R.id.futures_tag);
            holder.gainWrapper = rowView.findViewById(R.id.trade_position_list_gain_wrapper);
            holder.shareButton = rowView.findViewById(R.id.position_list_action_share);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // 0 means no custom background was set, so the layout's own background is kept.
        if (itemBackgroundRes != 0) {
            holder.container.setBackgroundResource(itemBackgroundRes);
        }

        final TradePosition tradePosition = (TradePosition) getItem(position);

        holder.symbolView.setText(StockUtils.getDisplaySymbol(tradePosition.getSecurityName(), tradePosition.getSymbol(), tradePosition.getType()));

        holder.marketValueView.setText(NumberFormatUtils.formatDouble(tradePosition.getMarketValue()));

        holder.nameView.setText(StockUtils.getDisplayName(tradePosition.getSecurityName(), tradePosition.getType()));

        // Whole quantities drop the fraction before formatting, so 3.0 is shown from "3" while 2.5
        // stays "2.5"; the cast to long only runs when the fractional part is zero.
        String vol = NumberFormatUtils.formatIntegerString((tradePosition.getQuantity() % 1. == 0) ?
                String.valueOf((long) tradePosition.getQuantity()) :
                String.valueOf(tradePosition.getQuantity()));
        // option positions are shown in lots
        if (tradePosition.getType() == 7 || tradePosition.getType() == 50) {
            vol += ResourceUtil.getString(R.string.stock_option_lots);
        }
        holder.quantityView.setText(vol);

        holder.marketPriceView.setText(tradePosition.getMarketPriceStr());
        holder.costPriceView.setText(tradePosition.getCostPriceStr());

        // status tag
        Drawable tag = TradeViewUtil.getSymbolIcon(tradePosition.getExchange(), tradePosition.getSymbol(), tradePosition.getSecurityType(), context);
        // getSymbolIcon may return null for securities with no tag, in which case the slot is
        // hidden so recycled rows don't keep another row's icon.
        if (tag == null) {
            holder.statusTag.setVisibility(View.GONE);
        } else {
            holder.statusTag.setVisibility(View.VISIBLE);
            holder.statusTag.setImageDrawable(tag);
        }

        //add futures tag
        if (TradeViewUtil.isFutures(tradePosition.getSecurityType()) && tradePosition.getMaturityDateAlert()) {
            holder.futuresTag.setVisibility(View.VISIBLE);
        } else {
            holder.futuresTag.setVisibility(View.GONE);
        }

        // The listener is set on every bind because rows are recycled and the closure must capture
        // this row's position. The share page colour is gray for zero profit; otherwise positive
        // profit gives green and negative red, and the mapping is swapped when the colour policy's
        // isVersionChanged is true.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String params = QueryStringUtil.toQueryString(tradePosition);
                String stockColor = "gray";
                if ((!colorPolicy.isVersionChanged() && tradePosition.getUnrealizedPnl() > 0) || (colorPolicy.isVersionChanged() && tradePosition.getUnrealizedPnl() < 0)) {
                    stockColor = "green";
                } else if ((!colorPolicy.isVersionChanged() && tradePosition.getUnrealizedPnl() < 0) || (colorPolicy.isVersionChanged() && tradePosition.getUnrealizedPnl() > 0)) {
                    stockColor = "red";
                }
                // Anonymous users get a login request on the message bus instead of the share
                // page, since the page URL needs the logged-in screen name and avatar.
                if (!AccountSession.getInstance().isAnonymous()) {
                    UserInfo2 logonUser = AccountSession.getInstance().getLogonUser();
                    String userName = Uri.encode(logonUser.getScreenName());
                    String avatar = Uri.encode(logonUser.getProfileDefaultImageUrl());
                    // Screen name and avatar were URI-encoded above so they can sit as query
                    // values next to the position's own query string.
                    DefaultUrlOpener.INSTANCE.open(getContext(),
                            HostUrls.buildBrokerageUrl(
                                    String.format("/event/share?%s&stockColor=%s&avatar=%s&username=%s", params, stockColor, avatar, userName)));
                } else {
                    MessageBus.INSTANCE.post(new AuthModels.LoginAction(AuthModels.LoginAction.LOGIN_ACTION));
                }
            }
        });

        bindPositionRow(holder, tradePosition);

        // positionRatio is a fraction: 0.1234 becomes 12.34 and is shown as "12.34%".
        String ratio = (new DecimalFormat("#0.00")).format(tradePosition.getPositionRatio() * 100);
        holder.ratioView.setText(String.format("%s%%", ratio));

        // The flash compares snapshots by symbol, so it replays on every rebind of a row until the
        // next setItems replaces the snapshots.
        if (flashEnabled) {
            flashPriceChange(holder.animBackground, tradePosition);
        }

        // Only scrolls when the offset differs, avoiding a redundant scrollTo on rows that are
        // already aligned.
        if (rowView.findViewById(R.id.scroll_view) != null && rowView.findViewById(R.id.scroll_view).getScrollX() != scrollOffset) {
            rowView.findViewById(R.id.scroll_view).scrollTo(scrollOffset, 0);
        }
        // showShareButton is final, so hiding here without ever showing again stays consistent for
        // every bound row.
        if (!showShareButton) {
            holder.shareButton.setVisibility(View.GONE);
        }
        return rowView;

    }

    /**
     * Fills the profit and profit-rate cells; a rate of 0.0523 becomes 5.23 and shows "+5.23%",
     * -0.031 shows "-3.10%", and exactly zero shows "0.00%" with no sign. Both cells take the
     * colour the policy resolves for the profit value, and profit 0 gets the same colour as the
     * default resolveCode(0).
     */
    private void bindPositionRow(ViewHolder holder, TradePosition tradePosition) {
        double rate = tradePosition.getUnrealizedPnlRate() * 100;
        String profit = String.valueOf(tradePosition.getUnrealizedPnl());
        holder.gainWrapper.setClickable(false);

        // Default colour for the "--" placeholder case, taken from the policy's code for zero.
        int color = colorPolicy.resolveCode(0);

        if (TextUtils.isEmpty(profit)) {
            profit = "--";
            holder.profitRateView.setText("--");
        } else {
            double profitValue = com.sollenex.gear.util.NumberParser.parseDouble(profit);
            color = colorPolicy.resolveCode(profitValue);
            holder.profitRateView.setText(String.format("%s%.2f%%", rate > 0 ? "+" : "", rate));
        }
        holder.profitView.setText(NumberFormatUtils.formatNumberString(profit));
        holder.profitView.setTextColor(color);
        holder.profitRateView.setTextColor(color);
    }

    /**
     * Headers are built fresh on each call and convertView is ignored. A non-zero ResultWrapper
     * code gives the sortable title row; code 0 gives a plain 10dp spacer in the theme background
     * colour.
     */
    private View buildHeaderView(int position, View convertView, ViewGroup parent) {
        View headerView;
        int type = ((ResultWrapper) getItem(position)).getCode();
        if (type != 0) {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.xy_trade_position_list_title, parent, false);
            if (itemBackgroundRes != 0) {
                final View titleContainer = headerView.findViewById(R.id.trade_position_list_title_container);
                titleContainer.setBackgroundResource(itemBackgroundRes);
            }
            bindHeaderColumns(headerView);
        } else {
            headerView = new View(context);
            headerView.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_background_color, context.getTheme()));
            headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dipToPx(getContext(), 10)));
        }

        // The spacer has no scroll_view or header_line, so both null checks below simply skip it.
        if (headerView.findViewById(R.id.scroll_view) != null && headerView.findViewById(R.id.scroll_view).getScrollX() != scrollOffset) {
            headerView.findViewById(R.id.scroll_view).scrollTo(scrollOffset, 0);
        }

        if (headerView.findViewById(R.id.header_line) != null) {
            int visibility = !showHeaderLine ? View.GONE : View.VISIBLE;
            headerView.findViewById(R.id.header_line).setVisibility(visibility);
        }
        return headerView;
    }

    /**
     * Only the currently sorted column gets an icon, and that icon reflects the sort state after
     * the latest click. Each click handler sets sortColumn, advances the order in sortHelper,
     * writes the sorted positions back into the shared item list and refreshes, which rebuilds
     * this header with the new icon.
     */
    private void bindHeaderColumns(View headerView) {
        TextView titleCol1 = (TextView) headerView.findViewById(R.id.title_column_one);
        TextView titleCol2 = (TextView) headerView.findViewById(R.id.title_column_two);
        TextView titleCol3 = (TextView) headerView.findViewById(R.id.title_column_three);
        TextView titleCol4 = (TextView) headerView.findViewById(R.id.title_column_four);
        TextView titleCol5 = (TextView) headerView.findViewById(R.id.title_position_ratio);

        titleCol1.setText(R.string.xy_trade_position_header_column_1);
        titleCol2.setText(R.string.xy_trade_position_header_column_2);
        titleCol3.setText(R.string.xy_trade_position_header_column_3);

        titleCol4.setText(getColumn4Title());

        if (sortColumn == 1) {
            titleCol1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    DrawableUtil.getDrawable(context.getResources(), sortHelper.getCurrentIndex()), null);
        } else if (sortColumn == 4) {
            titleCol4.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    DrawableUtil.getDrawable(context.getResources(), sortHelper.getCurrentIndex()), null);
        } else if (sortColumn == 5) {
            titleCol5.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    DrawableUtil.getDrawable(context.getResources(), sortHelper.getCurrentIndex()), null);
        }

        titleCol1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortColumn = 1;
                // Column 1 uses click cycle 1, which alternates between the default state and a
                // down-sorted order by exchange and symbol.
                sortHelper.setOrder(1, new ExchangeComparator<TradePosition>() {
                    @Override
                    public String getExchange(TradePosition tradePosition) {
                        return tradePosition.getExchange();
                    }

                    @Override
                    public String getSymbol(TradePosition tradePosition) {
                        return tradePosition.getSymbol();
                    }
                });
                // getItems() is reordered in place; reinsertPositions gathers every position into
                // one block after the first header, starting where the first position sat.
                reinsertPositions(getItems(), sortHelper.getSortedItems());
                notifyDataSetChanged();
            }
        });

        titleCol4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortColumn = 4;
                // Column 4 uses click cycle 2 (default, down, up) keyed on unrealized profit.
                sortHelper.setOrder(2, new NumericComparator<TradePosition>() {
                    @Override
                    public double key(TradePosition tradePosition) {
                        return tradePosition.getUnrealizedPnl();
                    }
                });
                reinsertPositions(getItems(), sortHelper.getSortedItems());
                notifyDataSetChanged();
            }
        });

        titleCol5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortColumn = 5;
                // Column 5 shares click cycle 2 but keys on position ratio, so switching columns
                // changes the comparator while the shared sortHelper state carries over.
                sortHelper.setOrder(2, new NumericComparator<TradePosition>() {
                    @Override
                    public double key(TradePosition tradePosition) {
                        return tradePosition.getPositionRatio();
                    }
                });
                reinsertPositions(getItems(), sortHelper.getSortedItems());
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Picks the column 4 title: today's profit when isToday is true, total profit otherwise.
     */
    private int getColumn4Title() {
        return isToday?R.string.xy_trade_position_header_column_4_today:R.string.xy_trade_position_header_column_4_total;
    }

    /**
     * Type 1 is a header and type 2 a position row; isItemViewTypePinned relies on 1 meaning
     * header.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof ResultWrapper) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Only header items stay pinned at the top while the list scrolls.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    public void setItemBackground(int itemBackground) {
        itemBackgroundRes = itemBackground;
    }

    /**
     * Views bound afterwards scroll to this offset; views already on screen keep theirs until
     * rebound.
     */
    public void setScrollOffset(int xOffset) {
        scrollOffset = xOffset;
    }

    /**
     * Picks the flash backgrounds from the current colour policy and theme: up is green and down
     * red by default, swapped when isVersionChanged is true, each with a night variant when the
     * night theme is active. Since theme and policy are read at call time, backgrounds only follow
     * a later change if this runs again.
     */
    public void initColorResources() {
        colorPolicy = PrivilegeConfig.getInstance();
        if (!colorPolicy.isVersionChanged()) {
            upBackgroundRes = R.drawable.bg_portfolio_cell_green;
            downBackgroundRes = R.drawable.bg_portfolio_cell_red;
            if (ThemeManager.getInstance().getTheme() == SNBThemeType.NIGHT) {
                upBackgroundRes = R.drawable.bg_portfolio_cell_green_night;
                downBackgroundRes = R.drawable.bg_portfolio_cell_red_night;
            }
        } else {
            upBackgroundRes = R.drawable.bg_portfolio_cell_red;
            downBackgroundRes = R.drawable.bg_portfolio_cell_green;
            if (ThemeManager.getInstance().getTheme() == SNBThemeType.NIGHT) {
                upBackgroundRes = R.drawable.bg_portfolio_cell_red_night;
                downBackgroundRes = R.drawable.bg_portfolio_cell_green_night;
            }
        }
    }

    /**
     * Sorts the positions in the given list and writes them back into that same list before
     * storing it. The previous snapshot is only replaced once a current one exists, so after the
     * first call previousPositions stays empty and no row flashes; from the second call on it
     * holds the prior load.
     */
    @Override
    public void setItems(ArrayList<Object> items) {
        ArrayList<TradePosition> positions = extractPositions(items);
        sortHelper.setItems(positions);
        reinsertPositions(items, sortHelper.getSortedItems());
        if (currentPositions != null) {
            previousPositions = currentPositions;
        }
        currentPositions = toPositionMap(positions);
        // Assigns the base adapter's item list directly with the reordered list passed in, so the
        // caller's list and the adapter share one instance.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Later positions with the same symbol overwrite earlier ones, so duplicates are compared by
     * the last one in the list.
     */
    private Map<String, TradePosition> toPositionMap(ArrayList<TradePosition> positions) {
        Map<String, TradePosition> result = new HashMap<>();
        for (TradePosition position : positions) {
            result.put(position.getSymbol(), position);
        }
        return result;
    }

    /**
     * Keeps only TradePosition items in list order; headers and other objects are dropped.
     */
    private static ArrayList<TradePosition> extractPositions(ArrayList<Object> items) {
        ArrayList<TradePosition> result = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof TradePosition) {
                result.add((TradePosition) item);
            }
        }
        return result;
    }

    /**
     * Moves every position to one contiguous block starting where the first position was. Example:
     * [H, P1, P2] with sorted [P2, P1] has startIndex 1, removeAll leaves [H], and the insert
     * gives [H, P2, P1]. With no positions, startIndex stays 0 and the sorted list is empty, so
     * nothing changes.
     */
    private static void reinsertPositions(ArrayList<Object> outerList, List<TradePosition> sortedList) {
        if (outerList == null || sortedList == null) {
            return;
        }

        int startIndex = 0;
        for (Object item : outerList) {
            if (item instanceof TradePosition) {
                startIndex = outerList.indexOf(item);
                break;
            }
        }

        // removeAll drops every element equal to one in sortedList, so the block is rebuilt from
        // sortedList alone.
        outerList.removeAll(sortedList);
        outerList.addAll(startIndex, sortedList);
    }

    /**
     * Flashes only when the symbol is present in both snapshots and the market price changed; a
     * symbol new in this load, or an unchanged price, leaves the background as it was.
     */
    private void flashPriceChange(final View holder, final TradePosition tradePosition) {
        if (previousPositions == null || previousPositions.get(tradePosition.getSymbol()) == null ||
                currentPositions == null || currentPositions.get(tradePosition.getSymbol()) == null) {
            return;
        }
        double oldPrice = previousPositions.get(tradePosition.getSymbol()).getMarketPrice();
        double newPrice = currentPositions.get(tradePosition.getSymbol()).getMarketPrice();
        if (newPrice == oldPrice) {
            return;
        }
        // A rise gets upBackgroundRes and a fall downBackgroundRes, whose colours depend on
        // initColorResources.
        holder.setBackgroundResource(newPrice > oldPrice ? upBackgroundRes : downBackgroundRes);

        playFadeAnimation(holder);
    }

    /**
     * Fades the flash background in over 400 ms and, once that ends, fades it out over 600 ms, one
     * second in total.
     */
    private void playFadeAnimation(final View holder) {
        int duration = 400;
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setStartOffset(0);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Started from the end callback so the fade-out follows the fade-in rather than
                // replacing it.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(600);
                alphaAnimation.setStartOffset(0);
                holder.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        holder.startAnimation(alphaAnimation);
    }

    /**
     * When disabled, rows bind without comparing snapshots, so no flash is started for rows bound
     * afterwards.
     */
    public void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }
}
