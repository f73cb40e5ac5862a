/*
 * Polls quotes for the symbols held in this task's params, which every method reads from getParams
 * and casts to QuoteRequestParams. At poll start and on each retry it fetches quotes over HTTP and
 * posts them on the default EventBus. The HeartbeatTask base class gets subscribe and cancel
 * Request objects from createRequest and createCancelRequest, and both are built from the same
 * resolved symbol. When params are unset, the request builders return null, the HTTP path does
 * nothing, and shouldSend returns true.
 */
package com.sollenex.temp.stock;

import android.text.TextUtils;

import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.zalrino.messageplatform.io.Request;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.temp.stock.tradedata.TradeText;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fetches quotes over HTTP in batches of 50 symbols and posts each one as a QuoteUpdateEvent.
 */

public class QuoteDetailSubscriber extends HeartbeatTask {

    public QuoteDetailSubscriber(long interval) {
        super(interval);
    }

    /**
     * onPollStart and onRetry both go through this guard, so no HTTP fetch starts before params
     * exist.
     */
    private void requestIfParamsSet() {
        if (getParams() == null) {
            return;
        }
        sendRequest();
    }

    private void sendRequest() {
        // If the "App" plugin lookup returns null, the fetch is skipped without logging.
        CoreMethodProvider methodProvider = (CoreMethodProvider) RouterFacade.INSTANCE
                .getPlugin("App");
        if (methodProvider == null) {
            return;
        }
        // The symbols field is comma-separated, so "A,B,C" becomes three keys, and params with
        // only a quote give a single key.
        String symbol = resolveSymbol();
        List<String> symbols = Arrays.asList(symbol.split(","));
        // Each chunk gets its own request and its own listener, so 120 symbols make three
        // independent calls (50, 50 and 20 keys) whose responses can arrive in any order.
        List<List<String>> keysList = ListPartitioner.partition(symbols, 50);
        for (List<String> keys: keysList) {
            // Each chunk's keys are joined back into one string, and the boolean passed is the
            // negation of the user's realtime privilege.
            methodProvider.getStockManager().getQuotesDefault(StringFormatter.join(keys, ""), !UserPrivilegeManager.getInstance().isRealtime(), new ResponseListener<ArrayList<QuoteSnapshot>>() {
                @Override
                public void onResponse(ArrayList<QuoteSnapshot> quotes) {
                    handleQuotes(quotes);
                }

                @Override
                public void onErrorResponse(SNBFClientException exception) {
                    LogManager.instance.error("http-fail，" + exception.getMessage());
                }

                public void handleQuotes(ArrayList<QuoteSnapshot> quotes) {
                    // A null or empty response posts nothing and logs nothing.
                    if(quotes == null || !(quotes.size()>0)) return;
                    try {
                        for (int i = 0; i < quotes.size(); i++) {
                            QuoteSnapshot newQuote = quotes.get(i);
                            QuoteUpdateEvent event;
                            event = new QuoteUpdateEvent(newQuote);
                            // Every HTTP-sourced event is marked pending, and its hours stay at
                            // the default TRADING.
                            event.pending = true;
                            EventBus.getDefault().post(event);
                        }
                        LogManager.instance.debug("http-股价更新成功");
                    } catch (Exception e) {
                        LogManager.instance.error("" + e.getMessage());
                    }
                }
            });
        }
    }

    @Override
    protected void onRetry() {
        requestIfParamsSet();
    }

    @Override
    protected Request createRequest() {
        if (getParams() != null) {
            QuoteRequestParams params = (QuoteRequestParams) getParams();
            // resolveSymbol prefers params.symbols over params.quote.symbol, and requestType comes
            // from the same params.
            return Request.getQuotesSub(resolveSymbol(), params.requestType);
        }
        return null;
    }

    @Override
    protected Request createCancelRequest() {
        if (getParams() != null) {
            QuoteRequestParams params = (QuoteRequestParams) getParams();
            // Uses the same symbol and requestType as createRequest, so the cancel matches what
            // was subscribed.
            return Request.cancelQuotesSub(resolveSymbol(), params.requestType);
        }
        return null;
    }

    @Override
    public void stop() {
        // The base class stops first, and the isRegistered check lets stop run whether or not this
        // instance was ever registered.
        super.stop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // Consumes the sticky refresh event when it targets this subscriber's symbol.
    @Subscribe(sticky = true)
    public void onReceiveEventRefreshDetailHttp(TradeText tradeText) {
        // Removing the matching sticky TradeText keeps it from being delivered again to later
        // subscribers. TextUtils.equals treats two nulls as equal, so with no resolvable symbol a
        // TradeText whose text is null is also removed.
        if (TextUtils.equals(tradeText.text, resolveSymbol())){
            EventBus.getDefault().removeStickyEvent(tradeText);
        }
    }

    /**
     * With symbols "A,B" and a quote for "C", the result is "A,B". With symbols null, it is "C".
     * With no params, or neither field set, it is null.
     */
    private String resolveSymbol() {
        if (getParams() != null) {
            QuoteRequestParams params = (QuoteRequestParams) getParams();
            if(params.symbols != null) {
                return params.symbols;
            }else if(params.quote != null) {
                return params.quote.symbol;
            }
        }
        return null;
    }


    @Override
    protected void onPollStart() {
        requestIfParamsSet();
    }

    @Override
    protected boolean shouldSend() {
        if (getParams() != null) {
            QuoteRequestParams params = (QuoteRequestParams) getParams();
            // A comma means several symbols, and this returns true without any privilege check.
            if(params.symbols != null && params.symbols.contains(",")){
                return true;
            }
        }
        return isTypeSupported();
    }

    private boolean isTypeSupported() {
        if (getParams() != null) {
            QuoteRequestParams params = (QuoteRequestParams) getParams();
            // The privilege check applies only to a single quote with a type that StockUtils
            // accepts, and every other case returns true.
            if (params.quote != null && StockUtils.isValidType(params.quote.type)) {
                return UserPrivilegeManager.getInstance().supportsAction(params.quote.type);
            }
        }
        return true;
    }

}
