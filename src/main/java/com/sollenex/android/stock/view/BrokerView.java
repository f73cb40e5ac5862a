/*
 * Shows the top five buy and sell broker rows for one stock quote, refreshed from sticky events on
 * the default EventBus. The two-argument constructor loads the broker name cache, inflates the bar
 * layout, prebuilds five rows per side and wires the more-button clicks. The view registers on the
 * bus when it is attached to a window and again when its window becomes visible, and unregisters
 * on detach. updateBrokerList accepts an event only when its symbol matches the quote given to
 * setQuoteData and stores the broker lists. The fill methods then write each level, broker code
 * and cached name into the prebuilt rows through bindBrokerRow.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.helper.BrokerListConverter;
import com.sollenex.android.stock.helper.BrokerNameCache;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.event.BrokerUpdateEvent;
import com.sollenex.android.stockchart.model.StockTradeBroker;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrokerView extends LinearLayout {
    
    private Context context;
    private OnMoreClickListener moreClickListener;
    /**
     * Maps broker codes to display names; it is loaded once in the constructor and read by
     * bindBrokerRow for every row it binds.
     */
    private BrokerNameCache brokerNameCache = new BrokerNameCache();
    /**
     * The same two Drawable instances are set as the level background on every row of a side, so
     * one color filter from setIndicatorColors changes all of them.
     */
    private Drawable buyIndicator, sellIndicator;
    private View brokerBarView;
    private ViewGroup buyContainer, sellContainer;
    private View buttonWrapper;
    private TextView moreButton;
    /**
     * Incoming events must carry this quote's symbol; until a quote is set, every event is
     * ignored.
     */
    private StockQuote quoteData; 
    
    /**
     * Latest list for each side; a partial event replaces only the side it carries, so the other
     * side keeps its earlier value.
     */
    private List<StockTradeBroker> buyBrokers;
    private List<StockTradeBroker>  sellBrokers;
    
    public BrokerView(Context context) {
        super(context);
    }
    
    /**
     * Order matters here: inflateLayout needs context and both indicator drawables, and
     * setClickListeners needs the views that inflateLayout finds.
     */
    public BrokerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.buyIndicator = context.getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
        this.sellIndicator = context.getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);
        brokerNameCache.load();
        inflateLayout();
        setClickListeners();
    }
    
    public BrokerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private void inflateLayout() {
        // The layout is inflated with no parent and then added, so findViewById on this view
        // reaches the containers inside it.
        this.brokerBarView = inflate(context, R.layout.broker_bar, null);
        this.addView(brokerBarView);
        this.moreButton = (TextView) brokerBarView.findViewById(R.id.broker_more_button);
        this.buttonWrapper = brokerBarView.findViewById(R.id.broker_button_wraper);
        this.moreButton.setText("\u4e09");
        initBrokerContainers();
    }
    
    private void initBrokerContainers() {
        this.buyContainer = (ViewGroup) findViewById(R.id.buy_broker_container);
        this.sellContainer = (ViewGroup) findViewById(R.id.sell_broker_container);
        
        // Rows are built only when the buy container is empty, so a repeat call does not append
        // extra rows.
        if (buyContainer.getChildCount() != 0)
            return;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Builds five rows per side, labelled 1 to 5; the fill methods bind at most these five
        // rows.
        for (int i = 0; i < 5; i++) {
            View buyItem = inflater.inflate(R.layout.broker_item, buyContainer, false);
            View sellItem = inflater.inflate(R.layout.broker_item, sellContainer, false);
            String level = String.valueOf(i + 1);
            TextView buyLevel = (TextView) buyItem.findViewById(R.id.broker_level);
            TextView sellLevel = (TextView) sellItem.findViewById(R.id.broker_level);
            buyLevel.setText(level);
            sellLevel.setText(level);
            buyLevel.setBackgroundDrawable(buyIndicator);
            sellLevel.setBackgroundDrawable(sellIndicator);
            buyContainer.addView(buyItem);
            sellContainer.addView(sellItem);
        }
    }
    
    private void setClickListeners() {
        // Both the button and its wrapper forward to the same listener, which is optional; clicks
        // do nothing until setBrokerMoreClickListener is called.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null)
                    moreClickListener.onMoreClick();
            }
        });
        
        buttonWrapper.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (moreClickListener != null)
                    moreClickListener.onMoreClick();
            }
        });
    }
    
    /**
     * SRC_ATOP tints only the drawable's visible pixels and keeps its shape.
     */
    public void setIndicatorColors(int buyColor, int sellColor) {
        buyIndicator.setColorFilter(new PorterDuffColorFilter(buyColor, PorterDuff.Mode.SRC_ATOP));
        sellIndicator.setColorFilter(new PorterDuffColorFilter(sellColor, PorterDuff.Mode.SRC_ATOP));
    }
    
    public void setBrokerMoreClickListener(OnMoreClickListener listener) {
        this.moreClickListener = listener;
    }

    public void setQuoteData(StockQuote quoteData) {
        this.quoteData = quoteData;
    }

    public static interface OnMoreClickListener {
        void onMoreClick();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids a second registration, because onWindowVisibilityChanged can also
        // register this view.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Sticky delivery on the main thread means an event posted before this view registered still
     * arrives when it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateBrokerList(BrokerUpdateEvent event) {
        if (event.buyBrokers == null && event.sellBrokers == null)
            return;
        if (quoteData == null || !TextUtils.equals(quoteData.symbol, event.symbol))
            return;
        
        // Removing the matched sticky event stops it from being delivered again on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
        
        // In a partial event, the first entry on each side is expanded by the converter into a
        // broker list; a full event already carries the finished lists.
        if (!event.isFullList) {
            if (event.buyBrokers != null && event.buyBrokers.size() > 0)
                buyBrokers = BrokerListConverter.getInstance().toBuyBrokers(event.buyBrokers.get(0));
            
            if (event.sellBrokers != null && event.sellBrokers.size() > 0)
                sellBrokers = BrokerListConverter.getInstance().toSellBrokers(event.sellBrokers.get(0));

        } else {
            buyBrokers = event.buyBrokers;
            sellBrokers = event.sellBrokers;
        }
        
        // A partial event redraws each side it carries;
        // a full event redraws both.
        if (!event.isFullList) {
            if (event.buyBrokers != null && event.buyBrokers.size() > 0)
                fillBuyBrokers();
            if (event.sellBrokers != null && event.sellBrokers.size() > 0)
                fillSellBrokers();
        } else {
            fillBuyBrokers();
            fillSellBrokers();
        }
        
    }
    
    /**
     * Walks the levels in order and gives each trade item its own row; the first row of a level
     * shows the level number and later rows leave it blank, while a level with no items takes one
     * "--" row. Example: levels with 2, 0 and 4 items fill rows 0-1, row 2 and rows 3-4; the last
     * two items are skipped by the child-count check.
     */
    private void fillBuyBrokers() {
        if (buyBrokers != null && buyBrokers.size() > 0) {
            int row = 0;
            for (int i = 0; i < buyBrokers.size(); i++) {
                if (row >= 5)
                    break;
                StockTradeBroker broker = buyBrokers.get(i);
                List<StockTradeBroker.BrokerTradeItem> tradeItems = broker.getTradeItems();
                if (tradeItems != null && tradeItems.size() > 0) {
                    for (int j = 0; j < tradeItems.size(); j++) {
                        if (buyContainer.getChildCount() > row) {
                            if (j == 0)
                                bindBrokerRow(buyContainer.getChildAt(row), broker.getLevel(), tradeItems.get(j).getBroker(), true, true);
                            else
                                bindBrokerRow(buyContainer.getChildAt(row), broker.getLevel(), tradeItems.get(j).getBroker(), false, true);
                            row++;
                        } 
                    }
                } else {
                    bindBrokerRow(buyContainer.getChildAt(row), broker.getLevel(), "--", true, true);
                    row++;
                }
            }
        }
    }
    
    /**
     * Performs the same walk as fillBuyBrokers, but binds with the sell indicator; here the "--"
     * row for an empty level is also guarded by the child count.
     */
    private void fillSellBrokers() {
        if (sellBrokers != null && sellBrokers.size() > 0) {
            int row = 0;
            for (int i = 0; i < sellBrokers.size(); i++) {
                if (row >= 5)
                    break;
                StockTradeBroker broker = sellBrokers.get(i);
                List<StockTradeBroker.BrokerTradeItem> tradeItems = broker.getTradeItems();
                if (tradeItems != null && tradeItems.size() > 0) {
                    for (int j = 0; j < tradeItems.size(); j++) {
                        if (sellContainer.getChildCount() > row) {
                            if (j == 0)
                                bindBrokerRow(sellContainer.getChildAt(row), broker.getLevel(), tradeItems.get(j).getBroker(), true, false);
                            else
                                bindBrokerRow(sellContainer.getChildAt(row), broker.getLevel(), tradeItems.get(j).getBroker(), false, false);
                            row++;
                        } 
                    }
                } else if (sellContainer.getChildCount() > row) {
                    bindBrokerRow(sellContainer.getChildAt(row), broker.getLevel(), "--", true, false);
                    row++;
                }
            }
        }
    }
    
    /**
     * Shows "--" when the cache has no name or an empty name for the code, or when the code is
     * null. A continuation row clears the level text and background so that values from an earlier
     * bind with a different layout do not remain.
     */
    private void bindBrokerRow(View row, int level, String broker, boolean isFirst, boolean isBuy) {
       String name = (String) brokerNameCache.getBrokerNames().get(broker);
       if (TextUtils.isEmpty(name))
           name = "--";
       if (broker == null)
           broker = "--";
       String levelStr = isFirst ? String.valueOf(level) : "";
       TextView levelTv = (TextView) row.findViewById(R.id.broker_level);
       if (isFirst) {
           levelTv.setText(levelStr);
           if (isBuy)
               levelTv.setBackgroundDrawable(buyIndicator);
           else
               levelTv.setBackgroundDrawable(sellIndicator);
       } else {
           levelTv.setBackgroundDrawable(null);
           levelTv.setText("");
       }
       ((TextView) row.findViewById(R.id.broker_code)).setText(broker);
       ((TextView) row.findViewById(R.id.broker_name)).setText(name);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Registers again when the window becomes visible and the view is not registered, so
        // updates resume without a duplicate registration.
        if (visibility==VISIBLE && !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
}
