package com.sollenex.android.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.fragment.OrderCoreFragment;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The full order screen of a broker account: hosts OrderCoreFragment with the stock, the side, the
 * typed price and amount, and the account that trades the stock.
 */
public class OrderFullActivity extends AppBaseActivity {
    public static final String EXTRA_STOCK_QUOTE = "extra_stock_quote";
    public static final String EXTRA_STOCK_INFO = "extra_stock_info";
    public static final String EXTRA_DIRECTION = "extra_direction";
    public static final String EXTRA_PRICE = "extra_price";
    public static final String EXTRA_AMOUNT = "extra_amount";
    public static final String EXTRA_RATIO = "extra_ratio";

    private static final String FRAGMENT_TAG = "order_core_fragment";

    /**
     * Without trade info the stock's own quote is traded; ratio is the position ratio the form
     * had selected (0 for none).
     */
    public static Intent createIntent(Context context, StockQuote quote, TradableStockInfo stockInfo, String direction,
            String price, String amount, int ratio) {
        Intent intent = new Intent(context, OrderFullActivity.class);
        intent.putExtra(EXTRA_STOCK_QUOTE, quote);
        intent.putExtra(EXTRA_STOCK_INFO, stockInfo);
        intent.putExtra(EXTRA_DIRECTION, direction);
        intent.putExtra(EXTRA_PRICE, price);
        intent.putExtra(EXTRA_AMOUNT, amount);
        intent.putExtra(EXTRA_RATIO, ratio);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.trade_activity_order_full);
        Intent intent = getIntent();
        TradableStockInfo stockInfo = intent.getParcelableExtra(EXTRA_STOCK_INFO);
        StockQuote quote = intent.getParcelableExtra(EXTRA_STOCK_QUOTE);
        if (stockInfo == null && quote != null) {
            stockInfo = TradeUtils.createStockInfo(quote);
        }
        if (TradeUtils.isTradeBlocked(this, stockInfo)) {
            finish();
            return;
        }
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            if (intent.getParcelableExtra(EXTRA_STOCK_INFO) == null) {
                loadStockInfo(quote);
            } else {
                showOrder(stockInfo);
            }
        }
    }

    /**
     * A stock opened by its symbol alone: what the broker trades of it (its code, name, price, order types) is asked
     * first, as the stock page's trade panel asks it (StockTradeFragment.loadStockInfo); on a failure the quote is traded.
     */
    private void loadStockInfo(final StockQuote quote) {
        TradeAccount account = TradeUtils.getDefaultAccount(null);
        ApiManager.getHttpClient().getTradableStockInfo(account != null ? account.getTid() : "", quote.getSymbol(), new HostBoundListener<TradableStockInfo>(this) {
            @Override
            public void onResponse(TradableStockInfo info) {
                showOrder(TradeUtils.mergeStockInfo(info, quote));
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
                showOrder(TradeUtils.createStockInfo(quote));
            }
        });
    }

    private void showOrder(TradableStockInfo stockInfo) {
        Intent intent = getIntent();
        String name = stockInfo.getStock().getName();
        setTitle(TextUtils.isEmpty(name) ? stockInfo.getStock().getSymbol() : name);

        Bundle args = new Bundle();
        args.putParcelable(OrderCoreFragment.ARG_TRADE_STOCK_INFO, stockInfo);
        args.putParcelable("arg_tradeaccount", TradeUtils.getDefaultAccount(stockInfo.getTrade().getEtype()));
        args.putString(OrderCoreFragment.ARG_DIRECTION, intent.getStringExtra(EXTRA_DIRECTION));
        args.putString("arg_price", intent.getStringExtra(EXTRA_PRICE));
        args.putString("arg_amount", intent.getStringExtra(EXTRA_AMOUNT));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.trade_order_full_container, OrderCoreFragment.newInstance(args), FRAGMENT_TAG)
                .commit();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The placed order's answer (OrderSubmitter's status, as the lite panel shows it): a submitted order closes the form.
     * Heard from onCreate on: an order that waited for the broker's sign-in is answered while that page is on top.
     */
    @Subscribe
    public void onOrderStatusChanged(TradeModels.TradeItem trade) {
        if (trade.getId() == 2) {
            ToastUtils.showToast(getString(R.string.trade_order_has_been_submitted));
            finishOrder();
        } else if (trade.getId() == 3) {
            ToastUtils.showToast(TextUtils.isEmpty(trade.getLabel()) ? getString(R.string.submitting_trade_order_is_failed) : trade.getLabel());
        } else if (trade.getId() == 4) {
            ToastUtils.showToast(getString(R.string.trade_order_status_is_unknown));
        }
    }

    @Override
    public void onBackPressed() {
        OrderCoreFragment fragment = (OrderCoreFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /** The order is done or cannot be placed here: the screen closes. */
    public void finishOrder() {
        finish();
    }
}
