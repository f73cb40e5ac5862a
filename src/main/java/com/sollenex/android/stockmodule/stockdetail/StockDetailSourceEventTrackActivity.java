/*
 * Base activity that reports a stock-detail entry event and a stock-switch event, and maps the
 * recorded entry source to an event code. onCreate takes the originating status id and source from
 * the intent. When no source was passed, it falls back to the class name from getSourcePageInfo.
 * reportStockInfo routes to one of two reporters, and both build the same tracked event through
 * trackEvent. The entry reporter also records comeFromType, which getEventCode reads, so codes
 * derived from it only appear after an entry has been reported.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.os.Bundle;
import android.text.TextUtils;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.temp.stock.StockQuote;

public class StockDetailSourceEventTrackActivity extends StockModuleBaseActivity {

    /**
     * Symbol of the last entry event sent; a matching symbol suppresses a repeat entry report, and
     * the empty start value lets the first real symbol through.
     */
    private String lastSymbol = "";
    private String comeFromType;

    protected String fromStatusId = "";
    protected String source = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fromStatusId = getIntent().getStringExtra("extra_from_status_id");
        source = getIntent().getStringExtra("extra_from_status_source");

        resolveSource();
    }

    private void resolveSource() {
        if (TextUtils.isEmpty(source)) {
            if (getSourcePageInfo() != null) {
                source = getSourcePageInfo().getClassName();
            }
        }
    }

    public void reportStockInfo(StockQuote stock, boolean switchStock) {
        if (switchStock) {
            reportSwitchStock(stock);
        } else {
            reportComeFromType(stock);
        }

    }

    /**
     * 个股详情进入来源事件参数记录
     *
     * @param stock 个股详情数据
     */
    private void reportComeFromType(StockQuote stock) {
        try {
            // Skips when there is no intent, no stock or symbol, or when the symbol equals the
            // last one reported, so repeated calls for the same stock yield one entry event.
            if (this.getIntent() == null || stock == null || TextUtils.isEmpty(stock.symbol) || TextUtils.equals(lastSymbol, stock.symbol)) {
                return;
            }
            lastSymbol = stock.symbol;
            comeFromType = this.getIntent().getStringExtra("extra_come_from_type");
            if (TextUtils.isEmpty(comeFromType)) {
                // An absent or empty come-from extra is recorded as "00", which matches none of
                // the comeFromType cases in getEventCode.
                comeFromType = "00";
            }
            String type = "";
            // A stock type of -1 is sent as an empty type string; any other value is sent as its
            // decimal text.
            if (stock.type != -1) {
                type = String.valueOf(stock.type);
            }
            trackEvent(stock.symbol, comeFromType, type);
        } catch (Exception e) {
            LogManager.INSTANCE.error("StockDetail reportStockInfoComeFromType error:" + e);
        }
    }

    /**
     * 个股详情页切换股票事件参数记录
     *
     * @param stock 个股详情数据
     */
    private void reportSwitchStock(StockQuote stock) {
        try {
            // Switch events use the fixed come-from code "0701", have no duplicate check and do
            // not update lastSymbol.
            if (stock == null || TextUtils.isEmpty(stock.symbol)) {
                return;
            }
            String type = "";
            if (stock.type != -1) {
                type = String.valueOf(stock.type);
            }
            trackEvent(stock.symbol, "0701", type);
        } catch (Exception e) {
            LogManager.INSTANCE.error("StockDetail reportSwitchStockEvent error:" + e);
        }
    }

    public void addSourceProperties(TrackEvent event) {
        event.addProperty("from_status_id", fromStatusId);
        event.addProperty("from_status_source", source);
    }

    /**
     * Every event carries symbol, come-from code, type, source and the current time in
     * milliseconds, plus the status id and the source again under the from_status_* keys via
     * addSourceProperties.
     */
    private void trackEvent(String stockCode, String comeFromCode, String stockType) {

        TrackEvent event = new TrackEvent(1600, 133);
        event.addProperty("symbol", stockCode);
        event.addProperty("name", comeFromCode);
        event.addProperty("type", stockType);
        event.addProperty("source", source);
        event.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));

        addSourceProperties(event);

        EventFacade.report(event);
    }


    /**
     * Source names are tested first, then comeFromType, then the StockDetailActivity source, with
     * "0100" as the default. For example, source "utl_pm" gives "010104", while an empty source
     * with comeFromType "0305" falls through to the "030" prefix and gives "0106".
     */
    public String getEventCode() {

        if (TextUtils.equals(source, "htl")) {
            return "010101";
        }

        if (TextUtils.equals(source, "ptl_recommend")) {
            return "010102";
        }

        if (TextUtils.equals(source, "hotstuff")) {
            return "010103";
        }

        if (TextUtils.equals(source, "sktl_new") || TextUtils.equals(source, "sktl_hot")
                || TextUtils.equals(source, "sktl_rec") || TextUtils.equals(source, "sktl")) {
            return "010107";
        }

        if (TextUtils.equals(source, "utl_hot") || TextUtils.equals(source, "utl")
                || TextUtils.equals(source, "utl_pm")) {
            return "010104";
        }

        if (TextUtils.equals(source, "httl") || TextUtils.equals(source, "httl_hot")) {
            return "010105";
        }

        if (TextUtils.equals(source, "fvtl")) {
            return "010106";
        }

        if (TextUtils.equals(comeFromType, "0110")) {
            return "0102";
        }
        if (TextUtils.equals(comeFromType, "0104")
                || TextUtils.equals(comeFromType, "0105")
                || TextUtils.equals(comeFromType, "0106")
                || TextUtils.equals(comeFromType, "0107")
                || TextUtils.equals(comeFromType, "0108")
                ) {
            return "0103";
        }
        if (TextUtils.equals(comeFromType, "0109")) {
            return "0104";
        }

        if (TextUtils.equals(comeFromType, "0401")
                || TextUtils.equals(comeFromType, "0402")
                || TextUtils.equals(comeFromType, "0403")
                ) {
            return "0105";
        }
        if (TextUtils.equals(comeFromType, "020107")) {
            return "010801";
        }

        if (!TextUtils.isEmpty(comeFromType) && comeFromType.startsWith("030")) {
            return "0106";
        }

        // Any comeFromType starting with 07, for example 0701, maps to "0107", the same code a
        // StockDetailActivity source gets below.
        if (!TextUtils.isEmpty(comeFromType) && comeFromType.startsWith("07")) {
            return "0107";
        }

        if (TextUtils.equals(source, "StockDetailActivity")) {
            return "0107";
        }

        return "0100";
    }
}
