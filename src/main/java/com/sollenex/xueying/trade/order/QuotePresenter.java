/*
 * Loads a quote for a symbol and hands it to the view together with a chart model. onMessage gets
 * the "App" plugin from RouterFacade and asks its stock manager for the quote. A success is
 * converted to a chart stock by StockConverter. A failure still updates the view with a
 * placeholder quote whose name and symbol are the requested symbol.
 */
package com.sollenex.xueying.trade.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.xueying.trade.callback.TradeCallbacks;
import com.sollenex.xueying.trade.util.StockConverter;

public class QuotePresenter implements TradeCallbacks.TradeMessageListener {

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private TradeCallbacks.QuoteChartListener view;

    private Context context;


    private HttpRequest requestHandle = null;


    /**
     * context must also implement Liveness, because onMessage casts it to bind the quote listener.
     */
    public QuotePresenter(Context context, TradeCallbacks.QuoteChartListener view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onMessage(String symbol) {
        CoreMethodProvider coreMethodProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        // Without the plugin the view gets no update at all, not even a placeholder.
        if (coreMethodProvider == null) {
            return;
        }
        coreMethodProvider.getStockManager().getStockQuote(symbol, new HostBoundListener<StockQuote>((Liveness) context) {
            @Override
            public void onResponse(StockQuote result) {
                handleQuote(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException mFavoriteError) {
                // The placeholder quote and chart stock carry only the symbol, used as both name
                // and symbol, so the view can still show which stock failed.
                StockQuote stockQuote = new StockQuote();
                stockQuote.name = stockQuote.symbol = symbol;
                ChartStock chartStock = new ChartStock();
                chartStock.setSymbol(stockQuote.symbol);
                chartStock.setName(stockQuote.name);
                view.onQuoteUpdated(stockQuote, chartStock);
                // API errors end with the placeholder alone; other errors are also shown to the
                // user.
                if (!(mFavoriteError instanceof SNBFApiError)) {
                    ErrorNotifier.showError(mFavoriteError);
                }
            }

            void handleQuote(StockQuote stockQuote) {
                view.onQuoteUpdated(stockQuote, StockConverter.toChartStock(stockQuote));
            }
        });

    }


    @Override
    public void start() {

    }

    @Override
    public void destroy() {

    }

}
