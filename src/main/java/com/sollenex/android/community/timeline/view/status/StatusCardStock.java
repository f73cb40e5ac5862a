/*
 * A FrameLayout that shows one stock. It inflates the trade_buy_single_item layout, adds it as its
 * only child and binds six views from it by id. Three click handlers read cardData when tapped:
 * one opens trading for the code, one routes to a fund redirect page keyed by exchange and symbol,
 * and one opens the stock page. The trading and stock-page handlers also report a tracking event
 * carrying the symbol.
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

import com.sollenex.android.R;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.timeline.data.CubeDetailData;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.temp.stock.Stock;

/**
 * 单只股票卡片
 */
public class StatusCardStock extends FrameLayout {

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

    private View itemView;
    private CubeDetailData cardData;

    public StatusCardStock(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardStock(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardStock(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with a null parent drops the layout root's own params, so the child is added
        // with explicit match-parent params. Binding comes after addView because the views are
        // looked up through this container.
        itemView = LayoutInflater.from(context).inflate(R.layout.trade_buy_single_item, null);
        this.addView(itemView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A code of "--" (compared ignoring case) means there is nothing to trade, so the tap
            // does nothing and reports no event.
            if ("--".equalsIgnoreCase(cardData.code)) {
                return;
            }
            TradeUtils.openTrade(getContext(), cardData.code, false, cardData.count);

            TrackEvent event = new TrackEvent(1300, 11);
            event.addProperty("symbol", cardData.code);
            EventFacade.report(event);
        }
    };

    private View.OnClickListener fundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // cardData.value fills the exchange parameter and cardData.code the symbol; this tap
            // sends no tracking event.
            UrlRouter.route(String.format("https://fund.example/ads/redirect?exchange=%s&symbol=%s&source=app&refer=stock",
                    cardData.value, cardData.code), getContext());
        }
    };

    private View.OnClickListener stockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The stock is built with cardData.label as its name and cardData.code as its symbol.
            Intent intent = IntentFactory.createStockIntent(getContext(), new Stock(cardData.label, cardData.code));
            getContext().startActivity(intent);

            TrackEvent event = new TrackEvent(1300, 10);
            event.addProperty("symbol", cardData.code);
            EventFacade.report(event);
        }
    };
}
