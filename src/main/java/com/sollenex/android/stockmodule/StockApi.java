/*
 * Request builders for stock search, recommendation counts and portfolio cubes, all sent through
 * FoundationConfig's shared HTTP service. Each returns the HttpRequest to its caller. Each method
 * puts its arguments into a string map of parameters and picks a parser: ResponseParser for a
 * whole body or a named field, PagedGroupParser for arrays under "list", or an inline lambda for
 * the search response. updateStockPrivacy is the only POST.
 */
package com.sollenex.android.stockmodule;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.client.parser.PagedGroupParser;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.stockmodule.model.SuperPostionStockSearchInfo;
import com.sollenex.android.stockmodule.model.manageportfolio.Cube;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.PortfolioStock;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuoteV4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockApi {

    public HttpRequest<Integer> fetchRecommendCount(String symbol, ResponseListener<Integer> listener) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("code", symbol);
        // start and count are sent as 0, and the parser reads only the "totalcount" field as an
        // Integer.
        requestParams.put("type", "1");
        requestParams.put("start", "0");
        requestParams.put("count", "0");
        return FoundationConfig.getInstance().getHttpService().get("/recommend/pofriends", requestParams, listener, new ResponseParser<>("totalcount", Integer.class));
    }

    public HttpRequest<SuperPostionStockSearchInfo> searchSuperPosition(String q, int tabId, String sortId, int page, int size, ResponseListener<SuperPostionStockSearchInfo> responseListener) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("q", q);
        requestParams.put("tabId", String.valueOf(tabId));
        requestParams.put("sortId", sortId);
        requestParams.put("page", String.valueOf(page));
        requestParams.put("count", String.valueOf(size));
        // Uses an absolute URL rather than a service path. The lambda turns the raw response text
        // into a SuperPostionStockSearchInfo.
        return FoundationConfig.getInstance().getHttpService().get("https://api.stocks.example/query/v1/search/all", requestParams, responseListener, response -> {
            Gson gson = GsonHolder.GsonProvider.getGson();
            JsonObject json = gson.fromJson(response, JsonObject.class);
            JsonArray data = null;
            // The result starts empty and is returned unchanged when "code" is missing, "code" is
            // not 200 or "data" is absent, so the listener gets an empty object rather than an
            // error.
            SuperPostionStockSearchInfo result = new SuperPostionStockSearchInfo();
            if (json.has("code") && json.get("code").getAsInt() == 200) {
                if (!json.has("data")) {
                    return result;
                }
                data = gson.fromJson(json.get("data"), JsonArray.class);
                for (int i = 0; i < data.size(); i++) {
                    JsonObject item = data.get(i).getAsJsonObject();
                    // Only the group named "股票" is used. If several match, the last one wins
                    // because the setters overwrite earlier values.
                    if ("股票".equals(JsonFieldReader.getString(item, "name"))) {
                        if (item.has("list")) {
                            // The TypeToken keeps the generic element type so Gson builds a list
                            // of Stock rather than untyped maps.
                            ArrayList<Stock> stockList = gson.fromJson(item.get("list"), new TypeToken<ArrayList<Stock>>() {
                            }.getType());
                            result.setStockList(stockList);
                        }
                        if (item.has("meta")) {
                            SuperPostionStockSearchInfo.SearchMeta searchMeta = gson.fromJson(item.get("meta"), SuperPostionStockSearchInfo.SearchMeta.class);
                            result.setStockMeta(searchMeta);
                        }
                    }
                }
            }
            return result;
        });
    }

    public HttpRequest<RequestResult2> fetchAllowCreate(ResponseListener<RequestResult2> responseListener) {
        return FoundationConfig.getInstance().getHttpService().get("/cubes/allow_create", null, responseListener,
                new ResponseParser<>(RequestResult2.class));
    }

    /**
     * The page size is sent under the "count" parameter name.
     */
    public HttpRequest<ArrayList<PortfolioStock>> fetchCubeList(long userId, int page, int size, ResponseListener<ArrayList<PortfolioStock>> responseListener) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("user_id", String.valueOf(userId));
        requestParams.put("page", String.valueOf(page));
        requestParams.put("count", String.valueOf(size));
        // Reads the "list" array of the response into PortfolioStock objects.
        PagedGroupParser listparser = new PagedGroupParser("list", new TypeToken<ArrayList<PortfolioStock>>() {
        }.getType());
        return FoundationConfig.getInstance().getHttpService().get("/cubes/list", requestParams, responseListener, listparser);
    }

    public HttpRequest<Map<String, StockQuoteV4>> fetchCubeQuotes(List<String> symbols, List<String> fields, ResponseListener<Map<String, StockQuoteV4>> responseListener) {
        Map<String, String> requestParams = new HashMap<String, String>();
        // Symbols are joined with commas. The "fields" parameter is added only for a non-null,
        // non-empty list and is otherwise left out.
        requestParams.put("code", TextFormatter.join(symbols, ","));
        if(fields!=null&&fields.size()>0)
            requestParams.put("fields", TextFormatter.join(fields, ","));
        return FoundationConfig.getInstance().getHttpService().get("/cubes/quote", requestParams, responseListener, new ResponseParser<>(new TypeToken<Map<String, StockQuoteV4>>() {
        }.getType()));
    }

    /**
     * Both flags are sent as POST parameters, and the reply is parsed into RequestResult2.
     */
    public HttpRequest<RequestResult2> updateStockPrivacy(int stColor, int stock, ResponseListener<RequestResult2> responseListener) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("st_color", String.valueOf(stColor));
        requestParams.put("stock", String.valueOf(stock));

        return FoundationConfig.getInstance().getHttpService().post("/user/setting/st_privacy", requestParams, responseListener,
                new ResponseParser<RequestResult2>(RequestResult2.class));
    }


    /**
     * The keyword is sent as "q", and the result array is read from "list" into Cube objects.
     */
    public HttpRequest<ArrayList<Cube>> searchCubes(String keyword,int page,  ResponseListener<ArrayList<Cube>> responseListener) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("q", keyword);
        requestParams.put("count", String.valueOf(page));
        PagedGroupParser listparser = new PagedGroupParser("list", new TypeToken<ArrayList<Cube>>() {
        }.getType());
        return FoundationConfig.getInstance().getHttpService().get("/cube/search", requestParams, responseListener, listparser);
    }
}
