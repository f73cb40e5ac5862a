/*
 * Builds the HTTP requests for stock quotes, search, portfolios, screeners, F10 company data,
 * capital flows, options and user settings, and hands each one to the shared HTTP service. Nearly
 * every method follows one path: fill a map of query or form parameters, choose a path (fixed, or
 * formatted from an argument such as a market), pick a parser, and call get, getWithPolicy or post
 * on FoundationConfig.getInstance().getHttpService(). It returns the HttpRequest so the caller can
 * hold on to it, and the result arrives later through the caller's listener. Some responses are
 * parsed by hand in anonymous ErrorListener subclasses whose parse gets the raw body. The class
 * keeps no state of its own, and many public methods are thin overloads that forward to a fuller
 * sibling with fixed defaults.
 */
package com.sollenex.android.stockmodule;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.parser.PagedGroupParser;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.ErrorListener;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.stockchart.model.DyNamicData;
import com.sollenex.android.stockchart.model.LargeOrderModel;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockmodule.fund.index.model.IndexQuotation;
import com.sollenex.android.stockmodule.model.AHStockQuote;
import com.sollenex.android.stockmodule.model.AlgorithmData;
import com.sollenex.android.stockmodule.model.BigEvent;
import com.sollenex.android.stockmodule.model.CompanyReportBean;
import com.sollenex.android.stockmodule.model.ConfigOptionChildData;
import com.sollenex.android.stockmodule.model.DelayModel;
import com.sollenex.android.stockmodule.model.ExchangeRateBean;
import com.sollenex.android.stockmodule.model.F10DividendBean;
import com.sollenex.android.stockmodule.model.F10IndBean;
import com.sollenex.android.stockmodule.model.F10IndustryCompareBean;
import com.sollenex.android.stockmodule.model.F10Page;
import com.sollenex.android.stockmodule.model.F10fundPositionHolderModel;
import com.sollenex.android.stockmodule.model.F10fundPositionStockModel;
import com.sollenex.android.stockmodule.model.F10fundSurveyModel;
import com.sollenex.android.stockmodule.model.FinanceVoluationBean;
import com.sollenex.android.stockmodule.model.FundBigDealBean;
import com.sollenex.android.stockmodule.model.FundDragonTigerBean;
import com.sollenex.android.stockmodule.model.FundInfo;
import com.sollenex.android.stockmodule.model.FundMarginTradingBean;
import com.sollenex.android.stockmodule.model.FundType;
import com.sollenex.android.stockmodule.model.FutureInfo;
import com.sollenex.android.stockmodule.model.FuturesType;
import com.sollenex.android.stockmodule.model.GGTTurnoverVolumePack;
import com.sollenex.android.stockmodule.model.GestureSetting;
import com.sollenex.android.stockmodule.model.HKF10CompanyLeaders;
import com.sollenex.android.stockmodule.model.HKF10Dividend;
import com.sollenex.android.stockmodule.model.HKF10ShareHolderChange;
import com.sollenex.android.stockmodule.model.HKF10StockChange;
import com.sollenex.android.stockmodule.model.HSBigDealBean;
import com.sollenex.android.stockmodule.model.HSBigDealDateListBean;
import com.sollenex.android.stockmodule.model.HSF10ShareHolderChange;
import com.sollenex.android.stockmodule.model.HotEventSymbolTag;
import com.sollenex.android.stockmodule.model.HotStocksBean;
import com.sollenex.android.stockmodule.model.IndexBean;
import com.sollenex.android.stockmodule.model.IndustriesBean;
import com.sollenex.android.stockmodule.model.IndustryBeanNew;
import com.sollenex.android.stockmodule.model.IndustryInStock;
import com.sollenex.android.stockmodule.model.IndustryPlateBean;
import com.sollenex.android.stockmodule.model.ItemSwitchBean;
import com.sollenex.android.stockmodule.model.KCBAppliedBean;
import com.sollenex.android.stockmodule.model.KCBQualifiedBean;
import com.sollenex.android.stockmodule.model.LimitUpAndDown;
import com.sollenex.android.stockmodule.model.MarginFinance;
import com.sollenex.android.stockmodule.model.MarginInfo;
import com.sollenex.android.stockmodule.model.MarginListData;
import com.sollenex.android.stockmodule.model.NewStock;
import com.sollenex.android.stockmodule.model.OldPortFolio;
import com.sollenex.android.stockmodule.model.OperationHistory;
import com.sollenex.android.stockmodule.model.OperationStyle;
import com.sollenex.android.stockmodule.model.PanKouDataBean;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.model.QuoteCenterGlobalStatusBean;
import com.sollenex.android.stockmodule.model.QuotePlateBean;
import com.sollenex.android.stockmodule.model.RestDayData;
import com.sollenex.android.stockmodule.model.ResultBean;
import com.sollenex.android.stockmodule.model.RiseFallDistribution;
import com.sollenex.android.stockmodule.model.RiseFallDistributionItemBean;
import com.sollenex.android.stockmodule.model.ScreenerBean;
import com.sollenex.android.stockmodule.model.ShareHoldingBean;
import com.sollenex.android.stockmodule.model.ShortSellingBean;
import com.sollenex.android.stockmodule.model.SimplePrivateFund;
import com.sollenex.android.stockmodule.model.SouthNorthListBean;
import com.sollenex.android.stockmodule.model.StockConfigListBean;
import com.sollenex.android.stockmodule.model.StockExtraFields;
import com.sollenex.android.stockmodule.model.StockFollowInfo;
import com.sollenex.android.stockmodule.model.StockRecentNewsBean;
import com.sollenex.android.stockmodule.model.StockRemarkBean;
import com.sollenex.android.stockmodule.model.StockReport;
import com.sollenex.android.stockmodule.model.StockSuspensionTips;
import com.sollenex.android.stockmodule.model.StockSymbolIndustry;
import com.sollenex.android.stockmodule.model.TopListQuote;
import com.sollenex.android.stockmodule.model.TopListSettingBean;
import com.sollenex.android.stockmodule.model.USETFType;
import com.sollenex.android.stockmodule.model.USF10CompanyHoldDetail;
import com.sollenex.android.stockmodule.model.USF10CompanyLeaders;
import com.sollenex.android.stockmodule.model.USF10Dividend;
import com.sollenex.android.stockmodule.model.USF10ShareHolderChange;
import com.sollenex.android.stockmodule.model.USF10StockChange;
import com.sollenex.android.stockmodule.model.UpDownBreakStockBean;
import com.sollenex.android.stockmodule.model.WarrantArgumentsInfo;
import com.sollenex.android.stockmodule.model.WarrantInfo;
import com.sollenex.android.stockmodule.model.WinnerListData;
import com.sollenex.android.stockmodule.model.f10.BusinessAnalysis;
import com.sollenex.android.stockmodule.model.f10.BusinessCustomer;
import com.sollenex.android.stockmodule.model.f10.ConceptSubjectCorrelation;
import com.sollenex.android.stockmodule.model.f10.ConceptSubjectPoint;
import com.sollenex.android.stockmodule.model.f10.cn.F10CNCompositeEarningForecast;
import com.sollenex.android.stockmodule.model.f10.cn.F10CNCompositeRating;
import com.sollenex.android.stockmodule.model.f10.cn.F10CNShareHoldersData;
import com.sollenex.android.stockmodule.model.finance.FinanceBean;
import com.sollenex.android.stockmodule.model.parser.IntactGParser;
import com.sollenex.android.stockmodule.model.parser.MarketParser;
import com.sollenex.android.stockmodule.model.parser.StockParser;
import com.sollenex.android.stockmodule.model.stockselector.RegionBean;
import com.sollenex.android.stockmodule.model.stockselector.ScreenerScreenParams;
import com.sollenex.android.stockmodule.model.stockselector.StockSelectorFavItemBean;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.headericon.StockHeaderIcon;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.EarningsData;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.FreshEventBean;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendBannerData;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendStatusData;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RelatedData;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.PortfolioStock;
import com.sollenex.temp.stock.QuoteResponse;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TradeDelegationResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so every call works only from its arguments and the FoundationConfig singleton.
 * Nothing needs to be set up or called in any order before using a method.
 */
