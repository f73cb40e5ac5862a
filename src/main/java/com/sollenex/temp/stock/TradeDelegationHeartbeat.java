/*
 * Heartbeat for the trade-delegation subscription, built on HeartbeatTask with a
 * PankouRequestParams as its params. Each poll sends a subscribe request for the symbol in params;
 * the first poll after a reset and every retry also fetch the same data over HTTP and post it as a
 * sticky TradeFilterState. stop sends the matching cancel request.
 */
package com.sollenex.temp.stock;

import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.zalrino.messageplatform.io.Request;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.temp.stock.tradedata.TradeFilterState;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 逐笔委托心跳
 */
public class TradeDelegationHeartbeat extends HeartbeatTask {

    private final String engineName = "TradeDelegationEngine";

    public TradeDelegationHeartbeat(long interval) {
        super(interval);
    }

    // Falls back to fetching the delegation list over HTTP
    private void fetchTradeDelegation() {
        final CoreMethodProvider provider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (provider == null) {
            return;
        }

        // The current time in milliseconds goes along with the symbol; when no params are set, a
        // null symbol is passed through unchanged.
        provider.getStockManager().getZhubiEntrust(getSymbol(), System.currentTimeMillis(), new ResponseListener<TradeDelegationResult>() {
            @Override
            public void onResponse(TradeDelegationResult result) {
                handleResult(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                LogManager.instance.warn("http-fail，" + e.getMessage());
            }

            public void handleResult(TradeDelegationResult result) {
                try {
                    TradeFilterState positionBuckets = new TradeFilterState();
                    positionBuckets.items = result.items;
                    positionBuckets.text = result.symbol;
                    // flag is set true for every result arriving through this HTTP path.
                    positionBuckets.flag = true;
                    EventBus.getDefault().postSticky(positionBuckets);
                    LogManager.instance.debug("http逐笔委托更新成功");
                } catch (Exception e) {
                    LogManager.instance.error("http逐笔委托更新失败", e);
                }
            }
        });
    }

    private String getSymbol() {
        if (getParams() != null) {
            // Params must be a PankouRequestParams with a non-null quote; any other type throws
            // ClassCastException.
            final PankouRequestParams params = (PankouRequestParams) getParams();
            return params.quote.symbol;
        } else {
            return null;
        }
    }

    @Override
    protected void onRetry() {
        fetchTradeDelegation();
    }

    @Override
    protected Request createRequest() {
        if (getParams() != null) {
            final PankouRequestParams params = (PankouRequestParams) getParams();
            // Returning null when params are missing makes HeartbeatTask skip the send for that
            // poll without retrying.
            return Request.getTradeDelegationSub(getSymbol(), params.requestType);
        } else {
            return null;
        }
    }

    @Override
    protected Request createCancelRequest() {
        if (getParams() != null) {
            final PankouRequestParams params = (PankouRequestParams) getParams();
            return Request.cancelTradeDelegationSub(getSymbol(), params.requestType);
        } else {
            return null;
        }
    }

    @Override
    protected void onPollStart() {
        fetchTradeDelegation();
    }

    @Override
    protected boolean shouldSend() {
        return true;
    }
}
