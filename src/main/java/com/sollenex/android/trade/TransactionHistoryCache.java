/*
 * Answers requests for a symbol's daily transaction history over a time range for the active trade
 * account, reusing a cached span where it can. Each symbol-and-account pair has an in-memory list
 * in historyCache, mirrored in storage as a JSON list plus the covered start and end times and the
 * time it was written. A request inside the covered span is served by slicing; otherwise only the
 * missing part is fetched from either the xueying trade API or the broker endpoint, merged in,
 * saved and then sliced. Lists are kept sorted because sliceRange scans them by timestamp, and
 * stored data written on another day of the year is discarded before use.
 */
package com.sollenex.android.trade;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.common.format.ValueFormatter;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TransactionDataCallback;
import com.sollenex.temp.stock.TransactionDataOneDay;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.TradeNavigator;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.model.XidSession;
import com.sollenex.xueying.trade.dispatch.TradeApiImpl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TransactionHistoryCache {
    /**
     * [股票代码 + 账户: 历史记录]
     */
    private static Map<String, List<TransactionDataOneDay>> historyCache = new HashMap<>();

    /**
     * Picks the account whose history to use and hands off to fetchHistory; every path that stops
     * early still calls the callback with an empty list, except when the callback itself is null.
     */
    public static void queryHistory(StockQuote quote, final long requestStart, final long requestEnd,
                                    final TransactionDataCallback callback) {
        if (null == callback) {
            return;
        }
        if (requestStart > requestEnd) {
            // 开始时间大于结束时间时提供一个空数组
            callback.onTransactionData(new ArrayList<TransactionDataOneDay>());
            return;
        }
        boolean isStockQuote = StockUtils.isStockQuote(quote);
        boolean isTradeQuote = TradeNavigator.isTradeQuote(quote);

        final boolean hasXueyingAccount;
        final boolean useXyTrade;
        String targetAccountId;
        final XidSession xidSession = AccountManager.getInstance().getSession();
        // A xueying account counts only with a session, a known account status and trade access.
        if (null != xidSession &&
                null != AccountManager.getInstance().getAccountStatus() &&
                AccountManager.getInstance().getAccountStatus().hasTradeAccess()
                ) {
            hasXueyingAccount = true;
        } else {
            hasXueyingAccount = false;
        }
        // For a quote that is both a stock and a trade quote, the saved last trade account type
        // decides: 2 picks xueying history when that account is usable, and anything else,
        // including the default 1, picks the current broker account.
        if (isStockQuote && isTradeQuote) {
            int lastTradeType = SnowballPrefs
                    .getEditor()
                    .getInt("last_trade_account_type", 1);
            if (lastTradeType == 2 && hasXueyingAccount) {
                //looking for xueying trade history
                useXyTrade = true;
                targetAccountId = String.valueOf(AccountManager.getInstance().getXid());
            } else {
                //looking for normal trade history
                useXyTrade = false;
                targetAccountId = TradeUtils.getCurrentAccountId();
            }
        } else if (isTradeQuote && hasXueyingAccount) {
            //looking for xueying trade history
            useXyTrade = true;
            targetAccountId = String.valueOf(AccountManager.getInstance().getXid());
        } else {
            //looking for normal trade history
            useXyTrade = false;
            targetAccountId = TradeUtils.getCurrentAccountId();
        }
        // With no account to query, the caller gets an empty result and no request is made.
        if (TextUtils.isEmpty(targetAccountId)) {
            callback.onTransactionData(new ArrayList<TransactionDataOneDay>());
            return;
        }
        fetchHistory(quote, targetAccountId, useXyTrade, requestStart, requestEnd, callback);
    }

    private static void fetchHistory(final StockQuote quote, final String accountId, final boolean useXyTrade,
                                     long requestStart, long requestEnd, final TransactionDataCallback callback) {
        final String code = quote.getSymbol();

        // Data written on an earlier day is cleared in storage and dropped from memory before
        // anything else runs.
        if (isStale(code, accountId)) {
            clearCache(code, accountId);
            historyCache.remove(cacheKey(code, accountId));
        }
        // After a clear, this reload reads the emptied storage and yields an empty list, so the
        // map holds a list for this key from here on.
        if (!historyCache.containsKey(cacheKey(code, accountId))) {
            List<TransactionDataOneDay> cacheValue = loadCachedData(code, accountId);
            historyCache.put(cacheKey(code, accountId), cacheValue);
        }
        List<TransactionDataOneDay> current = historyCache.get(cacheKey(code, accountId));
        long cacheStart = getStartTime(code, accountId);
        long cacheEnd = getEndTime(code, accountId);
        boolean hit = false;
        // A start of -1 means no span is cached, which never counts as a hit. With [100, 500]
        // cached, a request for [200, 300] hits and one for [50, 300] does not.
        if (cacheStart != -1) {
            hit = requestStart >= cacheStart && requestEnd <= cacheEnd;
        }
        if (hit) {
            List<TransactionDataOneDay> sublist = sliceRange(requestStart, requestEnd, new ArrayList<>(current));
            callback.onTransactionData(sublist);
            return;
        }
        // 都不命中
        // 1. 没有缓存数据 cacheStart== -1(请求最接近现在的数据)
        //2.  请求的时间范围在缓存数据左侧(reqStart < cacheStart && reqEnd <= cacheEnd)
        //3.  请求的时间范围在缓存数据右侧(reqStart >= cacheStart && reqEnd > cacheEnd)
        final long start1;
        final long end1;
        final int mode;
        // The first fetch reaches back at least a year: start1 is the earlier of requestStart and
        // requestEnd minus 365 days, so a short request fills a whole year of cache.
        if (cacheStart == -1) {
            // 没有缓存,只需要判断请求数据是否在一年之内
            long date = oneYearBefore(requestEnd);
            start1 = date >= requestStart ? requestStart : date;
            end1 = requestEnd;
            mode = MODE_REQUEST_ALL;
        } else if (requestStart < cacheStart && requestEnd <= cacheEnd) {
            // The request lies before the cache, so the fetch runs from at least a year before
            // cacheStart up to just before it, joining the cached span without overlap. With
            // cacheStart T and requestStart T minus 10 days, the fetch covers T minus 365 days to
            // T minus 1.
            long oneYear = oneYearBefore(cacheStart);
            start1 = oneYear >= requestStart ? requestStart : oneYear;
            end1 = cacheStart - 1;
            mode = MODE_REQUEST_TOP;
        } else if (requestStart >= cacheStart && requestEnd > cacheEnd) {
            // The request runs past the cache, so only the part after cacheEnd is fetched.
            start1 = cacheEnd + 1;
            end1 = requestEnd;
            mode = MODE_REQUEST_BOTTOM;
        } else {
            // Remaining case: the request extends beyond both ends of the cache, so the whole
            // request is fetched and replaces the cached list.
            mode = MODE_REQUEST_ALL;
            start1 = requestStart;
            end1 = requestEnd;
        }
        final long finalStart = start1;
        final long finalEnd = end1;
        ResponseListener l = new ResponseListener() {
            @Override
            public void onResponse(Object data) {
                handleHistory((ArrayList<TransactionDataOneDay>) data);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                callback.onTransactionData(new ArrayList<TransactionDataOneDay>());
                LogManager.instance.error("Trade: request requestXYTransactionHistory" + ex.toString());
            }

            public void handleHistory(ArrayList<TransactionDataOneDay> newData) {
                if (newData != null) {
                    Collections.sort(newData);
                    // The bounds are read again from storage when the reply arrives, not taken
                    // from before the request.
                    long saveStart = getStartTime(code, accountId);
                    long saveEnd = getEndTime(code, accountId);
                    if (mode == MODE_REQUEST_TOP) {
                        // Items at or after the cached start are dropped to avoid duplicates, and
                        // the rest go in front of the sorted list; the span grows to finalStart
                        // even when the reply holds nothing that early.
                        newData = new ArrayList<>(sliceRange(Long.MIN_VALUE, saveStart - 1, newData));
                        historyCache.get(cacheKey(code, accountId)).addAll(0, newData);
                        saveStart = Math.min(finalStart, saveStart);
                    } else if (mode == MODE_REQUEST_BOTTOM) {
                        // Mirrors the top case: only items after the cached end are appended, and
                        // the end moves to finalEnd.
                        newData = new ArrayList<>(sliceRange(saveEnd + 1, Long.MAX_VALUE, newData));
                        historyCache.get(cacheKey(code, accountId)).addAll(newData);
                        saveEnd = Math.max(finalEnd, saveEnd);
                    } else {
                        // A full fetch replaces both the list and the span.
                        historyCache.put(cacheKey(code, accountId), newData);
                        saveStart = finalStart;
                        saveEnd = finalEnd;
                    }
                    saveCache(code, saveStart, saveEnd, accountId, historyCache.get(cacheKey(code, accountId)));
                    LogManager.instance.debug("TransForKLine: request time: "
                            + ValueFormatter.formatDate(finalStart) + " ~ " + ValueFormatter.formatDate(finalEnd));
                    LogManager.instance.debug("TransForKLine: newData time: "
                            + ValueFormatter.formatDate(saveStart) + " ~ " + ValueFormatter.formatDate(saveEnd));
                    for (TransactionDataOneDay item : newData) {
                        LogManager.instance.debug("TransForKLine: request item"
                                + ValueFormatter.formatDate(item.getTradeDateTimestamp()));
                    }
                }
                // Runs whether or not data arrived; a null reply leaves the cache as it was, and
                // the caller gets whatever part of the range it already held. Slicing a copy keeps
                // the returned view apart from the cached list.
                List<TransactionDataOneDay> sublist =
                        sliceRange(requestStart, requestEnd, new ArrayList<>(historyCache.get(cacheKey(code, accountId))));
                callback.onTransactionData(sublist);
            }
        };
        if (useXyTrade) {
            fetchXyHistory(code, start1, end1, l);
        } else {
            // Broker history needs both the account and its broker token, and no request is made
            // for those two tid values either; in each of these cases the caller gets an empty
            // list.
            TradeAccount account = TradeUtils.getAccount(accountId);
            BrokerAccountToken token = LoginHelper.getInstance().getBrokerToken(accountId);
            if (null == account || null == token
                    || "GJZQ".equals(account.getTid())
                    || "GLZQ".equals(account.getTid())) {
                callback.onTransactionData(new ArrayList<TransactionDataOneDay>());
                return;
            }
            fetchFromBroker(code, accountId, account.getTid(), token.getWriteToken(), start1, end1, l);
        }
    }

    /**
     * These values are only compared with each other to choose how a reply is merged.
     */
    private static final int MODE_REQUEST_ALL = 3;
    private static final int MODE_REQUEST_TOP = 1;
    private static final int MODE_REQUEST_BOTTOM = 2;

    /**
     * Writes the span, the list as JSON and the current time; isStale checks that last value.
     */
    private static void saveCache(String code, long start, long end, String aid, List<TransactionDataOneDay> data) {
        final Storage storage = PreferenceHelper.getStorage();
        storage.putLong(buildTimeKey(code, aid, "start_time"), start);
        storage.putLong(buildTimeKey(code, aid, "end_time"), end);
        String json = GsonHolder.getGson().toJson(data);
        storage.putString(dataKey(code, aid), json);
        storage.putLong(storeTimeKey(code, aid), System.currentTimeMillis());
    }

    private static void fetchXyHistory(String code, long reqStart, long reqEnd, ResponseListener listener) {
        TradeApiImpl.instance.fetchDailyTransactions(code, reqStart, reqEnd, listener);
    }

    private static void fetchFromBroker(String symbol, String accountId, String tid, String token, long start, long end,
                                        ResponseListener listener) {
        ApiManager.getHttpClient().fetchTransactionHistory(accountId, tid, symbol, start, end, token, listener);
    }

    private static long getStartTime(String code, String aid) {
        final Storage storage = PreferenceHelper.getStorage();
        // -1 is the no-span marker that fetchHistory tests.
        return storage.getLong(buildTimeKey(code, aid, "start_time"), -1L);
    }

    private static long getEndTime(String code, String aid) {
        final Storage storage = PreferenceHelper.getStorage();
        return storage.getLong(buildTimeKey(code, aid, "end_time"), -1L);
    }

    private static List<TransactionDataOneDay> loadCachedData(String code, String aid) {
        final Storage storage = PreferenceHelper.getStorage();
        final String key = dataKey(code, aid);
        String json = storage.getString(key, "");
        // Anything that is not a JSON list, including what clearCache leaves, yields an empty
        // list.
        if (!TextUtils.isEmpty(json) && json.startsWith("[")) {
            final Type MAP_TYPE = new TypeToken<List<TransactionDataOneDay>>() {}.getType();
            List<TransactionDataOneDay> list = GsonHolder.getGson().fromJson(json, MAP_TYPE);
            if (list == null) {
                list = new ArrayList<>();
            }
            // Sorted on load because sliceRange and the merge in fetchHistory depend on ascending
            // order.
            Collections.sort(list);
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Only the day of the year is compared, not the year or the hour: a write earlier today counts
     * as fresh and a write on any other day as stale.
     */
    private static boolean isStale(String code, String aid) {
        final Storage storage = PreferenceHelper.getStorage();
        long lastStoreTime = storage.getLong(storeTimeKey(code, aid), -1L);
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastStoreTime);
        Calendar now = Calendar.getInstance();
        return last.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
    }

    // 切出 [start, end] 范围内的数据
    private static List<TransactionDataOneDay> sliceRange(long start, long end,
                                                          List<TransactionDataOneDay> current) {
        // left is the first index with a timestamp at or after start, and right is the last at or
        // before end. With timestamps 10, 20, 30, 40 and range [15, 35], left is 1 and right is 2,
        // giving 20 and 30; with start 50, left stays -1 and the result is empty.
        int left = -1;
        int right = -1;
        for (int i = 0; i < current.size(); i++) {
            TransactionDataOneDay item = current.get(i);
            long current_ = item.getTradeDateTimestamp();
            if (current_ >= start) {
                left = i;
                break;
            }
        }
        for (int i = current.size() - 1; i >= 0; i--) {
            TransactionDataOneDay item = current.get(i);
            long current_ = item.getTradeDateTimestamp();
            if (current_ <= end) {
                right = i;
                break;
            }
        }
        if (left != -1 && right != -1 && left <= right) {
            // subList is a view backed by the list passed in, which is why callers pass a copy or
            // wrap the result.
            return current.subList(left, right + 1);
        }
        return new ArrayList<>();
    }

    private static String buildTimeKey(String code, String aid, String s) {
        // One key per bound name, symbol and account id; s is either start_time or end_time.
        return String.format("transaction_history_request_time_%s_%s_%s", s, code, aid);
    }

    private static String dataKey(String code, String aid) {
        return String.format("transaction_history_%s_%s", code, aid);
    }

    private static String storeTimeKey(String code, String aid) {
        return String.format("transaction_history_store_data_time%s_%s", code, aid);
    }

    private static long oneYearBefore(long timestamp) {
        // Always 365 days, which is 31,536,000,000 ms, with no leap-day adjustment.
        return timestamp - TimeUnit.MILLISECONDS.convert(365, TimeUnit.DAYS);
    }

    /**
     * Resets each value to what getStartTime, getEndTime and loadCachedData read as empty.
     */
    private static void clearCache(String symbol, String aid) {
        final Storage storage = PreferenceHelper.getStorage();
        storage.putLong(buildTimeKey(symbol, aid, "start_time"), -1);
        storage.putLong(buildTimeKey(symbol, aid, "end_time"), -1);
        storage.putLong(storeTimeKey(symbol, aid), -1);
        storage.putString(dataKey(symbol, aid), "");
    }

    /**
     * Symbol and account id joined with no separator; this key is used only for the in-memory map.
     */
    private static String cacheKey(String symbol, String aid) {
        return symbol + aid;
    }
}
