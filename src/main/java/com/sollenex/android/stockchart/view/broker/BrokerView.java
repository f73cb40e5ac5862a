/*
 * Shows five buy rows and five sell rows of brokers under a header bar whose "more" controls call
 * a BrokerMoreListener. updateBrokers accepts a BrokerPair only when its label matches the symbol
 * of the quote set through setQuoteData. It then either takes the lists whole or merges their
 * first entries through BrokerDataManager, and redraws the affected sides. The fill methods spread
 * each broker level's trade codes over consecutive rows, badging only the first row of a level,
 * and bindRow resolves each code to a name through BrokerNameMapping. The row badges share two
 * drawables, so setIndicatorColors retints every row of a side at once.
 */
package com.sollenex.android.stockchart.view.broker;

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

import com.sollenex.android.stockchart.R;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockTradeBroker;
import com.sollenex.temp.stock.tradedata.BrokerPair;

import java.util.List;

public class BrokerView extends LinearLayout {

    private View barView;
    private TextView moreButton;
    private View buttonWrapper;

    /**
     * One drawable instance per side is the background of every badge on that side, so a colour
     * filter on it affects all those rows.
     */
    private Drawable buyDrawable;
    private Drawable sellDrawable;

    private BrokerMoreListener moreListener;
    private Context context;

    /**
     * The lists last drawn by the fill methods; null until the first accepted update.
     */
    private List<StockTradeBroker> buyBrokers;
    private List<StockTradeBroker> sellBrokers;
    private StockQuote quoteData;
    private ViewGroup buyContainer;
    private ViewGroup sellContainer;

    public BrokerView(Context context) {
        super(context);
    }

