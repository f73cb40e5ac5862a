/*
 * Renders one rebalance row from a JSON object. bindItem parses the object into a StockWeightData,
 * hides the row if parsing fails, and otherwise shows a buy or sell badge from the weight change,
 * an old-to-new weight text, the deal price, and the stock name and symbol. The badge's Boolean
 * tag, set in bindItem, is what the trade button listener reads to choose the direction, so a
 * trade opens only after a bind has set it. Tapping the row opens the stock's page; both kinds of
 * tap also send a tracking event with the symbol.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.logging.core.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.timeline.data.StockWeightData;
import com.sollenex.android.trade.TradeNavigator;
import com.sollenex.temp.stock.Stock;

import java.util.Locale;

/**
 * 再平衡卡片中的单条调仓
 */
public class StatusCardRebalanceItem extends FrameLayout {
    private View itemView;
    @BindView(R.id.cube_stock_buy)
    TextView stockBuy;
    @BindView(R.id.trade)
    TextView buy;
    @BindView(R.id.stock_price)
    TextView stockPrice;
    @BindView(R.id.deal_price_text)
    TextView dealPrice;
    @BindView(R.id.cube_rb_stock_name)
    TextView rbStockName;
    @BindView(R.id.cube_rb_stock_number)
    TextView rbStockNumber;
    @BindView(R.id.item_bottom_line)
    View itemBottomLine;

    private MessageDispatcher msgDispatcher;
    private StockWeightData itemModel;

    public StatusCardRebalanceItem(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardRebalanceItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardRebalanceItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemView = LayoutInflater.from(context).inflate(R.layout.trade_rebalance_item, null);
        addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    /**
     * show sets whether the trade button is visible, and isGone hides the bottom divider when
     * true.
     */
    public void bindItem(JsonObject jsonObject, boolean show, boolean isGone) {
        itemModel = parseItem(jsonObject);
        if (itemModel == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        if (show) {
            stockBuy.setVisibility(VISIBLE);
        } else {
            stockBuy.setVisibility(GONE);
        }
        // A value of -1 marks a missing weight. If either weight is missing, the badge, its tag
        // and the weight text are not touched by this bind.
        if (itemModel.targetWeight != -1 && itemModel.prevWeightAdjusted != -1) {
            // A change of zero counts as a sell. For example, 10 to 15 is +5, a buy with tag true;
            // 15 to 15 is 0, a sell with tag false.
            if (itemModel.targetWeight - itemModel.prevWeightAdjusted > 0) {
                buy.setText(ResourceUtil.getString(R.string.buy));
                buy.setTag(true);
                if (ThemeManager.getInstance().isNightMode()) {
                    ViewUtils2.setBackground(buy, ResourceUtil.getDrawable(R.drawable.buy_round_bg_night));
                } else {
                    ViewUtils2.setBackground(buy, ResourceUtil.getDrawable(R.drawable.buy_round_bg));
                }
            } else {
                buy.setText(ResourceUtil.getString(R.string.sold));
                buy.setTag(false);
                if (ThemeManager.getInstance().isNightMode()) {
                    ViewUtils2.setBackground(buy, ResourceUtil.getDrawable(R.drawable.sell_round_bg_night));
                } else {
                    ViewUtils2.setBackground(buy, ResourceUtil.getDrawable(R.drawable.sell_round_bg));
                }
            }
            // Weights are rounded to whole percents, so 12.4 and 20.6 print as "12% --> 21%".
            stockPrice.setText(String.format(Locale.CHINA, "%.0f%% --> %.0f%%", itemModel.prevWeightAdjusted, itemModel.targetWeight));
            TextSizeUtil.applyNumberFont(getContext(), stockPrice);
        }
        // A price of -1 means missing and prints the label followed by "--". Any other price gets
        // two decimals, so 8.5 prints as the label followed by "8.50".
        if (-1 != itemModel.price) {
            dealPrice.setText(String.format(Locale.CHINA, "%s%.2f", ResourceUtil.getString(R.string.trade_rb_price), itemModel.price));
        } else {
            dealPrice.setText(ResourceUtil.getString(R.string.trade_rb_price) + "--");
        }
        TextSizeUtil.applyNumberFont(getContext(), dealPrice);
        // "no_data" stands for a missing name or symbol. If either one is missing, the name views
        // are not updated and no trade listener is attached by this bind.
        if (!"no_data".equals(itemModel.stockSymbol) && !"no_data".equals(itemModel.stockName)) {
            rbStockName.setText(itemModel.stockName);
            rbStockNumber.setText(itemModel.stockSymbol);
            stockBuy.setOnClickListener(buyClickListener);
        }
        if (!isGone) {
            itemBottomLine.setVisibility(View.VISIBLE);
        } else {
            itemBottomLine.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Opens the trade screen for the symbol, passing the inverse of the badge tag, so a buy badge
     * passes false. The tap does nothing if no tag has been set yet or the symbol is the
     * placeholder.
     */
    private View.OnClickListener buyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = buy.getTag();
            if (tag == null || "no_data".equals(itemModel.stockSymbol)) {
                return;
            }
            boolean isBuy = (boolean) tag;
            TradeNavigator.startTrade(getContext(),itemModel.stockSymbol,!isBuy);

            TrackEvent trackEvent = new TrackEvent(1300, 14);
            trackEvent.addProperty("symbol", itemModel.stockSymbol);
            EventTracker.track(trackEvent);
        }
    };

    /**
     * Opens the stock page built from the name and symbol, then tracks the tap. A placeholder name
     * or symbol makes the tap do nothing.
     */
    private View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if ("no_data".equals(itemModel.stockName) || "no_data".equals(itemModel.stockSymbol)) {
                return;
            } else {
                Intent intent = IntentFactory.createStockIntent(getContext(), new Stock(itemModel.stockName, itemModel.stockSymbol));
                getContext().startActivity(intent);
                TrackEvent trackEvent = new TrackEvent(1300,13);
                trackEvent.addProperty("symbol", itemModel.stockSymbol);
                EventTracker.track(trackEvent);
            }
        }
    };

    /**
     * Any exception from the StockWeightData constructor is logged and turned into null. One
     * malformed entry then hides only its own row instead of breaking the whole card.
     */
    public StockWeightData parseItem(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        StockWeightData itemModel;
        try {
            itemModel = new StockWeightData(jsonObject);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
        return itemModel;
    }

    public void setMsgDispatcher(MessageDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
