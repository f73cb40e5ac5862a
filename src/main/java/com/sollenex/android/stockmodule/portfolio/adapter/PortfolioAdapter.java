/*
 * Feeds a scrollable stock table in which each row is one StockQuote and each column is named by
 * an entry of columnTitles. The header row and the first column get their own holders, and other
 * cells are bound by formatting rules chosen from the column title and tabType. Callers set
 * tabType, column titles and quotes (through updateData) before the table asks for counts, view
 * types and widths. getCellViewType decides which holder onCreateCellViewHolder builds and which
 * binder bindCellViewHolder calls, so the two must stay in step. Sort state, the compact flag and
 * the drawables from initColorResources are shared by the inner holder classes, and user actions
 * leave through the QuoteAlertListener or the default EventBus.
 */
package com.sollenex.android.stockmodule.portfolio.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioListFragment;
import com.sollenex.android.stockmodule.portfolio.fragment.StockSortController;
import com.sollenex.android.stockmodule.portfolio.listener.QuoteAlertListener;
import com.sollenex.android.stockmodule.portfolio.setting.StockSettingStore;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockStatus;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row indexes address quotes and column indexes address columnTitles, so both lists must stay
 * aligned with what getRowCount and getColumnCount report to the table.
 */
public class PortfolioAdapter extends ScrollableTableAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
    /**
     * Placeholder text shown wherever a value is missing, zero or not applicable; also the default
     * lower line of the extended-hours cell.
     */
    private final String emptyValue = "--";
    /**
     * View type codes returned by getCellViewType and matched in both create methods; they must
     * stay distinct, or a binder would cast a holder to the wrong class.
     */
    private final int viewTypeHeader = 1;
    private final int viewTypeRow = 2;
    private final int viewTypeUsPrice = 3;
    private final int viewTypeUsPrePost = 4;
    private final int viewTypeHeadFirst = 5;
    private final int viewTypeHeadItem = 6;
    private FragmentActivity activity;
    private LayoutInflater inflater;
    private List<StockQuote> quotes = new ArrayList<>();
    private ArrayList<String> columnTitles;
    private ArrayList<String> regions;
    /**
     * Fixed 150dp width of the name column; every other width is derived from the screen width
     * minus this value.
     */
    private int nameColumnWidth = (int) DisplayUtils.dipToPxFloat(150f);
    /**
     * valueColumnWidth is the width of ordinary value columns; remainingWidth is used only for
     * column 1 in the full layout, filling what the name and one value column leave.
     */
    private int valueColumnWidth;
    private int remainingWidth;
    private int screenWidth;
    /**
     * Sort direction set by updateData: 1 shows an up arrow, -1 a down arrow and 0 means unsorted,
     * which bindTitleState and isMarketCapColumnShown both test.
     */
    private int sortDirection;
    /**
     * Title of the sorted column; it starts empty so the equals check in isMarketCapColumnShown
     * works before updateData runs, and callers should keep it non-null.
     */
    private String sortColumn = "";
    /**
     * When true, all value columns share the space left after the name column; when false, column
     * 1 takes the remaining width and column 2 may be drawn as a colored pill.
     */
    private boolean compact;
    private Portfolio portfolio;
    private PrivilegeConfig colorHelper;
    /**
     * Selects the formatting rules: tab 1 uses the per-title switch in bindCell and enables
     * flashing, region counting and the fullscreen icon; tabs 2 and 3 use the net-value columns.
     */
    private int tabType;
    private QuoteAlertListener listener;
    /**
     * Per-symbol change values read by flashChangedItem; setChangeMap stores the caller's map
     * itself, so the zero written back after a flash is visible to that caller.
     */
    private Map<String, Double> changeMap = new HashMap<>();
    /**
     * Text color and drawable ids filled by initColorResources; the positive and negative pairs
     * swap with PrivilegeConfig.isVersionChanged.
     */
    private int textColor;
    private int negativeBackgroundRes;
    private int positiveBackgroundRes;
    private int defaultPaddingRes;
    private int positivePaddingRes;
    private int negativePaddingRes;

    /**
     * Right padding of 5dp so right-aligned text does not touch the cell edge.
     */
    private int cellPadding;

    /**
     * Order matters: activity and compact must be stored before initWidths, which reads the screen
     * size from the activity and tests compact. columnTitles is still null here, so a compact
     * adapter starts with a divisor of five until titles arrive.
     */
    public PortfolioAdapter(final FragmentActivity activity, boolean compact, Portfolio portfolio) {
        cellPadding = (int) DisplayUtils.dipToPxFloat(5);
        regions = new ArrayList<>();
        this.activity = activity;
        this.compact = compact;
        this.portfolio = portfolio;
        initWidths();
        initColorResources();
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Maps each view type to its layout and holder; viewTypeRow and any unmatched type fall
     * through to ItemHolder. The FrameLayout casts require those three layouts to have a
     * FrameLayout root, otherwise inflation ends in a ClassCastException.
     */
    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == viewTypeHeader) {
            view = inflater.inflate(R.layout.portfolio_item_row_header, parent, false);
            return new NameHolder(view);
        } else if (viewType == viewTypeUsPrice) {
            view = (FrameLayout) inflater.inflate(R.layout.portfolio_item_row_us_price, parent, false);
            return new CurrentPriceHolder(view);
        } else if (viewType == viewTypeUsPrePost) {
            view = (FrameLayout) inflater.inflate(R.layout.portfolio_item_row_us_prepost, parent, false);
            return new PercentageHolder(view);
        } else {
            view = (FrameLayout) inflater.inflate(R.layout.portfolio_item_row_normal, parent, false);
            return new ItemHolder(view);
        }
    }

    /**
     * Re-derives the view type for this cell and casts the holder to match, so the cast only holds
     * while getCellViewType returns the same type it gave when the holder was created. Click
     * listeners are set on every bind because a recycled holder would otherwise keep callbacks for
     * an earlier quote and row.
     */
    @Override
    public void bindCellViewHolder(RecyclerView.ViewHolder holder, final int row, final int column) {
        int type_view = getCellViewType(row, column);
        // The quote is fetched before the switch, so row must be a data row; header cells go
        // through onBindHeaderViewHolder instead.
        final StockQuote quote = quotes.get(row);
        bindClickListeners(holder.itemView, quote, row, column);
        switch (type_view) {
            case viewTypeHeader:
                ((NameHolder) holder).bindName(quote);
                break;
            case viewTypeUsPrice:
                ((CurrentPriceHolder) holder).bindPrice(quote);
                break;
            case viewTypeUsPrePost:
                // Visibility of the lower area is set first, so the extended-hours line stays
                // hidden for quotes isPrePostShown rejects; bindChange fills the main line and
                // bindPrePostValue the smaller one.
                PercentageHolder percentageHolder = (PercentageHolder) holder;
                percentageHolder.updateExtVisibility(quote);
                percentageHolder.bindChange(quote, row, column);
                percentageHolder.bindPrePostValue(quote, row, column);
                break;
            default:
                ((ItemHolder) holder).bindItem(quote, row, column);
                break;
        }
    }


    /**
     * Rows past the end of quotes or holding null are left untouched. Only in the portfolio whose
     * id is -8 does a quote that is not followed get a gray gradient (the night drawable when
     * AppRouter.isAppReady is true); every other row is reset to transparent so a recycled view
     * drops the gradient.
     */
    @Override
    public void applyItemBackground(View view, int position) {
        if (position >= quotes.size()) {
            return;
        }
        StockQuote quote = quotes.get(position);
        if (quote == null) {
            return;
        }
        if (!quote.isFollow() && isAllPortfolio()) {
            if (AppRouter.isAppReady()) {
                view.setBackgroundResource(R.drawable.bg_gradient_gray_night);
            } else {
                view.setBackgroundResource(R.drawable.bg_gradient_gray);
            }
        } else {
            view.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        }
    }

    /**
     * Flashes a row only on tab 1 and only when changeMap has an entry for its symbol. A positive
     * change picks positiveBackgroundRes, a negative one negativeBackgroundRes, and zero or null
     * leaves 0, which clears the background before the animation plays.
     */
    @Override
    public void flashChangedItem(View view, int position) {
        if (position >= quotes.size()) {
            return;
        }
        StockQuote quote = quotes.get(position);
        if (quote == null) {
            return;
        }
        String symbol = quote.getSymbol();
        if (tabType == 1 && changeMap.containsKey(symbol)) {
            Double change = changeMap.get(symbol);
            int backgroundRes = 0;
            if (change != null) {
                if (change > 0) {
                    backgroundRes = positiveBackgroundRes;
                } else if (change < 0) {
                    backgroundRes = negativeBackgroundRes;
                }
            }
            view.setBackgroundResource(backgroundRes);
            playFlashAnimation(view);
            // Writing 0.0 instead of removing the key means a later call for the same symbol still
            // animates, but with background 0, until the map holds a new value.
            changeMap.put(symbol, 0.0);
        }
    }

    /**
     * Only the first header cell gets the holder with the fullscreen and restore controls; every
     * other header type becomes a plain HeaderHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == viewTypeHeadFirst) {
            view = inflater.inflate(R.layout.portfolio_table_head_first_column, parent, false);
            return new FirstColumnHolder(view);
        } else {
            view = inflater.inflate(R.layout.portfolio_table_head_item, parent, false);
            return new HeaderHolder(view);
        }
    }

    /**
     * Uses getCellViewType with getHeaderRow so header cells resolve to the same types
     * onCreateHeaderViewHolder saw. bindTitleState runs before the title is set and decides
     * whether the title or the restore text is visible.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int column) {
        int type_view = getCellViewType(getHeaderRow(), column);

        switch (type_view) {
            case viewTypeHeadFirst:
                FirstColumnHolder firstColumnHolder = (FirstColumnHolder) holder;
                firstColumnHolder.bindTitleState();
                firstColumnHolder.bindFullscreenButton(column);
                firstColumnHolder.bindStockTitle(columnTitles.get(column));
                break;
            case viewTypeHeadItem:
                HeaderHolder headerHolder = (HeaderHolder) holder;
                headerHolder.bindTitle(columnTitles.get(column), column);
                headerHolder.bindHeaderSort(column);
                headerHolder.bindClick(column);
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * The header row is tested first because quotes.get is only valid for data rows. For a data
     * row, the two extended-hours types need both isMarketTypeQuote (column 1 or 2 and a US type)
     * and a column one or two past the first; otherwise the first column is the name cell and
     * anything else a plain value cell.
     */
    @Override
    public int getCellViewType(int row, int column) {
        if (row == getHeaderRow()) {
            if (column == getFirstColumn()) {
                return viewTypeHeadFirst;
            } else {
                return viewTypeHeadItem;
            }
        }

        StockQuote quote = quotes.get(row);

        if (isMarketTypeQuote(quote.type, column) && column == getFirstColumn() + 1) {
            return viewTypeUsPrice;
        }

        if (isMarketTypeQuote(quote.type, column) && column == getFirstColumn() + 2) {
            return viewTypeUsPrePost;
        }

        if (column == getFirstColumn()) {
            return viewTypeHeader;
        }
        return viewTypeRow;
    }

    /**
     * Null or empty quotes give 0 rows, so the table asks for no data cells before updateData
     * supplies a list.
     */
    @Override
    public int getRowCount() {
        if (quotes != null && quotes.size() > 0) {
            return quotes.size();
        }
        return 0;
    }

    /**
     * The column count follows columnTitles alone, so every quote must be bindable for every title
     * in that list.
     */
    @Override
    public int getColumnCount() {
        if (columnTitles != null && columnTitles.size() > 0) {
            return columnTitles.size();
        }
        return 0;
    }

    /**
     * Width depends only on the column, never on the row. Example at a density of 3 on a 1080px
     * screen: the name column is 450px, and in the full layout column 1 gets 1080 - 450 - 300 =
     * 330px while the other columns get 300px.
     */
    @Override
    public int getColumnWidth(int row, int column) {
        if (column == getFirstColumn()) {
            return nameColumnWidth;
        } else if (column == 1 && !compact) {
            return remainingWidth;
        } else {
            return valueColumnWidth;
        }
    }

    /**
     * Screen width is read only here, at construction; updateColumnWidths reuses the stored value.
     */
    private void initWidths() {
        screenWidth = DisplayUtils.getScreenWidthCompat(activity);
        updateColumnWidths();
    }

    /**
     * In the full layout value columns are a fixed 100dp and column 1 absorbs what is left; in
     * compact mode the split is handed to updateFillWidth.
     */
    public void updateColumnWidths() {
        if (!compact) {
            valueColumnWidth = (int) DisplayUtils.dipToPxFloat(100);
            remainingWidth = screenWidth - nameColumnWidth - valueColumnWidth;
        } else {
            updateFillWidth();
        }
    }

    /**
     * Divides the space right of the name column evenly among the value columns. With up to five
     * titles the divisor is the title count minus one for the name column; with no titles or more
     * than five it stays 5. Example: a 1080px screen and a 450px name column with 4 titles give
     * (1080 - 450) / 3 = 210px; with 8 titles 630 / 5 = 126px.
     */
    private void updateFillWidth() {
        if (compact) {
            int divider = 5;
            if (columnTitles != null && columnTitles.size() > 0 && columnTitles.size() <= 5) {
                divider = columnTitles.size() - 1;
            }
            valueColumnWidth = (screenWidth - nameColumnWidth) / divider;
        }
    }

    /**
     * Chooses the text color and the up/down drawables. isVersionChanged swaps the mapping: when
     * true positive values use the red drawables and negative the green, otherwise the reverse;
     * AppRouter.isAppReady picks the night variants of the text color and cell backgrounds.
     * Calling it again recomputes all of these fields.
     */
    public void initColorResources() {
        this.colorHelper = PrivilegeConfig.getInstance();
        if (AppRouter.isAppReady()) {
            this.textColor = activity.getResources().getColor(R.color.blk_level1_night);
        } else {
            this.textColor = activity.getResources().getColor(R.color.blk_level1);
        }
        defaultPaddingRes = R.drawable.round_corner_portfolio_default_padding;
        if (colorHelper.isVersionChanged()) {
            positivePaddingRes = R.drawable.round_corner_portfolio_red_padding;
            negativePaddingRes = R.drawable.round_corner_portfolio_green_padding;
            if (AppRouter.isAppReady()) {
                positiveBackgroundRes = R.drawable.bg_portfolio_cell_red_night;
                negativeBackgroundRes = R.drawable.bg_portfolio_cell_green_night;
            } else {
                positiveBackgroundRes = R.drawable.bg_portfolio_cell_red;
                negativeBackgroundRes = R.drawable.bg_portfolio_cell_green;
            }
        } else {
            positivePaddingRes = R.drawable.round_corner_portfolio_green_padding;
            negativePaddingRes = R.drawable.round_corner_portfolio_red_padding;
            if (AppRouter.isAppReady()) {
                positiveBackgroundRes = R.drawable.bg_portfolio_cell_green_night;
                negativeBackgroundRes = R.drawable.bg_portfolio_cell_red_night;
            } else {
                positiveBackgroundRes = R.drawable.bg_portfolio_cell_green;
                negativeBackgroundRes = R.drawable.bg_portfolio_cell_red;
            }
        }
    }

    public void setListener(QuoteAlertListener listener) {
        this.listener = listener;
    }

    /**
     * True only for column 2 outside gesture mode in the full layout; such cells are drawn as a
     * colored pill with white text, and their tap goes to notifyItemClick instead of onAddStock.
     */
    private boolean isRowTwoVisible(int column) {
        return !StockSettingStore.isGestureMode() && column == 2 && !compact;
    }

    /**
     * Same test without the column check; gates the fullscreen icon in the first header cell.
     */
    private boolean isFullLayout() {
        return !StockSettingStore.isGestureMode() && !compact;
    }

    /**
     * Compares against the fixed id -8; a null portfolio gives false.
     */
    private boolean isAllPortfolio() {
        return portfolio != null && portfolio.getId() == -8;
    }

    /**
     * Only columns 1 and 2 can hold the extended-hours cells, and only for quotes whose type
     * StockUtils.isUsType accepts.
     */
    private boolean isMarketTypeQuote(int type, int column) {
        if (column != 1 && column != 2) {
            return false;
        }

        return StockUtils.isUsType(type);
    }

    /**
     * Stores the list itself and recomputes compact widths, since the divisor depends on the title
     * count.
     */
    public void setColumnTitles(ArrayList<String> columnTitles) {
        this.columnTitles = columnTitles;
        updateFillWidth();
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    /**
     * Replaces quotes and titles by reference and records the sort state the headers read. Call
     * setTabType first: regions are rebuilt only when tabType is already 1, and for other tabs the
     * list stays empty, which keeps isMarketCapColumnShown false.
     */
    public void updateData(List<StockQuote> quotes, ArrayList<String> columnTitles, String sortColumnName, int direction) {
        this.sortColumn = sortColumnName;
        this.sortDirection = direction;
        this.quotes = quotes;
        this.columnTitles = columnTitles;
        updateFillWidth();
        // Regions only need to tell one market from several, so the loop stops once a second
        // distinct region appears. Example: regions A, A, B, C stop at B with a size of 2.
        regions.clear();
        if (tabType == 1) {
            for (StockQuote quote: quotes) {
                // Null quotes and quotes without market data are skipped rather than counted as a
                // region.
                if (quote == null || quote.market == null) {
                    continue;
                }
                String region = quote.market.region;
                if (!regions.contains(region)) {
                    regions.add(region);
                }
                if (regions.size() > 1) {
                    break;
                }
            }
        }
    }

    /**
     * Returns the stored list itself, so changes made through it affect the next bind.
     */
    public List<StockQuote> getQuotes() {
        return quotes;
    }

    public void setChangeMap(Map<String, Double> changeMap) {
        this.changeMap = changeMap;
    }

    /**
     * Top-left header cell, which shows either the stock title or a restore control depending on
     * the sort state, plus an optional fullscreen icon.
     */
    class FirstColumnHolder extends RecyclerView.ViewHolder {
        ImageView fullscreenIcon;
        TextView restoreText;
        TextView stockTitleText;

        public FirstColumnHolder(@NonNull View itemView) {
            super(itemView);
            fullscreenIcon = itemView.findViewById(R.id.portfolio_turn_to_fullscreen);
            restoreText = itemView.findViewById(R.id.restore_default);
            stockTitleText = itemView.findViewById(R.id.stock_title);
        }


        /**
         * The icon shows only on tab 1 in the full layout outside gesture mode; its debounced
         * click calls listener.onClearAll. The click listener is set again on each bind because
         * the holder may be reused.
         */
        public void bindFullscreenButton(int column) {
            if (isFullLayout() && tabType == 1) {
                fullscreenIcon.setVisibility(View.VISIBLE);
                fullscreenIcon.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        if (listener != null) {
                            listener.onClearAll();
                        }
                    }
                });
            } else {
                fullscreenIcon.setVisibility(View.GONE);
            }
        }

        public void bindStockTitle(String title) {
            stockTitleText.setText(title);
        }

        /**
         * Shows the plain title only when direction is 0 and either the sort column is sortable
         * for this tab or, with no sort column, the title at index 2 is sortable; every other
         * state shows the restore text. Example: tab 2, direction 0, sortColumn "涨跌幅" keeps the
         * title, while direction 1 shows restore. With an empty sortColumn the title list needs at
         * least three entries.
         */
        public void bindTitleState() {
            if (sortDirection == 0 && ((!TextUtils.isEmpty(sortColumn) && isSortableColumn(sortColumn)) || (TextUtils.isEmpty(sortColumn) && isSortableColumn(columnTitles.get(2))))) {
                restoreText.setVisibility(View.GONE);
                stockTitleText.setVisibility(View.VISIBLE);
            } else {
                showRestoreDefault();

            }
        }

        /**
         * Swaps the title for the restore text and wires its debounced click to
         * listener.onRefreshAll.
         */
        private void showRestoreDefault() {
            restoreText.setVisibility(View.VISIBLE);
            stockTitleText.setVisibility(View.GONE);
            restoreText.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onRefreshAll();
                    }
                }
            });
        }
    }

    /**
     * One value-column header: a title with a sort arrow drawn to its right and an optional
     * currency icon.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView headTitleText;
        ImageView moneyTypeIcon;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            this.headTitleText = itemView.findViewById(R.id.item_layout);
            this.moneyTypeIcon = itemView.findViewById(R.id.iv_money_type);
            // Tapping the currency icon flips the static PortfolioListFragment.currencyType
            // between 1 and 2 (any other value is left alone) and posts a SortChangeEvent for this
            // tab on the default EventBus; the icon image itself is not changed here, only on a
            // later bindTitle.
            this.moneyTypeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(PortfolioListFragment.currencyType == 1){
                        PortfolioListFragment.currencyType = 2;
                    } else if(PortfolioListFragment.currencyType == 2){
                        PortfolioListFragment.currencyType = 1;
                    }
                    StockSortController.SortChangeEvent  event = new StockSortController.SortChangeEvent(tabType, 3);
                    EventBus.getDefault().post(event);
                }
            });
        }

        /**
         * indexOf returns -1 when sortColumn is empty or not in the list, so then every header
         * shows the neutral arrow; only the sorted column shows the arrow for sortDirection.
         */
        public void bindHeaderSort(int column) {
            if (column == columnTitles.indexOf(sortColumn)) {
                setSortArrow(sortDirection, headTitleText);
            } else {
                setSortArrow(0, headTitleText);
            }
        }

        /**
         * Header titles are right-aligned to match the value cells. The currency icon appears only
         * on the "总市值" header and only while isMarketCapColumnShown is true; a currencyType other
         * than 1 or 2 leaves whatever image the icon had.
         */
        public void bindTitle(String text, int column) {
            headTitleText.setText(text);
            headTitleText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            if(text.equals("总市值") && isMarketCapColumnShown()){
                moneyTypeIcon.setVisibility(View.VISIBLE);
                if(PortfolioListFragment.currencyType == 1){
                    moneyTypeIcon.setImageResource(R.drawable.money_type_cny);
                } else if (PortfolioListFragment.currencyType == 2){
                    moneyTypeIcon.setImageResource(R.drawable.money_type_usd);
                }

            } else {
                moneyTypeIcon.setVisibility(View.GONE);
            }
        }

        /**
         * The title is captured at bind time, while onTitleClick reads sortDirection when the tap
         * happens and passes both to onRemoveItem.
         */
        public void bindClick(int column) {
            final String title = columnTitles.get(column);
            headTitleText.setOnClickListener(view -> onTitleClick(title, view));
        }

        private void onTitleClick(String s, View view) {
            if (listener != null) {
                listener.onRemoveItem(s, sortDirection);
            }
        }

        /**
         * Maps 1 to the up arrow and -1 to the down arrow; 0 and any other value give the neutral
         * arrow. The drawable is placed at the right end of the text, replacing any earlier
         * compound drawables.
         */
        private void setSortArrow(int direction, TextView textView) {
            @DrawableRes int drawable;
            switch (direction) {
                case 1:
                    drawable = R.drawable.arrow_up_sort_new;
                    break;
                case -1:
                    drawable = R.drawable.arrow_down_sort_new;
                    break;
                case 0:
                default:
                    drawable = R.drawable.arrow_no_sort_new;
                    break;
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        }
    }

    /**
     * Shared formatting for value cells: bindCell picks text and color from the column title and
     * tab, while applyCellBackground, bindText and bindCellWithExtra handle the pill style of
     * column 2.
     */
    class BaseItemHolder extends RecyclerView.ViewHolder {

        public BaseItemHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Order matters: applyCellBackground runs first and gives plain cells a theme text color,
         * then bindText overrides it with the color chosen per title. Titles not matched by either
         * switch, and tabs other than 1, 2 and 3, set no text.
         */
        public void bindCell(TextView textView, StockQuote quote, int row, int column) {
            String title = columnTitles.get(column);
            applyCellBackground(textView, quote, column, title);

            if (tabType == 1) {
                switch (title) {
                    case "最新价":
                        // A status of 0 shows the placeholder instead of a price; the color
                        // follows the sign of the percent change, not the price.
                        bindText(textView, quote.getStatus() == 0 ? emptyValue : StockUtils.formatPrice(quote.getTickSize(), Double.valueOf(quote.getCurrent())), colorHelper.resolveCode(Float.valueOf(quote.getPercent())), column);
                        break;
                    case "涨跌幅":
                        // Trading status is checked before formatting: suspended, delisted and
                        // unlisted quotes show their status string, which bindText centers when
                        // the cell is a pill.
                        bindText(textView,
                                quote.getStatus() == StockStatus.SUSPEND.value() ? ResourceUtil.getAppResources().getString(R.string.deal_status_suspension) :
                                        (quote.getStatus() == StockStatus.DELIST.value() ? ResourceUtil.getAppResources().getString(R.string.deal_status_exit) :
                                                (quote.getStatus() == StockStatus.UNLISTED.value() ?  ResourceUtil.getAppResources().getString(R.string.deal_status_preipo) : StockUtils.formatNumber(Double.valueOf(quote.getPercent()), 2, true, true) + "%")),
                                colorHelper.resolveCode(Float.valueOf(quote.getPercent())), column);
                        break;
                    case "涨跌额":
                        // A plus sign is added only for a change above zero; zero and negative
                        // values get no prefix from this step.
                        String Change = StockUtils.formatPrice(quote.getTickSize(), Double.valueOf(quote.getChange()));
                        bindText(textView, ChartUtils.format("{0}{1}", quote.getChange() > 0 ? "+" : "", Change), colorHelper.resolveCode(Double.valueOf(quote.getChange())), column);
                        break;
                    case "成交量":
                        bindText(textView, StockDataUtils.formatVolume((long) quote.getVolume(), quote), textColor, column);
                        break;
                    case "换手率":
                        bindText(textView, quote.getTurnoverRate() == null ? emptyValue : quote.getTurnoverRate(), textColor, column);
                        break;
                    case "成交额":
                        bindText(textView, TextFormatter.formatLargeNumber(quote.getAmount()), textColor, column);
                        break;
                    case "市盈(TTM)":
                        // A negative value shows "亏损", zero shows the placeholder, and positive
                        // values are formatted.
                        String peTTM = quote.getPeTtm() >= 0 ? (quote.getPeTtm() == 0 ? emptyValue : TextFormatter.formatLargeNumber(quote.getPeTtm()))
                                : "亏损";

                        bindText(textView, peTTM, textColor, column);
                        break;
                    case "量比":
                        // A zero ratio counts as missing and shows the placeholder in the default
                        // text color.
                        int color = (quote.getVolumeRatio() == 0 ? textColor : colorHelper.resolveCode(quote.getVolumeRatio()));
                        bindText(textView, quote.getVolumeRatio() == 0 ? emptyValue : TextFormatter.formatLargeNumber(quote.getVolumeRatio()), color, column);
                        break;
                    case "股息率":
                        bindText(textView, TextFormatter.formatPercentOrDash(quote.getDividendYield(), 2), textColor, column);
                        break;

                    case "振幅":
                        bindText(textView, quote.getAmplitude() == 0 ? emptyValue : TextFormatter.formatPercentOrDash(quote.getAmplitude(), 2), textColor, column);
                        break;

                    case "关注数":
                        bindText(textView, TextFormatter.formatNumberPlain(quote.getFollowers()), textColor, column);
                        break;

                    case "市盈(动)":
                        bindText(textView, TextFormatter.formatFixed(quote.getPeForecast(), 2), textColor, column);
                        break;

                    case "市销(TTM)":
                        bindText(textView, TextFormatter.formatFixed(quote.getPs(), 2), textColor, column);
                        break;

                    case "市现(TTM)":
                        bindText(textView, TextFormatter.formatFixed(quote.getPcf(), 2), textColor, column);
                        break;

                    case "年初至今":
                        // Each period column compares the current price with a stored baseline; a
                        // null baseline shows the placeholder in the equal color. Example: current
                        // 12 against a baseline of 10 gives (12 - 10) * 100 / 10 = 20, formatted
                        // as a signed percent.
                        if (quote.getPt_cy() == null) {
                            bindText(textView, emptyValue, colorHelper.getEqualCode(), column);
                        } else {
                            double value = calcPercentChange(quote.current, quote.getPt_cy());
                            bindText(textView, TextFormatter.formatSignedPercent(value, 2), colorHelper.resolveCode(Double.valueOf(value)), column);
                        }
                        break;
                    case "5日涨幅":
                        if (quote.getPt5() == null) {
                            bindText(textView, emptyValue, colorHelper.getEqualCode(), column);
                        } else {
                            double value = calcPercentChange(quote.current, quote.getPt5());
                            bindText(textView, TextFormatter.formatSignedPercent(value, 2), colorHelper.resolveCode(Double.valueOf(value)), column);
                        }
                        break;
                    case "10日涨幅":
                        if (quote.getPt10() == null) {
                            bindText(textView, emptyValue, colorHelper.getEqualCode(), column);
                        } else {
                            double value = calcPercentChange(quote.current, quote.getPt10());
                            bindText(textView, TextFormatter.formatSignedPercent(value, 2), colorHelper.resolveCode(Double.valueOf(value)), column);
                        }
                        break;
                    case "20日涨幅":
                        if (quote.getPt20() == null) {
                            bindText(textView, emptyValue, colorHelper.getEqualCode(), column);
                        } else {
                            double value = calcPercentChange(quote.current, quote.getPt20());
                            bindText(textView, TextFormatter.formatSignedPercent(value, 2), colorHelper.resolveCode(Double.valueOf(value)), column);
                        }
                        break;
                    case "60日涨幅":
                        if (quote.getPt60() == null) {
                            bindText(textView, emptyValue, colorHelper.getEqualCode(), column);
                        } else {
                            double value = calcPercentChange(quote.current, quote.getPt60());
                            bindText(textView, TextFormatter.formatSignedPercent(value, 2), colorHelper.resolveCode(Double.valueOf(value)), column);
                        }
                        break;
                    case "120日涨幅":
                        if (quote.getPt120() == null) {
                            bindText(textView, emptyValue, colorHelper.getEqualCode(), column);
                        } else {
                            double value = calcPercentChange(quote.current, quote.getPt120());
                            bindText(textView, TextFormatter.formatSignedPercent(value, 2), colorHelper.resolveCode(Double.valueOf(value)), column);
                        }
                        break;
                    case "250日涨幅":
                        if (quote.getPt250() == null) {
                            bindText(textView, emptyValue, colorHelper.getEqualCode(), column);
                        } else {
                            double value = calcPercentChange(quote.current, quote.getPt250());
                            bindText(textView, TextFormatter.formatSignedPercent(value, 2), colorHelper.resolveCode(Double.valueOf(value)), column);
                        }
                        break;
                    case "涨速":
                        // The value passes through zeroIfTiny with 2 digits before formatting,
                        // while the color still uses the raw value.
                        bindText(textView, TextFormatter.formatSignedPercentZero(TextFormatter.zeroIfTiny(quote.getAccer(), 2), 2), colorHelper.resolveCode(quote.getAccer()), column);
                        break;
                    case "流通股本":
                        bindText(textView, TextFormatter.formatLargeNumber(quote.getFloatShares()), textColor, column);
                        break;
                    case "总股本":
                        bindText(textView, TextFormatter.formatLargeNumber(quote.getTotalShares()), textColor, column);
                        break;
                    case "主力净流入":
                        bindText(textView, TextFormatter.formatLargeNumber(quote.getMainNetInflows()), colorHelper.resolveCode(Double.valueOf(quote.getMainNetInflows())), column);
                        break;
                    case "资金净流入":
                        bindText(textView, TextFormatter.formatLargeNumber(quote.getCapitalNetInflows()), colorHelper.resolveCode(Double.valueOf(quote.getCapitalNetInflows())), column);
                        break;
                    case "市净率":
                        bindText(textView, quote.getPb() == 0 ? emptyValue : TextFormatter.formatLargeNumber(quote.getPb()), textColor, column);
                        break;
                    case "总市值":
                        // Market cap is converted with StockSortController.convertCurrency only
                        // while isMarketCapColumnShown is true; a formatted "0.00" is replaced by
                        // the placeholder.
                        String marketCapital = TextFormatter.formatLargeNumber(isMarketCapColumnShown() ? StockSortController.convertCurrency(activity, quote.getMarketCapital(), quote.type) : quote.getMarketCapital());
                        bindText(textView, TextUtils.equals(marketCapital, "0.00") ? emptyValue : marketCapital, textColor, column);
                        break;
                    case "ROE(TTM)":
                        // ROE is drawn in the equal color whatever its sign, unlike the two growth
                        // columns below, which color by sign.
                        bindText(textView, TextFormatter.formatPercentOrDash(quote.getRoeTtm(), 2), colorHelper.getEqualCode(), column);
                        break;
                    case "营收增速":
                        bindText(textView, StockUtils.formatNumber(Double.valueOf(quote.getIncomeCagr()), 2, true, true) + "%", colorHelper.resolveCode(Double.valueOf(quote.getIncomeCagr())), column);
                        break;
                    case "净利增速":
                        bindText(textView, StockUtils.formatNumber(Double.valueOf(quote.getNetProfitCagr()), 2, true, true) + "%", colorHelper.resolveCode(Double.valueOf(quote.getNetProfitCagr())), column);
                        break;
                    default:
                        break;
                }
            } else if (tabType == 2 || tabType == 3) {
                // Tabs 2 and 3 format only net value (4 decimals) and daily change; both go
                // through bindCellWithExtra, which also styles the pill.
                switch (title) {
                    case "最新净值":
                    case "净值":
                        bindCellWithExtra(textView, StockUtils.formatDecimal(Double.valueOf(quote.getCurrent()), 4), textColor, quote, column);
                        break;
                    case "涨跌幅":
                    case "日收益":
                        // 日收益或者涨跌幅，取percent显示
                        double change = quote.getPercent();
                        bindCellWithExtra(textView, StockUtils.formatNumber(Double.valueOf(change), 2, true, true) + "%", colorHelper.resolveCode(Double.valueOf(change)), quote, column);
                        break;
                }
            }
        }

        /**
         * For pill cells, derives a number whose sign picks the positive, negative or default
         * padding drawable: period columns use calcPercentChange (0 for a null baseline), ROE and
         * the growth columns use their raw value, and any other title uses percent. Non-pill cells
         * get the theme text color, no background and no padding.
         */
        private void applyCellBackground(TextView textView, StockQuote quote, int column, String title) {
            if (isRowTwoVisible(column)) {
                double change;
                if (title.equals("年初至今")) {
                    // 年初至今
                    if (quote.getPt_cy() == null) {
                        change = 0;
                    } else {
                        change = calcPercentChange(quote.current, quote.getPt_cy());
                    }
                } else if (title.equals("5日涨幅")) {
                    if (quote.getPt5() == null) {
                        change = 0;
                    } else {
                        change = calcPercentChange(quote.current, quote.getPt5());
                    }
                } else if (title.equals("10日涨幅")) {
                    if (quote.getPt10() == null) {
                        change = 0;
                    } else {
                        change = calcPercentChange(quote.current, quote.getPt10());
                    }
                } else if (title.equals("20日涨幅")) {
                    if (quote.getPt20() == null) {
                        change = 0;
                    } else {
                        change = calcPercentChange(quote.current, quote.getPt20());
                    }
                } else if (title.equals("60日涨幅")) {
                    if (quote.getPt60() == null) {
                        change = 0;
                    } else {
                        change = calcPercentChange(quote.current, quote.getPt60());
                    }
                } else if (title.equals("120日涨幅")) {
                    if (quote.getPt120() == null) {
                        change = 0;
                    } else {
                        change = calcPercentChange(quote.current, quote.getPt120());
                    }
                } else if (title.equals("250日涨幅")) {
                    if (quote.getPt250() == null) {
                        change = 0;
                    } else {
                        change = calcPercentChange(quote.current, quote.getPt250());
                    }
                } else if (title.equals("ROE(TTM)")) {
                    change = quote.getRoeTtm();
                } else if (title.equals("营收增速")) {
                    change = quote.getIncomeCagr();
                } else if (title.equals("净利增速")) {
                    change = quote.getNetProfitCagr();
                } else {
                    change = quote.getPercent();
                }

                // On tab 3 the cube daily gain overrides whatever the title chose, but the volume
                // ratio rule below still takes precedence.
                if (tabType == 3) {
                    change = (float) quote.getCubeDailyGain();
                }
                // Volume ratio is centered on 1.0, so it becomes +1, 0 or -1: 1.3 gives a positive
                // pill, 0.8 a negative one and exactly 1.0 the default.
                if (title.equals("量比")) {
                    if (quote.getVolumeRatio() == 1.0) {
                        change = 0;
                    } else if (quote.getVolumeRatio() > 1.0) {
                        change = 1;
                    } else {
                        change = -1;
                    }
                }

                if (change > 0) {
                    textView.setBackgroundResource(positivePaddingRes);
                } else if (change < 0) {
                    textView.setBackgroundResource(negativePaddingRes);
                } else {
                    textView.setBackgroundResource(defaultPaddingRes);
                }
                textView.setPadding(0, 0, cellPadding, 0);
            } else {
                textView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, (Context) activity));
                textView.setBackgroundResource(0);
                textView.setPadding(0, 0, 0, 0);
            }
        }

        /**
         * Pill cells always get white text on their colored background; other cells use the given
         * color. The three status strings are centered without padding inside a pill, and
         * everything else is right-aligned with cellPadding.
         */
        private void bindText(TextView textView, String text, int textColorRes, int column) {
            if (isRowTwoVisible(column)) {
                textView.setTextColor(ResourceUtil.getColor(R.color.white));
            } else {
                textView.setTextColor(textColorRes);
            }
            textView.setText(text);
            String suspension = ResourceUtil.getAppResources().getString(R.string.deal_status_suspension);
            String exit = ResourceUtil.getAppResources().getString(R.string.deal_status_exit);
            String preIPO = ResourceUtil.getAppResources().getString(R.string.deal_status_preipo);

            if (isRowTwoVisible(column) && (text.equals(exit) || text.equals(suspension) || text.equals(preIPO))) {
                textView.setPadding(0, 0, 0, 0);
                textView.setGravity(Gravity.CENTER);
            } else {
                textView.setPadding(0, 0, cellPadding, 0);
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }

        /**
         * Cell binder for tabs 2 and 3: sets text and alignment itself, and inside a pill the
         * color comes from percent whatever the column.
         */
        private void bindCellWithExtra(TextView textView, String mainText, int mainTextColor, StockQuote quote, int column) {
            textView.setText(mainText);
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            if (isRowTwoVisible(column)) {
                textView.setTextColor(ResourceUtil.getColor(R.color.white));
                double change = quote.getPercent();
                if (change > 0) {
                    textView.setBackgroundResource(positivePaddingRes);
                } else if (change < 0) {
                    textView.setBackgroundResource(negativePaddingRes);
                } else {
                    textView.setBackgroundResource(defaultPaddingRes);
                }
                textView.setPadding(0, 0, cellPadding, 0);
            } else {
                textView.setTextColor(mainTextColor);
                textView.setPadding(0, 0, 0, 0);
                textView.setBackgroundResource(0);
            }

            // A tab 3 column 2 cell whose cube close time is set and is not the epoch shows the
            // close status string instead of the value; in a pill it is centered on the default
            // background, otherwise right-aligned in the normal text color.
            if (tabType == 3 && column == 2 && (quote.getCubeClosedAt() != null && !quote.getCubeClosedAt().equals(new Date(0)))) {
                textView.setText(R.string.deal_status_close);

                if (isRowTwoVisible(column)) {
                    textView.setPadding(0, 0, 0, 0);
                    textView.setGravity(Gravity.CENTER);
                    textView.setBackgroundResource(defaultPaddingRes);
                } else {
                    textView.setPadding(0, 0, cellPadding, 0);
                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    textView.setTextColor(textColor);
                }
            }

        }

        /**
         * Percent change from previous to current; a previous of 0 returns 0 instead of dividing.
         * Example: current 9 against previous 12 gives (9 - 12) * 100 / 12 = -25.
         */
        private double calcPercentChange(double current, double previous) {
            return previous != 0 ? (current - previous) * 100 / previous : 0;
        }
    }

    /**
     * Plain value cell; all formatting happens in bindCell.
     */
    class ItemHolder extends BaseItemHolder {
        AutoAdjustSizeTextView itemLayout;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            this.itemLayout = itemView.findViewById(R.id.item_layout);
        }

        public void bindItem(StockQuote quote, int row, int column) {
            bindCell(itemLayout, quote, row, column);
        }
    }

    /**
     * Cell for the column two past the first for US-type quotes: the change on the main line and
     * an extended-hours value below it.
     */
    class PercentageHolder extends BaseItemHolder {
        AutoAdjustSizeTextView changeText;
        DINTextView extPriceText;
        TextView prePostText;
        View extLayout;

        public PercentageHolder(@NonNull View itemView) {
            super(itemView);
            changeText = itemView.findViewById(R.id.portfolio_change);
            extLayout = itemView.findViewById(R.id.portfolio_percentage_ext_ll);
            extPriceText = itemView.findViewById(R.id.portfolio_percentage_ext_tv);
            prePostText = itemView.findViewById(R.id.portfolio_percentage_ext_pre_post_tv);
        }

        /**
         * The lower line is shown only when isPrePostShown accepts the quote.
         */
        public void updateExtVisibility(StockQuote quote) {
            if (isPrePostShown(quote)) {
                extLayout.setVisibility(View.VISIBLE);
            } else {
                extLayout.setVisibility(View.GONE);
            }
        }

        public void bindChange(StockQuote quote, int row, int column) {
            bindCell(changeText, quote, row, column);
        }

        /**
         * The label is "盘前" when the market statusId is 2 and "盘后" for any other value, including
         * a missing market, which counts as 0. The lower value starts as the placeholder and is
         * replaced only for the "涨跌幅" and "涨跌额" titles.
         */
        public void bindPrePostValue(StockQuote quote, int row, int column) {
            String title = columnTitles.get(column);
            int marketStatus = quote.getMarket() != null ? quote.getMarket().statusId : 0;

            if (marketStatus == 2) {
                prePostText.setText("盘前");
            } else {
                prePostText.setText("盘后");
            }

            String bottomText = emptyValue;
            switch (title) {
                case "涨跌幅":
                    bottomText = TextFormatter.formatSignedPercent(quote.getPpPercent(), 2);
                    break;
                case "涨跌额":
                    bottomText = StockUtils.formatChange(0, quote.getPpChange());
                default:
                    break;
            }
            extPriceText.setText(bottomText);
        }
    }

    /**
     * Price cell for US-type quotes: the regular price with the extended-hours price below it. The
     * lower text is always set but hidden unless isPrePostShown passes; the main price is colored
     * by the percent sign, and status 0 shows the placeholder.
     */
    class CurrentPriceHolder extends RecyclerView.ViewHolder {
        TextView currentPriceText;
        TextView currentExtText;
        LinearLayout priceContainer;

        public CurrentPriceHolder(@NonNull View itemView) {
            super(itemView);
            this.currentPriceText = itemView.findViewById(R.id.portfolio_currentPrice);
            this.currentExtText = itemView.findViewById(R.id.portfolio_current_ext_tv);
            this.priceContainer = itemView.findViewById(R.id.price_container);
        }

        public void bindPrice(StockQuote quote) {
            final String currentPrice = quote.getStatus() == 0 ? emptyValue : StockUtils.formatPrice(quote.getTickSize(), Double.valueOf(quote.getCurrent()));
            final String ppCurrentPrice = StockUtils.formatPrice(quote.getTickSize(), Double.valueOf(quote.getPpCurrent()));
            int currentPriceColor = colorHelper.resolveCode(Float.valueOf(quote.getPercent()));

            currentPriceText.setText(currentPrice);
            currentPriceText.setTextColor(currentPriceColor);

            currentExtText.setText(ppCurrentPrice);
            currentExtText.setVisibility(isPrePostShown(quote) ? View.VISIBLE : View.GONE);

            currentPriceText.setPadding(0, 0, cellPadding, 0);
            currentExtText.setPadding(0, 0, cellPadding, 0);
        }
    }

    /**
     * First-column cell holding name, code and market or badge icons.
     */
    class NameHolder extends RecyclerView.ViewHolder {
        LinearLayout nameSymbolLayout;
        TextView nameText;
        ImageView stockTagIcon;
        ImageView cubeTypeIcon;
        ImageView cubeTopIcon;
        TextView codeText;
        TextView statusNotifyText;

        public NameHolder(@NonNull View itemView) {
            super(itemView);
            nameSymbolLayout = itemView.findViewById(R.id.name_and_symbol);
            nameText = itemView.findViewById(R.id.portfolio_stockName);
            cubeTypeIcon = itemView.findViewById(R.id.portfolio_stock_cube_type_icon);
            stockTagIcon = itemView.findViewById(R.id.portfolio_stockTag);
            cubeTopIcon = itemView.findViewById(R.id.portfolio_cube_in_top_list);
            codeText = itemView.findViewById(R.id.portfolio_stockCode);
            statusNotifyText = itemView.findViewById(R.id.portfolio_status_notify);
        }

        /**
         * When StockUtils.hasFormattedName accepts the type, both name and code are formatted by
         * StockUtils; otherwise the raw name is used and delayed quotes get " 延时" appended to the
         * symbol.
         */
        public void bindName(StockQuote quote) {
            final String name;
            final String code;
            if (StockUtils.hasFormattedName(quote.type)) {
                name = StockUtils.formatName(quote.getName(), quote.getType());
                code = StockUtils.formatSymbol(quote.getName(), quote.getSymbol(), quote.getType());
            } else {
                name = quote.getName();
                code = quote.isDelay() ? ChartUtils.format("{0} 延时", quote.getSymbol()) : quote.getSymbol();
            }

            codeText.setText(code);
            nameText.setText(name);

            // Tabs 1 and 2 tag by quote type: US types except type 80 show the US tag, then HK and
            // futures types their own tags, and all others none. Other tabs tag by the cube market
            // string, compared without case, and also set the badge and special-symbol icons.
            if (tabType == 1 || tabType == 2) {
                if (StockUtils.isUsType(quote.getType())) {
                    if (80 == quote.getType()) {
                        stockTagIcon.setVisibility(View.GONE);
                    } else {
                        stockTagIcon.setVisibility(View.VISIBLE);
                        stockTagIcon.setImageResource(R.drawable.tag_us);
                    }
                } else if (StockUtils.isHkType(quote.getType())) {
                    stockTagIcon.setVisibility(View.VISIBLE);
                    stockTagIcon.setImageResource(R.drawable.tag_hk);
                } else if (StockUtils.isFuturesType(quote.getType())) {
                    stockTagIcon.setVisibility(View.VISIBLE);
                    stockTagIcon.setImageResource(R.drawable.tag_futures);
                } else {
                    stockTagIcon.setVisibility(View.GONE);
                }
            } else {
                if ("us".equalsIgnoreCase(quote.getCubeMarket())) {
                    stockTagIcon.setVisibility(View.VISIBLE);
                    stockTagIcon.setImageResource(R.drawable.tag_us);
                } else if ("hk".equalsIgnoreCase(quote.getCubeMarket())) {
                    stockTagIcon.setVisibility(View.VISIBLE);
                    stockTagIcon.setImageResource(R.drawable.tag_hk);
                } else {
                    stockTagIcon.setVisibility(View.GONE);
                }

                if (!quote.isCubeBadgesExist()) {
                    cubeTopIcon.setVisibility(View.GONE);
                } else {
                    cubeTopIcon.setVisibility(View.VISIBLE);
                }
                if (isSpecialSymbol(quote.getSymbol())) {
                    cubeTypeIcon.setVisibility(View.VISIBLE);
                } else {
                    cubeTypeIcon.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * True only when the quote status is 1, the market statusId is 2, 6, 7 or 8, and the
     * extended-hours price is non-zero; a quote without market data counts as status 0 and fails.
     * Both CurrentPriceHolder and PercentageHolder use it, so their lower lines show or hide
     * together.
     */
    public boolean isPrePostShown(StockQuote quote) {
        int quoteStatus = quote.getStatus();
        int marketStatus = quote.getMarket() != null ? quote.getMarket().statusId : 0;
        return quoteStatus == 1 && (marketStatus == 2 || marketStatus == 6 || marketStatus == 7 || marketStatus == 8)
                && quote.getPpCurrent() != 0;
    }

    /**
     * Lists the column names that count as the default sort for each tab: tabs 2 and 3 have their
     * own pairs, and every other tab uses the price and change columns.
     */
    private boolean isSortableColumn(String column) {
        if (tabType == 2) {
            return "最新净值".equals(column) || "涨跌幅".equals(column);
        } else if (tabType == 3) {
            return "净值".equals(column) || "日收益".equals(column);
        } else {
            return "涨跌幅".equals(column) || "最新价".equals(column);
        }
    }

    /**
     * Currency conversion shows only while the table is actively sorted by "总市值" and updateData
     * found quotes from more than one region.
     */
    public boolean isMarketCapColumnShown() {
        return sortColumn.equals("总市值") && sortDirection != 0 && regions.size() > 1;
    }

    /**
     * Pill cells report taps through notifyItemClick at once; other cells use a debounced listener
     * that calls onAddStock. The long-click handler returns true, consuming the event so no click
     * follows it.
     */
    public void bindClickListeners(View itemView, final StockQuote quote, final int row, final int column) {
        if (isRowTwoVisible(column)) {
            itemView.setOnClickListener(view -> notifyItemClick(quote, row, column, view));
        } else {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onAddStock(quote, row);
                    }
                }
            });
        }
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onRemoveStock(quote, row);
                }
                return true;
            }
        });
    }

    /**
     * Passes the column title and the sortDirection current at tap time along with the quote and
     * row.
     */
    private void notifyItemClick(final StockQuote quote, final int row, int column, View view) {
        if (listener != null) {
            listener.onAddStockAlert(quote, row, columnTitles.get(column), sortDirection);
        }
    }

    /**
     * Fades the view's alpha from 0 to 1 and back to 0 over one second, so the view ends fully
     * transparent.
     */
    private void playFlashAnimation(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1, 0);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * A null symbol gives false; the test ignores case, so "SP01" and "sp01" both match.
     */
    public boolean isSpecialSymbol(String symbol) {
        return symbol != null && symbol.toLowerCase().startsWith("sp");
    }
}