public class StockApi2 {
  /**
   * The symbols are joined with commas, so ["A", "B"] goes out as symbol=A,B. The two delay flags
   * go out as the text "true" or "false". The parser pulls the "data" element into a
   * List<StockQuote>.
   */
  public HttpRequest<List<StockQuote>> getRealtimeQuotes(List<String> symbols, boolean isDelayHk, boolean isDelayUs, ResponseListener<List<StockQuote>> listener) {
    Map<String, String> map = new HashMap<>();
    map.put("is_delay_hk", String.valueOf(isDelayHk));
    map.put("is_delay_us", String.valueOf(isDelayUs));
    map.put("symbol", TextFormatter.join(symbols, ","));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/realtime/quotec", map, listener, new ResponseParser("data", new TypeToken<List<StockQuote>>() {
    }.getType()));
  }

  /**
   * Each stock id is joined into one comma-separated stockid value. The hand-written parser below
   * builds a map from the response body instead of using a generic parser.
   */
  public HttpRequest<Map<String, Stock>> getQuotesByIds(String[] stockIds, ResponseListener<Map<String, Stock>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("stockid", TextFormatter.join(stockIds, ","));
    return FoundationConfig.getInstance().getHttpService().get("/stock/quotep", map, responseListener, new ErrorListener() {
      @Override
      public Object parse(String body) {
        // The body is handed straight to parseStockMap, so the listener receives a Map<String,
        // Stock> keyed by the same ids the server used as object keys.
        return parseStockMap(body);
      }

      // the response is an object keyed by stock id
      public Map<String, Stock> parseStockMap(String body) {
        // The map is created before the try block so that both the normal return and the catch can
        // return it.
        Map<String, Stock> stocksById = new HashMap<>();
        try {
          JSONObject jsonObject = new JSONObject(body);
          JSONArray names = jsonObject.names();
          // org.json returns null from names() for an object with no keys, so a body of {} gives
          // an empty map rather than a NullPointerException.
          if (names == null) {
            return stocksById;
          }
          // A single StockParser is reused for all entries instead of being created once per
          // stock.
          StockParser stockParser = new StockParser();
          for (int i = 0; i < names.length(); i++) {
            String stockId = names.getString(i);
            // For a body such as {"a":{...},"b":{...}} this puts two entries, a and b, each
            // holding the parsed inner object. If a value is not an object, getJSONObject throws
            // and the catch returns the entries added so far.
            stocksById.put(stockId, stockParser.parse(jsonObject.getJSONObject(stockId)));
          }
          return stocksById;
        } catch (JSONException unused) {
          // A body that is not valid JSON, or that fails partway through, is never reported as an
          // error. The listener gets an empty or partial map.
          return stocksById;
        }
      }
    });
  }

  /**
   * Sends the same path and stockid parameter as getQuotesByIds and parses the body the same way,
   * using its own copy of the anonymous parser.
   */
  public HttpRequest<Map<String, Stock>> getQuotesByIdsLegacy(String[] stockIds, ResponseListener<Map<String, Stock>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("stockid", TextFormatter.join(stockIds, ","));
    return FoundationConfig.getInstance().getHttpService().get("/stock/quotep", map, responseListener, new ErrorListener() {
      @Override
      public Object parse(String body) {
        return parseStockMap(body);
      }

      public Map<String, Stock> parseStockMap(String body) {
        Map<String, Stock> stocksById = new HashMap<>();
        try {
          JSONObject jsonObject = new JSONObject(body);
          JSONArray names = jsonObject.names();
          // As in getQuotesByIds, an object with no keys ends the parse early with an empty map.
          if (names == null) {
            return stocksById;
          }
          StockParser stockParser = new StockParser();
          for (int i = 0; i < names.length(); i++) {
            String stockId = names.getString(i);
            // Entries are keyed by the response's own object names, so an id the server leaves out
            // simply has no entry.
            stocksById.put(stockId, stockParser.parse(jsonObject.getJSONObject(stockId)));
          }
          return stocksById;
        } catch (JSONException unused) {
          return stocksById;
        }
      }
    });
  }

  /**
   * Takes size before page, while searchStocksByCode takes page before size, so check the argument
   * order when switching between them. It forwards with the fixed type "-1".
   */
  public HttpRequest<ArrayList<Stock>> searchStocks(String code, int size, int page, String market, long uid, ResponseListener<ArrayList<Stock>> responseListener) {
    // the type "-1" is only sent when market is null or empty
    return searchStocksByType(code, size, page, "-1", market, uid, responseListener);
  }

  public HttpRequest<ArrayList<Stock>> searchStocksByPage(String code, int page, long uid, ResponseListener<ArrayList<Stock>> responseListener) {
    // Forwards with size fixed at 1. For example, page 3 asks for the third result with one stock
    // per page.
    return searchStocksByCode(code, page, 1, uid, responseListener);
  }

  /**
   * Sends code, page, size and uid, and reads the "stocks" element through a PagedGroupParser into
   * an ArrayList<Stock>.
   */
  public HttpRequest<ArrayList<Stock>> searchStocksByCode(String code, int page, int size, long uid, ResponseListener<ArrayList<Stock>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("code", code);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    map.put("uid", String.valueOf(uid));
    // The anonymous TypeToken subclass keeps the generic ArrayList<Stock> type at run time, which
    // a plain class literal could not do.
    PagedGroupParser pagedGroupParser = new PagedGroupParser("stocks", new TypeToken<ArrayList<Stock>>() {
    }.getType());
    return FoundationConfig.getInstance().getHttpService().get("/stock/search", map, responseListener, pagedGroupParser);
  }

  /**
   * Mixes size and page into the same map as searchStocksByCode, but the filter comes from either
   * market or type, never both.
   */
  public HttpRequest<ArrayList<Stock>> searchStocksByType(String code, int size, int page, String type, String market, long uid, ResponseListener<ArrayList<Stock>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("code", code);
    map.put("size", String.valueOf(size));
    map.put("page", String.valueOf(page));
    map.put("uid", String.valueOf(uid));
    // TextUtils.isEmpty treats null and "" alike. So market "US" sends market=US with no type,
    // while a null market sends type in its place.
    if (!TextUtils.isEmpty(market)) {
      map.put("market", market);
    } else {
      // String.valueOf is applied to a String here, so a null type goes out as the text "null".
      map.put("type", String.valueOf(type));
    }
    // Reads the same "stocks" element as the other searches, but through a ResponseParser rather
    // than a PagedGroupParser.
    ResponseParser responseParser = new ResponseParser<>("stocks", new TypeToken<ArrayList<Stock>>() {
    }.getType());
    return FoundationConfig.getInstance().getHttpService().get("/stock/search", map, responseListener, responseParser);
  }

  /**
   * Searches a separate /tc/snowx path. It passes etype, stock_type and otype as the caller gives
   * them, and has no page parameter.
   */
  public HttpRequest<ArrayList<Stock>> searchSnowxStocks(String code, String etype, int size, String stockType, String otype, long uid, ResponseListener<ArrayList<Stock>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("code", code);
    map.put("etype", etype);
    map.put("size", String.valueOf(size));
    map.put("stock_type", stockType);
    map.put("otype", otype);
    map.put("uid", String.valueOf(uid));
    PagedGroupParser pagedGroupParser = new PagedGroupParser("stocks", new TypeToken<ArrayList<Stock>>() {
    }.getType());
    return FoundationConfig.getInstance().getHttpService().get("/tc/snowx/stock/search", map, responseListener, pagedGroupParser);
  }

  public HttpRequest<ArrayList<Stock>> searchStocksByIndustryTypes(String code, int page, int size, long uid, ResponseListener<ArrayList<Stock>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("code", code);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    map.put("uid", String.valueOf(uid));
    // The type filter is fixed to the three numbers 21, 23 and 24, joined by commas. The caller
    // can only vary the code, page, size and uid.
    map.put("type", TextFormatter.join(new Integer[]{21, 23, 24}, ","));
    PagedGroupParser pagedGroupParser = new PagedGroupParser("stocks", new TypeToken<ArrayList<Stock>>() {
    }.getType());
    return FoundationConfig.getInstance().getHttpService().get("/stock/search", map, responseListener, pagedGroupParser);
  }

  /**
   * Uses the /stock/p/search path and sends a numeric type together with a market. Unlike
   * searchStocksByType, both are always present, and there is no page.
   */
  public HttpRequest<ArrayList<Stock>> searchStocksByMarket(String code, int type, String market, int size, long uid, ResponseListener<ArrayList<Stock>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("code", code);
    map.put("type", String.valueOf(type));
    map.put("market", market);
    map.put("size", String.valueOf(size));
    map.put("uid", String.valueOf(uid));
    PagedGroupParser pagedGroupParser = new PagedGroupParser("stocks", new TypeToken<ArrayList<Stock>>() {
    }.getType());
    return FoundationConfig.getInstance().getHttpService().get("/stock/p/search", map, responseListener, pagedGroupParser);
  }

  /**
   * Forwards unchanged to addStocksToPortfolioCategory.
   */
  public HttpRequest<RequestResult2> addStocksToPortfolio(String symbols, int category, ResponseListener<RequestResult2> responseListener) {
    return addStocksToPortfolioCategory(symbols, category, responseListener);
  }

  /**
   * symbols is sent exactly as passed in, so the caller must already have joined several symbols
   * with commas. The reply is turned into a RequestResult2 by parseOperationResult.
   */
  public HttpRequest<RequestResult2> addStocksToPortfolioCategory(String symbols, int category, ResponseListener<RequestResult2> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbols", symbols);
    map.put("category", String.valueOf(category));
    return FoundationConfig.getInstance().getHttpService().post("/v5/stock/portfolio/stock/add", map, responseListener, new ErrorListener() {
      @Override
      public Object parse(String body) {
        // The StockApi2.this qualifier reaches the outer class's private parser from inside the
        // anonymous class.
        return StockApi2.this.parseOperationResult(body);
      }
    });
  }

  /**
   * Forwards unchanged to addStocksToPortfolioNamed.
   */
  public HttpRequest<RequestResult2> addStocksWithNames(String[] symbols, String[] portfolioNames, int category, ResponseListener<RequestResult2> responseListener) {
    return addStocksToPortfolioNamed(symbols, portfolioNames, category, responseListener);
  }

  /**
   * Posts to the same add path as addStocksToPortfolioCategory, but joins an array of symbols
   * itself and maps the whole reply onto a ResultBean instead of a RequestResult2.
   */
  public HttpRequest<ResultBean> addStocksToPortfolioResult(String[] symbols, int category, ResponseListener<ResultBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbols", TextFormatter.join(symbols, ","));
    map.put("category", String.valueOf(category));
    return FoundationConfig.getInstance().getHttpService().post("/v5/stock/portfolio/stock/add", map, responseListener, new ResponseParser(ResultBean.class));
  }

  public HttpRequest<RequestResult2> addStocksToPortfolioNamed(String[] symbols, String[] portfolioNames, int category, ResponseListener<RequestResult2> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbols", TextFormatter.join(symbols, ","));
    // pnames is only sent when at least one portfolio name is given. A null or empty array leaves
    // it out entirely rather than sending an empty list.
    if (portfolioNames != null && portfolioNames.length > 0) {
      map.put("pnames", TextFormatter.join(portfolioNames, ","));
    }
    map.put("category", String.valueOf(category));
    // Shares the add path and the parseOperationResult parsing with addStocksToPortfolioCategory.
    return FoundationConfig.getInstance().getHttpService().post("/v5/stock/portfolio/stock/add", map, responseListener, new ErrorListener() {
      @Override
      public Object parse(String body) {
        return StockApi2.this.parseOperationResult(body);
      }
    });
  }

  /**
   * Forwards unchanged to cancelPortfolioStocks.
   */
  public HttpRequest<RequestResult2> cancelStocks(String symbols, ResponseListener<RequestResult2> responseListener) {
    return cancelPortfolioStocks(symbols, responseListener);
  }

  /**
   * Posts the caller's already-joined symbols string to the cancel path and reads the result with
   * parseOperationResult.
   */
  public HttpRequest<RequestResult2> cancelPortfolioStocks(String symbols, ResponseListener<RequestResult2> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbols", symbols);
    return FoundationConfig.getInstance().getHttpService().post("/v5/stock/portfolio/stock/cancel", map, responseListener, new ErrorListener() {
      @Override
      public Object parse(String body) {
        return StockApi2.this.parseOperationResult(body);
      }
    });
  }

  // reads the "data" flag and the "error_description" message of a portfolio operation
  @NonNull
  private Object parseOperationResult(String body) {
    // The result object is created first, so the method always returns a RequestResult2 even when
    // the body cannot be parsed.
    RequestResult2 result = new RequestResult2();
    try {
      JSONObject jsonObject = new JSONObject(body);
      // success is only set when a "data" key exists. getBoolean accepts a JSON boolean or the
      // strings "true" and "false"; any other value throws and skips the rest.
      if (jsonObject.has("data")) {
        result.setSuccess(jsonObject.getBoolean("data"));
      }
      // The message is read after data, so a data value that is not a boolean throws before
      // error_description is reached, leaving the message unset as well.
      if (jsonObject.has("error_description")) {
        result.setMessage(jsonObject.getString("error_description"));
      }
    } catch (JSONException unused) {
    }
    // For a body of {"data":true} the result has success set to true and no message. For a body
    // that is not JSON, nothing is set at all.
    return result;
  }

  /**
   * Joins the symbols with commas and sends the portfolio id as pid. The reply is mapped onto a
   * ResultBean.
   */
  public HttpRequest<ResultBean> removeStocksFromPortfolio(String[] symbols, int pid, ResponseListener<ResultBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbols", TextFormatter.join(symbols, ","));
    map.put("pid", String.valueOf(pid));
    return FoundationConfig.getInstance().getHttpService().post("/v5/stock/portfolio/stock/remove_portfolio", map, responseListener, new ResponseParser(ResultBean.class));
  }

  /**
   * Asks about a single symbol and reads the "data" element as a StockFollowInfo.
   */
  public HttpRequest<StockFollowInfo> checkStockInPortfolio(String symbol, ResponseListener<StockFollowInfo> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/portfolio/stock/hasexist", map, responseListener, new ResponseParser("data", StockFollowInfo.class));
  }

  /**
   * Takes a comma-joined symbols string. The "data" element comes back as a plain HashMap<String,
   * Object>, so its values keep whatever Gson types the parser produces.
   */
  public HttpRequest<HashMap<String, Object>> checkStocksInPortfolioList(String symbols, ResponseListener<HashMap<String, Object>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbols", symbols);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/portfolio/stock/hasexist_list", map, responseListener, new ResponseParser("data", new TypeToken<HashMap<String, Object>>() {
    }.getType()));
  }

  public HttpRequest<List<Portfolio>> getPortfolioList(long uid, String symbol, int category, ResponseListener<List<Portfolio>> responseListener) {
    Map<String, String> map = new HashMap<>();
    // A uid of zero or below is left out, so the request carries no uid at all.
    if (uid > 0) {
      map.put("uid", String.valueOf(uid));
    }
    // An empty or null symbol is likewise left out, so only non-empty symbols narrow the list.
    if (symbol != null && symbol.length() > 0) {
      map.put("symbol", symbol);
    }
    map.put("category", String.valueOf(category));
    // system is always sent as the text "true".
    map.put("system", String.valueOf(true));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/portfolio/list", map, responseListener, new ErrorListener() {
      @Override
      public Object parse(String body) {
        // An empty body, or exactly "{}", ends the parse with null instead of an empty list, so
        // the listener must handle null.
        if (TextUtils.isEmpty(body) || TextUtils.equals(body, "{}")) {
          return null;
        }
        ArrayList list = new ArrayList();
        try {
          JSONObject jsonObject = new JSONObject(body);
          // The category argument, captured from the enclosing method, decides which array under
          // "data" is read: 1 reads "stocks", 3 reads "cubes" and 2 reads "funds".
          JSONArray jsonArray = null;
          // the array name depends on the portfolio category
          if (category == 1) {
            jsonArray = jsonObject.getJSONObject("data").getJSONArray("stocks");
          } else if (category == 3) {
            jsonArray = jsonObject.getJSONObject("data").getJSONArray("cubes");
          } else if (category == 2) {
            jsonArray = jsonObject.getJSONObject("data").getJSONArray("funds");
          }
          // Each array element is turned back into text and mapped onto a Portfolio by the shared
          // Gson instance from GsonHolder.
          for (int i = 0; i < jsonArray.length(); i++) {
            list.add(GsonHolder.GsonProvider.get().fromJson(jsonArray.get(i).toString(), Portfolio.class));
          }
          return list;
        } catch (JSONException unused) {
          return null;
        }
      }
    });
  }

  public HttpRequest<List<PortfolioStock>> getRecentlyViewedPortfolioStocks(long uid, ResponseListener<List<PortfolioStock>> responseListener) {
    // Sends an empty parameter map and reads the "items" element as a list of PortfolioStock.
    HashMap<String, String> map = new HashMap<>();
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/portfolio/view_recently", map, responseListener, new MarketParser("items", new TypeToken<List<PortfolioStock>>() {
    }.getType()));
  }

  public HttpRequest<List<PortfolioStock>> getPortfolioStocks(long uid, Integer pid, int category, int page, int size, ResponseListener<List<PortfolioStock>> responseListener) {
    // Forwards with no stock type filter, so stock_type is never sent.
    return getPortfolioStocksFiltered(uid, pid, category, page, size, null, responseListener);
  }

  public HttpRequest<List<PortfolioStock>> getPortfolioStocksFiltered(long uid, Integer pid, int category, int page, int size, Integer[] stockTypes, ResponseListener<List<PortfolioStock>> responseListener) {
    Map<String, String> map = new HashMap<>();
    // As in getPortfolioList, uid is only sent when it is positive.
    if (uid > 0) {
      map.put("uid", String.valueOf(uid));
    }
    // A null pid leaves the portfolio unspecified, so no pid parameter is sent.
    if (pid != null) {
      map.put("pid", String.valueOf(pid));
    }
    // Each stock type is joined with commas. For example {11, 12} sends stock_type=11,12, and a
    // null or empty array sends nothing.
    if (stockTypes != null && stockTypes.length > 0) {
      map.put("stock_type", TextFormatter.join(stockTypes, ","));
    }
    map.put("category", String.valueOf(category));
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/portfolio/stock/list", map, responseListener, new ErrorListener() {
      @Override
      public Object parse(String body) {
        // An empty body gives null. Unlike getPortfolioList, a body of "{}" reaches the JSON code
        // and fails there, which also gives null.
        if (TextUtils.isEmpty(body)) {
          return null;
        }
        ArrayList list = new ArrayList();
        try {
          // The list always comes from data.stocks, whatever the category.
          JSONArray jsonArray = new JSONObject(body).getJSONObject("data").getJSONArray("stocks");
          for (int i = 0; i < jsonArray.length(); i++) {
            list.add(GsonHolder.GsonProvider.get().fromJson(jsonArray.get(i).toString(), PortfolioStock.class));
          }
          return list;
        } catch (JSONException unused) {
          return null;
        }
      }
    });
  }

  /**
   * symbols goes out as given, while portfolioNames is joined with commas. The reply is read by
   * parseOperationResult, like the other portfolio stock operations.
   */
  public HttpRequest<RequestResult2> modifyPortfolioStocks(int category, String symbols, String[] portfolioNames, ResponseListener<RequestResult2> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("category", String.valueOf(category));
    map.put("symbols", symbols);
    map.put("pnames", TextFormatter.join(portfolioNames, ","));
    return FoundationConfig.getInstance().getHttpService().post("/v5/stock/portfolio/stock/modify_portfolio", map, responseListener, new ErrorListener() {
      @Override
      public Object parse(String body) {
        return StockApi2.this.parseOperationResult(body);
      }
    });
  }

  /**
   * Sends a single id and a single name under the plural keys pids and pnames, which the delete
   * and reorder calls also use.
   */
  public HttpRequest<ResultBean> renamePortfolio(long pid, String newName, int category, ResponseListener<ResultBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("pids", String.valueOf(pid));
    map.put("pnames", newName);
    map.put("category", String.valueOf(category));
    return FoundationConfig.getInstance().getHttpService().post("/v5/stock/portfolio/name_modify", map, responseListener, new ResponseParser(ResultBean.class));
  }

  /**
   * Deletes one portfolio by sending its id as pids.
   */
  public HttpRequest<ResultBean> deletePortfolio(long pid, ResponseListener<ResultBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("pids", String.valueOf(pid));
    return FoundationConfig.getInstance().getHttpService().post("/v5/stock/portfolio/delete", map, responseListener, new ResponseParser(ResultBean.class));
  }

  /**
   * The ids are sent in the order given, so {3, 1, 2} becomes pids=3,1,2 for the new ordering.
   */
  public HttpRequest<ResultBean> reorderPortfolios(long[] pids, int category, ResponseListener<ResultBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("pids", TextFormatter.join(pids, ","));
    map.put("category", String.valueOf(category));
    return FoundationConfig.getInstance().getHttpService().post("/v5/stock/portfolio/order_modify", map, responseListener, new ResponseParser(ResultBean.class));
  }

  /**
   * Sends the uid as user_id, not uid, and maps the whole reply to a list of SimplePrivateFund.
   */
  public HttpRequest<ArrayList<SimplePrivateFund>> getPrivateFundManagerRates(long uid, ResponseListener<ArrayList<SimplePrivateFund>> responseListener) {
    HashMap<String, String> map = new HashMap<>();
    map.put("user_id", String.valueOf(uid));
    return FoundationConfig.getInstance().getHttpService().get("/private_fund/manager_rate/query", map, responseListener, new ResponseParser(new TypeToken<ArrayList<SimplePrivateFund>>() {
    }.getType()));
  }

  /**
   * Returns the raw JsonObject for one symbol and period, leaving its layout to the caller.
   */
  public HttpRequest<JsonObject> getPrivateFundChart(String symbol, String period, ResponseListener<JsonObject> responseListener) {
    HashMap<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("period", period);
    return FoundationConfig.getInstance().getHttpService().get("/private_fund/forchart/day", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Sends all seven screener filters and reads the "list" element as OldPortFolio items. The two
   * methods below share the same path but read TopListQuote items.
   */
  public HttpRequest<ArrayList<OldPortFolio>> screenStockQuotes(String type, String market, String indCode, String orderBy, String order, int page, int size, ResponseListener<ArrayList<OldPortFolio>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("type", type);
    map.put("market", market);
    map.put("ind_code", indCode);
    map.put("order_by", orderBy);
    map.put("order", order);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/screener/quote/list", map, responseListener, new MarketParser("list", new TypeToken<ArrayList<OldPortFolio>>() {
    }.getType()));
  }

  /**
   * Same parameters and path as screenStockQuotes. Only the element type handed to the parser
   * differs.
   */
  public HttpRequest<ArrayList<TopListQuote>> screenStockQuotesByOrder(String type, String market, String indCode, String orderBy, String order, int page, int size, ResponseListener<ArrayList<TopListQuote>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("type", type);
    map.put("market", market);
    map.put("ind_code", indCode);
    map.put("order_by", orderBy);
    map.put("order", order);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/screener/quote/list", map, responseListener, new MarketParser("list", new TypeToken<ArrayList<TopListQuote>>() {
    }.getType()));
  }

  /**
   * Filters by index_symbol instead of market and ind_code, on the same screener path.
   */
  public HttpRequest<ArrayList<TopListQuote>> screenStockQuotesByIndex(String type, String indexSymbol, String orderBy, String order, int page, int size, ResponseListener<ArrayList<TopListQuote>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("type", type);
    map.put("index_symbol", indexSymbol);
    map.put("order_by", orderBy);
    map.put("order", order);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/screener/quote/list", map, responseListener, new MarketParser("list", new TypeToken<ArrayList<TopListQuote>>() {
    }.getType()));
  }

  /**
   * Reads the "items" element as FundType entries for the numeric type.
   */
  public HttpRequest<List<FundType>> getScreenerFundTypes(int type, ResponseListener<List<FundType>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("type", String.valueOf(type));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/screener/fund/type/list", map, responseListener, new MarketParser("items", new TypeToken<List<FundType>>() {
    }.getType()));
  }

  /**
   * Sends parent_type and type as numbers along with the paging and order values, and reads the
   * "list" element as OldPortFolio.
   */
  public HttpRequest<ArrayList<OldPortFolio>> screenFunds(int parentType, int type, String orderBy, String order, int page, int size, ResponseListener<ArrayList<OldPortFolio>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("parent_type", String.valueOf(parentType));
    map.put("type", String.valueOf(type));
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    map.put("order_by", orderBy);
    map.put("order", order);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/screener/fund/list", map, responseListener, new MarketParser("list", new TypeToken<ArrayList<OldPortFolio>>() {
    }.getType()));
  }

  /**
   * The TopListQuote twin of screenFunds: same path and parameters, different element type.
   */
  public HttpRequest<ArrayList<TopListQuote>> screenFundQuotes(int parentType, int type, String orderBy, String order, int page, int size, ResponseListener<ArrayList<TopListQuote>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("parent_type", String.valueOf(parentType));
    map.put("type", String.valueOf(type));
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    map.put("order_by", orderBy);
    map.put("order", order);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/screener/fund/list", map, responseListener, new MarketParser("list", new TypeToken<ArrayList<TopListQuote>>() {
    }.getType()));
  }

  public HttpRequest<List<USETFType>> getUsEtfHome(ResponseListener<List<USETFType>> responseListener) {
    // Passes a raw new HashMap with no parameters and reads the "items" element as USETFType
    // entries.
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/screener/etf/home", new HashMap(), responseListener, new MarketParser("items", new TypeToken<List<USETFType>>() {
    }.getType()));
  }

  /**
   * Same shape as getScreenerFundTypes, but on the futures type path.
   */
  public HttpRequest<List<FundType>> getFuturesTypes(int type, ResponseListener<List<FundType>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("type", String.valueOf(type));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/futures/type/list", map, responseListener, new MarketParser("items", new TypeToken<List<FundType>>() {
    }.getType()));
  }

  /**
   * Reads the "items" element of the futures list for one numeric type.
   */
  public HttpRequest<ArrayList<TopListQuote>> getFuturesList(int type, ResponseListener<ArrayList<TopListQuote>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("type", String.valueOf(type));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/futures/list", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<TopListQuote>>() {
    }.getType()));
  }

  /**
   * Pages through the contracts of one futures code, sent as ice_code.
   */
  public HttpRequest<ArrayList<TopListQuote>> getFuturesContracts(String iceCode, int page, int size, ResponseListener<ArrayList<TopListQuote>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("ice_code", iceCode);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/futures/contract/list", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<TopListQuote>>() {
    }.getType()));
  }

  public HttpRequest<ArrayList<FuturesType>> getFuturesMainList(ResponseListener<ArrayList<FuturesType>> responseListener) {
    // Passes null instead of a parameter map, as several other no-argument lookups here also do.
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/futures/main/list", null, responseListener, (ErrorListener) new MarketParser("items", new TypeToken<ArrayList<FuturesType>>() {
    }.getType()));
  }

  /**
   * symbols are joined with commas in the new order. pid is only sent when not null. The num2
   * argument is not put into the request.
   */
  public HttpRequest<ResultBean> modifyPortfolioStockOrder(List<String> symbols, Integer pid, Integer num2, ResponseListener<ResultBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbols", TextFormatter.join(symbols, ","));
    if (pid != null) {
      map.put("pid", String.valueOf(pid));
    }
    return FoundationConfig.getInstance().getHttpService().post("/v5/stock/portfolio/stock/order_modify", map, responseListener, new ResponseParser(ResultBean.class));
  }

  /**
   * The names are joined with commas, so several portfolios can be created in one call. The raw
   * JsonObject reply is returned.
   */
  public HttpRequest<JsonObject> createPortfolio(int category, List<String> portfolioNames, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("category", String.valueOf(category));
    map.put("pnames", TextFormatter.join(portfolioNames, ","));
    return FoundationConfig.getInstance().getHttpService().post("/v5/stock/portfolio/create", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Takes order before orderBy, which is the reverse of getIndustryStocksJson and getIndustryList,
   * so callers must pass them in this order.
   */
  public HttpRequest<ArrayList<IndustryInStock>> getIndustryStocks(int page, int size, String indClass, String order, String orderBy, SNBFRequestPolicy requestPolicy, ResponseListener<ArrayList<IndustryInStock>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    map.put("ind_class", indClass);
    map.put("order", order);
    map.put("order_by", orderBy);
    // Uses getWithPolicy, so the caller's SNBFRequestPolicy travels with the request, unlike the
    // plain get used by getIndustryList.
    return FoundationConfig.getInstance().getHttpService().getWithPolicy("/v5/stock/industry/list", map, requestPolicy, responseListener, new ErrorListener() {
      @Override
      public Object parse(String body) {
        // The body is handed to parseIndustries, which copies each plate into an IndustryInStock.
        return parseIndustries(body);
      }

      // maps the industry plates of "data" to IndustryInStock, missing numbers become 0
      public ArrayList<IndustryInStock> parseIndustries(String body) {
        // The list is created before the try block, so a failure returns an empty or partly filled
        // list rather than null.
        ArrayList<IndustryInStock> list = new ArrayList<>();
        try {
          // String.valueOf turns a null body into the text "null". org.json rejects that because
          // it does not start with '{', so the catch below returns the empty list.
          JSONObject jsonObject = new JSONObject(String.valueOf(body)).getJSONObject("data");
          // A fresh Gson maps the data object's own toString back onto an IndustryPlateBean.
          IndustryPlateBean industryPlateBean = new Gson().fromJson(String.valueOf(jsonObject), IndustryPlateBean.class);
          // A missing bean or a missing items list skips the copy loop and returns the empty list.
          if (!(industryPlateBean == null || industryPlateBean.getItems() == null)) {
            List<IndustryPlateBean.IndustryPlate> items = industryPlateBean.getItems();
            for (int i = 0; i < items.size(); i++) {
              IndustryInStock industryInStock = new IndustryInStock();
              IndustryPlateBean.IndustryPlate industryPlate = items.get(i);
              industryInStock.setCode(industryPlate.getInd_code());
              industryInStock.setIndClass(industryPlate.getInd_class());
              industryInStock.setName(industryPlate.getName());
              // A null percent becomes 0.0, so a plate the server sends without a percent shows as
              // unchanged instead of failing. A percent of 2.5 copies straight through as 2.5.
              industryInStock.setPercent(industryPlate.getPercent() == null ? 0.0d : industryPlate.getPercent().doubleValue());
              industryInStock.setTopStockSymbol(industryPlate.getTop_stock_symbol());
              industryInStock.setTopStockName(industryPlate.getTop_stock_name());
              // The top stock's percent and current price use the same null-to-zero rule as the
              // plate percent.
              industryInStock.setTopStockPercent(industryPlate.getTop_stock_percent() == null ? 0.0d : industryPlate.getTop_stock_percent().doubleValue());
              industryInStock.setTopStockCurrent(industryPlate.getTop_stock_current() == null ? 0.0d : industryPlate.getTop_stock_current().doubleValue());
              list.add(industryInStock);
            }
          }
        } catch (JSONException e) {
          // The error is logged and not passed on, so the listener cannot tell a parse failure
          // from an empty industry list.
          LogManager.instance.error(e);
        }
        return list;
      }
    });
  }

  /**
   * Takes orderBy before order, the opposite of getIndustryStocks. It keeps the reply as a raw
   * JsonObject and also accepts a request policy.
   */
  public HttpRequest<JsonObject> getIndustryStocksJson(int page, int size, String indClass, String orderBy, String order, SNBFRequestPolicy requestPolicy, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("ind_class", indClass);
    map.put("order_by", orderBy);
    map.put("order", order);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().getWithPolicy("/v5/stock/industry/list", map, requestPolicy, responseListener, new ResponseParser("", JsonObject.class));
  }

  /**
   * Same path and parameter order as getIndustryStocksJson, but uses plain get and reads "items"
   * as IndustryBeanNew entries.
   */
  public HttpRequest<ArrayList<IndustryBeanNew>> getIndustryList(int page, int size, String indClass, String orderBy, String order, ResponseListener<ArrayList<IndustryBeanNew>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("ind_class", indClass);
    map.put("order_by", orderBy);
    map.put("order", order);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/industry/list", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<IndustryBeanNew>>() {
    }.getType()));
  }

  public HttpRequest<JsonObject> getPreIpoCnCount(ResponseListener<JsonObject> responseListener) {
    // A fixed path with no parameters that returns the raw count object.
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/preipo/cn/count", null, responseListener, (ErrorListener) new ResponseParser(JsonObject.class));
  }

  /**
   * Pages through one type of A/H comparison list, reading "items" as AHStockQuote.
   */
  public HttpRequest<ArrayList<AHStockQuote>> getAhStockCompare(String type, String orderBy, String order, int page, int size, ResponseListener<ArrayList<AHStockQuote>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("type", type);
    map.put("order_by", orderBy);
    map.put("order", order);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/ah/compare", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<AHStockQuote>>() {
    }.getType()));
  }

  /**
   * The whole reply is mapped onto a GGTTurnoverVolumePack rather than a list pulled from one key.
   */
  public HttpRequest<GGTTurnoverVolumePack> getTurnoverRank(int type, String orderBy, String order, int page, int size, ResponseListener<GGTTurnoverVolumePack> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("type", String.valueOf(type));
    map.put("order_by", orderBy);
    map.put("order", order);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/hq/hsgt/turnover_rank", map, responseListener, new MarketParser(GGTTurnoverVolumePack.class));
  }

  public HttpRequest<F10Page> getF10Page(String symbol, int pageIndex, ResponseListener<F10Page> responseListener) {
    // Index 2 is finance.json, 3 trade.json, 4 sharestruct.json and 5 shareholder.json.
    String[] paths = {"", "", "/stock/f10/page/finance.json", "/stock/f10/page/trade.json", "/stock/f10/page/sharestruct.json", "/stock/f10/page/shareholder.json"};
    // an index outside the table falls back to the first entry
    int pathIndex = 0;
    // Bounds are checked, so pageIndex 3 picks trade.json, while pageIndex 7 or -1 falls back to
    // entry 0 instead of throwing.
    if (pageIndex >= 0 && pageIndex < paths.length) {
      pathIndex = pageIndex;
    }
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    // Reads the "page" element as an F10Page.
    return FoundationConfig.getInstance().getHttpService().get(paths[pathIndex], map, responseListener, new ResponseParser("page", F10Page.class));
  }

  /**
   * The caller supplies the whole path, and only symbol is added as a parameter.
   */
  public HttpRequest<JsonObject> getF10Json(String symbol, String path, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get(path, map, responseListener, new ResponseParser(JsonObject.class));
  }

  /** The F10 page of a futures quote in one answer: indicators, profile, shares, industry and bonus. */
  public HttpRequest<JsonObject> fetchF10Data(String symbol, ResponseListener<JsonObject> responseListener) {
    // Sends only the symbol and returns the reply as one raw JsonObject.
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/stock/f10/futures", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Returns trade details for a symbol without a date. The method below adds a date to the same
   * path.
   */
  public HttpRequest<JsonObject> getBizUnitTradeInfo(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/stock/f10/bizunittrdinfo", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Same path as getBizUnitTradeInfo, with a date parameter passed as given.
   */
  public HttpRequest<JsonObject> getBizUnitTradeInfoByDate(String symbol, String date, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("date", date);
    return FoundationConfig.getInstance().getHttpService().get("/stock/f10/bizunittrdinfo", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * The balance sheet, income statement, cash flow and main index methods send the same four
   * parameters to different F10 paths and return raw JsonObject replies.
   */
  public HttpRequest<JsonObject> getBalanceSheet(String symbol, int page, int size, String type, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    map.put("type", type);
    return FoundationConfig.getInstance().getHttpService().get("/stock/f10/balsheet", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Same parameters as getBalanceSheet, sent to the income statement path.
   */
  public HttpRequest<JsonObject> getIncomeStatement(String symbol, int page, int size, String type, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    map.put("type", type);
    return FoundationConfig.getInstance().getHttpService().get("/stock/f10/incstatement", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Same parameters as getBalanceSheet, sent to the cash flow statement path.
   */
  public HttpRequest<JsonObject> getCashFlowStatement(String symbol, int page, int size, String type, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    map.put("type", type);
    return FoundationConfig.getInstance().getHttpService().get("/stock/f10/cfstatement", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Same parameters as getBalanceSheet, sent to the extended main index path.
   */
  public HttpRequest<JsonObject> getMainIndexExtend(String symbol, int page, int size, String type, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    map.put("type", type);
    return FoundationConfig.getInstance().getHttpService().get("/stock/f10/mainindexextend", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Pages through margin data for a symbol. It has no type parameter, unlike the statement methods
   * above.
   */
  public HttpRequest<JsonObject> getFinanceMarginInfo(String symbol, int page, int size, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get("/stock/f10/finmrgninfo", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Reads only the "data" element, typed as JsonObject through a TypeToken.
   */
  public HttpRequest<JsonObject> getCapitalDistribution(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/capital/distribution", map, responseListener, new ResponseParser("data", new TypeToken<JsonObject>() {
    }.getType()));
  }

  /**
   * Returns the full flow reply for a symbol without picking out a key.
   */
  public HttpRequest<JsonObject> getCapitalFlow(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/capital/flow", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * count is sent as given to limit the history length.
   */
  public HttpRequest<JsonObject> getCapitalHistory(String symbol, int count, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("count", String.valueOf(count));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/capital/history", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Takes a HostBoundListener instead of a plain ResponseListener. Otherwise it sends symbol and
   * count like getCapitalHistory.
   */
  public HttpRequest<JsonObject> queryCapital(String symbol, int count, HostBoundListener<JsonObject> hostBoundListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("count", String.valueOf(count));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/capital/query", map, hostBoundListener, new ResponseParser(JsonObject.class));
  }

  /**
   * level is fixed at "3". Only the symbol and the first-level code vary.
   */
  public HttpRequest<JsonObject> getFinancialIndexByIndustry(String symbol, String level1code, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("level1code", level1code);
    map.put("level", "3");
    return FoundationConfig.getInstance().getHttpService().get("/stock/f10/finmainindexbyindustry", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * The basic path is used unless isPremium is set.
   */
  public HttpRequest<JsonObject> getRealtimePankou(String symbol, boolean isPremium, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    String path = "/v5/stock/realtime/pankou";
    // The premium path also sends the FoundationConfig token as device_id. The symbol is sent
    // either way.
    if (isPremium) {
      path = "/v5/stock/realtime/premium/pankou";
      map.put("device_id", FoundationConfig.getInstance().getToken());
    }
    return FoundationConfig.getInstance().getHttpService().get(path, map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Always uses the premium path, so the token is always sent as device_id.
   */
  public HttpRequest<JsonObject> getPremiumBrokerQueue(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("device_id", FoundationConfig.getInstance().getToken());
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/realtime/premium/broker_queue", map, responseListener, new ResponseParser(JsonObject.class));
  }

  public HttpRequest<JsonObject> getNorthSouthConnects(ResponseListener<JsonObject> responseListener) {
    // Takes no parameters and returns the latest connect figures as a raw JsonObject.
    return FoundationConfig.getInstance().getHttpService().get("/stock/latest_cn_hk_connects", null, responseListener, (ErrorListener) new ResponseParser(JsonObject.class));
  }

  /**
   * Returns the company intro for a symbol as a raw JsonObject.
   */
  public HttpRequest<JsonObject> getCompanyIntro(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/stock/f10/intro", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Returns the share structure for a symbol as a raw JsonObject.
   */
  public HttpRequest<JsonObject> getShares(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/stock/f10/shares", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Reads "items" as StockReport entries, limited by count, with no page.
   */
  public HttpRequest<ArrayList<StockReport>> getLatestReports(String symbol, int count, ResponseListener<ArrayList<StockReport>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("count", String.valueOf(count));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/report/latest", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<StockReport>>() {
    }.getType()));
  }

  /**
   * Same path as getLatestReports, with a page number added for loading further pages.
   */
  public HttpRequest<ArrayList<StockReport>> getLatestReportsPaged(String symbol, int page, int count, ResponseListener<ArrayList<StockReport>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("page", String.valueOf(page));
    map.put("count", String.valueOf(count));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/report/latest", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<StockReport>>() {
    }.getType()));
  }

  /**
   * The whole reply is mapped onto a MarginFinance.
   */
  public HttpRequest<MarginFinance> getMarginFinance(String symbol, ResponseListener<MarginFinance> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    MarketParser marketParser = new MarketParser<>(MarginFinance.class);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/bar/ib/margin", map, responseListener, marketParser);
  }

  public HttpRequest<ArrayList<QuoteSnapshot>> getQuotesDefault(String symbol, boolean isDelayHk, ResponseListener<ArrayList<QuoteSnapshot>> responseListener) {
    // Forwards as a non-premium request without delayed futures, using trade session 2 and only
    // the caller's isDelayHk.
    return getQuotesFull(symbol, false, false, isDelayHk, 2, responseListener);
  }

  public HttpRequest<ArrayList<QuoteSnapshot>> getQuotesBySession(String symbol, boolean isDelayHk, int tradeSession, ResponseListener<ArrayList<QuoteSnapshot>> responseListener) {
    // Same defaults as getQuotesDefault, but the trade session comes from the caller.
    return getQuotesFull(symbol, false, false, isDelayHk, tradeSession, responseListener);
  }

  /**
   * trade_session is sent as a number whichever path is chosen.
   */
  public HttpRequest<ArrayList<QuoteSnapshot>> getQuotesFull(String symbol, boolean isPremium, boolean isDelayFutures, boolean isDelayHk, int tradeSession, ResponseListener<ArrayList<QuoteSnapshot>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("trade_session", String.valueOf(tradeSession));
    String path = "/v5/stock/realtime/quotec";
    // premium quotes are bound to the device, the others take the delay flags
    if (isPremium) {
      // With isPremium set, isDelayHk and isDelayFutures are not sent at all, so they have no
      // effect on a premium request.
      path = "/v5/stock/realtime/premium/quotec";
      map.put("device_id", FoundationConfig.getInstance().getToken());
    } else {
      map.put("is_delay_hk", String.valueOf(isDelayHk));
      map.put("is_delay_futures", String.valueOf(isDelayFutures));
    }
    // Reads the "data" element into a list of QuoteSnapshot.
    PagedGroupParser pagedGroupParser = new PagedGroupParser("data", new TypeToken<ArrayList<QuoteSnapshot>>() {
    }.getType());
    return FoundationConfig.getInstance().getHttpService().get(path, map, responseListener, pagedGroupParser);
  }

  /**
   * Always uses the premium path with the device token. The list elements are QuoteResponse rather
   * than QuoteSnapshot.
   */
  public HttpRequest<ArrayList<QuoteResponse>> getPremiumQuotes(String symbol, int tradeSession, ResponseListener<ArrayList<QuoteResponse>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("trade_session", String.valueOf(tradeSession));
    map.put("device_id", FoundationConfig.getInstance().getToken());
    PagedGroupParser pagedGroupParser = new PagedGroupParser("data", new TypeToken<ArrayList<QuoteResponse>>() {
    }.getType());
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/realtime/premium/quotec", map, responseListener, pagedGroupParser);
  }

  /** The quote of one stock in a pre- or post-market session: the plain quotec path of that trade_session. */
  public HttpRequest<ArrayList<QuoteResponse>> fetchPrePostQuote(String symbol, int tradeSession, ResponseListener<ArrayList<QuoteResponse>> responseListener) {
    // Uses the plain quotec path with a trade session and no delay flags or device token.
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("trade_session", String.valueOf(tradeSession));
    PagedGroupParser pagedGroupParser = new PagedGroupParser("data", new TypeToken<ArrayList<QuoteResponse>>() {
    }.getType());
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/realtime/quotec", map, responseListener, pagedGroupParser);
  }

  public HttpRequest<TimeSharingList> getMinuteChart(Map<String, String> params, ResponseListener<TimeSharingList> responseListener) {
    // The caller builds the whole parameter map, and the reply is mapped onto a TimeSharingList.
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/chart/minute", params, responseListener, new MarketParser(TimeSharingList.class));
  }

  public HttpRequest<JsonElement> getKlineChart(Map<String, String> params, ResponseListener<JsonElement> responseListener) {
    // Kline parameters come from the caller, and the reply stays a JsonElement so the caller
    // decides its shape.
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/chart/kline", params, responseListener, new MarketParser(JsonElement.class));
  }

  public HttpRequest<JsonElement> getEventDateList(Map<String, String> params, ResponseListener<JsonElement> responseListener) {
    // The same caller-built parameters pattern, returning the event dates as a raw JsonElement.
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/chart/event/date_list", params, responseListener, new MarketParser(JsonElement.class));
  }

  public HttpRequest<LargeOrderModel> getLargeOrderDetail(Map<String, String> params, ResponseListener<LargeOrderModel> responseListener) {
    // The whole reply is mapped onto a LargeOrderModel, with parameters built by the caller.
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/capital/l2/large_detail", params, responseListener, new MarketParser(LargeOrderModel.class));
  }

  public HttpRequest<JsonObject> getHistoryTrades(String symbol, Long timestamp, Integer count, Integer level, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    // timestamp, count and level are each optional: a null leaves its parameter out of the
    // request.
    if (timestamp != null) {
      map.put("timestamp", String.valueOf(timestamp));
    }
    if (count != null) {
      map.put("count", String.valueOf(count));
    }
    if (level != null) {
      map.put("level", String.valueOf(level));
    }
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/history/trade", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Same path as getHistoryTrades, but trade_session is always sent and there is no level.
   */
  public HttpRequest<JsonObject> getHistoryTradesBySession(String symbol, Long timestamp, int tradeSession, Integer count, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    if (count != null) {
      map.put("count", String.valueOf(count));
    }
    if (timestamp != null) {
      map.put("timestamp", String.valueOf(timestamp));
    }
    map.put("trade_session", String.valueOf(tradeSession));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/history/trade", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Asks for the "normal" extend level and maps the reply onto an IndexQuotation.
   */
  public HttpRequest<IndexQuotation> getIndexQuote(String symbol, ResponseListener<IndexQuotation> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("extend", "normal");
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/quote", map, responseListener, new MarketParser(null, IndexQuotation.class, true));
  }

  public HttpRequest<StockQuote> getStockQuote(String symbol, ResponseListener<StockQuote> responseListener) {
    // Forwards with extend 2, which is "detail", and no DelayModel.
    return getStockQuoteByLevel(symbol, 2, null, responseListener);
  }

  public HttpRequest<StockQuote> getStockQuoteDetail(String symbol, DelayModel delayModel, SNBFRequestPolicy requestPolicy, ResponseListener<StockQuote> responseListener) {
    // Unlike getStockQuoteByLevel, the level here is always index 2, so extend is fixed to
    // "detail".
    String[] extendLevels = {"basic", "normal", "detail"};
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("extend", extendLevels[2]);
    // user_event is always "1", and the caller's request policy goes through getWithPolicy. The
    // delayModel argument is not put into the request.
    map.put("user_event", "1");
    return FoundationConfig.getInstance().getHttpService().getWithPolicy("/v5/stock/quote", map, requestPolicy, responseListener, new MarketParser(null, StockQuote.class, true));
  }

  public HttpRequest<StockQuote> getStockQuoteByLevel(String symbol, int extend, DelayModel delayModel, ResponseListener<StockQuote> responseListener) {
    // The array maps 0 to "basic", 1 to "normal" and 2 to "detail".
    String[] extendLevels = {"basic", "normal", "detail"};
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    // extend must be 0, 1 or 2. any other value throws ArrayIndexOutOfBoundsException before a
    // request is made
    map.put("extend", extendLevels[extend]);
    // Passes a null key with the class StockQuote and the flag true to MarketParser, like the
    // other single quote calls.
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/quote", map, responseListener, new MarketParser(null, StockQuote.class, true));
  }

  public HttpRequest<List<StockQuote>> getStockQuotes(String symbol, DelayModel delayModel, ResponseListener<List<StockQuote>> responseListener) {
    // Forwards with extend 2 ("detail") and the caller's DelayModel.
    return getBatchQuotes(symbol, 2, delayModel, responseListener);
  }

  public HttpRequest<List<StockQuote>> getBatchQuotes(String symbol, int extend, DelayModel delayModel, ResponseListener<List<StockQuote>> responseListener) {
    // Uses the same index-to-level table as getStockQuoteByLevel.
    String[] extendLevels = {"basic", "normal", "detail"};
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    // extend must be 0, 1 or 2, as in getStockQuoteByLevel
    map.put("extend", extendLevels[extend]);
    // A DelayModel adds exactly one pair whose name and value it supplies. A null DelayModel sends
    // no delay parameter at all.
    if (delayModel != null) {
      map.put(delayModel.getKey(), delayModel.getValue());
    }
    Type type = new TypeToken<List<StockQuote>>() {
    }.getType();
    // Reads "items" into a List<StockQuote>, with the same true flag used by the single quote
    // calls.
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/batch/quote", map, responseListener, new MarketParser("items", type, true));
  }

  public HttpRequest<List<StockQuote>> getPrivateFundProfit(String symbols, ResponseListener<List<StockQuote>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbols", symbols);
    // Parses the profit list by hand into StockQuote objects instead of using a generic parser.
    return FoundationConfig.getInstance().getHttpService().get("/private_fund/v3/product/profit", map, responseListener, new ErrorListener() {
      @Override
      public Object parse(String body) {
        // The list is set right away inside the try block, so the method never returns null.
        // Bodies that are empty, "{}" or "null" give an empty list.
        List<StockQuote> list = null;
        try {
          list = new ArrayList<>();
          if (!TextUtils.isEmpty(body) && !TextUtils.equals(body, "{}") && !TextUtils.equals(body, "null")) {
            JSONObject jsonObject = new JSONObject(body);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // An empty "data" array returns the empty list early.
            if (jsonObject.length() == 0 || jsonArray.length() <= 0) {
              return list;
            }
            // a missing or "null" field falls back to an empty symbol or zero
            for (int i = 0; i < jsonArray.length(); i++) {
              // Each element must be an object. Otherwise getJSONObject throws and the catch
              // returns the quotes built so far.
              JSONObject item = jsonArray.getJSONObject(i);
              StockQuote stockQuote = new StockQuote();
              stockQuote.symbol = item.has("symbol") && !TextUtils.equals(item.get("symbol").toString(), "null")
                  ? item.getString("symbol") : "";
              // rate is scaled by 100. For example, a rate of 0.0125 gives a percent of 1.25.
              stockQuote.percent = item.has("rate") && !TextUtils.equals(item.get("rate").toString(), "null")
                  ? (float) item.getDouble("rate") * 100.0f : 0.0f;
              // unit_net_value becomes the current price, and a missing or "null" value becomes
              // 0.0.
              stockQuote.current = item.has("unit_net_value") && !TextUtils.equals(item.get("unit_net_value").toString(), "null")
                  ? item.getDouble("unit_net_value") : 0.0d;
              list.add(stockQuote);
            }
          }
        } catch (JSONException e) {
          // JSON errors are only logged, so the listener receives whatever was parsed before the
          // failure.
          LogManager.instance.error(e);
        }
        return list;
      }
    });
  }

  public HttpRequest<List<StockQuote>> getFundDerivedQuotes(String codes, ResponseListener<List<StockQuote>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("codes", codes);
    // Builds StockQuote objects by hand from the fund derived figures.
    return FoundationConfig.getInstance().getHttpService().get("/dj/open/fund/deriveds", map, responseListener, new ErrorListener() {
      @Override
      public Object parse(String body) {
        List<StockQuote> list = null;
        try {
          list = new ArrayList<>();
          // As in getPrivateFundProfit, empty, "{}" and "null" bodies end with an empty list.
          if (!TextUtils.isEmpty(body) && !TextUtils.equals(body, "{}") && !TextUtils.equals(body, "null")) {
            JSONObject jsonObject = new JSONObject(body);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonObject.length() == 0 || jsonArray.length() <= 0) {
              return list;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
              JSONObject item = jsonArray.getJSONObject(i);
              StockQuote stockQuote = new StockQuote();
              // fund symbols carry an "F" prefix
              stockQuote.symbol = item.get("fd_code") == null ? "" : "F" + item.getString("fd_code");
              // nav_grtd is copied as it stands with no scaling, unlike the rate in
              // getPrivateFundProfit, which is multiplied by 100.
              stockQuote.percent = item.get("nav_grtd") == null ? 0.0f : (float) item.getDouble("nav_grtd");
              stockQuote.current = item.get("unit_nav") == null ? 0.0d : item.getDouble("unit_nav");
              // fd_name fills the name field, which getPrivateFundProfit leaves unset.
              stockQuote.name = item.getString("fd_name") == null ? "" : item.getString("fd_name");
              list.add(stockQuote);
            }
          }
        } catch (JSONException e) {
          // Errors are logged and the partial list is still returned.
          LogManager.instance.error(e);
        }
        return list;
      }
    });
  }

  /**
   * Sends a version along with the symbol and maps the whole reply onto a StockSuspensionTips.
   */
  public HttpRequest<StockSuspensionTips> getStockBarList(String symbol, int version, ResponseListener<StockSuspensionTips> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("version", String.valueOf(version));
    Type type = new TypeToken<StockSuspensionTips>() {
    }.getType();
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/bar/list", map, responseListener, new MarketParser(null, type));
  }

  /**
   * Same path and parser as getStockBarList, without the version parameter.
   */
  public HttpRequest<StockSuspensionTips> getStockBarListLatest(String symbol, ResponseListener<StockSuspensionTips> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    Type type = new TypeToken<StockSuspensionTips>() {
    }.getType();
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/bar/list", map, responseListener, new MarketParser(null, type));
  }

  /**
   * Sends the exchange area, ordering, paging and a type string, and reads "items" as MarginInfo.
   */
  public HttpRequest<ArrayList<MarginInfo>> getMarginList(String exchangeArea, String orderBy, String order, int page, int size, String type, ResponseListener<ArrayList<MarginInfo>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("exchange_area", exchangeArea);
    map.put("order_by", orderBy);
    map.put("order", order);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    map.put("type", type);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/ib/margin/list", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<MarginInfo>>() {
    }.getType()));
  }

  /**
   * Reads "items" as FundInfo entries for one symbol.
   */
  public HttpRequest<ArrayList<FundInfo>> getCapitalStatistics(String symbol, ResponseListener<ArrayList<FundInfo>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/capital/statistics", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<FundInfo>>() {
    }.getType()));
  }

  /**
   * Copies every warrant filter from WarrantArgumentsInfo as a string, including each from/to
   * range bound, and sends the sort field under the key "orderby" with no underscore.
   */
  public HttpRequest<ArrayList<WarrantInfo>> queryWarrants(WarrantArgumentsInfo warrantArgumentsInfo, ResponseListener<ArrayList<WarrantInfo>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("orderby", warrantArgumentsInfo.getOrderBy());
    map.put("order", warrantArgumentsInfo.getOrder());
    map.put("page", warrantArgumentsInfo.getPage());
    map.put("size", warrantArgumentsInfo.getSize());
    map.put("symbol", warrantArgumentsInfo.getSymbol());
    map.put("bond_type", warrantArgumentsInfo.getBondType());
    map.put("expiration_date", warrantArgumentsInfo.getExpirationDate());
    map.put("issuer", warrantArgumentsInfo.getIssuer());
    map.put("moneyness", warrantArgumentsInfo.getMoneyness());
    map.put("gearing_ratio", warrantArgumentsInfo.getGearingRatio());
    map.put("strike_price_from", warrantArgumentsInfo.getStrikePriceFrom());
    map.put("strike_price_to", warrantArgumentsInfo.getStrikePriceTo());
    map.put("outstanding_ratio_from", warrantArgumentsInfo.getOutstandingRatioFrom());
    map.put("outstanding_ratio_to", warrantArgumentsInfo.getOutstandingRatioTo());
    map.put("conversion_ratio_from", warrantArgumentsInfo.getConversionRatioFrom());
    map.put("conversion_ratio_to", warrantArgumentsInfo.getConversionRatioTo());
    map.put("premium_rate_from", warrantArgumentsInfo.getPremiumRateFrom());
    map.put("premium_rate_to", warrantArgumentsInfo.getPremiumRateTo());
    map.put("call_price_from", warrantArgumentsInfo.getCallPriceFrom());
    map.put("call_price_to", warrantArgumentsInfo.getCallPriceTo());
    map.put("implied_volatility_from", warrantArgumentsInfo.getImpliedVolatilityFrom());
    map.put("implied_volatility_to", warrantArgumentsInfo.getImpliedVolatilityTo());
    // Reads "items" as WarrantInfo entries.
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/hk/warrant/query", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<WarrantInfo>>() {
    }.getType()));
  }

  /**
   * Returns the ETF index data for a symbol as a raw JsonObject.
   */
  public HttpRequest<JsonObject> getEtfIndex(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/index/etf", map, responseListener, new ResponseParser(JsonObject.class));
  }

  public HttpRequest<ArrayList<NewStock>> getHkNewStockList(ResponseListener<ArrayList<NewStock>> responseListener) {
    // Passes null parameters and reads "items" as NewStock entries.
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/preipo/hk/list", null, responseListener, (ErrorListener) new MarketParser("items", new TypeToken<ArrayList<NewStock>>() {
    }.getType()));
  }

  /**
   * The uid is already a string here, unlike the long uid used by the portfolio calls.
   */
  public HttpRequest<JsonObject> getIndicatorSettings(String uid, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("uid", uid);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/indicator/setting/list", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * data is whatever List.toString produces: the elements' own toString values between brackets,
   * separated by commas. So the format depends on AlgorithmData.toString.
   */
  public HttpRequest<JsonObject> upsertIndicatorSettings(String uid, List<AlgorithmData> settings, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("uid", uid);
    map.put("data", settings.toString());
    return FoundationConfig.getInstance().getHttpService().post("/v5/stock/indicator/setting/upsert", map, responseListener, new ResponseParser(JsonObject.class));
  }

  public HttpRequest<JsonObject> getIndustryF10(String symbol, String market, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    // market fills the segment of the path, so the caller's value picks the endpoint
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/f10/%s/industry", market), map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Reads "items" as QuotePlateBean entries for the symbol.
   */
  public HttpRequest<ArrayList<QuotePlateBean>> getIndustryQuotes(String symbol, ResponseListener<ArrayList<QuotePlateBean>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/industry/quote", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<QuotePlateBean>>() {
    }.getType()));
  }

  /**
   * type fills the path slot and is not sent as a parameter. Only ind_code goes into the map.
   */
  public HttpRequest<JsonObject> getForumBatchQuote(String ind_code, String type, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("ind_code", ind_code);
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/forum/%s/batch/quote", type), map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * market fills the path, so market "cn" asks /v5/stock/f10/cn/company.
   */
  public HttpRequest<JsonObject> getCompanyF10(String symbol, String market, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/f10/%s/company", market), map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Sends both the industry code and the industry class, and reads "items" as F10IndBean.
   */
  public HttpRequest<ArrayList<F10IndBean>> getForumStocks(String ind_code, String ind_class, ResponseListener<ArrayList<F10IndBean>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("ind_code", ind_code);
    map.put("ind_class", ind_class);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/forum/stocks", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<F10IndBean>>() {
    }.getType()));
  }

  /**
   * market fills the path, and ind_code is sent next to the symbol.
   */
  public HttpRequest<JsonObject> getConceptF10(String symbol, String market, String ind_code, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("ind_code", ind_code);
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/f10/%s/concept", market), map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Returns the shareholder F10 data for one symbol as a raw JsonObject.
   */
  public HttpRequest<JsonObject> getCnShareholders(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/cn/skholder", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Returns the corporate detail F10 data for one symbol as a raw JsonObject.
   */
  public HttpRequest<JsonObject> getCnCorpDetail(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/cn/corp/detail", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Returns the shareholder change F10 data for one symbol as a raw JsonObject.
   */
  public HttpRequest<JsonObject> getCnShareholderChanges(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/cn/skholderchg", map, responseListener, new ResponseParser(JsonObject.class));
  }

  public HttpRequest<JsonObject> getCnBonus(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    // Always asks for the first page of at most 100 bonus rows.
    map.put("page", "1");
    map.put("size", "100");
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/cn/bonus", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Same bonus path as getCnBonus, but asks for up to 500 rows and maps the reply onto an
   * F10DividendBean.
   */
  public HttpRequest<F10DividendBean> getCnDividendDetail(String symbol, ResponseListener<F10DividendBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("page", "1");
    map.put("size", "500");
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/cn/bonus", map, responseListener, new MarketParser(null, new TypeToken<F10DividendBean>() {
    }.getType()));
  }

  /**
   * Returns organisation holding changes for a symbol as a raw JsonObject.
   */
  public HttpRequest<JsonObject> getCnOrgHoldingChange(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/cn/org_holding/change", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Returns organisation holding detail for a symbol as a raw JsonObject.
   */
  public HttpRequest<JsonObject> getCnOrgHoldingDetail(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/cn/org_holding/detail", map, responseListener, new ResponseParser(JsonObject.class));
  }

  public HttpRequest<JsonObject> getCnOrgHoldingDetailByTime(String symbol, Long timestamp, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    // A null timestamp leaves it out, while count is always 500.
    if (timestamp != null) {
      map.put("timestamp", String.valueOf(timestamp));
    }
    map.put("count", "500");
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/cn/org_holding/detail", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Returns pledge data for one symbol as a raw JsonObject.
   */
  public HttpRequest<JsonObject> getCnCorpPledge(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/cn/corp/pledge", map, responseListener, new ResponseParser(JsonObject.class));
  }

  public HttpRequest<JsonObject> getCnTopHolders(String symbol, Integer circula, Long locate, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    // locate and circula are each sent only when not null.
    if (locate != null) {
      map.put("locate", String.valueOf(locate));
    }
    if (circula != null) {
      map.put("circula", String.valueOf(circula));
    }
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/cn/top_holders", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * count is fixed at 6, and market fills the path slot.
   */
  public HttpRequest<JsonObject> getHoldersF10(String symbol, String market, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("count", "6");
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/f10/%s/holders", market), map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Maps the share change reply onto an HSF10ShareHolderChange.
   */
  public HttpRequest<HSF10ShareHolderChange> getCnShareChanges(String symbol, ResponseListener<HSF10ShareHolderChange> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/cn/shareschg", map, responseListener, new MarketParser(null, new TypeToken<HSF10ShareHolderChange>() {
    }.getType()));
  }

  /**
   * market fills the path, so "hk" gives /v5/stock/f10/hk/indicator.
   */
  public HttpRequest<JsonObject> getIndicatorF10(String symbol, String market, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/f10/%s/indicator", market), map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Same path and parameters as getIndustryCompareBean, but keeps the reply as a raw JsonObject.
   */
  public HttpRequest<JsonObject> getIndustryCompareF10(String symbol, String market, String type, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("type", type);
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/f10/%s/industry/compare", market), map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * The typed twin of getIndustryCompareF10, mapping the reply onto an F10IndustryCompareBean.
   */
  public HttpRequest<F10IndustryCompareBean> getIndustryCompareBean(String symbol, String market, String type, ResponseListener<F10IndustryCompareBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("type", type);
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/f10/%s/industry/compare", market), map, responseListener, new MarketParser(null, new TypeToken<F10IndustryCompareBean>() {
    }.getType()));
  }

  /**
   * type, range and version are sent as the caller gives them, and the reply is mapped onto a
   * FinanceVoluationBean.
   */
  public HttpRequest<FinanceVoluationBean> getValuationData(String symbol, String type, String range, String version, ResponseListener<FinanceVoluationBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("type", type);
    map.put("range", range);
    map.put("version", version);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/finance/valuation_data", map, responseListener, new MarketParser(null, new TypeToken<FinanceVoluationBean>() {
    }.getType()));
  }

  /**
   * Maps the forum target reply onto the same F10IndustryCompareBean type used for industry
   * comparison.
   */
  public HttpRequest<F10IndustryCompareBean> getForumPercentTarget(String symbol, ResponseListener<F10IndustryCompareBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/forum/percent/target", map, responseListener, new MarketParser(null, new TypeToken<F10IndustryCompareBean>() {
    }.getType()));
  }

  /**
   * The flag goes out as "true" or "false" and count as a number, on a path formatted with market.
   */
  public HttpRequest<JsonObject> getBusinessF10(String symbol, boolean isDetail, int count, String market, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("is_detail", String.valueOf(isDetail));
    map.put("count", String.valueOf(count));
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/finance/%s/business", market), map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * The typed twin of getBusinessF10: same parameters, mapped onto a FinanceBean.
   */
  public HttpRequest<FinanceBean> getBusinessFinance(String symbol, boolean isDetail, int count, String market, ResponseListener<FinanceBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("is_detail", String.valueOf(isDetail));
    map.put("count", String.valueOf(count));
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/finance/%s/business", market), map, responseListener, new MarketParser(null, new TypeToken<FinanceBean>() {
    }.getType()));
  }

  public HttpRequest<JsonObject> getFormattedF10Json(String symbol, String pathFormat, String market, String type, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("type", type);
    // count is fixed at 5 on every call.
    map.put("count", "5");
    // pathFormat is a format string with one %s slot that takes market
    return FoundationConfig.getInstance().getHttpService().get(String.format(pathFormat, market), map, responseListener, new ResponseParser(JsonObject.class));
  }

  public HttpRequest<JsonObject> getFormattedF10JsonDetail(String symbol, String pathFormat, String market, Boolean isDetail, String type, ResponseListener<JsonObject> responseListener) {
    Map map = new HashMap<>();
    map.put("symbol", symbol);
    // "" + isDetail turns a null flag into the text "null"
    map.put("is_detail", "" + isDetail);
    // timestamp and count are fixed. type and is_detail come from the caller.
    map.put("type", type);
    map.put("timestamp", "");
    map.put("count", "5");
    return FoundationConfig.getInstance().getHttpService().get(String.format(pathFormat, market), map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Every value is sent, including a timestamp of 0, which is not left out here.
   */
  public HttpRequest<JsonObject> getBalanceSheetByTimestamp(String symbol, boolean isDetail, String type, long timestamp, int count, String market, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("is_detail", String.valueOf(isDetail));
    map.put("type", type);
    map.put("timestamp", String.valueOf(timestamp));
    map.put("count", String.valueOf(count));
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/finance/%s/balance", market), map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Returns the finance report notice for a symbol as a raw JsonObject.
   */
  public HttpRequest<JsonObject> getFinanceReportNotice(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/notice/finance_report", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Same path as getBusinessAnalysis, without a size, returning the raw JsonObject.
   */
  public HttpRequest<JsonObject> getBusinessAnalysisJson(String symbol, String market, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/f10/%s/business_analysis", market), map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Reads "items" as BusinessAnalysis entries, limited by size.
   */
  public HttpRequest<List<BusinessAnalysis>> getBusinessAnalysis(String symbol, int size, String market, ResponseListener<List<BusinessAnalysis>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/f10/%s/business_analysis", market), map, responseListener, new MarketParser("items", new TypeToken<List<BusinessAnalysis>>() {
    }.getType()));
  }

  public HttpRequest<ArrayList<FundBigDealBean>> getBlockTrades(String symbol, int page, ResponseListener<ArrayList<FundBigDealBean>> responseListener) {
    // A raw Map is used, so values are written as "" + page strings. size is fixed at 30.
    Map map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("size", "30");
    map.put("page", "" + page);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/capital/blocktrans", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<FundBigDealBean>>() {
    }.getType()));
  }

  /**
   * The parser type is a list of lists, so each "items" element must itself be an array of
   * FundDragonTigerBean.
   */
  public HttpRequest<ArrayList<ArrayList<FundDragonTigerBean>>> getLongHuBang(String symbol, int page, int size, ResponseListener<ArrayList<ArrayList<FundDragonTigerBean>>> responseListener) {
    Map map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("page", "" + page);
    map.put("size", "" + size);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/capital/longhu", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<ArrayList<FundDragonTigerBean>>>() {
    }.getType()));
  }

  public HttpRequest<FundMarginTradingBean> getMarginDetail(String symbol, int page, ResponseListener<FundMarginTradingBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("page", String.valueOf(page));
    // size is fixed at 120 rows per page.
    map.put("size", String.valueOf(120));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/capital/margin", map, responseListener, new MarketParser(null, new TypeToken<FundMarginTradingBean>() {
    }.getType()));
  }

  public HttpRequest<FundMarginTradingBean> getMarginSummary(int steps, ResponseListener<FundMarginTradingBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    // size grows by 120 per step, e.g. steps = 3 asks for 360 rows
    map.put("size", String.valueOf(steps * 120));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/hq/cn/margin/summary", map, responseListener, new MarketParser(null, new TypeToken<FundMarginTradingBean>() {
    }.getType()));
  }

  /**
   * Maps the HK holders reply onto an HKF10ShareHolderChange, limited by count.
   */
  public HttpRequest<HKF10ShareHolderChange> getHkHolders(String symbol, int count, ResponseListener<HKF10ShareHolderChange> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("count", String.valueOf(count));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/hk/holders", map, responseListener, new MarketParser(null, new TypeToken<HKF10ShareHolderChange>() {
    }.getType()));
  }

  /**
   * The US counterpart of getHkHolders, on the us path with a US model.
   */
  public HttpRequest<USF10ShareHolderChange> getUsHolders(String symbol, int count, ResponseListener<USF10ShareHolderChange> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("count", String.valueOf(count));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/us/holders", map, responseListener, new MarketParser(null, new TypeToken<USF10ShareHolderChange>() {
    }.getType()));
  }

  /**
   * Maps the HK company leaders onto an HKF10CompanyLeaders.
   */
  public HttpRequest<HKF10CompanyLeaders> getHkCompanyLeaders(String symbol, ResponseListener<HKF10CompanyLeaders> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/hk/skholder", map, responseListener, new MarketParser(null, new TypeToken<HKF10CompanyLeaders>() {
    }.getType()));
  }

  /**
   * The US counterpart of getHkCompanyLeaders.
   */
  public HttpRequest<USF10CompanyLeaders> getUsCompanyLeaders(String symbol, ResponseListener<USF10CompanyLeaders> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/us/skholder", map, responseListener, new MarketParser(null, new TypeToken<USF10CompanyLeaders>() {
    }.getType()));
  }

  /**
   * Pages through HK bonus data and maps it onto an HKF10Dividend.
   */
  public HttpRequest<HKF10Dividend> getHkDividend(String symbol, int page, int size, ResponseListener<HKF10Dividend> responseListener) {
    Map map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("page", "" + page);
    map.put("size", "" + size);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/hk/bonus", map, responseListener, new MarketParser(null, new TypeToken<HKF10Dividend>() {
    }.getType()));
  }

  /**
   * The US counterpart of getHkDividend.
   */
  public HttpRequest<USF10Dividend> getUsDividend(String symbol, int page, int size, ResponseListener<USF10Dividend> responseListener) {
    Map map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("page", "" + page);
    map.put("size", "" + size);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/us/bonus", map, responseListener, new MarketParser(null, new TypeToken<USF10Dividend>() {
    }.getType()));
  }

  /**
   * Adds a years range to the paging and maps the reply onto an HKF10StockChange.
   */
  public HttpRequest<HKF10StockChange> getHkStockChange(String symbol, int page, int size, int years, ResponseListener<HKF10StockChange> responseListener) {
    Map map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("page", "" + page);
    map.put("size", "" + size);
    map.put("years", "" + years);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/hk/skholderchg", map, responseListener, new MarketParser(null, new TypeToken<HKF10StockChange>() {
    }.getType()));
  }

  /**
   * Like getHkStockChange, but uses the innertrans path and adds a start value, which is sent even
   * when it is 0.
   */
  public HttpRequest<USF10StockChange> getUsStockChange(String symbol, int page, int size, int years, long start, ResponseListener<USF10StockChange> responseListener) {
    Map map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("page", "" + page);
    map.put("size", "" + size);
    map.put("years", "" + years);
    map.put("start", "" + start);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/us/innertrans", map, responseListener, new MarketParser(null, new TypeToken<USF10StockChange>() {
    }.getType()));
  }

  /**
   * Returns US organisation holding changes as a raw JsonObject, limited by count.
   */
  public HttpRequest<JsonObject> getUsOrgHoldingChange(String symbol, int count, ResponseListener<JsonObject> responseListener) {
    Map map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("count", "" + count);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/us/org_holding/change", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Maps the US organisation holding detail onto a USF10CompanyHoldDetail.
   */
  public HttpRequest<USF10CompanyHoldDetail> getUsOrgHoldingDetail(String symbol, ResponseListener<USF10CompanyHoldDetail> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/us/org_holding/detail", map, responseListener, new MarketParser(null, new TypeToken<USF10CompanyHoldDetail>() {
    }.getType()));
  }

  /**
   * Reads only the "data" element as a JsonObject.
   */
  public HttpRequest<JsonObject> getUsRank(String category, String order_by, String order, int page, int size, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("category", category);
    map.put("order_by", order_by);
    map.put("order", order);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/screener/us_ext/rank", map, responseListener, new ResponseParser("data", JsonObject.class));
  }

  /**
   * status is sent as a number. The listener is a HostBoundListener, and "items" becomes
   * UpDownBreakStockBean entries.
   */
  public HttpRequest<ArrayList<UpDownBreakStockBean>> getUpDownBreakStocks(String type, int status, HostBoundListener<ArrayList<UpDownBreakStockBean>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("type", type);
    map.put("status", String.valueOf(status));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/percent/stocks", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<UpDownBreakStockBean>>() {
    }.getType()));
  }

  /**
   * Maps the statistics for one period onto a LimitUpAndDown.
   */
  public HttpRequest<LimitUpAndDown> getLimitStatistics(String period, ResponseListener<LimitUpAndDown> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("period", period);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/percent/statistics", map, responseListener, new MarketParser(null, new TypeToken<LimitUpAndDown>() {
    }.getType()));
  }

  /**
   * Sends type and period and maps the reply onto a SouthNorthListBean.
   */
  public HttpRequest<SouthNorthListBean> getSouthNorthCapitalFlow(String type, String period, ResponseListener<SouthNorthListBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("period", period);
    map.put("type", type);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/hq/hsgt/capital_flow", map, responseListener, new MarketParser(null, new TypeToken<SouthNorthListBean>() {
    }.getType()));
  }

  /**
   * Same period parameter and model as getLimitStatistics, on the compare path.
   */
  public HttpRequest<LimitUpAndDown> getLimitCompareLastPeriod(String period, ResponseListener<LimitUpAndDown> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("period", period);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/percent/compare_with_last", map, responseListener, new MarketParser(null, new TypeToken<LimitUpAndDown>() {
    }.getType()));
  }

  /**
   * Sends an empty map and maps the whole reply onto a RiseFallDistribution.
   */
  public HttpRequest<RiseFallDistribution> getRiseFallDistribution(ResponseListener<RiseFallDistribution> responseListener) {
    HashMap<String, String> map = new HashMap<>();
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/percent/distribution", map, responseListener, new MarketParser(null, new TypeToken<RiseFallDistribution>() {
    }.getType()));
  }

  /**
   * The type and order arguments are annotated NotNull. Paging values are turned into strings with
   * "" + value.
   */
  public HttpRequest<ArrayList<RiseFallDistributionItemBean>> getRiseFallDistributionDetail(@NotNull String type, int page, int size, @NotNull String order, @NotNull String order_by, ResponseListener<ArrayList<RiseFallDistributionItemBean>> responseListener) {
    Map map = new HashMap<>();
    map.put("type", type);
    map.put("page", "" + page);
    map.put("size", "" + size);
    map.put("order", order);
    map.put("order_by", order_by);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/percent/distributions/detail", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<RiseFallDistributionItemBean>>() {
    }.getType()));
  }

  /**
   * Reads "items" as the inner HotStocksBean.ItemsBean type rather than the outer bean.
   */
  public HttpRequest<ArrayList<HotStocksBean.ItemsBean>> getHotStocks(int type, int page, int size, ResponseListener<ArrayList<HotStocksBean.ItemsBean>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("type", String.valueOf(type));
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/hot_stock/list", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<HotStocksBean.ItemsBean>>() {
    }.getType()));
  }

  public HttpRequest<List<BigEvent>> getEventList(String symbol, int type, String extend, String order_by, String order, int page, int size, ResponseListener<List<BigEvent>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    // A type of 0 or below is left out, so no event type filter is sent.
    if (type > 0) {
      map.put("type", String.valueOf(type));
    }
    map.put("extend", extend);
    map.put("order_by", order_by);
    map.put("order", order);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    // Uses IntactGParser with the "items" key, which no other method here uses.
    IntactGParser intactGParser = new IntactGParser<>("items", new TypeToken<ArrayList<BigEvent>>() {
    }.getType());
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/screener/event/list", map, responseListener, intactGParser);
  }

  /**
   * size is fixed at 6, and only the "data" element is read.
   */
  public HttpRequest<F10CNShareHoldersData> getCnShareHoldersData(String symbol, ResponseListener<F10CNShareHoldersData> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("size", "6");
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/cn/share_holder", map, responseListener, new ResponseParser("data", F10CNShareHoldersData.class));
  }

  public HttpRequest<ShareHoldingBean> getShareHolding(String symbol, Long timestamp, Integer count, ResponseListener<ShareHoldingBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    // String.valueOf on a null Long sends the text "null" for timestamp, and the same holds for
    // count.
    map.put("timestamp", String.valueOf(timestamp));
    map.put("count", String.valueOf(count));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/capital/share_holding", map, responseListener, new MarketParser(null, new TypeToken<ShareHoldingBean>() {
    }.getType()));
  }

  /**
   * Like getShareHolding, a null timestamp or count goes out as the text "null".
   */
  public HttpRequest<ShortSellingBean> getShortSellingData(String symbol, String type, Long timestamp, Integer count, ResponseListener<ShortSellingBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("type", type);
    map.put("timestamp", String.valueOf(timestamp));
    map.put("count", String.valueOf(count));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/capital/short_data", map, responseListener, new MarketParser(null, new TypeToken<ShortSellingBean>() {
    }.getType()));
  }

  public HttpRequest<ArrayList<IndustryInStock>> getIndustryStocksAgain(int page, int size, String indClass, String order, String orderBy, SNBFRequestPolicy requestPolicy, ResponseListener<ArrayList<IndustryInStock>> responseListener) {
    // Forwards unchanged to getIndustryStocks, with the same order-before-orderBy argument order.
    return getIndustryStocks(page, size, indClass, order, orderBy, requestPolicy, responseListener);
  }

  /**
   * Maps the industry list for one category onto an IndustriesBean.
   */
  public HttpRequest<IndustriesBean> getScreenerIndustries(String category, ResponseListener<IndustriesBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("category", category);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/screener/industries", map, responseListener, new MarketParser(null, new TypeToken<IndustriesBean>() {
    }.getType()));
  }

  public HttpRequest<ScreenerBean> screenStocks(ScreenerScreenParams screenerScreenParams, boolean onlyCount, ResponseListener<ScreenerBean> responseListener) {
    Map map = new HashMap<>();
    // The fixed screener values are put first, so a condition key with the same name, such as
    // "page", overwrites them in the loop below.
    map.put("category", screenerScreenParams.getCategory());
    map.put("exchange", screenerScreenParams.getExchange());
    map.put("order_by", screenerScreenParams.getOrderBy());
    map.put("order", screenerScreenParams.getOrder());
    map.put("page", screenerScreenParams.getPage());
    map.put("size", screenerScreenParams.getSize());
    if (screenerScreenParams.getCondition() != null) {
      // Every condition entry is copied in as it stands. A null condition map adds nothing.
      for (Map.Entry next : screenerScreenParams.getCondition().entrySet()) {
        map.put(next.getKey(), next.getValue());
      }
    }
    // only_count is put last, so no condition entry can override it.
    map.put("only_count", "" + onlyCount);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/screener/screen", map, responseListener, new MarketParser(null, new TypeToken<ScreenerBean>() {
    }.getType()));
  }

  /**
   * Sends an empty map and maps the screener regions onto a RegionBean.
   */
  public HttpRequest<RegionBean> getScreenerRegions(ResponseListener<RegionBean> responseListener) {
    HashMap<String, String> map = new HashMap<>();
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/screener/areas", map, responseListener, new MarketParser(null, new TypeToken<RegionBean>() {
    }.getType()));
  }

  /**
   * Reads "items" as OperationHistory entries for one branch, using a HostBoundListener.
   */
  public HttpRequest<ArrayList<OperationHistory>> getLonghuBranchHistory(String branchId, HostBoundListener<ArrayList<OperationHistory>> hostBoundListener) {
    Map<String, String> map = new HashMap<>();
    map.put("branch_id", branchId);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/dc/longhu/branch/history", map, hostBoundListener, new MarketParser("items", new TypeToken<ArrayList<OperationHistory>>() {
    }.getType()));
  }

  /**
   * Maps the statistics for one branch onto an OperationStyle.
   */
  public HttpRequest<OperationStyle> getLonghuBranchStatistics(String branchId, HostBoundListener<OperationStyle> hostBoundListener) {
    Map<String, String> map = new HashMap<>();
    map.put("branch_id", branchId);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/dc/longhu/branch/statistics", map, hostBoundListener, new MarketParser(null, new TypeToken<OperationStyle>() {
    }.getType()));
  }

  public HttpRequest<WinnerListData> getLonghuWinnerList(int type, long timestamp, ResponseListener<WinnerListData> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("type", String.valueOf(type));
    // A timestamp of 0 leaves the parameter out, so the request carries only the type.
    if (timestamp != 0) {
      map.put("timestamp", String.valueOf(timestamp));
    }
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/dc/longhu", map, responseListener, new MarketParser(null, new TypeToken<WinnerListData>() {
    }.getType()));
  }

  public HttpRequest<RestDayData> getRestDays(String exchange, long start, long end, Boolean is_open, ResponseListener<RestDayData> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("exchange", exchange);
    map.put("start", String.valueOf(start));
    map.put("end", String.valueOf(end));
    // A null is_open goes out as the text "null". start and end are always sent.
    map.put("is_open", String.valueOf(is_open));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/rest_day/list", map, responseListener, new MarketParser(null, new TypeToken<RestDayData>() {
    }.getType()));
  }

  /**
   * report_type is numeric. The rest are strings sent as given, and the whole reply is mapped onto
   * a CompanyReportBean.
   */
  public HttpRequest<CompanyReportBean> screenPerformance(String perf_type, String exchange, String report, int reportType, String order_by, String order, int page, int size, ResponseListener<CompanyReportBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("perf_type", perf_type);
    map.put("exchange", exchange);
    map.put("report", report);
    map.put("report_type", String.valueOf(reportType));
    map.put("order_by", order_by);
    map.put("order", order);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/screener/perf/list", map, responseListener, new MarketParser(null, CompanyReportBean.class));
  }

  /**
   * Posts a comma-joined symbols string with one remark that applies to all of them.
   */
  public HttpRequest<JsonObject> modifyRemark(String symbols, String remark, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbols", symbols);
    map.put("remark", remark);
    return FoundationConfig.getInstance().getHttpService().post("/v5/stock/portfolio/stock/modify_remark", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Maps the single portfolio stock reply, including its remark, onto a StockRemarkBean.
   */
  public HttpRequest<StockRemarkBean> getPortfolioStockRemark(String symbol, ResponseListener<StockRemarkBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/portfolio/stock/single", map, responseListener, new MarketParser(null, new TypeToken<StockRemarkBean>() {
    }.getType()));
  }

  public HttpRequest<HSBigDealBean> getHsBlockTrades(Long date, int page, int size, String order_by, String order, ResponseListener<HSBigDealBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    // A null date goes out as the text "null".
    map.put("date", String.valueOf(date));
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    map.put("order_by", order_by);
    map.put("order", order);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/hq/blocktrans", map, responseListener, new MarketParser(null, new TypeToken<HSBigDealBean>() {
    }.getType()));
  }

  /**
   * Asks for at most size dates and maps them onto an HSBigDealDateListBean.
   */
  public HttpRequest<HSBigDealDateListBean> getHsBlockTradeDates(int size, ResponseListener<HSBigDealDateListBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/hq/blocktrans/date_list", map, responseListener, new MarketParser(null, new TypeToken<HSBigDealDateListBean>() {
    }.getType()));
  }

  /**
   * The caller builds the whole map. This method and the next three differ only in path and model.
   */
  public HttpRequest<MarginListData> getCnMarginList(Map<String, String> params, ResponseListener<MarginListData> responseListener) {
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/hq/cn/margin/list", params, responseListener, new MarketParser(null, new TypeToken<MarginListData>() {
    }.getType()));
  }

  /**
   * Sends the caller's parameters to the forum margin list path and maps the reply onto a
   * MarginListData.
   */
  public HttpRequest<MarginListData> getForumMarginList(Map<String, String> params, ResponseListener<MarginListData> responseListener) {
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/hq/forum/margin/list", params, responseListener, new MarketParser(null, new TypeToken<MarginListData>() {
    }.getType()));
  }

  /**
   * Same model as the forum margin list, on the stock_list path.
   */
  public HttpRequest<MarginListData> getForumMarginStockList(Map<String, String> params, ResponseListener<MarginListData> responseListener) {
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/hq/forum/margin/stock_list", params, responseListener, new MarketParser(null, new TypeToken<MarginListData>() {
    }.getType()));
  }

  /**
   * Maps the forum margin summary onto a FundMarginTradingBean, the model also used by
   * getMarginDetail.
   */
  public HttpRequest<FundMarginTradingBean> getForumMarginSummary(Map<String, String> params, ResponseListener<FundMarginTradingBean> responseListener) {
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/hq/forum/margin/summary", params, responseListener, new MarketParser(null, new TypeToken<FundMarginTradingBean>() {
    }.getType()));
  }

  /**
   * The uid, action and category strings are sent as given, and the reply is mapped onto a
   * TopListSettingBean.
   */
  public HttpRequest<TopListSettingBean> getTopListSettings(String uid, String action, String category, ResponseListener<TopListSettingBean> listener) {
    Map<String, String> map = new HashMap<>();
    map.put("uid", uid);
    map.put("action", action);
    map.put("category", category);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/rank/setting/list", map, listener, new MarketParser(null, new TypeToken<TopListSettingBean>() {
    }.getType()));
  }

  public void upsertTopListSetting(String uid, String category, String data) {
    // An empty or null data string returns without any request. The method returns nothing, so the
    // caller cannot cancel or observe the post.
    if (!TextUtils.isEmpty(data)) {
      Map<String, String> map = new HashMap<>();
      map.put("uid", uid);
      map.put("category", category);
      map.put("data", data);
      // fire and forget, the result is ignored
      FoundationConfig.getInstance().getHttpService().post("/v5/stock/rank/setting/upsert", map, new ResponseListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          handleResponse(response);
        }

        public void handleResponse(JSONObject jsonObject) {
        }

        @Override
        public void onErrorResponse(SNBFClientException error) {
        }
      }, new ResponseParser(JSONObject.class));
    }
  }

  public HttpRequest<JsonObject> getKcbStatus(ResponseListener<JsonObject> responseListener) {
    // Passes null parameters and keeps the status list as a JsonObject.
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/kcb/status/list", null, responseListener, (ErrorListener) new MarketParser(JsonObject.class));
  }

  /**
   * status is a string filter on the declare list, and "items" becomes KCBAppliedBean entries.
   */
  public HttpRequest<ArrayList<KCBAppliedBean>> getKcbDeclareList(String status, int page, int size, ResponseListener<ArrayList<KCBAppliedBean>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("status", status);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/kcb/declare/list", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<KCBAppliedBean>>() {
    }.getType()));
  }

  /**
   * Pages through the qualified list, reading "items" as KCBQualifiedBean.
   */
  public HttpRequest<ArrayList<KCBQualifiedBean>> getKcbQualifiedList(int page, int size, ResponseListener<ArrayList<KCBQualifiedBean>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/kcb/qualified/list", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<KCBQualifiedBean>>() {
    }.getType()));
  }

  public HttpRequest<JsonObject> getKcbRegisterCount(ResponseListener<JsonObject> responseListener) {
    // Takes no parameters and keeps the register count as a raw JsonObject.
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/kcb/register/count", null, responseListener, (ErrorListener) new MarketParser(JsonObject.class));
  }

  /**
   * Reads "items" as StockQuote entries for the given version.
   */
  public HttpRequest<List<StockQuote>> getKcbIndexList(String version, ResponseListener<List<StockQuote>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("version", version);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/kcb/index/list", map, responseListener, new MarketParser("items", new TypeToken<List<StockQuote>>() {
    }.getType()));
  }

  /**
   * Same shape as getKcbIndexList, on the cn index path.
   */
  public HttpRequest<List<StockQuote>> getCnIndexList(String version, ResponseListener<List<StockQuote>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("version", version);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/cn/index/list", map, responseListener, new MarketParser("items", new TypeToken<List<StockQuote>>() {
    }.getType()));
  }

  /**
   * Reads only the "touch" element as a GestureSetting, the same name that upsertGestureSetting
   * posts.
   */
  public HttpRequest<GestureSetting> getGestureSetting(String action, ResponseListener<GestureSetting> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("action", action);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/group/setting/list", map, responseListener, new MarketParser("touch", GestureSetting.class));
  }

  /**
   * Unlike the other upserts, it posts even when touch is empty. Success and failure are both
   * ignored.
   */
  public void upsertGestureSetting(String uid, String touch) {
    Map<String, String> map = new HashMap<>();
    map.put("uid", uid);
    map.put("touch", touch);
    FoundationConfig.getInstance().getHttpService().post("/v5/stock/group/setting/upsert", map, new ResponseListener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        handleResponse(response);
      }

      public void handleResponse(JSONObject jsonObject) {
      }

      @Override
      public void onErrorResponse(SNBFClientException error) {
      }
    }, new ResponseParser(JSONObject.class));
  }

  /**
   * Same path as getIndexGroupLayout, but sends no category and reads the "quote" element.
   */
  public HttpRequest<ArrayList<IndexBean>> getIndexGroupQuote(String action, ResponseListener<ArrayList<IndexBean>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("action", action);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/group/setting/list", map, responseListener, new MarketParser("quote", new TypeToken<ArrayList<IndexBean>>() {
    }.getType()));
  }

  /**
   * Adds category=layout and reads the "layout" element, the name that upsertIndexGroupLayout
   * posts.
   */
  public HttpRequest<ArrayList<IndexBean>> getIndexGroupLayout(String action, ResponseListener<ArrayList<IndexBean>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("action", action);
    map.put("category", "layout");
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/group/setting/list", map, responseListener, new MarketParser("layout", new TypeToken<ArrayList<IndexBean>>() {
    }.getType()));
  }

  public void upsertIndexGroupQuote(String uid, String quote) {
    // An empty or null quote skips the request. Otherwise the value is posted under "quote", the
    // key getIndexGroupQuote reads back.
    if (!TextUtils.isEmpty(quote)) {
      Map<String, String> map = new HashMap<>();
      map.put("uid", uid);
      map.put("quote", quote);
      FoundationConfig.getInstance().getHttpService().post("/v5/stock/group/setting/upsert", map, new ResponseListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          handleResponse(response);
        }

        public void handleResponse(JSONObject jsonObject) {
        }

        @Override
        public void onErrorResponse(SNBFClientException error) {
        }
      }, new ResponseParser(JSONObject.class));
    }
  }

  public void upsertIndexGroupLayout(String uid, String layout) {
    // Same guard as upsertIndexGroupQuote, posting the value under "layout".
    if (!TextUtils.isEmpty(layout)) {
      Map<String, String> map = new HashMap<>();
      map.put("uid", uid);
      map.put("layout", layout);
      FoundationConfig.getInstance().getHttpService().post("/v5/stock/group/setting/upsert", map, new ResponseListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          handleResponse(response);
        }

        public void handleResponse(JSONObject jsonObject) {
        }

        @Override
        public void onErrorResponse(SNBFClientException error) {
        }
      }, new ResponseParser(JSONObject.class));
    }
  }

  /**
   * Posts to the same group setting path as the other upserts, but the caller chooses the setting
   * name and may receive the reply.
   */
  public void upsertSetting(String uid, String setting, String value, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("uid", uid);
    // the setting name becomes the parameter key, e.g. setting "layout" sends layout=value
    map.put(setting, value);
    // without a caller listener the response is ignored
    if (responseListener == null) {
      responseListener = new ResponseListener<JsonObject>() {
        @Override
        public void onResponse(JsonObject response) {
          handleResponse(response);
        }

        public void handleResponse(JsonObject jsonObject) {
        }

        @Override
        public void onErrorResponse(SNBFClientException error) {
        }
      };
    }
    // The request is not returned, so even a caller who passes a listener cannot cancel it.
    FoundationConfig.getInstance().getHttpService().post("/v5/stock/group/setting/upsert", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * category is both sent as a parameter and used as the parser key. So category "x" reads the "x"
   * element as ItemSwitchBean entries.
   */
  public HttpRequest<ArrayList<ItemSwitchBean>> getItemSwitchList(String action, String category, ResponseListener<ArrayList<ItemSwitchBean>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("action", action);
    map.put("category", category);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/group/setting/list", map, responseListener, new MarketParser(category, new TypeToken<ArrayList<ItemSwitchBean>>() {
    }.getType()));
  }

  /** Counts behind the portfolio index panel's tip dots, keyed by type ("dynamic", "event"); no path in the tree, taken from the name. */
  public HttpRequest<JsonObject> getTagStatus(String types, ResponseListener<JsonObject> responseListener) {
    // types is sent as one string as given, and the reply stays a raw JsonObject.
    Map<String, String> map = new HashMap<>();
    map.put("types", types);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/portfolio/tag/status", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Returns the information for one symbol as a raw JsonObject.
   */
  public HttpRequest<JsonObject> getKcbInfo(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/kcb/info", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Both symbols and fields are comma-joined strings built by the caller. "items" becomes
   * StockExtraFields.
   */
  public HttpRequest<List<StockExtraFields>> getOptionalBatchQuote(String symbols, String fields, ResponseListener<List<StockExtraFields>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbols", symbols);
    map.put("fields", fields);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/optional/batch/quote", map, responseListener, new MarketParser("items", new TypeToken<List<StockExtraFields>>() {
    }.getType()));
  }

  /**
   * Same element type as getOptionalBatchQuote, but sends only the symbols.
   */
  public HttpRequest<List<StockExtraFields>> getPercentBatchTarget(String symbols, ResponseListener<List<StockExtraFields>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbols", symbols);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/percent/batch/target", map, responseListener, new MarketParser("items", new TypeToken<List<StockExtraFields>>() {
    }.getType()));
  }

  /**
   * The caller builds the whole map, and the reply is mapped onto a StockConfigListBean.
   */
  public HttpRequest<StockConfigListBean> getStockConfigList(Map<String, String> params, ResponseListener<StockConfigListBean> responseListener) {
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/config/list", params, responseListener, new MarketParser(null, new TypeToken<StockConfigListBean>() {
    }.getType()));
  }

  /**
   * start and end are sent as given strings, and "items" becomes DyNamicData entries.
   */
  public HttpRequest<List<DyNamicData>> getDynamicIndex(String start, String end, ResponseListener<List<DyNamicData>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("start", start);
    map.put("end", end);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/dynamic/index", map, responseListener, new MarketParser("items", new TypeToken<List<DyNamicData>>() {
    }.getType()));
  }

  public HttpRequest<ArrayList<StockSelectorFavItemBean>> getScreenerFavorites(ResponseListener<ArrayList<StockSelectorFavItemBean>> responseListener) {
    // Sends an empty raw map and reads the "list" element as StockSelectorFavItemBean.
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/screener/get_fav", new HashMap(), responseListener, new MarketParser("list", new TypeToken<ArrayList<StockSelectorFavItemBean>>() {
    }.getType()));
  }

  public HttpRequest<JsonObject> saveScreenerFavorite(HashMap<String, String> map, ResponseListener<JsonObject> screenerListener) {
    // Posts the caller's map exactly as given. Which fields to include is up to the caller.
    return FoundationConfig.getInstance().getHttpService().post("/v5/stock/screener/fav", map, screenerListener, new ResponseParser(JsonObject.class));
  }

  /**
   * The deletion is sent as a GET with the favourite id under "id", and the reply is kept as a
   * JsonObject.
   */
  public HttpRequest<JsonObject> deleteScreenerFavorite(String favId, ResponseListener<JsonObject> screenerListener) {
    Map<String, String> map = new HashMap<>();
    map.put("id", favId);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/screener/del_fav", map, screenerListener, new MarketParser(JsonObject.class));
  }

  /**
   * start, count and type are all strings passed through unchanged.
   */
  public HttpRequest<List<ConfigOptionChildData>> getStareList(String start, String count, String type, ResponseListener<List<ConfigOptionChildData>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("start", start);
    map.put("count", count);
    map.put("type", type);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/stare/list", map, responseListener, new MarketParser("items", new TypeToken<List<ConfigOptionChildData>>() {
    }.getType()));
  }

  /**
   * Sends the stare type as stare_type and keeps the notice as a JsonObject.
   */
  public HttpRequest<JsonObject> getStareNotice(String stareType, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("stare_type", stareType);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/stare/notice", map, responseListener, new MarketParser(JsonObject.class));
  }

  /**
   * Posts only the source uid as from_uid and maps the reply onto a ResultBean.
   */
  public HttpRequest<ResultBean> mergePortfolioStocks(long fromUid, ResponseListener<ResultBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("from_uid", String.valueOf(fromUid));
    return FoundationConfig.getInstance().getHttpService().post("/v5/stock/portfolio/stock/merge", map, responseListener, new ResponseParser(ResultBean.class));
  }

  public HttpRequest<TradeDelegationResult> getZhubiEntrust(String symbol, Long timestamp, ResponseListener<TradeDelegationResult> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    // count is fixed at 100, and timestamp is only sent when not null.
    map.put("count", "100");
    if (timestamp != null) {
      map.put("timestamp", String.valueOf(timestamp));
    }
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/zhubiweituo", map, responseListener, new MarketParser(null, new TypeToken<TradeDelegationResult>() {
    }.getType()));
  }

  /**
   * Reads "items" as StockHeaderIcon entries for one symbol.
   */
  public HttpRequest<ArrayList<StockHeaderIcon>> getStockHeaderIcons(String symbol, ResponseListener<ArrayList<StockHeaderIcon>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/bar/icon", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<StockHeaderIcon>>() {
    }.getType()));
  }

  /**
   * The buy and sell depths are sent as separate numbers, and the reply is mapped onto a
   * PanKouDataBean.
   */
  public HttpRequest<PanKouDataBean> getQuanjingPankou(String symbol, int buyLevel, int sellLevel, ResponseListener<PanKouDataBean> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("buy_level", String.valueOf(buyLevel));
    map.put("sell_level", String.valueOf(sellLevel));
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/quanjingpankou", map, responseListener, new MarketParser(null, new TypeToken<PanKouDataBean>() {
    }.getType()));
  }

  /**
   * Reads the "industry" element, not "items", as StockSymbolIndustry entries.
   */
  public HttpRequest<List<StockSymbolIndustry>> getCnStockIndustry(String symbol, ResponseListener<List<StockSymbolIndustry>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/cn/industry", map, responseListener, new MarketParser("industry", new TypeToken<List<StockSymbolIndustry>>() {
    }.getType()));
  }

  /**
   * Returns a raw HttpRequest type. has_marker goes out as "true" or "false".
   */
  public HttpRequest getAvatarUrl(String symbolCode, boolean hasMarker, ResponseListener<JsonObject> responseListener) {
    Map map = new HashMap<>();
    map.put("symbol_code", symbolCode);
    map.put("has_marker", "" + hasMarker);
    return FoundationConfig.getInstance().getHttpService().get("/etc/stock/avatar/generate", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Returns related futures for one symbol as a raw JsonObject.
   */
  public HttpRequest<JsonObject> getFuturesRelated(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/futures/related", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Reads only the "data" element, typed as FutureInfo.
   */
  public HttpRequest<FutureInfo> getFuturesIntro(String symbol, ResponseListener<FutureInfo> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/futures/intro", map, responseListener, new ResponseParser("data", new TypeToken<FutureInfo>() {
    }.getType()));
  }

  /**
   * Sends an empty map and reads the "data" element as a QuoteCenterGlobalStatusBean.
   */
  public HttpRequest<QuoteCenterGlobalStatusBean> getGlobalMarketStatus(ResponseListener<QuoteCenterGlobalStatusBean> responseListener) {
    HashMap<String, String> map = new HashMap<>();
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/market/global/status", map, responseListener, new ResponseParser("data", new TypeToken<QuoteCenterGlobalStatusBean>() {
    }.getType()));
  }

  /**
   * Reads "items" as ExchangeRateBean entries for one symbol.
   */
  public HttpRequest<ArrayList<ExchangeRateBean>> getExchangeRateQuote(String symbol, ResponseListener<ArrayList<ExchangeRateBean>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/exchangerate/quote", map, responseListener, new MarketParser("items", new TypeToken<ArrayList<ExchangeRateBean>>() {
    }.getType()));
  }

  /**
   * Takes a comma-joined symbols string, and "data" becomes a list of HotEventSymbolTag.
   */
  public HttpRequest<List<HotEventSymbolTag>> getHotEventSymbolTags(String symbols, ResponseListener<List<HotEventSymbolTag>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbols", symbols);
    return FoundationConfig.getInstance().getHttpService().get("/query/v1/hot_event/symbol/tag", map, responseListener, new ResponseParser("data", new TypeToken<List<HotEventSymbolTag>>() {
    }.getType()));
  }

  /**
   * Reads the "data" element as FreshEventBean entries for one symbol.
   */
  public HttpRequest<ArrayList<FreshEventBean>> getUnderwayHotEvents(String symbol, ResponseListener<ArrayList<FreshEventBean>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/query/v1/symbol/underway", map, responseListener, new ResponseParser("data", new TypeToken<ArrayList<FreshEventBean>>() {
    }.getType()));
  }

  /**
   * since_id and max_id are always sent, even when 0, and the whole reply is mapped onto a
   * StockRecentNewsBean.
   */
  public HttpRequest<StockRecentNewsBean> getRecentNews(String symbol_id, long since_id, long max_id, int size, ResponseListener<StockRecentNewsBean> responseListener) {
    Map map = new HashMap<>();
    map.put("symbol_id", symbol_id);
    map.put("since_id", "" + since_id);
    map.put("max_id", "" + max_id);
    map.put("size", "" + size);
    return FoundationConfig.getInstance().getHttpService().get("/statuses/recent_news/list", map, responseListener, new ResponseParser(new TypeToken<StockRecentNewsBean>() {
    }.getType()));
  }

  public HttpRequest<EarningsData> getCnIncomeStatement(String symbol, ResponseListener<EarningsData> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    // is_latest and time_check are fixed at "1". The hk and us variants below send the same pair.
    map.put("is_latest", "1");
    map.put("time_check", "1");
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/finance/cn/income", map, responseListener, new ResponseParser("data", EarningsData.class));
  }

  /**
   * Same fixed parameters as getCnIncomeStatement, on the hk path.
   */
  public HttpRequest<EarningsData> getHkIncomeStatement(String symbol, ResponseListener<EarningsData> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("is_latest", "1");
    map.put("time_check", "1");
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/finance/hk/income", map, responseListener, new ResponseParser("data", EarningsData.class));
  }

  /**
   * Same fixed parameters as getCnIncomeStatement, on the us path.
   */
  public HttpRequest<EarningsData> getUsIncomeStatement(String symbol, ResponseListener<EarningsData> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("is_latest", "1");
    map.put("time_check", "1");
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/finance/us/income", map, responseListener, new ResponseParser("data", EarningsData.class));
  }

  /**
   * Reads the "data" element as RelatedData for one symbol.
   */
  public HttpRequest<RelatedData> getRelevantQuote(String symbol, ResponseListener<RelatedData> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/quote/relevant", map, responseListener, new ResponseParser("data", RelatedData.class));
  }

  /**
   * Reads the "data" element as RecommendStatusData.
   */
  public HttpRequest<RecommendStatusData> getStrategyStatus(String symbol, ResponseListener<RecommendStatusData> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/snowpard/strategy/status/query", map, responseListener, new ResponseParser("data", RecommendStatusData.class));
  }

  /**
   * Reads the "data" element as RecommendBannerData, the same type that several strategy queries
   * below share.
   */
  public HttpRequest<RecommendBannerData> getStrategyHeat(String symbol, ResponseListener<RecommendBannerData> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/snowpard/strategy/heat/query", map, responseListener, new ResponseParser("data", RecommendBannerData.class));
  }

  /**
   * The hot stocks banner (at most count stocks) of a stock's discussion page. The tree names no
   * path: it follows getStrategyHeat's /snowpard/strategy/.../query.
   */
  public HttpRequest<RecommendBannerData> fetchHotStocks(String symbol, int count, ResponseListener<RecommendBannerData> responseListener) {
    // count is sent as a number with the symbol, and "data" becomes RecommendBannerData.
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("count", String.valueOf(count));
    return FoundationConfig.getInstance().getHttpService().get("/snowpard/strategy/hot_stock/query", map, responseListener, new ResponseParser("data", RecommendBannerData.class));
  }

  /**
   * Same banner model as the other strategy queries, on the plate path.
   */
  public HttpRequest<RecommendBannerData> getStrategyPlate(String symbol, ResponseListener<RecommendBannerData> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/snowpard/strategy/plate/query", map, responseListener, new ResponseParser("data", RecommendBannerData.class));
  }

  /**
   * Returns the realtime data for one symbol as a raw JsonObject.
   */
  public HttpRequest<JsonObject> getHotRealtime(String symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/hot/realtime", map, responseListener, new ResponseParser(JsonObject.class));
  }

  public HttpRequest<RecommendBannerData> getStrategySort(String stock_id, int start, ResponseListener<RecommendBannerData> responseListener) {
    Map<String, String> map = new HashMap<>();
    // The stock_id argument is sent under the key "symbol".
    map.put("symbol", stock_id);
    // A start of 0 or below leaves index out, so the request starts from the server's default
    // position.
    if (start > 0) {
      map.put("index", String.valueOf(start));
    }
    return FoundationConfig.getInstance().getHttpService().get("/snowpard/strategy/sort/query", map, responseListener, new ResponseParser("data", RecommendBannerData.class));
  }

  /**
   * Returns the expiration dates for one underlying symbol as a raw JsonObject.
   */
  public HttpRequest<JsonObject> getOptionExpirationDates(String underlying_symbol, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("underlying_symbol", underlying_symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/option/us/expiration_dates", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * The expiration timestamp and the put/call indicator are strings passed through unchanged.
   */
  public HttpRequest<JsonObject> getOptionList(String underlyingSymbol, String expirationDateTimestamp, String putCallInd, ResponseListener<JsonObject> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("underlying_symbol", underlyingSymbol);
    map.put("expiration_date_timestamp", expirationDateTimestamp);
    map.put("put_call_ind", putCallInd);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/option/us/list", map, responseListener, new ResponseParser(JsonObject.class));
  }

  /**
   * Reads the "data" element as an F10fundSurveyModel.
   */
  public HttpRequest<F10fundSurveyModel> getFundIntro(String symbol, ResponseListener<F10fundSurveyModel> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/fund/intro", map, responseListener, new ResponseParser("data", F10fundSurveyModel.class));
  }

  public HttpRequest<F10fundPositionStockModel> getFundTopStocks(String symbol, long reportDate, ResponseListener<F10fundPositionStockModel> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    // A report date of 0 is left out, so no report_date parameter is sent.
    if (reportDate != 0) {
      map.put("report_date", String.valueOf(reportDate));
    }
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/fund/top_stock", map, responseListener, new ResponseParser("data", F10fundPositionStockModel.class));
  }

  public HttpRequest<F10fundPositionHolderModel> getFundTopHolders(String symbol, long reportDate, ResponseListener<F10fundPositionHolderModel> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    // Same zero rule for the report date as getFundTopStocks.
    if (reportDate != 0) {
      map.put("report_date", String.valueOf(reportDate));
    }
    return FoundationConfig.getInstance().getHttpService().get("/v5/stock/f10/fund/top_holders", map, responseListener, new ResponseParser("data", F10fundPositionHolderModel.class));
  }

  /**
   * market fills the path slot, and page and size are sent as numbers.
   */
  public HttpRequest<List<ConceptSubjectCorrelation>> getConceptSubjectCorrelation(String market, String symbol, int page, int size, ResponseListener<List<ConceptSubjectCorrelation>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    map.put("page", String.valueOf(page));
    map.put("size", String.valueOf(size));
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/f10/%s/concept/subject/correlation", market), map, responseListener, new MarketParser("items", new TypeToken<List<ConceptSubjectCorrelation>>() {
    }.getType()));
  }

  /**
   * market fills the path, and "items" becomes ConceptSubjectPoint entries.
   */
  public HttpRequest<List<ConceptSubjectPoint>> getConceptSubjectPoints(String market, String symbol, ResponseListener<List<ConceptSubjectPoint>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/f10/%s/concept/subject/point", market), map, responseListener, new MarketParser("items", new TypeToken<List<ConceptSubjectPoint>>() {
    }.getType()));
  }

  public HttpRequest<BusinessCustomer> getBusinessCustomers(String market, String symbol, Integer kind, Long date, ResponseListener<BusinessCustomer> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    // String.valueOf on a null kind sends type as the text "null". date is only sent when not
    // null.
    map.put("type", String.valueOf(kind));
    if (date != null) {
      map.put("date", String.valueOf(date));
    }
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/f10/%s/business/customer", market), map, responseListener, new MarketParser(null, new TypeToken<BusinessCustomer>() {
    }.getType()));
  }

  /**
   * Only the symbol is sent, and "items" becomes F10CNCompositeRating entries.
   */
  public HttpRequest<List<F10CNCompositeRating>> getCompositeRatings(String market, String symbol, ResponseListener<List<F10CNCompositeRating>> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/report/compositerating", market), map, responseListener, new MarketParser("items", new TypeToken<List<F10CNCompositeRating>>() {
    }.getType()));
  }

  /**
   * Only the symbol is sent, and the whole reply is mapped onto an F10CNCompositeEarningForecast.
   */
  public HttpRequest<F10CNCompositeEarningForecast> getCompositeEarningForecast(String market, String symbol, ResponseListener<F10CNCompositeEarningForecast> responseListener) {
    Map<String, String> map = new HashMap<>();
    map.put("symbol", symbol);
    return FoundationConfig.getInstance().getHttpService().get(String.format("/v5/stock/report/earningforecast_new", market), map, responseListener, new MarketParser(null, new TypeToken<F10CNCompositeEarningForecast>() {
    }.getType()));
  }
}