    public BrokerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor, which LayoutInflater uses for XML, sets context and the drawables and
     * builds the rows. The other two leave those fields null.
     */
    public BrokerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        buyDrawable = context.getResources().getDrawable(R.drawable.bg_pankou_buy_indicator);
        sellDrawable = context.getResources().getDrawable(R.drawable.bg_pankou_sell_indicator);
        inflateBarLayout();
        bindClickListeners();
    }

    private void inflateBarLayout() {
        // Inflated with no parent and then added, so the bar's root layout attributes are not
        // applied and LinearLayout defaults are used.
        barView = inflate(context, R.layout.broker_bar, null);
        addView(barView);

        moreButton = barView.findViewById(R.id.broker_more_button);
        buttonWrapper = barView.findViewById(R.id.broker_button_wraper);
        moreButton.setText("三");

        initBrokerRows();
    }

    /**
     * 初始化买卖经纪商列表
     */
    private void initBrokerRows() {

        // Looked up from this view after the bar is added, so both containers must lie inside
        // broker_bar.
        buyContainer = (ViewGroup) this.findViewById(R.id.buy_broker_container);
        sellContainer = (ViewGroup) this.findViewById(R.id.sell_broker_container);

        // A non-empty buy container means the rows already exist, and returning avoids adding a
        // second set.
        if (buyContainer.getChildCount() != 0) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        int row = 0;
        // Five rows per side, numbered 1 to 5 until real data replaces them.
        for (int i = 0; i < 5; i++) {
            View buyBroker = inflater.inflate(R.layout.broker_item, buyContainer, false);
            View sellBroker = inflater.inflate(R.layout.broker_item, sellContainer, false);

            row++;
            String level = String.valueOf(row);
            final TextView levelBuy = buyBroker.findViewById(R.id.broker_level);
            final TextView levelSell = sellBroker.findViewById(R.id.broker_level);
            levelBuy.setText(level);
            levelSell.setText(level);
            levelBuy.setBackgroundDrawable(buyDrawable);
            levelSell.setBackgroundDrawable(sellDrawable);
            buyContainer.addView(buyBroker);
            sellContainer.addView(sellBroker);
        }
    }

    private void bindClickListeners() {
        // Both the text button and its wrapper report the same more click; nothing happens while
        // no listener is set.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreListener != null) {
                    moreListener.onMoreClick();
                }
            }
        });
        buttonWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    moreListener.onMoreClick();
                }
            }
        });
    }

    public void setIndicatorColors(int buyIndicatorColor, int sellIndicatorColor) {
        // SRC_ATOP keeps the drawable's shape and fills it with the given colour.
        buyDrawable.setColorFilter(new PorterDuffColorFilter(buyIndicatorColor,
                PorterDuff.Mode.SRC_ATOP));
        sellDrawable.setColorFilter(new PorterDuffColorFilter(sellIndicatorColor,
                PorterDuff.Mode.SRC_ATOP));
    }

    public void setBrokerMoreClickListener(BrokerMoreListener moreListener) {
        this.moreListener = moreListener;
    }

    public void setQuoteData(StockQuote quoteData) {
        this.quoteData = quoteData;
    }

    public void updateBrokers(BrokerPair brokerData) {
        // Updates are dropped when both lists are null, when no quote is set, or when the label
        // differs from the quote symbol.
        if (null == brokerData.brokers && null == brokerData.otherBrokers) {
            return;
        }
        if (quoteData == null || !TextUtils.equals(quoteData.symbol, brokerData.label)) {
            return;
        }
        if (!brokerData.selected) {
            // In unselected mode only the first entry of each list goes to BrokerDataManager, and
            // the list it returns replaces the stored side.
            if (brokerData.brokers != null && brokerData.brokers.size() > 0) {
                buyBrokers = BrokerDataManager.getInstance().updateBuyBroker(brokerData.brokers.get(0));
            }
            if (brokerData.otherBrokers != null && brokerData.otherBrokers.size() > 0) {
                sellBrokers = BrokerDataManager.getInstance().updateSellBroker(brokerData.otherBrokers.get(0));
            }
        } else {
            buyBrokers = brokerData.brokers;
            sellBrokers = brokerData.otherBrokers;
        }
        if (!brokerData.selected) {
            // Each side is redrawn when the unselected update carries entries for it.
            if (brokerData.brokers != null && brokerData.brokers.size() > 0) {
                fillBuyRows();
            }
            if (brokerData.otherBrokers != null && brokerData.otherBrokers.size() > 0) {
                fillSellRows();
            }
        } else {
            fillBuyRows();
            fillSellRows();
        }
    }

    /**
     * 根据 buyBrokers 构造买经纪商列表
     */
    private void fillBuyRows() {
        // Rows beyond the new data are reset to "--" without a level badge.
        if (buyBrokers != null && buyBrokers.size() > 0) {
            int row = 0;
            // Example with five rows: level 1 with codes a, b, c fills rows 1 to 3, with a badge
            // on row 1 only. Level 2 with no codes gives row 4 as "--" with a badge. Level 3 with
            // codes d and e puts d on row 5 and skips e for lack of a row, and the outer loop then
            // stops because row has reached 5.
            for (int i = 0; i < buyBrokers.size() && row < 5; i++) {
                StockTradeBroker dataItem = buyBrokers.get(i);
                List<StockTradeBroker.TradeItem> items = dataItem.getTradeItems();
                if (items != null && items.size() > 0) {
                    for (int k = 0; k < items.size(); k++) {
                        // Items past the last row are skipped without advancing row, so the inner
                        // loop simply runs out.
                        if (buyContainer.getChildCount() <= row) {
                            continue;
                        }
                        if (k == 0) {
                            bindRow(buyContainer.getChildAt(row), dataItem.getLevel(), items.get(k).getCode(), true, true);
                        } else {
                            bindRow(buyContainer.getChildAt(row), dataItem.getLevel(), items.get(k).getCode(), false, true);
                        }
                        row++;
                    }
                } else {
                    bindRow(buyContainer.getChildAt(row), dataItem.getLevel(), "--", true, true);
                    row++;
                }
            }
            for (; row < buyContainer.getChildCount(); row++) {
                // Leftover rows get a null code, which bindRow shows as "--" for both code and
                // name, with no badge.
                bindRow(buyContainer.getChildAt(row), 0, null, false, true);
            }
        }
    }

    /**
     * 根据 sellBrokers 构造卖经纪商列表
     */
    private void fillSellRows() {
        // As on the buy side, a null or empty list leaves the previously drawn rows untouched.
        if (sellBrokers != null && sellBrokers.size() > 0) {
            int row = 0;
            for (int i = 0; i < sellBrokers.size() && row < 5; i++) {
                StockTradeBroker dataItem = sellBrokers.get(i);
                List<StockTradeBroker.TradeItem> items = dataItem.getTradeItems();
                if (items != null && items.size() > 0) {
                    for (int k = 0; k < items.size(); k++) {
                        if (sellContainer.getChildCount() <= row) {
                            continue;
                        }
                        if (k == 0) {
                            bindRow(sellContainer.getChildAt(row), dataItem.getLevel(), items.get(k).getCode(), true, false);
                        } else {
                            bindRow(sellContainer.getChildAt(row), dataItem.getLevel(), items.get(k).getCode(), false, false);
                        }
                        row++;
                    }
                } else {
                    // A level with no trade items takes one row showing "--" with its badge,
                    // provided a row is free.
                    if (sellContainer.getChildCount() <= row) {
                        continue;
                    }
                    bindRow(sellContainer.getChildAt(row), dataItem.getLevel(), "--", true, false);
                    row++;
                }
            }
            for (; row < sellContainer.getChildCount(); row++) {
                bindRow(sellContainer.getChildAt(row), 0, null, false, false);
            }
        }
    }

    /**
     * 为经纪商的一行设置数据
     *
     * @param view  经纪商行
     * @param level 档位
     * @param code  代码
     * @param drawBackground 是否需要显示档位及其背景色
     * @param isBuy 买/卖
     */
    private void bindRow(View view, int level, String code, boolean drawBackground, boolean isBuy) {
        // The lookup goes through getCodeNameMap, which may start a mapping refresh when the map
        // is empty. A missing or empty name shows as "--".
        String name = code == null ? null : (String) BrokerNameMapping.getInstance().getCodeNameMap().get(code);
        if (TextUtils.isEmpty(name)) {
            name = "--";
        }
        if (code == null) {
            code = "--";
        }
        // drawBackground decides whether the level number and the side's drawable show; false
        // clears both, so the row reads as a continuation of the level above.
        String levelText = drawBackground ? String.valueOf(level) : "";
        TextView levelView = view.findViewById(R.id.broker_level);
        if (drawBackground) {
            levelView.setText(levelText);
            if (isBuy) {
                levelView.setBackgroundDrawable(buyDrawable);
            } else {
                levelView.setBackgroundDrawable(sellDrawable);
            }
        } else {
            levelView.setBackgroundDrawable(null);
            levelView.setText("");
        }
        TextView codeView = view.findViewById(R.id.broker_code);
        codeView.setText(code);
        TextView nameView = view.findViewById(R.id.broker_name);
        nameView.setText(name);
    }

    public interface BrokerMoreListener {
        void onMoreClick();
    }
}
