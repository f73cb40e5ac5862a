/*
 * Renders a quote order-book panel: a level list with 5 or 10 placeholder levels above a scrolling
 * trade-detail list, plus buttons to expand or collapse and to open further screens. Configuration
 * flows from the PankouBuilder through applyBuilder, which derives permission flags, sets adapter
 * modes and visibility, then fills the level list from the cached book or with blank rows. Data
 * arrives as sticky EventBus events on the main thread and is filtered by the current stock's
 * symbol. A Handler message loop drives a pre-open countdown that hides the detail list until it
 * ends. Permission checks and layout state read the stock, so before setStock they return false or
 * leave the layout unchanged.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.content.Context;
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

import com.google.gson.Gson;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.holder.Placeholder;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.StorageHelper;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockchart.view.AlwaysScrollListView;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.temp.stock.QuoteUpdateHours;
import com.sollenex.temp.stock.StockTradePankou;
import com.sollenex.temp.stock.TradeTick;
import com.sollenex.temp.stock.tradedata.PankouHolder;
import com.sollenex.temp.stock.tradedata.QuoteUpdateConfig;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PankouView extends FrameLayout {
    /**
     * Posted as a sticky event carrying the stock's symbol when the pre-open countdown reaches its
     * last second.
     */
    public static class SymbolEvent {
        public String symbol;
    }

    public interface PankouListener {
        public void onPankouClick(View view, PanKouClickViewEnum whichClick);
        public void onPriceTypeChanged(String desText, int type);
    }
    /**
     * Drives the once-per-second countdown through messages with what=1.
     */
    private PankouHandler handler = null;
    private Context context;
    /**
     * True while a pre-open countdown is shown; onDetailUpdate drops trade ticks while it is set.
     */
    private boolean counting = false;
    /**
     * Mirrors whether the detail wrapper is shown; when false, expand clicks are ignored.
     */
    private boolean detailVisible = true;
    private boolean landscape = false;
    private PankouHolder quoteUpdate;
    private ChartStock stock;
    private boolean pricePickEnabled = false;
    private boolean updatesEnabled = true;
    private boolean detailHidden = false;
    /**
     * Whether the detail list is scrolled to within its last two rows; new ticks auto-scroll only
     * while this is true.
     */
    private boolean scrollAtBottom = true;
    private ChartColorUtil colorUtil;


    private AlwaysScrollListView level2List;
    private View detailBtnWrapper = null;
    private View emptyView = null;
    private LinearLayout fullPankouLayout;
    private LinearLayout allTransLayout;
    private TextView level2Text;
    private TextView detailText;
    private ListView detailList;
    private Drawable selector;
    /**
     * Shared options object with this view as owner; callers change it through getPanKouBuilder
     * and then call refreshOwner or applyBuilder.
     */
    private PankouBuilder pankouBuilder = new PankouBuilder(this);
    private PankouTradeAdapter level2Adapter;
    private PankouDetailAdapter detailAdapter;

    private float touchDownX;
    private float touchDownY;
    private String sellLabel;
    private String buyLabel;
    /**
     * Used only to compare stocks by their JSON form in isSameStock.
     */
    private Gson gson = new Gson();

    public PankouView(Context context) {
        this(context, null);
    }
    private PankouListener pankouListener;
    /**
     * True passes showAll to the level adapter and shows an up arrow; false passes showAll false
     * and shows a down arrow.
     */
    private boolean expanded = true;
    public PankouView(Context context,
                      AttributeSet attrs) {
        super(context, attrs);
        // Inflation comes first because every findViewById below looks up views in this layout.
        LayoutInflater.from(context).inflate(R.layout.widget_pankou_level2_view, this);

        this.context = context;
        this.colorUtil = new ChartColorUtil(context);
        this.buyLabel = context.getString(R.string.pk_buy);
        this.sellLabel = context.getString(R.string.pk_sell);

        handler = new PankouHandler(this);
        // Read once at construction from the display size; nothing else in this class updates it.
        landscape = isLandscape();
        detailBtnWrapper = findViewById(R.id.pankou_detail_btn_wrapper);
        this.level2List = (AlwaysScrollListView) findViewById(R.id.lv_level2);
        emptyView = findViewById(R.id.detail_empty_view);
        detailList = (ListView) findViewById(R.id.detail_list);
        this.fullPankouLayout = (LinearLayout) findViewById(R.id.ll_full_pankou);
        this.allTransLayout = (LinearLayout) findViewById(R.id.ll_all_transaction);
        this.level2Text = (TextView) findViewById(R.id.tv_get_level2);
        this.detailText = (TextView) findViewById(R.id.pankou_detail);

        // expandClickListener is a field initializer, so it is already non-null when the listeners
        // are bound here.
        bindListeners();
        // 分笔
        selector = detailList.getSelector();
        detailList.setVerticalScrollBarEnabled(false);
        detailAdapter = new PankouDetailAdapter(context, colorUtil);
        detailList.setAdapter(detailAdapter);

        // 五档或十档
        level2List.setVerticalScrollBarEnabled(false);
        level2Adapter = new PankouTradeAdapter(context, colorUtil);
        // In landscape the level list is first capped at 200dp, then rescaled to the view's height
        // once the view has been measured.
        if(landscape) {
            level2List.setmMaxHeight(ChartUtils.dpToPx(context, 200.0F));
            scheduleHeightUpdate();
        }
        level2List.setAdapter(level2Adapter);
    }

    /**
     * Reposts itself until layout gives a nonzero height, then caps the level list at 11/14 of
     * that height; for example, a 700px view caps the list at 550px.
     */
    private void scheduleHeightUpdate() {
        post(new Runnable() {
            @Override
            public void run() {
                float h = getHeight();
                if (h != 0) {
                    level2List.setmMaxHeight(h * 11 / 14);
                } else {
                    scheduleHeightUpdate();
                }
            }
        });
    }

    /**
     * With persistent expansion on, restores the last saved state from storage, which defaults to
     * expanded; otherwise it forces expanded. toggleExpand then applies the state and writes it
     * back.
     */
    private void refreshExpandState() {
        if (pankouBuilder == null) return;
        if (pankouBuilder.expanding) {
            expanded = StorageHelper.getInstance(getContext()).getBoolean("is_expanding_state", true);
        } else {
            expanded = true;
        }
        toggleExpand();
    }

    public PankouBuilder getPanKouBuilder() {
        return pankouBuilder;
    }

    /**
     * The derived flags are computed first because the adapters, the visibility helpers and the
     * label checks below all read them. Level 2 counts as enabled only when the caller marks it
     * available and the stock type and user privilege allow trading.
     */
    public void applyBuilder() {

        pankouBuilder.level2Permitted = isTradeEnabled();
        pankouBuilder.enabled = pankouBuilder.level2Available && pankouBuilder.level2Permitted;
        pankouBuilder.settingShown = isLevel2Available();
        pankouBuilder.showLevel2Layout = isLevel2Supported();

        level2Adapter.setCompact(pankouBuilder.enabled);
        detailAdapter.setCompact(pankouBuilder.enabled);
        if (!pankouBuilder.expanding) {
            expanded = true;
        }
        updateLayoutState();
        updateViewVisibility();
        // Hidden by default. The second check below runs after the first, so the setup prompt
        // replaces the offer text when both apply.
        level2Text.setVisibility(GONE);
        // The offer text falls back to a built-in label when none was given; its tag marks a click
        // on it as a Level-2 request.
        if(pankouBuilder.isLevel2Visible()) {
            level2Text.setVisibility(VISIBLE);
            level2Text.setText(TextUtils.isEmpty(pankouBuilder.text) ? "Lv2交易免费领" : pankouBuilder.text);
            level2Text.setTag(pankouBuilder.tag);
        }
        // A null tag routes the label's click to SETMAINDEVICE in bindListeners.
        if(!pankouBuilder.isLevel2Configured()) {
            level2Text.setVisibility(VISIBLE);
            level2Text.setText("去设置主设备");
            level2Text.setTag(null);
        }

        // 是否显示完整盘口入口
        if (pankouBuilder.enabled && pankouBuilder.fullPankouEnabled) {
            fullPankouLayout.setVisibility(VISIBLE);
        } else {
            fullPankouLayout.setVisibility(GONE);
        }


        // Runs before the landscape/detail check so that check has the final say over the three
        // entry views.
        refreshExpandState();

        // 横屏或不显示详情
        if (!pankouBuilder.detailShown || landscape) {
            fullPankouLayout.setVisibility(GONE);
            allTransLayout.setVisibility(GONE);
            level2Text.setVisibility(GONE);
        }

        // When set, a touch on the level list asks the parents not to intercept, so vertical
        // scrolling stays in the list; returning false lets the list still handle the event.
        if (pankouBuilder.touchIntercept) {
            level2List.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        } else {
            level2List.setOnTouchListener(null);
        }

        // 五档或十档占位
        int placeHolder = 5;
        // 5 placeholder levels normally and 10 with Level 2 enabled; the cached book is reused
        // unless fallback mode cleared it.
        if (pankouBuilder.enabled) {
            placeHolder = 10;
        }
        if (quoteUpdate != null && !usingFallback) {
            this.updateFromPankou(quoteUpdate.pankou);
        } else {
            List<StockTradePankou.VerticalPankouItem> items = StockTradePankou.buildBlankVerticalItems(buyLabel, sellLabel, placeHolder);
            level2Adapter.setItems(items);
        }
        scheduleLevel2Scroll();
    }

    /**
     * Only with Level 2 enabled: after 350 ms the list scrolls so item 10 sits about mid-height.
     * For example, a 400px list at 3x density gives an offset of 200 - 6 - 1 = 193px.
     */
    private void scheduleLevel2Scroll() {
        if (pankouBuilder.enabled) {
            level2List.postDelayed(new Runnable() {
                @Override
                public void run() {
                    level2List.requestFocus();
                    int selection = 10;
                    int offset = (int) (level2List.getHeight() / 2f - ChartUtils.dpToPx(context, 2f) - 1);
                    level2List.smoothScrollToPositionFromTop(selection, offset);
                }
            }, 350);
        }
    }

    private void bindListeners() {
        detailBtnWrapper.setOnClickListener(expandClickListener);
        emptyView.setOnClickListener(expandClickListener);

        level2List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In price-pick mode the tapped row's price text is parsed and passed on, and text
                // that cannot be parsed is silently ignored. Any other tap toggles expansion.
                TextView view1 = (TextView) view.findViewById(R.id.price);
                if (pricePickEnabled && pankouBuilder.pricePickListener != null && view1 != null) {
                    try {
                        float v = Float.parseFloat(view1.getText().toString());
                        pankouBuilder.pricePickListener.onPricePicked(v);
                    } catch (Exception e) {
                        // ignore
                    }
                } else {
                    if (expandClickListener != null) {
                        expandClickListener.onClick(null);
                    }
                }

            }
        });

        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a trade row toggles expansion in the same way as the arrow button.
                expandClickListener.onClick(null);
            }

        });

        // Keeps vertical drags inside the detail list, hands horizontal drags to the parent, then
        // tracks whether the list is at its bottom.
        detailList.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean atBottom;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float distanceX = event.getX() - touchDownX;
                        float distanceY = event.getY() - touchDownY;
                        // Direction is decided from the total offset since the down event; for
                        // example dx=30, dy=10 releases the gesture to the parent.
                        if (Math.abs(distanceX) > Math.abs(distanceY)) {
                            requestDisallowInterceptTouchEvent(false);
                        } else {
                            requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    // Falls through to default, where the break ends the switch.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchDownX = 0;
                        touchDownY = 0;
                        requestDisallowInterceptTouchEvent(true);
                    default:
                        break;
                }

                // 取消时切换可见性以强制重绘
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                    return true;
                }

                // Cancel already returned above, so of the two actions only ACTION_UP can make
                // this true here.
                boolean touchable = event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP;

                // Counts as the bottom within the last two rows; for example, with 50 items and
                // row 48 visible the list is at the bottom.
                if (detailList.getLastVisiblePosition() >= detailAdapter.getCount() - 2) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }

                // After the finger lifts, the scroll bar is hidden after 300 ms; while dragging
                // away from the bottom it is shown.
                if (touchable) {

                    detailList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            detailList.setVerticalScrollBarEnabled(false);
                        }
                    }, 300);

                } else if (!atBottom) {
                    if (!detailList.isVerticalScrollBarEnabled()) {
                        detailList.setVerticalScrollBarEnabled(true);
                    }
                }

                // The adapter highlights the newest row only at the bottom, and appendDetail reads
                // scrollAtBottom to decide whether to auto-scroll.
                detailAdapter.setHighlightLatest(atBottom);
                scrollAtBottom = atBottom;
                return false;
            }
        });

        detailList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // When the first row sits flush with the top and at least 30 trades are loaded, passes
            // the symbol and the top item's id to level2Callback; an id of -1 is skipped.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem != 0 || detailList == null) {
                    return;
                }
                View v = detailList.getChildAt(0);
                if (v != null && v.getTop() == 0 && pankouBuilder.level2Callback != null) {
                    if (detailAdapter != null && stock != null && detailAdapter.getCount() >= 30) {
                        long topItemId = detailAdapter.getTopItemId();
                        if (topItemId != -1) {
                            pankouBuilder.level2Callback.onTradeVolume(stock.getSymbol(), topItemId);
                        }
                    }
                }
            }
        });

        level2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pankouListener != null) {
                    // A null tag, set by the setup-prompt branch of applyBuilder, means setup; any
                    // other tag means a Level-2 request.
                    if (v== null || v.getTag() == null) {
                        pankouListener.onPankouClick(v, PanKouClickViewEnum.SETMAINDEVICE);

                    } else {
                        pankouListener.onPankouClick(v, PanKouClickViewEnum.GETLEVEL2);
                    }
                }
            }
        });
        fullPankouLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pankouListener != null) {
                    pankouListener.onPankouClick(v, PanKouClickViewEnum.FULLPANKOU);
                }
            }
        });
        allTransLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pankouListener != null) {
                    pankouListener.onPankouClick(v, PanKouClickViewEnum.ALLTRANS);
                }
            }
        });
    }

    /**
     * A null stock or one identical to the current stock is ignored, so repeated calls do not
     * reset the labels or restart the countdown.
     */
    public void setStock(ChartStock stock) {
        if (stock == null) {
            return;
        }
        if (this.isSameStock(stock)) return;
        this.stock = stock;

        // Type 17 swaps the side labels for the lend-in and lend-out strings; every other type
        // uses buy and sell.
        if (stock.getType() == 17) {
            buyLabel = context.getString(R.string.lend_in);
            sellLabel = context.getString(R.string.lend_out);
        } else {
            buyLabel = context.getString(R.string.pk_buy);
            sellLabel = context.getString(R.string.pk_sell);
        }
        detailAdapter.setStock(stock);
        level2Adapter.setStock(stock);

        updateLayoutState();
        updateCountDown();
    }

    /**
     * Compares full JSON serializations, so any differing field makes the two stocks count as
     * different.
     */
    private boolean isSameStock(ChartStock stock) {
        return this.stock != null && stock != null && TextUtils.equals(gson.toJson(stock), gson.toJson(this.stock));
    }

    /**
     * Recomputes the remaining time from the stock on each call. A positive value shows the
     * countdown; zero or less hides it and brings back the detail list.
     */
    private void updateCountDown() {
        long countDownMillis = ChartUtils.getCountDownMillis(stock);
        if (countDownMillis > 0) {
            counting = true;
            showCountDownView();
            showCountDown(countDownMillis);
        } else {
            counting = false;
            hideCountDown();
        }
    }

    /**
     * Any queued tick is removed before another is scheduled, so at most one what=1 message is
     * pending. At 1000 ms or less the countdown ends: 1500 ms schedules another tick in one
     * second, while 800 ms hides the countdown and posts the sticky SymbolEvent.
     */
    private void showCountDown(long countDownMs) {
        TextView countDown = (TextView) emptyView.findViewById(R.id.count_down);
        TypefaceUtil.applyToTextView(countDown);
        countDown.setVisibility(View.VISIBLE);
        countDown.setText(ChartUtils.timeFormat.format(new Date(countDownMs)));
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }

        if (countDownMs <= 1000) {
            counting = false;
            hideCountDown();
            SymbolEvent event = new SymbolEvent();
            event.symbol = this.stock.getSymbol();
            EventBus.getDefault().postSticky(event);
        } else {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * The empty image shows only when collapsed; in landscape while expanded the description is
     * hidden as well.
     */
    private void showCountDownView() {
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }

        View emptyImage = emptyView.findViewById(R.id.empty_image);
        emptyImage.setVisibility(expanded ? View.GONE : View.VISIBLE);

        TextView desc = (TextView) emptyView.findViewById(R.id.empty_desc);
        TextView countDown = (TextView) emptyView.findViewById(R.id.count_down);

        if (counting) {
            desc.setText("开盘倒计时");
            desc.setVisibility(landscape && expanded ? View.GONE : View.VISIBLE);
            countDown.setVisibility(View.VISIBLE);
            detailList.setVisibility(View.GONE);
        }
    }

    /**
     * Uses getSize on API 13 and above and the older width/height getters below that; a display
     * wider than it is tall counts as landscape.
     */
    private boolean isLandscape() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            defaultDisplay.getSize(point);
            return point.x > point.y;
        }
        return defaultDisplay.getWidth() > defaultDisplay.getHeight();
    }

    /**
     * Reverses showCountDownView by bringing the detail list back and hiding the empty view.
     */
    private void hideCountDown() {
        if (detailList.getVisibility() == View.GONE) {
            detailList.setVisibility(View.VISIBLE);
        }
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored while detail is hidden or price picking is on. Otherwise it flips expansion, reruns
     * the Level-2 scroll, jumps the detail list to its last row after layout, and reports type 1
     * when expanded or type 2 when collapsed.
     */
    private View.OnClickListener expandClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!detailVisible || pricePickEnabled) {
                return;
            }

            expanded = !expanded;
            toggleExpand();
            scheduleLevel2Scroll();
            detailList.post(new Runnable() {
                @Override
                public void run() {
                    detailList.setSelection(detailAdapter.getCount() - 1);
                }
            });
            if (pankouListener != null) {
                String desText = expanded ? "五档" : "明细";
                int type = expanded ? 1 : 2;
                pankouListener.onPriceTypeChanged(desText, type);
            }
        }
    };
    /**
     * Saves the state only when the builder asks for persistence, then updates the level adapter,
     * the arrow icon and the entry views.
     */
    private void toggleExpand() {
        if (pankouBuilder.expanding) {
            StorageHelper.getInstance(getContext()).putBoolean("is_expanding_state", expanded);
        }
        level2Adapter.setShowAll(expanded);

        Drawable drawable;
        if (expanded) {
            drawable = ChartUtils.getAttrDrawable(R.attr.attr_icon_nav_arrow_up, context.getTheme());
        } else {
            drawable = ChartUtils.getAttrDrawable(R.attr.attr_icon_nav_arrow_down, context);
        }

        ((ImageView) detailBtnWrapper.findViewById(R.id.detail_arrow)).setImageDrawable(drawable);
        updateViewVisibility();
    }

    /**
     * Both entry views are hidden in landscape or when detail is off. Otherwise, expanded hides
     * all-trades, and collapsed shows it with Level 2 enabled, or without Level 2 only for types
     * StockUtils accepts. The full order-book entry shows only when it is enabled,
     * fullPankouEnabled is set and the panel is expanded.
     */
    private void updateViewVisibility() {
        if (pankouBuilder == null) return;

        if (!landscape && pankouBuilder.detailShown) {
            if (expanded) {
                allTransLayout.setVisibility(GONE);
            } else if (!pankouBuilder.enabled) {
                if (stock != null && StockUtils.isAllTransType(stock.getType())) {
                    allTransLayout.setVisibility(VISIBLE);
                } else {
                    allTransLayout.setVisibility(GONE);
                }
            } else {
                allTransLayout.setVisibility(VISIBLE);
            }

            if (pankouBuilder.enabled && pankouBuilder.fullPankouEnabled) {
                if (expanded) {
                    fullPankouLayout.setVisibility(VISIBLE);
                } else {
                    fullPankouLayout.setVisibility(GONE);
                }
            } else {
                fullPankouLayout.setVisibility(GONE);
            }
        } else {
            fullPankouLayout.setVisibility(GONE);
            allTransLayout.setVisibility(GONE);
        }
    }

    /**
     * Uses 10 levels with Level 2 enabled and 5 otherwise, matching the blank rows built in
     * applyBuilder.
     */
    private void updateFromPankou(StockTradePankou pankou) {
        int placeHolder = 5;
        if (pankouBuilder.enabled) {
            placeHolder = 10;
        }

        List<StockTradePankou.VerticalPankouItem> items = pankou.buildVerticalItems(buyLabel, sellLabel, placeHolder);
        level2Adapter.setItems(items);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the countdown loop on attach unless a tick is already queued; detaching removes
        // queued ticks and stops the detail adapter's flashing.
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (detailAdapter != null) {
            detailAdapter.cancelFlash();
        }
        handler.removeMessages(1);
    }

    /**
     * Sticky delivery means the latest book posted before registration still arrives. Events for
     * other symbols are left in place; a matching event is cached, removed from the sticky store
     * and then rendered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPankouUpdate(PankouHolder update) {
        if (stock == null || !TextUtils.equals(stock.getSymbol(), update.id)) {
            return;
        }
        quoteUpdate = update;
        EventBus.getDefault().removeStickyEvent(update);

        if (pankouBuilder == null) return;
        // 每天首次收到 Level2 盘口时记录日期并发出通知
        if (pankouBuilder.enabled && pankouBuilder.connectTimeCheck) {
            // Requires connectTimeCheck, an open market and a type from 11 to 17 other than 16.
            // The first book on a new date stores that date and posts a Placeholder event, then
            // clears the flag so later books skip the check.
            if (ChartUtils.isMarketOpen() && stock.getType() > 10 && stock.getType() < 18 && stock.getType() != 16) {
                String connTime = StorageHelper.getInstance(getContext()).getString("CONN_LEVEL2_TIME", "");
                String newStr  = ChartUtils.dateFormat.format(new Date());
                if (newStr .equals(connTime) == false) {
                    pankouBuilder.connectTimeCheck = false;
                    StorageHelper.getInstance(getContext()).putString("CONN_LEVEL2_TIME", newStr);
                    EventBus.getDefault().post(new Placeholder());
                }
            }
        }

        this.updateFromPankou(update.pankou);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDetailUpdate(QuoteUpdateConfig update) {

        if (stock == null || !TextUtils.equals(stock.getSymbol(), update.code)) {
            return;
        }

        // Outside trading hours an update is kept only when ChartUtils finds the stock's type and
        // sybType match.
        if (update.updateHours != null && update.updateHours != QuoteUpdateHours.TRADING) {
            if (!ChartUtils.isSameSybType(stock.getType(), stock.sybType)) {
                return;
            }
        }

        EventBus.getDefault().removeStickyEvent(update);
        // The sticky event is already consumed at this point, so ticks that arrive during the
        // countdown are dropped, not deferred.
        if (counting == true) return;

        List<TradeTick> items = update.items;
        try {
            hideCountDown();
            // enabled without flagged replaces the list, enabled with flagged prepends a page, and
            // any other case appends only the last tick; an empty list in that last case throws,
            // and the exception is caught and printed.
            if (update.enabled && !update.flagged) {
                replaceDetailList(items);
            } else if (update.enabled && update.flagged) {
                showDetailList(items);
            } else {
                TradeTick entity = items.get(items.size() - 1);
                appendDetail(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selecting index items.size() keeps the row that was first before the prepend selected, so
     * the list does not jump to the new rows.
     */
    private void showDetailList(List<TradeTick> items) {
        if (items == null || items.size() <= 0) return;
        detailAdapter.prependItems(items);
        detailList.setSelection(items.size());
    }

    /**
     * An empty list fills the adapter with placeholders instead; selecting Integer.MAX_VALUE jumps
     * to the last row.
     */
    private void replaceDetailList(List<TradeTick> items) {
        if (items.size() == 0) {
            detailAdapter.fillPlaceholders();
        } else {
            detailAdapter.setItems(items);
        }
        detailList.setSelection(Integer.MAX_VALUE);
        detailList.setVerticalScrollBarEnabled(false);
    }

    /**
     * Ticks for another symbol are ignored. Only at the bottom is the scroll bar hidden and the
     * new row smoothly scrolled into view.
     */
    public void appendDetail(TradeTick entity) {
        if (detailList == null) return;
        if (!TextUtils.equals(stock.getSymbol(), entity.getSymbol())) return;

        detailAdapter.addItem(entity, scrollAtBottom);
        if (scrollAtBottom && detailList.isVerticalScrollBarEnabled() == true) {
            detailList.setVerticalScrollBarEnabled(false);
        }
        if (scrollAtBottom) {
            detailList.smoothScrollToPosition(Integer.MAX_VALUE);
        }

    }

    /**
     * Enabling restores the default selector saved at construction; disabling makes row presses
     * invisible.
     */
    public void setPankouPricePickEnable(boolean enabled) {
        this.pricePickEnabled = enabled;
        if (this.pricePickEnabled) {
            detailList.setSelector(selector);
        } else {
            detailList.setSelector(R.color.transparent);
        }
    }

    /**
     * Set by setUsingFallback; while true, applyBuilder shows blank rows instead of the cached
     * book.
     */
    private boolean usingFallback = false;

    /**
     * Read only by updateLayoutState, so pausing hides the detail wrapper at the next layout
     * update.
     */
    public void pauseUpdates() {
        updatesEnabled = false;
    }

    public void resumeUpdates() {
        updatesEnabled = true;
    }

    /**
     * Entering fallback drops the cached book and resets both lists to placeholders; leaving it
     * changes nothing until new data arrives.
     */
    public void setUsingFallback(boolean fallback) {
        usingFallback = fallback;
        if (fallback) {
            quoteUpdate = null;
            int placeHolder = 5;
            if (pankouBuilder.enabled) {
                placeHolder = 10;
            }
            List<StockTradePankou.VerticalPankouItem> items = StockTradePankou.buildBlankVerticalItems(buyLabel, sellLabel, placeHolder);
            level2Adapter.setItems(items);
            detailAdapter.fillPlaceholders();
        }
    }

    /**
     * The level list is hidden for index, bond, fund and warrant types. Detail needs type support
     * and updates enabled, and overseas types also respect setHideDetail. The expand button shows
     * only when both are visible.
     */
    private void updateLayoutState() {
        if (stock == null) return;
        int type = stock.getType();
        boolean showL2 = !ChartUtils.isIndex(type) && !ChartUtils.isBond(type) && !ChartUtils.isFund(type) && !ChartUtils.isWarrant(type);
        boolean showDetail = ChartUtils.supportsDetail(type) && updatesEnabled;
        if (ChartUtils.isOverseas(type)) {
            showDetail = showDetail && !detailHidden;
        }

        detailVisible = showDetail;

        View detailListWrapper = findViewById(R.id.detail_list_wrapper);
        detailListWrapper.setVisibility(showDetail ? View.VISIBLE : View.GONE);
        level2List.setVisibility(showL2 ? View.VISIBLE : View.GONE);
        boolean showBtn = showL2 && detailListWrapper.getVisibility() == View.VISIBLE;
        detailBtnWrapper.setVisibility(showBtn ? VISIBLE : GONE);
    }

    /**
     * Feeds settingShown, which isLevel2Configured reads.
     */
    public boolean isLevel2Available() {
        return UserPrivilegeManager.getInstance().isCnPermittedLegacy();
    }

    /**
     * False when there is no stock or the type is not a Level-2 type; otherwise it follows the
     * user's privilege.
     */
    public boolean isTradeEnabled() {
        if (stock == null) return false;
        if (StockUtils.isLevel2Type(stock.getType())) {
            return UserPrivilegeManager.getInstance().isPrivileged();
        }
        return false;
    }

    public boolean isLevel2Supported() {
        if (stock == null) return false;
        return UserPrivilegeManager.getInstance().isHkPermitted(stock.getType());
    }


    /**
     * Nothing in this class clears the flag; it affects only overseas types, at the next
     * updateLayoutState.
     */
    public void setHideDetail() {
        detailHidden = true;
    }


    /**
     * The weak reference means a queued message does nothing once the view has been collected,
     * instead of keeping the view reachable.
     */
    private static class PankouHandler extends Handler {

        private final WeakReference<PankouView> viewRef;

        public PankouHandler(PankouView view) {
            this.viewRef = new WeakReference<PankouView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (viewRef.get() != null) {
                    viewRef.get().updateCountDown();
                }
            }
        }
    }
    public void setPankouListener(PankouListener listener) {
        this.pankouListener = listener;
    }
}
