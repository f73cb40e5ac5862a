/*
 * Shows a price-level panel of ten rows and a trade-detail list for one stock, with the list fed
 * by sticky TradeDetailEvents from EventBus. setStock stores the stock, hands it to the adapter,
 * decides which parts are visible and then reloads the list. Attaching to a window registers this
 * view on EventBus and queues a reload message on the handler; detaching releases the adapter,
 * drops that message and unregisters. Clicks on the rows, the empty view or the button toggle
 * between the expanded and collapsed price levels, unless price picking is on, in which case a row
 * click reports the row's price. The shared atBottom flag, set by touches, decides whether each
 * new detail scrolls the list to its end.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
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

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.querier.event.TradeDetailEvent;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.StockTradeDetail;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.stockchart.util.ChartInitializer;
import com.sollenex.android.stockchart.view.pankou.listener.PankouListener;
import com.sollenex.android.stockchart.view.pankou.TradeDetailAdapter;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 盘前盘后 盘口数据<br/>
 * 显示股票买卖列表, 按钮, 明细
 */
public class PrePostPankouView extends FrameLayout {

    private Context context;
    /**
     * Passed to the TradeDetailAdapter created at the end of the constructor.
     */
    private ChartColorUtil colorUtil;

    private ChartStock stock;

    private LinearLayout wudangContainer;
    private ListView detailList;

    // 用于买入 卖出的翻译
    private String buyLabel, sellLabel;

    // 是否可点击选择价格
    private boolean pricePickEnabled = false;
    /**
     * The list's own selector, saved so setPankouPricePickEnable can put it back; when picking is
     * off a transparent selector is used instead.
     */
    private Drawable listSelector;

    /**
     * 五档价格选择监听
     */
    public interface WudangPriceListener {
        /**
         * Receives the value parsed from a clicked row's price text; it is called only while
         * pricePickEnabled is true.
         */
        void onPricePicked(float price);
    }

    public interface PankouTabListener {
        /**
         * Called after each expand toggle, with "五档" and index 1 when expanded, and "明细" and index
         * 2 when collapsed.
         */
        void onTabClick(String label, int index);
    }

    private WudangPriceListener wudangPriceListener;
    private PankouTabListener tabClickListener;

    // 明细展开按钮
    private View detailBtnWrapper = null;
    // 明细为空时显示的view
    private View detailEmptyView = null;
    // 默认展开
    private boolean detailExpanded = true;
    /**
     * Message 1 on this handler triggers reloadDetail; onAttachedToWindow sends it and
     * onDetachedFromWindow removes it.
     */
    private PankouHandler handler = null;
    // 是否暂停刷新明细列表
    private boolean refreshSuspended = false;
    // 是否开启交易明细
    private boolean tradeDetailEnabled = true;

    // 是否横屏
    private boolean landscape = false;
    // 是否允许明细显示/展示
    private boolean detailAllowed = true;
    // 是否隐藏明细
    private boolean detailHidden = false;
    /**
     * Passed to DensityUtil.supportsTradeDetail in updateVisibility.
     */
    private boolean showAllLevels = false;
    // 是否需要更新到底部
    private boolean atBottom = true;

    // 明细 Adapter
    private TradeDetailAdapter adapter;

    /**
     * 加载更多监听
     */
    private PankouListener loadHistoryListener;

    /**
     * Views are looked up only after the inflate, and the rows are built before listeners are
     * attached; the adapter is created last, so the touch and scroll listeners read it only once
     * events arrive.
     */
    public PrePostPankouView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children here, which is what lets
        // the findViewById calls below succeed.
        LayoutInflater.from(context).inflate(
                R.layout.widget_pankou_view, this);

        this.context = context;
        this.colorUtil = new ChartColorUtil(context);
        buyLabel = context.getString(R.string.pk_buy);
        sellLabel = context.getString(R.string.pk_sell);

        handler = new PankouHandler(this);

        landscape = isLandscape();

