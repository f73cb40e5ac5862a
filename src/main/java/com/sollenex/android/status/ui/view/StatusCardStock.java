/*
 * Shows one stock quote card inside a status. The constructor inflates the item layout, adds it at
 * full size and binds the `@BindView` fields. `bind` parses the card's data. If there is none, it
 * hides the view; otherwise it fills in price, name, symbol and change text, picks a background
 * from the change color, and sets up the action button according to the market type. The three
 * click listeners read the `cardData` left by `bind`, so a click is only meaningful after a
 * successful `bind`.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.MessageDispatcher;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.business.community.model.Card;
import com.sollenex.android.status.ui.model.StockCardData;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.trade.TradeNavigator;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.market.MarketUtil;
import com.sollenex.temp.stock.Stock;

public class StatusCardStock extends FrameLayout {

    /**
     * The inflated item layout. It is the target of the whole-card click listener.
     */
    private View rootView;

    private MessageDispatcher msgDispatcher;

    @BindView(R.id.stock_bg)
    View bg;
    @BindView(R.id.stock_price)
    TextView stockPrice;
    @BindView(R.id.stock_change)
    TextView stockChange;
    @BindView(R.id.stock_name)
    TextView stockName;
    @BindView(R.id.stock_symbol)
    TextView stockSymbol;
    @BindView(R.id.buy)
    TextView stockBuy;

    /**
     * Holds the parsed data from the last `bind`, or null when the card had no data. Every click
     * listener reads it.
     */
    private StockCardData cardData;

    private OnClickListener tradeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A symbol of "--" stops the click before trade navigation and tracking.
            if ("--".equalsIgnoreCase(cardData.symbol)) {
                return;
            }
            // Opens the trade flow for the symbol and type, then records a tracking event that
            // carries the symbol.
            TradeNavigator.startTrade(getContext(), cardData.symbol, false, cardData.type);
            TrackEvent event = new TrackEvent(1300, 11);
            event.addProperty("symbol", cardData.symbol);
            EventTracker.track(event);
        }
    };

    private OnClickListener fundClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Puts the exchange and then the symbol into the redirect URL, in that order, and
            // opens it through the router.
            String url = String.format("https://fund.example/ads/redirect?exchange=%s&symbol=%s&source=app&refer=stock",
                    cardData.exchange, cardData.symbol);
            UrlRouter.open(url, getContext());
        }
    };

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the stock page for this name and symbol, then records a tracking event that
            // carries the symbol.
            Intent intent = IntentFactory.createStockIntent(getContext(), new Stock(cardData.name, cardData.symbol));
            getContext().startActivity(intent);
            TrackEvent event = new TrackEvent(1300, 10);
            event.addProperty("symbol", cardData.symbol);
            EventTracker.track(event);
        }
    };

    public StatusCardStock(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardStock(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardStock(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated with a null parent, so its own root layout params are dropped and
        // the `MATCH_PARENT` params given to `addView` apply.
        this.rootView = LayoutInflater.from(context).inflate(R.layout
                .trade_buy_single_item, null);

        this.addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Binding must follow `addView`, because the bound ids are looked up under this view.
        ButterKnife.bind(this);
    }


    public void bind(ChartScaler uiHandler, Card card) {
        JsonObject cardDataJson = StockCardData.extractData(card);
        // When the card has no extractable data, `cardData` is cleared and the card is hidden, so
        // stale data from a reused view is not shown or clicked.
        if (cardDataJson == null) {
            cardData = null;
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        cardData = new StockCardData(cardDataJson);
        stockPrice.setText(cardData.price);
        TextSizeUtil.applyNumberFont(getContext(), stockPrice);
        TextSizeUtil.applyNumberFont(getContext(), stockChange);
        stockName.setText(cardData.name);
        stockSymbol.setText(cardData.symbol);
        // The change string is parsed as a float, so a non-numeric value throws here. For example,
        // change "1.25" with percent "0.8" shows "+1.25(0.8%)", "-0.40" keeps its own sign, and
        // "0" gets no plus sign.
        float change = Float.valueOf(cardData.change);
        String plainValue = change > 0 ? "+" + cardData.change : cardData.change;
        String changeTxt = String.format("%s(%s%%)", plainValue, cardData.percent);
        stockChange.setText(changeTxt);
        // The background is chosen by comparing the color that `ChartScaler` returns with the red
        // and green color resources. Any other color keeps the default background.
        int color = uiHandler.getChangeColor(change);
        int bgResource = R.drawable.round_corner_bg_stock_default;
        if (color == ResourceUtil.getColor(R.color.red)) {
            bgResource = R.drawable.bg_round_red;
        } else if (color == ResourceUtil.getColor(R.color.grn)) {
            bgResource = R.drawable.round_corner_bg_stock_green;
        }

        ViewUtils2.setBackground(bg, ResourceUtil.getDrawable(bgResource));

        // `isHKCode` is only used when `canTakeOrder` is false, because that check comes first.
        boolean isHKCode = MarketUtil.isHKCode(cardData.exchange, cardData.type, cardData.symbol);
        // The button starts at 42dp each bind, and its layout params are changed in place. For a
        // non-index HK code it is widened by 1.3: at density 2, 84 px becomes 109 px after the int
        // cast.
        int baseWidth = (int) DisplayUtils.dpToPx(getContext(), 42.0F);
        ViewGroup.LayoutParams params = stockBuy.getLayoutParams();
        params.width = baseWidth;
        // A type that can take orders always gets the trade button, even if it is also an HK code.
        if (MarketUtil.canTakeOrder(cardData.type)) {
            stockBuy.setVisibility(View.VISIBLE);
            stockBuy.setText(ResourceUtil.getString(R.string.take_order));
            stockBuy.setOnClickListener(tradeClickListener);
        } else if (isHKCode) {
            boolean isIndex = MarketUtil.isIndex(cardData.type);
            stockBuy.setVisibility(View.VISIBLE);
            if (!isIndex) {
                params.width = (int) (baseWidth * 1.3);
            }
            // An index gets the `dj_buy_in` label, and any other HK code gets `dj_buy_index`. Both
            // open the fund redirect.
            stockBuy.setText(ResourceUtil.getString(isIndex ? R.string.dj_buy_in : R.string.dj_buy_index));
            stockBuy.setOnClickListener(fundClickListener);
        } else {
            // Types that can neither take orders nor match an HK code get no button at all.
            stockBuy.setVisibility(View.GONE);
        }

        // A click anywhere else on the card opens the stock page.
        rootView.setOnClickListener(itemClickListener);
    }

    public void setMsgDispatcher(MessageDispatcher dispatcher) {
        this.msgDispatcher = dispatcher;
    }
}
