/*
 * Turns incoming message-platform commands into EventBus events. dispatchCommand defers each
 * command to the App plugin's registerAction; handleCommand then forwards quote pings to
 * StockQuoteHeartbeat or parses a response whose JSON data field is a pipe-separated record. The
 * response's endpoint name picks the positional layout (quote, pankou, broker queue,
 * extended-session quote or market status), each parsed by its own helper and posted, mostly as
 * sticky events so later subscribers still receive the latest value. Fields are addressed by fixed
 * index, so any change in field order must be mirrored in every index here.
 */
package com.sollenex.temp.stock;

import android.text.TextUtils;

import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.zalrino.messageplatform.io.Command;
import com.zalrino.messageplatform.io.Endpoint;
import com.zalrino.messageplatform.io.Response;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.temp.stock.tradedata.BrokerPair;
import com.sollenex.temp.stock.tradedata.PankouHolder;
import com.sollenex.temp.stock.tradedata.QuoteUpdateConfig;
import com.sollenex.temp.stock.tradedata.StockTradeHolder;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class StockMessageHandler {

    public static void dispatchCommand(Command command) {
        LogManager.instance.debug("command:"+ command.toString());

        final CoreMethodProvider provider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        // Without the App plugin the command is dropped; nothing is queued for later.
        if (provider == null) {
            return;
        }
        // The lambda captures command; when and on which thread it runs is decided by
        // registerAction.
        provider.registerAction(() -> handleCommand(command));
    }

    private static void handleCommand(Command command) {
        // Command types other than these two are ignored.
        switch (command.getType()) {
            case QUOTE_PING:
                final long timestamp = ((Command.QuotePing) command).getTimestamp();
                StockQuoteHeartbeat.INSTANCE.receiveHeartbeat(timestamp);
                break;
            case RESPONSE:
                try {
                    parseResponse((Response) command);
                } catch (Exception e) {
                    LogManager.instance.error(e);
                }
                break;
        }

    }

    private static void parseResponse(Response response) {
        // The provider is needed for the broker parser below; without it no endpoint is handled.
        final CoreMethodProvider provider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (provider == null) {
            return;
        }
        String data;
        try {
            final JSONObject jsonObject = new JSONObject(new String(response.getBody(), Charset.forName("UTF-8")));
            data = jsonObject.getString("data");
            LogManager.instance.debug("Endpoint:" + response.getEndpoint() + ",body:" + data);
        } catch (Exception e) {
            LogManager.instance.error(e);
            return;
        }

        // The limit of -1 keeps trailing empty fields so indexes stay stable: "X|1||" splits into
        // four entries, not two.
        String[] parts = data.split("\\|", -1);
        if (Endpoint.QUOTE.name().equals(response.getEndpoint())) {
            // Only the quote layout turns empty fields into null; other layouts keep empty
            // strings, which the parse helpers treat the same way.
            clearEmptyFields(parts);

            final QuoteSnapshot quoteSnapshot = parseQuote(parts);

            // Posted non-sticky, so only current subscribers see this quote.
            EventBus.getDefault().post(new QuoteUpdateEvent(quoteSnapshot));

            // A tick exists only when field 15 parses as true; otherwise no QuoteUpdateConfig is
            // posted.
            final TradeTick tradeTick = buildTradeTick(quoteSnapshot, parts);
            if (tradeTick != null) {
                ArrayList<TradeTick> ticks = new ArrayList<>();
                ticks.add(tradeTick);
                QuoteUpdateConfig quoteUpdateConfig = new QuoteUpdateConfig(ticks);
                quoteUpdateConfig.code = tradeTick.getSymbol();
                EventBus.getDefault().postSticky(quoteUpdateConfig );
            }

        } else if (Endpoint.PANKOU.name().equals(response.getEndpoint())) {

            final StockTradePankou pankou = parsePankou(parts);

            PankouHolder holder = new PankouHolder(pankou);
            // id carries the symbol so subscribers can match the holder to the instrument they
            // show.
            holder.id = pankou.getSymbol();
            EventBus.getDefault().postSticky(holder);

        } else if (Endpoint.BROKER_QUEUE.name().equals(response.getEndpoint())) {
            // Both broker lists come from the same parts array; how each list is picked from it is
            // up to the provider's broker lookup.
            final List<StockTradeBroker> buy = provider.getBrokerProvider().findBrokers(parts);
            final List<StockTradeBroker> sell = provider.getBrokerProvider().findBrokerArray(parts);
            BrokerPair pair = new BrokerPair(buy, sell);
            pair.label = parts[0];
            pair.selected = false;
            EventBus.getDefault().postSticky(pair);

        } else if (Endpoint.QUOTE_EXT.name().equals(response.getEndpoint())) {

            // Returns null unless field 18 is 1 or 3, yet a TradeHolder is still posted, with a
            // null payload in that case.
            final QuoteResponse quoteResponse = parseQuoteExt(parts);

            final TradeHolder tradeHolder = new TradeHolder(quoteResponse);
            tradeHolder.title = parts[0];
            tradeHolder.visible = true;
            EventBus.getDefault().postSticky(tradeHolder);

            // The null check short-circuits, so no tick is built when the session did not match.
            final TradeTick tradeTick = quoteResponse == null ? null : buildTradeTick(quoteResponse, parts);
            if (tradeTick != null) {
                ArrayList<TradeTick> ticks = new ArrayList<>();
                ticks.add(tradeTick);
                TradeBucket tradeBucket = new TradeBucket(ticks);
                tradeBucket.label = tradeTick.getSymbol();
                EventBus.getDefault().postSticky(tradeBucket);
            }

            // Session code 1 maps to BEFORE, 3 to AFTER, and anything else, including null, to
            // TRADING.
            if (quoteResponse != null) {
                final QuoteSnapshot quoteSnapshot = quoteResponse.toSnapshot();
                QuoteUpdateHours hours;
                if (quoteSnapshot.tradeSession != null && quoteSnapshot.tradeSession == 0x01) {
                    hours = QuoteUpdateHours.BEFORE;
                } else if (quoteSnapshot.tradeSession != null && quoteSnapshot.tradeSession == 0x03) {
                    hours = QuoteUpdateHours.AFTER;
                } else {
                    hours = QuoteUpdateHours.TRADING;
                }
                // This non-sticky event carries the session, unlike the plain quote event posted
                // for the QUOTE endpoint.
                EventBus.getDefault().post(new QuoteUpdateEvent(quoteSnapshot, hours));

                final TradeTick sTradeTick = buildTradeTick(quoteSnapshot, parts);
                if (sTradeTick != null) {
                    ArrayList<TradeTick> ticks = new ArrayList<>();
                    ticks.add(sTradeTick);
                    QuoteUpdateConfig quoteUpdateConfig = new QuoteUpdateConfig(ticks, hours);
                    // Both ticks depend on the same field 15, so tradeTick is non-null whenever
                    // sTradeTick is, and its symbol serves as the code.
                    quoteUpdateConfig.code = tradeTick.getSymbol();
                    EventBus.getDefault().postSticky(quoteUpdateConfig);
                }
            }

        } else if (Endpoint.MARKET_STATUS.name().equals(response.getEndpoint())) {
            final StockStatus2 stockStatus2 = parseMarketStatus(parts) ;
            StockTradeHolder holder = new StockTradeHolder(stockStatus2);
            EventBus.getDefault().postSticky(holder);
        }
    }

    /**
     * Expects at least four fields: symbol, status id, status text and timestamp; a shorter record
     * throws and is logged by handleCommand.
     */
    private static StockStatus2 parseMarketStatus(String[] parts) {
        if (parts == null) {
            return null;
        }
        StockStatus2 status = new StockStatus2();
        status.symbol = parts[0];
        status.status_id = parseInt(parts[1]);
        status.status = parts[2];
        status.timestamp = parseLong(parts[3]);
        return status;
    }

    /**
     * Reads fields 0 to 18 of an extended-session record; each is parsed only when non-empty,
     * otherwise that QuoteResponse field is left unassigned.
     */
    private static QuoteResponse parseQuoteExt(String[] parts) {
        if (parts == null) {
            return null;
        }
        // tradeSession
        final int tradeSession = parseInt(parts[18]);
        // Worked case: field 18 "3" passes; "" parses to 0 and returns null.
        if (tradeSession != 1 && tradeSession != 3) {
            return null;
        }
        final QuoteResponse quoteResponse = new QuoteResponse();
        quoteResponse.symbol = parts[0];
        if (parts[1] != null && !TextUtils.isEmpty(parts[1])) {
            quoteResponse.timestamp = parseLong(parts[1]);
        }
        if (parts[2] != null && !TextUtils.isEmpty(parts[2])) {
            quoteResponse.current = parseDouble(parts[2]);
        }
        if (parts[3] != null && !TextUtils.isEmpty(parts[3])) {
            quoteResponse.percent = parseFloat(parts[3]);
        }
        if (parts[4] != null && !TextUtils.isEmpty(parts[4])) {
            quoteResponse.change = parseDouble(parts[4]);
        }
        if (parts[5] != null && !TextUtils.isEmpty(parts[5])) {
            quoteResponse.high = parseDouble(parts[5]);
        }
        if (parts[6] != null && !TextUtils.isEmpty(parts[6])) {
            quoteResponse.low = parseDouble(parts[6]);
        }
        if (parts[7] != null && !TextUtils.isEmpty(parts[7])) {
            quoteResponse.volume = parseDouble(parts[7]);
        }
        if (parts[8] != null && !TextUtils.isEmpty(parts[8])) {
            quoteResponse.amount = parseDouble(parts[8]);
        }
        if (parts[9] != null && !TextUtils.isEmpty(parts[9])) {
            quoteResponse.marketCapital = parseDouble(parts[9]);
        }
        if (parts[10] != null && !TextUtils.isEmpty(parts[10])) {
            quoteResponse.floatMarketCapital = parseDouble(parts[10]);
        }
        if (parts[11] != null && !TextUtils.isEmpty(parts[11])) {
            quoteResponse.turnoverRate = parseDouble(parts[11]);
        }
        if (parts[12] != null && !TextUtils.isEmpty(parts[12])) {
            quoteResponse.avgPrice = parseDouble(parts[12]);
        }
        if (parts[13] != null && !TextUtils.isEmpty(parts[13])) {
            quoteResponse.tradeVolume = parseDouble(parts[13]);
        }
        if (parts[14] != null && !TextUtils.isEmpty(parts[14])) {
            quoteResponse.side = parseInt(parts[14]);
        }
        if (parts[15] != null && !TextUtils.isEmpty(parts[15])) {
            quoteResponse.isTrade = Boolean.parseBoolean(parts[15]);
        }
        if (parts[16] != null && !TextUtils.isEmpty(parts[16])) {
            quoteResponse.level = parseInt(parts[16]);
        }
        if (parts[17] != null && !TextUtils.isEmpty(parts[17])) {
            quoteResponse.amplitude = parseDouble(parts[17]);
        }
        if (parts[18] != null && !TextUtils.isEmpty(parts[18])) {
            quoteResponse.tradeSession = parseInt(parts[18]);
        }
        return quoteResponse;
    }

    /**
     * Fields 13, 14 and 16 hold the tick's volume, side and level; price and timestamp come from
     * the already parsed snapshot.
     */
    private static TradeTick buildTradeTick(QuoteSnapshot quoteSnapshot, String[] parts) {
        // Boolean.parseBoolean yields true only for "true" in any case, so null or an empty field
        // means no tick.
        final boolean isTrade = Boolean.parseBoolean(parts[15]);
        if (isTrade) {
            final TradeTick tick = new TradeTick();
            tick.setSymbol(quoteSnapshot.symbol);
            tick.setVolume(parseLong(parts[13]));
            tick.setSide(parseInt(parts[14]));
            tick.setLevel(parseInt(parts[16]));
            tick.setPrice(quoteSnapshot.current == null ? 0d : quoteSnapshot.current);
            tick.setTimestamp(quoteSnapshot.timestamp);
            return tick;
        }
        return null;
    }

    /**
     * Same layout as the snapshot overload, reading symbol, price and timestamp from the
     * QuoteResponse instead.
     */
    private static TradeTick buildTradeTick(QuoteResponse quoteResponse, String[] parts) {
        final boolean isTrade = Boolean.parseBoolean(parts[15]);
        if (isTrade) {
            final TradeTick tick = new TradeTick();
            tick.setSymbol(quoteResponse.symbol);
            tick.setVolume(parseLong(parts[13]));
            tick.setSide(parseInt(parts[14]));
            tick.setLevel(parseInt(parts[16]));
            tick.setPrice(quoteResponse.current == null ? 0d : quoteResponse.current);
            tick.setTimestamp(quoteResponse.timestamp);
            return tick;
        }
        return null;
    }

    /**
     * Maps the quote layout: 0 symbol, 1 timestamp, 2 to 12 current through avgPrice, 17
     * amplitude, 19 open, 20 last close, 22 year percent; 13 to 16 feed the trade tick, and 18 and
     * 21 are not read here.
     */
    private static QuoteSnapshot parseQuote(String[] parts) {
        final QuoteSnapshot quoteSnapshot = new QuoteSnapshot();
        quoteSnapshot.symbol = parts[0];
        // The timestamp is required: an empty field has become null by now, Long.parseLong then
        // throws, and nothing for this quote is posted.
        quoteSnapshot.timestamp = Long.parseLong(parts[1]);
        quoteSnapshot.current = parseDouble(parts[2]);
        quoteSnapshot.percent = parseFloat(parts[3]);
        quoteSnapshot.change = parseDouble(parts[4]);
        quoteSnapshot.high = parseDouble(parts[5]);
        quoteSnapshot.low = parseDouble(parts[6]);
        quoteSnapshot.volume = parseDouble(parts[7]);
        quoteSnapshot.amount = parseDouble(parts[8]);
        quoteSnapshot.marketCapital = parseDouble(parts[9]);
        quoteSnapshot.floatMarketCapital = parseDouble(parts[10]);
        quoteSnapshot.turnoverRate = parseDouble(parts[11]);
        quoteSnapshot.avgPrice = parseDouble(parts[12]);
        quoteSnapshot.amplitude = parseDouble(parts[17]);
        if (parts[19] != null && !TextUtils.isEmpty(parts[19]))
            quoteSnapshot.open = parseDouble(parts[19]);
        if (parts[20] != null && !TextUtils.isEmpty(parts[20]))
            quoteSnapshot.lastClose = parseDouble(parts[20]);
        if (parts[22] != null && !TextUtils.isEmpty(parts[22]))
            quoteSnapshot.current_year_percent = parseDouble(parts[22]);
        return quoteSnapshot;
    }

    /**
     * Layout: 0 symbol, 1 timestamp, 2 to 7 scalar fields, then ten groups of six fields in 8 to
     * 67, and optional comma lists in 68 and 69.
     */
    private static StockTradePankou parsePankou(String[] parts) {
        final StockTradePankou pankou = new StockTradePankou();
        pankou.setSymbol(parts[0]);
        pankou.setTimestamp(parseLong(parts[1]));
        pankou.setPrice(parseDouble(parts[2]));
        pankou.setBuyPct(parseDouble(parts[3]));
        pankou.setSellPct(parseDouble(parts[4]));
        pankou.setDiff(parseLong(parts[5]));
        pankou.setRatio(parseDouble(parts[6]));
        pankou.setLevel(parseInt(parts[7]));
        // Checked by length because a record may end before 68; index 69 needs a length of at
        // least 70.
        if (parts.length > 68)
            pankou.setBid1(splitCsv(parts[68]));
        if (parts.length > 69)
            pankou.setAsk1(splitCsv(parts[69]));
        int p = 7;
        final List<StockTradePankou.PankouTradeItem> tradeItems = new ArrayList<>();
        // p is pre-incremented, so the first item reads 8 to 13 and leaves p at 13; after ten
        // items p reaches 67 and the loop ends, consuming exactly 8 to 67.
        while (p < 67) {
            final StockTradePankou.PankouTradeItem item = new StockTradePankou.PankouTradeItem();
            item.setBuyPrice(parseDouble(parts[++p]));
            item.setBuyVolume(parseLong(parts[++p]));
            item.setBuyNumber(parseInt(parts[++p]));
            item.setSellPrice(parseDouble(parts[++p]));
            item.setSellVolume(parseLong(parts[++p]));
            item.setSellNumber(parseInt(parts[++p]));
            tradeItems.add(item);
        }
        pankou.setTradeItems(tradeItems);
        return pankou;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give null here.
     */
    private static Double parseDouble(String value) {
        return !TextUtils.isEmpty(value) ? Double.parseDouble(value) : null;
    }

    private static Float parseFloat(String value) {
        return !TextUtils.isEmpty(value) ? Float.parseFloat(value) : null;
    }

    private static Long parseLong(String value) {
        return !TextUtils.isEmpty(value) ? Long.parseLong(value) : null;
    }

    /**
     * Unlike the boxed helpers, this returns 0 for an empty field, so a missing int cannot be told
     * apart from a real zero.
     */
    private static int parseInt(String value) {
        return !TextUtils.isEmpty(value) ? Integer.parseInt(value) : 0;
    }

    /**
     * Mutates the array in place; only the quote endpoint calls it.
     */
    private static void clearEmptyFields(String[] parts) {
        for (int i = 0; i < parts.length; i++) {
            if ("".equals(parts[i])) {
                parts[i] = null;
            }
        }
    }

    /**
     * "1,2,3" gives three strings and "a,," gives one, since split drops trailing empties; the
     * list is a fixed-size view over the array, so adding to it throws.
     */
    private static List<String> splitCsv(String csv) {
        if (!TextUtils.isEmpty(csv)) {
            String [] splits = csv.split(",");
            if (splits == null || splits.length == 0) {
                return null;
            }
            return Arrays.asList(splits);
        }
        return null;
    }
}