        detailBtnWrapper = findViewById(R.id.pankou_detail_btn_wrapper);
        wudangContainer = (LinearLayout) findViewById(R.id.wudang_container);
        detailEmptyView = findViewById(R.id.detail_empty_view);
        detailList = (ListView) findViewById(R.id.detail_list);


        // Needs wudangContainer and detailList already found, because each row is inflated against
        // detailList and then added to the container.
        addWudangRows();

        // 明细列表的监听
        detailBtnWrapper.setOnClickListener(detailClickListener);
        detailEmptyView.setOnClickListener(detailClickListener);
        wudangContainer.setOnClickListener(detailClickListener);
        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A null view is enough because the listener ignores its argument.
                detailClickListener.onClick(null);
            }
        });
        // 因为listview还要放在scrollview中 所以在touch事件中处理
        detailList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event; only the ACTION_CANCEL branch keeps this
                // value.
                boolean ret = true;
                // The list sits inside a scrolling parent, so the parent is stopped from
                // intercepting the gesture.
                PrePostPankouView.this
                        .requestDisallowInterceptTouchEvent(true);
                // On cancel the view is hidden and shown again, and then the expand state is
                // toggled.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // 先隐藏再显示, 然后切换展开状态
                    setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                    detailClickListener.onClick(null);
                } else {
                    // True when the last visible position is within the final two items; for
                    // example, with 50 items a last visible position of 48 gives true.
                    boolean selectBottom = (detailList.getLastVisiblePosition() >= (adapter
                            .getCount() - 2));
                    // 松开手后延时隐藏滚动条, 否则不在底部时显示滚动条
                    final boolean endEvent = event.getAction() == MotionEvent.ACTION_CANCEL
                            || event.getAction() == MotionEvent.ACTION_UP;
                    if (endEvent) {
                        // After the finger lifts, the scrollbar is hidden 300 ms later.
                        detailList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                detailList.setVerticalScrollBarEnabled(false);
                            }
                        }, 300);
                    } else {
                        // While the finger is still down away from the bottom, the scrollbar is
                        // turned on.
                        if (!selectBottom
                                && !detailList.isVerticalScrollBarEnabled()) {
                            detailList.setVerticalScrollBarEnabled(true);
                        }
                    }
                    // 更新底部标志位
                    adapter.setSelectBottom(selectBottom);
                    atBottom = selectBottom;
                    // Returning false lets the ListView handle the touch and scroll itself.
                    ret = false;
                }
                return ret;
            }
        });

        listSelector = detailList.getSelector();
        detailList.setVerticalScrollBarEnabled(false);
        detailList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Each time scrolling comes to rest with a stock set, a tracking event is sent
                // carrying the symbol and the type.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && PrePostPankouView.this.stock != null) {
                    TrackEvent event = new TrackEvent(1600, 87);
                    event.addProperty("symbol",
                            PrePostPankouView.this.stock.getSymbol());
                    event.addProperty("type",
                            String.valueOf(PrePostPankouView.this.stock.getType()));
                    EventTracker.getInstance().trackEvent(
                            event);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The top is reached when position 0 is first visible and its view's top edge is
                // exactly at 0.
                if (firstVisibleItem == 0) {
                    if (PrePostPankouView.this.detailList != null) {
                        View view0 = PrePostPankouView.this.detailList
                                .getChildAt(0);
                        if (view0 != null && view0.getTop() == 0) {
                            if (loadHistoryListener != null
                                    && PrePostPankouView.this.adapter != null
                                    && PrePostPankouView.this.stock != null
                                    // 列表中数量至少30条才加载更多
                                    && PrePostPankouView.this.adapter.getCount() >= 30) {
                                // 获取当前页最早一条数据的时间
                                long firstDate = adapter.getEarliestTime();
                                // -1 means the adapter has no earliest time, so no history request
                                // is made.
                                if (firstDate != -1) {
                                    loadHistoryListener
                                            .onLoadHistory(
                                                    PrePostPankouView.this.stock
                                                            .getSymbol(),
                                                    firstDate);
                                }
                            }
                        }
                    }
                }
            }
        });

        this.adapter = new TradeDetailAdapter(context, colorUtil);
        detailList.setAdapter(adapter);
    }

    private boolean isSameStock(ChartStock stock) {
        // False when no stock is set yet; otherwise the symbol, type, lot size and tick size must
        // all match. The argument must be non-null.
        return this.stock != null
                && TextUtils.equals(stock.getSymbol(), this.stock.getSymbol())
                && stock.getType() == this.stock.getType()
                && stock.getLotSize() == this.stock.getLotSize()
                && stock.getTickSize() == this.stock.getTickSize();
    }

    /**
     * 重新加载交易明细
     */
    private void reloadDetail() {
        // Clears the suspend flag and shows the list; the adapter's data is left as it is.
        refreshSuspended = false;
        updateEmptyState();
    }

    /**
     * Compares the default display's width and height, so a square display counts as portrait;
     * getSize is used from API 13 and the older getWidth/getHeight before that.
     */
    private boolean isLandscape() {
        boolean bLand = false;
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point mPoint = new Point();
            display.getSize(mPoint);
            bLand = (mPoint.x > mPoint.y);
        } else {
            bLand = (display.getWidth() > display.getHeight());
        }
        return bLand;
    }

    /**
     * 显示交易明细列表, 隐藏空视图
     */
    private void updateEmptyState() {
        // Each visibility is set only when it differs, so a repeated call changes nothing.
        if (detailList.getVisibility() == View.GONE)
            detailList.setVisibility(View.VISIBLE);
        if (detailEmptyView.getVisibility() == View.VISIBLE)
            detailEmptyView.setVisibility(View.GONE);
    }

    private void addWudangRows() {
        // Builds rows tagged wudang_item_0 to wudang_item_9, with their text cleared and the chart
        // typeface set; applyExpandState reads these tags.
        for (int i = 0; i < 10; i++) {
            // detailList only supplies layout params (attach is false); the row is then added to
            // wudangContainer.
            View cell = LayoutInflater.from(context).inflate(R.layout.item_pankou_wudang, detailList, false);
            wudangContainer.addView(cell);

            final TextView nameView = ((TextView) cell.findViewById(R.id.name));
            final TextView priceView = ((TextView) cell.findViewById(R.id.price));
            final TextView amountView = (TextView) cell.findViewById(R.id.amount);
            nameView.setText("");
            priceView.setText("");
            amountView.setText("");
            nameView.setTypeface(ChartInitializer.getTypeface());
            priceView.setTypeface(ChartInitializer.getTypeface());
            amountView.setTypeface(ChartInitializer.getTypeface());
            cell.setTag("wudang_item_" + i);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 按价格选择
                    if (pricePickEnabled && wudangPriceListener != null) {
                        // Empty or non-numeric price text, such as the blank text set below,
                        // throws NumberFormatException, which is ignored, so nothing is reported.
                        try {
                            float price = Float.parseFloat(priceView.getText().toString());
                            wudangPriceListener.onPricePicked(price);
                        } catch (NumberFormatException e) {
                            // ignore
                        }
                    } else { // 点击档位 展开 收起逻辑
                        // With picking off, the row click toggles expansion like the other
                        // targets.
                        if (detailClickListener != null) {
                            detailClickListener.onClick(v);
                        }
                    }
                }
            });
        }

        // init divider
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_chart_split_color});
        // The divider is 1 px tall with a 2 dp margin above and below, and is colored from the
        // theme's split color, or transparent if that attribute is unset.
        int y = (int) DensityUtil.dp2px(getContext(), 2);
        View divider = new View(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp.bottomMargin = lp.topMargin = y;
        divider.setLayoutParams(lp);
        divider.setBackgroundColor(a.getColor(0, Color.TRANSPARENT));
        // insert the divider in the middle of the rows
        wudangContainer.addView(divider, wudangContainer.getChildCount() / 2);

        // The color has already been read, so the TypedArray can be recycled here.
        a.recycle();
    }

    private OnClickListener detailClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Toggling is blocked while the detail list is disabled for this stock or while price
            // picking is on.
            if (tradeDetailEnabled && !pricePickEnabled) {
                detailExpanded = !detailExpanded;
                applyExpandState();
                // The selection is posted so that it runs after the rows have changed visibility
                // and the layout has updated.
                detailList.post(new Runnable() {
                    @Override
                    public void run() {
                        detailList.setSelection(adapter.getCount() - 1);
                    }
                });
                int resId = detailExpanded ? R.drawable.trade_detail_arrow_up : R.drawable.trade_detail_arrow_down;
                ((ImageView) detailBtnWrapper.findViewById(R.id.detail_arrow)).setImageResource(resId);
                if (tabClickListener != null) {
                    String label = detailExpanded ? "五档" : "明细";
                    int index = detailExpanded ? 1 : 2;
                    tabClickListener.onTabClick(label, index);
                }
            }
        }
    };

    private void applyExpandState() {
        // Children without a name view, such as the divider, are skipped, and so are wudang_item_4
        // and wudang_item_5, which always stay visible. When collapsed, only these two rows next
        // to the divider remain.
        for (int i = 0; i < wudangContainer.getChildCount(); ++i) {
            View v = wudangContainer.getChildAt(i);
            if (v.findViewById(R.id.name) == null) {
                // Not a wudang row, could be a divider
                continue;
            }
            Object tag = v.getTag();
            if (tag == null || tag.equals("wudang_item_4") || tag.equals("wudang_item_5")) {
                continue;
            }
            v.setVisibility(detailExpanded ? View.VISIBLE : View.GONE);
        }
    }

    public void setStock(ChartStock stock) {
        // 设置初始值
        if (stock != null && !isSameStock(stock)) {
            this.stock = stock;
            this.adapter.setStock(stock);
            updateVisibility();
            reloadDetail();
        }
    }

    /**
     * 加载历史数据监听
     *
     * @param loadHistoryListener
     */
    public void setOnDetailLoadHistoryListener(
            PankouListener loadHistoryListener) {
        this.loadHistoryListener = loadHistoryListener;
    }

    /**
     * Holds the view through a WeakReference, so a pending message does not keep the view alive.
     * Created without a Looper, it uses the Looper of the thread that built the view.
     */
    private static class PankouHandler extends Handler {
        private final WeakReference<PrePostPankouView> viewRef;

        public PankouHandler(PrePostPankouView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message r) {
            if (r.what == 1 && viewRef.get() != null) {
                viewRef.get().reloadDetail();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check keeps at most one reload message queued, so each attach reloads the list and
        // clears any suspension.
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessage(1);
        }
        // EventBus throws if the same subscriber registers twice, so the check guards against a
        // second attach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Released on every detach; the same adapter instance stays attached to the list
        // afterwards.
        if (this.adapter != null) {
            this.adapter.release();
        }
        handler.removeMessages(1);
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDetailUpdate(TradeDetailEvent event) {
        // Because the subscription is sticky, the last matching event is also delivered on
        // registration. Only events for the current symbol are handled, and the sticky copy is
        // removed before the suspend check, so an event dropped while suspended is not delivered
        // again.
        if (stock != null && TextUtils.equals(stock.getSymbol(), event.symbol)) {
            // 取消固定
            EventBus.getDefault().removeStickyEvent(event);
            // 如果冻结刷新 则不刷新
            if (refreshSuspended) {
                return;
            }
            List<StockTradeDetail> data = event.details;
            // Reverses the event's own list in place before it reaches the adapter.
            Collections.reverse(data);
            try {
                // 设置交易明细空状态
                updateEmptyState();
                // 刷新
                if (event.isBatch && !event.isHistory) {
                    refreshDetails(data);
                } else if (event.isBatch && event.isHistory) {
                    appendDetails(data);
                } else {
                    // An empty list throws IndexOutOfBoundsException here, which the catch below
                    // prints.
                    addDetail(data.get(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 加载时, 刷新整个明细
     *
     * @param detailList
     */
    private void refreshDetails(List<StockTradeDetail> detailList) {
        // The parameter hides the ListView field, so this.detailList is the list view.
        // Integer.MAX_VALUE is used to jump to the end after the data changes.
        if (detailList.size() == 0) {
            adapter.clear();
        } else {
            adapter.refresh(detailList);
        }
        this.detailList.setSelection(Integer.MAX_VALUE);
        this.detailList.setVerticalScrollBarEnabled(false);
    }


    /**
     * 追加明细
     *
     * @param detailList
     */
    private void appendDetails(List<StockTradeDetail> detailList) {
        // The selection moves to the number of added items; for example, with 20 items added the
        // position is 20.
        if (detailList != null && detailList.size() > 0) {
            this.adapter.appendDetails(detailList);
            this.detailList.setSelection(detailList.size());
        }
    }

    /**
     * 添加明细
     *
     * @param detail
     */
    public void addDetail(StockTradeDetail detail) {
        // Reads stock without a null check, so a stock must already be set; details for any other
        // symbol are ignored.
        if (detailList != null
                && TextUtils.equals(stock.getSymbol(), detail.getSymbol())) {
            // atBottom is passed to the adapter, and only in that case is the scrollbar hidden and
            // the list moved to the newest item.
            adapter.addDetail(detail, atBottom);
            if (atBottom && detailList.isVerticalScrollBarEnabled()) {
                detailList.setVerticalScrollBarEnabled(false);
            }
            // 在底部时滚动到最新一条
            if (atBottom) {
                detailList.setSelection(Integer.MAX_VALUE);
            }
        }
    }

    public void setOnWudangPricePickedListener(WudangPriceListener listener) {
        this.wudangPriceListener = listener;
    }

    /**
     * Also changes clicks: when true, row clicks report prices and detailClickListener no longer
     * toggles anything. The false branch passes a color resource id to setSelector.
     */
    public void setPankouPricePickEnable(boolean enable) {
        this.pricePickEnabled = enable;
        if (pricePickEnabled) {
            detailList.setSelector(listSelector);
        } else {
            detailList.setSelector(R.color.transparent);
        }
    }

    /**
     * updateVisibility reads stock's type, so setStock must have been called first.
     */
    public void setShowAllLevels(boolean showAll) {
        this.showAllLevels = showAll;
        updateVisibility();
    }

    private void updateVisibility() {
        int stockType = stock.getType();
        // The price-level rows are hidden for futures, forex and precious-metal types.
        boolean showWudang = !DensityUtil.isFuturesType(stockType)
                && !DensityUtil.isForexType(stockType)
                && !DensityUtil.isPreciousMetalType(stockType);

        // Trade detail needs support from DensityUtil and detailAllowed; for restricted types it
        // also needs detailHidden to be false.
        tradeDetailEnabled = DensityUtil.supportsTradeDetail(stockType, showAllLevels)
                && detailAllowed;

        if (DensityUtil.isDetailRestrictedType(stockType)) {
            tradeDetailEnabled = tradeDetailEnabled && !detailHidden;
        }

        findViewById(R.id.detail_list_wrapper).setVisibility(tradeDetailEnabled ? VISIBLE : GONE);

        wudangContainer.setVisibility(showWudang ? VISIBLE : GONE);

        // 五档和明细都显示时才显示按钮
        boolean gone = wudangContainer.getVisibility() != VISIBLE
                || findViewById(R.id.detail_list_wrapper).getVisibility() != VISIBLE;
        // The toggle button is shown only when both the rows and the detail list are visible,
        // since it switches between them.
        detailBtnWrapper.setVisibility(gone ? GONE : VISIBLE);
    }

    public void setOnPankouTabClickListener(PankouTabListener listener) {
        this.tabClickListener = listener;
    }
}
