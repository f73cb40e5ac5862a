/*
 * Shows an order-book panel of ten "wudang" price rows above a scrolling list of trade ticks,
 * inside a FrameLayout. Trade data arrives as sticky TradeBucket events on the main thread after
 * the view registers with EventBus on attach. Each bucket either replaces, prepends to, or appends
 * one tick to the adapter, depending on its flags. Taps on the rows, list or toggle button flip
 * `expanded`, which collapses the price rows to the middle two and notifies a tab listener.
 * Scrolling the list to its top requests older trades through loadHistoryListener, whose results
 * come back as prepend buckets. setStock must be called before setDetailEnabled, because
 * visibility rules read the stock type.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockchart.view.pankou.PankouDetailAdapter;
import com.sollenex.android.stockchart.view.pankou.callback.TradeVolumeListener;
import com.sollenex.temp.stock.TradeBucket;
import com.sollenex.temp.stock.TradeTick;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrePostPankouView extends FrameLayout {

    private Context context;
    private PankouTabListener tabClickListener;

    private String buyLabel;
    private String sellLabel;

    /**
     * While true, taps pick a price instead of toggling, and the list shows its original selector.
     */
    private boolean pricePickEnabled = false;
    /**
     * The list's default selector, captured before any change so price-pick mode can restore it.
     */
    private Drawable listSelector;

    private LinearLayout wudangContainer;
    private View detailBtnWrapper = null;
    private View emptyView = null;
    /**
     * True when all ten price rows are visible; false leaves only the two rows beside the divider.
     */
    private boolean expanded = true;

    private DetailHandler handler = null;
    /**
     * When true, incoming trade buckets are dropped after their sticky copy is removed;
     * resetLoading clears it.
     */
    private boolean updatesPaused = false;

    private ListView detailList;
    private PankouDetailAdapter adapter;
    /**
     * Whether the trade list is shown for this stock type; toggling is ignored while it is false.
     */
    private boolean detailListShown = true;
    private boolean landscape = false;
    private boolean detailAvailable = true;
    private boolean detailHidden = false;
    private boolean wudangEnabled = false;
    /**
     * Whether the list was last seen scrolled to its end; new ticks auto-scroll only in that case.
     */
    private boolean atBottom = true;
    private TradeVolumeListener loadHistoryListener;

    private ChartColorUtil colorUtil;
    private WudangPriceListener wudangPriceListener;

    private ChartStock stock;

    /**
     * The layout must be inflated before the findViewById calls. The price rows are added before
     * listeners are attached, and the adapter is set last.
     */
    public PrePostPankouView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(
                com.sollenex.android.stockchart.R.layout.widget_pankou_view, this);
        this.context = context;

        colorUtil = new ChartColorUtil(context);
        buyLabel = context.getString(com.sollenex.android.stockchart.R.string.pk_buy);
        sellLabel = context.getString(com.sollenex.android.stockchart.R.string.pk_sell);

        handler = new DetailHandler(this);

        landscape = isLandscape();

        detailBtnWrapper = findViewById(
                com.sollenex.android.stockchart.R.id.pankou_detail_btn_wrapper);
        wudangContainer = (LinearLayout) findViewById(
                com.sollenex.android.stockchart.R.id.wudang_container);
        emptyView = findViewById(
                com.sollenex.android.stockchart.R.id.detail_empty_view);
        detailList = (ListView) findViewById(
                com.sollenex.android.stockchart.R.id.detail_list);

        addWudangRows();

        detailBtnWrapper.setOnClickListener(clickListener);
        emptyView.setOnClickListener(clickListener);
        wudangContainer.setOnClickListener(clickListener);

        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping a trade row behaves like tapping the toggle button.
                clickListener.onClick(null);
            }
        });

        detailList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent containers from stealing the gesture, so the list can scroll
                // vertically.
                requestDisallowInterceptTouchEvent(true);

                // On a cancelled gesture the view is hidden and shown again to force a relayout,
                // then the panel toggles. The event is consumed, so the checks below never see
                // ACTION_CANCEL.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    PrePostPankouView.this.setVisibility(View.GONE);
                    PrePostPankouView.this.setVisibility(View.VISIBLE);
                    clickListener.onClick(null);
                    return true;
                }

                boolean isStopEvent = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;

                // "At the end" allows one row of slack: with 30 items, a last visible position of
                // 28 or 29 counts.
                boolean isLastVisibleItem = (detailList.getLastVisiblePosition() >= adapter.getCount() - 2);

                // When the finger lifts, the scrollbar is hidden 300ms later. While scrolling away
                // from the end it is shown.
                if (isStopEvent) {
                    detailList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            detailList.setVerticalScrollBarEnabled(false);
                        }
                    }, 300);
                } else if (!isLastVisibleItem) {
                    if (!detailList.isVerticalScrollBarEnabled()) {
                        detailList.setVerticalScrollBarEnabled(true);
                    }
                }
                adapter.setHighlightLatest(isLastVisibleItem);
                atBottom = isLastVisibleItem;
                // Returning false lets the ListView still handle the touch and scroll normally.
                return false;
            }
        });

        listSelector = detailList.getSelector();
        detailList.setVerticalScrollBarEnabled(false);
        detailList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


                // A tracking event with the stock's symbol and type is reported once each scroll
                // settles.
                if (scrollState != SCROLL_STATE_IDLE)
                    return;

                if (stock != null) {
                    TrackEvent trackEvent = new TrackEvent(1600, 87);
                    trackEvent.addProperty("symbol", stock.getSymbol());
                    trackEvent.addProperty("type", String.valueOf(stock.getType()));

                    EventFacade.report(trackEvent);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Proceeds only when the first row is fully at the top edge, i.e. the list is
                // scrolled to its very start.
                if (firstVisibleItem != 0 || detailList == null)
                    return;

                View firstChild = detailList.getChildAt(0);

                if (firstChild == null) {
                    return;
                }

                boolean isFirstItem = (firstChild.getTop() == 0);
                if (!isFirstItem)
                    return;

                if (loadHistoryListener == null || adapter == null || stock == null)
                    return;

                // Lists shorter than 30 rows never request history.
                if (adapter.getCount() < 30) {
                    return;
                }

                // scrolled to the top of a full list: load older trades
                long startTime = adapter.getTopItemId();
                // The adapter returns -1 when it has no top item to use as a start time.
                if (startTime != -1) {
                    loadHistoryListener.onTradeVolume(stock.getSymbol(), startTime);
                }

            }
        });

        adapter = new PankouDetailAdapter(context, colorUtil);
        detailList.setAdapter(adapter);
    }

    /**
     * A null stock is ignored. A stock matching the current one in symbol, type, lot size and tick
     * size keeps the existing list and visibility; any difference resets them.
     */
    public void setStock(ChartStock stock) {
        if (stock == null) {
            return;
        }

        if (isSameStock(stock)) {
            return;
        }

        this.stock = stock;

        adapter.setStock(stock);

        updateDetailVisibility();
        resetLoading();
    }

    public void setOnDetailLoadHistoryListener(TradeVolumeListener listener) {
        this.loadHistoryListener = listener;
    }

    private boolean isSameStock(ChartStock stock) {
        // False whenever no stock has been set yet.
        return this.stock != null && TextUtils.equals(stock.getSymbol(), this.stock.getSymbol()) && stock.getType() == this.stock.getType() && stock.getLotSize() == this.stock.getLotSize() && stock.getTickSize() == this.stock.getTickSize();
    }

    /**
     * Resumes processing trade buckets and brings the list back in place of the empty view.
     */
    private void resetLoading() {
        updatesPaused = false;
        updateEmptyState();
    }

    private boolean isLandscape() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        // android13以下，没有getSize()方法
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            // Landscape means the display is wider than it is tall.
            return size.x > size.y;
        } else {
            return display.getWidth() > display.getHeight();
        }
    }

    private void updateEmptyState() {
        if (detailList.getVisibility() == View.GONE)
            detailList.setVisibility(View.VISIBLE);

        if (emptyView.getVisibility() == View.VISIBLE)
            emptyView.setVisibility(View.GONE);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            // No toggle while the trade list is hidden or a price is being picked.
            if (!detailListShown || pricePickEnabled) {
                return;
            }


            expanded = !expanded;
            updateWudangVisibility();
            // Posted so the scroll to the last row runs after the layout change from the row
            // visibility update.
            detailList.post(new Runnable() {

                @Override
                public void run() {
                    detailList.setSelection(adapter.getCount() - 1);
                }
            });

            int arrow;
            if (expanded) {
                arrow = com.sollenex.android.stockchart.R.drawable.trade_detail_arrow_up;
            } else {
                arrow = com.sollenex.android.stockchart.R.drawable.trade_detail_arrow_down;
            }

            ((ImageView) detailBtnWrapper.findViewById(
                    com.sollenex.android.stockchart.R.id.detail_arrow))
                    .setImageResource(arrow);

            if (tabClickListener != null) {

                // Tab index 1 is reported when expanding and 2 when collapsing, with the matching
                // title.
                String tabTitle = expanded ? "五档" : "明细";
                int tabIndex = expanded ? 1 : 2;
                tabClickListener.onTabClick(tabTitle, tabIndex);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Message 1 makes the handler call resetLoading; the check avoids queuing a duplicate.
        if (!handler.hasMessages(1))
            handler.sendEmptyMessage(1);

        // Registering delivers any pending sticky TradeBucket straight away; the check prevents a
        // double registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (adapter != null) {
            adapter.cancelFlash();
        }

        // Drops a pending reset so the handler does nothing after detach.
        handler.removeMessages(1);

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDetailUpdate(TradeBucket tradeBucket) {

        // Buckets for other symbols are left sticky, so they stay available for another
        // subscriber.
        if (stock == null || !TextUtils.equals(stock.getSymbol(), tradeBucket.label)) {
            return;
        }

        // Removed before any work so the same bucket is not redelivered when the view registers
        // again.
        EventBus.getDefault().removeStickyEvent(tradeBucket);

        if (updatesPaused)
            return;

        List<TradeTick> items = tradeBucket.items;
        try {
            updateEmptyState();

            // expanded without active replaces the whole list, and expanded with active prepends
            // older trades. Anything else adds only the first tick; an empty list there throws and
            // is logged.
            if (tradeBucket.expanded && !tradeBucket.active) {
                setList(items);
            } else if (tradeBucket.expanded && tradeBucket.active) {
                appendList(items);
            } else {
                updateDetailItem(items.get(0));
            }

        } catch (Exception e) {
            LogManager.instance.error(e);
        }

    }

    /**
     * Items are prepended as older history. Selecting items.size() keeps the previously top row in
     * view: after 20 inserted rows, selection 20 is the old first row.
     */
    private void appendList(List<TradeTick> items) {
        if (items == null || items.size() <= 0)
            return;

        adapter.prependItems(items);
        detailList.setSelection(items.size());
    }


    private void setList(List<TradeTick> items) {

        // An empty bucket fills the list with placeholder rows instead of leaving it blank.
        if (items.size() == 0) {
            adapter.fillPlaceholders();
        } else {
            adapter.setItems(items);
        }

        // Integer.MAX_VALUE scrolls to the newest (last) row.
        detailList.setSelection(Integer.MAX_VALUE);
        detailList.setVerticalScrollBarEnabled(false);

    }

    /**
     * Ticks for a symbol other than the current stock are dropped.
     */
    public void updateDetailItem(TradeTick detail) {

        if (detailList == null || !TextUtils.equals(stock.getSymbol(), detail.getSymbol()))
            return;

        // atBottom tells the adapter whether the user is viewing the latest rows; if not, the
        // scroll position is left alone.
        adapter.addItem(detail, atBottom);

        if (atBottom && detailList.isVerticalScrollBarEnabled()) {
            detailList.setVerticalScrollBarEnabled(false);
        }

        if (atBottom)
            detailList.setSelection(Integer.MAX_VALUE);
    }

    public void setOnWudangPricePickedListener(WudangPriceListener listener) {
        this.wudangPriceListener = listener;
    }

    /**
     * Enabling shows pressed feedback on list rows through the saved selector. Disabling swaps in
     * a transparent colour resource.
     */
    public void setPankouPricePickEnable(boolean pickEnabled) {
        pricePickEnabled = pickEnabled;

        if (pricePickEnabled) {
            detailList.setSelector(listSelector);
        } else {
            detailList.setSelector(com.sollenex.android.stockchart.R.color.transparent);

        }
    }

    /**
     * Only stores the flag and recomputes visibility; stock must already be set.
     */
    public void setDetailEnabled(boolean enabled) {
        wudangEnabled = enabled;
        updateDetailVisibility();
    }

    private void updateDetailVisibility() {

        int type = stock.getType();

        // Wudang rows are hidden for indexes, bonds and funds.
        boolean wudangVisible = ChartUtils.isIndex(type)
                || ChartUtils.isBond(type) || ChartUtils.isFund(type) ? false : true;
        // The list needs both type support and detailAvailable. Overseas types also require
        // detailHidden to be false.
        detailListShown = ChartUtils.supportsDetail(type) && detailAvailable;

        if (ChartUtils.isOverseas(type))
            detailListShown = detailListShown && !detailHidden;

        View detailListWrapper = findViewById(com.sollenex.android.stockchart.R.id.detail_list_wrapper);
        detailListWrapper.setVisibility(detailListShown
                ? View.VISIBLE : View.GONE);
        wudangContainer.setVisibility(wudangVisible
                ? View.VISIBLE : View.GONE);
        // The toggle button appears only when both the price rows and the trade list are visible,
        // since it switches between them.
        detailBtnWrapper.setVisibility(wudangContainer.getVisibility() == View.VISIBLE && detailListWrapper.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);

    }

    /**
     * Holds the view through a WeakReference, so a queued message does not keep a detached view
     * alive.
     */
    private static class DetailHandler extends Handler {

        private final WeakReference<PrePostPankouView> viewRef;

        public DetailHandler(PrePostPankouView view) {
            this.viewRef = new WeakReference<PrePostPankouView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1
                    && viewRef.get() != null) {
                viewRef.get().resetLoading();
            }
        }

    }

    private void addWudangRows() {

        // Ten rows are inflated with detailList only for layout params (not attached to it) and
        // then added to the container. Each is tagged with its index.
        for (int i = 0; i < 10; i++) {

            View wudangRow = LayoutInflater.from(context)
                    .inflate(com.sollenex.android.stockchart.R.layout.item_pankou_wudang,
                            detailList, false);

            wudangContainer.addView(wudangRow);

            final TextView nameView = (TextView) wudangRow
                    .findViewById(com.sollenex.android.stockchart.R.id.name);
            final TextView priceView = (TextView) wudangRow
                    .findViewById(com.sollenex.android.stockchart.R.id.price);
            final TextView volumeView = (TextView) wudangRow
                    .findViewById(com.sollenex.android.stockchart.R.id.volume);

            nameView.setText("");
            priceView.setText("");
            volumeView.setText("");

            nameView.setTypeface(TypefaceUtil.getTypeface());
            priceView.setTypeface(TypefaceUtil.getTypeface());
            volumeView.setTypeface(TypefaceUtil.getTypeface());

            wudangRow.setTag("wudang_item_" + i);

            wudangRow.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    // In price-pick mode the row's price text is parsed and passed on; non-numeric
                    // text, such as the initial empty string, is ignored. Otherwise the tap
                    // toggles the panel.
                    if (pricePickEnabled && wudangPriceListener != null) {
                        try {
                            float price = Float.parseFloat(
                                    priceView.getText().toString());
                            wudangPriceListener.onPricePicked(price);
                        } catch (NumberFormatException e) {
                        }
                    } else if (clickListener != null) {
                        clickListener.onClick(null);
                    }
                }
            });
        }

        TypedArray t = getContext().getTheme().obtainStyledAttributes(new int[]{
                com.sollenex.android.stockchart.R.attr.attr_chart_split_color});

        // divider between the sell and buy rows
        final int space = (int) ChartUtils.dp2px(getContext(), 2f);
        View v = new View(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp.bottomMargin = space;
        lp.topMargin = space;
        v.setLayoutParams(lp);
        // Uses the theme split colour, or 0 if the attribute is missing. The line is 1px high with
        // 2dp margins above and below.
        v.setBackgroundColor(t.getColor(0, 0));

        // With ten rows present, childCount/2 is 5, so the divider goes between rows 0-4 and 5-9.
        wudangContainer.addView(
                v, wudangContainer.getChildCount() / 2);

        t.recycle();
    }

    private void updateWudangVisibility() {

        for (int i = 0; i < wudangContainer.getChildCount(); i++) {

            View wudangRow = wudangContainer.getChildAt(i);
            View nameTV = wudangRow
                    .findViewById(com.sollenex.android.stockchart.R.id.name);

            if (nameTV == null) // 分割线View 特殊处理
                continue;

            Object tag = wudangRow.getTag();
            // Rows 4 and 5, the two touching the divider, always stay visible; every other row
            // follows `expanded`.
            if (tag == null
                    || tag.equals("wudang_item_4")
                    || tag.equals("wudang_item_5"))
                continue;

            wudangRow.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnPankouTabClickListener(PankouTabListener tabListener) {
        tabClickListener = tabListener;
    }

    public interface WudangPriceListener {
        void onPricePicked(float price);
    }

    public interface PankouTabListener {
        void onTabClick(String tabName, int tabIndex);
    }

}
