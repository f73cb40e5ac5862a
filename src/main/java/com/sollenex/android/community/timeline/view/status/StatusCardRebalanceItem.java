/*
 * One row of the rebalancing card. bindItem parses a JSON object into StockWeightData and shows
 * the stock name and symbol, the weight change as "prev% --> target%", the deal price, a buy or
 * sell label, and a bottom divider. Two listeners read the shared data field: the row opens the
 * stock page, and the trade button starts a trade in the direction stored in the button's tag.
 * Both report tracking events. A row whose JSON cannot be parsed hides itself.
 */
package com.sollenex.android.community.timeline.view.status;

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
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.timeline.data.StockWeightData;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.temp.stock.Stock;

import java.util.Locale;

public class StatusCardRebalanceItem extends FrameLayout{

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

    private View itemView;
    /**
     * Overwritten on each bindItem; both click listeners read it when tapped, not at bind time.
     */
    private StockWeightData data;

    /**
     * 股票交易按钮点击事件
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is a Boolean set in bindItem only when both weights are known; without it,
            // no trade direction exists and the tap is ignored.
            Object tag = buy.getTag();
            if (tag == null || "no_data".equals(data.stockSymbol)) {
                return;
            }
            boolean trade = (Boolean) tag;
            // The flag passed is the negation of the tag, so a true tag (a weight increase) starts
            // the trade with false.
            TradeUtils.startTrade(getContext(), data.stockSymbol, !trade);

            //埋点
            TrackEvent event = new TrackEvent(1300, 14);
            event.addProperty("symbol",data.stockSymbol);
            EventFacade.report(event);
        }
    };

    private WeakHandler msgDispatcher;

    public StatusCardRebalanceItem(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardRebalanceItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardRebalanceItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent, then sized by the MATCH_PARENT params on addView.
        itemView = LayoutInflater.from(context).inflate(R.layout.trade_rebalance_item, null);
        this.addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    /**
     * showBuy controls the stockBuy view's visibility; isShowLine being true hides the bottom
     * divider rather than showing it.
     */
    public void bindItem(JsonObject object, boolean showBuy, boolean isShowLine) {
        data = parseItem(object);
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        if (showBuy) {
            stockBuy.setVisibility(VISIBLE);
        } else {
            stockBuy.setVisibility(GONE);
        }

        // -1 marks a missing weight, and the label, tag and weight text are updated only when both
        // weights are present. For example, prev 10 and target 25 give a difference of 15, so the
        // row shows the buy label, tag true and "10% --> 25%"; a difference of exactly 0 takes the
        // sell branch.
        if (-1 != data.targetWeight && -1 != data.prevWeightAdjusted) {
            if (data.targetWeight - data.prevWeightAdjusted > 0) {
                buy.setText(ResourceUtil.getString(R.string.buy));
                buy.setTag(true);
                if (AppEngine.getInstance().isNightMode()) {
                    ViewUtils2.setBackground(buy, ResourceUtil.getDrawable(R.drawable.buy_round_bg_night));
                } else {
                    ViewUtils2.setBackground(buy, ResourceUtil.getDrawable(R.drawable.buy_round_bg));
                }
            } else {
                buy.setText(ResourceUtil.getString(R.string.sold));
                buy.setTag(false);
                if (AppEngine.getInstance().isNightMode()) {
                    ViewUtils2.setBackground(buy, ResourceUtil.getDrawable(R.drawable.sell_round_bg_night));
                } else {
                    ViewUtils2.setBackground(buy, ResourceUtil.getDrawable(R.drawable.sell_round_bg));
                }
            }
            // %.0f rounds each weight to a whole number, and %% prints a literal percent sign.
            stockPrice.setText(String.format(Locale.CHINA, "%.0f%% --> %.0f%%", data.prevWeightAdjusted, data.targetWeight));
            TextSizeUtil.applyNumberFont(getContext(), stockPrice);
        }

        // A price of -1 means no price, which shows the label followed by "--"; otherwise, for
        // example, 12.5 is shown as the label followed by "12.50".
        if (-1 != data.price) {
            dealPrice.setText(String.format(Locale.CHINA, "%s%.2f", ResourceUtil.getString(R.string.trade_rb_price), data.price));
        } else {
            dealPrice.setText(ResourceUtil.getString(R.string.trade_rb_price) + "--");
        }
        TextSizeUtil.applyNumberFont(getContext(), dealPrice);

        // "no_data" is the placeholder for a missing field. Name, symbol and the trade listener
        // are set only when both the symbol and the name are real.
        if (!"no_data".equals(data.stockSymbol) && !"no_data".equals(data.stockName)) {
            rbStockName.setText(data.stockName);
            rbStockNumber.setText(data.stockSymbol);

            stockBuy.setOnClickListener(buyClickListener);
        }

        if (isShowLine) {
            itemBottomLine.setVisibility(View.GONE);
        } else {
            itemBottomLine.setVisibility(View.VISIBLE);
        }

        itemView.setOnClickListener(itemClickListener);
    }

    /**
     * item点击事件，打开股票页
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Either placeholder value aborts the tap, so no stock page opens and no event is
            // sent.
            if("no_data".equals(data.stockName) || "no_data".equals(data.stockSymbol)){
                return;
            }
            Intent intent = IntentFactory.createStockIntent(getContext(), new Stock(data.stockName, data.stockSymbol));
            getContext().startActivity(intent);

            //埋点
            TrackEvent event = new TrackEvent(1300, 13);
            event.addProperty("symbol",data.stockSymbol);
            EventFacade.report(event);
        }
    };

    /**
     * A null object, or any exception thrown while building StockWeightData, yields null; the
     * exception is logged and bindItem then hides the row.
     */
    public StockWeightData parseItem(JsonObject object) {
        if (null == object) {
            return null;
        }

        try {
            return new StockWeightData(object);
        } catch (Exception e) {
            LogManager.instance.error(e);
            return null;
        }
    }

    public void setMsgDispatcher(WeakHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
